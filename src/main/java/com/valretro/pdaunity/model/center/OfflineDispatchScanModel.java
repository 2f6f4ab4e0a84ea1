/*
 * Holds one offline scan record: a long id, a waybill number, a scan time and a scan value, each
 * set and read directly.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;

public class OfflineDispatchScanModel implements Serializable {

    /**
     * The id is a long that defaults to 0; nothing here assigns or checks it.
     */
    private long id;

    /**
     * 运单号
     */
    private String hewbNo;

    /**
     * 扫描时间
     */
    private String scanTime;

    /**
     * 重量
     */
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

    /**
     * Returns the scan value as the stored text; nothing here parses it as a number.
     */
    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
