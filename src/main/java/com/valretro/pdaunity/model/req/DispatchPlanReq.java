/*
 * Adds a dispatchNos list, stored by reference, to the inherited DispatchReq fields, which include
 * a single dispatchNo.
 */
package com.valretro.pdaunity.model.req;

import java.util.List;

public class DispatchPlanReq extends DispatchReq {
    private List<String> dispatchNos;

    public List<String> getDispatchNos() {
        return dispatchNos;
    }

    public void setDispatchNos(List<String> dispatchNos) {
        this.dispatchNos = dispatchNos;
    }
}
