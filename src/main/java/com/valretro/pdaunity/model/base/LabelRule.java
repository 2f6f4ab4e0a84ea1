/*
 * Holds three label rule strings, one each for the master bill, the son bill and the back bill.
 * Values are stored as given, with no parsing or validation.
 */
package com.valretro.pdaunity.model.base;

import java.io.Serializable;

public class LabelRule implements Serializable {
    private String masterBill;
    private String sonBill;
    private String backBill;

    public String getMasterBill() {
        return masterBill;
    }

    public void setMasterBill(String masterBill) {
        this.masterBill = masterBill;
    }

    public String getSonBill() {
        return sonBill;
    }

    public void setSonBill(String sonBill) {
        this.sonBill = sonBill;
    }

    public String getBackBill() {
        return backBill;
    }

    public void setBackBill(String backBill) {
        this.backBill = backBill;
    }
}
