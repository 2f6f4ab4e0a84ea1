/*
 * Bundles a batch of scanned waybills for upload together with the context shared by all of them:
 * scanning device, current outlet code and name, receive temperature, dispatch employee name and
 * mobile, and scan operator number and name. Each waybill entry keeps its own scan time and prior
 * and next stops, while these fields are given once for the whole batch.
 */
package com.valretro.pdaunity.model.scan;

import java.io.Serializable;
import java.util.List;

public class PdaScanUploadData implements Serializable {

    /**
     * Typed as PdaScanWaybillData, so it also accepts PdaScanData entries; the getter and setter
     * pass the list reference through without copying, and it is null until set.
     */
    private List<PdaScanWaybillData> ewbNoList;
    /**
     *  PDA机器扫描码
     */
    private String scanEquipment;

    /**
     * 当前网点名称
     */
    private String currentOrgName;

    /**
     * 当前网点编码
     */
    private String currentOrgCode;

    /**
     * 接收温度
     */
    private String receiveTemperature;

    /**
     * 派件员姓名
     */
    private String dispatchEmpName;
    /**
     * 派件员手机号
     */
    private String dispatchEmpMobile;

    /**
     * The operator number and name are separate strings, and nothing here enforces any link
     * between them.
     */
    private String scanOperatorNo;

    private String scanOperatorName;

    public List<PdaScanWaybillData> getEwbNoList() {
        return ewbNoList;
    }

    public void setEwbNoList(List<PdaScanWaybillData> ewbNoList) {
        this.ewbNoList = ewbNoList;
    }

    public String getScanOperatorNo() {
        return scanOperatorNo;
    }

    public void setScanOperatorNo(String scanOperatorNo) {
        this.scanOperatorNo = scanOperatorNo;
    }

    public String getScanOperatorName() {
        return scanOperatorName;
    }

    public void setScanOperatorName(String scanOperatorName) {
        this.scanOperatorName = scanOperatorName;
    }

    /**
     * Temperature is stored as text, not a number, so any unit or format comes from the sender.
     */
    public String getReceiveTemperature() {
        return receiveTemperature;
    }

    public void setReceiveTemperature(String receiveTemperature) {
        this.receiveTemperature = receiveTemperature;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getScanEquipment() {
        return scanEquipment;
    }

    public void setScanEquipment(String scanEquipment) {
        this.scanEquipment = scanEquipment;
    }

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public String getDispatchEmpMobile() {
        return dispatchEmpMobile;
    }

    public void setDispatchEmpMobile(String dispatchEmpMobile) {
        this.dispatchEmpMobile = dispatchEmpMobile;
    }

    public String getDispatchEmpName() {
        return dispatchEmpName;
    }

    public void setDispatchEmpName(String dispatchEmpName) {
        this.dispatchEmpName = dispatchEmpName;
    }


}
