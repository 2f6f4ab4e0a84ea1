/*
 * Serializable paging query for scan records. It filters by a scanned number, creator, equipment,
 * an integer scan type and a creation date string, and adds a page number and page size.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;

/**
 * 运单扫码记录
 */
public class ScanRecordPageReq implements Serializable {

    //    扫码运单号
    private String ewbNoOrHEwbNo;

    //    扫码人
    private String createBy;
    //    扫码设备
    private String scanEquipment;
    //    扫码类型
    private int scanType;
    //   扫码日期
    private String gmtCreate;

    /**
     * Both paging values are primitive ints that default to 0 and are not range-checked, so a
     * request that never sets them carries page 0 with size 0.
     */
    private int pageNo;
    private int pageSize;

    public String getEwbNoOrHEwbNo() {
        return ewbNoOrHEwbNo;
    }

    public void setEwbNoOrHEwbNo(String ewbNoOrHEwbNo) {
        this.ewbNoOrHEwbNo = ewbNoOrHEwbNo;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getScanEquipment() {
        return scanEquipment;
    }

    public void setScanEquipment(String scanEquipment) {
        this.scanEquipment = scanEquipment;
    }

    public int getScanType() {
        return scanType;
    }

    /**
     * An unset scan type reads 0, which cannot be told apart from an explicit 0.
     */
    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    /**
     * The date is a plain string; no format is parsed or enforced here.
     */
    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
