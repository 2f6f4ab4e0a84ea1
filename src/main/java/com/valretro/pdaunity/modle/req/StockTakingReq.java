/*
 * Stock-taking request holding one waybill number, the current organization code and an integer
 * number type; unlike most beans here it is not Serializable.
 */
package com.valretro.pdaunity.modle.req;

/**
 * 盘点请求
 */
public class StockTakingReq {

    private String waybillNo;

    private String currentOrgCode;

    /**
     * Primitive int defaulting to 0 when unset.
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
