// Stand-in for the scan SDK class com.scan.api.BarcodeScan (1D engine of GK handhelds, used by
// Gk1WeiScanner). This machine has no such engine: open() returns -1 and no result is delivered.
package com.scan.api;

import android.content.Context;
import android.util.Log;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class BarcodeScan {

    private static final String TAG = "scan.BarcodeScan";
    private static BarcodeScan instance;

    private Scanner.ScannerListener listener;
    private CycleScanControl cycleScanControl;
    private boolean opened = false;

    private BarcodeScan() {
    }

    public static synchronized BarcodeScan getInstance(Context context) {
        if (instance == null) {
            instance = new BarcodeScan();
        }
        return instance;
    }

    /**
     * @return 0 when opened, negative on failure (-1 here: no engine)
     */
    public int open() {
        Log.w(TAG, "no scan engine on this device");
        opened = false;
        return -1;
    }

    public void closeScanner() {
        opened = false;
    }

    public void scan() {
        if (!opened) {
            Log.w(TAG, "scan ignored: engine not open" + (listener == null ? "" : ", no result for listener"));
        }
    }

    public void stop() {
        if (!opened) {
            Log.w(TAG, "stop ignored: engine not open");
        }
    }

    public void setOnResultListener(Scanner.ScannerListener listener) {
        this.listener = listener;
    }

    public void setCycleScanControl(CycleScanControl cs) {
        this.cycleScanControl = cs;
    }
}
