/*
 * Serializable data holder for one scanned pickup waybill: its number and piece count, scan and
 * display strings, organisation codes, scan time, parent company and pickup point codes and names,
 * and a master-waybill flag. It only has plain getters and setters, with no validation or defaults
 * beyond Java's own. So unset strings stay null, piece stays 0 and the master flag stays false.
 */
package com.valretro.pdaunity.activity.pickUp.entity;

import java.io.Serializable;

public class PickUpWaybill implements Serializable {
    private String waybillNo;//运单号
    /**
     * A primitive int, so a record whose count is never set reports 0 pieces rather than null.
     */
    private int piece;//件数
    /**
     * Raw scanned value, kept apart from showData, which holds the text shown for the same record.
     */
    private String scanData;
    private String showData;
    private String orgCode;
    private String scanTime;//扫描时间
    private String priorOrgCode;//上级公司编码
    private String priorOrgName;//上级公司名称
    private String pickUpPointCode;//网点编码
    private String pickUpPointName;//网点名称
    /**
     * The accessors are isMaster() and setMaster(), so under JavaBeans naming this field's
     * property is "master", not "isMaster".
     */
    private boolean isMaster;//是否主运单

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getShowData() {
        return showData;
    }

    public void setShowData(String showData) {
        this.showData = showData;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getPriorOrgCode() {
        return priorOrgCode;
    }

    public void setPriorOrgCode(String priorOrgCode) {
        this.priorOrgCode = priorOrgCode;
    }

    public String getPriorOrgName() {
        return priorOrgName;
    }

    public void setPriorOrgName(String priorOrgName) {
        this.priorOrgName = priorOrgName;
    }

    public String getPickUpPointCode() {
        return pickUpPointCode;
    }

    public void setPickUpPointCode(String pickUpPointCode) {
        this.pickUpPointCode = pickUpPointCode;
    }

    public String getPickUpPointName() {
        return pickUpPointName;
    }

    public void setPickUpPointName(String pickUpPointName) {
        this.pickUpPointName = pickUpPointName;
    }

    public boolean isMaster() {
        return isMaster;
    }

    /**
     * The parameter is named master, so the assignment needs no this. prefix to reach the field.
     */
    public void setMaster(boolean master) {
        isMaster = master;
    }
}
