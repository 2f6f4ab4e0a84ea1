/*
 * Holds one packaging record as read from or sent to the server. Its waybill, task, org and device
 * fields are kept as plain strings, plus a select flag that starts false. Being Serializable, it
 * can be put in an Intent or a Bundle. Every field is read and written only through its getter and
 * setter.
 */
package com.valretro.pdaunity.activity.parcel.entity;

import java.io.Serializable;

/**
 * 打包（复称）记录
 */
public class RepackageRecord implements Serializable {

    private String id;
    private String materialNo; // 运单物料信息编号
    private String waybillNo; // 主运单号
    private String subWaybillNo; // 运单子单号
    private String packageTaskNo; // 复称任务编号
    private String orgCode; // 操作网点编码
    private String orgName; // 操作网点名称
    private String equipCode; // 设备编号
    /**
     * Kept as the text received; nothing here parses or checks its format.
     */
    private String packageTime; // 打包时间
    /**
     * False unless set, so a record read from JSON that lacks this key starts unselected.
     */
    private boolean select; // 是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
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

    public String getEquipCode() {
        return equipCode;
    }

    public void setEquipCode(String equipCode) {
        this.equipCode = equipCode;
    }

    public String getPackageTime() {
        return packageTime;
    }

    public void setPackageTime(String packageTime) {
        this.packageTime = packageTime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
