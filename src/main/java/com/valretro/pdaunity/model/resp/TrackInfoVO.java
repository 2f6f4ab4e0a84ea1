/*
 * Carries summary data for one waybill's tracking view: product type and temperature range as code
 * and name pairs, total cargo count, sending and receiving outlets each with a code, phone and
 * name, the cargo name, planned and actual routes as strings, and a business time. The class has
 * only field accessors with no validation or derived values. Each code and its matching name are
 * set separately, and nothing keeps them consistent.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable so instances can be written with Java serialization; every field is a
 * String, Integer or Date, and each of those types is itself serializable.
 */
public class TrackInfoVO implements Serializable {

    /**
     * 运单号
     */
    private String waybillNo;

    /**
     * 产品类型编码
     */
    private String productTypeCode;

    /**
     * 产品类型名称
     */
    private String productTypeName;

    /**
     * 温度带编码
     */
    private String temperatureRangeCode;

    /**
     * 温度带名称
     */
    private String temperatureRangeName;

    /**
     * 总件数
     */
    private Integer totalCargoCount;

    /**
     * 发货网点编码
     */
    private String sendOrgCode;

    /**
     * 发货网点联系电话
     */
    private String sendOrgTel;

    /**
     * 发货网点名称
     */
    private String sendOrgName;

    /**
     * 收货网点编码
     */
    private String dispatchOrgCode;

    /**
     * 收货网点电话
     */
    private String dispatchOrgTel;

    /**
     * 收货网点名称
     */
    private String dispatchOrgName;

    /**
     * 托寄物名称
     */
    private String cargoName;

    /**
     * 计划路由
     */
    private String planRoutes;

    /**
     * 实际路由
     */
    private String actualRoutes;

    /**
     * 业务时间
     */
    private Date waybillTime;

    /**
     * Every getter returns its field as last set, or null if the matching setter was never called.
     */
    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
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

    /**
     * The temperature-range code and name, like the product-type pair, are separate fields;
     * setting one does not update the other.
     */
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

    /**
     * totalCargoCount is a boxed Integer and reads back null when unset, so unboxing it to int
     * without a check would throw.
     */
    public Integer getTotalCargoCount() {
        return totalCargoCount;
    }

    public void setTotalCargoCount(Integer totalCargoCount) {
        this.totalCargoCount = totalCargoCount;
    }

    public String getSendOrgCode() {
        return sendOrgCode;
    }

    public void setSendOrgCode(String sendOrgCode) {
        this.sendOrgCode = sendOrgCode;
    }

    public String getSendOrgTel() {
        return sendOrgTel;
    }

    public void setSendOrgTel(String sendOrgTel) {
        this.sendOrgTel = sendOrgTel;
    }

    public String getSendOrgName() {
        return sendOrgName;
    }

    public void setSendOrgName(String sendOrgName) {
        this.sendOrgName = sendOrgName;
    }

    public String getDispatchOrgCode() {
        return dispatchOrgCode;
    }

    public void setDispatchOrgCode(String dispatchOrgCode) {
        this.dispatchOrgCode = dispatchOrgCode;
    }

    public String getDispatchOrgTel() {
        return dispatchOrgTel;
    }

    public void setDispatchOrgTel(String dispatchOrgTel) {
        this.dispatchOrgTel = dispatchOrgTel;
    }

    public String getDispatchOrgName() {
        return dispatchOrgName;
    }

    public void setDispatchOrgName(String dispatchOrgName) {
        this.dispatchOrgName = dispatchOrgName;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    /**
     * Planned and actual routes are single strings here, not lists; any splitting or comparison of
     * route stops happens outside this class.
     */
    public String getPlanRoutes() {
        return planRoutes;
    }

    public void setPlanRoutes(String planRoutes) {
        this.planRoutes = planRoutes;
    }

    public String getActualRoutes() {
        return actualRoutes;
    }

    public void setActualRoutes(String actualRoutes) {
        this.actualRoutes = actualRoutes;
    }

    /**
     * Returns the stored Date object itself, and Date is mutable, so calling setTime on the result
     * changes this object's business time.
     */
    public Date getWaybillTime() {
        return waybillTime;
    }

    public void setWaybillTime(Date waybillTime) {
        this.waybillTime = waybillTime;
    }
}
