/*
 * Holds one entry of a scan history page: the waybill and piece numbers, who created it by code
 * and name, when it was created as a string, and the scan type.
 */
package com.valretro.pdaunity.modle.remote;

import java.io.Serializable;

/**
 * 扫描记录
 */
public class PdaScanPage implements Serializable {

    //运单号
    private String ewbNo;

    //单件号
    private String hewbNo;

    //创建人
    private String createBy;

    //创建人姓名
    private String createByName;

    //创建时间
    private String gmtCreateStr;

    //扫描类型
    private int scanType;

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    /**
     * createBy and createByName are set separately, so the name is not derived from the code.
     */
    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getGmtCreateStr() {
        return gmtCreateStr;
    }

    public void setGmtCreateStr(String gmtCreateStr) {
        this.gmtCreateStr = gmtCreateStr;
    }

    /**
     * An int that starts at 0; this class gives no meaning to its values.
     */
    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getCreateByName() {
        return createByName;
    }

    public void setCreateByName(String createByName) {
        this.createByName = createByName;
    }
}
