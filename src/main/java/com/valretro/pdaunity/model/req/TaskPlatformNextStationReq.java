/*
 * Asks for the next station served by a platform. The request carries the current site's org code
 * and the platform number, both plain strings that stay null until set.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class TaskPlatformNextStationReq implements Serializable {

    private String currentOrgCode;//当前网点

    private String platformNo;//月台号


    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public  String getPlatformNo() {
        return platformNo;
    }

    public void setPlatformNo( String platformNo) {
        this.platformNo = platformNo;
    }
}
