/*
 * Adds bag query filters on top of the inherited BagReq fields: who set the bag and at which org,
 * a start and end time kept as text, a bag status and type code, and the raw scan content. These
 * fields are private and are reached only through the plain getters and setters below.
 */
package com.valretro.pdaunity.model.req;

public class LoadBagReq extends BagReq{
    private String setByName;
    private String setByOrgCode;
    private String setByOrgName;
    /**
     * Start and end times are plain strings; no format, and no check that the start comes before
     * the end, is applied here.
     */
    private String setStartTime;
    private String setEndTime;
    /**
     * Left unset, status is 0 because int fields default to zero.
     */
    private int bagStatus;
    //        0.不限 默认
//        1.小件
//        2.大件
//        3.干线
    private int bagType;
    //   扫描数据内容
    private String scanData;

    public String getSetByName() {
        return setByName;
    }

    public void setSetByName(String setByName) {
        this.setByName = setByName;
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

    public String getSetStartTime() {
        return setStartTime;
    }

    public void setSetStartTime(String setStartTime) {
        this.setStartTime = setStartTime;
    }

    public String getSetEndTime() {
        return setEndTime;
    }

    public void setSetEndTime(String setEndTime) {
        this.setEndTime = setEndTime;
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

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
