/*
 * Groups a bag's header data (bag number, status, type, and the org, person and start time of
 * whoever set it) with the list of per-item operations in operateHewbNos. Each list element is a
 * BagManageItemModel, so the object graph stays Serializable as long as the list implementation
 * passed in is.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

public class BagManageOperatesModel implements Serializable {
    private String bagNo;
    /**
     * bagStatus and bagType are primitive ints, so an unset value reads as 0 rather than null and
     * cannot be told apart from an explicit zero.
     */
    private int bagStatus;
    private int bagType;
    private String setByOrgCode;
    private String setByOrgName;
    private String setByName;
    /**
     * setStartTime is kept as a string, so its format is whatever the producer sends.
     */
    private String setStartTime;
    private List<BagManageItemModel> operateHewbNos;

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public int getBagStatus() {
        return bagStatus;
    }

    public void setBagStatus(int bagStatus) {
        this.bagStatus = bagStatus;
    }

    public int getBagType() {
        return bagType;
    }

    public void setBagType(int bagType) {
        this.bagType = bagType;
    }

    public String getSetByOrgCode() {
        return setByOrgCode;
    }

    public void setSetByOrgCode(String setByOrgCode) {
        this.setByOrgCode = setByOrgCode;
    }

    public String getSetByOrgName() {
        return setByOrgName;
    }

    public void setSetByOrgName(String setByOrgName) {
        this.setByOrgName = setByOrgName;
    }

    public String getSetByName() {
        return setByName;
    }

    public void setSetByName(String setByName) {
        this.setByName = setByName;
    }

    public String getSetStartTime() {
        return setStartTime;
    }

    public void setSetStartTime(String setStartTime) {
        this.setStartTime = setStartTime;
    }

    public List<BagManageItemModel> getOperateHewbNos() {
        return operateHewbNos;
    }

    public void setOperateHewbNos(List<BagManageItemModel> operateHewbNos) {
        this.operateHewbNos = operateHewbNos;
    }
}
