/*
 * Holds one waybill entry of a dispatch task as a serializable bean: piece counts, weight and
 * volume, product and temperature codes, prior, next, send and end organisations, sub-waybills,
 * intercept data and a saved flag. Almost every member is a plain getter or setter over its field,
 * with no checks on what is stored. Four methods derive values instead. getWeight and getVolume
 * substitute "0" for a null or empty string, getDiffPiece subtracts scanPiece from
 * unloadingHandoverPiece, and identicalPriorOrg compares priorOrgCode with hewbPriorOrgCode. No
 * call order is required; each derived value reflects whatever the setters last stored.
 */
package com.valretro.pdaunity.model.task;

import android.text.TextUtils;

import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so Java serialization of an instance also writes the objects held in
 * subWaybillList and nextRouteList; if any of them is not serializable, writing fails with
 * NotSerializableException.
 */
public class TaskDispatchWaybill implements Serializable {

    /**
     * 运单号
     */
    private String waybillNo;

    /**
     * 送货件数
     */
    private int totalPiece;

    /**
     * 重量
     */
    private String weight;

    /**
     * 体积
     */
    private String volume;

    /**
     * 卸车交接件数
     */
    private int unloadingHandoverPiece;
    /**
     * 卸车扫描件数
     */
    private int unloadingScanPiece;

    private String nextOrgName;

    private String nextOrgCode;

    /**
     * nextOrgType is a primitive int, so it reads 0 until setNextOrgType is called, and an unset
     * type cannot be told apart from a real 0.
     */
    private int nextOrgType;

    /**
     * 产品类型名称
     */
    private String productTypeName;

    /**
     * 产品类型代码
     */
    private String productTypeCode;

    /**
     * 温度范围名称
     */
    private String temperatureRangeName;

    /**
     * 温度范围代码
     */
    private String temperatureRangeCode;

    /**
     * 标签
     */
    private String tag;

    /**
     * 子单
     */
    private List<TaskDispatchHewb> subWaybillList;

    /**
     * 库存件数
     */
    private int stockPiece;

    /**
     * 扫描件数
     */
    private int scanPiece;

    /**
     * 上一部门名称
     */
    private String priorOrgName;

    /**
     * 上一部门代码
     */
    private String priorOrgCode;

    /**
     * Second prior-organisation code, compared against priorOrgCode by identicalPriorOrg; setting
     * it has no other effect in this class.
     */
    private String hewbPriorOrgCode;

    /**
     * Name paired with hewbPriorOrgCode; it plays no part in identicalPriorOrg, which looks only
     * at the codes.
     */
    private String hewbPriorOrgName;

    /**
     * 原运单号
     */
    private String returnNo;

    /**
     * 是否拦截
     */
    private Boolean isIntercepted;

    /**
     * 原运单类型
     */
    private String returnType;

    /**
     * Single sub-waybill number, held apart from subWaybillList and subWaybillNoList; nothing here
     * keeps the three in step.
     */
    private String subWaybillNo;

    /**
     * Scanned text as passed to setScanData; no parsing or checking happens in this class.
     */
    private String scanData;

    private String materialNo;

    /**
     * 任务号
     */
    private String packageTaskNo;

    /**
     * 所属子单号
     */
    private String packageSubWaybillNo;

    /**
     * Plain string numbers, separate from the TaskDispatchHewb objects in subWaybillList; the
     * getter returns the stored list itself, so edits through it change this object.
     */
    private List<String> subWaybillNoList;
    /**
     * 发件部门名称
     */
    private String sendOrgName;

    /**
     * 发件部门代码
     */
    private String sendOrgCode;

    /**
     * 到件部门名称
     */
    private String endOrgName;

    /**
     * 到件部门代码
     */
    private String endOrgCode;

    /**
     * 客户拦截类型
     */
    private String interceptType;

    /**
     * Route sites as PdaSite objects; null until setNextRouteList is called.
     */
    private List<PdaSite> nextRouteList;

    /**
     * 发运状态
     */
    private String transportStatus;

    /**
     * 调度单号
     */
    private String dispatchNo;

    /**
     * 月台号
     */
    private String platformNo;

    /**
     * true 已保存
     * false 未保存
     */
    private boolean isSave;

    /**
     * Set to false explicitly, which matches the default a boolean field would get anyway.
     */
    private boolean isScanSon = false;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public int getTotalPiece() {
        return totalPiece;
    }

    public void setTotalPiece(int totalPiece) {
        this.totalPiece = totalPiece;
    }

    /**
     * Never returns null: TextUtils.isEmpty is true for null and for "", so both read back as "0",
     * while any other text, even " ", comes back unchanged. For example, after setWeight(null)
     * this gives "0"; after setWeight("12.5") it gives "12.5".
     */
    public String getWeight() {
        if (TextUtils.isEmpty(weight)) {
            return "0";
        }
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Same fallback as getWeight: a null or empty volume reads as "0", so callers parsing the
     * result never meet null.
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

    public int getUnloadingHandoverPiece() {
        return unloadingHandoverPiece;
    }

    public void setUnloadingHandoverPiece(int unloadingHandoverPiece) {
        this.unloadingHandoverPiece = unloadingHandoverPiece;
    }

    public int getUnloadingScanPiece() {
        return unloadingScanPiece;
    }

    public void setUnloadingScanPiece(int unloadingScanPiece) {
        this.unloadingScanPiece = unloadingScanPiece;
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

    public int getNextOrgType() {
        return nextOrgType;
    }

    public void setNextOrgType(int nextOrgType) {
        this.nextOrgType = nextOrgType;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the stored list reference rather than a copy, so callers that add or remove entries
     * change this waybill's sub-waybills; null until setSubWaybillList is called.
     */
    public List<TaskDispatchHewb> getSubWaybillList() {
        return subWaybillList;
    }

    public void setSubWaybillList(List<TaskDispatchHewb> subWaybillList) {
        this.subWaybillList = subWaybillList;
    }

    public int getStockPiece() {
        return stockPiece;
    }

    public void setStockPiece(int stockPiece) {
        this.stockPiece = stockPiece;
    }

    public int getScanPiece() {
        return scanPiece;
    }

    public void setScanPiece(int scanPiece) {
        this.scanPiece = scanPiece;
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

    /**
     * Subtracts scanPiece from unloadingHandoverPiece with no lower bound. For example, 10 handed
     * over and 7 scanned gives 3, while 5 handed over and 8 scanned gives -3;
     * TaskTrayWaybill.getNoScanNumber by contrast clamps at 0.
     */
    public int getDiffPiece() {
        return unloadingHandoverPiece - scanPiece;
    }

    public String getHewbPriorOrgCode() {
        return hewbPriorOrgCode;
    }

    public void setHewbPriorOrgCode(String hewbPriorOrgCode) {
        this.hewbPriorOrgCode = hewbPriorOrgCode;
    }

    public String getHewbPriorOrgName() {
        return hewbPriorOrgName;
    }

    public void setHewbPriorOrgName(String hewbPriorOrgName) {
        this.hewbPriorOrgName = hewbPriorOrgName;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getReturnNo() {
        return returnNo;
    }

    public void setReturnNo(String returnNo) {
        this.returnNo = returnNo;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }


    /**
     * Returns true only when priorOrgCode is non-empty and equals hewbPriorOrgCode exactly, case
     * included. Two null or empty codes give false because the first check rejects an empty
     * priorOrgCode before any comparison. A null hewbPriorOrgCode gives false because equals(null)
     * is false. For example, "A01" against "A01" is true, and "A01" against "a01" is false.
     */
    public boolean identicalPriorOrg() {
        if (TextUtils.isEmpty(priorOrgCode)) {
            return false;
        }
        if (!priorOrgCode.equals(hewbPriorOrgCode)) {
            return false;
        }
        return true;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getPlatformNo() {
        return platformNo;
    }

    public void setPlatformNo(String platformNo) {
        this.platformNo = platformNo;
    }


    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    /**
     * False on a new instance; only setScanSon changes it.
     */
    public boolean isScanSon() {
        return isScanSon;
    }

    public void setScanSon(boolean scanSon) {
        isScanSon = scanSon;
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

    public List<String> getSubWaybillNoList() {
        return subWaybillNoList;
    }

    public void setSubWaybillNoList(List<String> subWaybillNoList) {
        this.subWaybillNoList = subWaybillNoList;
    }

    public String getSendOrgCode() {
        return sendOrgCode;
    }

    public void setSendOrgCode(String sendOrgCode) {
        this.sendOrgCode = sendOrgCode;
    }

    public String getSendOrgName() {
        return sendOrgName;
    }

    public void setSendOrgName(String sendOrgName) {
        this.sendOrgName = sendOrgName;
    }

    public String getTransportStatus() {
        return transportStatus;
    }

    public void setTransportStatus(String transportStatus) {
        this.transportStatus = transportStatus;
    }

    public List<PdaSite> getNextRouteList() {
        return nextRouteList;
    }

    public void setNextRouteList(List<PdaSite> nextRouteList) {
        this.nextRouteList = nextRouteList;
    }


    public String getInterceptType() {
        return interceptType;
    }

    public void setInterceptType(String interceptType) {
        this.interceptType = interceptType;
    }

    /**
     * Returns the boxed Boolean as stored, so it is null until setIntercepted is called; unboxing
     * that result into a boolean throws NullPointerException.
     */
    public Boolean getIntercepted() {
        return isIntercepted;
    }

    public void setIntercepted(Boolean intercepted) {
        isIntercepted = intercepted;
    }

    /**
     * Primitive flag, false on a new instance until setSave(true); unlike getIntercepted it can
     * never be null.
     */
    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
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

    public String getPackageSubWaybillNo() {
        return packageSubWaybillNo;
    }

    public void setPackageSubWaybillNo(String packageSubWaybillNo) {
        this.packageSubWaybillNo = packageSubWaybillNo;
    }
}
