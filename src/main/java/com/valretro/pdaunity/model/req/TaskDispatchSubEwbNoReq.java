/*
 * Describes one sub-waybill within a tray upload: its number, prior organization code and name,
 * scanned data, material number and package task number. All are plain strings with getters and
 * setters. TaskDispatchTrayUploadReq uses this type both as a single detail and as a list of
 * details.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class TaskDispatchSubEwbNoReq implements Serializable {
    /**
     * All fields start as null and are stored and returned unchanged, with no checks.
     */
    private String subEwbNo;
    private String priorOrgCode;
    private String priorOrgName;
    private String scanData;
    private String materialNo;
    private String packageTaskNo;

    public String getSubEwbNo() {
        return subEwbNo;
    }

    public void setSubEwbNo(String subEwbNo) {
        this.subEwbNo = subEwbNo;
    }

    public String getPriorOrgCode() {
        return priorOrgCode;
    }

    public void setPriorOrgCode(String priorOrgCode) {
        this.priorOrgCode = priorOrgCode;
    }

    public String getPriorOrgName() {
        return priorOrgName;
    }

    public void setPriorOrgName(String priorOrgName) {
        this.priorOrgName = priorOrgName;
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
