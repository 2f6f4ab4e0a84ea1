/*
 * Print request for bag labels: a printer brand code and the list of bags to print, both plain
 * mutable fields.
 */
package com.valretro.pdaunity.model.packet;

import java.io.Serializable;
import java.util.List;

/**
 * 集包标签打印请求
 */
public class BagPrintModel implements Serializable {

    private String brandCode; // 打印机品牌
    private List<PacketBagPrint> bagList; // 打印的包

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public List<PacketBagPrint> getBagList() {
        return bagList;
    }

    /**
     * Stores the given list reference as is, so later changes to the caller's list show up here.
     */
    public void setBagList(List<PacketBagPrint> bagList) {
        this.bagList = bagList;
    }
}
