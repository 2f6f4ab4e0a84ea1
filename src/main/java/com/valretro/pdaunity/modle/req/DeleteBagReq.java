/*
 * Carries the data for unpacking a bag on top of the BagReq base: the site code and name, the
 * operator name, the unpack time and the scan data. All are plain String fields with accessors and
 * no checks.
 */
package com.valretro.pdaunity.modle.req;

/**
 * Description 解包Req
 */
public class DeleteBagReq extends BagReq {

    /**
     * 当前操作码站编码
     */
    private String delCenterOrgCode;
    /**
     * Display name of the operating site. It pairs with delCenterOrgCode and is stored separately
     * from it.
     */
    private String delCenterOrgName;

    /**
     * 当前操作人名称
     */
    private String delByName;

    /**
     * 当前解包时间
     */
    private String deleteTime;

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

    /**
     * The time is kept as the String passed in, with no parsing or format check here.
     */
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
