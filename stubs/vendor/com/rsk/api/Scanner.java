// Stand-in for the scan-engine SDK class com.rsk.api.Scanner (S570 / R330 / older S9 devices).
// This machine has no such engine: Open() does not open anything and Start() produces no result.
package com.rsk.api;

import android.util.Log;

public class Scanner {

    private static final String TAG = "rsk.Scanner";
    private static Scanner instance;

    private ScannerResult listener;
    private boolean opened = false;

    public interface ScannerResult {
        void onGetResult(String barcode);
    }

    private Scanner() {
    }

    public static synchronized Scanner getInstance() {
        if (instance == null) {
            instance = new Scanner();
        }
        return instance;
    }

    public void SetOnScanResultListener(ScannerResult listener) {
        this.listener = listener;
    }

    public void Open() {
        Log.w(TAG, "no scan engine on this device");
        opened = false;
    }

    public void Close() {
        opened = false;
    }

    /**
     * Triggers a read; with no engine open no result reaches the listener.
     */
    public void Start() {
        if (!opened) {
            Log.w(TAG, "Start ignored: engine not open" + (listener == null ? "" : ", no result for listener"));
        }
    }

    public void Stop() {
        if (!opened) {
            Log.w(TAG, "Stop ignored: engine not open");
        }
    }
}
