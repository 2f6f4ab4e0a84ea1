/*
 * Serializable container that ties one dispatch number to its waybill tasks and material records,
 * with no logic of its own.
 */
package com.valretro.pdaunity.model.task;

import java.io.Serializable;
import java.util.List;

public class TaskLoadDispatchWaybill implements Serializable {

    private String dispatchNo;

    /**
     * Stored and returned as the same list reference and null until setWaybillTaskList is called,
     * so callers must check before iterating.
     */
    private List<TaskDispatchWaybill> waybillTaskList;

    private List<MaterialSupplies> materialInfoList;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public List<TaskDispatchWaybill> getWaybillTaskList() {
        return waybillTaskList;
    }

    public void setWaybillTaskList(List<TaskDispatchWaybill> waybillTaskList) {
        this.waybillTaskList = waybillTaskList;
    }

    public List<MaterialSupplies> getMaterialInfoList() {
        return materialInfoList;
    }

    public void setMaterialInfoList(List<MaterialSupplies> materialInfoList) {
        this.materialInfoList = materialInfoList;
    }
}
