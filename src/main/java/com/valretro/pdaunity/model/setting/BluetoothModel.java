/*
 * Describes one Bluetooth device entry by adding a MAC address, a pairing state and a device brand
 * to BaseItemModel, each with a plain getter and setter.
 */
package com.valretro.pdaunity.model.setting;

import com.valretro.pdaunity.model.base.BaseItemModel;

public class BluetoothModel extends BaseItemModel {
    /**
     * 蓝牙mac地址
     */
    private String macAddress;

    /**
     * 蓝牙配对状态
     */
    private boolean pairingState;

    /**
     * 设备品牌
     */
    private String deviceBrand;


    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Returns a primitive boolean, so a new object reads as not paired until setPairingState(true)
     * is called.
     */
    public boolean isPairingState() {
        return pairingState;
    }

    public void setPairingState(boolean pairingState) {
        this.pairingState = pairingState;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }
}
