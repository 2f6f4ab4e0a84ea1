/*
 * Describes one tray submitted while cancelling loading scans: the tray and its temperature layer,
 * the current, next and end sites, how the tray is grouped, who scanned it, on which device and
 * when, the dock number, and the scan records being cancelled. It has a getter and setter for
 * every field and no logic, so the caller must fill each part before the object is used.
 */
package com.valretro.pdaunity.model.tray;

import com.valretro.pdaunity.model.req.TaskLoadRepealScanData;

import java.io.Serializable;
import java.util.List;

/**
 * 装车任务撤销扫描并集托提交
 */
public class LoadTaskRepealTray implements Serializable {

    private String trayNo; // 托盘号
    /**
     * The code and name of each item here are set separately; nothing keeps them consistent.
     */
    private String temperatureRangeCode; // 温层编码
    private String temperatureRangeName; // 温层名称
    private String currentOrgCode; // 当前网点编码
    private String currentOrgName; // 当前网点名称
    private String nextOrgCode; // 下一站编码
    private String nextOrgName; // 下一站名称
    /**
     * Both the next stop and the end site are kept, so the two may differ for the same tray.
     */
    private String endOrgCode; // 目的站编码
    private String endOrgName; // 目的站名称
    /**
     * A primitive int defaulting to 0, which is neither documented value, so a 0 shows that the
     * field was never set.
     */
    private int bindType; // 集货方式：1 按网点，2 按中心
    private String scanOperatorNo; // 扫描人编码
    private String scanOperatorName; // 扫描人
    /**
     * A string with no format check in this class.
     */
    private String scanTime; // 扫描时间
    private String scanEquipmentNo; // 扫描设备编号
    /**
     * A String here but an int in TrayMoveUploadReq, so copying between them needs conversion, and
     * an empty or non-numeric value cannot be turned into that int.
     */
    private String balconyNo; // 月台号
    /**
     * Null until set; for the whole request to serialize, every TaskLoadRepealScanData in the list
     * must be serializable too.
     */
    private List<TaskLoadRepealScanData> scanDataReqList; // 撤销的扫描数据

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public String getTemperatureRangeName() {
        return temperatureRangeName;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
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

    public int getBindType() {
        return bindType;
    }

    /**
     * Accepts any int; nothing limits it to the two documented values.
     */
    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getScanOperatorNo() {
        return scanOperatorNo;
    }

    public void setScanOperatorNo(String scanOperatorNo) {
        this.scanOperatorNo = scanOperatorNo;
    }

    public String getScanOperatorName() {
        return scanOperatorName;
    }

    public void setScanOperatorName(String scanOperatorName) {
        this.scanOperatorName = scanOperatorName;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public List<TaskLoadRepealScanData> getScanDataReqList() {
        return scanDataReqList;
    }

    /**
     * Stores the caller's list directly, without a copy.
     */
    public void setScanDataReqList(List<TaskLoadRepealScanData> scanDataReqList) {
        this.scanDataReqList = scanDataReqList;
    }
}
