/*
 * Base dispatch query bean with identifying strings, paging values and two flags. DispatchBagReq
 * and DispatchPlanReq extend it.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class DispatchReq implements Serializable {
    private String dispatchNo;
    private String currentOrgCode;
    private String businessType;
    /**
     * pageNo and pageSize are primitive ints that default to 0, and no setter checks for zero or
     * negative values.
     */
    private int pageNo;
    private int pageSize;
    // 是否查询子单号
    private boolean searchSubWaybill;
    /**
     * lastId is a separate string beside pageNo, and nothing here decides which of the two a
     * reader uses.
     */
    private String lastId;

    /**
     * Primitive boolean like searchSubWaybill, so it reads false until set; its accessors use the
     * is- prefix.
     */
    private boolean totalFlag;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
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

    public boolean isSearchSubWaybill() {
        return searchSubWaybill;
    }

    public void setSearchSubWaybill(boolean searchSubWaybill) {
        this.searchSubWaybill = searchSubWaybill;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public boolean isTotalFlag() {
        return totalFlag;
    }

    public void setTotalFlag(boolean totalFlag) {
        this.totalFlag = totalFlag;
    }
}
