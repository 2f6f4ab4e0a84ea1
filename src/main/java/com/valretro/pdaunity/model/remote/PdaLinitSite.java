/*
 * Plain holder for one retention type entry that belongs to an organization. getSiteId/setSiteId
 * and getSITE_ID/setSITE_ID both read and write orgCode, so the organization code can be reached
 * under either name and the last setter called wins. The three-argument constructor fills
 * organization, type and id and leaves code and name null.
 */
package com.valretro.pdaunity.model.remote;

public class PdaLinitSite {

    private String linitSiteId;    // 滞留类型ID

    private String linitSiteCode;  // 滞留唯一编码

    private String linitSiteName;  // 滞留类型名称

    private String linitType;      // 唯一标记 与ScanCode一致

    private String orgCode;        // 所属部门/机构编码

    public PdaLinitSite() {
    }

    /**
     * Argument order is orgCode, linitType, linitSiteId, which differs from the field order;
     * swapping two of them would compile without error since all are Strings.
     */
    public PdaLinitSite(String orgCode, String linitType, String linitSiteId) {
        this.orgCode = orgCode;
        this.linitType = linitType;
        this.linitSiteId = linitSiteId;
    }

    /**
     * Returns orgCode; there is no separate site id field.
     */
    public String getSiteId() {
        return orgCode;
    }

    public void setSiteId(String orgCode) {
        this.orgCode = orgCode;
    }

    /**
     * Second accessor pair for the same orgCode field; a value written through setSiteId reads
     * back here and the reverse.
     */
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
