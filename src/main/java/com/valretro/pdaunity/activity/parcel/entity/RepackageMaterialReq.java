/*
 * Serializable request for looking up material information by an outer package code, carrying the
 * site code, the material or package code and the sub-waybill number.
 */
package com.valretro.pdaunity.activity.parcel.entity;

import java.io.Serializable;

/**
 * 二次称重/复秤
 * 外包码获取物料信息
 **/
public class RepackageMaterialReq implements Serializable {

    /**
     * 站点编号
     */
    private String orgCode;

    /**
     * 物料编码/外包码
     */
    private String materialNo;

    /**
     * 运单子单号
     */
    private String subWaybillNo;

    /**
     * Every field starts null and the setters store values unchecked, so an unset field stays
     * null.
     */
    public RepackageMaterialReq() {
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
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
}
