/*
 * Serializable result of a material lookup by outer package code. It pairs the measured dimensions
 * and weight of the material with the dimensions and weight declared for the waybill, along with
 * the task, waybill and site identifiers. Every value, numbers included, is a String that its
 * accessors store and return unchanged. Any comparison or arithmetic therefore needs the caller to
 * parse the values and to handle null or non-numeric text.
 */
package com.valretro.pdaunity.activity.parcel.entity;

import java.io.Serializable;

/**
 * 二次称重/复秤
 * 外包码获取物料信息
 **/
public class RepackageMaterialResult implements Serializable {

    /**
     * id
     */
    private String id;

    /**
     * 运单物料信息编号
     */
    private String materialNo;

    /**
     * 主运单号
     */
    private String waybillNo;

    /**
     * 运单子单号
     */
    private String subWaybillNo;

    /**
     * 复称任务编号
     */
    private String packageTaskNo;

    /**
     * 物料实际测量长度
     */
    private String materialInnerLength;

    /**
     * 物料实际测量宽度
     */
    private String materialInnerWidth;

    /**
     * 物料实际测量高度
     */
    private String materialInnerHeight;

    /**
     * 物料重量（kg）
     */
    private String materialWeight;

    /**
     * 填报的规则长度
     */
    private String waybillInnerLength;

    /**
     * 填报的规则宽度
     */
    private String waybillInnerWidth;

    /**
     * 填报的规则高度
     */
    private String waybillInnerHeight;

    /**
     * 填报的重量（kg）
     */
    private String waybillWeight;

    /**
     * 站点编号
     */
    private String orgCode;

    /**
     * 站点名称
     */
    private String orgName;

    /**
     * Every field starts null until a setter writes it.
     */
    public RepackageMaterialResult() {
    }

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

    /**
     * Measured length is text, not a number; comparing it with the declared length from
     * getWaybillInnerLength means parsing both strings, and neither field records a unit.
     */
    public String getMaterialInnerLength() {
        return materialInnerLength;
    }

    public void setMaterialInnerLength(String materialInnerLength) {
        this.materialInnerLength = materialInnerLength;
    }

    public String getMaterialInnerWidth() {
        return materialInnerWidth;
    }

    public void setMaterialInnerWidth(String materialInnerWidth) {
        this.materialInnerWidth = materialInnerWidth;
    }

    public String getMaterialInnerHeight() {
        return materialInnerHeight;
    }

    public void setMaterialInnerHeight(String materialInnerHeight) {
        this.materialInnerHeight = materialInnerHeight;
    }

    /**
     * Measured weight in kilograms, also kept as text; a value such as "1.25" has to be parsed
     * before it can be checked against getWaybillWeight.
     */
    public String getMaterialWeight() {
        return materialWeight;
    }

    public void setMaterialWeight(String materialWeight) {
        this.materialWeight = materialWeight;
    }

    /**
     * Declared values mirror the measured ones field by field: length, width, height and weight
     * each exist in a measured form and a declared form.
     */
    public String getWaybillInnerLength() {
        return waybillInnerLength;
    }

    public void setWaybillInnerLength(String waybillInnerLength) {
        this.waybillInnerLength = waybillInnerLength;
    }

    public String getWaybillInnerWidth() {
        return waybillInnerWidth;
    }

    public void setWaybillInnerWidth(String waybillInnerWidth) {
        this.waybillInnerWidth = waybillInnerWidth;
    }

    public String getWaybillInnerHeight() {
        return waybillInnerHeight;
    }

    public void setWaybillInnerHeight(String waybillInnerHeight) {
        this.waybillInnerHeight = waybillInnerHeight;
    }

    /**
     * Declared weight in kilograms as text; null stays null, and an empty string is not turned
     * into zero here.
     */
    public String getWaybillWeight() {
        return waybillWeight;
    }

    public void setWaybillWeight(String waybillWeight) {
        this.waybillWeight = waybillWeight;
    }

    /**
     * Site code and site name are separate fields, and nothing here ties one to the other.
     */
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
