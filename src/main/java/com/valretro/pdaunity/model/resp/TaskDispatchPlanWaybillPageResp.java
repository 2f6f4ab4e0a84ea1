/*
 * One page of dispatch task waybills using cursor-style paging: besides the items and the total
 * count, it carries the id that marks where the next page starts.
 */
package com.valretro.pdaunity.model.resp;

import com.valretro.pdaunity.model.task.TaskDispatchWaybill;

import java.io.Serializable;
import java.util.List;

/**
 * 调度任务运单分页结果（按 lastId 翻页）
 */
public class TaskDispatchPlanWaybillPageResp implements Serializable {

    private List<TaskDispatchWaybill> items; // 运单
    private int total; // 总条数
    /**
     * Null when never set; this class does not define whether null or an empty string means there
     * is no next page.
     */
    private String lastId; // 本页最后一条的id，查询下一页时带上

    public List<TaskDispatchWaybill> getItems() {
        return items;
    }

    public void setItems(List<TaskDispatchWaybill> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
