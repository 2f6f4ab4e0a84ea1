/*
 * Holds a dispatch record for display or printing: identifiers for the dispatch order, line,
 * vehicle and trailer, up to two drivers with phone numbers, print type and print user, owning
 * company, a remark, and a list of route entries. Each field is written and read only through its
 * own setter and getter, with no checks, defaults or derived values, so any field the producer
 * never sets reads back as null.
 */
package com.valretro.pdaunity.model.resp;

import com.valretro.pdaunity.model.center.RouteModel;

import java.util.List;

public class DispatchResp {

    /**
     * 调度单号
     */
    private String dispatchNo;

    /**
     * 线路名称
     */
    private String lineName;

    /**
     * 车牌号
     */
    private String licensePlate;

    /**
     * 挂车号
     */
    private String trailerPlate;

    /**
     * 驾驶员1
     */
    private String driver1Name;

    /**
     * 驾驶员1联系电话
     */
    private String driver1Mobile;

    /**
     * 驾驶员2
     */
    private String driver2Name;

    /**
     * 驾驶员2联系电话
     */
    private String driver2Mobile;

    /**
     * 打印类型名称
     */
    private String printTypeName;

    /**
     * 打印人名称
     */
    private String printUserName;

    /**
     * 调度单所属公司名称
     */
    private String belongCompanyName;

    /**
     * 备注
     */
    private String remark;

    /**
     * 配载路由信息
     */
    private List<RouteModel> transitList;

    /**
     * Returns whatever was last set, or null if the setter was never called; every getter in this
     * class behaves the same way.
     */
    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getTrailerPlate() {
        return trailerPlate;
    }

    public void setTrailerPlate(String trailerPlate) {
        this.trailerPlate = trailerPlate;
    }

    public String getDriver1Name() {
        return driver1Name;
    }

    public void setDriver1Name(String driver1Name) {
        this.driver1Name = driver1Name;
    }

    public String getDriver1Mobile() {
        return driver1Mobile;
    }

    public void setDriver1Mobile(String driver1Mobile) {
        this.driver1Mobile = driver1Mobile;
    }

    /**
     * The second driver's name and number are independent of the first; nothing here requires
     * driver 2 to be filled when driver 1 is, or the reverse.
     */
    public String getDriver2Name() {
        return driver2Name;
    }

    public void setDriver2Name(String driver2Name) {
        this.driver2Name = driver2Name;
    }

    public String getDriver2Mobile() {
        return driver2Mobile;
    }

    public void setDriver2Mobile(String driver2Mobile) {
        this.driver2Mobile = driver2Mobile;
    }

    public String getPrintTypeName() {
        return printTypeName;
    }

    public void setPrintTypeName(String printTypeName) {
        this.printTypeName = printTypeName;
    }

    public String getPrintUserName() {
        return printUserName;
    }

    public void setPrintUserName(String printUserName) {
        this.printUserName = printUserName;
    }

    public String getBelongCompanyName() {
        return belongCompanyName;
    }

    public void setBelongCompanyName(String belongCompanyName) {
        this.belongCompanyName = belongCompanyName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the stored list object itself, so adding or removing RouteModel entries through the
     * returned list changes this response.
     */
    public List<RouteModel> getTransitList() {
        return transitList;
    }

    /**
     * Keeps the caller's list by reference rather than copying it; passing null leaves the route
     * list null, not empty.
     */
    public void setTransitList(List<RouteModel> transitList) {
        this.transitList = transitList;
    }
}
