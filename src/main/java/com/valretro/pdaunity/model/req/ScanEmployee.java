/*
 * Describes one loading or unloading worker by phone number and name; only the phone number has a
 * getter, so the name can be set but not read through this class.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 装卸人员
 */
public class ScanEmployee implements Serializable {

    private String mobilePhone;//手机号
    private String name;//姓名

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setName(String name) {
        this.name = name;
    }
}
