/*
 * Maps the frame-type byte to command, response or notification and back.
 */
package com.ixmenex.uhf.protocol.type;

/**
 * Frame type byte of the UHF protocol
 */
public enum FrameType {
    COMMAND(0x00),
    RESPONSE(0x01),
    NOTIFICATION(0x02);

    private final int value;

    FrameType(int value) {
        this.value = value;
    }

    public int toTransitiveInteger() {
        return value;
    }

    /**
     * @return the type with this byte value, null if unknown
     */
    public static FrameType fromTransitiveInteger(int value) {
        // Any byte other than 0, 1 or 2 yields null rather than an exception, so callers must
        // handle a null type.
        for (FrameType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
