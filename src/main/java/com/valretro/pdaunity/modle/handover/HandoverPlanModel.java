/*
 * Bundles what a handover plan needs: the counterpart sites, the master waybill tasks and the
 * vehicle, each stored and returned as the same reference.
 */
package com.valretro.pdaunity.modle.handover;

import com.valretro.pdaunity.modle.center.CarInfoModel;
import com.valretro.pdaunity.modle.center.HandoverWaybillModel;
import com.valretro.pdaunity.modle.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class HandoverPlanModel implements Serializable {
    //交接方
    private List<PdaSite> frontNextOrgList;
    //总运单信息列表
    private List<HandoverWaybillModel> waybillTaskList;
    //车牌
    private CarInfoModel carInfo;

    public List<PdaSite> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getFrontNextOrgList; the field stays null until set.
     */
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

    /**
     * Also null until set, so callers reading carInfo must handle a missing vehicle.
     */
    public void setCarInfo(CarInfoModel carInfo) {
        this.carInfo = carInfo;
    }
}
