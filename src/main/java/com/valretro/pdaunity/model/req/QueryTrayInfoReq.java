/*
 * Carries the inputs for a tray query as a mutable, serializable bean. It holds a tray number,
 * operator, time, creator, organization and scanning-device identifiers, two boolean switches, a
 * waybill number and a list of dispatch car lines. Each field is read and written through a plain
 * getter and setter with no validation, so callers fill it field by field before passing it on.
 * Only flag has an explicit initial value; generateMaterialScan starts at the Java default of
 * false, and the strings and the list start as null.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class QueryTrayInfoReq implements Serializable {
    //托盘号
    private String trayNo;
    //操作人员工号
    private String operates;
    //操作时间
    private String time;
    //创建人
    private String creator;
    private String orgCode;
    private String orgName;
    //扫码设备编号
    private String scanEquipmentNo;

    //是否应用模板 true是，false否
    private boolean flag = false;

    //是否生成配载任务单
    private boolean generateMaterialScan;

    //请求生成标签回来的运单号
    private String hewbNo;

    /**
     * Null until setDispatchList is called; the setter stores the given list reference rather than
     * a copy, so later changes to that list show through getDispatchList.
     */
    private List<TaskDispatchCarLine> dispatchList;

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOperates() {
        return operates;
    }

    public void setOperates(String operates) {
        this.operates = operates;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Reads the same field as isFlag, so getFlag and isFlag always report the one value.
     */
    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isGenerateMaterialScan() {
        return generateMaterialScan;
    }

    public void setGenerateMaterialScan(boolean generateMaterialScan) {
        this.generateMaterialScan = generateMaterialScan;
    }

    public List<TaskDispatchCarLine> getDispatchList() {
        return dispatchList;
    }

    public void setDispatchList(List<TaskDispatchCarLine> dispatchList) {
        this.dispatchList = dispatchList;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }
}
