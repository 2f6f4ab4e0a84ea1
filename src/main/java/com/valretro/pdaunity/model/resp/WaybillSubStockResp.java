/*
 * Pairs a parent waybill number with one of its sub-waybill numbers and a flag that tells whether
 * that sub-waybill is in stock.
 */
package com.valretro.pdaunity.model.resp;

public class WaybillSubStockResp {
    /**
     * 母运单号
     */
    private String waybillNo;

    /**
     * 子运单号
     */
    private String subWaybillNo;

    /**
     * 是否有库存
     */
    private boolean haveStockFlag;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    /**
     * The flag is a primitive boolean, so an unset response reads as not in stock rather than as
     * unknown.
     */
    public boolean isHaveStockFlag() {
        return haveStockFlag;
    }

    public void setHaveStockFlag(boolean haveStockFlag) {
        this.haveStockFlag = haveStockFlag;
    }
}
