/*
 * Serializable upload record for putting one child waybill, or a scanned box, onto a tray. It
 * carries the tray and the scanned code, the operating, next and end stations as code and name
 * pairs, the binding mode, and who did it and when. Every field is a plain value behind a getter
 * and setter with no checks. Strings start null and bindType starts at 0 until they are set.
 */
package com.valretro.pdaunity.model.tray;

import java.io.Serializable;

/**
 * 单独集托（子单上托）上传
 */
public class UploadTrayDetails implements Serializable {

    private String trayNo; // 托盘号
    private String hewbNo; // 子单号
    private String scanData; // 原始扫描数据
    /**
     * Only one of the two kinds of scan fills this pair. The class does not enforce that, so both
     * fields can be null or both can be set.
     */
    private String packageTaskNo; // 复称任务编号（扫描的是箱号时）
    private String materialNo; // 物料编号（扫描的是箱号时）
    private String orgCode; // 操作网点编码
    private String orgName; // 操作网点名称
    /**
     * Codes and names are set separately, and nothing here keeps a station code matched with its
     * name.
     */
    private String nextOrgCode; // 下一站编码
    private String nextOrgName; // 下一站名称
    private String endOrgCode; // 目的站编码
    private String endOrgName; // 目的站名称
    /**
     * This is an int, so a record whose mode was never set reads 0, which is neither of the two
     * listed modes.
     */
    private int bindType; // 集货方式：1 按网点，2 按中心
    private String creator; // 操作人
    /**
     * The time is kept as text, and this class neither parses it nor checks its format.
     */
    private String time; // 操作时间

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
    }

    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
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

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
