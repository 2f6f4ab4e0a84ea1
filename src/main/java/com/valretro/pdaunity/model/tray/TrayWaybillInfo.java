/*
 * Carries one waybill's details as held on the handset: ewbNo and hewbNo, next and end
 * organisation, tray number, temperature range and product type, weight, volume, piece counts,
 * material number, package task, dispatch number and tag. Most fields are plain getter and setter
 * pairs. Weight, volume, stock piece and unloading handover piece are kept as strings, and their
 * getters replace a null or empty value with "0". This means readers always get a numeric-looking
 * string even when the setter was given nothing.
 */
package com.valretro.pdaunity.model.tray;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 手机端 已拼运单model
 *
 */
public class TrayWaybillInfo implements Serializable {

    private String ewbNo;
    private String hewbNo;
    private String nextOrgCode;
    private String nextOrgName;
    private String endOrgCode;
    private String endOrgName;
    private String trayNo;
    /**
     * An int that stays 0 until it is set, unlike the string counts below, which need an explicit
     * fallback.
     */
    private int openWaybillNumber;
    //温区
    private String temperatureRangeName;
    /**
     * Code and name for the temperature range, and for the product type below, are separate
     * fields; setting one does not update the other.
     */
    private String temperatureRangeCode;
    //产品
    private String productTypeName;
    private String productTypeCode;
    //重量
    private String weight;
    //体积
    private String volume;
    //件数
    private String stockPiece = "0";
    //卸货交接件数
    private String unloadingHandoverPiece = "0";
    //物料号
    private String materialNo;
    //当前集包任务号
    private String packageTaskNo;
    //配载班次编号
    private String dispatchNo;
    //标签
    private String tag;


    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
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

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public int getOpenWaybillNumber() {
        return openWaybillNumber;
    }

    public void setOpenWaybillNumber(int openWaybillNumber) {
        this.openWaybillNumber = openWaybillNumber;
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

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a weight of null or "" reads as "0" while
     * "12.5" is returned unchanged. A value of " " is not empty and is passed through as is.
     */
    public String getWeight() {
        if (TextUtils.isEmpty(weight)){
            return "0";
        }
        return weight;
    }

    /**
     * Stores the value unchanged, including null; the "0" default exists only on read, so the
     * field itself can still be null when the object is serialized.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Same fallback as getWeight: null or "" volume reads as "0".
     */
    public String getVolume() {
        if (TextUtils.isEmpty(volume)) {
            return "0";
        }
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * The field starts at "0", but the setter can overwrite it with null or "", so the getter
     * applies the same fallback again.
     */
    public String getStockPiece() {
        if (TextUtils.isEmpty(stockPiece)) {
            return "0";
        }
        return stockPiece;
    }

    public void setStockPiece(String stockPiece) {
        this.stockPiece = stockPiece;
    }

    /**
     * Same rule as getStockPiece: starts at "0", and an empty or null value set later still reads
     * as "0".
     */
    public String getUnloadingHandoverPiece() {
        if (TextUtils.isEmpty(unloadingHandoverPiece)) {
            return "0";
        }
        return unloadingHandoverPiece;
    }

    public void setUnloadingHandoverPiece(String unloadingHandoverPiece) {
        this.unloadingHandoverPiece = unloadingHandoverPiece;
    }

    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    /**
     * Has no default, unlike the measurement fields, so callers must handle a null tag.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
