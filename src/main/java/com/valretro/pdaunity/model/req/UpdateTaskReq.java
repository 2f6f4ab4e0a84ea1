/*
 * Task update request holding the site code, a business type code, the scanned platform, a single
 * scanned dispatch number and a list of batch numbers after merging.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class UpdateTaskReq implements Serializable {

    private String currentOrgCode;//	网点编号

    /**
     * Stored as a String, so the codes travel as text; for an unload update the caller would set
     * "6", per the listed mapping. Nothing here checks that the value lies between 1 and 12.
     */
    private String businessType;//操作类型 1–到件接车 2–建包 3–落车 4–装车 5–装车核对 6–卸车 7–发车确定 8–领取空托 9–交回空托 10–快件移库 11–托盘落货 12–托盘接货

    private String scanPlatformNo;//扫描月台

    private String dispatchNo;//扫描快件

    /**
     * Separate from dispatchNo, and both may be set. The list is held by reference without
     * copying.
     */
    private List<String> dispatchNoList;//合板后的任务批次号清单

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public  String getScanPlatformNo() {
        return scanPlatformNo;
    }

    public void setScanPlatformNo( String scanPlatformNo) {
        this.scanPlatformNo = scanPlatformNo;
    }

    public List<String> getDispatchNoList() {
        return dispatchNoList;
    }

    public void setDispatchNoList(List<String> dispatchNoList) {
        this.dispatchNoList = dispatchNoList;
    }
}
