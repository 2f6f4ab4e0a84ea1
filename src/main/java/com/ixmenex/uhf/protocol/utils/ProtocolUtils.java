/*
 * Converts a user-entered dBm string into the module's integer PA power level.
 */
package com.ixmenex.uhf.protocol.utils;

/**
 * Unit conversions of the UHF protocol
 */
public class ProtocolUtils {

    /**
     * PA power level as the module takes it: dBm x 100, e.g. "26" -> 2600, "18.5" -> 1850
     */
    public static int dbmToPaPower(String dbm) {
        // Rounds to the nearest hundredth of a dBm, so "18.456" gives 1846; null or non-numeric
        // text throws.
        return Math.round(Float.parseFloat(dbm.trim()) * 100);
    }
}
