/*
 * Holds a waybill number, the current organization code and the label type for a stock-taking
 * request, with plain getters and setters.
 */
package com.valretro.pdaunity.model.req;

public class StockTakingReq {
    private String waybillNo;
    private String currentOrgCode;
    /**
     * 标签类型：（1运单号、2面单号）
     */
    private int waybillNoType;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public int getWaybillNoType() {
        return waybillNoType;
    }

    public void setWaybillNoType(int waybillNoType) {
        this.waybillNoType = waybillNoType;
    }
}
