// Stand-in for android.device.ScanManager of the Urovo platform SDK, the client of the platform's
// scan service. This machine has no scan engine: openScanner() fails and no decode starts. The
// service settings (output mode, parameters, trigger mode) are kept in memory for the process, the
// trigger mode under parameter 8 as the platform keeps it.
package android.device;

import android.device.scanner.configuration.Triggering;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {

    private static final String TAG = "ScanManager";
    private static final int PARAM_TRIGGER_MODE = 8;

    private static final Map<Integer, Integer> intParams = new HashMap<>();
    private static final Map<Integer, String> stringParams = new HashMap<>();
    private static int outputMode = 0;
    private static boolean scannerOpen = false;

    static {
        intParams.put(PARAM_TRIGGER_MODE, Triggering.HOST.toInt());
    }

    public boolean getScannerState() {
        return scannerOpen;
    }

    /**
     * @return false: there is no scan engine to power on
     */
    public boolean openScanner() {
        Log.w(TAG, "no scan engine on this device");
        scannerOpen = false;
        return false;
    }

    public boolean closeScanner() {
        scannerOpen = false;
        return true;
    }

    /**
     * @return whether a decode started (never, with no engine open)
     */
    public boolean startDecode() {
        if (!scannerOpen) {
            Log.w(TAG, "startDecode ignored: scanner not open");
        }
        return scannerOpen;
    }

    /**
     * stopDecode reports the same flag as startDecode, and openScanner never sets scannerOpen to
     * true, so both calls always return false in this stub.
     */
    public boolean stopDecode() {
        return scannerOpen;
    }

    /**
     * @return 0 = results as broadcast intent, 1 = results as key input
     */
    public int getOutputMode() {
        return outputMode;
    }

    public boolean switchOutputMode(int mode) {
        if (mode != 0 && mode != 1) {
            return false;
        }
        outputMode = mode;
        return true;
    }

    /**
     * @return the value of each id, 0 for an id never set
     */
    public int[] getParameterInts(int[] ids) {
        int[] values = new int[ids.length];
        synchronized (intParams) {
            for (int i = 0; i < ids.length; i++) {
                Integer v = intParams.get(ids[i]);
                values[i] = v == null ? 0 : v;
            }
        }
        return values;
    }

    /**
     * @return the number of values stored
     */
    public int setParameterInts(int[] ids, int[] values) {
        int n = Math.min(ids.length, values.length);
        synchronized (intParams) {
            for (int i = 0; i < n; i++) {
                intParams.put(ids[i], values[i]);
            }
        }
        return n;
    }

    /**
     * @return the value of each id, null for an id never set
     */
    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        synchronized (stringParams) {
            for (int i = 0; i < ids.length; i++) {
                values[i] = stringParams.get(ids[i]);
            }
        }
        return values;
    }

    public boolean setParameterString(int[] ids, String[] values) {
        int n = Math.min(ids.length, values.length);
        synchronized (stringParams) {
            for (int i = 0; i < n; i++) {
                stringParams.put(ids[i], values[i]);
            }
        }
        return n == ids.length;
    }

    public Triggering getTriggerMode() {
        return Triggering.fromInt(getParameterInts(new int[]{PARAM_TRIGGER_MODE})[0]);
    }

    public void setTriggerMode(Triggering mode) {
        setParameterInts(new int[]{PARAM_TRIGGER_MODE}, new int[]{mode.toInt()});
    }
}
