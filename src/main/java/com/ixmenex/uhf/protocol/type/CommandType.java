/*
 * Maps each protocol command to its wire byte and back, for building outgoing frames and
 * recognising incoming ones.
 */
package com.ixmenex.uhf.protocol.type;

/**
 * Command byte of the UHF protocol
 */
public enum CommandType {
    DEVICE_INFO(0x03),
    TAG_SELECT(0x0C),
    POLLING_SINGLE(0x22),
    POLLING_MULTI(0x27),
    POLLING_STOP(0x28),
    TAG_DATA_READ(0x39),
    TAG_DATA_WRITE(0x49),
    PA_POWER_SET(0xB6),
    PA_POWER_GET(0xB7),
    MODEM_SET(0xF0),
    MODEM_GET(0xF1),
    ERROR(0xFF);

    private final int value;

    CommandType(int value) {
        this.value = value;
    }

    public int toTransitiveInteger() {
        return value;
    }

    /**
     * @return the command with this byte value, null if unknown
     */
    public static CommandType fromTransitiveInteger(int value) {
        // Searches all constants in order. A byte with no constant, such as 0x10, gives null, so
        // callers must check the result before switching on it.
        for (CommandType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
