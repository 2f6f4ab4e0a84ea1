/*
 * Debug logging of plain text and of buffer contents as spaced hex.
 */
package com.melnorix.utils;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Debug log of the serial traffic
 */
public class LoggerUtils {

    private static final String TAG = "BS:IO";

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Logs the remaining bytes of buf as hex without moving its position
     */
    public static void Log(ByteBuffer buf) {
        // The duplicate has its own position, so reading it leaves the caller's buffer unmoved; a
        // byte 0x0A prints as "0A ".
        ByteBuffer view = buf.duplicate();
        StringBuilder sb = new StringBuilder();
        while (view.hasRemaining()) {
            sb.append(String.format("%02X ", view.get() & 0xff));
        }
        Log.d(TAG, sb.toString());
    }
}
