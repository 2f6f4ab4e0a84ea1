/*
 * Waybill lookup request. It names a waybill and sub waybill at a scanning site, flags what extra
 * information the reply should show, and passes along next-org and car-line lists. The booleans
 * default to no waybill header info, no stock info, and the duplicate check switched on.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.task.TaskFrontNextOrg;

import java.io.Serializable;
import java.util.List;

public class TaskWaybillReq implements Serializable {
    private String ewbNo;//运单编号

    private String subEwbNo;//子运单编号

    /**
     * A primitive boolean with no initializer, so it starts false just like showStock, whose "=
     * false" only makes the same default explicit.
     */
    private boolean showEwbInfo;//是否展示上方运单信息

    private boolean showStock = false;//是否展示底部在网库存信息

    private String currentOrgCode;//扫描网点

    /**
     * The only field typed from the task model package; the two lists below use
     * TaskDispatchCarLine from this package instead.
     */
    private List<TaskFrontNextOrg> frontNextOrgList;

    /**
     * Both this field and dispatchList hold TaskDispatchCarLine items but are separate references,
     * so setting one does not touch the other.
     */
    private List<TaskDispatchCarLine> dispatchFrontNextOrgList;

    private List<TaskDispatchCarLine> dispatchList;//是否将数据加入待排车线体

    /**
     * Starts true, so the duplicate waybill check runs by default; a caller must set false to skip
     * it.
     */
    private boolean waybillExistCheckFlag=true;//运单重复验证

    public  String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo( String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public  String getSubEwbNo() {
        return subEwbNo;
    }

    public void setSubEwbNo( String subEwbNo) {
        this.subEwbNo = subEwbNo;
    }

    public boolean isShowEwbInfo() {
        return showEwbInfo;
    }

    public void setShowEwbInfo(boolean showEwbInfo) {
        this.showEwbInfo = showEwbInfo;
    }

    public boolean isShowStock() {
        return showStock;
    }

    public void setShowStock(boolean showStock) {
        this.showStock = showStock;
    }

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public List<TaskFrontNextOrg> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    public void setFrontNextOrgList(List<TaskFrontNextOrg> frontNextOrgList) {
        this.frontNextOrgList = frontNextOrgList;
    }

    public List<TaskDispatchCarLine> getDispatchFrontNextOrgList() {
        return dispatchFrontNextOrgList;
    }

    public void setDispatchFrontNextOrgList(List<TaskDispatchCarLine> dispatchFrontNextOrgList) {
        this.dispatchFrontNextOrgList = dispatchFrontNextOrgList;
    }

    public List<TaskDispatchCarLine> getDispatchList() {
        return dispatchList;
    }

    public void setDispatchList(List<TaskDispatchCarLine> dispatchList) {
        this.dispatchList = dispatchList;
    }

    public boolean isWaybillExistCheckFlag() {
        return waybillExistCheckFlag;
    }

    public void setWaybillExistCheckFlag(boolean waybillExistCheckFlag) {
        this.waybillExistCheckFlag = waybillExistCheckFlag;
    }
}
