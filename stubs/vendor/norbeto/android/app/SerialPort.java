// Stand-in for norbeto.android.app.SerialPort, the JNI serial link to the UHF (RFID) module of
// Norbeto handhelds. This machine has no UHF module and the native library is not loaded:
// openUHF() returns -1 and commands are not sent.
package norbeto.android.app;

import android.content.Context;
import android.util.Log;

public class SerialPort {

    private static final String TAG = "SerialPort";

    private ScanCallBack scanCallBack;
    private boolean opened = false;

    /**
     * Receives the module's answers as hex strings
     */
    public interface ScanCallBack {
        void onScanResults(String data);

        void onScanResults(String data, int type);
    }

    public SerialPort(Context context) {
    }

    public void setmScanCB(ScanCallBack callBack) {
        this.scanCallBack = callBack;
    }

    /**
     * @return 0 or more when the UHF port is open, negative on failure (-1 here: no module)
     */
    public int openUHF() {
        Log.w(TAG, "no UHF module on this device");
        opened = false;
        return -1;
    }

    public void closeUHF() {
        opened = false;
    }

    /**
     * Sends one command frame (hex string); dropped while the port is not open, so no answer reaches
     * the callback.
     */
    public void sendCmd(String cmd) {
        if (!opened) {
            Log.w(TAG, "command not sent, UHF port not open: " + cmd);
        }
    }
}
