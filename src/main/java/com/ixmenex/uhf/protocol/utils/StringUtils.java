/*
 * Emptiness checks that accept null; whitespace-only text such as " " counts as not empty.
 */
package com.ixmenex.uhf.protocol.utils;

/**
 * String checks
 */
public class StringUtils {

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
