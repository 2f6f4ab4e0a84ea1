/*
 * Carries one dispatch's operation record for upload: the dispatch number and operating node,
 * platform, the operators and seal numbers, seven lists of photo URLs grouped by subject, the
 * scanning device and user, and status fields. It holds data only. Each getter returns the stored
 * field and each setter replaces it with no checks, defaults or copying, so a list passed in is
 * the same list handed back. An unset field reads as null, 0 or false. Because nothing is derived,
 * callers must fill every field they need before passing the object on.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;
import java.util.List;

public class OfflineDispatchFileUpload implements Serializable {

    /**
     * Plain int identifier that reads 0 until setId is called; nothing in this class assigns or
     * checks it.
     */
    private int id;
    private String dispatchNo;
    private String operateNodeCode;
    private String platform;
    /**
     * The operator and seal entries are bare strings kept apart from the URL lists below; null and
     * empty lists are both stored exactly as given.
     */
    private List<String> operateManList;
    private List<String> sealList;
    private String businessType;
    /**
     * The seven URL lists differ only by subject and are independent, so a caller that fills one
     * category leaves the others null rather than empty.
     */
    private List<String> tempPlateUrlList;
    private List<String> sealUrlList;
    private List<String> carrCargoUrlList;
    private List<String> emptyCarrUrlList;
    private List<String> carrTempUrlList;
    private List<String> cargoTempUrlList;
    private List<String> carrPrecoldTempUrlList;
    private String scanEquipmentNo;
    private String operateNodeName;
    private String userCode;
    private String userName;
    /**
     * scanType, uploadState and planId are raw ints with no range checks here; their meanings are
     * set by the code that fills them.
     */
    private int scanType;
    /**
     * taskStatus is a free string here rather than an enum, so any value a caller sets is kept
     * unchecked.
     */
    private String taskStatus;
    private int uploadState;
    private int planId;
    /**
     * The accessors for this flag are isOffLine and setOffLine, so under JavaBeans naming the
     * property is offLine, not isOffLine.
     */
    private boolean isOffLine;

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

    public boolean isOffLine() {
        return isOffLine;
    }

    public void setOffLine(boolean isOffLine) {
        this.isOffLine = isOffLine;
    }
}
