/*
 * Wraps the list of pre-assigned waybill numbers; the list is null until set and the getter
 * returns the same reference the setter received.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 预配载运单
 */
public class TaskPreWaybillResp implements Serializable {

    private List<String> waybillNoList; // 预配载运单号

    public List<String> getWaybillNoList() {
        return waybillNoList;
    }

    public void setWaybillNoList(List<String> waybillNoList) {
        this.waybillNoList = waybillNoList;
    }
}
