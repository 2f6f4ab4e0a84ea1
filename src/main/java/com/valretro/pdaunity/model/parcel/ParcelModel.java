/*
 * Result of a temporary tray code query. It gives counts of unused, in-use, in-transit and
 * completed trays, plus the tray list itself.
 */
package com.valretro.pdaunity.model.parcel;

import java.io.Serializable;
import java.util.List;

/**
 * 临时托盘码查询结果：各状态数量和托盘列表
 */
public class ParcelModel implements Serializable {

    /**
     * The four counts are independent ints, not derived from items, and nothing here checks that
     * they add up to the size of items.
     */
    private int unused; // 未使用数量
    private int inUse; // 使用中数量
    private int inTransit; // 运输中数量
    private int completed; // 已完成数量
    /**
     * May be null if never set, while the counts default to 0.
     */
    private List<ParcelTrayModel> items; // 托盘列表

    public int getUnused() {
        return unused;
    }

    public void setUnused(int unused) {
        this.unused = unused;
    }

    public int getInUse() {
        return inUse;
    }

    public void setInUse(int inUse) {
        this.inUse = inUse;
    }

    public int getInTransit() {
        return inTransit;
    }

    public void setInTransit(int inTransit) {
        this.inTransit = inTransit;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public List<ParcelTrayModel> getItems() {
        return items;
    }

    public void setItems(List<ParcelTrayModel> items) {
        this.items = items;
    }
}
