/*
 * Request to create a tray stock-take plan for one organisation, recording its code, name and
 * creator. It is filled through setters only, with no getters.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 新增托盘盘点计划
 */
public class AddTrayTakeStockPlanReq implements Serializable {

    private String orgCode;
    private String orgName;
    private String creator;//创建人

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }
}
