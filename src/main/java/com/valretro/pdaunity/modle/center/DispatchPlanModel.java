/*
 * Groups a dispatch plan: vehicle capacity, the waybill tasks, two lists of candidate sites, and
 * the loading and unloading staff. It is a plain holder whose fields are all null until set.
 */
package com.valretro.pdaunity.modle.center;

import com.valretro.pdaunity.modle.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class DispatchPlanModel implements Serializable {


    /**
     * Null when the plan carries no vehicle, so read its rated weight and volume only after a null
     * check.
     */
    private CarInfoModel carInfo;

    public CarInfoModel getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfoModel carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * The same list reference is stored and returned, so callers share it.
     */
    private List<WaybillModel> waybillTaskList;//运单任务列表

    public List<WaybillModel> getWaybillTaskList() {
        return waybillTaskList;
    }

    public void setWaybillTaskList(List<WaybillModel> waybillTaskList) {
        this.waybillTaskList = waybillTaskList;
    }

    /**
     * Both site lists use the same PdaSite type. They are kept separately, and nothing here links
     * them or removes duplicates.
     */
    private List<PdaSite> frontNextOrgList;

    public List<PdaSite> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    public void setFrontNextOrgList(List<PdaSite> frontNextOrgList) {
        this.frontNextOrgList = frontNextOrgList;
    }

    private List<PdaSite> twoLevelSiteOrgList;

    public List<PdaSite> getTwoLevelSiteOrgList() {
        return twoLevelSiteOrgList;
    }

    public void setTwoLevelSiteOrgList(List<PdaSite> twoLevelSiteOrgList) {
        this.twoLevelSiteOrgList = twoLevelSiteOrgList;
    }

    //装卸车人员
    private List<String> loadingAndUnloadingManList;

    /**
     * Stored and returned as the same reference. It is null rather than empty until set.
     */
    public List<String> getLoadingAndUnloadingManList() {
        return loadingAndUnloadingManList;
    }

    public void setLoadingAndUnloadingManList(List<String> loadingAndUnloadingManList) {
        this.loadingAndUnloadingManList = loadingAndUnloadingManList;
    }
}
