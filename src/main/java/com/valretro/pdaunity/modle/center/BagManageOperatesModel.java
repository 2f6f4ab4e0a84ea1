/*
 * Describes one bag for bag-operation flows: its number, numeric status and type codes, who set it
 * up and when, and the list of entries operated on it. Values are stored exactly as set, with no
 * range checks on the codes.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;
import java.util.List;

// 袋子操作
public class BagManageOperatesModel implements Serializable {
    private String bagNo;
//  0-扫描 1-解除 2-使用中 3-异常（多袋） 4-异常（不存在）)
    private int bagStatus;
    //  袋子类型 0-隔离 1-装包 2-未使用
    private int bagType;
    //设置机构Code
    private String setByOrgCode;
    //设置机构名称
    private String setByOrgName;
    //设置人名字
    private String setByName;
    //开始使用时间：时间格式yyyy-MM-dd hh24:mi:ss
    private String setStartTime;

    /**
     * Returned and stored as the same list reference, so edits through the getter change this
     * model. It is null until set.
     */
    private List<BagManageItemModel> operateHewbNos;

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public int getBagStatus() {
        return bagStatus;
    }

    public void setBagStatus(int bagStatus) {
        this.bagStatus = bagStatus;
    }

    public int getBagType() {
        return bagType;
    }

    public void setBagType(int bagType) {
        this.bagType = bagType;
    }

    public String getSetByOrgCode() {
        return setByOrgCode;
    }

    public void setSetByOrgCode(String setByOrgCode) {
        this.setByOrgCode = setByOrgCode;
    }

    public String getSetByOrgName() {
        return setByOrgName;
    }

    public void setSetByOrgName(String setByOrgName) {
        this.setByOrgName = setByOrgName;
    }

    public String getSetByName() {
        return setByName;
    }

    public void setSetByName(String setByName) {
        this.setByName = setByName;
    }

    public String getSetStartTime() {
        return setStartTime;
    }

    public void setSetStartTime(String setStartTime) {
        this.setStartTime = setStartTime;
    }

    public List<BagManageItemModel> getOperateHewbNos() {
        return operateHewbNos;
    }

    public void setOperateHewbNos(List<BagManageItemModel> operateHewbNos) {
        this.operateHewbNos = operateHewbNos;
    }
}
