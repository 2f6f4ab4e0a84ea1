/*
 * Describes one item missing from a load task by its sub-waybill number, tray number and
 * goods-area name; all three are plain strings set and read through accessors, and each is null
 * until set.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;

public class TaskLoadMissResp implements Serializable {

    /**
     * 子运单号
     */
    private String subEwbNo;

    /**
     * 托盘号
     */
    private String trayNo;
    /**
     * 库区名称
     */
    private String goodsAreaName;

    public String getSubEwbNo() {
        return subEwbNo;
    }

    public void setSubEwbNo(String subEwbNo) {
        this.subEwbNo = subEwbNo;
    }

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public String getGoodsAreaName() {
        return goodsAreaName;
    }

    public void setGoodsAreaName(String goodsAreaName) {
        this.goodsAreaName = goodsAreaName;
    }
}
