/*
 * Asks for the in-warehouse state of several sub-waybills scanned at one site, sending the site
 * code and the list of numbers.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;
import java.util.List;

/**
 * Description 尾程交接在线 获取运单在仓状态 请求实体
 */
public class OnlineWaybillSubStockReq implements Serializable {

    /**
     * 当前站点编码
     */
    private String currentOrgCode;              //当前站点编码

    /**
     * 扫条数据多个子运单号
     */
    private List<String> subWaybillNoList;  //扫条数据多个子运单号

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
        // Relies on the list's own toString, so two numbers print as [a, b] and an unset list
        // prints as null.
        return "OnlineWaybillSubStockReq{" +
                "currentOrgCode='" + currentOrgCode + '\'' +
                ", subWaybillNoList=" + subWaybillNoList +
                '}';
    }
}
