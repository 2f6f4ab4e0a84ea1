/*
 * Carries the data for one loading-scan dispatch plan: candidate next-station sites, the waybill
 * tasks, vehicle details, second-level sites and the names of loading and unloading staff. Each
 * getter returns the field as stored and each setter replaces it, with no checks, copying or
 * defaults, so every field is null until it is set. For Java serialization of an instance to
 * succeed, the objects inside these lists and the car info must themselves be serializable.
 */
package com.valretro.pdaunity.model.center;

import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

/**
 * 装车量扫信息
 *
 */
public class DispatchPlanModel implements Serializable {
    /**
     * 任务信息
     */
    private List<PdaSite> frontNextOrgList;

    private List<WaybillModel> waybillTaskList;


    /**
     * 车辆信息
     */
    private CarInfoModel carInfo;

    private List<PdaSite> twoLevelSiteOrgList;

    private List<String> loadingAndUnloadingManList;


    public List<PdaSite> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    /**
     * Keeps the caller's list instance, so later changes to that list show through this model.
     */
    public void setFrontNextOrgList(List<PdaSite> frontNextOrgList) {
        this.frontNextOrgList = frontNextOrgList;
    }

    public List<WaybillModel> getWaybillTaskList() {
        return waybillTaskList;
    }

    public void setWaybillTaskList(List<WaybillModel> waybillTaskList) {
        this.waybillTaskList = waybillTaskList;
    }

    public CarInfoModel getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfoModel carInfo) {
        this.carInfo = carInfo;
    }

    public List<PdaSite> getTwoLevelSiteOrgList() {
        return twoLevelSiteOrgList;
    }

    public void setTwoLevelSiteOrgList(List<PdaSite> twoLevelSiteOrgList) {
        this.twoLevelSiteOrgList = twoLevelSiteOrgList;
    }

    public List<String> getLoadingAndUnloadingManList() {
        return loadingAndUnloadingManList;
    }

    public void setLoadingAndUnloadingManList(List<String> loadingAndUnloadingManList) {
        this.loadingAndUnloadingManList = loadingAndUnloadingManList;
    }
}
