/*
 * Extends BagReq with three int fields and one string, so one object carries the inherited bag
 * fields plus these extra ones.
 */
package com.valretro.pdaunity.model.req;

public class CheckPackagingBagReq extends BagReq {
    // 袋子状态
    private int bagStatus;
    private int bagType;
    private String setByOrgCode;
    private int operateType;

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

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }
}
