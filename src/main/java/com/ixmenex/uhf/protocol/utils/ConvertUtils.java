/*
 * Static conversions for frames: ints to bytes for sending, bytes to unsigned ints and hex text
 * for reading, and hex text to ints for tag data.
 */
package com.ixmenex.uhf.protocol.utils;

/**
 * Conversions between frame bytes, unsigned integers and hex strings (the serial link carries frames
 * as hex strings such as "BB00220000227E")
 */
public class ConvertUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each int (0..255) to one byte
     */
    public static byte[] integersToBytes(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps only the low 8 bits, so 0x1FF becomes 0xFF and 256 becomes 0; callers
            // must pass values in 0..255.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Each byte to an unsigned int
     */
    public static int[] bytesToInteger(byte[] bytes) {
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension, so byte -1 becomes 255 instead of -1.
            values[i] = bytes[i] & 0xff;
        }
        return values;
    }

    /**
     * Bytes to an upper-case hex string without separators
     */
    public static String bytesToString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift keeps each index in 0..15 even for negative bytes, so -1
            // (0xFF) gives F and then F.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Hex string (spaces ignored) to unsigned ints; a trailing odd digit is ignored
     *
     * @throws NumberFormatException for a non-hex character
     */
    public static int[] stringToIntegers(String hex) {
        String s = hex.replace(" ", "");
        // Integer division drops a trailing odd digit: "BB 00 2" becomes "BB002" with length 5,
        // giving two values {0xBB, 0x00}.
        int[] values = new int[s.length() / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return values;
    }
}
