/*
 * One page of audit records, together with the total record count and the current page number.
 * Comparing the records loaded so far with total tells whether more remain; for example, 20 loaded
 * of a total of 45 leaves 25 to fetch.
 */
package com.valretro.pdaunity.model.audit;

import java.io.Serializable;
import java.util.List;

/**
 * 改单审核记录分页结果
 */
public class AuditRecordPage implements Serializable {

    private List<AuditRecordModel> items;
    private int total; // 总记录数
    private int currentPage; // 当前页

    public List<AuditRecordModel> getItems() {
        return items;
    }

    public void setItems(List<AuditRecordModel> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
