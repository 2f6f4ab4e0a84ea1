/*
 * Extends BasePrintLabel with three lists for a print job: waybill or label numbers, dispatch
 * print entries of type DispatchResp, and the tray numbers tied to the printed data.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.resp.DispatchResp;

import java.util.List;

public class PrintLabelCPCLReq extends BasePrintLabel {

    /**
     * 运单/货签号
     */
    private List<String> ewbNoDetailList;
    /**
     * 发车打印信息
     */
    private List<DispatchResp> dispatchPrintInfoDTOList;
    /**
     * 打印数据关联所有的码牌号
     */
    private List<String> trayNoList;

    public List<String> getEwbNoDetailList() {
        return ewbNoDetailList;
    }

    public void setEwbNoDetailList(List<String> ewbNoDetailList) {
        this.ewbNoDetailList = ewbNoDetailList;
    }

    public List<DispatchResp> getDispatchPrintInfoDTOList() {
        return dispatchPrintInfoDTOList;
    }

    /**
     * Each list setter keeps the caller's list reference rather than copying it, and each list is
     * null until set, so a print job must set every list it needs.
     */
    public void setDispatchPrintInfoDTOList(List<DispatchResp> dispatchPrintInfoDTOList) {
        this.dispatchPrintInfoDTOList = dispatchPrintInfoDTOList;
    }

    public List<String> getTrayNoList() {
        return trayNoList;
    }

    public void setTrayNoList(List<String> trayNoList) {
        this.trayNoList = trayNoList;
    }
}
