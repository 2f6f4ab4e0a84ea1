/*
 * Identifies one scanned item inside an AssScanRecordReq by waybill number, sub-waybill number,
 * operator id and dispatch number. It holds none of the site or chute context, which the enclosing
 * request carries.
 */
package com.valretro.pdaunity.model.autoSort;

import java.io.Serializable;

public class AssScanRecordSub implements Serializable {
    private String waybillNo;
    private String subWaybillNo;
    private String operateId;
    private String dispatchNo;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public String getOperateId() {
        return operateId;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }
}
