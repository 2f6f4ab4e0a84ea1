/*
 * Carries one scanned code's raw content together with the org code of the scanning site, through
 * plain getters and setters; both fields stay null until set.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class MaterialsScanReq implements Serializable {
    /**
     * 二维码内容
     */
    private String scanData;
    /**
     * 网点编码
     */
    private String currentOrgCode;

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }
}
