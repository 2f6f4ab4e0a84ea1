/*
 * Asks for a set of Android runtime permissions and returns true only when all are already
 * granted; an empty array counts as granted. A single stored flag, "requestPermission", is shared
 * by every call whatever permissions are asked for, and it records whether a request was made
 * before. After that first request, a new system dialog is raised only if at least one permission
 * still allows a rationale, meaning the user has not chosen never to ask again. The answer to any
 * dialog arrives later through the activity's permission-result callback with ResultCode.
 */
package com.valretro.pdaunity.utils.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valretro.pdaunity.utils.tools.SharedPreUtils;

/**
 * Description:权限工具类
 */

public class PermissionUtils {

    /**
     * @param string      权限
     * @param activity    activity
     * @param ResultCode: 请求码
     * @return 是否已获得全部权限
     */
    public static boolean checkPermission(String[] string, Activity activity, int ResultCode) {
        boolean granted = true;
        /**
         * 判断是否已获得全部权限
         */
        for (String per : string) {
            if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (!granted) {
            boolean mRequestPermission = SharedPreUtils.getBoolean(activity, "requestPermission", false);
            if (!mRequestPermission) {
                /**
                 * 如果没有权限且没有申请过该权限则申请权限
                 * */
                SharedPreUtils.setBoolean(activity, "requestPermission", true);
                ActivityCompat.requestPermissions(activity, string, ResultCode);
                return false;
            } else {
                /**
                 * 申请过权限,没有授权,看看有没有选择不再提示&授权
                 * */
                for (int i = 0; i < string.length; i++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, string[i])) {
                        granted = true;
                        break;
                    }
                }
                if (granted) {
                    ActivityCompat.requestPermissions(activity, string, ResultCode);
                    return false;
                } else {
                    // Every missing permission allows no rationale, so no dialog can be shown, and
                    // the method returns false without requesting.
                    return false;
                }

            }
        } else {
            SharedPreUtils.setBoolean(activity, "requestPermission", true);
            return true;
        }
    }
}
