/*
 * Carries a list of waybill numbers with the current organization, an action type, the scanning
 * device, the operator's name and number, an operation source and a scan time. It is a
 * serializable bean whose getters and setters store and return values unchanged. The list is held
 * by reference and is null until set.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class StockTakingWaybillReq implements Serializable {
    private List<String> waybillNoList;
    private String currentOrgCode;
    /**
     * Held as an int, so it reads 0 when the caller never sets it.
     */
    private int actionType;
    private String scanEquipmentNo;
    private String operateEmpName;
    private String operateEmpNo;
    private String operateSource;
    /**
     * Held as a String; no format is parsed or checked in this class.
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
