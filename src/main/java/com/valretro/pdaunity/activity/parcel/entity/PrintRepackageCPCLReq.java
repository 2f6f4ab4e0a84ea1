/*
 * Print request that adds a list of repackage task records to the label fields inherited from
 * BasePrintLabel; the setter keeps the given list reference as is, with no copy and no null check.
 */
package com.valretro.pdaunity.activity.parcel.entity;

import com.valretro.pdaunity.model.req.BasePrintLabel;

import java.io.Serializable;
import java.util.List;

/**
 * 条码打印
 **/
public class PrintRepackageCPCLReq extends BasePrintLabel implements Serializable {

    /**
     * 复称任务列表
     */
    private List<RepackageRecord> taskNoList;

    public PrintRepackageCPCLReq() {
    }

    public List<RepackageRecord> getTaskNoList() {
        return taskNoList;
    }

    public void setTaskNoList(List<RepackageRecord> taskNoList) {
        this.taskNoList = taskNoList;
    }
}
