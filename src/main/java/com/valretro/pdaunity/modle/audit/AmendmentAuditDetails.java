/*
 * Pairs one audit record with a list of update details, each stored exactly as set.
 */
package com.valretro.pdaunity.modle.audit;

import java.util.List;

public class AmendmentAuditDetails {
    private AuditRecordModel waybillAuditQueryResultVO;
    /**
     * The list is stored and returned as the same reference. It stays null until a setter supplies
     * one.
     */
    private List<AmendmentAuditUpdateDetails> updateDetails;

    public AuditRecordModel getWaybillAuditQueryResultVO() {
        return waybillAuditQueryResultVO;
    }

    public void setWaybillAuditQueryResultVO(AuditRecordModel waybillAuditQueryResultVO) {
        this.waybillAuditQueryResultVO = waybillAuditQueryResultVO;
    }

    public List<AmendmentAuditUpdateDetails> getUpdateDetails() {
        return updateDetails;
    }

    public void setUpdateDetails(List<AmendmentAuditUpdateDetails> updateDetails) {
        this.updateDetails = updateDetails;
    }
}
