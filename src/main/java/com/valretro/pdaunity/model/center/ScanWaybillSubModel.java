/*
 * Adds a scan status, dispatch number and line to WaybillModel, with plain getters and setters.
 */
package com.valretro.pdaunity.model.center;

public class ScanWaybillSubModel extends WaybillModel{

    /**
     * 扫描状态
     */
    private int scanStatus;
    //班次
    private String dispatchNo;
    //线路
    private String carLine;

    /**
     * Returns the status exactly as stored, with none of the remapping that
     * SubWaybillModel.getScanStatus applies.
     */
    public int getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(int scanStatus) {
        this.scanStatus = scanStatus;
    }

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
}
