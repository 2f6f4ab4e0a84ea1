/*
 * Carries a stock-in request: the current org code and the sub waybill numbers to record there,
 * with a toString for logs.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 运单入库请求参数
 */
public class OnlineWaybillSubStockReq implements Serializable {
    private String currentOrgCode;
    private List<String> subWaybillNoList;

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public List<String> getSubWaybillNoList() {
        return subWaybillNoList;
    }

    public void setSubWaybillNoList(List<String> subWaybillNoList) {
        this.subWaybillNoList = subWaybillNoList;
    }

    @Override
    public String toString() {
        // The list prints through its own toString, so two entries show as [A1, A2], and a null
        // list prints as null.
        return "OnlineWaybillSubStockReq{" +
                "currentOrgCode='" + currentOrgCode + '\'' +
                ", subWaybillNoList=" + subWaybillNoList +
                '}';
    }
}
