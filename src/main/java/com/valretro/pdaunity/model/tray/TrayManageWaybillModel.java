/*
 * Holds one scan record in a package-and-waybill operation: the operation type, scan time, hewbNo,
 * package task number, raw scan data and material number, each behind a getter and setter.
 * getOperateTypeName turns the stored operation type into a Chinese display label by comparing it
 * with the names of PacketWaybillOperateType.
 */
package com.valretro.pdaunity.model.tray;

import com.valretro.pdaunity.model.enums.PacketWaybillOperateType;

import java.io.Serializable;

/**
 * 集包运单扫描记录model
 *
 */
public class TrayManageWaybillModel implements Serializable {

    /*操作类型code*/
    private String operateType;
    private String scanTime;
    private String hewbNo;
    private String packageTaskNo;
    private String scanData;
    private String materialNo;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    /**
     * Compares the stored type against the name, not a code, of each enum constant: a match with
     * ADD yields "新增" and a match with DEL yields "剔除". Null or any other value falls through both
     * checks and returns an empty string, so callers always get a non-null label.
     */
    public String getOperateTypeName() {
        if (PacketWaybillOperateType.ADD.getName().equals(operateType)) {
            return "新增";
        }
        if (PacketWaybillOperateType.DEL.getName().equals(operateType)) {
            return "剔除";
        }
        return "";
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
    }
}
