/*
 * Serializable record for one inquiry entry: id, waybill and second waybill number, creator code
 * and name, creation time as text, and a scan type. All values are stored and returned unchanged
 * with no checks.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/** 询件 */
public class PdaScanPage implements Serializable {

    private String id;
    private String ewbNo;
    private String hewbNo;
    private String createBy;
    /**
     * Time is kept as a String, so no date parsing or formatting happens here.
     */
    private String gmtCreateStr;
    private String createByName;
    /**
     * Being an int, an unset scanType reads 0, not -1; to mean no limit, callers must set -1
     * explicitly.
     */
    private int scanType;   // -1: 不限(默认) 0：派件扫描（揽件含转运） 1：收件 2：卸车（接货）

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getGmtCreateStr() {
        return gmtCreateStr;
    }

    public void setGmtCreateStr(String gmtCreateStr) {
        this.gmtCreateStr = gmtCreateStr;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getCreateByName() {
        return createByName;
    }

    public void setCreateByName(String createByName) {
        this.createByName = createByName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
