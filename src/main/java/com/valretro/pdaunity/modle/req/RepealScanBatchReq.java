/*
 * Serializable request bean for a batch repeal of scans. It holds the dispatch number, car line,
 * data source, the operator's number and name, the current organization's code and name, the scan
 * equipment, and a list of RepealSubWaybillModel entries. All properties are plain getters and
 * setters; the only preset value is the data source.
 */
package com.valretro.pdaunity.modle.req;

import com.valretro.pdaunity.modle.center.RepealSubWaybillModel;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class is Serializable, every RepealSubWaybillModel placed in the list must also be
 * serializable for Java serialization of a populated request to succeed.
 */
public class RepealScanBatchReq implements Serializable {


    /**
     * 发车场(公司)编号
     */
    private String dispatchNo;

    /**
     * 车线
     */
    private String carLine;

    /**
     * 数据来源
     */
    private String dataSource="PDA";

    /**
     * 扫码操作人员工编号
     */
    private String scanOperatorNo;

    /**
     * 扫码操作人员名称
     */
    private String scanOperatorName;

    /**
     * 当前机构编码
     */
    private String currentOrgCode;

    /**
     * 当前机构名称
     */
    private String currentOrgName;

    /**
     * 扫码设备
     */
    private String scanEquipment;

    /**
     * 进车信息
     */
    private List<RepealSubWaybillModel> realTimeEnTruckSubList;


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

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Replaces the "PDA" default set at construction; passing null leaves the field null rather
     * than restoring the default, and the value differs in case from the "pda" default in
     * PrintLabelCPCLReq.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getScanOperatorNo() {
        return scanOperatorNo;
    }

    /**
     * Operator number and name are separate fields; setting one does not fill the other.
     */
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

    /**
     * Organization code and name are likewise set independently, with no check that they match.
     */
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

    public List<RepealSubWaybillModel> getRealTimeEnTruckSubList() {
        return realTimeEnTruckSubList;
    }

    /**
     * Keeps the caller's list itself, not a copy; an empty or null list is accepted as is.
     */
    public void setRealTimeEnTruckSubList(List<RepealSubWaybillModel> realTimeEnTruckSubList) {
        this.realTimeEnTruckSubList = realTimeEnTruckSubList;
    }
}
