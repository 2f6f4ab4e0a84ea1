/*
 * Groups a dispatchNo with its carLine and licensePlate as three independent mutable strings, null
 * until set. Nothing links or validates them, and the class is Serializable.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class DispatchCarLine implements Serializable {
    private String dispatchNo;
    private String carLine;
    private String licensePlate;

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

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }
}
