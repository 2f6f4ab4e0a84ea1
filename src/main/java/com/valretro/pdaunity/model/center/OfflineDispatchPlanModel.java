/*
 * Holds one dispatch plan as kept for offline use: plan id and dispatch number, line, piece
 * counts, plate, seals, task status, origin, destination and neighbouring organizations, planned
 * and actual times, scan and photo status, upload state and the uploading user. Most methods read
 * or write a single field; two groups add logic. getState derives a display label from scanType,
 * taskStatus and uploadState, and the preStowageFlag accessors expose one boolean both as a
 * boolean and as a 0/1 int. getPlanId and setPlanId map to the dispatchPlanId field, and toString
 * prints every field.
 */
package com.valretro.pdaunity.model.center;

import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.enums.UploadStateEnum;
import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

/**
 * 装车量扫信息
 *
 */
public class OfflineDispatchPlanModel implements Serializable {
    /**
     * 任务信息
     */
    private int dispatchPlanId;

    private String dispatchNo;
    private String lineName;
    /**
     * totalPiece and totalNum are independent ints; no code here derives one from the other or
     * from waybill data.
     */
    private int totalPiece;
    private int totalNum;
    private String licensePlate;
    /**
     * Stored as a boolean but readable and writable both as a boolean (isPreStowageFlag,
     * setPreStowageFlag(boolean)) and as an int (getPreStowageFlag, setPreStowageFlag(int)).
     */
    private boolean preStowageFlag;
    private String planStartTime;
    private List<String> sealNoList;
    private String taskStatus;
    private String frontNextOrgCode;
    private String frontNextOrgName;
    /**
     * Planned weight and volume as doubles; no unit conversion or rounding is applied here.
     */
    private double planWeight;
    private double planVolume;
    /**
     * Selection flag with plain accessors; nothing in this class reads it.
     */
    private boolean select;
    private String currentOrgCode;
    private String currentOrgName;
    /**
     * Read by getState, where 0 forces an empty label whatever the task and upload status.
     */
    private int scanType;
    private int photoStatus;
    private long scanTime;
    /**
     * This list and the single frontNextOrgCode and frontNextOrgName pair are set separately;
     * nothing here keeps them consistent.
     */
    private List<PdaSite> frontNextOrgList;
    private String startOrgCode;
    private String startOrgName;
    private String endOrgCode;
    private String endOrgName;
    /**
     * These times are strings and are never parsed here, unlike the long scanTime and uploadTime
     * fields.
     */
    private String planArrivalTime;
    private String actualStartTime;
    private String actualArrivalTime;
    private String outScanTime;
    private String inScanTime;
    /**
     * Compared with UploadStateEnum.UN_UPLOADED in getState to decide the '未上传' label.
     */
    private int uploadState;

    private String userCode;
    private String userName;
    /**
     * Upload time as a long; no code here sets it automatically.
     */
    private long uploadTime;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public int getTotalPiece() {
        return totalPiece;
    }

    public void setTotalPiece(int totalPiece) {
        this.totalPiece = totalPiece;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public boolean isPreStowageFlag() {
        return preStowageFlag;
    }

    public void setPreStowageFlag(boolean preStowageFlag) {
        this.preStowageFlag = preStowageFlag;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    /**
     * Returns the stored list itself, so changes to the result change this model.
     */
    public List<String> getSealNoList() {
        return sealNoList;
    }

    public void setSealNoList(List<String> sealNoList) {
        this.sealNoList = sealNoList;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    /**
     * Converts the boolean to 1 for true and 0 for false.
     */
    public int getPreStowageFlag() {
        return this.preStowageFlag ? 1 : 0;
    }

    /**
     * Any nonzero int sets the flag true, so setPreStowageFlag(2) followed by getPreStowageFlag()
     * returns 1 and the original 2 is lost.
     */
    public void setPreStowageFlag(int preStowageFlag) {
        this.preStowageFlag = preStowageFlag != 0;
    }

    public String getFrontNextOrgCode() {
        return frontNextOrgCode;
    }

    public void setFrontNextOrgCode(String frontNextOrgCode) {
        this.frontNextOrgCode = frontNextOrgCode;
    }

    public String getFrontNextOrgName() {
        return frontNextOrgName;
    }

    public void setFrontNextOrgName(String frontNextOrgName) {
        this.frontNextOrgName = frontNextOrgName;
    }

    public int getPhotoStatus() {
        return photoStatus;
    }

    public void setPhotoStatus(int photoStatus) {
        this.photoStatus = photoStatus;
    }

    public long getScanTime() {
        return scanTime;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public double getPlanWeight() {
        return planWeight;
    }

    public void setPlanWeight(double planWeight) {
        this.planWeight = planWeight;
    }

    public double getPlanVolume() {
        return planVolume;
    }

    public void setPlanVolume(double planVolume) {
        this.planVolume = planVolume;
    }

    public List<PdaSite> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    public void setFrontNextOrgList(List<PdaSite> frontNextOrgList) {
        this.frontNextOrgList = frontNextOrgList;
    }

    public String getStartOrgCode() {
        return startOrgCode;
    }

    public void setStartOrgCode(String startOrgCode) {
        this.startOrgCode = startOrgCode;
    }

    public String getStartOrgName() {
        return startOrgName;
    }

    public void setStartOrgName(String startOrgName) {
        this.startOrgName = startOrgName;
    }

    public String getEndOrgCode() {
        return endOrgCode;
    }

    public void setEndOrgCode(String endOrgCode) {
        this.endOrgCode = endOrgCode;
    }

    public String getEndOrgName() {
        return endOrgName;
    }

    public void setEndOrgName(String endOrgName) {
        this.endOrgName = endOrgName;
    }

    public String getPlanArrivalTime() {
        return planArrivalTime;
    }

    public void setPlanArrivalTime(String planArrivalTime) {
        this.planArrivalTime = planArrivalTime;
    }

    public String getActualStartTime() {
        return actualStartTime;
    }

    public void setActualStartTime(String actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public String getActualArrivalTime() {
        return actualArrivalTime;
    }

    public void setActualArrivalTime(String actualArrivalTime) {
        this.actualArrivalTime = actualArrivalTime;
    }

    public String getOutScanTime() {
        return outScanTime;
    }

    public void setOutScanTime(String outScanTime) {
        this.outScanTime = outScanTime;
    }

    public String getInScanTime() {
        return inScanTime;
    }

    public void setInScanTime(String inScanTime) {
        this.inScanTime = inScanTime;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * Checks run in order and the first match wins: a zero scanType gives an empty label; a
     * LOADING or UNLOADING task gives '未完成'; a LOAD_FINISH or UNLOAD_FINISH task whose uploadState
     * equals UN_UPLOADED gives '未上传'; anything else, including finished tasks in another upload
     * state, gives an empty label. taskStatus is passed as the argument to equals, so a null
     * taskStatus matches no status and ends in the final branch.
     */
    public String getState(){
        // Checked first, so a finished, not-uploaded plan with scanType 0 still shows no label.
        if (scanType == 0){
            return "";
        }else if (DispatchStatusEnum.LOADING.getValue().equals(taskStatus)||
                DispatchStatusEnum.UNLOADING.getValue().equals(taskStatus)){
            return "未完成";
        }else if ((DispatchStatusEnum.UNLOAD_FINISH.getValue().equals(taskStatus)||
                DispatchStatusEnum.LOAD_FINISH.getValue().equals(taskStatus))&&
                uploadState== UploadStateEnum.UN_UPLOADED.getValue()){
            return "未上传";
        }else {
            return "";
        }
    }

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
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

    /**
     * Reads the dispatchPlanId field, so the bean property name planId differs from the field
     * name.
     */
    public int getPlanId() {
        return dispatchPlanId;
    }

    /**
     * Writes dispatchPlanId, so a value set here appears as dispatchPlanId in toString.
     */
    public void setPlanId(int dispatchPlanId) {
        this.dispatchPlanId = dispatchPlanId;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null dispatchNo prints as dispatchNo='null';
        // sealNoList and frontNextOrgList print through their elements' own toString, and userCode
        // and userName are included as stored.
        return "OfflineDispatchPlanModel{" +
                "dispatchPlanId=" + dispatchPlanId +
                ", dispatchNo='" + dispatchNo + '\'' +
                ", lineName='" + lineName + '\'' +
                ", totalPiece=" + totalPiece +
                ", totalNum=" + totalNum +
                ", licensePlate='" + licensePlate + '\'' +
                ", preStowageFlag=" + preStowageFlag +
                ", planStartTime='" + planStartTime + '\'' +
                ", sealNoList=" + sealNoList +
                ", taskStatus='" + taskStatus + '\'' +
                ", frontNextOrgCode='" + frontNextOrgCode + '\'' +
                ", frontNextOrgName='" + frontNextOrgName + '\'' +
                ", planWeight=" + planWeight +
                ", planVolume=" + planVolume +
                ", select=" + select +
                ", currentOrgCode='" + currentOrgCode + '\'' +
                ", currentOrgName='" + currentOrgName + '\'' +
                ", scanType=" + scanType +
                ", photoStatus=" + photoStatus +
                ", scanTime=" + scanTime +
                ", frontNextOrgList=" + frontNextOrgList +
                ", startOrgCode='" + startOrgCode + '\'' +
                ", startOrgName='" + startOrgName + '\'' +
                ", endOrgCode='" + endOrgCode + '\'' +
                ", endOrgName='" + endOrgName + '\'' +
                ", planArrivalTime='" + planArrivalTime + '\'' +
                ", actualStartTime='" + actualStartTime + '\'' +
                ", actualArrivalTime='" + actualArrivalTime + '\'' +
                ", outScanTime='" + outScanTime + '\'' +
                ", inScanTime='" + inScanTime + '\'' +
                ", uploadState=" + uploadState +
                ", userCode='" + userCode + '\'' +
                ", userName='" + userName + '\'' +
                ", uploadTime=" + uploadTime +
                '}';
    }
}
