/*
 * Holds one dispatch plan for offline work: line and vehicle details, planned and actual times as
 * strings, seal numbers, origin, destination and next organizations, weight and volume, scan and
 * photo state, upload bookkeeping and the user. Most members are plain accessors. The extra logic
 * is an int view of the pre-stowage flag, getPlanId and setPlanId mapping onto dispatchPlanId, and
 * getState, which turns scanType, taskStatus and uploadState into a short status label through
 * DispatchStatusEnum and UploadStateEnum. Nothing validates input, so unset fields read as null,
 * 0, 0.0 or false.
 */
package com.valretro.pdaunity.modle.center;

import com.valretro.pdaunity.modle.enums.DispatchStatusEnum;
import com.valretro.pdaunity.modle.enums.UploadStateEnum;
import com.valretro.pdaunity.modle.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class OfflineDispatchPlanModel implements Serializable {

    /**
     * Reached only through getPlanId and setPlanId; no accessor carries the field's own name, so
     * bean-style naming sees this property as planId.
     */
    private int dispatchPlanId;

    private String dispatchNo;

    private String lineName;

    private int totalPiece;

    private int totalNum;

    private String licensePlate;

    /**
     * Stored as a boolean but exposed two ways: isPreStowageFlag with the boolean setter, and an
     * int getter and setter overload that map it to 1 and 0.
     */
    private boolean preStowageFlag;

    private String planStartTime;

    /**
     * Seal numbers are a plain list, stored and returned as given, and printed by toString through
     * the list's own toString.
     */
    private List<String> sealNoList;

    private String taskStatus;

    private String frontNextOrgCode;

    private String frontNextOrgName;

    private double planWeight;

    private double planVolume;

    /**
     * A selection flag kept with the plan; getState and the other derived accessors never read it.
     */
    private boolean select;
    
    private String currentOrgCode;
    
    private String currentOrgName;
    
    /**
     * scanType gates getState: while it is 0, the default, no status label is produced.
     */
    private int scanType;

    private int photoStatus;

    /**
     * scanTime is a long, unlike outScanTime and inScanTime, which are strings; the class never
     * converts between them.
     */
    private long scanTime;

    /**
     * A list of PdaSite entries held next to the single frontNextOrgCode and frontNextOrgName
     * pair; the class does not keep the two in step.
     */
    private List<PdaSite> frontNextOrgList;

    private String startOrgCode;

    private String startOrgName;

    private String endOrgCode;

    private String endOrgName;

    private String planArrivalTime;
    
    private String actualStartTime;

    private String actualArrivalTime;
    
    private String outScanTime;
    
    private String inScanTime;

    /**
     * Compared in getState with UploadStateEnum.UN_UPLOADED; any other value suppresses the
     * not-uploaded label.
     */
    private int uploadState;

    private String userCode;

    private String userName;
    
    /**
     * uploadTime is set by callers; nothing here fills it when uploadState changes.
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
     * Int view of preStowageFlag: true gives 1, false gives 0.
     */
    public int getPreStowageFlag() {
        return preStowageFlag ? 1 : 0;
    }

    /**
     * Any non-zero int counts as true, so setPreStowageFlag(2) followed by getPreStowageFlag()
     * returns 1, not 2.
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
     * Builds a label from three fields in a fixed order and returns an empty string whenever no
     * rule matches, never null.
     */
    public String getState() {
        if (scanType == 0) {
            return "";
        }
        // The unfinished check runs before the finished ones. The enum values sit on the left of
        // equals, so a null taskStatus just fails every match instead of being dereferenced.
        if (DispatchStatusEnum.LOADING.getValue().equals(taskStatus) || DispatchStatusEnum.UNLOADING.getValue().equals(taskStatus)) {
            return "未完成";
        }
        if (DispatchStatusEnum.UNLOAD_FINISH.getValue().equals(taskStatus) || DispatchStatusEnum.LOAD_FINISH.getValue().equals(taskStatus)) {
            // A finished status yields the not-uploaded label only while uploadState equals
            // UN_UPLOADED's value. For example, scanType 3, taskStatus equal to LOAD_FINISH's
            // value and uploadState equal to UN_UPLOADED's value give "未上传", while the same plan
            // with any other uploadState falls through to "".
            if (uploadState == UploadStateEnum.UN_UPLOADED.getValue()) {
                return "未上传";
            }
        }
        return "";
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

    public int getPlanId() {
        return dispatchPlanId;
    }

    /**
     * Writes dispatchPlanId; this and setId-free construction are the only ways the field changes.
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
        // Lists every field in declaration order. String fields are wrapped in single quotes, so a
        // null prints as 'null', and the lists print through their own toString.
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
