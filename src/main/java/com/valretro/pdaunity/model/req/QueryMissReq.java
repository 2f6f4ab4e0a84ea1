/*
 * Carries the lookup keys for a missing-item query: a dispatch number, an hewb number and the org
 * that sent the vehicle, each null until set.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class QueryMissReq implements Serializable{

    private String dispatchNo;
    /**
     * currentOrgCode is declared further down between the accessors; field position has no effect
     * on how these accessors behave.
     */
    private String hewbNo;

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    /**
     * 发车网点
     *
     */
    private String currentOrgCode;

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }
}
