/*
 * Collects the data for one dispatch scan in a single mutable, serializable bean. It holds waybill
 * numbers; current, next, prior and target org codes; operator and time strings; bag and cage
 * values; product and temperature details; and several lists. Each accessor only reads or writes
 * its own field, so no value is derived from another and nothing is validated. Most fields start
 * null, but bagStatus and revoked start at 0, bagType at -1, and materialNo and packageTaskNo at
 * the empty string. Lists are held by reference, so the caller and this object share them.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.scan.SubWaybillDispatch;

import java.io.Serializable;
import java.util.List;

public class DispatchScanReq implements Serializable {
    private String ewbNo;
    private String nextOrgCode;
    private String nextOrgName;
    /**
     * scanTime is a plain String; whoever fills it sets its format, and it is not parsed here.
     */
    private String scanTime;
    /**
     * dispatchNo holds a single number, while dispatchNoList further down holds
     * TaskDispatchCarLine objects. The two are set separately, and nothing keeps them consistent.
     */
    private String dispatchNo;
    private String carLine;
    private String scanOperatorNo;
    private String scanOperatorName;
    private String currentOrgCode;
    private String currentOrgName;
    // 扫描设备
    private String scanEquipment;
    private String targetDisOrgCode;
    /**
     * mainEwbNo and ewbNo are independent fields; setting one does not change the other.
     */
    private String mainEwbNo;
    /**
     *  上一个网点编码
     */
    private String priorOrgCode;
    /**
     * 上一个网点名称
     */
    private String priorOrgName;
    /**
     * 下级网点
     * */
    private List<PdaSite> nextOrgList;
    /**
     * revoked is a primitive int that is 0 until set, and no check limits it to particular values.
     */
    private int revoked;
    /**
     * bagStatus is explicitly 0, the same as the int default, so an unset status and an explicit 0
     * look alike.
     */
    private int bagStatus = 0;
    /**
     * bagType starts at -1 rather than 0, so an unset type can be told from an explicit 0 until
     * setBagType replaces it with any int.
     */
    private int bagType = -1;
    /**
     * productTypeCode/Name and temperatureRangeCode/Name are separate code and name pairs, and
     * nothing keeps a name in step with its code.
     */
    private String productTypeCode;
    private String productTypeName;
    private String temperatureRangeName;
    private String temperatureRangeCode;

    /**
     * 加工信息
     */
    private String materialNo = "";
    /**
     * 加工信息
     */
    private String packageTaskNo = "";


    /**
     * subWaybillNoList holds plain strings, while subEwbNoReqList holds SubWaybillDispatch
     * objects. The bean keeps both and does not convert one into the other.
     */
    private List<String> subWaybillNoList;

    /**
     * bagNo here is a field of its own, since this class does not extend BagReq.
     */
    private String bagNo;
    private List<SubWaybillDispatch> subEwbNoReqList;
    /**
     * loaderList holds ScanEmployee entries by reference and is null until set.
     */
    private List<ScanEmployee> loaderList;
    // 扫描数据
    private String scanData;
    // 封笼编号
    private String balconyNo;

    // 车牌号
    private String licensePlate;
    /**
     * dispatchNoList holds TaskDispatchCarLine objects, not strings. Compare
     * DispatchPreWaybillReq, whose dispatchNoList is a list of strings.
     */
    private List<TaskDispatchCarLine> dispatchNoList;

    /**
     * originalData is one more free string beside scanData, and nothing here derives one from the
     * other.
     */
    private String originalData;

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

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public int getBagStatus() {
        return bagStatus;
    }

    public void setBagStatus(int bagStatus) {
        this.bagStatus = bagStatus;
    }

    public int getBagType() {
        return bagType;
    }

    public void setBagType(int bagType) {
        this.bagType = bagType;
    }

    public String getTargetDisOrgCode() {
        return targetDisOrgCode;
    }

    public void setTargetDisOrgCode(String targetDisOrgCode) {
        this.targetDisOrgCode = targetDisOrgCode;
    }

    public List<String> getSubWaybillNoList() {
        return subWaybillNoList;
    }

    public void setSubWaybillNoList(List<String> subWaybillNoList) {
        this.subWaybillNoList = subWaybillNoList;
    }

    /**
     * Returns the stored PdaSite list itself, so edits to it change this object's state.
     */
    public List<PdaSite> getNextOrgList() {
        return nextOrgList;
    }

    public void setNextOrgList(List<PdaSite> nextOrgList) {
        this.nextOrgList = nextOrgList;
    }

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

    public List<TaskDispatchCarLine> getDispatchNoList() {
        return dispatchNoList;
    }

    public void setDispatchNoList(List<TaskDispatchCarLine> dispatchNoList) {
        this.dispatchNoList = dispatchNoList;
    }

    public String getMaterialNo() {
        return materialNo;
    }

    /**
     * After setMaterialNo(null), the getter returns null instead of the empty-string default; the
     * same holds for setPackageTaskNo.
     */
    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
    }

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }
}
