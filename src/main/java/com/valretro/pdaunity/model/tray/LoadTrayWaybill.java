/*
 * Serializable record for one waybill line scanned onto a tray in a load. It pairs tray, dispatch,
 * waybill and sub-waybill numbers with temperature range, next site and product type codes, piece
 * counts, weight, volume and two int status fields. It holds no logic: every field is read and
 * written through a plain getter and setter, and only stockPiece starts with a non-null value.
 */
package com.valretro.pdaunity.model.tray;

import java.io.Serializable;

/**
 * Java serialization carries every field here, and all of them are String or int. No
 * serialVersionUID is declared, so the runtime derives one from the class shape; adding or
 * removing a field changes it, and earlier serialized copies then fail to read back. No equals or
 * hashCode is defined, so list lookups and removals compare these objects by identity.
 */
public class LoadTrayWaybill implements Serializable {
    /// <summary>
    /// 是否已刷 0,未刷 1.已刷 2,不存在,3,无匹配
    /// </summary>
    private int state;
    /// <summary>
    /// 托盘编号
    /// </summary>
    private String trayNo;
    /// <summary>
    /// 调度单号
    /// </summary>
    private String dispatchNo;
    /// <summary>
    /// 运单号
    /// </summary>
    private String waybillNo;
    /// <summary>
    /// 扫描数据
    /// </summary>
    private String scanData;
    /// <summary>
    /// 温度带名称
    /// </summary>
    private String temperatureRangeName;
    /// <summary>
    /// 温度带编码
    /// </summary>
    private String temperatureRangeCode;
    /// <summary>
    /// 下一部门名称
    /// </summary>
    private String nextSiteName;
    /// <summary>
    /// 下一部门编码
    /// </summary>
    private String nextSiteCode;
    /// <summary>
    /// 类型描述
    /// </summary>
    private String productTypeName;
    /// <summary>
    /// 类型编码
    /// </summary>
    private String productTypeCode;
    /// <summary>
    /// 总件数 1,n 件的订单，可往托盘上放个不同编码 ,
    /// </summary>
    private int totalPiece;
    /// <summary>
    /// 扫描件数
    /// </summary>
    private int scanPiece;
    /**
     * 重量
     */
    private String weight;
    /**
     * 体积
     */
    private String volume;

    /**
     * stockPiece starts as the string "0" rather than null, so getStockPiece returns "0" until
     * setStockPiece runs, and passing null later makes it return null. Unlike totalPiece and
     * scanPiece it is a String, so a caller that adds it to or compares it with those counts must
     * parse it first.
     */
    private String stockPiece="0";


    /// <summary>
    /// 扫描状态
    /// </summary>
    private int scanState;
    /// <summary>
    /// 子运单号
    /// </summary>
    private String subWaybillNo;

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public int getTotalPiece() {
        return totalPiece;
    }

    public void setTotalPiece(int totalPiece) {
        this.totalPiece = totalPiece;
    }

    public int getScanPiece() {
        return scanPiece;
    }

    /**
     * Neither count setter checks the other field, so scanPiece can exceed totalPiece, or be
     * negative, unless the caller checks.
     */
    public void setScanPiece(int scanPiece) {
        this.scanPiece = scanPiece;
    }

    public int getScanState() {
        return scanState;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is stored and returned unchanged, with no range check. An object whose setter never
     * ran reports 0, the same as an explicit 0. scanState behaves the same way and is not tied to
     * this field.
     */
    public void setState(int state) {
        this.state = state;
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

    public String getTemperatureRangeName() {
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

    public String getNextSiteName() {
        return nextSiteName;
    }

    public void setNextSiteName(String nextSiteName) {
        this.nextSiteName = nextSiteName;
    }

    public String getNextSiteCode() {
        return nextSiteCode;
    }

    public void setNextSiteCode(String nextSiteCode) {
        this.nextSiteCode = nextSiteCode;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Weight and volume are kept as text exactly as set, with no parsing or unit handling here.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getStockPiece() {
        return stockPiece;
    }

    public void setStockPiece(String stockPiece) {
        this.stockPiece = stockPiece;
    }
}
