/*
 * Request bean for binding a material number to a sub-waybill during repackage weighing. It also
 * carries the device code and the operating site's code and name. It is Serializable and holds
 * only String fields, each read and written as is by its getter and setter with no check, so a
 * field the caller never sets stays null.
 */
package com.valretro.pdaunity.activity.parcel.entity;

import java.io.Serializable;

/**
 * 二次称重/复秤
 * 绑定单号 信息
 **/
public class BindRepackageReq implements Serializable {

    /**
     * 运单物料信息编号
     */
    private String materialNo;

    /**
     * 运单号
     */
    private String subWaybillNo;

    /**
     * 设备编号
     */
    private String equipCode;

    /**
     * 操作站点编号
     */
    private String orgCode;

    /**
     * 操作站点名称
     */
    private String orgName;

    public BindRepackageReq() {
    }

    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public String getEquipCode() {
        return equipCode;
    }

    public void setEquipCode(String equipCode) {
        this.equipCode = equipCode;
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
}
