/*
 * Stock-in-network query carrying the scanning site's code and one scanned number that may be
 * either a master or a sub waybill number. Both strings stay null until set.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 在网查询
 */
public class WaybillStockReq implements Serializable {

    private String currentOrgCode;//扫描网点

    private String subWaybillNo;//扫描单号，可为主单号可为子单号

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public  String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo( String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }
}
