/*
 * Tracks one sub-waybill in a handover: its number, a scan type code and a scan status. Reading
 * the scan status always gives 0 or 1.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

public class HandoverSubWaybillModel implements Serializable {
    private String subWaybillNo;
    /**
     * An unset type reads 0, which lies outside the listed codes.
     */
    private int scanType;//1已扫,2漏扫,3异常件扫描
    private int scanStatus = 0;//0-未扫描，1-已扫描

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    /**
     * Folds any nonzero stored value to 1. For example, setScanStatus(5) or setScanStatus(-1) both
     * make this return 1, and only 0 returns 0.
     */
    public int getScanStatus() {
        return scanStatus == 0 ? 0 : 1;
    }

    public void setScanStatus(int scanStatus) {
        this.scanStatus = scanStatus;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }
}
