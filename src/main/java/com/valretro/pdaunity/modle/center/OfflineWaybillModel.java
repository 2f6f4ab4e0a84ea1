/*
 * Holds one waybill's offline scan record: waybill number, scan time and raw data as strings, a
 * hewbNo, and a scan count. Its accessors store and return values unchanged.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

public class OfflineWaybillModel implements Serializable {

    private String waybillNo;

    private String scanTime;

    /**
     * Starts at 0, the same as the int default; no method here increments it, so callers update it
     * through setScanCount.
     */
    private int scanCount = 0;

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
