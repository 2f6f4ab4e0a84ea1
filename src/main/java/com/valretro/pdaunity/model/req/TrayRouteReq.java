/*
 * Tray route request holding a tray number, an int bindType and the site's org code.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class TrayRouteReq implements Serializable {

    private String trayNo;
    /**
     * A primitive int, so it reads 0 until set; nothing here restricts the values it may take.
     */
    private int bindType;
    //网点编码
    private String orgCode;




    public  String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo( String trayNo) {
        this.trayNo = trayNo;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public  String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode( String orgCode) {
        this.orgCode = orgCode;
    }
}
