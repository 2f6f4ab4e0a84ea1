/*
 * Extends WaybillModel with a scan status, a car line and a dispatch number.
 */
package com.valretro.pdaunity.modle.center;

public class ScanWaybillSubModel extends WaybillModel {

    /**
     * scanStatus is returned exactly as stored; unlike in SubWaybillModel, no scan type changes
     * how it reads.
     */
    private int scanStatus;
    private String carLine;
    private String dispatchNo;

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
