/*
 * Read-only organisation record for a center or site: code, name and type, all strings.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/**
 * 分拨、站点组织
 */
public class AuthTenantOrganize implements Serializable {

    private String orgCode;
    private String orgName;
    /**
     * The type is a string, so compare it with equals, for example against "201".
     */
    private String orgType;//组织类型 201/202

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgType() {
        return orgType;
    }
}
