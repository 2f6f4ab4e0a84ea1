/*
 * Carries one last-mile handover scan. It holds what to search for and whether that is a waybill
 * or a sub-waybill, the sites involved, the device and staff numbers, and the recipients' phones.
 * All ten fields are Strings with plain accessors and no checks. They match HandoverRepealReq
 * field for field, though the accessors here appear in a different order.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;

/**
 * Description 尾程交接请求实体
 */
public class HandoverScanReq implements Serializable {
    /**
     * 派件方码站 ：当 type=2的时候，获取网点类型，如果是路区，则这个值不能为空
     */
    private String operateNodeCode;

    /**
     * 主运单号
     */
    private String searchStr;

    /**
     * 查询类型；1：运单  2：子运单
     */
    private String type;

    /**
     * 当前扫描操作码站
     */
    private String currentOrgCode;                //尾程仓储接口：扫码码站编码、尾程交接接口：当前所在站点编码

    /**
     * 扫描设备号
     */
    private String scanEquipmentNo;           //终端编号

    /**
     * 创建人
     */
    private String creator;                       //扫描人员工号 （一直都要给值，后台需要判断 为空和不为空 两种情况）

    /**
     * 操作人
     */
    private String modifierBy;                    //扫描人员工号

    /**
     * 子运单号
     */
    private String subWaybillNo;              //子运单号

    /**
     * 本次交接收件人手机号：多个手机号以:分隔
     */
    private String phone;                         //本次交接收件人手机号

    /**
     * 上一站站点编码: 尾程仓储接口：目的码站编码、尾程交接接口：尾程交接所在站点的上一站站点
     */
    private String lastOrgCode;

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
     * The codes are text, "1" or "2". Any other string is stored as it is.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getOperateNodeCode() {
        return operateNodeCode;
    }

    /**
     * No check here ties this field to type, so a type "2" request without it can still be built.
     */
    public void setOperateNodeCode(String operateNodeCode) {
        this.operateNodeCode = operateNodeCode;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public String getLastOrgCode() {
        return lastOrgCode;
    }

    public void setLastOrgCode(String lastOrgCode) {
        this.lastOrgCode = lastOrgCode;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Multiple recipient phones are joined with ':' into this one string, for example a:b for two.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModifierBy() {
        return modifierBy;
    }

    public void setModifierBy(String modifierBy) {
        this.modifierBy = modifierBy;
    }
}
