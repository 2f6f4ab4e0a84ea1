/*
 * Carries one waybill's destination change for a depot transfer. It holds the destination before
 * the change and the one it changes to, each as a code and name pair, plus site, user, device and
 * audit status data. Every field is a string stored exactly as set.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

public class DepotTransferModel implements Serializable {

    private String waybillNo;//运单号

    /**
     * This code and changeNextName form one pair, in the same way as nextCode and nextName.
     * Nothing here keeps the two halves of a pair in step, so set both together.
     */
    private String changeNextCode;

    private String changeNextName;

    private String nextCode;//转大件前下一部目的地

    private String nextName;//转大件前下一部目的地

    /**
     * The site code, caller's mobile number and device number are context strings. They are passed
     * through unchanged.
     */
    private String siteCode;

    private String userMobile;

    private String scanEquipmentNo;//仪器编号

    /**
     * The status is held as a string, so comparisons must use the text form, for example "1", not
     * the number 1.
     */
    private String cargoAuditStatus;//0-未审核，1-审核通过，2-审核不通过

    /**
     * Null until set. No format or uniqueness is enforced here.
     */
    private String applyId;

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
}
