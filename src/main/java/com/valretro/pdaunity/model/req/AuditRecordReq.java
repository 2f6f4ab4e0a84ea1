/*
 * Query for waybill-change audit records, filtered by organisation, status, recent days and type,
 * with paging.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 改单审核记录查询
 */
public class AuditRecordReq implements Serializable {

    private String orgCode;
    /**
     * Holds the string code of an AuditStatusEnum constant, such as the getValue of AWAIT_AUDIT.
     */
    private String auditStatus;//审核状态，见 AuditStatusEnum
    /**
     * Kept as a String, so a day count such as 7 is set as "7".
     */
    private String withinDays;//最近天数
    private String type;//查询类型
    /**
     * The paging ints default to 0 unless set.
     */
    private int pageIndex;
    private int pageSize;

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setWithinDays(String withinDays) {
        this.withinDays = withinDays;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
