/*
 * Carries a waybill number with its rechecked weight, rechecked volume and total piece count, as
 * plain numeric fields with getters and setters.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class QualitySettlementWeightReq implements Serializable {
    private String wayBillNo;
    /**
     * The doubles default to 0.0 and the count to 0, so an unset value cannot be told apart from a
     * real zero.
     */
    private double reviewWeight;//复核重量
    private double checkVolume;//复核体积
    private int totalCargoCount;//货物总件数

    public String getWayBillNo() {
        return wayBillNo;
    }

    public void setWayBillNo(String wayBillNo) {
        this.wayBillNo = wayBillNo;
    }

    public double getReviewWeight() {
        return reviewWeight;
    }

    public void setReviewWeight(double reviewWeight) {
        this.reviewWeight = reviewWeight;
    }

    public double getCheckVolume() {
        return checkVolume;
    }

    public void setCheckVolume(double checkVolume) {
        this.checkVolume = checkVolume;
    }

    public int getTotalCargoCount() {
        return totalCargoCount;
    }

    public void setTotalCargoCount(int totalCargoCount) {
        this.totalCargoCount = totalCargoCount;
    }
}
