/*
 * Packages a batch of scans made offline for a dispatch: the list of OfflineDispatchScanModel
 * records, the device, a selected org, dispatch and car line, loader name, balcony and car
 * numbers, operator, a scan type code, the current org and a list of next sites. orgCode, orgName
 * and nextOrgList are declared after their accessors, which Java allows because field position in
 * a class body does not affect their use in methods. All accessors read or write the field
 * directly.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.center.OfflineDispatchScanModel;
import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class OfflineDispatchScanDataReq implements Serializable {
    /**订单数据*/
    private List<OfflineDispatchScanModel> subWaybillNoList;
    private String scanEquipmentNo;
    /**
     * selectOrgCode and selectOrgName are a separate pair from orgCode and orgName declared
     * further down; the two pairs are set independently and nothing here keeps them in step.
     */
    private String selectOrgCode;
    private String selectOrgName;
    private String dispatchNo;
    private String carLine;
    private String stevedoreName;
    private String balconyNo;
    private String carNo;
    private String scanOperator;
    /**
     * An unset scan type reads 0, the int default; this class defines no set of valid codes.
     */
    private int scanType;

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getScanOperator() {
        return scanOperator;
    }

    public void setScanOperator(String scanOperator) {
        this.scanOperator = scanOperator;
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

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getSelectOrgCode() {
        return selectOrgCode;
    }

    public void setSelectOrgCode(String selectOrgCode) {
        this.selectOrgCode = selectOrgCode;
    }

    public String getSelectOrgName() {
        return selectOrgName;
    }

    public void setSelectOrgName(String selectOrgName) {
        this.selectOrgName = selectOrgName;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public String getStevedoreName() {
        return stevedoreName;
    }

    public void setStevedoreName(String stevedoreName) {
        this.stevedoreName = stevedoreName;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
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

    public List<PdaSite> getNextOrgList() {
        return nextOrgList;
    }

    /**
     * Keeps the given list by reference, so later changes to it by the caller show in this
     * request.
     */
    public void setNextOrgList(List<PdaSite> nextOrgList) {
        this.nextOrgList = nextOrgList;
    }

    /**
     * 当前网点编码
     */
    private String orgCode;
    /**
     * 当前网点名称
     */
    private String orgName;
    /**
     * 下一站网点列表
     */
    private List<PdaSite> nextOrgList;

    public List<OfflineDispatchScanModel> getSubWaybillNoList() {
        return subWaybillNoList;
    }

    /**
     * Stores the scan list by reference; a null list stays null, and serializing this request
     * succeeds only if the list and its elements are serializable.
     */
    public void setSubWaybillNoList(List<OfflineDispatchScanModel> subWaybillNoList) {
        this.subWaybillNoList = subWaybillNoList;
    }

}
