/*
 * One item inside a repeal request. It identifies what was scanned (dispatch or material, car
 * line, waybill, sub waybill, package task) and the site where it gets off. Every field is a
 * nullable String except type, an int that starts at 0.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class TaskLoadRepealScanData implements Serializable {

    /**
     * This field may hold a dispatch number or a material number, while materialNo below is a
     * separate field that is set independently.
     */
    private String dispatchNo;//扫描落车单/ 落车物料

    private String carLine;//扫描落车车线

    private String waybillNo;//扫描落车运单号

    /**
     * The free-form scanned text is kept alongside the separate identifier fields; nothing here
     * keeps them consistent with each other.
     */
    private String scanData;//扫码数据

    private String nextOrgCode;//下车网点code

    private String nextOrgName;//下车网点名称

    /**
     * Starts at 0, the first code in the list beside it, so an item never given a type is read as
     * that one. setType stores any int unchecked, including values outside 0 to 2.
     */
    private int type=0;//下车网点类型 0下车网点 1前方中转 2始发

    private String materialNo;//材料编号

    private String packageTaskNo;//装车包任务编号

    /**
     * Kept apart from waybillNo; the two are set independently and nothing here links them.
     */
    private String subWaybillNo;//装车子单号

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getCarLine() {
        return carLine;
    }

    public void setCarLine(String carLine) {
        this.carLine = carLine;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }
}
