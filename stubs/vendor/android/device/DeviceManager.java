// Stand-in for android.device.DeviceManager of the Urovo platform SDK (device id, system time, home
// key, status bar). This machine is no Urovo device: there is no device id ("") and the system
// settings are only logged.
package android.device;

import android.util.Log;

public class DeviceManager {

    private static final String TAG = "DeviceManager";

    /**
     * @return the device serial number, "" when the device has none
     */
    public String getDeviceId() {
        return "";
    }

    /**
     * @return whether the time was set (not without the platform service)
     */
    public boolean setCurrentTime(long millis) {
        Log.w(TAG, "setCurrentTime(" + millis + ") not applied: no platform service");
        return false;
    }

    public void enableHomeKey(boolean enable) {
        Log.w(TAG, "enableHomeKey(" + enable + ") not applied: no platform service");
    }

    public void enableStatusBar(boolean enable) {
        Log.w(TAG, "enableStatusBar(" + enable + ") not applied: no platform service");
    }
}
