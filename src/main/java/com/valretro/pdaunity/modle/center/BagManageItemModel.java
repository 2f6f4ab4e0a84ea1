/*
 * Holds one operated entry of a bag: a number, an operation type and scanned data, all plain
 * strings with no checks.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

/**
 * Serializable because BagManageOperatesModel, which is itself Serializable, holds a list of
 * these.
 */
public class BagManageItemModel implements Serializable {
    private String hewbNo;
    private String operateType;
    private String scanData;

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
