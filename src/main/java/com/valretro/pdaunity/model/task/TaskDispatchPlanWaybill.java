/*
 * Bundles a trip's plan details with its two item lists, waybill tasks and materials, as one
 * serializable object. Each list is held and returned as passed in, not copied.
 */
package com.valretro.pdaunity.model.task;

import java.io.Serializable;
import java.util.List;

/***
 * 车次计划
 */
public class TaskDispatchPlanWaybill implements Serializable {
    private TaskDispatchPlan dispatchInfo;
    /**
     * Both lists stay null until their setters run, so readers must check before iterating.
     */
    private List<TaskDispatchWaybill> waybillTaskList;
    /**
     * Holds MaterialSupplies items, whose type and supplier getters already return "" instead of
     * null.
     */
    private List<MaterialSupplies> materialInfoList;

    public TaskDispatchPlan getDispatchInfo() {
        return dispatchInfo;
    }

    public void setDispatchInfo(TaskDispatchPlan dispatchInfo) {
        this.dispatchInfo = dispatchInfo;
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
