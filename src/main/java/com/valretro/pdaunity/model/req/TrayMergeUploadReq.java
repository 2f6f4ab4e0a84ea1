/*
 * Describes moving goods from one source tray to a target tray, either the listed sub-waybills or
 * the whole tray, along with the organization, creator and time.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 合托上传
 */
public class TrayMergeUploadReq implements Serializable {

    private String sourceTrayNo;//源托盘号
    private String targetTrayNo;//目标托盘号
    /**
     * Stored by reference; the caller's list is not copied, so later changes to it show up here.
     */
    private List<String> hewbNos;//子单号
    /**
     * A Boolean wrapper, so it stays null when never set, which is distinct from false; code that
     * unboxes it without a null check would throw a NullPointerException.
     */
    private Boolean allMerge;//是否整托合并
    private String orgCode;
    private String orgName;
    private String creator;
    private String time;

    public void setSourceTrayNo(String sourceTrayNo) {
        this.sourceTrayNo = sourceTrayNo;
    }

    public void setTargetTrayNo(String targetTrayNo) {
        this.targetTrayNo = targetTrayNo;
    }

    public void setHewbNos(List<String> hewbNos) {
        this.hewbNos = hewbNos;
    }

    public void setAllMerge(Boolean allMerge) {
        this.allMerge = allMerge;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
