/*
 * Extends DispatchReq with a list of dispatch numbers, so one request can name several plans
 * besides the inherited single dispatchNo.
 */
package com.valretro.pdaunity.modle.req;

import java.util.List;

public class DispatchPlanReq extends DispatchReq {

    /**
     * 业务单号
     */
    private List<String> dispatchNos;

    public List<String> getDispatchNos() {
        return dispatchNos;
    }

    public void setDispatchNos(List<String> dispatchNos) {
        this.dispatchNos = dispatchNos;
    }
}
