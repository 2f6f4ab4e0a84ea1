/*
 * Carries one waybill as used by load and unload plans, stock and packing: identifiers, piece
 * counters, weight and volume, route stations, product and temperature range, tag and return data,
 * stock status and sub-waybills. It is a mutable bean with no validation. Its two derived counts
 * are computed on every call from the current fields, so they follow setter changes at once.
 * getDiffPiece compares sendScanPiece with scanCount, while getStockScanCountDiffPiece depends
 * only on stockPiece, which is lowered by one for each loaded piece.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

/**
 * 运单数据（装卸车计划、库存、集包中的一票运单）
 */
public class WaybillModel implements Serializable {

    private String waybillNo; // 运单号
    private String subWaybillNo; // 子单号
    /**
     * Stored separately from waybillNo and subWaybillNo; nothing in this class derives one of
     * these values from another.
     */
    private String scanData; // 扫描单号
    private String packetNo; // 包号
    private int piece; // 件数
    /**
     * Also the value that getStockScanCountDiffPiece returns unchanged, so whatever decrements
     * this field also drives that difference. No lower bound is enforced, and a value below 0 is
     * returned as it is.
     */
    private int stockPiece; // 库存件数（装车扫描一件减一）
    private int sendScanPiece; // 发件扫描件数（交接件数）
    /**
     * Together with sendScanPiece this sets getDiffPiece. For example, sendScanPiece 3 with
     * scanCount 3 gives 0, and with scanCount 4 it gives -1.
     */
    private int scanCount; // 本次扫描件数
    /**
     * Weight and volume are doubles kept exactly as set; no unit conversion or rounding happens
     * here.
     */
    private double weight; // 重量
    private double volume; // 体积
    /**
     * Prior, next and end stations are each a code and name pair set independently, so a code and
     * its name can disagree if only one of them is updated.
     */
    private String priorOrgCode; // 上一站编码
    private String priorOrgName; // 上一站名称
    private String nextOrgCode; // 下一站编码
    private String nextOrgName; // 下一站名称
    private String endOrgCode; // 目的站编码
    private String endOrgName; // 目的站名称
    private String productTypeCode; // 产品类型编码
    private String productTypeName; // 产品类型名称
    private String temperatureRangeCode; // 温层编码
    private String temperatureRangeName; // 温层名称
    private String tag; // 标签
    private String returnType; // 回单类型
    private String returnNo; // 原运单号
    /**
     * A primitive int defaulting to 0, which the field comment reads as in stock, so an object
     * whose status was never set appears to be in stock.
     */
    private int stockStatus; // 库存状态，0 表示在库
    /**
     * Null until it is set. The getter returns the stored list itself, so edits made to it are
     * seen by this object.
     */
    private List<SubWaybillModel> subWaybillList; // 子单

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

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getPacketNo() {
        return packetNo;
    }

    public void setPacketNo(String packetNo) {
        this.packetNo = packetNo;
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

    public String getEndOrgCode() {
        return endOrgCode;
    }

    public void setEndOrgCode(String endOrgCode) {
        this.endOrgCode = endOrgCode;
    }

    public String getEndOrgName() {
        return endOrgName;
    }

    public void setEndOrgName(String endOrgName) {
        this.endOrgName = endOrgName;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getReturnNo() {
        return returnNo;
    }

    public void setReturnNo(String returnNo) {
        this.returnNo = returnNo;
    }

    public int getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(int stockStatus) {
        this.stockStatus = stockStatus;
    }

    public List<SubWaybillModel> getSubWaybillList() {
        return subWaybillList;
    }

    public void setSubWaybillList(List<SubWaybillModel> subWaybillList) {
        this.subWaybillList = subWaybillList;
    }

    /**
     * 差异件数：发件扫描件数减去本次扫描件数。为负表示扫描多于发件（多货）。
     * 例：发件 5、已扫 3 得 2；发件 5、已扫 6 得 -1。
     */
    public int getDiffPiece() {
        // Same formula as HandoverWaybillModel.getDiffPiece, recomputed on each call from the
        // current field values.
        return sendScanPiece - scanCount;
    }

    /**
     * 应装与实装的差异件数。装车每扫描一件，stockPiece 就减一，所以 stockPiece 剩下的就是还没装上的件数：
     * 大于 0 表示应装未装完。例：库存 3、扫描 1 次后 stockPiece 为 2，得 2；扫完 3 次得 0。
     */
    public int getStockScanCountDiffPiece() {
        // Returns stockPiece as it is, without using scanCount. The difference comes only from
        // stockPiece being lowered for each scan elsewhere, so setting stockPiece through its
        // setter resets the difference as well.
        return stockPiece;
    }
}
