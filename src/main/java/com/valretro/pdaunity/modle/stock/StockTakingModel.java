/*
 * Represents one waybill row in a stock-taking list, with a sub-waybill number, a selected flag
 * for the list, the scanned piece count, temperature range and product type. Two getters, for the
 * sub-waybill number and the temperature range name, turn null or empty into an empty string. All
 * other getters return the stored value as is.
 */
package com.valretro.pdaunity.modle.stock;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 库存盘点单条运单数据
 */
public class StockTakingModel implements Serializable {

    /**
     * 预报运单号
     */
    private String waybillNo;

    /**
     * 子单号
     */
    private String subWaybillNo;

    /**
     * 选择状态
     */
    private boolean select;

    /**
     * 扫描件数
     */
    private int stockPiece;

    /**
     * 温区名称
     */
    private String temperatureRangeName;

    /**
     * 温区代码
     */
    private String temperatureRangeCode;

    /**
     * 产品类型代码
     */
    private String productTypeCode;

    /**
     * 产品类型名称
     */
    private String productTypeName;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so a null field comes back
     * as ""; the setter still stores null, so only reads through this getter are normalised.
     */
    public String getSubWaybillNo() {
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

    /**
     * Primitive int, so the count starts at 0, and an unset count cannot be told apart from zero
     * pieces.
     */
    public int getStockPiece() {
        return stockPiece;
    }

    public void setStockPiece(int stockPiece) {
        this.stockPiece = stockPiece;
    }

    public String getTemperatureRangeName() {
        if (TextUtils.isEmpty(temperatureRangeName)) {
            return "";
        }
        return temperatureRangeName;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    /**
     * Unlike getTemperatureRangeName, this returns null when unset.
     */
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
