/*
 * Carries a paged query for held express parcels: waybill or tail numbers, an entry date and a
 * hold reason, plus the page number and page size.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;

/**
 * Description 快递保管查询 请求实体
 */
public class KeepStorageQueryReq implements Serializable {

    /**
     * Page numbers start at 1, so an untouched request asks for the first page.
     */
    private int pageNo = 1;       //当前页码
    /**
     * 100 rows per page unless setPageSize changes it. Any int is accepted.
     */
    private int pageSize = 100;     //每页大小

    /**
     * 运单号/尾单号 多个单号:分隔
     */
    private String ewbNoOrHEwbNo;

    /**
     * 快递进入封闭圈区日期
     */
    private String gmtCreate;

    /**
     * 保管原因-默认0全部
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

    /**
     * Several numbers go in one string joined by ':'. This class does not split them.
     */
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
        // Prints all five fields on one line with the String values in single quotes, so an unset
        // field shows as 'null'.
        return "KeepStorageQueryReq{" +
                "pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                ", ewbNoOrHEwbNo='" + ewbNoOrHEwbNo + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", keepCause='" + keepCause + '\'' +
                '}';
    }
    
}
