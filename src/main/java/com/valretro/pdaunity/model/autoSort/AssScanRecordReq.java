/*
 * Carries one scan-record request. The shared context (org, strategy config, chute, next org,
 * scanning equipment, tray, temperature range, creator, balcony) is given once, and waybillList
 * holds the per-item entries as AssScanRecordSub objects. All fields are plain strings with no
 * validation, so any of them may be null until set. Because the class is Serializable, the list
 * passed to setWaybillList must itself be a Serializable implementation for serialization to
 * succeed; the String and AssScanRecordSub elements already are.
 */
package com.valretro.pdaunity.model.autoSort;

import java.io.Serializable;
import java.util.List;

public class AssScanRecordReq implements Serializable {
    /**
     * orgCode and orgName are separate fields, and nothing here keeps them consistent with each
     * other.
     */
    private String orgCode;
    private String orgName;
    private String strategyConfigId;
    private String chuteCode;
    private String nextOrgCode;
    private String nextOrgName;
    private String scanEquipmentNo;
    private String endOrgCode;
    private String endOrgName;
    /**
     * Holds the per-item entries that share the request-level context above; the items carry no
     * org or chute of their own.
     */
    private List<AssScanRecordSub> waybillList;
    private String trayNo;
    private String temperatureRangeCode;
    private String temperatureRangeName;
    private String creator;
    private String balconyNo;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getStrategyConfigId() {
        return strategyConfigId;
    }

    public void setStrategyConfigId(String strategyConfigId) {
        this.strategyConfigId = strategyConfigId;
    }

    public String getChuteCode() {
        return chuteCode;
    }

    public void setChuteCode(String chuteCode) {
        this.chuteCode = chuteCode;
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

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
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

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public List<AssScanRecordSub> getWaybillList() {
        return waybillList;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getWaybillList; null is accepted.
     */
    public void setWaybillList(List<AssScanRecordSub> waybillList) {
        this.waybillList = waybillList;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }
}
