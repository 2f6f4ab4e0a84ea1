/*
 * Serializable header for one dispatch's tray task, holding identity, vehicle and route text, crew
 * strings, two lists of TaskFrontNextOrg, four time strings and the per-tray rows in items. Apart
 * from plain accessors, getLoaderList turns the stored crew strings into ScanEmployee objects, and
 * every other getter returns the stored reference or value as set.
 */
package com.valretro.pdaunity.model.tray;

import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list setters store the caller's list itself without copying, so later changes to that list
 * show through the matching getter. Times are kept as strings, with no parsing.
 */
public class TaskTrayDetails implements Serializable {

    // 平台 (原装车时输平台号)
    private String platformNo;
    // 调度单号
    private String dispatchNo;
    // 托盘数量
    private int trayNum;
    // 扫托开始方式 1，叉车扫托 2，人工扫托
    private int scanType;
    // 业务类型名称
    private String businessType;
    // 线路名称
    private String lineName;
    // 车牌
    private String licensePlate;
    // 操作任务编号
    private String operateTaskNo;

    // 装卸货人名数组
    private List<String> loadingAndUnloadingManList;

    //下一部门结构
    private List<TaskFrontNextOrg> nextOrgInfoList;

    /**
     * twoLevelSiteOrgList is stored apart from nextOrgInfoList, so setting one leaves the other
     * unchanged.
     */
    private List<TaskFrontNextOrg> twoLevelSiteOrgList;

    //计划发车时间
    private String planStartTime;

    // 实际发车时间
    private String actualStartTime;

    // 计划到车
    private String planArrivalTime;

    // 实际到车
    private String actualArrivalTime;

    //托盘闭环详情
    private List<TaskTrayMoveDetails> items;

    public String getPlatformNo() {
        return platformNo;
    }

    public void setPlatformNo(String platformNo) {
        this.platformNo = platformNo;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public int getTrayNum() {
        return trayNum;
    }

    public void setTrayNum(int trayNum) {
        this.trayNum = trayNum;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public List<String> getLoadingAndUnloadingManList() {
        return loadingAndUnloadingManList;
    }

    public void setLoadingAndUnloadingManList(List<String> loadingAndUnloadingManList) {
        this.loadingAndUnloadingManList = loadingAndUnloadingManList;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public List<TaskFrontNextOrg> getNextOrgInfoList() {
        return nextOrgInfoList;
    }

    public void setNextOrgInfoList(List<TaskFrontNextOrg> nextOrgInfoList) {
        this.nextOrgInfoList = nextOrgInfoList;
    }

    public List<TaskTrayMoveDetails> getItems() {
        return items;
    }

    public void setItems(List<TaskTrayMoveDetails> items) {
        this.items = items;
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

    /**
     * Returns null, not an empty list, when the crew list is null or empty, so callers must check
     * for null. Each call builds a new list, so edits to the result do not reach
     * loadingAndUnloadingManList.
     */
    public List<ScanEmployee> getLoaderList() {
        if (loadingAndUnloadingManList == null || loadingAndUnloadingManList.size() == 0) {
            return null;
        }
        List<ScanEmployee> loaderList = new ArrayList<>();
        for (String staff : loadingAndUnloadingManList) {
            // Each entry is split on "-" into phone then name, so "123-abc" gives phone 123 and
            // name abc. The -1 limit keeps trailing empty parts, so "123-" yields an empty name
            // instead of a one-element array. An entry with no "-" still gives one element, and
            // strings[1] then throws ArrayIndexOutOfBoundsException; a null entry throws
            // NullPointerException. Parts after the second are dropped, so "1-a-b" gives name a.
            String[] strings = staff.split("-", -1);
            ScanEmployee scanEmployee = new ScanEmployee();
            scanEmployee.setMobilePhone(strings[0]);
            scanEmployee.setName(strings[1]);
            loaderList.add(scanEmployee);
        }
        return loaderList;
    }

    public List<TaskFrontNextOrg> getTwoLevelSiteOrgList() {
        return twoLevelSiteOrgList;
    }

    public void setTwoLevelSiteOrgList(List<TaskFrontNextOrg> twoLevelSiteOrgList) {
        this.twoLevelSiteOrgList = twoLevelSiteOrgList;
    }

    public String getOperateTaskNo() {
        return operateTaskNo;
    }

    public void setOperateTaskNo(String operateTaskNo) {
        this.operateTaskNo = operateTaskNo;
    }
}
