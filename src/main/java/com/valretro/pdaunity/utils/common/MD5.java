/*
 * Computes MD5 digests. Text becomes a 32-character uppercase hex string of its UTF-8 bytes, and a
 * byte array gives the raw 16-byte digest.
 */
package com.valretro.pdaunity.utils.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    public static final String UTF8 = "UTF-8";

    public static String encryptMD5(String string) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(string.getBytes(UTF8));
        byte[] bytes = md5.digest();
        int i = 0;
        char[] str = new char[16 * 2];
        for (byte b : bytes) {
            // b is sign-extended to int, but masking with 0xf keeps just the high nibble. Byte
            // 0xAB (-85) gives 0x0FFFFFFA & 0xf = 0xA, then 0xB, producing "AB".
            str[i++] = hexDigits[b >>> 4 & 0xf];
            str[i++] = hexDigits[b & 0xf];
        }
        return new String(str);
    }

    public static byte[] encryptMD5(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data);
        return md5.digest();
    }
}
