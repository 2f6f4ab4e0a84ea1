/*
 * Carries the parameters of a stevedore search: a keyword plus the type, shipping center,
 * operation node, scanning device and operators, all plain strings with no defaults, so each stays
 * null unless set.
 */
package com.valretro.pdaunity.modle.handover;

import java.io.Serializable;

public class StevedoreReq implements Serializable {
    //固定transfer
    private String type;
    //关键字（工号/姓名/拼音首字母
    private String searchStr;
    //发货中心
    private String currentOrgCode;
    private String operateNodeCode;
    private String scanEquipmentNo;
    /**
     * One string for the operators, not a list.
     */
    private String operateManList;
    public String getOperateManList() {
        return operateManList;
    }
    public void setOperateManList(String operateManList) {
        this.operateManList = operateManList;
    }
    public String getOperateNodeCode() {
        return operateNodeCode;
    }
    public void setOperateNodeCode(String operateNodeCode) {
        this.operateNodeCode = operateNodeCode;
    }
    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }
    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }
    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public String getType() {
        return type;
    }

    /**
     * Nothing presets the fixed value transfer, so callers must pass it here or type stays null.
     */
    public void setType(String type) {
        this.type = type;
    }



    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

}
