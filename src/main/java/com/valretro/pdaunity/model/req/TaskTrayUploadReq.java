/*
 * Upload request sent when cargo is scanned onto a tray. It bundles the scan header (time, source,
 * device, operator, site, platform), the scanned dispatch or material and car line, loaders, sub
 * waybill details, the next transfer site and car-line data. It also holds two flags that switch
 * behaviour. Every field starts null except the two booleans.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class TaskTrayUploadReq implements Serializable {

    private String dispatchNo;//派车单/扫描材料

    private String carLine;//扫描车牌

    private String scanTime;//	扫描时间

    /**
     * Unlike TaskLoadRepealReq, no default is set here, so dataSource stays null unless the caller
     * sets it.
     */
    private String dataSource;//	单据来源

    private String scanEquipmentNo;//	机械编号

    private String scanOperatorNo;//	扫描人编号

    private String scanOperatorName;//	扫描人名称

    private String currentOrgCode;//	扫描网点代码

    private String currentOrgName;//扫描网点名称

    private String balconyNo;//月台号

    /**
     * The lists in this class store the caller's reference without copying and stay null until
     * set, so an empty list and a missing list are distinct states.
     */
    private List<ScanEmployee> loaderList;//装卸人员

    /**
     * Holds detailed sub waybill entries, while subEwbNoList below carries plain sub waybill
     * numbers as strings. The two lists are set independently, and nothing here keeps them in
     * step.
     */
    private List<TaskDispatchSubEwbNoReq> subEwbDetailList;//子母单信息

    //	下一中转网点code
    private String nextOrgCode;

    //	下一中转网点名称
    private String nextOrgName;

    /**
     * Holds the same element type as dispatchList in TaskWaybillReq; it is stored by reference and
     * is null until set.
     */
    private List<TaskDispatchCarLine> dispatchList;//是否将数据加入待排车线体

    /**
     * A primitive boolean, so it defaults to false: a request that never calls setUnBind asks for
     * no unbinding.
     */
    private boolean unBind;//是否解绑

    /**
     * Defaults to true, so the waybill lookup is on unless a caller explicitly sets false; unlike
     * unBind, leaving it out turns the behaviour on.
     */
    private boolean searchWaybillFlag = true;//是否查询运单

    private List<String> subEwbNoList;//子单号清单

    /**
     * The tray number is kept as a plain string, and no format is checked.
     */
    private String trayNo;

    public  String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo( String trayNo) {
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

    public  String getCarLine() {
        return carLine;
    }

    public void setCarLine( String carLine) {
        this.carLine = carLine;
    }

    public  String getScanTime() {
        return scanTime;
    }

    public void setScanTime( String scanTime) {
        this.scanTime = scanTime;
    }

    public  String getDataSource() {
        return dataSource;
    }

    public void setDataSource( String dataSource) {
        this.dataSource = dataSource;
    }

    public  String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo( String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public  String getScanOperatorNo() {
        return scanOperatorNo;
    }

    public void setScanOperatorNo( String scanOperatorNo) {
        this.scanOperatorNo = scanOperatorNo;
    }

    public  String getScanOperatorName() {
        return scanOperatorName;
    }

    public void setScanOperatorName( String scanOperatorName) {
        this.scanOperatorName = scanOperatorName;
    }

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public  String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName( String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public  String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo( String balconyNo) {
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

    public List<TaskDispatchCarLine> getDispatchList() {
        return dispatchList;
    }

    public void setDispatchList(List<TaskDispatchCarLine> dispatchList) {
        this.dispatchList = dispatchList;
    }

    public boolean isUnBind() {
        return unBind;
    }

    public void setUnBind(boolean unBind) {
        this.unBind = unBind;
    }

    public boolean isSearchWaybillFlag() {
        return searchWaybillFlag;
    }

    public void setSearchWaybillFlag(boolean searchWaybillFlag) {
        this.searchWaybillFlag = searchWaybillFlag;
    }
}
