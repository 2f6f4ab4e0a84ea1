/*
 * Groups a batch of RepealSubWaybillModel entries with the dispatch number, car line, operator,
 * current organization and scanning device they belong to. All properties are plain getters and
 * setters. dataSource is preset, so a caller that leaves it alone sends the PDA source value. The
 * operator, organization and equipment fields are declared after the dispatch-number accessors,
 * but they are ordinary instance fields and behave like the rest.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.center.RepealSubWaybillModel;

import java.io.Serializable;
import java.util.List;

public class RepealScanBatchReq implements Serializable {

    /**
     * 运单信息
     */
    private List<RepealSubWaybillModel> realTimeEnTruckSubList;
    // 任务单号
    private String dispatchNo;
    private String carLine;

    /**
     * 数据来源 PDA
     */
    private String dataSource = "PDA";

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    private String scanOperatorNo;
    private String scanOperatorName;
    private String currentOrgCode;
    private String currentOrgName;
    private String scanEquipment;

    public String getCarLine() {
        return carLine;
    }

    public void setCarLine(String carLine) {
        this.carLine = carLine;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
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

    public List<RepealSubWaybillModel> getRealTimeEnTruckSubList() {
        return realTimeEnTruckSubList;
    }

    public void setRealTimeEnTruckSubList(List<RepealSubWaybillModel> realTimeEnTruckSubList) {
        this.realTimeEnTruckSubList = realTimeEnTruckSubList;
    }
}
