/*
 * Carries the data of one sub waybill scan as a serializable set of plain fields: sub waybill
 * number, bag, scan time, prior and next organisation, dispatch number, line, tray, a numeric
 * type, raw scan data and a package task number. No method checks or derives anything. Each getter
 * returns its field as stored, so strings read null and type reads 0 until they are set.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;

public class RepealSubWaybillModel implements Serializable {

    private String subWaybillNo;//子单号

    private String bagNo;

    /**
     * Kept as a String, so no time format is checked or parsed here.
     */
    private String scanTime;//操作时间

    /**
     * The code and name of the next organisation are set separately, and nothing keeps the pair
     * consistent.
     */
    private String nextOrgCode;
    private String nextOrgName;

    private String dispatchNo;

    private String carLine;//线路

    private String trayNo;//托盘码

    /**
     * An int with no constants defined here; it is 0 until setType is called.
     */
    private int type;


    private String scanData;


    private String packageTaskNo;

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    /**
     * Declared below the methods but, like the other non-transient fields, it is part of the
     * object's default Java serialization.
     */
    private String priorOrgCode;
    private String priorOrgName;

    public String getPriorOrgCode() {
        return priorOrgCode;
    }

    public void setPriorOrgCode(String priorOrgCode) {
        this.priorOrgCode = priorOrgCode;
    }

    public String getPriorOrgName() {
        return priorOrgName;
    }

    public void setPriorOrgName(String priorOrgName) {
        this.priorOrgName = priorOrgName;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getCarLine() {
        return carLine;
    }

    public void setCarLine(String carLine) {
        this.carLine = carLine;
    }

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
    }
}
