/*
 * Holds a site's org code together with a linit type and a linit site's id, name and code.
 */
package com.valretro.pdaunity.modle.remote;

/**
 * Unlike the other remote records, it does not implement Serializable.
 */
public class PdaLinitSite {

    private String orgCode;

    private String linitType;

    //linit网点id
    private String linitSiteId;

    //linit网点名称
    private String linitSiteName;

    //linit网点code
    private String linitSiteCode;

    public PdaLinitSite() {
    }

    /**
     * Fills the org code, type and linit site id; name and code stay null until set.
     */
    public PdaLinitSite(String orgCode, String linitType, String linitSiteId) {
        this.orgCode = orgCode;
        this.linitType = linitType;
        this.linitSiteId = linitSiteId;
    }

    /**
     * There is no getOrgCode. Both getSiteId and getSITE_ID read orgCode, and both setters write
     * it, so any of the four names reaches the same value.
     */
    public String getSiteId() {
        return orgCode;
    }

    public void setSiteId(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getSITE_ID() {
        return orgCode;
    }

    public void setSITE_ID(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getLinitType() {
        return linitType;
    }

    public void setLinitType(String linitType) {
        this.linitType = linitType;
    }

    public String getLinitSiteId() {
        return linitSiteId;
    }

    public void setLinitSiteId(String linitSiteId) {
        this.linitSiteId = linitSiteId;
    }

    public String getLinitSiteName() {
        return linitSiteName;
    }

    public void setLinitSiteName(String linitSiteName) {
        this.linitSiteName = linitSiteName;
    }

    public String getLinitSiteCode() {
        return linitSiteCode;
    }

    public void setLinitSiteCode(String linitSiteCode) {
        this.linitSiteCode = linitSiteCode;
    }
}
