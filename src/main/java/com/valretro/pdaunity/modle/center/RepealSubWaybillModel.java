/*
 * Holds one sub-waybill record: its number, bag number, the next and prior organizations as code
 * and name pairs, and a scan time. Every accessor stores or returns the raw field without checks.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

public class RepealSubWaybillModel implements Serializable {

    //子运单号
    private String subWaybillNo;

    //袋包号
    private String bagNo;

    //下一站网点编码
    private String nextOrgCode;

    //下一站网点名称
    private String nextOrgName;

    //上一站网点编码
    private String priorOrgCode;

    //上一站网点名称
    private String priorOrgName;

    /**
     * Scan time is kept as a string; the class never parses or formats it.
     */
    private String scanTime;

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

    /**
     * Returns the stored value as is, so an unset bag number comes back null; SubWaybillModel's
     * getBagNo instead turns null or empty into an empty string.
     */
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
}
