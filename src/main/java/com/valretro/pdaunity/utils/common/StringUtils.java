/*
 * Small stateless text helpers: fixed-scale rounding of doubles, upper-case random ids, digit-only
 * checks and comma joins.
 */
package com.valretro.pdaunity.utils.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Rounds half up to scale decimals and returns the plain text, e.g. 12.345 with scale 2 gives
     * "12.35" and 3 with scale 4 gives "3.0000". The text parses back with Double.parseDouble.
     *
     * @param value 数值
     * @param scale 保留小数位数
     */
    public static String getBigDecimal(double value, int scale) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds to 2.68, not the 2.67
        // that new BigDecimal(double) would give from the binary value. toPlainString keeps very
        // large or tiny values out of exponent form.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 大写的随机 UUID，例如 "3F2504E0-4F89-11D3-9A0C-0305E82C3301"
     */
    public static String getRandomUUIDUpperCase() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * True only for one or more ASCII digits, e.g. "12" or "007"; null, "", "-1" and "1.5" are
     * false.
     */
    public static boolean isIntNumeric(String str) {
        // String.matches tests the whole string, so "12a" fails. Passing only says the text is
        // digits; it puts no bound on its length.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * Joins the items with ",", e.g. [A, B] gives "A,B" and no items give "". The receiving
     * screens split the text again on ",".
     */
    public static String join(Iterator<?> iterator) {
        StringBuilder builder = new StringBuilder();
        // A null iterator counts as empty and gives "". The comma goes before every item except
        // the first, and a null item is written as "null".
        while (iterator != null && iterator.hasNext()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(iterator.next());
        }
        return builder.toString();
    }
}
