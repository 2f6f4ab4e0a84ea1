/*
 * Holds one stock-taking row: a waybill and sub-waybill pair, a piece count, temperature range and
 * product type codes and names, and a selection flag. Being Serializable, a whole row can be
 * serialized as one object. Only the sub-waybill and temperature-range-name getters turn null or
 * empty into an empty string; every other getter returns its field as stored, so it may be null.
 */
package com.valretro.pdaunity.model.stock;

import android.text.TextUtils;

import java.io.Serializable;

public class StockTakingModel implements Serializable {
    private String waybillNo;
    private String subWaybillNo;
    /**
     * Defaults to false and is changed only through setSelect; nothing in this class sets it.
     */
    private boolean select;
    /**
     * Defaults to 0 when never set; the setter stores any int, negatives included.
     */
    private int stockPiece;
    private String temperatureRangeName;
    private String temperatureRangeCode;

    private String productTypeCode;
    private String productTypeName;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getSubWaybillNo() {
        // TextUtils.isEmpty treats null and "" alike, so this getter never returns null.
        if (TextUtils.isEmpty(subWaybillNo)) {
            return "";
        }
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getStockPiece() {
        return stockPiece;
    }

    public void setStockPiece(int stockPiece) {
        this.stockPiece = stockPiece;
    }

    public String getTemperatureRangeName() {
        // Same null-to-empty rule as getSubWaybillNo, so display code can use the name directly.
        if (TextUtils.isEmpty(temperatureRangeName)) {
            return "";
        }
        return temperatureRangeName;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }
}
