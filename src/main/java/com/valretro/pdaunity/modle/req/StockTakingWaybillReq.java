/*
 * Serializable stock-taking request for a batch of waybills. It records the scan equipment number,
 * the operating employee's name and number, the current organization code, an integer action type,
 * the waybill number list, an operation source and a scan time. The bean only stores values;
 * callers decide what each action type means.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 盘点请求实体类
 */
public class StockTakingWaybillReq implements Serializable {

    private String scanEquipmentNo;
    /**
     * Employee name and number are separate fields, and setting one does not fill the other.
     */
    private String operateEmpName;
    private String operateEmpNo;
    private String currentOrgCode;
    /**
     * Primitive int; an unset action type reads 0, which looks the same as an explicit 0.
     */
    private int actionType;
    /**
     * Stored by reference through setWaybillNoList; duplicates, nulls and an empty list are all
     * kept as given.
     */
    private List<String> waybillNoList;
    private String operateSource;
    /**
     * Scan time is text, so no format or time zone is enforced here.
     */
    private String scanTime;

    public List<String> getWaybillNoList() {
        return waybillNoList;
    }

    public void setWaybillNoList(List<String> waybillNoList) {
        this.waybillNoList = waybillNoList;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getOperateEmpName() {
        return operateEmpName;
    }

    public void setOperateEmpName(String operateEmpName) {
        this.operateEmpName = operateEmpName;
    }

    public String getOperateEmpNo() {
        return operateEmpNo;
    }

    public void setOperateEmpNo(String operateEmpNo) {
        this.operateEmpNo = operateEmpNo;
    }

    public String getOperateSource() {
        return operateSource;
    }

    public void setOperateSource(String operateSource) {
        this.operateSource = operateSource;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }
}
