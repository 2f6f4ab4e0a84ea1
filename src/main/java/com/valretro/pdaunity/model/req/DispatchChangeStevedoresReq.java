/*
 * Carries a dispatchNo, businessType, currentOrgCode and a list of strings for one change request,
 * with plain getters and setters.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class DispatchChangeStevedoresReq implements Serializable {
    private String dispatchNo;
    private String businessType;
    private String currentOrgCode;
    /**
     * The setter keeps the caller's list reference rather than a copy, and the getter hands back
     * that same reference, so later changes to the list show through here. The field is null until
     * set.
     */
    private List<String> loadingAndUnloadingManList;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public List<String> getLoadingAndUnloadingManList() {
        return loadingAndUnloadingManList;
    }

    public void setLoadingAndUnloadingManList(List<String> loadingAndUnloadingManList) {
        this.loadingAndUnloadingManList = loadingAndUnloadingManList;
    }
}
