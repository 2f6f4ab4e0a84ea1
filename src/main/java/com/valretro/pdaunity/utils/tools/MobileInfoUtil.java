/*
 * Reads the app's version, the network state and several hardware identifiers from Android system
 * services, reflection and system files. Each getter turns a failure into "" (or 0 for the version
 * code) and logs it through Log. Callers can therefore combine or compare the results without null
 * checks.
 */
package com.valretro.pdaunity.utils.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 设备与应用信息
 */
public class MobileInfoUtil {
    /**
     * Widevine DRM scheme, present on nearly every device.
     */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * 应用版本名，取不到时为 ""
     */
    public static String getVersionName(Context context) {
        // Both version getters read the PackageInfo of this app's own package.
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用版本号，取不到时为 0
     */
    @SuppressWarnings("deprecation")
    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        // From API 28, getLongVersionCode also carries versionCodeMajor; older systems only have
        // the int versionCode.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * The version code as text, e.g. "100"; this is what the device reports as its current
     * version and what the server compares with an all-digit version number.
     */
    public static String getVersionCodeName(Context context) {
        // When the package info cannot be read, the code is 0 and the text is "0".
        return String.valueOf(getVersionCode(context));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra data. NameNotFoundException is the only failure caught;
            // other runtime errors reach the caller.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("获取版本信息异常：" + e.toString());
            return null;
        }
    }

    /**
     * 当前是否有可用网络
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetConnected(Context context) {
        // A missing service and no active network both count as not connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * IMEI; "" when the device has none or the app may not read it (API 29+ without privileged
     * permission).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getImei arrived in API 26; older systems use getDeviceId, which returns the IMEI on
            // GSM phones. From API 29 both throw SecurityException for ordinary apps, and the
            // catch turns that into "".
            String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.e("获取IMEI异常：" + e.toString());
            return "";
        }
    }

    /**
     * ANDROID_ID of the device; "" when not available.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // ANDROID_ID needs no permission. From API 26 it differs per signing key and user, and a
        // factory reset changes it.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The Widevine device id as upper-case hex; "" when the device has no Widevine.
     */
    public static String tryGetMediaDrmId() {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            // A device without this scheme throws while the MediaDrm is built or the property is
            // read, and the catch turns that into "".
            byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder builder = new StringBuilder();
            for (byte b : id) {
                // Each byte becomes two upper-case hex digits, so a 32-byte id gives 64
                // characters. A negative byte prints as its unsigned value, e.g. -1 gives "FF".
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e("获取MediaDrmId异常：" + e.toString());
            return "";
        } finally {
            // The DRM object is freed whether or not the read succeeded; API 28 added close, and
            // older systems use release.
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT >= 28) {
                    mediaDrm.close();
                } else {
                    mediaDrm.release();
                }
            }
        }
    }

    /**
     * The serial of the EVROVEL X9 scanners, kept in the system property ro.serialno; "" when it
     * cannot be read.
     */
    public static String getEvrovelX9Sn() {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection.
            // get(key, default) returns the "" default when the property is unset.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            String sn = (String) get.invoke(null, "ro.serialno", "");
            return sn == null ? "" : sn.trim();
        } catch (Exception e) {
            Log.e("获取SN异常：" + e.toString());
            return "";
        }
    }

    /**
     * The first line of a system file, trimmed, e.g. the serial the Newland scanners keep under
     * /sys; "" when the file cannot be read.
     */
    public static String readSysFile(String path) {
        // Only the first line is read. try-with-resources closes the file, and a missing file or a
        // denied read gives "".
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            Log.e("读取文件异常：" + path + " " + e.toString());
            return "";
        }
    }
}
