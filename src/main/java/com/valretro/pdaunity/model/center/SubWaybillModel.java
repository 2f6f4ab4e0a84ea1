/*
 * Holds a sub waybill number and a bag number, plus a stored scan status that the getters remap.
 */
package com.valretro.pdaunity.model.center;

import android.text.TextUtils;

import java.io.Serializable;

public class SubWaybillModel implements Serializable {

    private String subWaybillNo;

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }


    private int scanStatus;

    private int scanType;

    private String bagNo;

    public int getScanStatus() {

        // With scanType 18, a stored status of 1 or 3 reads as 1 and anything else as 0. For other
        // types, 1 reads as 0 and anything else as 1; for example, stored 3 with scanType 5 reads
        // as 1.
        if (scanType == 18) {
            return scanStatus == 1 || scanStatus == 3 ? 1 : 0;
        } else {
            return scanStatus == 1 ? 0 : 1;
        }
    }

    /**
     * Applies the scanType 18 rule whatever the scan type is.
     */
    public int getSendType() {
        return scanStatus == 1 || scanStatus == 3 ? 1 : 0;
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
        if (TextUtils.isEmpty(bagNo)) {
            return "";
        } else {
            return bagNo;
        }
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }
}
