/*
 * Holds a dispatch query with dispatchNo, currentOrgCode, businessType, two flags and paging ints.
 * It mirrors DispatchReq without extending it, using pageIndex where DispatchReq has pageNo, and
 * it has no lastId.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class DispatchTrayReq implements Serializable {
    private String dispatchNo;
    private String currentOrgCode;
    private String businessType;
    /**
     * pageSize and pageIndex are primitive ints that default to 0, and no setter rejects zero or
     * negative values.
     */
    private int pageSize;
    // 是否查询子单号
    private boolean searchSubWaybill;
    /**
     * Because this field is pageIndex, code that copies from a DispatchReq has to map pageNo onto
     * it by hand.
     */
    private int pageIndex;

    /**
     * totalFlag and searchSubWaybill are primitive booleans, false until set, and are read through
     * is-prefixed accessors.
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

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isTotalFlag() {
        return totalFlag;
    }

    public void setTotalFlag(boolean totalFlag) {
        this.totalFlag = totalFlag;
    }
}
