/*
 * Paged query request for repackage task records, carrying a page index and size, a barcode to
 * match, the device and site codes, and the last record id. Page index and page size are ints, so
 * they start at 0, while the string fields start null.
 */
package com.valretro.pdaunity.activity.parcel.entity;

import java.io.Serializable;

/**
 * 二次称重/复秤
 * 查询 复称任务标识（单号） 信息
 **/
public class RepackageRecordReq implements Serializable {

    /**
     * 当前页码，默认：0
     */
    private int pageIndex;

    /**
     * 页面大小
     */
    private int pageSize;

    /**
     * 条码
     */
    private String queryNo;

    /**
     * 设备编号
     */
    private String equipCode;

    /**
     * 数据主键Id
     */
    private String lastId;

    /**
     * 站点编码
     */
    private String orgCode;

    public RepackageRecordReq() {
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * pageSize gets no default here, so a request built without setPageSize carries a size of 0.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getQueryNo() {
        return queryNo;
    }

    public void setQueryNo(String queryNo) {
        this.queryNo = queryNo;
    }

    public String getEquipCode() {
        return equipCode;
    }

    public void setEquipCode(String equipCode) {
        this.equipCode = equipCode;
    }

    public String getLastId() {
        return lastId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    /**
     * setLastId sits apart from getLastId, after the site code accessors; both work on the same
     * lastId field.
     */
    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
