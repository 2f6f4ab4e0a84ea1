/*
 * Carries the result of creating a bag: the new bag number and a maximum bag count, both stored
 * and read through plain accessors with no checks.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;

public class BagCreateResp implements Serializable {
    private int maxBagNum;
    private String bagNo;

    public int getMaxBagNum() {
        return maxBagNum;
    }

    public void setMaxBagNum(int maxBagNum) {
        this.maxBagNum = maxBagNum;
    }

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }
}
