/*
 * Describes one dispatch task: piece and waybill totals, scan type, photo status, vehicle and
 * line, seals, stevedores, the previous task's next org with a list of PdaSite entries, plan time,
 * weight and volume, task status and source. Most fields are plain values, but preStowageFlag is
 * exposed through two accessor pairs, one boolean and one int, that read and write the same field.
 * Status, type and source values are stored as given and never checked against the codes listed in
 * the field comments.
 */
package com.valretro.pdaunity.model.center;

import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.ScanEmployee;

import java.io.Serializable;
import java.util.List;

public class DispatchInfoModel implements Serializable {
    private String dispatchNo;//调度票号
    /**
     * totalPiece and totalNum are primitive ints, so an unset count reads as 0; nothing here
     * checks them against any list size.
     */
    private int totalPiece;//调度票件数
    private int totalNum;//调度运单数

    private int photoStatus;   //0:未拍照  1: 已拍照'
    private int scanType;//  1：进港扫描，2：出港扫描，3：上车扫描
    private String licensePlate;//车牌
    private String lineName;//目的城市',
    private List<String> sealNoList;//封签号
    /**
     * scanTime is a long with no unit fixed by this class, and it reads 0 until set.
     */
    private long scanTime;
    /**
     * The field is named isHistory, but its accessors are isHistory() and setHistory(), so
     * bean-style tools see a property named history.
     */
    private boolean isHistory = false;//是否是历史的,离线数据为true
    private List<ScanEmployee> scanStevedoreList;
    private String currentOrgCode;//当前登录部门代码


    private String source;//任务来源。T-人为创建、Z-中心干线发车、Y-中心一级发车、F-非中心线路发车

    private boolean select;

    private String frontNextOrgCode;//上一发车任务的下一部门
    private String frontNextOrgName;//上一发车任务的下一部门
    private boolean preStowageFlag;///否预排
    /**
     * Holds PdaSite entries alongside the single frontNextOrgCode/frontNextOrgName pair; the class
     * never copies an entry from this list into that pair.
     */
    private List<PdaSite> frontNextOrgList;


    /**
     * taskStatus is a String while scanType and photoStatus are ints, so the codes compare with
     * equals and with == respectively.
     */
    private String taskStatus;//任务状态。0:未发车。1:发车中。2:已发车

    private String planStartTime;//计划发车时间
    private double planWeight;//计划重量
    private double planVolume;//计划方量
    private String bagNo;

    private String balconyNo;//阳台编码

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

    /**
     * Boolean view of preStowageFlag; the int accessors below read and write the same field.
     */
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
     * Int view of the same flag: true maps to 1 and false to 0, so after setPreStowageFlag(true)
     * this returns 1.
     */
    public int getPreStowageFlag() {
        return preStowageFlag ? 1 : 0;
    }

    /**
     * Any nonzero value sets the flag true, so the original number is not kept: after
     * setPreStowageFlag(2), getPreStowageFlag() gives 1 and isPreStowageFlag() gives true. Both
     * setters share a name and differ only by parameter type, so the argument's static type picks
     * the overload.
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

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public boolean isHistory() {
        return isHistory;
    }

    /**
     * Assigns the isHistory field. The parameter name differs from the field name, so no this
     * qualifier is needed.
     */
    public void setHistory(boolean history) {
        isHistory = history;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public List<ScanEmployee> getScanStevedoreList() {
        return scanStevedoreList;
    }

    public void setScanStevedoreList(List<ScanEmployee> scanStevedoreList) {
        this.scanStevedoreList = scanStevedoreList;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<PdaSite> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    public void setFrontNextOrgList(List<PdaSite> frontNextOrgList) {
        this.frontNextOrgList = frontNextOrgList;
    }
}
