/*
 * Groups three lists of candidate sites for a problem report: the dynamic track route, the planned
 * route and the default sites. Each list is held by reference and is null until its setter is
 * called.
 */
package com.valretro.pdaunity.modle.problem;

import com.valretro.pdaunity.modle.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class PdaProblemStation implements Serializable {

    //轨迹动态路由网点
    private List<PdaSite> trackDynamicRoutes;
    //计划路由网点
    private List<PdaSite> trackPlanRoutes;
    //默认网点
    private List<PdaSite> defaultSites;


    /**
     * Returns the stored list itself, so the caller sees later changes made through it.
     */
    public  List<PdaSite> getTrackDynamicRoutes() {
        return trackDynamicRoutes;
    }

    public void setTrackDynamicRoutes(List<PdaSite> trackDynamicRoutes) {
        this.trackDynamicRoutes = trackDynamicRoutes;
    }

    public List<PdaSite> getTrackPlanRoutes() {
        return trackPlanRoutes;
    }

    public void setTrackPlanRoutes(List<PdaSite> trackPlanRoutes) {
        this.trackPlanRoutes = trackPlanRoutes;
    }

    public List<PdaSite> getDefaultSites() {
        return defaultSites;
    }

    public void setDefaultSites(List<PdaSite> defaultSites) {
        this.defaultSites = defaultSites;
    }
}
