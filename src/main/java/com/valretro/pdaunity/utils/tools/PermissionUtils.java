/*
 * Wraps ActivityCompat to check, explain and request runtime permissions for an activity, with
 * each method taking the permission names as an array.
 */
package com.valretro.pdaunity.utils.tools;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 权限是否已开启
     *
     * @param clz
     * @param permission
     * @return
     */
    public static boolean checkPermissionAuthorization(Activity clz, String[] permission) {
        for (String per : permission) {
            // Stops at the first denied permission; an empty array counts as all granted.
            if (ActivityCompat.checkSelfPermission(clz, per) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 返回需要展示权限说明的权限，没有时返回 null
     * @param clz
     * @param permission
     * @return
     */
    public static String[] showPermissionDenied(Activity clz, String[] permission) {
        List<String> deniedPer = new ArrayList<>();
        for (String per : permission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(clz, per)) {
                deniedPer.add(per);
            }
        }
        // Callers get null rather than an empty array when no permission needs a rationale, so
        // they must check for null.
        if (!deniedPer.isEmpty()) {
            return deniedPer.toArray(new String[deniedPer.size()]);
        }
        return null;
    }

    /**
     * 请求开启权限
     *
     * @param clz
     * @param permission
     */
    public static void requestPermission(Activity clz, String[] permission, int requestCode) {
        // Results come back through the activity's permission result callback, tagged with this
        // request code.
        ActivityCompat.requestPermissions(clz, permission, requestCode);
    }

}
