/*
 * Print lookup by document number, with an int that selects the document type as listed in
 * WaybillStockStatus.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 打印运单查询
 */
public class PrintQueryWaybill implements Serializable {

    private String searchValue;//查询单号
    /**
     * An int that defaults to 0 if not set.
     */
    private int searchType;//单据类型，见 WaybillStockStatus

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }
}
