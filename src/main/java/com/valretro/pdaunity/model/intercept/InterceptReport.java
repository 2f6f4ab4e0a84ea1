/*
 * Mutable bean for one intercepted-parcel report: the waybill number, the operating outlet code,
 * the operator and the action, each with a plain getter and setter.
 */
package com.valretro.pdaunity.model.intercept;

import java.io.Serializable;

/**
 * 拦截件上报
 */
public class InterceptReport implements Serializable {

    private String waybillNo; // 运单号
    private String orgCode; // 操作网点编码
    private String creator; // 操作人
    private String action; // 上报动作，如 INTERCEPTED

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getAction() {
        return action;
    }

    /**
     * Action is free text, and nothing here limits it to known values such as INTERCEPTED.
     */
    public void setAction(String action) {
        this.action = action;
    }
}
