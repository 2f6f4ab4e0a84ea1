/*
 * Holds the same ten string fields as HandoverRepealReq in a different declaration order, each
 * with a plain getter and setter and null until set. The two classes share no supertype beyond
 * Object and Serializable, so one cannot be passed where the other is expected.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class HandoverScanReq implements Serializable {

    private String scanEquipmentNo;
    private String operateNodeCode;
    /**
     * subWaybillNo is a single number, with no list form here, unlike DispatchScanReq's
     * subWaybillNoList.
     */
    private String subWaybillNo;
    private String lastOrgCode;
    private String phone;
    private String currentOrgCode;
    /**
     * searchStr and type are independent strings; setting searchStr does not fill subWaybillNo or
     * any other field.
     */
    private String searchStr;
    /**
     * type is a free String, so any value is accepted, including null or empty.
     */
    private String type;
    /**
     * creator and modifierBy are kept apart, and nothing copies one into the other when only one
     * is set.
     */
    private String creator;
    private String modifierBy;

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
