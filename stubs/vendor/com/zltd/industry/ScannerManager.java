// Stand-in for the N5 device SDK class com.zltd.industry.ScannerManager, the client of the device's
// decoder service. This machine has no decoder service: connecting fails and no scan result arrives.
package com.zltd.industry;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ScannerManager {

    private static final String TAG = "zltd.ScannerManager";
    private static ScannerManager instance;

    private final List<IScannerStatusListener> listeners = new ArrayList<>();
    private boolean connected = false;

    public interface IScannerStatusListener {
        void onScannerResultChanage(byte[] result);

        void onScannerStatusChanage(int status);
    }

    private ScannerManager() {
    }

    public static synchronized ScannerManager getInstance() {
        if (instance == null) {
            instance = new ScannerManager();
        }
        return instance;
    }

    public void addScannerStatusListener(IScannerStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeScannerStatusListener(IScannerStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return false: there is no decoder service to connect to
     */
    public boolean connectDecoderSRV() {
        Log.w(TAG, "no decoder service on this device");
        connected = false;
        return connected;
    }

    public void disconnectDecoderSRV() {
        connected = false;
    }

    public void singleScan() {
        if (!connected) {
            Log.w(TAG, "singleScan ignored: decoder service not connected");
        }
    }

    public void stopDecode() {
        if (!connected) {
            Log.w(TAG, "stopDecode ignored: decoder service not connected");
        }
    }
}
