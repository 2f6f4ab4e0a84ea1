/*
 * Holds the per-waybill part of a scan: the waybill number, the scan time as text, next and prior
 * outlets by code and name, raw scan data, a package task number and a label number. It is the
 * element type of the PdaScanUploadData list and the base class of PdaScanData, so fields added
 * here appear in both.
 */
package com.valretro.pdaunity.model.scan;

import java.io.Serializable;

public class PdaScanWaybillData implements Serializable {

    /**
     * 运单号
     */
    private String ewbNo;

    /**
     * 扫描时间
     */
    private String scanTime;

    /**
     * 下一站网点编码
     */
    private String nextOrgCode;

    /**
     * 下一站网点名称
     */
    private String nextOrgName;

    /**
     * 上一站网点编码
     */
    private String priorOrgCode;

    /**
     * 上一站网点名称
     */
    private String priorOrgName;

    private String scanData;
    /**
     * 包件任务号
     */
    private String packageTaskNo;
    /**
     * 集合派送任务标签 或 散单标签
     */
    private String materialNo;

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    /**
     * scanTime is a String, not a Date, so ordering or parsing it depends on the format the
     * producer writes.
     */
    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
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

    /**
     * materialNo holds either kind of label named above in one field, and nothing here records
     * which kind a given value is.
     */
    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }
}
