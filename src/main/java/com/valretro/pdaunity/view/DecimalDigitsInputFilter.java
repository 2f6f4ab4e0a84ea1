/*
 * Keeps an edit field to at most one point and a set number of digits after it. It builds the text
 * that each edit would produce and refuses the edit when that text breaks the rule.
 */
package com.valretro.pdaunity.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制小数位数的输入过滤器
 * With 2 digits "12.34" is accepted and a further "5" is refused, as is a second point.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    /**
     * The most digits allowed after the point. With 0, a trailing point with nothing after it is
     * still accepted.
     */
    private final int mDecimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        this.mDecimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after this edit.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dotIndex = result.indexOf('.');
        // Text without a point is always accepted; the filter does not check that the characters
        // are digits.
        if (dotIndex < 0) {
            return null;
        }
        // A second point or too many decimals refuses the typed text and keeps the old one.
        if (result.indexOf('.', dotIndex + 1) >= 0 || result.length() - dotIndex - 1 > mDecimalDigits) {
            // Returning the replaced part of dest undoes the edit. Example: dest "12.34" with "5"
            // typed at the end gives "12.345", whose 3 decimals exceed 2, so the empty range
            // dest[5,5] replaces the input.
            return dest.subSequence(dstart, dend);
        }
        // null tells the framework to keep the source as typed.
        return null;
    }
}
