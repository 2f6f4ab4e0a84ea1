/*
 * Missed unload scan request carrying one sub waybill number, the scanning site and a list of
 * dispatch numbers. The list is held by the reference given, so it may be null or empty exactly as
 * the caller passed it.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class TaskUnLoadMissScanReq implements Serializable {

    private List<String> dispatchNoList;//派车单清单

    private String subWaybillNo;//装车子单号

    private String currentOrgCode;//扫描网点

    public List<String> getDispatchNoList() {
        return dispatchNoList;
    }

    public void setDispatchNoList(List<String> dispatchNoList) {
        this.dispatchNoList = dispatchNoList;
    }

    public  String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo( String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }
}
