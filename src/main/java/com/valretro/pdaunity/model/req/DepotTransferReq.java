/*
 * Looks up one waybill for a goods-transfer application, scoped to the current site code. It has
 * setters only.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 货调申请运单查询
 */
public class DepotTransferReq implements Serializable {

    private String waybillNo;
    private String siteCode;//当前网点编码

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }
}
