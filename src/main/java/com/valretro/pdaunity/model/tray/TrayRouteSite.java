/*
 * Holds the next-route stations of a tray waybill as a list of PdaSite, which stays null until
 * setNextRouteList is called.
 */
package com.valretro.pdaunity.model.tray;

import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

/**
 * 托盘运单的下一路由（目的站点）
 */
public class TrayRouteSite implements Serializable {

    private List<PdaSite> nextRouteList; // 下一路由站点

    public List<PdaSite> getNextRouteList() {
        return nextRouteList;
    }

    public void setNextRouteList(List<PdaSite> nextRouteList) {
        this.nextRouteList = nextRouteList;
    }
}
