/*
 * Bundles a list of WaybillModel entries with two boolean flags and the list of sub-waybill
 * numbers that already exist. It has no logic, so the caller sets the flags and lists
 * independently.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

public class BagWaybillModel implements Serializable {
    /**
     * Starts explicitly false, the same default autoUnPacked gets implicitly. The boolean getters
     * use the is prefix, so bean-based serializers see properties named notCanSubmitFlag and
     * autoUnPacked.
     */
    private boolean notCanSubmitFlag = false;
    private boolean autoUnPacked;
    private List<WaybillModel> list;

    //子单号已经存在的单号
    private List<String> existsSubWaybillNoList;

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
