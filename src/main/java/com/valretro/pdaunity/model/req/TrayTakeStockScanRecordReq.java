/*
 * Take-stock scan record query. It extends OrgBaseModel with two string fields, bizNo and cycle,
 * on top of whatever that base class holds.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.base.OrgBaseModel;

public class TrayTakeStockScanRecordReq extends OrgBaseModel {
    private String bizNo;//巴枪编码
    private String cycle;//月台编号

    public  String getBizNo() {
        return bizNo;
    }

    public void setBizNo( String bizNo) {
        this.bizNo = bizNo;
    }

    public  String getCycle() {
        return cycle;
    }

    public void setCycle( String cycle) {
        this.cycle = cycle;
    }
}
