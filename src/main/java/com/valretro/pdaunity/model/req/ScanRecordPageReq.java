/*
 * Describes one page of a scan-record lookup. It filters by waybill number, creator, scanning
 * device, scan type and creation time, and pages by page number and size plus a lastId marker. It
 * is a plain serializable bean with unchecked getters and setters.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class ScanRecordPageReq implements Serializable {
    private String ewbNoOrHEwbNo;
    private String createBy;
    private String scanEquipment;
    /**
     * scanType, pageNo and pageSize are ints, so they read 0 when not set, and no setter in this
     * class rejects zero or negative values.
     */
    private int scanType;
    private String gmtCreate;
    private int pageNo;
    private int pageSize;
    /**
     * Kept as a String that is null when unset, and separate from pageNo; this class does not tie
     * the two together.
     */
    private String lastId;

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

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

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

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
