/*
 * A list item that pairs a waybill print-query response with a dispatch response and a selection
 * flag, built on BaseItemModel with a button id.
 */
package com.valretro.pdaunity.modle.center;

import com.valretro.pdaunity.modle.base.BaseItemModel;
import com.valretro.pdaunity.modle.resp.DispatchResp;
import com.valretro.pdaunity.modle.resp.PrintQueryWaybillResp;

public class PrintLabelItemModel extends BaseItemModel {

    private PrintQueryWaybillResp printQueryWaybillResp;
    private DispatchResp dispatchInfo;
    private boolean select;

    /**
     * Hands buttonId to the BaseItemModel constructor and sets the initial selection; both
     * response objects stay null until their setters are called.
     */
    public PrintLabelItemModel(String buttonId, boolean select) {
        super(buttonId);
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

    public DispatchResp getDispatchInfo() {
        return dispatchInfo;
    }

    public void setDispatchInfo(DispatchResp dispatchInfo) {
        this.dispatchInfo = dispatchInfo;
    }
}
