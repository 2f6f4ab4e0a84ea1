/*
 * Holds the search inputs for a pre-stowage dispatch lookup: a search string that may be an org
 * code or part of a name, a start and end org for the route, and a business type, each null until
 * set.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class PreStowageDispatchReq implements Serializable {
    /**
     * 网点编码或者模糊名称
     */
    private String searchStr;
    /**
     * 线路起始
     */
    private String startOrgCode;
    /**
     * 线路结束
     */
    private String endOrgCode;
    /**
     * 业务类型
     */
    private String businessType;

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
     * Business type is free text here; any value, including null, is stored as given without a
     * check against known types.
     */
    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
}
