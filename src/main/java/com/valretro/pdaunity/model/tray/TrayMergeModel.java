/*
 * Groups a waybill number with the list of TrayWaybillInfo entries under it, plus a selection flag
 * for marking the group as chosen.
 */
package com.valretro.pdaunity.model.tray;

import java.io.Serializable;
import java.util.List;

/**
 * 拼单model
 */
public class TrayMergeModel implements Serializable {

    private String waybillNo;
    /**
     * The list is stored and returned as the same reference, so changes made through the getter's
     * result show up here.
     */
    private List<TrayWaybillInfo> hewbNoList;
    //是否选中
    private boolean isChecked = false;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public List<TrayWaybillInfo> getHewbNoList() {
        return hewbNoList;
    }

    public void setHewbNoList(List<TrayWaybillInfo> hewbNoList) {
        this.hewbNoList = hewbNoList;
    }

    /**
     * The flag starts false; isChecked and setChecked expose it as a boolean property named
     * checked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
