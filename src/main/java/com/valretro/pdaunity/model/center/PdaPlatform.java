/*
 * Holds one platform's description: type code and name, carport type code, platform name, and int
 * and float settings for mobility, height and deck level. Every accessor reads or writes one field
 * with no checks, so the value sets listed in the field comments are not enforced here;
 * setUpDownBalcony(7) is stored as 7.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;

/**
 * 月台信息
 */
public class PdaPlatform implements Serializable {
    /**
     * 月台类型编号	1：内场,2：外场
     */
    private String vehicleModeCode;
    /**
     * 月台类型名称
     * */
    private String vehicleModeName;
    /**
     * 车位类型编号	1：三方,2：自有(默认),3：调拨车
     * */
    private String carportTypeCode;
    /**
     * 月台名称
     * */
    private String balconyNo;
    /**
     * 是否活动月台	0：否,1：是
     * */
    private int upDownBalcony;
    /**
     * 月台高度		> 0   >0生效此字段值
     * */
    private float balconyHeight;
    /**
     * 是否双层月台	0：默认，1：上层，2：下层
     * */
    private int outBalcony;

    /**
     * Type codes are kept as strings, so comparisons against the listed values must use string
     * equality, not int checks.
     */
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

    /**
     * Returns the stored float as is; the default is 0.0, which fails the greater-than-zero
     * condition in the field comment.
     */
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
