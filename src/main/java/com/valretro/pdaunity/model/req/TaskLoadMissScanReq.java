/*
 * Carries the two inputs of a load missed-scan request: the raw scanned text and the scanning
 * site's org code. Both are plain strings with no defaults and no validation.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class TaskLoadMissScanReq implements Serializable {

    private String scanData;//扫描信息

    private String currentOrgCode;//扫描网点

    public  String getScanData() {
        return scanData;
    }

    public void setScanData( String scanData) {
        this.scanData = scanData;
    }

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }
}
