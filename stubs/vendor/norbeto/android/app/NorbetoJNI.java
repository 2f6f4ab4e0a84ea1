// Stand-in for norbeto.android.app.NorbetoJNI, the JNI bridge of Norbeto handhelds (machine code,
// system time, status bar, home key and the built-in scanner). This machine is no Norbeto device and
// the native library is not loaded: there is no machine code (""), system calls are only logged and
// the scanner never produces a result.
package norbeto.android.app;

import android.content.Context;
import android.util.Log;

public class NorbetoJNI {

    private static final String TAG = "NorbetoJNI";
    private static NorbetoJNI instance;

    private ScanCallBack scanCallBack;
    private boolean scannerOn = false;

    public interface ScanCallBack {
        void onScanResults(String barcode);

        void onScanResults(String barcode, int length);
    }

    private NorbetoJNI() {
    }

    public static synchronized NorbetoJNI getInstance(Context context) {
        if (instance == null) {
            instance = new NorbetoJNI();
        }
        return instance;
    }

    /**
     * @return the machine code (serial number), "" when the device has none
     */
    public String GetMachineCode() {
        return "";
    }

    /**
     * @param millis epoch milliseconds
     */
    public void SetSystemTime(String millis) {
        Log.w(TAG, "SetSystemTime(" + millis + ") not applied: no Norbeto system library");
    }

    public void TurnOnStatusBarExpand() {
        Log.w(TAG, "TurnOnStatusBarExpand not applied: no Norbeto system library");
    }

    public void TurnOffStatusBarExpand() {
        Log.w(TAG, "TurnOffStatusBarExpand not applied: no Norbeto system library");
    }

    public void Disable_home_touch_screen() {
        Log.w(TAG, "Disable_home_touch_screen not applied: no Norbeto system library");
    }

    public void setmScanCB(ScanCallBack callBack) {
        this.scanCallBack = callBack;
    }

    public void SetScannerOn() {
        scannerOn = false;
        Log.w(TAG, "no scanner on this device");
    }

    public void SetScannerOff() {
        scannerOn = false;
    }

    /**
     * Triggers a read; without a scanner no result reaches the callback.
     */
    public void SetScannerStart() {
        if (!scannerOn) {
            Log.w(TAG, "SetScannerStart ignored: scanner not on" + (scanCallBack == null ? "" : ", no result for callback"));
        }
    }

    public void SetScannerStop() {
        if (!scannerOn) {
            Log.w(TAG, "SetScannerStop ignored: scanner not on");
        }
    }
}
