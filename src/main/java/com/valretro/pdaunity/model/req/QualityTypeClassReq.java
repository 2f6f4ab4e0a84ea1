/*
 * Holds three text values, typeLevel, parentId and isUseAuth, each stored and returned unchanged
 * and null until set; no format or range is enforced on any of them.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class QualityTypeClassReq implements Serializable {
    private String typeLevel;
    private String parentId;
    private String isUseAuth;

    public String getTypeLevel() {
        return typeLevel;
    }

    public void setTypeLevel(String typeLevel) {
        this.typeLevel = typeLevel;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getIsUseAuth() {
        return isUseAuth;
    }

    public void setIsUseAuth(String isUseAuth) {
        this.isUseAuth = isUseAuth;
    }
}
