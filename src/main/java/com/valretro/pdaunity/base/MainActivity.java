/*
 * Launcher activity that gathers the runtime permissions needed on this SDK level, asks for them,
 * and moves on to the login screen only once every one is granted. Each onResume re-runs the
 * check. The first denial triggers a system request. Later denials either ask again while the
 * platform still allows a rationale, or show a dialog whose choices open the app's settings page
 * or quit the process. Once everything is granted it sets up logging and Clarity, opens
 * LoginActivity after 200 ms and finishes itself.
 */
package com.valretro.pdaunity.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private final int PERMISSION_CODE = 1001;

    private String[] mManifestPermission;

    private Handler mHandler;

    private android.app.AlertDialog mAlertDialog;

    @Override
    protected int contentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void beforeView() {
        super.beforeView();
        initPermission();
        setWindowStyle(false);
        // The stored login token is cleared on every launch, so PdaApplication.getAccessToken
        // returns an empty string until a new token is stored, unless a token is already held in
        // memory.
        SharedPreUtils.setString(this, "login_token", "");
    }

    /**
     * Bluetooth scan and connect are added from Android 12. From Android 13, media, notification
     * and nearby-Wi-Fi permissions take the place of the external-storage pair. Phone state,
     * camera and both location permissions are added on every level, so an Android 13 device gets
     * 2 + 5 + 4 = 11 entries.
     */
    private void initPermission() {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(Manifest.permission.BLUETOOTH_SCAN);
            list.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(Manifest.permission.READ_MEDIA_IMAGES);
            list.add(Manifest.permission.READ_MEDIA_VIDEO);
            list.add(Manifest.permission.READ_MEDIA_AUDIO);
            list.add(Manifest.permission.POST_NOTIFICATIONS);
            list.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        } else {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        list.add(Manifest.permission.READ_PHONE_STATE);
        list.add(Manifest.permission.CAMERA);
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        mManifestPermission = new String[list.size()];
        list.toArray(mManifestPermission);
    }

    @Override
    protected void afterView() {
        mHandler = new Handler();
    }

    private void loginActivity() {
        PdaApplication.getInstance().createLog(false);
        // The switch to LoginActivity is delayed 200 ms, and finishing this activity keeps Back on
        // the login screen from returning here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from the settings page re-checks the
        // permissions.
        if (checkPermission()) {
            loginActivity();
            ((PdaApplication) getApplication()).initClarityConfig();
            ((PdaApplication) getApplication()).createLog();
        }
    }

    /**
     * 申请权限 并且判断权限是否已经赋予了
     *
     * @return 是否已获得全部权限
     */
    private boolean checkPermission() {
        // Returns true only when every listed permission is granted; otherwise it starts a request
        // or shows the dialog and returns false.
        boolean isAllPermission = true;

        //判断是否获得权限
        for (String permission : mManifestPermission) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllPermission = false;
                break;
            }
        }
        if (!isAllPermission) {
            // The "requestPermission" flag records that the system prompt was shown once, so only
            // the first denial goes straight to a request and later ones go through the rationale
            // check.
            boolean requestPermission = SharedPreUtils.getBoolean(this, "requestPermission", false);
            if (!requestPermission) {
                SharedPreUtils.setBoolean(this, "requestPermission", true);
                ActivityCompat.requestPermissions(MainActivity.this, mManifestPermission, PERMISSION_CODE);
            } else {
                // 提示用户应该去应用设置界面手动开启权限
                boolean isShouldHideRequest = false;
                for (String permission : mManifestPermission) {
                    // If any permission still allows a rationale, the system prompt can appear
                    // again, so it is requested again; when none does, the settings dialog is
                    // shown instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission)) {
                        isShouldHideRequest = true;
                        break;
                    }
                }
                if (isShouldHideRequest) {
                    ActivityCompat.requestPermissions(MainActivity.this, mManifestPermission, PERMISSION_CODE);
                } else {
                    // Skips creating the dialog while one is already visible, so repeated resumes
                    // do not stack dialogs.
                    if (mAlertDialog == null || !mAlertDialog.isShowing()) {
                        mAlertDialog = CustomDialog.showDialogDiyTwoMessage("请将申请的权限赋予允许状态,否则应用部分功能不能使用", "设置", "退出", MainActivity.this, 0);
                    }
                }
            }
        } else {
            SharedPreUtils.setBoolean(this, "requestPermission", true);
            return true;
        }
        return false;
    }

    /**
     * 赋予权限的回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void dialogCancel(int res) {
        super.dialogCancel(res);
        // Ends every activity tracked by ActivityManagerUtils and then kills the process, so the
        // app exits fully.
        ActivityManagerUtils.finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void dialogOnclick(int res) {
        super.dialogOnclick(res);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's system details page through a "package:" URI, where permissions can be
        // granted by hand; onResume checks again on return.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
