/*
 * Drives a barcode service by sending it command strings. Each command method builds an Intent
 * with the BARCODE_SERVICE action, puts one command in the KEY_ACTION extra and passes it to
 * startService on the stored context. initBarcode sends INIT first, then four settings commands in
 * a fixed order.
 */
package com.evrovel.hardware.scanner.hy;

import android.content.Context;
import android.content.Intent;

public class ScanView {
    public final static String EMPTY = "";
    public final static String BARCODE_SERVICE = "com.hyipc.core.service.barcode.BarcodeService2D";
    /**
     * Public and mutable; every command is started through this context, so it must be non-null
     * before any call.
     */
    public Context mContext;

    public ScanView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Each step is a separate startService call, so INIT is sent before the tone, emulator,
     * encoding and separator settings.
     */
    public void initBarcode() {
        openBarcode();
        setTone0();
        setEmulatorOff();
        setEncodeUtf8();
        setSepNone();
    }

    public void openBarcode() {
        Intent intent = new Intent(BARCODE_SERVICE);
        intent.putExtra("KEY_ACTION", "INIT");
        mContext.startService(intent);
    }

    public void closeBarcode() {
        Intent intent = new Intent(BARCODE_SERVICE);
        intent.putExtra("KEY_ACTION", "POWER=OFF");
        mContext.startService(intent);
    }

    /**
     * Sends DOWN; trigOff sends the matching UP.
     */
    public void trigOn() {
        Intent intent = new Intent(BARCODE_SERVICE);
        intent.putExtra("KEY_ACTION", "DOWN");
        mContext.startService(intent);
    }

    public void trigOff() {
        Intent intent = new Intent(BARCODE_SERVICE);
        intent.putExtra("KEY_ACTION", "UP");
        mContext.startService(intent);
    }

    public void setTone0() {
        Intent intent = new Intent(BARCODE_SERVICE);
        intent.putExtra("KEY_ACTION", "TONE=0");
        mContext.startService(intent);
    }

    public void setEmulatorOff() {
        Intent intent = new Intent(BARCODE_SERVICE);
        intent.putExtra("KEY_ACTION", "EMULATOR_KEY=OFF");
        mContext.startService(intent);
    }

    public void setEncodeUtf8() {
        Intent intent = new Intent(BARCODE_SERVICE);
        intent.putExtra("KEY_ACTION", "ENCODE=UTF8");
        mContext.startService(intent);
    }

    public void setSepNone() {
        Intent intent = new Intent(BARCODE_SERVICE);
        intent.putExtra("KEY_ACTION", "SEP=NONE");
        mContext.startService(intent);
    }
}
