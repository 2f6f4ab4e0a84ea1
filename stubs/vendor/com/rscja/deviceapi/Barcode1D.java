// Stand-in for the rscja (C71) device SDK class com.rscja.deviceapi.Barcode1D, the 1D scan engine.
// This machine has no such engine: open() returns false and scan() reads nothing ("").
package com.rscja.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;

public class Barcode1D {

    private static final String TAG = "Barcode1D";
    private static Barcode1D instance;

    private boolean opened = false;

    private Barcode1D() {
    }

    public static synchronized Barcode1D getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new Barcode1D();
        }
        return instance;
    }

    /**
     * @return false: there is no 1D engine to power on
     */
    public boolean open() {
        Log.w(TAG, "no 1D scan engine on this device");
        opened = false;
        return opened;
    }

    public boolean open(Context context) {
        return open();
    }

    /**
     * Reads one barcode.
     *
     * @return the barcode, or "" when nothing was read (always, with no engine opened)
     */
    public String scan() {
        return "";
    }

    public void stopScan() {
        if (!opened) {
            Log.w(TAG, "stopScan ignored: engine not open");
        }
    }

    public void close() {
        opened = false;
    }
}
