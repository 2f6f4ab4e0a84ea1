/*
 * Groups what a handover plan needs: the waybill tasks to hand over, the candidate next
 * organisations as PdaSite entries, and the car information. The setters store the given list
 * references as they are, so later changes to a passed list show through the getter, and both
 * lists and carInfo stay null until set.
 */
package com.valretro.pdaunity.model.handover;

import com.valretro.pdaunity.model.center.CarInfoModel;
import com.valretro.pdaunity.model.center.HandoverWaybillModel;
import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class HandoverPlanModel implements Serializable {
    private List<HandoverWaybillModel> waybillTaskList;

    private List<PdaSite> frontNextOrgList;

    private CarInfoModel carInfo;

    public List<PdaSite> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    public void setFrontNextOrgList(List<PdaSite> frontNextOrgList) {
        this.frontNextOrgList = frontNextOrgList;
    }

    public List<HandoverWaybillModel> getWaybillTaskList() {
        return waybillTaskList;
    }

    public void setWaybillTaskList(List<HandoverWaybillModel> waybillTaskList) {
        this.waybillTaskList = waybillTaskList;
    }

    public CarInfoModel getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfoModel carInfo) {
        this.carInfo = carInfo;
    }
}
