/*
 * Holds one sub-waybill line of a handover record: its number, a scanned flag and a scan type,
 * with the flag normalized when read.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;

/**
 * 交接单-子单内容数据
 */
public class HandoverSubWaybillModel implements Serializable {
    /**
     * 子单号
     */
    private String subWaybillNo;
    /**
     * 是否已扫描：1-是，0-否
     */
    private int scanStatus = 0;

    private int scanType;

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    /**
     * Any nonzero stored value reads back as 1, so setScanStatus(5) followed by getScanStatus()
     * gives 1; only 0, which is also the default, reads as 0.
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
