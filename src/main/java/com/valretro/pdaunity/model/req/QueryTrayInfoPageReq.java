/*
 * Paged query for tray information by tray number or sub-waybill number. It adds a next-stop
 * option, the organisation, paging, and switches for paging and stock search.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 托盘信息分页查询
 */
public class QueryTrayInfoPageReq implements Serializable {

    private String trayNo;//托盘号
    private String hewbNo;//子单号
    /**
     * Holds the getValue text of a TrayOperatesEnum constant, for example "CALCULATE_NEXT_ORG".
     */
    private String operates;//见 TrayOperatesEnum
    private String orgCode;
    private String orgName;
    /**
     * flag and pageFlag are boxed Booleans, so they can stay null (unset). searchStockFlag is a
     * primitive and defaults to false instead.
     */
    private Boolean flag;
    private Boolean pageFlag;//是否分页
    /**
     * pageIndex and pageSize are primitives and stay 0 unless set.
     */
    private int pageIndex;
    private int pageSize;
    private boolean searchStockFlag;//是否查询库存

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public void setOperates(String operates) {
        this.operates = operates;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public void setPageFlag(Boolean pageFlag) {
        this.pageFlag = pageFlag;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSearchStockFlag(boolean searchStockFlag) {
        this.searchStockFlag = searchStockFlag;
    }
}
