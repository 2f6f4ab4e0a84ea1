/*
 * Records one tray scan made during a stock-take: plan number, cycle, tray number, scan time, scan
 * type code and name, and whether the record has been uploaded. It extends OrgBaseModel and adds
 * only plain accessors.
 */
package com.valretro.pdaunity.model.trayStock;

import com.valretro.pdaunity.model.base.OrgBaseModel;

/**
 * Description :托盘盘点扫描信息详情实体类
 */
public class TrayTakeStockRecord extends OrgBaseModel {

    private String bizNo;       //盘点计划单号
    private String cycle;       //盘点周期
    private String trayNo;      //托盘号
    private String scanTime;    //扫描时间
    private String typeCode;    //扫描类型
    private String typeName;    //扫描类型名称
    /**
     * A new record starts as not uploaded; nothing in this class sets it to true except setUpload.
     */
    private boolean upload = false;   //是否已经上传

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public boolean isUpload() {
        return upload;
    }

    /**
     * Only flips the flag; it does not send or check anything.
     */
    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * The type code and type name are set independently, so keeping them consistent is left to the
     * caller.
     */
    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
