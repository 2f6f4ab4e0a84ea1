/*
 * Carries a bag's waybill result: a list of waybills, the sub-waybill numbers already present, and
 * two flags. Both flags start false.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;
import java.util.List;

public class BagWaybillModel implements Serializable {

    //是否自动解除;FALSE 否 TRUE是
    private boolean autoUnPacked;
    /**
     * Stored and returned as the same reference. It is null, not empty, until a setter supplies
     * one.
     */
    private List<WaybillModel> list;
    /**
     * The explicit false matches the boolean default, so it only states the intended starting
     * value.
     */
    private boolean notCanSubmitFlag = false;//是否转大件：默认 否
    /**
     * Null until set, so callers must check for null before iterating.
     */
    private List<String> existsSubWaybillNoList;//包含的子单号

    public boolean isAutoUnPacked() {
        return autoUnPacked;
    }

    public void setAutoUnPacked(boolean autoUnPacked) {
        this.autoUnPacked = autoUnPacked;
    }

    public List<WaybillModel> getList() {
        return list;
    }

    public void setList(List<WaybillModel> list) {
        this.list = list;
    }

    public boolean isNotCanSubmitFlag() {
        return notCanSubmitFlag;
    }

    public void setNotCanSubmitFlag(boolean notCanSubmitFlag) {
        this.notCanSubmitFlag = notCanSubmitFlag;
    }

    public List<String> getExistsSubWaybillNoList() {
        return existsSubWaybillNoList;
    }

    public void setExistsSubWaybillNoList(List<String> existsSubWaybillNoList) {
        this.existsSubWaybillNoList = existsSubWaybillNoList;
    }
}
