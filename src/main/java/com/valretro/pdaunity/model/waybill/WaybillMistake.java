/*
 * Waybill details fetched for an error or problem-parcel report: status, product type, sending
 * station, delivery mode, piece count, weights, volume and route stations. routeOrgList is set in
 * a separate step after the query, so it is null until that step runs. Counts and method codes are
 * ints, while weights and volume stay as strings. Any arithmetic on the weights or volume needs a
 * parse first.
 */
package com.valretro.pdaunity.model.waybill;

import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

/**
 * 差错/问题件上报查询到的运单信息
 */
public class WaybillMistake implements Serializable {

    private String waybillNo; // 运单号
    /**
     * This is a plain String, so a status that was never set is null. Comparing with
     * "AL_CANCEL".equals(status) avoids dereferencing that null.
     */
    private String transportStatus; // 运输状态，AL_CANCEL 为已取消
    private String productTypeCode; // 产品类型编码
    private String sendOrgCode; // 寄件网点编码
    private String sendOrgName; // 寄件网点名称
    private String deliverTypeCode; // 派送方式编码
    private String deliverTypeName; // 派送方式名称
    /**
     * This is an int, so a count that was missing reads 0 rather than null.
     */
    private int totalCargoCount; // 总件数
    /**
     * Weights and volume are strings, for example "12.5", and must be parsed before summing. A
     * null or non-numeric value fails at that parse.
     */
    private String totalActWeight; // 总实际重量
    private String totalSettlementWeight; // 总结算重量
    private String totalSettlementVolume; // 总结算体积
    /**
     * This is an int code whose values this class does not define, and it reads 0 when unset.
     */
    private int settledWeightMethod; // 结算重量方式
    /**
     * The getter returns this stored list itself, not a copy, so changes made through it show up
     * in this object.
     */
    private List<PdaSite> routeOrgList; // 路由网点（本地查询后填入）

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getTransportStatus() {
        return transportStatus;
    }

    public void setTransportStatus(String transportStatus) {
        this.transportStatus = transportStatus;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public String getSendOrgCode() {
        return sendOrgCode;
    }

    public void setSendOrgCode(String sendOrgCode) {
        this.sendOrgCode = sendOrgCode;
    }

    public String getSendOrgName() {
        return sendOrgName;
    }

    public void setSendOrgName(String sendOrgName) {
        this.sendOrgName = sendOrgName;
    }

    public String getDeliverTypeCode() {
        return deliverTypeCode;
    }

    public void setDeliverTypeCode(String deliverTypeCode) {
        this.deliverTypeCode = deliverTypeCode;
    }

    public String getDeliverTypeName() {
        return deliverTypeName;
    }

    public void setDeliverTypeName(String deliverTypeName) {
        this.deliverTypeName = deliverTypeName;
    }

    public int getTotalCargoCount() {
        return totalCargoCount;
    }

    public void setTotalCargoCount(int totalCargoCount) {
        this.totalCargoCount = totalCargoCount;
    }

    public String getTotalActWeight() {
        return totalActWeight;
    }

    public void setTotalActWeight(String totalActWeight) {
        this.totalActWeight = totalActWeight;
    }

    public String getTotalSettlementWeight() {
        return totalSettlementWeight;
    }

    public void setTotalSettlementWeight(String totalSettlementWeight) {
        this.totalSettlementWeight = totalSettlementWeight;
    }

    public String getTotalSettlementVolume() {
        return totalSettlementVolume;
    }

    public void setTotalSettlementVolume(String totalSettlementVolume) {
        this.totalSettlementVolume = totalSettlementVolume;
    }

    public int getSettledWeightMethod() {
        return settledWeightMethod;
    }

    public void setSettledWeightMethod(int settledWeightMethod) {
        this.settledWeightMethod = settledWeightMethod;
    }

    public List<PdaSite> getRouteOrgList() {
        return routeOrgList;
    }

    public void setRouteOrgList(List<PdaSite> routeOrgList) {
        this.routeOrgList = routeOrgList;
    }
}
