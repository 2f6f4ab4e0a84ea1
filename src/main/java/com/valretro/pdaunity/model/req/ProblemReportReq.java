/*
 * Query for one problem-parcel waybill by its number at the current organisation. It has setters
 * only.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 问题件运单查询
 */
public class ProblemReportReq implements Serializable {

    private String ewbNo;
    private String currentOrgCode;

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }
}
