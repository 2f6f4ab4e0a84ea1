/*
 * Wraps a device-management content provider, reached through ACTION_MDM_URI, in typed Java
 * methods, and adds an APK install helper that uses an activity intent instead. Each provider
 * method follows one pattern. It makes sure the shared ContentResolver exists, checks that a
 * client for the provider can be acquired, then calls ContentResolver.call with a method name and
 * a Bundle. Getters read the reply Bundle, and fall back to null or false when the provider is
 * absent or returns nothing. Lists travel both ways as a single comma-joined string.
 */
package com.action.actionmdm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * An instance holds one Context and the resolver taken from it. Calls need no particular order,
 * since each one is self-contained and keeps nothing from earlier calls.
 */
public class MDMApi {

    private static final String TAG = "act-mdm";
    /**
     * Most constants serve both as the provider method name passed to call() and as the Bundle key
     * for the argument or reply, so both sides must use the exact same strings. The uninstall
     * group splits into one method name and three argument keys. DEFAULT_OPEN is an intent extra
     * for install, and the reboot and shutdown names go out with an empty Bundle.
     */
    private static final String GET_MEID_IMEI = "get_meid_imei";
    private static final String GET_DISABLE_INSTALL_PKGS = "get_disable_install_pkgs";
    private static final String SET_DISABLE_INSTALL_PKGS = "set_disable_install_pkgs";
    private static final String IS_DISABLE_INSTALL_ALL_APP = "is_disable_install_all_app";
    private static final String SET_DISABLE_INSTALL_ALL_APP = "set_disable_install_all_app";
    private static final String IS_DISABLED_STATUSBAR = "is_disabled_statusbar";
    private static final String SET_DISABLED_STATUSBAR = "set_disabled_statusbar";
    private static final String GET_NOT_DISPLAY_DESKTOP_ICONS = "get_not_display_desktop_icons";
    private static final String SET_NOT_DISPLAY_DESKTOP_ICONS = "set_not_display_desktop_icons";
    private static final String UNINSTALLER_APP = "uninstaller_app";
    private static final String UNINSTALLER_PKG = "uninstaller_pkg";
    private static final String UNINSTALLER_ALLUSERS = "uninstaller_allusers";
    private static final String UNINSTALLER_SILENCE = "uninstaller_pkg_silence";
    private static final String DEFAULT_OPEN = "default_open";
    private static final String SET_TIME = "set_time";
    private static final String REBOOT_DEVICE_KEY = "reboot_device";
    private static final String SHUTDOWN_DEVICE_KEY = "shutdown_device";
    private static final String SET_TRICOLOR_LAMP = "set_tricolor_lamp";

    /**
     * Every provider call targets this URI. If acquireContentProviderClient returns null for it,
     * the provider is treated as absent.
     */
    private static final Uri ACTION_MDM_URI = Uri.parse("content://com.action.mdm_provider");
    /**
     * The constructor fills this in, yet every method still fetches it again from mContext if it
     * is null before use.
     */
    private ContentResolver resolver = null;
    private Context mContext;


    public MDMApi(Context context) {
        mContext = context;
        resolver = mContext.getContentResolver();
    }

    /**
     * Splits the provider's comma-separated reply into a list, e.g. "A,B" gives [A, B]. It returns
     * null when the provider is missing, returns no Bundle, or replies with a null or empty
     * string. Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
     */
    public List<String> getMeidAndImei() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        // call() is attempted only when a client was acquired, so a missing provider leads to a
        // log line and an early return rather than a call on an unknown URI.
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            Bundle ret = resolver.call(ACTION_MDM_URI, GET_MEID_IMEI, null, bundle);
            String meidimeistring = ret == null ? null : ret.getString(GET_MEID_IMEI, null);
            if (!TextUtils.isEmpty(meidimeistring)) {
                // String.split drops trailing empty pieces, so "A,B," still yields two entries,
                // while "A,,B" keeps an empty string in the middle.
                return Arrays.asList(meidimeistring.split(","));
            }
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
            return null;
        }
        return null;
    }

    /**
     * Same flow as getMeidAndImei, reading the package list under GET_DISABLE_INSTALL_PKGS.
     */
    public List<String> getDisableInstallPkgs() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            Bundle ret = resolver.call(ACTION_MDM_URI, GET_DISABLE_INSTALL_PKGS, null, bundle);
            String stringpkg = ret == null ? null : ret.getString(GET_DISABLE_INSTALL_PKGS, null);
            if (!TextUtils.isEmpty(stringpkg)) {
                return Arrays.asList(stringpkg.split(","));
            }
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
            return null;
        }
        return null;
    }

    /**
     * A null or empty list returns before any provider call, so this method never sends an empty
     * list.
     */
    public void setDisableInstallPkgs(List<String> packageList) {
        if (packageList != null && packageList.size() > 0) {
            if (resolver == null) {
                resolver = mContext.getContentResolver();
            }
            String pkgs = "";
            for (String pkgname :
                    packageList) {
                // Each name is followed by a comma, so [a, b] builds "a,b,", and the substring
                // below cuts the last comma to give "a,b". The size check above guarantees at
                // least one comma, so the cut never goes below index 0.
                pkgs += pkgname + ",";
            }
            pkgs = pkgs.substring(0, pkgs.length() - 1);
            if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
                Log.d(TAG, "find provider " + ACTION_MDM_URI);
                Bundle bundle = new Bundle();
                bundle.putString(SET_DISABLE_INSTALL_PKGS, pkgs);
                resolver.call(ACTION_MDM_URI, SET_DISABLE_INSTALL_PKGS, null, bundle);
            } else {
                Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
            }
        }
    }

    /**
     * Returns false when the provider is missing and also when it replies with no Bundle or no
     * boolean. A false result therefore does not tell "not disabled" apart from "no answer".
     */
    public boolean isDisableInstallAllApk() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            Bundle ret = resolver.call(ACTION_MDM_URI, IS_DISABLE_INSTALL_ALL_APP, null, bundle);
            return ret != null && ret.getBoolean(IS_DISABLE_INSTALL_ALL_APP, false);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }
        return false;
    }

    /**
     * Sends the flag under SET_DISABLE_INSTALL_ALL_APP and ignores any reply, so the caller gets
     * no confirmation that the setting took effect.
     */
    public void setDisableInstallAllApk(boolean flag) {

        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            bundle.putBoolean(SET_DISABLE_INSTALL_ALL_APP, flag);
            resolver.call(ACTION_MDM_URI, SET_DISABLE_INSTALL_ALL_APP, null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }

    }

    /**
     * Reads the boolean under IS_DISABLED_STATUSBAR, with the same false fallbacks as
     * isDisableInstallAllApk.
     */
    public boolean isDisableStatusBar() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            Bundle ret = resolver.call(ACTION_MDM_URI, IS_DISABLED_STATUSBAR, null, bundle);
            return ret != null && ret.getBoolean(IS_DISABLED_STATUSBAR, false);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }
        return false;
    }

    /**
     * Sends the flag and reads no reply. If the provider is missing, the method only writes a log
     * line.
     */
    public void setDisableStatusBar(boolean flag) {

        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            bundle.putBoolean(SET_DISABLED_STATUSBAR, flag);
            resolver.call(ACTION_MDM_URI, SET_DISABLED_STATUSBAR, null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }

    }

    /**
     * Mirrors getDisableInstallPkgs for the list under GET_NOT_DISPLAY_DESKTOP_ICONS, including
     * the null result on an empty reply.
     */
    public List<String> getNotDisplayDesktopIcons() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            Bundle ret = resolver.call(ACTION_MDM_URI, GET_NOT_DISPLAY_DESKTOP_ICONS, null, bundle);
            String stringpkg = ret == null ? null : ret.getString(GET_NOT_DISPLAY_DESKTOP_ICONS, null);
            if (!TextUtils.isEmpty(stringpkg)) {
                return Arrays.asList(stringpkg.split(","));
            }
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
            return null;
        }
        return null;
    }

    /**
     * Joins the list the same way as setDisableInstallPkgs, so [x, y, z] goes out as "x,y,z". It
     * likewise skips the provider for a null or empty list.
     */
    public void setNotDisplayDesktopIcons(List<String> packageList) {
        if (packageList != null && packageList.size() > 0) {
            if (resolver == null) {
                resolver = mContext.getContentResolver();
            }
            String pkgs = "";
            for (String pkgname :
                    packageList) {
                pkgs += pkgname + ",";
            }
            pkgs = pkgs.substring(0, pkgs.length() - 1);
            if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
                Log.d(TAG, "find provider " + ACTION_MDM_URI);
                Bundle bundle = new Bundle();
                bundle.putString(SET_NOT_DISPLAY_DESKTOP_ICONS, pkgs);
                resolver.call(ACTION_MDM_URI, SET_NOT_DISPLAY_DESKTOP_ICONS, null, bundle);
            } else {
                Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
            }
        }

    }

    /**
     * The package name and both flags go into one Bundle, each under its own key, while the
     * provider method is UNINSTALLER_APP. pkg is passed on as given, with no check here.
     */
    public void uninstallApp(String pkg, boolean allUser, boolean silence) {

        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            bundle.putString(UNINSTALLER_PKG, pkg);
            bundle.putBoolean(UNINSTALLER_ALLUSERS, allUser);
            bundle.putBoolean(UNINSTALLER_SILENCE, silence);
            resolver.call(ACTION_MDM_URI, UNINSTALLER_APP, null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }
    }

    /**
     * The long is passed on unchanged under SET_TIME; the provider decides its unit and meaning.
     */
    public void setTime(long time) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            bundle.putLong(SET_TIME, time);
            resolver.call(ACTION_MDM_URI, SET_TIME, null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }

    }

    /**
     * The request is carried by the method name alone; the Bundle is empty.
     */
    public void reboot() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            resolver.call(ACTION_MDM_URI, REBOOT_DEVICE_KEY, null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }
    }

    public void shutdown() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            resolver.call(ACTION_MDM_URI, SHUTDOWN_DEVICE_KEY, null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }
    }

    /**
     * The int is passed on as it is under SET_TRICOLOR_LAMP, with no range check here.
     */
    public void setTricolor(int flag) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            bundle.putInt(SET_TRICOLOR_LAMP, flag);
            resolver.call(ACTION_MDM_URI, SET_TRICOLOR_LAMP, null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }
    }

    /**
     * Bypasses the provider and asks the system to open the file through an ACTION_VIEW intent
     * with a custom package-archive MIME type. A missing file returns silently. startActivity
     * throws ActivityNotFoundException if no activity accepts that type.
     */
    public void install(String apkPath, boolean isDefaultOpen) {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity. setFlags replaces
        // all flags, so it must come before the addFlags call below, or the URI grants would be
        // wiped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本 >= 7.0

            Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装…");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            // The DEFAULT_OPEN extra is added only on this branch, so below Android 7.0 the
            // receiver never gets isDefaultOpen.
            intent.putExtra(DEFAULT_OPEN, isDefaultOpen);

            //通过FileProvider创建一个content类型的Uri
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.example.otg.otgmaster.fileprovider", apkFile);
            // getUriForFile above throws IllegalArgumentException if the authority does not match
            // a FileProvider declared in the manifest, or if the file lies outside that provider's
            // configured paths.
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive-silence");

        } else {
            Log.w(TAG, "正常进行安装…");
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive-silence");


        }
        mContext.startActivity(intent);
    }

    /**
     * Unlike the constant-based getters, the method name and reply key here are inline literals.
     * It returns false when the provider is missing or gives no answer.
     */
    public boolean hasAdbEnable() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            Bundle ret = resolver.call(ACTION_MDM_URI, "get_adb_state", null, bundle);
            return ret != null && ret.getBoolean("get_adb_state", false);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
            return false;
        }
    }

    /**
     * Sends the flag under the literal "set_adb_state", which serves as both the method name and
     * the Bundle key.
     */
    public void setAdbEnable(boolean flag) {

        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            bundle.putBoolean("set_adb_state", flag);
            resolver.call(ACTION_MDM_URI, "set_adb_state", null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }

    }

    /**
     * The result is the negation of the key state reported by the provider.
     */
    public boolean hasVirtualKeyEnable(String keyName) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        // If the provider is missing, returns no Bundle, or returns no boolean, the reported state
        // counts as false and the method returns true. A reply of true gives false.
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            // The key name travels under "get_key_state", the same string used for the method name
            // and the reply key.
            bundle.putString("get_key_state", keyName);
            Bundle ret = resolver.call(ACTION_MDM_URI, "get_key_state", null, bundle);
            return !(ret != null && ret.getBoolean("get_key_state", false));
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
            return true;
        }
    }


    /**
     * The provider receives the negation of the given flag.
     */
    public void setVirtualKeyEnable(String key, boolean flag) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_MDM_URI) != null) {
            Log.d(TAG, "find provider " + ACTION_MDM_URI);
            Bundle bundle = new Bundle();
            // The key and the negated value go under two separate keys, "set_key_state_key" and
            // "set_key_state_value", unlike the single "get_key_state" key the reader uses. For
            // example, flag true sends false.
            bundle.putString("set_key_state_key", key);
            bundle.putBoolean("set_key_state_value", !flag);
            resolver.call(ACTION_MDM_URI, "set_key_state", null, bundle);
        } else {
            Log.d(TAG, "Could Not Find Provider " + ACTION_MDM_URI);
        }
    }
}
