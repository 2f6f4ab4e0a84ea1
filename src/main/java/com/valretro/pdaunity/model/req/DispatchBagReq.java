/*
 * Adds a bagNo string to everything DispatchReq carries, including its paging fields.
 */
package com.valretro.pdaunity.model.req;

public class DispatchBagReq extends DispatchReq {
    private String bagNo;

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }
}
