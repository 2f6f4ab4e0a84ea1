/*
 * Query for whether a waybill is in stock at an organisation, with an in-transit switch and a
 * query type.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 运单在库查询
 */
public class OnlineWaybillStockReq implements Serializable {

    private String waybillNo;
    /**
     * Held as a String, not a boolean, so it carries whatever text the caller sets, or null.
     */
    private String isContainsTransit;//是否包含在途
    private String orgCode;
    private String queryType;//查询类型

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public void setIsContainsTransit(String isContainsTransit) {
        this.isContainsTransit = isContainsTransit;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }
}
