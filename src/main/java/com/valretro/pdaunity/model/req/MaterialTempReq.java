/*
 * Request to create temporary material codes: how many to create, of which material type, and for
 * which organisation.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 创建临时物资码
 */
public class MaterialTempReq implements Serializable {

    /**
     * A primitive int defaulting to 0, and nothing here rejects a zero or negative count.
     */
    private int num;//数量
    private String materialCode;//物资类型，见 MaterialEnum
    private String orgCode;
    private String orgName;

    public void setNum(int num) {
        this.num = num;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
