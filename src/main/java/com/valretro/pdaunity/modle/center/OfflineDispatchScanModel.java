/*
 * Holds one scanned entry for offline dispatch: an id, a hewbNo, the scan time and the raw scan
 * data, with setters that store each value unchecked.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

public class OfflineDispatchScanModel implements Serializable {

    /**
     * A long id that reads 0 until set.
     */
    private long id;

    private String hewbNo;

    private String scanTime;

    private String scanData;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
