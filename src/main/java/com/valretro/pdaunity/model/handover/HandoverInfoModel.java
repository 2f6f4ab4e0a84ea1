/*
 * Serializable bean for one handover list: its list number, next site, vehicle and trunk line,
 * status, creating org, loaders and scan time. All fields are plain values behind unchecked
 * accessors; ewbListStatus and Id are ints, so both read 0 until set, and Id is also explicitly
 * initialised to 0.
 */
package com.valretro.pdaunity.model.handover;

import java.io.Serializable;

public class HandoverInfoModel implements Serializable{

    private String ewbsListNo;//清单数
    private String siteCode; //下一站点code
    private String siteName;//下一站点名字
    private String carNo;// 车牌号
    private String trailerCar;// 干线编号
    /**
     * The meaning of each int status is not defined in this class; 0 is both the default and a
     * value a caller could set.
     */
    private int ewbListStatus;//状态
    /**
     * The field name is upper case, so setId assigns it without this.; the JavaBean property seen
     * through getId and setId is still id.
     */
    private int Id = 0;
    private String orgCode;//创建清单的机构code
    private  String operateManList; //装卸工
    /**
     * Kept as a String with no date format imposed here, so it holds whatever text the caller
     * writes.
     */
    private String scanTime;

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
