/*
 * Describes merging several source trays into one target tray in a single upload, with the
 * organization, creator, time and scanning device attached. Unlike the single-tray merge request,
 * it carries only tray numbers, with no sub-waybill list and no whole-tray flag.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 批量合托上传
 */
public class TrayMergeBatchUploadReq implements Serializable {

    /**
     * Stored exactly as the caller sets it; duplicates, or the target tray appearing among the
     * sources, are not filtered out.
     */
    private List<String> sourceTrayNoList;//源托盘号
    private String targetTrayNo;//目标托盘号
    private String orgCode;
    private String orgName;
    private String creator;
    private String time;
    private String scanEquipmentNo;

    public void setSourceTrayNoList(List<String> sourceTrayNoList) {
        this.sourceTrayNoList = sourceTrayNoList;
    }

    public void setTargetTrayNo(String targetTrayNo) {
        this.targetTrayNo = targetTrayNo;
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

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }
}
