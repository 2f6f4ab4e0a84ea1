/*
 * Carries the query for bags to load and seal on a vehicle, on top of the BagReq base. It holds
 * who created a bag and at which flow-side site, a creation time window, bag status and type, and
 * scan data. All are plain fields with accessors.
 */
package com.valretro.pdaunity.modle.req;

/**
 * Description 装车-封包 查询条件
 */
public class LoadBagReq extends BagReq {

    /**
     * 创建封包人-姓名
     */
    private String setByName;

    /**
     * 流水侧码站编码
     */
    private String setByOrgCode;

    /**
     * 流水侧码站名称-若值为“临时封包”则查询临时封包
     */
    private String setByOrgName;

    /**
     * 开始 创建封包时间-(默认当前日期)
     */
    private String setStartTime;

    /**
     * 结束 创建封包时间-(默认当前日期)
     */
    private String setEndTime;

    /**
     * 袋子状态
     */
    private int bagStatus;

    /**
     * 袋子类型
     */
    private int bagType;

    /**
     * Stored as given, without parsing.
     */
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
        // Start and end are separate Strings. Nothing here checks that start comes before end or
        // that either value parses as a time.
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

    /**
     * bagStatus and bagType are ints, so both read 0 when never set.
     */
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
