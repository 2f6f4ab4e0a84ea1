/*
 * One scanned tray in a stock-take: the tray number, its material type as a code and a name, and
 * the scan time, held in plain getters and setters with no checks.
 */
package com.valretro.pdaunity.model.trayStock;

import java.io.Serializable;

/**
 * 托盘盘点扫描明细
 */
public class TrayTakeStockScanModel implements Serializable {

    private String trayNo; // 托盘号
    private String materialCode; // 物资类型编码
    private String materialName; // 物资类型名称
    /**
     * The scan time is text rather than a date type, so any ordering by it depends on the string
     * format the writer used.
     */
    private String scanTime; // 扫描时间

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }
}
