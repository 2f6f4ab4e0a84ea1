/*
 * Carries one scanned material item through a dispatch task. It records the trip and route, type
 * and supplier, counts scanned on sending and on arrival, weight and volume, and scan state and
 * type. It also records the current, upstream, downstream and sending-supervisor organisations and
 * the waybill numbers. TaskDispatchPlanWaybill lists these objects in materialInfoList next to its
 * waybill tasks. Only getTypeName, getTypeCode and getSupplierName map null or empty to an empty
 * string. Every other getter returns its field as stored, so callers must handle null.
 */
package com.valretro.pdaunity.model.task;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 物料实体
 */
public class MaterialSupplies implements Serializable {
    private String dispatchNo;//任务车次号
    private String carLine;//任务线路
    private String materialNo;//编码

    private String typeName;//物料类型名称
    private String typeCode;//物料类型编码
    private String supplierName;//供应商名称

    /**
     * Both scan counters default to 0 and are kept separately. Neither setter checks the range, so
     * any int is stored as given.
     */
    private int sendScanPiece;//发件已扫描数量
    private int arriveScanPiece;//到件已扫描数量

    /**
     * Weight and volume are held as strings, so any numeric parsing or format check happens in the
     * caller.
     */
    private String weight;//重量
    private String volume;//体积

    /**
     * Plain ints with no values defined in this class; both default to 0.
     */
    private int scanState;//扫描状态
    private int scanType;//扫描类型
    private String currentOrgCode; //当前网点编码
    private String currentOrgName; //当前网点名称
    private String previousOrgCode; //上游分拨网点编码
    private String previousOrgName; //上游分拨网点名称
    private String nextOrgCode; //下游分拨网点编码
    private String waybillNo; //运单号
    private String subWaybillNo; //子运单号
    private String orgCode; //发件主管网点编码
    private String orgName; //发件主管网点名称
    private String packageTaskNo; //发件任务编码

    /**
     * Holds the scanned text as a whole, kept apart from materialNo.
     */
    private String originalData;//扫码数据

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getCarLine() {
        return carLine;
    }

    public void setCarLine(String carLine) {
        this.carLine = carLine;
    }

    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getTypeName() {
        // TextUtils.isEmpty covers both null and "", so this getter and the next two never return
        // null.
        if(TextUtils.isEmpty(typeName)){
            return "";
        }
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeCode() {
        if(TextUtils.isEmpty(typeCode)){
            return "";
        }
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getSupplierName() {
        if(TextUtils.isEmpty(supplierName)){
            return "";
        }
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public int getSendScanPiece() {
        return sendScanPiece;
    }

    public void setSendScanPiece(int sendScanPiece) {
        this.sendScanPiece = sendScanPiece;
    }

    public int getArriveScanPiece() {
        return arriveScanPiece;
    }

    public void setArriveScanPiece(int arriveScanPiece) {
        this.arriveScanPiece = arriveScanPiece;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public int getScanState() {
        return scanState;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public String getPreviousOrgCode() {
        return previousOrgCode;
    }

    public void setPreviousOrgCode(String previousOrgCode) {
        this.previousOrgCode = previousOrgCode;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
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

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
    }

    public String getPreviousOrgName() {
        return previousOrgName;
    }

    public void setPreviousOrgName(String previousOrgName) {
        this.previousOrgName = previousOrgName;
    }

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    /**
     * Returns null when unset, unlike StockTakingModel.getSubWaybillNo, which returns "" in that
     * case.
     */
    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }
}
