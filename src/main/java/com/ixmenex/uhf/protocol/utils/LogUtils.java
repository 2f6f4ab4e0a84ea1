/*
 * Writes info-level Android log lines under one fixed tag.
 */
package com.ixmenex.uhf.protocol.utils;

import android.util.Log;

/**
 * Log of the UHF protocol
 */
public class LogUtils {

    private static final String TAG = "UHF";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
