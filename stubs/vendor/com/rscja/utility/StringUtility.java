// Stand-in for com.rscja.utility.StringUtility of the rscja (C71) device SDK (string helpers).
package com.rscja.utility;

public class StringUtility {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
