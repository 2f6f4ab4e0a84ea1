/*
 * Extends DispatchReq with a bag number, so a bag lookup also carries the dispatch number, the
 * current site and the business type.
 */
package com.valretro.pdaunity.modle.req;

/**
 * Description 派送 包装袋 查询请求
 */
public class DispatchBagReq extends DispatchReq {

    /**
     * 袋号
     */
    private String bagNo;

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }
}
