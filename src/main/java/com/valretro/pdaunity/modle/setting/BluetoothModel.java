/*
 * Describes one Bluetooth device entry in the pairing settings, adding three things to
 * BaseItemModel: its MAC address, whether it is paired, and its brand, each through plain
 * accessors.
 */
package com.valretro.pdaunity.modle.setting;

import com.valretro.pdaunity.modle.base.BaseItemModel;

/**
 * 配对设置实体
 */
public class BluetoothModel extends BaseItemModel {

    /**
     * MAC地址
     */
    private String macAddress;

    /**
     * 配对状态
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
     * Primitive boolean, so a fresh instance reads as not paired until setPairingState(true) is
     * called.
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
