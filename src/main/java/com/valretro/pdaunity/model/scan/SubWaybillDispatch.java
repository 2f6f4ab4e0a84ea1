/*
 * Holds three plain strings, a dispatch number, a car line and a sub-waybill number, as a
 * serializable bean with no checks or links between them.
 */
package com.valretro.pdaunity.model.scan;

import java.io.Serializable;

public class SubWaybillDispatch implements Serializable {


    private String  dispatchNo;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    private String  carLine;


    public String getCarLine() {
        return carLine;
    }

    public void setCarLine(String carLine) {
        this.carLine = carLine;
    }
    /**
     * Declared between accessors like the other two fields; all three are null until set.
     */
    private String subEwbNo;
    public String getSubEwbNo() {
        return subEwbNo;
    }

    public void setSubEwbNo(String subEwbNo) {
        this.subEwbNo = subEwbNo;
    }


}
