/*
 * Records one waybill scan within a handover: the handover and waybill numbers, the prior site,
 * product type and temperature range each as code plus name, the waybill's owning site and user,
 * and a scan status. The accessors come first and the last seven fields are declared after them,
 * which Java allows since field order does not affect access from methods.
 */
package com.valretro.pdaunity.modle.handover;

import java.io.Serializable;

public class HandoverScanData implements Serializable {
    /**
     * Defaults to 0 until setId assigns it.
     */
    private int Id=0;
    private String handoverNO;//交接单号
    private String ewbNo;//运单号
    /**
     * A String, not a number; the comment gives the meaning of the value 1 only.
     */
    private String scanNum;//1-润绵款运单
    /**
     * Code and name of the prior site are set separately, and nothing here keeps the pair
     * consistent.
     */
    private String priorOrgCode;//上一网点
    private String priorOrgName;//上一网点

    public String getHandoverNO() {
        return handoverNO;
    }

    public void setHandoverNO(String handoverNO) {
        this.handoverNO = handoverNO;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getScanNum() {
        return scanNum;
    }

    public void setScanNum(String scanNum) {
        this.scanNum = scanNum;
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

    public String getCreateOrgCode() {
        return createOrgCode;
    }

    public void setCreateOrgCode(String createOrgCode) {
        this.createOrgCode = createOrgCode;
    }

    public String getCreateUserCode() {
        return createUserCode;
    }

    public void setCreateUserCode(String createUserCode) {
        this.createUserCode = createUserCode;
    }

    public int getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(int scanStatus) {
        this.scanStatus = scanStatus;
    }

    private String productTypeCode;//产品类型
    private String productTypeName;//产品类型
    private String temperatureRangeName;//温度类型
    private String temperatureRangeCode;//温度类型
    private String createOrgCode;//运单所属网点
    private String createUserCode;//运单所属 工号/姓名
    /**
     * Defaults to 0, which the comment calls other; 1 is success and 3 marks a failed scan or a
     * revoked waybill, while 2 is not described.
     */
    private int scanStatus;//1-扫描成功 0-其它 3扫描失败 撤销后的运单

}
