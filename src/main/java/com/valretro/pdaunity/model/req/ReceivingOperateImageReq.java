/*
 * Holds the data for one receiving operation: a waybill number, an integer business type, scanned
 * data, three lists of image URLs, a sign temperature and a source code. Each field is a plain
 * property with a getter and setter and no checks. The URL lists keep whatever list reference the
 * setter was given and stay null if never set.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class ReceivingOperateImageReq implements Serializable {
    private String wayBillNo;
    /**
     * Held as an int, so an unset business type reads as 0 rather than null.
     */
    private int businessType;
    private String scanData;
    private List<String> outSideGoodUrlList;
    private List<String> collectTemperatureUrlList;
    private List<String> inSideGoodUrlList;
    /**
     * 先控制签收温度上传
     */
    private String signTemperature;
    //0正常签收 1异常签收
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSignTemperature() {
        return signTemperature;
    }

    public void setSignTemperature(String signTemperature) {
        this.signTemperature = signTemperature;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public List<String> getOutSideGoodUrlList() {
        return outSideGoodUrlList;
    }

    public void setOutSideGoodUrlList(List<String> outSideGoodUrlList) {
        this.outSideGoodUrlList = outSideGoodUrlList;
    }

    public List<String> getCollectTemperatureUrlList() {
        return collectTemperatureUrlList;
    }

    public void setCollectTemperatureUrlList(List<String> collectTemperatureUrlList) {
        this.collectTemperatureUrlList = collectTemperatureUrlList;
    }

    public List<String> getInSideGoodUrlList() {
        return inSideGoodUrlList;
    }

    public void setInSideGoodUrlList(List<String> inSideGoodUrlList) {
        this.inSideGoodUrlList = inSideGoodUrlList;
    }

    public String getWayBillNo() {
        return wayBillNo;
    }

    public void setWayBillNo(String wayBillNo) {
        this.wayBillNo = wayBillNo;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
