/*
 * Pairs one audit record with the list of update details that belong to it. Both are held by
 * reference, exactly as set. Unlike the other models here, it does not implement Serializable.
 */
package com.valretro.pdaunity.model.audit;

import java.util.List;

public class AmendmentAuditDetails {
    private AuditRecordModel waybillAuditQueryResultVO;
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
