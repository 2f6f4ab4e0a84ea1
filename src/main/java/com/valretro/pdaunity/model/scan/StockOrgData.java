/*
 * Holds the code and name of the site where a waybill is currently in stock, as a plain pair with
 * getters and setters.
 */
package com.valretro.pdaunity.model.scan;

import java.io.Serializable;

/**
 * 运单所在库存网点（到件扫描的上一站）
 */
public class StockOrgData implements Serializable {

    /**
     * Code and name are set independently; nothing keeps them consistent.
     */
    private String stockOrgCode; // 库存网点编码
    private String stockOrgName; // 库存网点名称

    public String getStockOrgCode() {
        return stockOrgCode;
    }

    public void setStockOrgCode(String stockOrgCode) {
        this.stockOrgCode = stockOrgCode;
    }

    public String getStockOrgName() {
        return stockOrgName;
    }

    public void setStockOrgName(String stockOrgName) {
        this.stockOrgName = stockOrgName;
    }
}
