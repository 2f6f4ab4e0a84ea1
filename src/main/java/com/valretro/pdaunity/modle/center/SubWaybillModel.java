/*
 * Holds one sub-waybill's number, bag number, raw scan status and scan type. It exposes the status
 * as a 0 or 1 flag whose rule depends on the scan type.
 */
package com.valretro.pdaunity.modle.center;

import android.text.TextUtils;

import java.io.Serializable;

public class SubWaybillModel implements Serializable {

    //子运单号
    private String subWaybillNo;
    //1表示有扫描，0表示无扫描
    private int scanStatus;
    //没有就为空字符
    private String bagNo;
    /**
     * Defaults to 0. It changes how getScanStatus reads the stored status, so set it before
     * reading the status.
     */
    private int scanType;

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    /**
     * The result is always 0 or 1; for scan type 18, a stored 3 gives 1 and a stored 2 gives 0.
     */
    public int getScanStatus() {
        // scan type 18 also counts status 3 as scanned
        if (scanType == 18) {
            return (scanStatus == 1 || scanStatus == 3) ? 1 : 0;
        }
        return scanStatus != 1 ? 1 : 0;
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

    public String getBagNo() {
        // TextUtils.isEmpty is true for null and for "", so callers always get a non-null string.
        if (TextUtils.isEmpty(bagNo)) return "";
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }
}
