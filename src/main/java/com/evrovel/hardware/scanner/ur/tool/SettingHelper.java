/*
 * Reads and writes scanner settings. Sound, vibrate, interval, prefix and suffix live in
 * SharedPreferencesHelper's store, while continuous scan lives in ScanModuleEx's scan mode. Each
 * getter supplies a default, so an unset value reads as off, zero or empty.
 */
package com.evrovel.hardware.scanner.ur.tool;

import android.content.Context;

import com.evrovel.hardware.scanner.ur.module.ScanModuleEx;

public class SettingHelper {

    /**
     * 扫描设置-声音
     */

    public static void setScanSounds(Context context, boolean enable) {
        SharedPreferencesHelper.writeToSharedPref(context, "scanner_sound_play", enable);
    }

    public static boolean isScanSounds(Context context) {
        return SharedPreferencesHelper.readFromSharedPref(context,
                "scanner_sound_play", false);
    }

    /**
     * 扫描设置-自动震动
     */
    public static void setScanVibrate(Context context, boolean enable) {
        SharedPreferencesHelper.writeToSharedPref(context, "scanner_vibrate", enable);
    }

    public static boolean isScanVibrate(Context context) {
        return SharedPreferencesHelper.readFromSharedPref(context,
                "scanner_vibrate", false);
    }

    /**
     * 扫描设置-连续扫描
     */
    public static void setScanContinue(Context context, boolean enable) {
        // Continuous scan is kept as the module's scan mode, 1 for on and 0 for off, not in
        // preferences.
        ScanModuleEx.getInstance().setScanMode(enable?1:0);
    }

    public static boolean isScanContinue(Context context) {
        // Any mode other than 1 reads as off.
        return ScanModuleEx.getInstance().getScanMode()==1;
    }

    /**
     * 扫描设置-连续扫描间隔时间
     */
    public static void setScanInterval(Context context, long interval) {
        SharedPreferencesHelper.writeToSharedPref(context, "scanner_interval",
                interval);
    }

    public static long getScanInterval(Context context) {
        // Defaults to 0, so ScanService then waits only its fixed 100 ms between continuous scans.
        return SharedPreferencesHelper.readFromSharedPref(context,
                "scanner_interval", 0L);
    }

    /**
     * 扫描设置-前缀
     */
    public static void setScanPrefix(Context context, String prefix) {
        // A null prefix is ignored and keeps the stored one, but an empty string is stored and
        // clears it.
        if (null != prefix)
            SharedPreferencesHelper.writeToSharedPref(context,
                    "scanner_prefix", prefix);
    }

    public static String getScanPrefix(Context context) {
        // An unset prefix reads as "", so nothing is added to the scan data.
        return SharedPreferencesHelper.readFromSharedPref(context,
                "scanner_prefix", "");
    }

    /**
     * 扫描设置-后缀
     */
    public static void setScanSuffix(Context context, String Suffix) {
        if (null != Suffix)
            SharedPreferencesHelper.writeToSharedPref(context,
                    "scanner_suffix", Suffix);
    }

    public static String getScanSuffix(Context context) {
        return SharedPreferencesHelper.readFromSharedPref(context,
                "scanner_suffix", "");
    }

}
