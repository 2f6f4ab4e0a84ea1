/*
 * Describes one tray unloaded from a trip, with the list of TaskTrayWaybill items on it. It also
 * records a state code, the next organisation, scanned and real number pairs, an in-storage flag
 * and the temperature range. All getters return fields as stored, with no null-to-empty mapping.
 * Nothing here ties the state to the items.
 */
package com.valretro.pdaunity.model.task;

import java.io.Serializable;
import java.util.List;

/***
 * 卸车托盘
 */
public class TaskDispatchUnloadTrayWaybill implements Serializable {
    /**
     * Plain int with no values defined here; defaults to 0.
     */
    private int state;
    private String dispatchNo;//车次号
    private String trayNo;//托盘号
    private String nextOrgCode;
    private String nextOrgName;
    /**
     * Scanned and real numbers each come as a name/code pair, set and read independently; nothing
     * in this class compares the two pairs.
     */
    private String scanNumberName;
    private String scanNumberCode;
    private String realNumberName;
    private String realNumberCode;
    /**
     * A String rather than a boolean, so callers compare text values; null when never set.
     */
    private String inStorageFlag;//是否入仓
    private String temperatureRangeName; //温区名称
    private String temperatureRangeCode;  //温区编码

    /**
     * Stored by reference and null until setItems runs.
     */
    private List<TaskTrayWaybill> items;

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public String getTemperatureRangeName() {
        return temperatureRangeName;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public String getInStorageFlag() {
        return inStorageFlag;
    }

    public void setInStorageFlag(String inStorageFlag) {
        this.inStorageFlag = inStorageFlag;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this tray's items.
     */
    public List<TaskTrayWaybill> getItems() {
        return items;
    }

    public void setItems(List<TaskTrayWaybill> items) {
        this.items = items;
    }

    public String getRealNumberName() {
        return realNumberName;
    }

    public void setRealNumberName(String realNumberName) {
        this.realNumberName = realNumberName;
    }

    public String getRealNumberCode() {
        return realNumberCode;
    }

    public void setRealNumberCode(String realNumberCode) {
        this.realNumberCode = realNumberCode;
    }

    public String getScanNumberName() {
        return scanNumberName;
    }

    public void setScanNumberName(String scanNumberName) {
        this.scanNumberName = scanNumberName;
    }

    public String getScanNumberCode() {
        return scanNumberCode;
    }

    public void setScanNumberCode(String scanNumberCode) {
        this.scanNumberCode = scanNumberCode;
    }

}
