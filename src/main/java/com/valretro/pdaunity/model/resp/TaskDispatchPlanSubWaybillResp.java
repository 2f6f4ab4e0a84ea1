/*
 * One page of sub-items for a dispatch task waybill, together with the total item count and the
 * number of pages.
 */
package com.valretro.pdaunity.model.resp;

import com.valretro.pdaunity.model.task.TaskDispatchHewb;

import java.io.Serializable;
import java.util.List;

/**
 * 调度任务运单子件分页结果
 */
public class TaskDispatchPlanSubWaybillResp implements Serializable {

    private List<TaskDispatchHewb> items; // 子件
    private int total; // 总条数
    /**
     * total and totalPage are stored as received and both default to 0; nothing here checks that
     * they agree with each other or with items.size().
     */
    private int totalPage; // 总页数

    public List<TaskDispatchHewb> getItems() {
        return items;
    }

    public void setItems(List<TaskDispatchHewb> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
