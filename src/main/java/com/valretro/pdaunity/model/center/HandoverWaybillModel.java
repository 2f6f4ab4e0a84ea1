/*
 * Holds one waybill line of a handover document: waybill and sub-waybill numbers, the piece
 * counters used in the handover, weight and volume, the previous and next stations, product type,
 * temperature range and its sub-waybills. Every field is a plain mutable property with no
 * validation. The only derived value, getDiffPiece, is computed on each call from sendScanPiece
 * and scanCount, so a change through either setter shows up in the difference at once.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

/**
 * 交接单-运单数据
 */
public class HandoverWaybillModel implements Serializable {

    private String waybillNo; // 运单号
    private String subWaybillNo; // 子单号
    /**
     * piece, stockPiece, sendScanPiece and scanCount are independent ints that default to 0.
     * Nothing here keeps them consistent with one another, so whoever sets one must keep the
     * others in step.
     */
    private int piece; // 件数
    private int stockPiece; // 库存件数
    private int sendScanPiece; // 发件扫描件数（交接件数）
    /**
     * Each increase of scanCount lowers getDiffPiece by one. For example, with sendScanPiece at 4,
     * scanCount values of 0, 1 and 2 give 4, 3 and 2.
     */
    private int scanCount; // 本次扫描件数
    /**
     * Weight and volume are doubles kept exactly as set; no unit conversion or rounding happens
     * here.
     */
    private double weight; // 重量
    private double volume; // 体积
    /**
     * Stations are kept as code and name pairs that are set independently, so a code and its name
     * can disagree if only one of them is updated.
     */
    private String priorOrgCode; // 上一站编码
    private String priorOrgName; // 上一站名称
    private String nextOrgCode; // 下一站编码
    private String nextOrgName; // 下一站名称
    private String productTypeCode; // 产品类型编码
    private String productTypeName; // 产品类型名称
    private String temperatureRangeCode; // 温层编码
    private String temperatureRangeName; // 温层名称
    /**
     * Null until it is set. The getter returns the stored list itself, so edits made to it are
     * seen by this object.
     */
    private List<HandoverSubWaybillModel> subWaybillList; // 子单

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

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public int getStockPiece() {
        return stockPiece;
    }

    public void setStockPiece(int stockPiece) {
        this.stockPiece = stockPiece;
    }

    public int getSendScanPiece() {
        return sendScanPiece;
    }

    public void setSendScanPiece(int sendScanPiece) {
        this.sendScanPiece = sendScanPiece;
    }

    public int getScanCount() {
        return scanCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public String getPriorOrgCode() {
        return priorOrgCode;
    }

    public void setPriorOrgCode(String priorOrgCode) {
        this.priorOrgCode = priorOrgCode;
    }

    public String getPriorOrgName() {
        return priorOrgName;
    }

    public void setPriorOrgName(String priorOrgName) {
        this.priorOrgName = priorOrgName;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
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

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public String getTemperatureRangeName() {
        return temperatureRangeName;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    public List<HandoverSubWaybillModel> getSubWaybillList() {
        return subWaybillList;
    }

    public void setSubWaybillList(List<HandoverSubWaybillModel> subWaybillList) {
        this.subWaybillList = subWaybillList;
    }

    /**
     * 差异件数：发件扫描件数减去本次扫描件数。为负表示扫描多于发件。
     * 例：发件 5、已扫 3 得 2；发件 5、已扫 6 得 -1。
     */
    public int getDiffPiece() {
        // Plain int subtraction evaluated on every call and never cached; with both counts at
        // their default of 0 the result is 0.
        return sendScanPiece - scanCount;
    }
}
