/*
 * Serializable result of a batch upload that splits per-item results into an error list and a
 * success list; each stays null until its setter is called.
 */
package com.valretro.pdaunity.model.receiving;

import java.io.Serializable;
import java.util.List;

public class ReceivingUploadResp implements Serializable {

    /**
     * Both lists hold ReceivingUploadItemResp, so failed and succeeded items share one shape and
     * differ only in which list holds them.
     */
    private List<ReceivingUploadItemResp> errorList;
    private List<ReceivingUploadItemResp> successList;

    public List<ReceivingUploadItemResp> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<ReceivingUploadItemResp> errorList) {
        this.errorList = errorList;
    }

    public List<ReceivingUploadItemResp> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<ReceivingUploadItemResp> successList) {
        this.successList = successList;
    }
}
