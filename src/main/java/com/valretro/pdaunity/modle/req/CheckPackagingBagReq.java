/*
 * Holds the filters for looking up a packaging bag during re-check, on top of the BagReq base, as
 * plain fields with accessors.
 */
package com.valretro.pdaunity.modle.req;

/**
 * Description 复核 -包装袋 查询 请求实体
 */
public class CheckPackagingBagReq extends BagReq {

    /**
     * 袋子状态
     */
    private int bagStatus;

    /**
     * 封包类型
     * 0 干线
     * 1 短驳
     */
    private int bagType;

    /**
     * 流水侧码站编码-多个":"分隔
     */
    private String setByOrgCode;

    /**
     * 操作类型
     * 0 通用
     * 1 装车时直接封包
     */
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

    /**
     * bagType and operateType are ints, so if they are never set they read 0, which is the
     * trunk-line value and the general value.
     */
    public void setBagType(int bagType) {
        this.bagType = bagType;
    }

    public String getSetByOrgCode() {
        return setByOrgCode;
    }

    /**
     * Several site codes go in this one string joined by ':', for example two codes as A:B.
     * Nothing here splits them.
     */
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
