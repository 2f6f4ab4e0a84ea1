/*
 * Pairs a sub-waybill number with an org code. Both are plain strings that default to null and are
 * stored exactly as given, with no format check.
 */
package com.valretro.pdaunity.model.autoSort;

import java.io.Serializable;

public class SubWaybillInfo implements Serializable {
    private String subWaybillNo;
    private String orgCode;

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
