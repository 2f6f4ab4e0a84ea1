/*
 * Base for dispatch queries, holding the dispatch number, current site code and business type.
 * DispatchBagReq and DispatchPlanReq extend it, and because it is Serializable, they are too.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;

public class DispatchReq implements Serializable {
    /**
     * 业务单号
     */
    private String dispatchNo;

    /**
     * 当前站点编码
     */
    private String currentOrgCode;

    /**
     * 业务类型
     */
    private String businessType;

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

    /**
     * Returns the raw string. No check of its value is made here.
     */
    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
}
