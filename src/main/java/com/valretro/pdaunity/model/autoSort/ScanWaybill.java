/*
 * Describes a single sub-waybill scan in one flat object that holds both the context (org,
 * strategy config, chute, next org, scanning equipment, temperature range) and the item
 * identifiers. AssScanRecordReq, by contrast, splits these into a request and a list of items. The
 * fields are independent strings with no checks, so keeping dispatchNo and currentDispatchNo
 * consistent is left to whoever fills the object.
 */
package com.valretro.pdaunity.model.autoSort;

import java.io.Serializable;

public class ScanWaybill implements Serializable {
    private String orgCode;
    private String operateId;
    private String strategyConfigId;
    private String chuteCode;
    private String nextOrgCode;
    private String scanEquipmentNo;
    private String subWaybillNo;
    /**
     * Kept alongside currentDispatchNo. The class never derives one from the other, so the caller
     * must apply the selection rule in the comment below before calling setCurrentDispatchNo.
     */
    private String dispatchNo;
    //当前场地单号，本场地单号不存在传上一场单号，上一场地单号不存在传本场地单号，本场地和上一场地都存在传本场地单号
    private String currentDispatchNo;
    private String temperatureRangeCode;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getStrategyConfigId() {
        return strategyConfigId;
    }

    public void setStrategyConfigId(String strategyConfigId) {
        this.strategyConfigId = strategyConfigId;
    }

    public String getOperateId() {
        return operateId;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getChuteCode() {
        return chuteCode;
    }

    public void setChuteCode(String chuteCode) {
        this.chuteCode = chuteCode;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public String getCurrentDispatchNo() {
        return currentDispatchNo;
    }

    public void setCurrentDispatchNo(String currentDispatchNo) {
        this.currentDispatchNo = currentDispatchNo;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }
}
