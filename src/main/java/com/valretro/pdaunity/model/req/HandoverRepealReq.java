/*
 * Holds the ten string fields of a handover repeal request, each with a plain getter and setter;
 * all are null until set and none is checked. HandoverScanReq declares the same ten fields, but
 * neither class extends the other, so converting between them means copying each field.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class HandoverRepealReq implements Serializable {

    private String scanEquipmentNo;
    private String operateNodeCode;
    private String currentOrgCode;
    private String subWaybillNo;
    /**
     * creator and modifierBy are independent strings, and neither setter fills the other.
     */
    private String creator;
    private String modifierBy;
    /**
     * phone is stored exactly as given, with no normalization or format check.
     */
    private String phone;
    /**
     * lastOrgCode and currentOrgCode are unrelated in code, so equal or null values are both
     * accepted.
     */
    private String lastOrgCode;
    /**
     * searchStr and type sit beside subWaybillNo as separate fields; nothing here derives one from
     * another or requires any of them.
     */
    private String searchStr;
    private String type;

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
