/*
 * Holds one waybill entry gathered for supplementary sorting: its number, a scan count, a scan
 * time and two further text fields.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;

/**
 * 补分运单数据
 */
public class OfflineWaybillModel implements Serializable {
    /**
     * 运单号
     */
    private String waybillNo;
    /**
     * 扫描次数
     */
    private int scanCount = 0;

    /**
     * 扫描时间
     */
    private String scanTime;

    /**
     * hewbNo and scanData share names and String types with OfflineDispatchScanModel, but no code
     * here copies between the two.
     */
    private String hewbNo;

    private String scanData;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public int getScanCount() {
        return scanCount;
    }

    /**
     * Replaces the whole count; nothing here increments it, so callers read, add and set it back.
     */
    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
