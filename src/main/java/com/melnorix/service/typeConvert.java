/*
 * Splits an int into four little-endian bytes for IOManager frames.
 */
package com.melnorix.service;

/**
 * Type conversions for the IOManager frames
 */
public class typeConvert {

    /**
     * int to 4 bytes, low byte first like the frame's length and command fields:
     * 0x12345678 -> {0x78, 0x56, 0x34, 0x12}
     */
    public static byte[] int2byte(int value) {
        // Each byte is masked and then cast, so -1 gives four 0xFF bytes and 1 gives {1, 0, 0, 0}.
        return new byte[]{
                (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 24) & 0xff)
        };
    }
}
