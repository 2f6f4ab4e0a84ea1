/*
 * Describes one dispatch upload record: the dispatch number and plan id it belongs to, the
 * operating node and user, the operator list, seal numbers, several string lists named as URL
 * lists, and scan, upload and task status values. Every accessor reads or writes a single field
 * directly, with no validation or conversion. Numeric fields start at 0 and object fields at null,
 * so a reader can't tell an unset int from an explicit 0. The isOffLine flag marks whether the
 * record came from offline data.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

public class OfflineDispatchFileUpload implements Serializable {
    /**
     * Record id as an int that stays 0 until set, unlike the long id used by
     * OfflineDispatchScanModel.
     */
    private int id;
    private String dispatchNo;
    private String operateNodeCode;
    private String operateNodeName;
    private String platform;
    private String userCode;
    private String userName;
    private List<String> operateManList;
    /**
     * sealUrlList and sealList are separate lists, and no code ties their sizes or order together.
     */
    private List<String> sealUrlList;
    private List<String> sealList;
    private String businessType;
    /**
     * Each of these six lists has its own getter and setter and is independent of the others; none
     * is created here, so each stays null until a setter supplies it.
     */
    private List<String> carrCargoUrlList;
    private List<String> tempPlateUrlList;
    private List<String> emptyCarrUrlList;
    private List<String> carrTempUrlList;
    private List<String> cargoTempUrlList;
    private List<String> carrPrecoldTempUrlList;
    /**
     * Scan type is held as a plain int with no range check.
     */
    private int scanType;
    /**
     * Upload progress as a plain int; this class attaches no meaning to its values.
     */
    private int uploadState;
    private String scanEquipmentNo;
    private String taskStatus;
    /**
     * Plan id as an int; 0 is both the default and a value a caller may set.
     */
    private int planId;
    private boolean isOffLine;  //是否是离线数据

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getOperateNodeCode() {
        return operateNodeCode;
    }

    public void setOperateNodeCode(String operateNodeCode) {
        this.operateNodeCode = operateNodeCode;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * record.
     */
    public List<String> getOperateManList() {
        return operateManList;
    }

    public void setOperateManList(List<String> operateManList) {
        this.operateManList = operateManList;
    }

    public List<String> getSealList() {
        return sealList;
    }

    public void setSealList(List<String> sealList) {
        this.sealList = sealList;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public List<String> getTempPlateUrlList() {
        return tempPlateUrlList;
    }

    public void setTempPlateUrlList(List<String> tempPlateUrlList) {
        this.tempPlateUrlList = tempPlateUrlList;
    }

    public List<String> getSealUrlList() {
        return sealUrlList;
    }

    public void setSealUrlList(List<String> sealUrlList) {
        this.sealUrlList = sealUrlList;
    }

    public List<String> getCarrCargoUrlList() {
        return carrCargoUrlList;
    }

    public void setCarrCargoUrlList(List<String> carrCargoUrlList) {
        this.carrCargoUrlList = carrCargoUrlList;
    }

    public List<String> getEmptyCarrUrlList() {
        return emptyCarrUrlList;
    }

    public void setEmptyCarrUrlList(List<String> emptyCarrUrlList) {
        this.emptyCarrUrlList = emptyCarrUrlList;
    }

    public List<String> getCarrTempUrlList() {
        return carrTempUrlList;
    }

    public void setCarrTempUrlList(List<String> carrTempUrlList) {
        this.carrTempUrlList = carrTempUrlList;
    }

    public List<String> getCargoTempUrlList() {
        return cargoTempUrlList;
    }

    public void setCargoTempUrlList(List<String> cargoTempUrlList) {
        this.cargoTempUrlList = cargoTempUrlList;
    }

    public List<String> getCarrPrecoldTempUrlList() {
        return carrPrecoldTempUrlList;
    }

    public void setCarrPrecoldTempUrlList(List<String> carrPrecoldTempUrlList) {
        this.carrPrecoldTempUrlList = carrPrecoldTempUrlList;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getOperateNodeName() {
        return operateNodeName;
    }

    public void setOperateNodeName(String operateNodeName) {
        this.operateNodeName = operateNodeName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    /**
     * The field is isOffLine but the accessors are isOffLine() and setOffLine, so JavaBeans
     * introspection names this property offLine.
     */
    public boolean isOffLine() {
        return isOffLine;
    }

    public void setOffLine(boolean offLine) {
        isOffLine = offLine;
    }
}
