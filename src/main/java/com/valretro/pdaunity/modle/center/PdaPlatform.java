/*
 * Holds one platform's settings: vehicle mode code and name, carport type code, a platform number,
 * two int flags and a height. It is a plain serializable holder whose setters store each value
 * unchecked.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

public class PdaPlatform implements Serializable {

    private String vehicleModeCode;

    private String vehicleModeName;

    private String carportTypeCode;

    private String balconyNo;

    /**
     * upDownBalcony and outBalcony are ints with no range checks here; both read 0 until set.
     */
    private int upDownBalcony;

    /**
     * Height is a float, so a double must be cast when passed to setBalconyHeight, keeping only
     * float precision.
     */
    private float balconyHeight;

    private int outBalcony;

    public String getVehicleModeCode() {
        return vehicleModeCode;
    }

    public void setVehicleModeCode(String vehicleModeCode) {
        this.vehicleModeCode = vehicleModeCode;
    }

    public String getVehicleModeName() {
        return vehicleModeName;
    }

    public void setVehicleModeName(String vehicleModeName) {
        this.vehicleModeName = vehicleModeName;
    }

    public String getCarportTypeCode() {
        return carportTypeCode;
    }

    public void setCarportTypeCode(String carportTypeCode) {
        this.carportTypeCode = carportTypeCode;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public int getUpDownBalcony() {
        return upDownBalcony;
    }

    public void setUpDownBalcony(int upDownBalcony) {
        this.upDownBalcony = upDownBalcony;
    }

    public float getBalconyHeight() {
        return balconyHeight;
    }

    public void setBalconyHeight(float balconyHeight) {
        this.balconyHeight = balconyHeight;
    }

    public int getOutBalcony() {
        return outBalcony;
    }

    public void setOutBalcony(int outBalcony) {
        this.outBalcony = outBalcony;
    }
}
