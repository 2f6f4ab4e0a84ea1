/*
 * Carries a request to undo a last-mile handover. It has the same ten String fields, with the same
 * names, as HandoverScanReq: search string and type, operate node, current and previous site,
 * device, creator, modifier, sub-waybill number and phones. Each field sits behind a plain getter
 * and setter, so a scan and its undo can be built from the same values.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;

/**
 * Description 尾程交接 撤销请求实体
 */
public class HandoverRepealReq implements Serializable {


    /**
     * 派件方码站 ：当 type=2的时候，获取网点类型，如果是路区，则这个值不能为空
     */
    private String operateNodeCode;

    /**
     * 主运单号-可以精确搜索到五百条子单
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

    /**
     * May be null. Nothing here enforces the road-area requirement noted on the field.
     */
    public String getOperateNodeCode() {
        return operateNodeCode;
    }

    public void setOperateNodeCode(String operateNodeCode) {
        this.operateNodeCode = operateNodeCode;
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
     * Held as a String, so the documented codes are the text "1" and "2" rather than ints. If
     * never set, the type is null.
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

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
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

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Several numbers go in this one string joined by ':', so two numbers become first:second. No
     * splitting happens here.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLastOrgCode() {
        return lastOrgCode;
    }

    public void setLastOrgCode(String lastOrgCode) {
        this.lastOrgCode = lastOrgCode;
    }
}
