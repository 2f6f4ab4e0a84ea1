/*
 * Serializable tray task header without per-tray rows, task number or time fields. It keeps
 * dispatch, vehicle, route and crew data plus a next-org list, and turns the crew strings into
 * ScanEmployee objects on demand.
 */
package com.valretro.pdaunity.model.tray;

import android.text.TextUtils;

import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskTrayMove implements Serializable {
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

    // 装卸货人名数组
    private List<String> loadingAndUnloadingManList;

    //下一部门结构
    private List<TaskFrontNextOrg> nextOrgInfoList;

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

    /**
     * Same parsing as TaskTrayDetails.getLoaderList. It returns null for a null or empty crew
     * list, and otherwise one ScanEmployee per "phone-name" entry, split with limit -1 so that
     * "123-" gives an empty name, while an entry with no "-" throws on strings[1].
     */
    public List<ScanEmployee> getLoaderList() {
        if (loadingAndUnloadingManList == null || loadingAndUnloadingManList.size() == 0) {
            return null;
        }
        List<ScanEmployee> loaderList = new ArrayList<>();
        for (String staff : loadingAndUnloadingManList) {
            String[] strings = staff.split("-", -1);
            ScanEmployee scanEmployee = new ScanEmployee();
            scanEmployee.setMobilePhone(strings[0]);
            scanEmployee.setName(strings[1]);
            loaderList.add(scanEmployee);
        }
        return loaderList;
    }

    public List<TaskFrontNextOrg> getNextOrgInfoList() {
        return nextOrgInfoList;
    }

    public void setNextOrgInfoList(List<TaskFrontNextOrg> nextOrgInfoList) {
        this.nextOrgInfoList = nextOrgInfoList;
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so both come back as "",
     * and callers can display or concatenate the plate without a null check. A blank such as " "
     * is not empty and is returned unchanged. TaskTrayDetails.getLicensePlate has no such fallback
     * and may return null.
     */
    public String getLicensePlate() {
        if(TextUtils.isEmpty(licensePlate)) {
            return "";
        }
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }
}
