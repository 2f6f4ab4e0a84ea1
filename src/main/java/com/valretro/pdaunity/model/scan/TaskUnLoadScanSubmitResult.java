/*
 * Carries the result of submitting an unload scan: the waybill detail list, the sending outlet's
 * code and name, and the task number. All of these are set and read only through plain accessors,
 * with nothing computed or checked.
 */
package com.valretro.pdaunity.model.scan;

import com.valretro.pdaunity.model.task.TaskDispatchWaybill;

import java.io.Serializable;
import java.util.List;

/**
 * 卸车扫描提交结果
 */
public class TaskUnLoadScanSubmitResult implements Serializable {

    /**
     * 运单明细
     */
    private List<TaskDispatchWaybill> waybillList;
    /**
     * 发网点编号
     */
    private String priorOrgCode;
    /**
     * 发网点名称
     */
    private String priorOrgName;
    /**
     * 任务号
     */
    private String dispatchNo;

    /**
     * Returns the stored list reference, not a copy, and null until setWaybillList is called;
     * changes made through either reference affect the other.
     */
    public List<TaskDispatchWaybill> getWaybillList() {
        return waybillList;
    }

    public void setWaybillList(List<TaskDispatchWaybill> waybillList) {
        this.waybillList = waybillList;
    }

    public String getPriorOrgCode() {
        return priorOrgCode;
    }

    public void setPriorOrgCode(String priorOrgCode) {
        this.priorOrgCode = priorOrgCode;
    }

    public String getPriorOrgName() {
        return priorOrgName;
    }

    public void setPriorOrgName(String priorOrgName) {
        this.priorOrgName = priorOrgName;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }
}
