/*
 * Holds the byte that selects which device information is requested; HARDWARE (0x00) is the only
 * kind.
 */
package com.ixmenex.uhf.protocol.type;

/**
 * Which module information CmdDeviceInfo asks for
 */
public enum DeviceInfoType {
    HARDWARE(0x00);

    private final int value;

    DeviceInfoType(int value) {
        this.value = value;
    }

    public int toTransitiveInteger() {
        return value;
    }
}
