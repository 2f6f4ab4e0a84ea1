/*
 * Gathers the inputs for a dispatch scan of one waybill. It holds the waybill and main waybill
 * numbers, the dispatch number and car line, the operator, the current, prior and next
 * organizations, the scanning device and time, the scanned data, the balcony number, the product
 * type, the temperature range, the license plate, the loaders, the sub-waybill entries, and the
 * package and material numbers. Each field is a private property with a plain getter and setter
 * and no validation, so the object holds only what its caller puts in. Strings and lists are null
 * until set. revoked is the only field with an explicit initial value.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.scan.SubWaybillDispatch;

import java.io.Serializable;
import java.util.List;

public class TaskDispatchScanReq implements Serializable {
    private String ewbNo;
    private String dispatchNo;
    private String carLine;
    private String scanOperatorNo;
    private String scanOperatorName;
    private String currentOrgCode;
    private String currentOrgName;
    private String scanEquipment;
    /**
     * Scan time is a String, so its format is whatever the caller supplies.
     */
    private String scanTime;
    /**
     * Held apart from ewbNo; nothing in this class relates the two numbers.
     */
    private String mainEwbNo;
    private String priorOrgCode;
    private String priorOrgName;
    /**
     * Scanned data string, stored and returned without parsing.
     */
    private String scanData;
    private String balconyNo;
    private String productTypeCode;
    private String productTypeName;
    /**
     * Null until setLoaderList is called; the setter stores the caller's list, so later changes to
     * it are visible through getLoaderList.
     */
    private List<ScanEmployee> loaderList;
    /**
     * Sub-waybill entries as SubWaybillDispatch objects, held apart from the plain string list
     * subWaybillNoList; the class does not keep the two in step.
     */
    private List<SubWaybillDispatch> subEwbNoReqList;
    private String licensePlate;

    /**
     * 是否撤销，0表示不撤销，1表示撤销（签收环节不需要该字段，不需要传任何值）
     */
    private int revoked = 0;
    /**
     * 子运单号
     */
    private List<String> subWaybillNoList;
    /**
     * A single next organization code and name, kept alongside nextOrgList; neither is derived
     * from the other.
     */
    private String nextOrgCode;
    private String nextOrgName;

    /**
     * A list of PdaSite entries, null until set.
     */
    private List<PdaSite> nextOrgList;
    /**
     * Package task and material numbers are plain strings and, like the other fields, pass through
     * unchanged.
     */
    private String packageTaskNo;
    private String materialNo;

    /**
     * Temperature range name and code are set separately, so one can be present without the other.
     */
    private String temperatureRangeName;
    private String temperatureRangeCode;


    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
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

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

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

    public String getScanOperatorNo() {
        return scanOperatorNo;
    }

    public void setScanOperatorNo(String scanOperatorNo) {
        this.scanOperatorNo = scanOperatorNo;
    }

    public String getScanOperatorName() {
        return scanOperatorName;
    }

    public void setScanOperatorName(String scanOperatorName) {
        this.scanOperatorName = scanOperatorName;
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

    public String getScanEquipment() {
        return scanEquipment;
    }

    public void setScanEquipment(String scanEquipment) {
        this.scanEquipment = scanEquipment;
    }

    public String getMainEwbNo() {
        return mainEwbNo;
    }

    public void setMainEwbNo(String mainEwbNo) {
        this.mainEwbNo = mainEwbNo;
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

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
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

    public List<String> getSubWaybillNoList() {
        return subWaybillNoList;
    }

    public void setSubWaybillNoList(List<String> subWaybillNoList) {
        this.subWaybillNoList = subWaybillNoList;
    }

    public List<PdaSite> getNextOrgList() {
        return nextOrgList;
    }

    public void setNextOrgList(List<PdaSite> nextOrgList) {
        this.nextOrgList = nextOrgList;
    }

    /**
     * Returns the stored value as is, which is 0 unless setRevoked changed it.
     */
    public int getRevoked() {
        return revoked;
    }

    public void setRevoked(int revoked) {
        this.revoked = revoked;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public List<ScanEmployee> getLoaderList() {
        return loaderList;
    }

    public void setLoaderList(List<ScanEmployee> loaderList) {
        this.loaderList = loaderList;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public List<SubWaybillDispatch> getSubEwbNoReqList() {
        return subEwbNoReqList;
    }

    public void setSubEwbNoReqList(List<SubWaybillDispatch> subEwbNoReqList) {
        this.subEwbNoReqList = subEwbNoReqList;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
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
}
