// Stand-in for the Feasycom Bluetooth SDK class com.feasycom.bean.BluetoothDeviceWrapper: a device
// found by a scan, with the transport it was found on (BLE_MODE or SPP_MODE). Serializable, so the
// picker can hand it back through an Intent.
package com.feasycom.bean;

import java.io.Serializable;

public class BluetoothDeviceWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String BLE_MODE = "BLE";
    public static final String SPP_MODE = "SPP";

    private final String address;
    private final String name;
    private final String model;

    public BluetoothDeviceWrapper(String address, String name, String model) {
        this.address = address;
        this.name = name;
        this.model = model;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the transport, BLE_MODE or SPP_MODE
     */
    public String getModel() {
        return model;
    }
}
