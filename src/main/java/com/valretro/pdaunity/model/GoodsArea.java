/*
 * Holds the four parts of a scanned storage-area code: temperature range code and name, area name
 * and area code. Values go in through setters and come out through getters. The class has no logic
 * of its own, and because it is Serializable it can be stored or passed as one object.
 */
package com.valretro.pdaunity.model;

import java.io.Serializable;

/**
 * 库区码信息，格式：温区编码+温区名称+库区名称+库区编码+area
 */
public class GoodsArea implements Serializable {

    private String temperatureRangeCode;//温区编码
    private String temperatureRangeName;//温区名称
    private String goodsAreaName;//库区名称
    private String goodsAreaCode;//库区编码

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    public String getGoodsAreaName() {
        return goodsAreaName;
    }

    public void setGoodsAreaName(String goodsAreaName) {
        this.goodsAreaName = goodsAreaName;
    }

    public String getGoodsAreaCode() {
        return goodsAreaCode;
    }

    public void setGoodsAreaCode(String goodsAreaCode) {
        this.goodsAreaCode = goodsAreaCode;
    }
}
