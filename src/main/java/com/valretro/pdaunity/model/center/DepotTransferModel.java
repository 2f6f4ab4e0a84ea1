/*
 * Carries one waybill's change of next org at a site. It holds the current next org
 * (nextCode/nextName) and the changed one (changeNextCode/changeNextName), along with the scanning
 * equipment, the user mobile, the audit flag, the apply id, the scanned number and a list of
 * dispatch numbers. Each code/name pair is stored separately, and nothing keeps the two halves in
 * step.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

public class DepotTransferModel implements Serializable {
    private String waybillNo;
    /**
     * changeNextCode and nextCode are independent fields; the class neither compares them nor
     * copies one into the other.
     */
    private String changeNextCode;
    private String changeNextName;
    private String siteCode;
    private String nextCode;
    private String nextName;
    private String scanEquipmentNo;
    private String userMobile;
    //是否需要审核 N不需要审核,Y为需要审核
    private String cargoAuditStatus;
    //核转入库ID
    private String applyId;
    //扫描的运单号
    private String scanData;
    /**
     * Null until set. The setter keeps the caller's list reference instead of copying it.
     */
    private List<String> dispatchNoList;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getChangeNextCode() {
        return changeNextCode;
    }

    public void setChangeNextCode(String changeNextCode) {
        this.changeNextCode = changeNextCode;
    }

    public String getChangeNextName() {
        return changeNextName;
    }

    public void setChangeNextName(String changeNextName) {
        this.changeNextName = changeNextName;
    }

    public String getNextCode() {
        return nextCode;
    }

    public void setNextCode(String nextCode) {
        this.nextCode = nextCode;
    }

    public String getNextName() {
        return nextName;
    }

    public void setNextName(String nextName) {
        this.nextName = nextName;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getCargoAuditStatus() {
        return cargoAuditStatus;
    }

    public void setCargoAuditStatus(String cargoAuditStatus) {
        this.cargoAuditStatus = cargoAuditStatus;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public List<String> getDispatchNoList() {
        return dispatchNoList;
    }

    public void setDispatchNoList(List<String> dispatchNoList) {
        this.dispatchNoList = dispatchNoList;
    }
}
