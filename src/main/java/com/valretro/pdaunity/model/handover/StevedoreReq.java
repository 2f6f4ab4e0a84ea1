/*
 * Request payload for stevedore operations, carrying a type, a loader list string, the operating
 * node and scan device, a search string and the current org code. All fields are Strings behind
 * unchecked setters, so null or empty values pass unchanged to whatever consumes the request.
 */
package com.valretro.pdaunity.model.handover;

import java.io.Serializable;

/**
 * 装卸员请求数据
 */
public class StevedoreReq implements Serializable {
    private String type;
    /**
     * One String holds the whole list of loaders; any separator between entries is up to the
     * caller, as nothing here splits or validates it.
     */
    private String operateManList;

    private String operateNodeCode;
    private String scanEquipmentNo;
    private String searchStr;
    private String currentOrgCode;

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

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }
}
