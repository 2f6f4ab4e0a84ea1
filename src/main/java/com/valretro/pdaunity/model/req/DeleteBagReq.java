/*
 * Extends BagReq with delete-related string fields, all null until set.
 */
package com.valretro.pdaunity.model.req;

public class DeleteBagReq extends BagReq {
    /**
     * delCenterOrgCode and delCenterOrgName are set independently, and nothing keeps the name
     * matching the code.
     */
    private String delCenterOrgCode;
    private String delCenterOrgName;
    private String delByName;
    /**
     * deleteTime is kept as a String, so its format is whatever the caller supplies; nothing here
     * parses or validates it.
     */
    private String deleteTime;
    /**
     * scanData is also a free string with no length or format rule.
     */
    private String scanData;

    public String getDelCenterOrgCode() {
        return delCenterOrgCode;
    }

    public void setDelCenterOrgCode(String delCenterOrgCode) {
        this.delCenterOrgCode = delCenterOrgCode;
    }

    public String getDelCenterOrgName() {
        return delCenterOrgName;
    }

    public void setDelCenterOrgName(String delCenterOrgName) {
        this.delCenterOrgName = delCenterOrgName;
    }

    public String getDelByName() {
        return delByName;
    }

    public void setDelByName(String delByName) {
        this.delByName = delByName;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
