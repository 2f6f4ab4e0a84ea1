/*
 * Bundles the scan records of one stock-take plan for a given creator: plan number, cycle, creator
 * and a list of scan details. It extends OrgBaseModel.
 */
package com.valretro.pdaunity.model.trayStock;

import com.valretro.pdaunity.model.base.OrgBaseModel;

import java.util.List;

/**
 * Description :托盘盘点扫描记录实体类
 */
public class TrayTakeStockScanRecordModel extends OrgBaseModel  {

    private String bizNo;          // 盘点计划单号
    private String cycle;         // 盘点计划名称(计划周期)
    private String creator;        // 操作人员
    /**
     * The list is held by reference and starts null.
     */
    private List<TrayTakeStockScanModel> item; // 扫描明细

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Returns the same list passed to setItem, or null if none was set, so callers should check
     * before iterating.
     */
    public List<TrayTakeStockScanModel> getItem() {
        return item;
    }

    public void setItem(List<TrayTakeStockScanModel> item) {
        this.item = item;
    }
}
