/*
 * Pairs one trip number with the list of TaskFrontNextOrg entries for that trip. The list is
 * stored and returned by reference, so changes made through the getter alter this object.
 */
package com.valretro.pdaunity.model.task;

import java.io.Serializable;
import java.util.List;

/***
 * 车次对应网点
 */
public class TaskDispatchOrgInfo implements Serializable {
    private String dispatchNo;
    /**
     * Stays null until setOrgInfoList runs.
     */
    private List<TaskFrontNextOrg> orgInfoList;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public List<TaskFrontNextOrg> getOrgInfoList() {
        return orgInfoList;
    }

    public void setOrgInfoList(List<TaskFrontNextOrg> orgInfoList) {
        this.orgInfoList = orgInfoList;
    }
}
