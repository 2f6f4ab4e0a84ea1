/*
 * Pairs a pickup point's code with its name and a selection flag. It can be stored in a Bundle
 * because it is Serializable.
 */
package com.valretro.pdaunity.activity.pickUp.entity;

import java.io.Serializable;

/**
 * 自提点
 */
public class PickupPoint implements Serializable {

    private String pickupPointCode; // 自提点编码
    private String pickupPointName; // 自提点名称
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected; // 是否选中

    public String getPickupPointCode() {
        return pickupPointCode;
    }

    public void setPickupPointCode(String pickupPointCode) {
        this.pickupPointCode = pickupPointCode;
    }

    public String getPickupPointName() {
        return pickupPointName;
    }

    public void setPickupPointName(String pickupPointName) {
        this.pickupPointName = pickupPointName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
