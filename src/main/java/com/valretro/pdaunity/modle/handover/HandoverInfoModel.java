/*
 * Holds one handover card record, keyed by its card number, with the shipping center as code and
 * name, the vehicle plates, an enabled or disabled status, the scan time and the scanning staff.
 * Every field is private and reached only through its own getter and setter, and the class is
 * Serializable so a card can move as a single object.
 */
package com.valretro.pdaunity.modle.handover;

import java.io.Serializable;

public class HandoverInfoModel implements Serializable {
    /**
     * Starts at 0 until setId is called; setId writes this field directly because its parameter
     * name differs only in case.
     */
    private int Id =0;
    private String ewbsListNo;//卡片编号
    private String siteCode;//发货中心
    private String siteName;//发货中心
    private String carNo;//车头号牌编号
    private String trailerCar;//车牌编号
    /**
     * Defaults to 0, which the comment defines as enabled, so a card built without
     * setEwbListStatus reads as enabled; 1 means disabled.
     */
    private int ewbListStatus;//0-启用 1-停用
    private String orgCode;
    private String scanTime;//扫描时间
    /**
     * Staff number and name kept in one string, not a list type.
     */
    private String operateManList;//扫描员工(工号/姓名)

    public String getEwbsListNo() {
        return ewbsListNo;
    }

    public void setEwbsListNo(String ewbsListNo) {
        this.ewbsListNo = ewbsListNo;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getTrailerCar() {
        return trailerCar;
    }

    public void setTrailerCar(String trailerCar) {
        this.trailerCar = trailerCar;
    }

    public int getEwbListStatus() {
        return ewbListStatus;
    }

    public void setEwbListStatus(int ewbListStatus) {
        this.ewbListStatus = ewbListStatus;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOperateManList() {
        return operateManList;
    }

    public void setOperateManList(String operateManList) {
        this.operateManList = operateManList;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }
}
