/*
 * Read-only site record from the network-wide site list: code, name, type and nature, all strings.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/**
 * 全网网点
 */
public class PdaAllSite implements Serializable {

    private String orgCode;
    private String orgName;
    /**
     * A string, so compare it with equals against the PdaSiteTypeEnum value.
     */
    private String orgType;//网点类型，见 PdaSiteTypeEnum
    private String orgNature;//网点性质

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgType() {
        return orgType;
    }

    public String getOrgNature() {
        return orgNature;
    }
}
