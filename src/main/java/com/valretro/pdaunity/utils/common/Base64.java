/*
 * Wraps android.util.Base64 for callers that turn raw bytes, such as a digest, into text.
 */
package com.valretro.pdaunity.utils.common;

/**
 * Base64 编码
 */
public class Base64 {

    /**
     * Encodes with android.util.Base64.DEFAULT, which ends the text with a line break; callers
     * trim() the result before signing with it.
     *
     * @param data 原始字节，例如 MD5 摘要
     * @return Base64 字符串
     */
    public static String encryptBASE64(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
    }
}
