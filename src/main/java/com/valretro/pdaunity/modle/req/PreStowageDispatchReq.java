/*
 * Carries the lookup for a dispatch container: a scanned main waybill number, start and end site
 * codes, and a business type string.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;

/**
 * Description 获取派送集装箱 请求实体
 */
public class PreStowageDispatchReq implements Serializable {

    private String searchStr;                           //扫条数据-主单号

    private String startOrgCode;                        //起始站点编码

    /**
     * The destination site code. Together with startOrgCode, it gives both ends of the route.
     */
    private String endOrgCode;                          //到达码站编码

    /**
     * 业务类型
     * 派件：ARRIVED_GOODS
     * 派送：DISPATCH
     */
    private String businessType;         //业务类型

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public String getStartOrgCode() {
        return startOrgCode;
    }

    public void setStartOrgCode(String startOrgCode) {
        this.startOrgCode = startOrgCode;
    }

    public String getEndOrgCode() {
        return endOrgCode;
    }

    public void setEndOrgCode(String endOrgCode) {
        this.endOrgCode = endOrgCode;
    }

    public String getBusinessType() {
        return businessType;
    }

    /**
     * Expects the text ARRIVED_GOODS or DISPATCH, though any String is stored.
     */
    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
}
