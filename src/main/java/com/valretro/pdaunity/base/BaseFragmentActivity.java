/*
 * A base activity for the app's screens. On creation it registers itself in ActivityManagerUtils,
 * makes the status bar transparent, reads login and device data from SharedPreferences, and
 * prepares a reusable progress dialog. It also sets up scan input by device type: a hardware
 * scanner listener for EVROVEL, and for the other types a PdaBroadcastReceiver with a
 * device-specific intent action. Scanning starts in onResume and stops in onPause. Scanned codes
 * reach onScan on the UI thread only when isScan is true and the app is in the foreground.
 */
package com.valretro.pdaunity.base;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evrovel.hardware.HardwareManager;
import com.evrovel.hardware.scanner.EvrovelScanner;
import com.evrovel.hardware.scanner.Scanner2Wei;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.DeviceManagerMy;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements PdaBroadcastReceiver.Message {

    /**
     * Filled in onCreate. The platform code and mobile type are set before the duplicate-launch
     * check, while the fields read from SharedPreferences and the title stay null if onCreate
     * returns early.
     */
    protected String mPlatformCode;
    protected String mOrgCode;
    protected String mMobileSN;
    protected String mMobileType;
    protected String mLoginCode;
    protected String mLoginName;
    protected String mTopTitle;
    protected String mOrgName;

    /**
     * 自定义进度条
     */
    private Dialog mProgressDialog;
    /**
     * The message view inside the dialog's layout; it is recreated together with mProgressDialog.
     */
    private TextView mProgressDialogMessageTv;

    /**
     * Filled once by initScannerService and reused on every registerReceiver call in onResume.
     */
    private IntentFilter mIntentFilter;

    /**
     * 标志是否开启接受扫描数据
     */
    protected boolean isScan = false;

    /**
     * Created once in onCreate, registered on each resume and unregistered on each pause.
     */
    private PdaBroadcastReceiver mPdaReceiver;
    /**
     * Only non-null for the EVROVEL type; every other type receives scans through mPdaReceiver.
     */
    private EvrovelScanner mScanner;
    private ScannerListener mScannerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed before any early return, so even a duplicate instance that finishes at once is on
        // the stack until onDestroy removes it.
        ActivityManagerUtils.addActivity(this);
        mPlatformCode = getPlatformCode();

        /**布局状态栏一体化**/
        Window window = getWindow();
        // On API 21 and later, the layout draws under the status bar and the bar is painted
        // transparent. On 19 and 20 only the translucent flag is available.
        if (Build.VERSION.SDK_INT >= 21) {//21表示5.0
            // 当Android版本为5.0或5.0以上时,设置透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置全屏的状态下显示
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置透明图
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {//19表示4.4
            // 当Android版本为4.4或4.4以上时,设置透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        android.app.ActionBar actBar = this.getActionBar();
        if (actBar != null) {
            actBar.hide();
        }
        // onKeyDown switches on this string, and a switch on a null String throws a
        // NullPointerException, so PdaApplication.mMobileType must be set before any key press.
        mMobileType = PdaApplication.mMobileType;

        // A launcher start (MAIN plus LAUNCHER) into an existing task finishes this extra instance
        // at once. Returning here skips the preference reads, the dialog and the scanner setup, so
        // mPdaReceiver and mScanner stay null and onResume and onPause do nothing.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (action != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        /** 读取SharedPreferences中保存的登录信息 **/
        mOrgCode = SharedPreUtils.getString(this, "orgCode", "");
        mLoginCode = SharedPreUtils.getString(this, "employee_no", "");
        mLoginName = SharedPreUtils.getString(this, "employee_name", "");
        mMobileSN = SharedPreUtils.getString(this, "manufacturer", "");

        // When no serial number is saved, one is read from the device for the current mobile type.
        if (TextUtils.isEmpty(mMobileSN)) {
            mMobileSN = DeviceManagerMy.getNewSN(mMobileType, this);
        }

        Intent intent = getIntent();
        // mTopTitle stays null when the launching intent carries no "menuTitle" extra.
        if (intent.hasExtra("menuTitle")) {
            mTopTitle = intent.getStringExtra("menuTitle");
        }

        /** 初始化进度条 */
        initCustomProgressDialog();
        /** 初始化扫描 */
        initScannerService();
    }

    private String getPlatformCode() {
        if (PdaApplication.getInstance().getURLType() == 0) {
            return getString(R.string.platform_code_debug);
        } else {
            return getString(R.string.platform_code_official);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the receiver and scanner are active only while this activity is
        // in front.
        super.onResume();
        /**开启扫描服务**/
        startScannerService();
    }

    @Override
    protected void onPause() {
        // The counterpart of onResume: scan input stops as soon as the activity leaves the
        // foreground.
        super.onPause();
        /**关闭扫描服务**/
        stopScannerService();
    }

    /**
     * The one-argument form always shows a dialog that the user cannot cancel.
     */
    public void showProgressDialog(String title) {
        showLoading(title, false);
    }

    public void showProgressDialog(String title, boolean cancelable) {
        showLoading(title, cancelable);
    }

    public void hideProgressDialog() {
        hideLoading();
    }

    /**
     * 音频弹窗报错
     *
     * @param message 提示内容
     */
    protected void soundToastError(String message) {
        try {
            // Failures in the toast or sound are logged rather than thrown to the caller.
            ToastUtil.showToastAndSound(this, message, ScanSound.SOUND_TYPE_ERR);
        } catch (Exception e) {
            Log.e(ExceptionMessageUtils.errorTrackSpace(e));
        }
    }

    /**
     * 音频弹窗成功
     *
     * @param message 提示内容
     */
    protected void soundToastSucceed(String message) {
        try {
            ToastUtil.showToastAndSound(this, message, ScanSound.SOUND_TYPE_SUCCESS);
        } catch (Exception e) {
            Log.e(ExceptionMessageUtils.errorTrackSpace(e));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled and released before the stack entry is removed. Because the
        // activity is already being destroyed, finishActivity only removes the entry and does not
        // finish it again.
        stopLoading();
        ActivityManagerUtils.finishActivity(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Maps the mobile type to a flag, but only 0 (EVROVEL) and 2 (Seuic) handle keys below;
        // every other type falls straight through to super.onKeyDown.
        int moblie_flag = -1;
        switch (mMobileType) {
            case "EVROVEL":
                moblie_flag = 0;
                break;
            case "NORBETO":
                moblie_flag = 1;
                break;
            case "Seuic":
                moblie_flag = 2;
                break;
            case "UNKNOW":
                moblie_flag = 3;
                break;
            case "Newland":
                moblie_flag = 4;
                break;
            default:
                break;
        }

        switch (moblie_flag) {
            case 0:
                // 切换连扫模式
                if (keyCode == 131) {
                    if (!ScannerConfig.isAutoScan) {
                        ScannerConfig.isAutoScan = true;
                        try {
                            ToastUtil.showToast(this, "连扫模式开启");
                        } catch (Exception ignored) {
                        }
                    } else {
                        ScannerConfig.isAutoScan = false;
                        try {
                            ToastUtil.showToast(this, "连扫模式关闭");
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            case 2:
                // For Seuic, key 102 broadcasts continuous scanning on with an interval of 300,
                // and key 103 broadcasts it off. Both go to the scanner service settings action.
                if (keyCode == 102) {
                    Intent intent = new Intent("com.android.scanner.service_settings");
                    intent.putExtra("scan_continue", true);//连扫模式
                    intent.putExtra("interval", 300);
                    sendBroadcast(intent);
                    try {
                        ToastUtil.showToast(this, "连扫模式开启");
                    } catch (Exception e) {
                        Log.e(ExceptionMessageUtils.errorTrackSpace(e));
                    }
                } else if (keyCode == 103) {
                    Intent intent = new Intent("com.android.scanner.service_settings");
                    intent.putExtra("scan_continue", false);
                    sendBroadcast(intent);
                    try {
                        ToastUtil.showToast(this, "连扫模式关闭");
                    } catch (Exception e) {
                        Log.e(ExceptionMessageUtils.errorTrackSpace(e));
                    }
                }
                break;
            default:
                break;
        }
        // Other key handling, including back, is passed on to super.onKeyDown.
        return super.onKeyDown(keyCode, event);
    }

    private void initCustomProgressDialog() {
        // Inflated with a null parent because the view becomes the content of the Dialog created
        // next.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_progress, null);
        mProgressDialogMessageTv = (TextView) view.findViewById(R.id.tv_message);
        mProgressDialog = new Dialog(this, R.style.transparent_noTitle_dialog);
        mProgressDialog.setContentView(view);
    }

    /**
     * If stopLoading has released the dialog it is rebuilt; if it is showing, it is dismissed
     * first. For example, showProgressDialog("A") then showProgressDialog("B") dismisses A, sets
     * the text to "B" and shows it again. Nothing is shown while the activity is finishing.
     */
    private synchronized void showLoading(CharSequence message, boolean cancelable) {
        if (mProgressDialog == null) {
            initCustomProgressDialog();
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialogMessageTv.setText(String.valueOf(message));
        mProgressDialog.setCancelable(cancelable);
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    private synchronized void hideLoading() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * cancel() is used instead of dismiss(). Setting the field to null makes a later showLoading
     * build a new dialog.
     */
    private synchronized void stopLoading() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
            mProgressDialog = null;
        } catch (Exception e) {
            Log.e(e.getLocalizedMessage());
        }
    }

    /**
     * 开启扫描服务
     */
    private void startScannerService() {
        // mPdaReceiver is null only after an early return from onCreate. From Android 13 the
        // RECEIVER_EXPORTED flag is given, so broadcasts from the separate scanner service app are
        // delivered.
        if (mPdaReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mPdaReceiver, mIntentFilter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(mPdaReceiver, mIntentFilter);
            }
            // The receiver's callback target is set only after registration; stopScannerService
            // uses it as a marker that the receiver is registered.
            mPdaReceiver.setMeg(this);
        }
        if (mScanner != null) {
            mScanner.setScannerListener(mScannerListener);
            mScanner.open();
        }
    }

    /**
     * 关闭扫描服务
     */
    private void stopScannerService() {
        // The non-null getMeg() check makes sure unregisterReceiver is only called after a
        // matching registerReceiver. Unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (mPdaReceiver != null && mPdaReceiver.getMeg() != null) {
            mPdaReceiver.setMeg(null);
            unregisterReceiver(mPdaReceiver);
        }
        if (mScanner != null) {
            // The listener is detached before stop, so late callbacks do not reach a paused
            // activity.
            mScanner.setScannerListener(null);
            mScanner.stop();
        }
    }

    /**
     * 初始化扫描监听
     */
    private void initScannerService() {
        mPdaReceiver = new PdaBroadcastReceiver();
        mIntentFilter = new IntentFilter();

        // The power-connected action is added for every device type.
        mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);//监听充电器连接
        // EVROVEL, Seuic, Newland and Urovo get device-specific setup. Every other type, NORBETO
        // included, listens on the generic "com.android.server.scanBroad" action.
        if ("EVROVEL".equals(mMobileType) || "Seuic".equals(mMobileType) ||
                "Newland".equals(mMobileType) || "Urovo".equals(mMobileType)) {
            switch (mMobileType) {
                case "NORBETO":
                    mIntentFilter.addAction("com.android.receive_kl_scan_action");
                    break;
                case "EVROVEL":
                    // EVROVEL adds no extra broadcast action; it uses the hardware scanner with
                    // its own listener.
                    mScanner = HardwareManager.getInstance().getScanner();
                    mScannerListener = new ScannerListener();
                    break;
                case "Seuic":
                    mIntentFilter.addAction("com.android.server.scannerservice.broad");
                    break;
                case "Newland":
                    mIntentFilter.addAction("nlscan.action.SCANNER_RESULT");
                    break;
                case "Urovo":
                    mIntentFilter.addAction("android.intent.ACTION_DECODE_DATA");
                    break;
                default:
                    break;
            }
        } else {
            mIntentFilter.addAction("com.android.server.scanBroad");
        }
    }

    /**
     * Of the scanner callbacks, only the two-argument getScanData does anything; all others are
     * empty.
     */
    class ScannerListener implements Scanner2Wei.Scanner2weiListener {

        @Override
        public void getScanData(final String scanData) {
        }

        @Override
        public void getOcrScanData(String ocrType, String ocrData) {

        }

        @Override
        public void getWeight(String s) {
        }

        @Override
        public void getVol(String s, String s1, String s2) {
        }

        @Override
        public void getData(String s, String s1) {
        }

        @Override
        public void getScanData(final String scanData, String codeType) {
            // Scans that arrive while the app is in the background are dropped.
            if (!PdaApplication.getInstance().isIsAppForeground()) {
                return;
            }
            // The code type is stored in the static Common.codeType before the isScan check, so it
            // is updated even when the scan is not passed on.
            Common.codeType = codeType;
            if (isScan) {
                // onScan is posted through runOnUiThread, so it runs on the UI thread whatever
                // thread delivered the data.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All spaces are removed, then other surrounding whitespace is trimmed; "
                        // 12 34\n" becomes "1234".
                        onScan(scanData.replaceAll(" ", "").trim());
                    }
                });
            }
        }

        @Override
        public void getPicture(Bitmap bitmap) {
        }

        @Override
        public void getData(String s, Bitmap bitmap) {
        }

        @Override
        public void savePicture(byte[] bytes) {

        }
    }

    /**
     * 是否扫描
     *
     * @param isScan false(不扫描);true(扫描)
     */
    public void isScan(boolean isScan) {
        // isScan starts false, so subclasses must call this with true to receive onScan calls.
        this.isScan = isScan;
    }

    /**
     * A no-op by default; subclasses override it to handle the cleaned scan string.
     */
    protected void onScan(String scanData) {

    }

    @Override
    public void getMeg(final String scanData) {
        // A payload of exactly "1" is ignored before any other check.
        if ("1".equals(scanData)) {
            return;
        }
        if (!PdaApplication.getInstance().isIsAppForeground()) {
            return;
        }
        // Same path as the hardware listener: foreground check, isScan check, then a cleaned
        // string posted to onScan on the UI thread.
        if (isScan) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScan(scanData.replaceAll(" ", "").trim());
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replacing the stored intent makes later getIntent() calls return the newest intent
            // instead of the one that created the activity.
            setIntent(intent);
        }
    }

    /**
     * dialog 点击事件
     */
    public void dialogOnclick(int type) {
    }

    /**
     * An empty hook for subclasses.
     */
    public void dialogOnclick(int type, Object listener) {
    }

    /**
     * dialog 取消事件
     */
    public void dialogCancel(int type) {
    }

    /**
     * An empty hook for subclasses.
     */
    public void dialogCancel(int type, Object listener) {
    }
}
