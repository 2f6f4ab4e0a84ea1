/*
 * Builds and checks barcode numbers that end in one lowercase check letter, and cuts waybill
 * numbers out of scanned strings. generateCheckCode derives the letter from the body of the
 * number, and generateBarcodeNo appends it. validateBarcodeNo recomputes the letter from all but
 * the last character, and decryptionBarCode returns the body only when that check passes.
 */
package com.valretro.pdaunity.utils.tools;

import android.text.TextUtils;

import java.util.Random;

public class VerifyBarCodeUtils {
    /*
     * 计算当前条码的校验码
     * */
    public static char generateCheckCode(String barcodeNo) {
        if (TextUtils.isEmpty(barcodeNo) || barcodeNo.length() == 0) {
            return '*';
        }
        // Seeding Random with the string's hash makes the letter the same each time for the same
        // body. nextInt(26) gives 0 to 25, and adding 97 maps that to 'a' to 'z', so 0 becomes 'a'
        // and 25 becomes 'z'.
        int seed = barcodeNo.hashCode();
        char c = (char) (new Random(seed)).nextInt(26);
        return (char) (c + 97);
    }

    /**
     * 生成条码编号（校验位）
     */
    public static String generateBarcodeNo(String barcodeNo) {
        if (TextUtils.isEmpty(barcodeNo) || barcodeNo.length() == 0) return "";
        return String.format("%s%s", barcodeNo, generateCheckCode(barcodeNo));
    }

    /**
     * 校验条码编号的校验位
     * @param barcodeNo 条码编号
     */
    public static boolean validateBarcodeNo(String barcodeNo) {
        if (TextUtils.isEmpty(barcodeNo) || barcodeNo.length() == 0) {
            return false;
        } else {
            // A one-character input leaves an empty body, whose check code is '*', so at that
            // length only "*" passes.
            String strProcess = barcodeNo.substring(0, barcodeNo.length() - 1);
            if (barcodeNo.charAt(barcodeNo.length() - 1) == generateCheckCode(strProcess)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解码
     */
    public static String decryptionBarCode(String barcodeNo) {
        if (validateBarcodeNo(barcodeNo)) {
            return barcodeNo.substring(0, barcodeNo.length() - 1);
        }
        return "";
    }

    /**
     * 获取条码编号
     */
    public static String getScanNoDecrypt(String scanNo) {
        if (TextUtils.isEmpty(scanNo)) {
            return "";
        }
        char lastChar = scanNo.charAt(scanNo.length() - 1);
        // A last character that is not a digit from 0 to 9 is treated as a check character and
        // dropped. For example, "123456a" gives "123456", while "1234567" is returned unchanged.
        if (lastChar >= '0' && lastChar <= '9') {
        } else {
            scanNo = scanNo.substring(0, scanNo.length() - 1);
        }
        return scanNo;
    }

    /**
     * 普通单根据规则截取普通单号，特殊单号不作处理
     */
    public static String getWaybillNo(String barcodeNo) {
        if (TextUtils.isEmpty(barcodeNo)) {
            return "";
        } else if (barcodeNo.startsWith("WT")) {
            return barcodeNo;
        } else if (barcodeNo.startsWith("HD")) {
            // "HD" numbers need at least 14 characters and yield the 12 characters after the
            // prefix, e.g. "HD123456789012" gives "123456789012".
            if (barcodeNo.length() < 14) {
                return "";
            }
            return barcodeNo.substring(2, 14);
        } else {
            // Other numbers of 12 or 14 characters pass through unchanged. Numbers of 13
            // characters or fewer, other than 12, give an empty string, and longer numbers keep
            // their first 12 characters.
            if (barcodeNo.length() == 14 || barcodeNo.length() == 12) {
                return barcodeNo;
            } else if (barcodeNo.length() < 14) {
                return "";
            } else {
                return barcodeNo.substring(0, 12);
            }
        }

    }

}
