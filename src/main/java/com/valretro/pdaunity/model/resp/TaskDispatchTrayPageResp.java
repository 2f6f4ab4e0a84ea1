/*
 * One page of trays for a dispatch task, together with the total count across all pages.
 */
package com.valretro.pdaunity.model.resp;

import com.valretro.pdaunity.model.tray.TrayInfoModel;

import java.io.Serializable;
import java.util.List;

/**
 * 调度任务托盘分页结果
 */
public class TaskDispatchTrayPageResp implements Serializable {

    private List<TrayInfoModel> items; // 托盘
    /**
     * A primitive, so it reads 0 both when there are no trays and when the field was never set.
     */
    private int total; // 总条数

    public List<TrayInfoModel> getItems() {
        return items;
    }

    public void setItems(List<TrayInfoModel> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
