/*
 * Serializable record of one scan against a center handover list, tying a waybill number to the
 * handover number plus its prior org, product type and temperature range. Each code field has a
 * matching name field filled by its own setter, so both must be set for the pair to agree. Id and
 * scanStatus are ints and read 0 until set.
 */
package com.valretro.pdaunity.model.handover;

import java.io.Serializable;

/**
 * 中心交接清单扫描数据
 */
public class HandoverScanData implements Serializable {
    /**
     * Upper-case field name, so setId writes Id directly; the bean property exposed through getId
     * and setId is still id.
     */
    private int Id;
    /**
     * The capital NO makes the accessors getHandoverNO and setHandoverNO, so any name-based field
     * mapping must match that exact spelling.
     */
    private String handoverNO;
    private String ewbNo;
    /**
     * Held as a String rather than a number, so counting or comparing scans needs a parse by the
     * caller.
     */
    private String scanNum;
    private String priorOrgCode;
    private String priorOrgName;
    private String productTypeCode;
    private String productTypeName;
    private String temperatureRangeName;
    private String temperatureRangeCode;
    private String createOrgCode;
    private String createUserCode;
    /**
     * The meaning of each status value is not set here; 0 is what a new instance reports before
     * setScanStatus is called.
     */
    private int scanStatus;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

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
}
