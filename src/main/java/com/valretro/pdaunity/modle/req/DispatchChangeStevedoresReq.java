/*
 * Carries a request to replace the loaders on an unloading dispatch. The dispatch number, business
 * type and scanning site identify the job, and the list holds the loader entries.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;
import java.util.List;

/**
 * Description 卸车 更换装卸员 请求实体
 */
public class DispatchChangeStevedoresReq implements Serializable {
    /**
     * 派送单号
     */
    private String dispatchNo;    //  派送单号
    /**
     * A plain String. No fixed set of values is enforced here.
     */
    private String businessType;   //   业务类型

    /**
     * 当前扫描操作码站
     */
    private String currentOrgCode;    //  当前扫描操作码站
    /**
     * 装卸员列表
     */
    private List<String> loadingAndUnloadingManList;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public List<String> getLoadingAndUnloadingManList() {
        return loadingAndUnloadingManList;
    }

    /**
     * Stores the list reference as given, not a copy, so later changes to the caller's list show
     * up in this request. A null list is kept as null.
     */
    public void setLoadingAndUnloadingManList(List<String> loadingAndUnloadingManList) {
        this.loadingAndUnloadingManList = loadingAndUnloadingManList;
    }
}
