/*
 * Holds one batch of receive scans for upload: a list of ReceivingWaybill entries, plus the
 * operator, current organization and device that recorded them, and a flag marking the batch as
 * transfer items. It is serializable and all its members are plain getters and setters. No field
 * is checked, so any value, including null, is stored and read back unchanged.
 */
package com.valretro.pdaunity.model.receiving;

import com.valretro.pdaunity.activity.receive.entity.ReceivingWaybill;

import java.io.Serializable;
import java.util.List;

/**
 * 批量收件-上传
 */
public class ReceivingUpload implements Serializable {

    /**
     * The getter returns this same list reference, so changes a caller makes to the returned list
     * show up in this object; null until setEwbNo is called.
     */
    private List<ReceivingWaybill> ewbNoList;
    private String scanOperatorNo;
    private String scanOperatorName;
    private String currentOrgCode;
    private String currentOrgName;
    private String scanEquipment;  // 机器型号
    /**
     * As a primitive, an unset flag reads false rather than null, so a batch that is never flagged
     * counts as a non-transfer batch.
     */
    private boolean transferFlag;  // 转运件 true/false

    public List<ReceivingWaybill> getEwbNoList() {
        return ewbNoList;
    }

    public void setEwbNoList(List<ReceivingWaybill> ewbNoList) {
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

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public String getScanEquipment() {
        return scanEquipment;
    }

    public void setScanEquipment(String scanEquipment) {
        this.scanEquipment = scanEquipment;
    }

    public boolean isTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(boolean transferFlag) {
        this.transferFlag = transferFlag;
    }
}
