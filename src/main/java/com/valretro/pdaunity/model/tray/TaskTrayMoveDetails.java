/*
 * Serializable row for one tray inside a tray task, held in TaskTrayDetails.items. It carries
 * tray, dispatch and bag numbers, next and end org, temperature range, piece count, real and
 * scanned marker data, a colour tag, stock duration, scan time, task number and a selection flag.
 * Only getStockDuration changes what it returns; every other getter gives back the stored value.
 */
package com.valretro.pdaunity.model.tray;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * No equals or hashCode is defined, so two rows with the same trayNo are still different objects
 * to list lookups and removals. The select flag is kept per object and starts false.
 */
public class TaskTrayMoveDetails implements Serializable {
    /// <summary>
    /// 托盘编码
    /// </summary>
    private String trayNo;

    /// <summary>
    /// 调度单号
    /// </summary>
    private String dispatchNo;
    /// <summary>
    /// 集包大袋号
    /// </summary>
    private String balconyNo;

    /// <summary>
    /// 下一部门名称
    /// </summary>
    private String nextOrgName;
    /// <summary>
    /// 下一部门编码
    /// </summary>
    private String nextOrgCode;
    /// <summary>
    /// 温度带编码
    /// </summary>
    private String temperatureRangeCode;
    /// <summary>
    /// 温度带名称
    /// </summary>
    private String temperatureRangeName;

    /**
     * 件数
     */
    private String piece;
    /**
     * 是否选中
     */
    private boolean select;

    /**
     * 实载外标
     */
    private String realNumberName;
    /**
     * 扫描外标
     */
    private String scanNumberName;
    /**
     * 颜色标记
     */
    private String tag;

    /// <summary>
    /// 库存时长
    /// </summary>
    private String stockDuration;

    /**
     * The scan code, scanned bag number and scan time getters have no fallback, so unlike
     * stockDuration they return null until set.
     */
    private String scanNumberCode;
    private String scanBalconyNo;
    private String scanTrayTime;

    /// <summary>
    /// 终点部门编码
    /// </summary>
    private String endOrgCode;

    /// <summary>
    /// 终点部门名称
    /// </summary>
    private String endOrgName;

    /// <summary>
    /// 操作任务编号
    /// </summary>
    private String operateTaskNo;

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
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

    /**
     * piece is text, not a number, so a caller summing pieces must parse it and handle null.
     */
    public String getPiece() {
        return piece;
    }

    public void setPiece(String piece) {
        this.piece = piece;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * realNumberName and scanNumberName are separate fields, and setting one does not update the
     * other, so any comparison of real against scanned markers is left to callers.
     */
    public String getRealNumberName() {
        return realNumberName;
    }

    public void setRealNumberName(String realNumberName) {
        this.realNumberName = realNumberName;
    }

    public String getScanNumberName() {
        return scanNumberName;
    }

    public void setScanNumberName(String scanNumberName) {
        this.scanNumberName = scanNumberName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Null and zero-length durations both come back as "0", so display code never sees null here.
     * Any other string, including non-numeric text, is returned as set, and setStockDuration(null)
     * reads back as "0".
     */
    public String getStockDuration() {
        if(TextUtils.isEmpty(stockDuration)) {
            return "0";
        }
        return stockDuration;
    }

    public void setStockDuration(String stockDuration) {
        this.stockDuration = stockDuration;
    }

    public String getScanNumberCode() {
        return scanNumberCode;
    }

    public void setScanNumberCode(String scanNumberCode) {
        this.scanNumberCode = scanNumberCode;
    }

    public String getScanBalconyNo() {
        return scanBalconyNo;
    }

    public void setScanBalconyNo(String scanBalconyNo) {
        this.scanBalconyNo = scanBalconyNo;
    }

    public String getScanTrayTime() {
        return scanTrayTime;
    }

    public void setScanTrayTime(String scanTrayTime) {
        this.scanTrayTime = scanTrayTime;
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

    public String getOperateTaskNo() {
        return operateTaskNo;
    }

    public void setOperateTaskNo(String operateTaskNo) {
        this.operateTaskNo = operateTaskNo;
    }
}
