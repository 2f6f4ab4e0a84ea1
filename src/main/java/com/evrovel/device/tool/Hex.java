/*
 * Converts a byte array to uppercase hexadecimal text with two characters per byte, most
 * significant nibble first.
 */
package com.evrovel.device.tool;

/**
 * 十六进制转换
 */
public class Hex {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转为十六进制字符串，如 {0x1f, 0xa0} -> "1FA0"
     */
    public static String encodeHexStr(byte[] data) {
        // null yields an empty string instead of an exception.
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift removes sign extension: byte 0xA0 is -96, shifting gives -6,
            // and -6 & 0x0f gives 10, which is 'A'.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
