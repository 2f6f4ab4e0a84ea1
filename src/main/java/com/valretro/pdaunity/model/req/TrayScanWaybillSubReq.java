/*
 * Sub waybill scan request for a tray, holding the scanned sub waybill number and the site code.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class TrayScanWaybillSubReq implements Serializable {
    //子母单号
    private String subEwbNo;

    //网点编码
    private String currentOrgCode;

    public  String getSubEwbNo() {
        return subEwbNo;
    }

    public void setSubEwbNo( String subEwbNo) {
        this.subEwbNo = subEwbNo;
    }

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    /**
     * The parameter is called orgCode, but its value is stored in currentOrgCode.
     */
    public void setCurrentOrgCode( String orgCode) {
        this.currentOrgCode = orgCode;
    }
}
