/*
 * Serializable holder that groups a list of PickUpWaybill records with one scan equipment string.
 * Both fields are null until their setters are called, and the list is kept as the same reference
 * passed in.
 */
package com.valretro.pdaunity.activity.pickUp.entity;

import java.io.Serializable;
import java.util.List;

public class UploadPickupWaybill implements Serializable {


    /**
     * Holds whatever list the caller passes, so later changes the caller makes to that list show
     * up here too.
     */
    private List<PickUpWaybill> inPickUpPointUploadReqList;
    private String scanEquipment;


    public List<PickUpWaybill> getInPickUpPointUploadReqList() {
        return inPickUpPointUploadReqList;
    }

    public void setInPickUpPointUploadReqList(List<PickUpWaybill> inPickUpPointUploadReqList) {
        this.inPickUpPointUploadReqList = inPickUpPointUploadReqList;
    }

    public String getScanEquipment() {
        return scanEquipment;
    }

    public void setScanEquipment(String scanEquipment) {
        this.scanEquipment = scanEquipment;
    }
}
