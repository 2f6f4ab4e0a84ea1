/*
 * Serializable request asking whether a sub-waybill is in stock, carrying the sub-waybill number
 * and the current organization code.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;

/**
 * @desc 是否库存运单请求实体类
 */
public class WaybillStockReq implements Serializable {

    /**
     * Both values are stored unchanged, with no null or blank check.
     */
    private String subWaybillNo;
    private String currentOrgCode;

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }
}
