/*
 * Wraps one selectable print-label entry: a name held by BaseItemModel, a select flag, and the
 * waybill and dispatch responses stored with it.
 */
package com.valretro.pdaunity.model.center;

import com.valretro.pdaunity.model.base.BaseItemModel;
import com.valretro.pdaunity.model.resp.DispatchResp;
import com.valretro.pdaunity.model.resp.PrintQueryWaybillResp;

/**
 * 打印标签数据
 **/
public class PrintLabelItemModel extends BaseItemModel {
    /**
     * 是否勾选
     **/
    private boolean select;
    /**
     * 运单信息资源
     **/
    private PrintQueryWaybillResp printQueryWaybillResp;
    /**
     * 调度信息
     **/
    private DispatchResp dispatchInfo;

    /**
     * Passes name to the BaseItemModel constructor and sets only the select flag;
     * printQueryWaybillResp and dispatchInfo stay null until their setters are called.
     */
    public PrintLabelItemModel(String name, boolean select) {
        super(name);
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public PrintQueryWaybillResp getPrintQueryWaybillResp() {
        return printQueryWaybillResp;
    }

    public void setPrintQueryWaybillResp(PrintQueryWaybillResp printQueryWaybillResp) {
        this.printQueryWaybillResp = printQueryWaybillResp;
    }

    /**
     * Returns whatever DispatchResp was last set, or null if none was.
     */
    public DispatchResp getDispatchInfo() {
        return dispatchInfo;
    }

    public void setDispatchInfo(DispatchResp dispatchInfo) {
        this.dispatchInfo = dispatchInfo;
    }
}
