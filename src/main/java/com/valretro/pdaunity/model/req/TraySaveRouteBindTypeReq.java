/*
 * Saves how a tray is bound to its route: the tray number, the scanning device, the end
 * organization's code and name, and the bind type.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 托盘路由绑定类型保存
 */
public class TraySaveRouteBindTypeReq implements Serializable {

    private String trayNo;
    private String scanEquipmentNo;
    private String endOrgCode;
    private String endOrgName;
    /**
     * A primitive int defaulting to 0 when not set; LoadTaskRepealTray documents the values 1 and
     * 2 for a field of the same name, and this setter accepts any int.
     */
    private int bindType;//绑定类型

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public void setEndOrgCode(String endOrgCode) {
        this.endOrgCode = endOrgCode;
    }

    public void setEndOrgName(String endOrgName) {
        this.endOrgName = endOrgName;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
}
