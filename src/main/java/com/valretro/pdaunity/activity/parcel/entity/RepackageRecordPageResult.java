/*
 * Wraps one page of packaging records. items is null when the reply omits it, so check it before
 * use.
 */
package com.valretro.pdaunity.activity.parcel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 打包记录分页查询结果
 */
public class RepackageRecordPageResult implements Serializable {

    private List<RepackageRecord> items;

    public List<RepackageRecord> getItems() {
        return items;
    }

    public void setItems(List<RepackageRecord> items) {
        this.items = items;
    }
}
