/*
 * Request body for repealing load scans. It has one header saying who scanned, where, when and
 * with which device, plus a list of per-item TaskLoadRepealScanData entries. All fields are plain
 * mutable values, and only dataSource has a default.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class TaskLoadRepealReq implements Serializable {

    /**
     * The time is kept as a String, so its format is whatever the caller sets; nothing here parses
     * or checks it.
     */
    private String scanTime;//	扫描时间

    /**
     * Defaults to "PDA", so a caller that never calls setDataSource still sends that value;
     * calling setDataSource(null) clears it.
     */
    private String dataSource="PDA";//	单据来源

    private String scanEquipmentNo;//	机械编号

    private String scanOperatorNo;//	扫描人编号

    private String scanOperatorName;//	扫描人名称

    private String currentOrgCode;//	扫描网点代码

    private String currentOrgName;//	扫描网点名称


    /**
     * The setter stores the caller's list reference without copying it. The field stays null until
     * set, so readers must handle a missing list as well as an empty one.
     */
    private List<TaskLoadRepealScanData> scanDataReqList;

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

    public List<TaskLoadRepealScanData> getScanDataReqList() {
        return scanDataReqList;
    }

    public void setScanDataReqList(List<TaskLoadRepealScanData> scanDataReqList) {
        this.scanDataReqList = scanDataReqList;
    }
}
