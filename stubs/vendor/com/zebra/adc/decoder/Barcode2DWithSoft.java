// Stand-in for the 2D soft-decoder SDK class com.zebra.adc.decoder.Barcode2DWithSoft (CW handhelds).
// This machine has no 2D scan engine: open() returns false and no scan ever completes.
package com.zebra.adc.decoder;

import android.content.Context;
import android.util.Log;

public class Barcode2DWithSoft {

    private static final String TAG = "Barcode2DWithSoft";
    private static Barcode2DWithSoft instance;

    private ScanCallback scanCallback;
    private boolean opened = false;

    public interface ScanCallback {
        void onScanComplete(int symbology, int length, byte[] data);
    }

    private Barcode2DWithSoft() {
    }

    public static synchronized Barcode2DWithSoft getInstance() {
        if (instance == null) {
            instance = new Barcode2DWithSoft();
        }
        return instance;
    }

    public void setScanCallback(ScanCallback callback) {
        this.scanCallback = callback;
    }

    /**
     * @return false: there is no scan engine to open
     */
    public boolean open(Context context) {
        Log.w(TAG, "no 2D scan engine on this device");
        opened = false;
        return opened;
    }

    public void close() {
        opened = false;
    }

    /**
     * Starts a read; without an opened engine nothing is read and the callback is not called.
     */
    public boolean scan() {
        if (!opened) {
            Log.w(TAG, "scan ignored: engine not open");
        }
        return opened;
    }

    public void stopScan() {
        if (!opened) {
            Log.w(TAG, "stopScan ignored: engine not open");
        }
    }
}
