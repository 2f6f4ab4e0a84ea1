/*
 * A plain serializable holder for one weight-scan record, tying a weight to the scan's time,
 * device, organization, scanner, source and the waybill and sub-waybill numbers it belongs to.
 * Every field is read and written only through its matching getter and setter, with no checks or
 * defaults, so any field never set stays null.
 */
package com.valretro.pdaunity.activity.weigh;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so Java serialization computes one from the class shape,
 * and adding or removing fields changes it.
 */
public class PdaScanWeightReq implements Serializable {

    //重量
    private String weight;

    // 类型
    private Integer type;

    // 	扫描时间
    private String scanTime;

    // 设备唯一Id
    private String deviceCode;

    // 扫描人所属组织标识
    private String scanOrgCode;

    // 扫描人所属组织名称
    private String scanOrgName;

    // 扫描人姓名
    private String scanEmployeeName;

    // 来源标记
    private String source;

    // 电子面单号
    private String ewbNo;

    // 	子单号
    private String hewbNo;

    public String getWeight() {
        return weight;
    }

    /**
     * The weight is kept as the text the caller gives; nothing here parses it or checks its unit
     * or range.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    public Integer getType() {
        return type;
    }

    /**
     * The type is a boxed Integer, so it can be null when never set.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getScanOrgCode() {
        return scanOrgCode;
    }

    public void setScanOrgCode(String scanOrgCode) {
        this.scanOrgCode = scanOrgCode;
    }

    public String getScanOrgName() {
        return scanOrgName;
    }

    public void setScanOrgName(String scanOrgName) {
        this.scanOrgName = scanOrgName;
    }

    public String getScanEmployeeName() {
        return scanEmployeeName;
    }

    public void setScanEmployeeName(String scanEmployeeName) {
        this.scanEmployeeName = scanEmployeeName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }
}
