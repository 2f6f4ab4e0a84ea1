/*
 * One row of the amendment audit list: record id, waybill number, submitter, submitting outlet and
 * audit status. The status is stored as display text rather than a code, so a screen can show it
 * directly but can only compare it by string. Every field is a plain string and stays null until
 * it is set.
 */
package com.valretro.pdaunity.model.audit;

import java.io.Serializable;

/**
 * 改单审核记录
 */
public class AuditRecordModel implements Serializable {

    private String id; // 审核记录id
    private String waybillNo; // 运单号
    private String createdBy; // 提交人
    private String modifyOrgName; // 提交网点
    private String auditStatusName; // 审核状态名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifyOrgName() {
        return modifyOrgName;
    }

    public void setModifyOrgName(String modifyOrgName) {
        this.modifyOrgName = modifyOrgName;
    }

    public String getAuditStatusName() {
        return auditStatusName;
    }

    public void setAuditStatusName(String auditStatusName) {
        this.auditStatusName = auditStatusName;
    }
}
