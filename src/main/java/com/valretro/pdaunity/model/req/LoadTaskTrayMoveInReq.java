/*
 * Moves the trays of loading tasks into stock at the current organisation. It names the
 * organisation by code and name and lists the dispatch numbers.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 装车任务托盘入库
 */
public class LoadTaskTrayMoveInReq implements Serializable {

    private String currentOrgCode;
    private String currentOrgName;
    private List<String> dispatchNoList;//调度单号

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show up here.
     */
    public void setDispatchNoList(List<String> dispatchNoList) {
        this.dispatchNoList = dispatchNoList;
    }
}
