/*
 * Serializable query parameters holding an hewbNo, the current organization code and a dispatch
 * number, exposed through plain getters and setters.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;

public class QueryMissReq implements Serializable {
    /**
     * Stored as given: null or blank values are not rejected and pass unchanged to whoever reads
     * the request.
     */
    private String hewbNo;
    private String currentOrgCode;//当前机构编码
    private String dispatchNo;//发车编号

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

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
