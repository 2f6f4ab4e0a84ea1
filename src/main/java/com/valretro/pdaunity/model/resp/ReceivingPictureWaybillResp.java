/*
 * Holds one waybill found by the pickup-picture lookup: its number, transport status, product
 * type, temperature layer and sending site, all as strings with plain getters and setters and no
 * validation.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;

/**
 * 揽收图片查询到的运单信息
 */
public class ReceivingPictureWaybillResp implements Serializable {

    private String waybillNo; // 运单号
    private String transportStatus; // 运输状态，AL_CANCEL 为已取消
    private String productTypeCode; // 产品类型编码
    /**
     * Only the code is held, no display name, unlike LoadTaskRepealTray, which keeps both.
     */
    private String temperatureRangeCode; // 温层编码
    private String sendOrgCode; // 寄件网点编码
    private String sendOrgName; // 寄件网点名称

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getTransportStatus() {
        return transportStatus;
    }

    /**
     * Any string or null is stored; to avoid a NullPointerException when testing for a particular
     * status, call equals on the constant rather than on this value.
     */
    public void setTransportStatus(String transportStatus) {
        this.transportStatus = transportStatus;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public String getSendOrgCode() {
        return sendOrgCode;
    }

    /**
     * The site code and name are set independently; nothing here keeps them consistent.
     */
    public void setSendOrgCode(String sendOrgCode) {
        this.sendOrgCode = sendOrgCode;
    }

    public String getSendOrgName() {
        return sendOrgName;
    }

    public void setSendOrgName(String sendOrgName) {
        this.sendOrgName = sendOrgName;
    }
}
