/*
 * Holds paging and filter values for a query of held goods: a page position, a page size, a
 * waybill or label number, a creation date and a hold reason, with plain accessors and a toString
 * for logging.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class KeepStorageQueryReq implements Serializable {
    /**
     * Pages start at 1 here, so a caller that never sets it asks for the first page.
     */
    private int pageNo=1;
    /**
     * Defaults to 100 rows per page; neither setter checks the range it is given, so zero or
     * negative values are stored as passed.
     */
    private int pageSize=100;
    /**
     * 运单/货签号
     */
    private String ewbNoOrHEwbNo;
    /**
     * YYYY-MM-DD
     */
    private String gmtCreate;
    /**
     * 扣货原因
     */
    private String keepCause;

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

    public String getEwbNoOrHEwbNo() {
        return ewbNoOrHEwbNo;
    }

    public void setEwbNoOrHEwbNo(String ewbNoOrHEwbNo) {
        this.ewbNoOrHEwbNo = ewbNoOrHEwbNo;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getKeepCause() {
        return keepCause;
    }

    public void setKeepCause(String keepCause) {
        this.keepCause = keepCause;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and string fields print inside single quotes, so an
        // unset keepCause shows as keepCause='null'.
        return "KeepStorageQueryReq{" +
                "pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                ", ewbNoOrHEwbNo='" + ewbNoOrHEwbNo + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", keepCause='" + keepCause + '\'' +
                '}';
    }
}
