/*
 * Bundles one tray upload made while loading a vehicle: the dispatch and car line, the tray and
 * its scan time, the hewb entries and sub waybill numbers on it, the next and current org, the
 * scanning device and operator, the loaders and plate, plus a flag on whether waybill details are
 * looked up. Two fields start with defaults, dataSource as PDA and searchWaybillFlag as true, so a
 * caller sets them only to change those values. Every field is private and read or written by a
 * direct getter and setter pair with no checks or copying.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.activity.taskLoad.entity.HewbPackageTaskNo;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;

import java.io.Serializable;
import java.util.List;

public class LoadTaskTrayUploadReq implements Serializable {
    private String dispatchNo;
    private String carLine;
    private String trayNo;
    private String hasStrayType;
    /**
     * Scan time is text; no format is enforced here.
     */
    private String scanTime;
    /**
     * Holds HewbPackageTaskNo entries while subEwbNoList holds plain strings; both stay null until
     * set, so readers must handle null.
     */
    private List<HewbPackageTaskNo> hewbNoList;
    private List<String>subEwbNoList;
    /**
     * These name a single next org, alongside nextOrgList further down, which can carry several.
     */
    private String nextOrgCode;
    private String nextOrgName;

    /**
     * Preset to PDA, so every upload built from this class reports that source unless
     * setDataSource replaces it.
     */
    private String dataSource="PDA";
    /**
     * 扫描设备编号
     */
    private String scanEquipmentNo;
    /**
     * 扫描操作员工号
     */
    private String scanOperatorNo;
    /**
     * 扫描操作员名称
     */
    private String scanOperatorName;
    /**
     * 当前网点编码
     */
    private String currentOrgCode;
    /**
     * 当前网点名称
     */
    private String currentOrgName;

    /**
     * 装车阳台号
     */
    private String balconyNo;
    /**
     * 装卸人员
     */
    private List<ScanEmployee> loaderList;
    /**
     *
     * 车牌号
     */
    private String licensePlate;

    /**
     * 运单信息查询标志
     * <p>
     * 值：true / false
     * true：查询
     * false：不查询
     * </p>
     */
    private boolean searchWaybillFlag=true;


    /**
     * This list can name several next orgs; like the other lists it is stored and returned by
     * reference, so later changes to the caller's list show here.
     */
    private List<TaskFrontNextOrg> nextOrgList;

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public String getHasStrayType() {
        return hasStrayType;
    }

    public void setHasStrayType(String hasStrayType) {
        this.hasStrayType = hasStrayType;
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

    public List<String> getSubEwbNoList() {
        return subEwbNoList;
    }

    public void setSubEwbNoList(List<String> subEwbNoList) {
        this.subEwbNoList = subEwbNoList;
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

    /**
     * Stores the caller's list itself, not a copy; later edits to that list change what this
     * request carries.
     */
    public void setLoaderList(List<ScanEmployee> loaderList) {
        this.loaderList = loaderList;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public List<TaskFrontNextOrg> getNextOrgList() {
        return nextOrgList;
    }

    public void setNextOrgList(List<TaskFrontNextOrg> nextOrgList) {
        this.nextOrgList = nextOrgList;
    }

    public List<HewbPackageTaskNo> getHewbNoList() {
        return hewbNoList;
    }

    public void setHewbNoList(List<HewbPackageTaskNo> hewbNoList) {
        this.hewbNoList = hewbNoList;
    }

    public boolean isSearchWaybillFlag() {
        return searchWaybillFlag;
    }

    /**
     * The field starts true, so this setter matters only when a caller wants the waybill lookup
     * off and passes false.
     */
    public void setSearchWaybillFlag(boolean searchWaybillFlag) {
        this.searchWaybillFlag = searchWaybillFlag;
    }
}
