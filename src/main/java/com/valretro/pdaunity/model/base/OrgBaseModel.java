/*
 * Holds an organisation code and name that are written through setters; no getters are defined
 * here.
 */
package com.valretro.pdaunity.model.base;

import java.io.Serializable;

/**
 * 带组织信息的基础模型
 */
public class OrgBaseModel implements Serializable {

    private String orgCode;
    private String orgName;

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
