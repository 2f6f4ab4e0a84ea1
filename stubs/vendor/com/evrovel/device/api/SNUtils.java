// Stand-in for the S9/S8/S10 device SDK class com.evrovel.device.api.SNUtils (serial number of the
// handheld). This machine is no such device and has no serial-number store: "" (absent) is returned.
package com.evrovel.device.api;

import android.content.Context;

public class SNUtils {

    /**
     * @return the device serial number, "" when the device has none
     */
    public static String getS9SN(Context context) {
        return "";
    }
}
