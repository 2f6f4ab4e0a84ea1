/*
 * Holds a list of dispatch numbers with the current org code and business type. Unlike
 * DispatchPlanReq it does not extend DispatchReq, so it has no paging fields.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class DispatchPreWaybillReq implements Serializable {
    /**
     * The setter stores the reference the caller passes in and the getter returns that same
     * reference; the field is null until set.
     */
    private List<String> dispatchNoList;
    private String currentOrgCode;
    private String businessType;

    public List<String> getDispatchNoList() {
        return dispatchNoList;
    }

    public void setDispatchNoList(List<String> dispatchNoList) {
        this.dispatchNoList = dispatchNoList;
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
}
