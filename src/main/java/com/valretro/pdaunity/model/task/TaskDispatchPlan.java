/*
 * Holds one dispatch plan for a loading or unloading task: the dispatch and task numbers, route
 * name, vehicle and trailer plates, planned and scanned dock numbers, branch type, planned and
 * actual departure and arrival times, and lists of previous, next and second-level sites and of
 * workers. It is a plain bean with a getter and setter per field and no logic, so any rule about
 * which fields are filled comes from the code that builds it. It keeps two dock numbers and two
 * previous-station lists side by side, so a value recorded on the device never overwrites the one
 * received.
 */
package com.valretro.pdaunity.model.task;

import java.io.Serializable;
import java.util.List;

/**
 * 任务派车计划（装车/卸车任务的调度单）
 */
public class TaskDispatchPlan implements Serializable {

    private String dispatchNo; // 调度单号
    private String operateTaskNo; // 作业任务号
    private String lineName; // 线路名称
    private String licensePlate; // 车牌号
    private String trailerPlate; // 挂车号
    private String platformNo; // 月台号
    /**
     * Kept apart from platformNo, so the dock the operator actually scanned can differ from the
     * planned one while both stay available.
     */
    private String scanPlatformNo; // 扫描的月台号
    /**
     * Stored as a raw string; this class does not check it against the enum.
     */
    private String branchType; // 分支类型，见 BranchTypeEnum
    /**
     * All four times are strings with no parsing here; an actual time stays null until set.
     */
    private String planStartTime; // 计划发车时间
    private String actualStartTime; // 实际发车时间
    private String planArrivalTime; // 计划到达时间
    private String actualArrivalTime; // 实际到达时间
    /**
     * A primitive boolean defaulting to false, so a plan never marked reads as not a sorting line
     * through isSortingLine.
     */
    private boolean sortingLine; // 是否分拣线
    private List<TaskFrontNextOrg> frontOrgInfoList; // 上一站信息（服务端返回）
    /**
     * Kept separate from frontOrgInfoList, so saving a local choice leaves the list that came back
     * from the server unchanged; both lists hold the same element type.
     */
    private List<TaskFrontNextOrg> frontNextOrgList; // 上一站/下一站（本地保存）
    private List<TaskFrontNextOrg> nextOrgInfoList; // 下一站信息
    /**
     * Null until set, like every list field here; there is no default empty list, so readers must
     * check for null before iterating.
     */
    private List<TaskFrontNextOrg> twoLevelSiteOrgList; // 二级网点
    /**
     * Plain strings, unlike ScanEmployee, which keeps a worker's phone number and name in separate
     * fields.
     */
    private List<String> loadingAndUnloadingManList; // 装卸人员
    /**
     * A primitive int, 0 when unset; this class does not define what each value means.
     */
    private int scanType; // 扫描类型
    private String orgCode; // 操作网点编码
    private String userCode; // 操作人编码

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getOperateTaskNo() {
        return operateTaskNo;
    }

    public void setOperateTaskNo(String operateTaskNo) {
        this.operateTaskNo = operateTaskNo;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getTrailerPlate() {
        return trailerPlate;
    }

    public void setTrailerPlate(String trailerPlate) {
        this.trailerPlate = trailerPlate;
    }

    public String getPlatformNo() {
        return platformNo;
    }

    public void setPlatformNo(String platformNo) {
        this.platformNo = platformNo;
    }

    public String getScanPlatformNo() {
        return scanPlatformNo;
    }

    public void setScanPlatformNo(String scanPlatformNo) {
        this.scanPlatformNo = scanPlatformNo;
    }

    public String getBranchType() {
        return branchType;
    }

    public void setBranchType(String branchType) {
        this.branchType = branchType;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public String getActualStartTime() {
        return actualStartTime;
    }

    public void setActualStartTime(String actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public String getPlanArrivalTime() {
        return planArrivalTime;
    }

    public void setPlanArrivalTime(String planArrivalTime) {
        this.planArrivalTime = planArrivalTime;
    }

    public String getActualArrivalTime() {
        return actualArrivalTime;
    }

    public void setActualArrivalTime(String actualArrivalTime) {
        this.actualArrivalTime = actualArrivalTime;
    }

    public boolean isSortingLine() {
        return sortingLine;
    }

    public void setSortingLine(boolean sortingLine) {
        this.sortingLine = sortingLine;
    }

    public List<TaskFrontNextOrg> getFrontOrgInfoList() {
        return frontOrgInfoList;
    }

    public void setFrontOrgInfoList(List<TaskFrontNextOrg> frontOrgInfoList) {
        this.frontOrgInfoList = frontOrgInfoList;
    }

    public List<TaskFrontNextOrg> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    /**
     * Like every list setter in this class, it stores the caller's list directly, so later changes
     * to that list show up in the plan.
     */
    public void setFrontNextOrgList(List<TaskFrontNextOrg> frontNextOrgList) {
        this.frontNextOrgList = frontNextOrgList;
    }

    public List<TaskFrontNextOrg> getNextOrgInfoList() {
        return nextOrgInfoList;
    }

    public void setNextOrgInfoList(List<TaskFrontNextOrg> nextOrgInfoList) {
        this.nextOrgInfoList = nextOrgInfoList;
    }

    public List<TaskFrontNextOrg> getTwoLevelSiteOrgList() {
        return twoLevelSiteOrgList;
    }

    public void setTwoLevelSiteOrgList(List<TaskFrontNextOrg> twoLevelSiteOrgList) {
        this.twoLevelSiteOrgList = twoLevelSiteOrgList;
    }

    public List<String> getLoadingAndUnloadingManList() {
        return loadingAndUnloadingManList;
    }

    public void setLoadingAndUnloadingManList(List<String> loadingAndUnloadingManList) {
        this.loadingAndUnloadingManList = loadingAndUnloadingManList;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
