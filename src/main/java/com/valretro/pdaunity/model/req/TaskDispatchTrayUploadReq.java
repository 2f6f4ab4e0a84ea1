/*
 * Gathers what is needed to upload a tray against a dispatch: tray and target tray numbers,
 * dispatch number and car line, data source, scanning device, operator, current, next and end
 * organizations, scan time, balcony number, license plate, loaders and a bind type. Sub-waybills
 * can be given three ways at once: as plain numbers in subEwbNoList, as TaskDispatchSubEwbNoReq
 * details in subEwbDetailList, or as one detail in subEwbDetail. Each field is a plain property
 * with a getter and setter and no validation, and no field has an explicit initial value.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class TaskDispatchTrayUploadReq implements Serializable {
    private String trayNo;
    private String dispatchNo;
    private String carLine;
    /**
     * 数据来源(WEB/代发)
     */
    private String dataSource;
    private String scanEquipmentNo;
    private String scanOperatorName;
    private String scanOperatorNo;
    private String currentOrgCode;
    private String currentOrgName;
    private String scanTime;
    private String balconyNo;
    private List<ScanEmployee> loaderList;
    /**
     * Plain sub-waybill numbers; this class does not check that they match the entries in
     * subEwbDetailList or subEwbDetail.
     */
    private List<String> subEwbNoList;
    /**
     * Null until set; the setter stores the caller's list reference without copying it.
     */
    private List<TaskDispatchSubEwbNoReq> subEwbDetailList;
    private String nextOrgCode;
    private String nextOrgName;
    /**
     * A second tray number stored next to trayNo; the class does not compare or relate the two.
     */
    private String targetTrayNo;
    /**
     * A single detail, held apart from subEwbDetailList and not added to it.
     */
    private TaskDispatchSubEwbNoReq subEwbDetail;
    private String licensePlate;

    /**
     * End organization code and name are independent of nextOrgCode and nextOrgName; none of them
     * is derived from another.
     */
    private String endOrgCode;

    private String endOrgName;
    /**
     * 补绑标识（0或空则为直接绑定，1则为补绑）
     */
    private int bindType;
    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public List<String> getSubEwbNoList() {
        return subEwbNoList;
    }

    public void setSubEwbNoList(List<String> subEwbNoList) {
        this.subEwbNoList = subEwbNoList;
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

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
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

    public List<TaskDispatchSubEwbNoReq> getSubEwbDetailList() {
        return subEwbDetailList;
    }

    public void setSubEwbDetailList(List<TaskDispatchSubEwbNoReq> subEwbDetailList) {
        this.subEwbDetailList = subEwbDetailList;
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

    public String getTargetTrayNo() {
        return targetTrayNo;
    }

    public void setTargetTrayNo(String targetTrayNo) {
        this.targetTrayNo = targetTrayNo;
    }

    public TaskDispatchSubEwbNoReq getSubEwbDetail() {
        return subEwbDetail;
    }

    public void setSubEwbDetail(TaskDispatchSubEwbNoReq subEwbDetail) {
        this.subEwbDetail = subEwbDetail;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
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

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
}
