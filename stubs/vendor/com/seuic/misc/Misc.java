// Stand-in for the Seuic device SDK class com.seuic.misc.Misc (device information).
// This machine is no Seuic device and has no serial-number store: getSN() returns "" (absent).
package com.seuic.misc;

public class Misc {

    /**
     * @return the device serial number, "" when the device has none
     */
    public String getSN() {
        return "";
    }
}
