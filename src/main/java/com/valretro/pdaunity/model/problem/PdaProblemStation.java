/*
 * Holds three separately settable lists of PdaSite entries, one for dynamic routes, one for
 * planned routes and one for default sites, with no logic tying them together.
 */
package com.valretro.pdaunity.model.problem;

import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class PdaProblemStation implements Serializable {

    /**
     * 站点列表-动态路由
     */
    private List<PdaSite> trackDynamicRoutes;

    /**
     * 站点列表-计划路由
     */
    private List<PdaSite> trackPlanRoutes;

    /**
     * 默认的站点
     */
    private List<PdaSite> defaultSites;


    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this object; it is
     * null until set.
     */
    public List<PdaSite> getTrackDynamicRoutes() {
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
