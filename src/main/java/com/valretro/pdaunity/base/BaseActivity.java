/*
 * Forms the shared base for the app's screens. It sets up the window, reads the login and
 * organisation values from shared preferences into fields, and picks the platform and tenant codes
 * for the current environment, with beforeView and afterView hooks around setContentView. On every
 * resume it connects the scanner in one of two ways: a broadcast receiver listening for a
 * device-specific action, or a hardware scanner listener. Both paths end in onScan on the UI
 * thread, with spaces removed, and only while the app is in the foreground and isScan is true. It
 * also offers title-bar setup, toast and sound helpers, waybill-format checks, and a server lookup
 * for a sub-waybill that re-enables scanning on every failure path.
 */
package com.valretro.pdaunity.base;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrovel.hardware.HardwareManager;
import com.evrovel.hardware.scanner.EvrovelScanner;
import com.evrovel.hardware.scanner.Scanner2Wei;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.CheckWaybillModel;
import com.valretro.pdaunity.model.enums.WaybillStateEnum;
import com.valretro.pdaunity.model.resp.CheckWaybillResp;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.impl.ValretroWaybillCallBack;
import com.valretro.pdaunity.utils.tools.DeviceManagerMy;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ScanSoundUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import norbeto.android.app.NorbetoJNI;

/**
 * Subclasses supply contentViewId and override onScan to handle a scanned code. Implementing
 * Message lets the PdaBroadcastReceiver push decoded text into getMeg.
 */
public abstract class BaseActivity extends AppCompatActivity implements PdaBroadcastReceiver.Message {
    /**
     * Uses the simple name of the runtime subclass, so each screen logs under its own name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected TextView mTitleTv, mBackTv;
    protected Button mRightTv;
    protected ImageView mRightIV, mBackIV;
    /**
     * Defaults to true, so every screen gets the transparent status bar unless a subclass turns it
     * off before onCreate reads it.
     */
    private boolean mWindowStyle = true;
    private PdaBroadcastReceiver mPdaReceiver;
    private IntentFilter mScanIntentFilter;
    public NorbetoJNI norbetoJNI = null;
    private Context context;
    private String mMobileType;
    protected String mPlatformCode;
    protected String mTenantCode;
    private Dialog mProgressDialog;
    private TextView mProgressDialogMessageTv;
    /**
     * Volatile because scan callbacks read it and the HTTP callbacks in checkSubWaybillNoIsExist
     * write it, possibly off the main thread. While it is false, incoming scans are dropped, not
     * queued.
     */
    protected volatile boolean isScan = true;
    protected String mOrgCode, mOrgName, mLoginCode, mEmployeeCode, mLoginName, mMobileSN,mTopTitle;
    /**
     * The true initializer never survives onCreate, which overwrites it from the "orgType"
     * preference with a default of false.
     */
    protected boolean isCenter = true;
    /**
     * Overwritten in onCreate from the "upload_image" preference, which also defaults to true.
     */
    protected boolean isUploadImage = true;

    @Override
    protected void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);
        // Paired with ActivityManagerUtils.finishActivity in onDestroy.
        ActivityManagerUtils.addActivity(this);
        // Copied once at creation, so the device-type switches in onResume and the key handlers
        // all use this snapshot.
        mMobileType = PdaApplication.mMobileType;
        // Both codes depend only on the application's URL type and are fixed for the life of the
        // activity.
        mPlatformCode = getPlatformCode();
        mTenantCode = getTenantCode();
        context = this;
        // Runs before the window style is read and before setContentView, so a subclass can read
        // intent extras or call setWindowStyle(false) here and still have it take effect.
        beforeView();//比如预先过去参数
        if (getWindowStyle()) {
            Window window = getWindow();
            // On API 21 and above, the layout draws behind a fully transparent status bar. On 19
            // and 20 only the translucent flag is available. Below 19 the window is left
            // unchanged.
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Hides the platform action bar only if this window has one; when getActionBar returns
            // null nothing is done.
            ActionBar mActionBar = this.getActionBar();
            if (mActionBar != null) {
                mActionBar.hide();
            }
        }
        checkRoot();
        // The layout must contain the top_* title views if the subclass later calls customTitle.
        // Otherwise findViewById returns null and the first setVisibility throws.
        setContentView(contentViewId());
        //获取从上一个activity传过来的参数
        Intent intent = getIntent();
        // A "menuTitle" extra from the launching screen takes priority over the title text later
        // passed to any customTitle overload.
        if (intent.hasExtra("menuTitle")) {
            mTopTitle = intent.getStringExtra("menuTitle");
        }

        // Read once here with empty-string defaults, so preference changes made while this
        // activity is alive are not seen until it is recreated.
        mOrgCode = SharedPreUtils.getString(this, "orgCode", "");
        mOrgName = SharedPreUtils.getString(this, "orgName", "");
        mLoginCode = SharedPreUtils.getString(this, "employee_no", "");
        mEmployeeCode = SharedPreUtils.getString(this, "employee_code", "");
        mLoginName = SharedPreUtils.getString(this, "employee_name", "");
        mMobileSN = SharedPreUtils.getString(this, "manufacturer", "");
        // When no "manufacturer" value is stored, the serial is derived from DeviceManagerMy for
        // the current mobile type; the derived value is not written back to preferences here.
        if (TextUtils.isEmpty(mMobileSN)){
            mMobileSN = DeviceManagerMy.getNewSN(mMobileType, this);
        }
        // Replaces the field defaults: false for isCenter when "orgType" is absent, true for
        // isUploadImage when "upload_image" is absent.
        isCenter = SharedPreUtils.getBoolean(this, "orgType", false);
        isUploadImage = SharedPreUtils.getBoolean(this, "upload_image", true);

        // Built before afterView so a subclass can already show the loading dialog from its
        // afterView.
        initCustomProgressDialog();
        // Runs after the layout exists and all preference fields are filled, so subclasses can
        // bind views and use mOrgCode and the other fields here.
        afterView();//把一些属性赋值在试图中。
    }

    /**
     * 平台编码，按当前环境区分测试与正式
     */
    private String getPlatformCode() {
        // A URL type of 0 selects the debug resource. Any other value, such as 1 or 2, selects the
        // official one.
        String platformCode = getString(R.string.platform_code_debug);
        if (PdaApplication.getInstance().getURLType() != 0) {
            platformCode = getString(R.string.platform_code_official);
        }
        return platformCode;
    }

    /**
     * 租户编码，按当前环境区分测试与正式
     */
    private String getTenantCode() {
        // Same rule as getPlatformCode: URL type 0 gives the debug tenant code, anything else the
        // official one.
        String tenantCode = getString(R.string.tenant_code_debug);
        if (PdaApplication.getInstance().getURLType() != 0) {
            tenantCode = getString(R.string.tenant_code_official);
        }
        return tenantCode;
    }

    /**
     * 非任务根且由桌面启动器再次启动时，关闭当前页面
     */
    private void checkRoot() {
        // An activity that is not the task root but was started with ACTION_MAIN and
        // CATEGORY_LAUNCHER is a second launch from the home screen on top of a running task.
        // Finishing it returns the user to the screen already open in that task.
        if (!isTaskRoot()) {
            Intent mIntent = getIntent();
            String action = mIntent.getAction();
            if (null != action && mIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Layout resource inflated by onCreate between beforeView and afterView.
     */
    protected abstract int contentViewId();

    protected void beforeView() {

    }

    protected void afterView() {

    }

    /**
     * 自己定制了head样式时调用
     */
    protected void customTitle(int backIvDisplay, int backTvDisplay, int rightIvDisplay, int rightTvDisplay,
                               String backTextStr, String rightTextStr, String titleText) {
        // Looks the five title views up from the decor view on every call and stores them in the
        // protected fields for later use by the subclass. Visibility arguments take View.VISIBLE,
        // INVISIBLE or GONE.
        View v = getWindow().getDecorView();
        mBackIV = (ImageView) v.findViewById(R.id.top_back_iv);
        mBackTv = (TextView) v.findViewById(R.id.top_back_tv);
        mRightIV = (ImageView) v.findViewById(R.id.top_right_iv);
        mRightTv = (Button) v.findViewById(R.id.top_right_tv);
        mTitleTv = (TextView) v.findViewById(R.id.top_title_tv);
        mBackIV.setVisibility(backIvDisplay);
        mBackTv.setVisibility(backTvDisplay);
        mRightIV.setVisibility(rightIvDisplay);
        mRightTv.setVisibility(rightTvDisplay);
        // Text is only set on a button that is made visible, so a hidden button keeps whatever
        // text the layout gave it.
        if (backTvDisplay == View.VISIBLE) {
            mBackTv.setText(backTextStr);
        }
        if (rightTvDisplay == View.VISIBLE) {
            mRightTv.setText(rightTextStr);
        }
        // For example, with a "menuTitle" extra of "Inbound" and titleText "Scan", the title shows
        // "Inbound"; with no extra it shows "Scan".
        if (TextUtils.isEmpty(mTopTitle)) {
            mTitleTv.setText(titleText);
        }else {
            mTitleTv.setText(mTopTitle);
        }
    }

    /**
     * 自己定制了head样式时调用,右侧按钮隐藏
     */
    protected void customTitle(int backIvDisplay, int backTvDisplay, String backTextStr, String titleText) {
        // Same lookup as the full overload, but the right icon and right button are always forced
        // to GONE, whatever the layout had.
        View v = getWindow().getDecorView();
        mBackIV = (ImageView) v.findViewById(R.id.top_back_iv);
        mBackTv = (TextView) v.findViewById(R.id.top_back_tv);
        mRightIV = (ImageView) v.findViewById(R.id.top_right_iv);
        mRightTv = (Button) v.findViewById(R.id.top_right_tv);
        mTitleTv = (TextView) v.findViewById(R.id.top_title_tv);
        mBackIV.setVisibility(backIvDisplay);
        mBackTv.setVisibility(backTvDisplay);
        mRightIV.setVisibility(View.GONE);
        mRightTv.setVisibility(View.GONE);
        if (backTvDisplay == View.VISIBLE) {
            mBackTv.setText(backTextStr);
        }
        if (TextUtils.isEmpty(mTopTitle)) {
            mTitleTv.setText(titleText);
        }else {
            mTitleTv.setText(mTopTitle);
        }
    }

    /**
     * 自己定制了head样式时调用,左右显示文字按钮
     */
    protected void customTitle(String backTextStr, String rightTextStr, String titleText) {
        // Shows text on both sides: the back and right buttons are forced VISIBLE with the given
        // text, and both icons are hidden.
        View v = getWindow().getDecorView();
        mBackIV = (ImageView) v.findViewById(R.id.top_back_iv);
        mBackTv = (TextView) v.findViewById(R.id.top_back_tv);
        mRightIV = (ImageView) v.findViewById(R.id.top_right_iv);
        mRightTv = (Button) v.findViewById(R.id.top_right_tv);
        mTitleTv = (TextView) v.findViewById(R.id.top_title_tv);
        mBackIV.setVisibility(View.GONE);
        mBackTv.setVisibility(View.VISIBLE);
        mRightIV.setVisibility(View.GONE);
        mRightTv.setVisibility(View.VISIBLE);
        mBackTv.setText(backTextStr);
        mRightTv.setText(rightTextStr);
        if (TextUtils.isEmpty(mTopTitle)) {
            mTitleTv.setText(titleText);
        }else {
            mTitleTv.setText(mTopTitle);
        }
    }

    /**
     * 自己定制了head样式时调用,只显示标题
     */
    protected void customTitle(String titleText) {
        // Hides all four side views so only the title remains; the title follows the same
        // menuTitle-first rule.
        View v = getWindow().getDecorView();
        mBackIV = (ImageView) v.findViewById(R.id.top_back_iv);
        mBackTv = (TextView) v.findViewById(R.id.top_back_tv);
        mRightIV = (ImageView) v.findViewById(R.id.top_right_iv);
        mRightTv = (Button) v.findViewById(R.id.top_right_tv);
        mTitleTv = (TextView) v.findViewById(R.id.top_title_tv);
        mBackIV.setVisibility(View.GONE);
        mBackTv.setVisibility(View.GONE);
        mRightIV.setVisibility(View.GONE);
        mRightTv.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mTopTitle)) {
            mTitleTv.setText(titleText);
        }else {
            mTitleTv.setText(mTopTitle);
        }
    }

    /**
     * 点击回调，子类按需重写
     */
    public void dialogOnclick(int buttomTag) {

    }

    /**
     * 带参数的点击回调，子类按需重写
     */
    public void dialogOnclick(int buttomTag, Object perameter) {

    }

    /**
     * dialog隐藏回调，子类按需重写
     */
    public void dialogHide(int tag) {

    }

    /**
     * 带参数的dialog隐藏回调，子类按需重写
     */
    public void dialogHide(int tag, Object perameter) {

    }

    /**
     * An empty hook like dialogOnclick and dialogHide. This class never calls these itself;
     * dialogs elsewhere invoke them and subclasses override what they need.
     */
    public void dialogCancel(int buttomTag) {

    }

    public void dialogCancel(int buttomTag, Object perameter) {

    }

    //获取设置窗口是否全屏
    protected boolean getWindowStyle() {
        // Read only once, in onCreate after beforeView, so overriding this method is another way
        // to opt out of the transparent status bar.
        return mWindowStyle;
    }

    //设置窗口是否全屏
    @SuppressWarnings("unused")
    protected void setWindowStyle(boolean mWindowStyle) {
        // Has an effect only if called before onCreate reaches the window-style check, which in
        // practice means from beforeView.
        this.mWindowStyle = mWindowStyle;
    }

    /**
     * Receives the scanned code on the UI thread, with all spaces removed and trimmed. It is only
     * called while isScan is true and the app is in the foreground. The default does nothing.
     */
    protected void onScan(String code) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The five listed types go through initScannerService, which adds a type-specific
        // broadcast action or the hardware scanner. Every other type uses initUnityScannerService,
        // which listens only for the generic scan broadcast. Registration happens on every resume
        // and is undone in onPause, so the two stay balanced.
        if (!"EVROVEL".equals(mMobileType) && !"Seuic".equals(mMobileType)
                && !"Newland".equals(mMobileType) && !"Urovo".equals(mMobileType)
                && !"Mobydata".equals(mMobileType)) {
            initUnityScannerService();
        } else {
            initScannerService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag prevents unregistering a receiver that is not registered, which the platform
        // rejects with an exception. The finally clears it even when unregistering fails, so the
        // next resume registers afresh.
        if (mPdaReceiver != null && isRegisterReceiver) {
            try {
                unregisterReceiver(mPdaReceiver);
            } catch (Exception e) {
                Log.e(String.format("广播注销注册异常：%s",
                        ExceptionMessageUtils.errorTrackSpace(e)));
            } finally {
                isRegisterReceiver = false;
            }
        }
        // Detaches the hardware listener so a paused screen stops receiving scans; getScanData
        // reattaches the same listener on the next resume.
        if (scanner != null) {
            scanner.removeScannerListener();
        }
        // Dismissing the loading dialog and keyboard here keeps neither of them left over the next
        // screen.
        hideProgressDialog();
        closeKeybord();
    }

    @Override
    protected void onDestroy() {
        // Cancels the dialog and drops the reference before the window goes away, so no dialog
        // outlives its activity window.
        stopLoading();
        if (mPdaReceiver != null) {
            // Normally onPause has already unregistered and cleared the flag, so this only
            // unregisters when onPause's unregister did not happen.
            if (isRegisterReceiver) {
                unregisterReceiver(mPdaReceiver);
            }
            mPdaReceiver = null;
            mScanIntentFilter = null;
        }
        // Only the references are dropped; the hardware scanner opened in initScannerService is
        // not closed here.
        if (mScanner2weiListener != null) {
            mScanner2weiListener = null;
        }
        if (scanner != null) {
            scanner = null;
        }
        super.onDestroy();
        // Runs after super.onDestroy and pairs with addActivity in onCreate.
        ActivityManagerUtils.finishActivity(this);
    }

    /**
     * 弹出对话框，报错音效
     *
     * @param result 提示消息
     */
    protected void soundToastError(final String result) {
        // 将刷新UI的操作放到主线程执行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posting through runOnUiThread lets scanner and network callbacks call this
                    // from any thread. A failure inside the toast or sound is logged so the
                    // caller's flow continues.
                    ToastUtil.showToastAndSound(context, result, ScanSound.SOUND_TYPE_ERR);
                } catch (Exception e) {
                    Log.e(ExceptionMessageUtils.errorTrackSpace(e));
                }
            }
        });
    }

    /**
     * 弹出对话框，成功音效
     *
     * @param result 提示消息
     */
    protected void soundToastSucceed(final String result) {
        // 将刷新UI的操作放到主线程执行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same pattern as soundToastError, but with the success sound.
                    ToastUtil.showToastAndSound(context, result, ScanSound.SOUND_TYPE_SUCCESS);
                } catch (Exception e) {
                    Log.e(ExceptionMessageUtils.errorTrackSpace(e));
                }
            }
        });
    }

    /**
     * 成功音效
     */
    protected void soundSucceed() {
        // 将刷新UI的操作放到主线程执行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sound only, with no toast, posted to the UI thread; exceptions are logged
                    // and swallowed.
                    ToastUtil.soundSuccess();
                } catch (Exception e) {
                    Log.e(ExceptionMessageUtils.errorTrackSpace(e));
                }
            }
        });
    }

    /**
     * 错误音效
     */
    protected void soundError() {
        // 将刷新UI的操作放到主线程执行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Error sound only, with no toast; like soundSucceed, it is safe to call from
                    // a background callback.
                    ToastUtil.soundError();
                } catch (Exception e) {
                    Log.e(ExceptionMessageUtils.errorTrackSpace(e));
                }
            }
        });
    }

    /**
     * Only assigned for the hardware-scanner device type in initScannerService; it stays null for
     * all other types, which is why every use checks for null.
     */
    private EvrovelScanner scanner;
    /**
     * True only between a successful registerPdaReceiver call and the next unregister; onPause and
     * onDestroy use it to decide whether to unregister.
     */
    private boolean isRegisterReceiver = false;

    /**
     * 初始化扫描服务
     */
    private void initScannerService() {
        // The receiver and filter are created once and reused across resumes. The filter always
        // starts with ACTION_POWER_CONNECTED before any device-specific action is added.
        if (mPdaReceiver == null) {
            mPdaReceiver = new PdaBroadcastReceiver();
        }
        if (mScanIntentFilter == null) {
            mScanIntentFilter = new IntentFilter();
            mScanIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        }
        // Adds the scan-result broadcast action for the device type. Only the five types routed
        // here from onResume reach this switch, so mMobileType is never null at this point.
        switch (mMobileType) {
            case "Seuic":
                mScanIntentFilter.addAction("com.android.server.scannerservice.broad");
                break;
            case "Mobydata":
                mScanIntentFilter.addAction("com.android.server.scanBroad");
                break;
            case "NORBETO":
                mScanIntentFilter.addAction("com.android.receive_kl_scan_action");
                break;
            case "Urovo":
                mScanIntentFilter.addAction("android.intent.ACTION_DECODE_DATA");
                break;
            case "Newland":
                mScanIntentFilter.addAction("nlscan.action.SCANNER_RESULT");
                break;
            // The hardware scanner is fetched once and reopened on every resume. Its results
            // arrive through the listener set by getScanData, not through the broadcast receiver,
            // although the receiver is still registered below.
            case "EVROVEL":
                //创建极光扫描枪实例对象
                if (scanner == null) {
                    scanner = HardwareManager.getInstance().getScanner();
                }
                if (scanner != null) {
                    scanner.open();
                }
                //设置扫描结果监听
                getScanData();
                break;
            default:
                break;
        }
        // Registration runs for every device type. On failure the flag stays false, so onPause and
        // onDestroy skip the unregister.
        if (mPdaReceiver != null) {
            try {
                mPdaReceiver.setMeg(this);
                registerPdaReceiver(mPdaReceiver, mScanIntentFilter);
                isRegisterReceiver = true;
            } catch (Exception e) {
                isRegisterReceiver = false;
                Log.e(String.format("广播注册异常：%s",
                        ExceptionMessageUtils.errorTrackSpace(e)));
            }
        }
    }

    /**
     * Used for any device type without a dedicated branch. The filter is built once with the
     * power-connected action and the generic scan broadcast, and the receiver forwards decoded
     * text to getMeg.
     */
    private void initUnityScannerService() {
        if (mPdaReceiver == null) {
            mPdaReceiver = new PdaBroadcastReceiver();
        }
        if (mScanIntentFilter == null) {
            mScanIntentFilter = new IntentFilter();
            mScanIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            mScanIntentFilter.addAction("com.android.server.scanBroad");
        }
        if (mPdaReceiver != null) {
            try {
                mPdaReceiver.setMeg(this);
                registerPdaReceiver(mPdaReceiver, mScanIntentFilter);
                isRegisterReceiver = true;
            } catch (Exception e) {
                isRegisterReceiver = false;
                Log.e(String.format("广播注册异常：%s",
                        ExceptionMessageUtils.errorTrackSpace(e)));
            }
        }
    }

    @Override
    public void getMeg(String code) {
        // A code of exactly "1" is discarded without reaching onScan.
        if ("1".equals(code)) {
            return;
        }
        // Scans are dropped while the app is in the background or while a subclass has cleared
        // isScan.
        if (PdaApplication.getInstance().isIsAppForeground()) {
            if (isScan) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removing spaces before trimming means, for example, "\tAB 12\n" becomes
                        // "AB12": replaceAll removes the inner space and trim strips the tab and
                        // newline.
                        onScan(code.replaceAll(" ", "").trim());
                    }
                });
            }
        }
    }

    /**
     * Builds the hardware scanner listener only once and attaches it on each resume. Only the
     * two-argument getScanData callback does any work; the other callbacks are empty.
     */
    public void getScanData() {
        if (mScanner2weiListener == null) {
            mScanner2weiListener = new Scanner2Wei.Scanner2weiListener() {
                @Override
                public void getScanData(final String code, String codeType) {
                    if (PdaApplication.getInstance().isIsAppForeground()) {
                        // The static Common.codeType is updated before the isScan check, so it
                        // records the latest symbology even when the scan itself is dropped.
                        Common.codeType = codeType;
                        if (isScan) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onScan(code.replaceAll(" ", "").trim());
                                }
                            });
                        }
                    }
                }

                @Override
                public void getData(String s, String codeType) {
                }

                @Override
                public void savePicture(byte[] bytes) {

                }

                @Override
                public void getOcrScanData(String s, String s1) {
                }

                @Override
                public void getData(String s, Bitmap bitmap) {
                }

                @Override
                public void getScanData(String trackData) {
                }

                @Override
                public void getWeight(String model) {
                }

                @Override
                public void getPicture(Bitmap bmp) {
                }

                @Override
                public void getVol(String id, String height, String weight) {
                }
            };
        }
        // Without a scanner instance the listener is built but never attached, so no hardware
        // scans arrive.
        if (scanner != null) {
            scanner.setScannerListener(mScanner2weiListener);
        }
    }

    /**
     * Kept across pause and resume so the same listener instance is reattached each time.
     */
    private Scanner2Wei.Scanner2weiListener mScanner2weiListener;


    /**
     * 注册广播
     *
     * @param receiver
     * @param intentFilter
     */
    private void registerPdaReceiver(PdaBroadcastReceiver receiver, IntentFilter intentFilter) {
        // From API 33 the overload taking an export flag is used, and RECEIVER_EXPORTED lets
        // broadcasts sent by the device's scanner service from outside this app reach the
        // receiver. Older versions only have the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 截取单号前12位
     *
     * @param code
     */
    public void soundWaybillTemperatureLayer(String code) {
        String billid;
        if (code.length() > 12) {
            billid = code.substring(0, 12);
        } else {
            billid = code;
        }
    }


    /**
     * 根据物品类型区分声音
     */
    public void soundToneByProduct(String productcCode) {
        // The lists are checked in order, so a code present in more than one list gets the first
        // matching sound. Codes in none of them get the ordinary success sound.
        if (BusinessArrayList.levelTypeIdsDong.contains(productcCode)) {
            ScanSoundUtils.getInstance(getApplicationContext()).playSound(ScanSound.SOUND_VALRETRO_DONG);
        } else if (BusinessArrayList.levelypeIdsCang.contains(productcCode)) {
            ScanSoundUtils.getInstance(getApplicationContext()).playSound(ScanSound.SOUND_VALRETRO_CANG);
        } else if (BusinessArrayList.levelypeIdsChang.contains(productcCode)) {
            ScanSoundUtils.getInstance(getApplicationContext()).playSound(ScanSound.SOUND_VALRETRO_WEN);
        } else {
            ScanSoundUtils.getInstance(getApplicationContext()).playSound(ScanSound.SOUND_TYPE_SUCCESS);
        }
        // Vibrates with vibrate(500) whatever sound was chosen. This overload shows no toast and
        // runs on the caller's thread.
        PdaApplication.getInstance().getSound().vibrate(500);
    }

    /**
     * 根据物品类型区分声音
     */
    public void soundToneByProduct(String productcCode, String errMsg) {
        // Uses the same list-to-sound mapping as the one-argument overload, but plays through
        // soundToneBySoundType so the message is toasted with the sound. There is no vibration
        // here.
        ScanSound scanSound = ScanSound.SOUND_TYPE_SUCCESS;
        if (BusinessArrayList.levelTypeIdsDong.contains(productcCode)) {
            scanSound = ScanSound.SOUND_VALRETRO_DONG;
        } else if (BusinessArrayList.levelypeIdsCang.contains(productcCode)) {
            scanSound = ScanSound.SOUND_VALRETRO_CANG;
        } else if (BusinessArrayList.levelypeIdsChang.contains(productcCode)) {
            scanSound = ScanSound.SOUND_VALRETRO_WEN;
        }
        soundToneBySoundType(scanSound, errMsg);
    }

    /**
     * 播放对应语音
     *
     * @param scanSound 语音
     */
    public void soundToneBySoundType(ScanSound scanSound) {
        // Unlike soundToastError, this calls ToastUtil directly on the caller's thread with a null
        // message, logging any exception.
        try {
            ToastUtil.showToastAndSound(this, null, scanSound);
        } catch (Exception e) {
            Log.e(ExceptionMessageUtils.errorTrackSpace(e));
        }
    }

    /**
     * 播放对应语音及提示
     *
     * @param scanSound 语音
     * @param errMsg    提示语
     */
    public void soundToneBySoundType(ScanSound scanSound, String errMsg) {
        try {
            // Shows errMsg together with the chosen sound on the caller's thread; exceptions are
            // logged and swallowed.
            ToastUtil.showToastAndSound(this, errMsg, scanSound);
        } catch (Exception e) {
            Log.e(ExceptionMessageUtils.errorTrackSpace(e));
        }
    }

    /**
     * 打开扫描进度条
     *
     * @param scanStr
     */
    public void showProgressDialog(final String scanStr) {
        // 将刷新UI的操作放到主线程执行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always non-cancelable, so the user cannot dismiss it with back; it stays until
                // hideProgressDialog or onPause.
                showLoading(scanStr, false);
            }
        });
    }

    /**
     * @param message
     * @param isCancelabled
     * @description 带默认值的loading
     */
    public void showProgressDialog(final String message, final boolean isCancelabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread like the other overload, but lets the caller decide
                // whether back dismisses the dialog.
                showLoading(message, isCancelabled);
            }
        });
    }

    /**
     * 关闭扫描进度条
     */
    public void hideProgressDialog() {
        // 将刷新UI的操作放到主线程执行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, so it is safe to call from HTTP callbacks.
                hideLoading();
            }
        });
    }

    protected String checkScanBill(String code) {
        // Returns null for a valid number, otherwise the message to show. An empty or null code
        // gets the "enter or scan" prompt.
        if (code == null || code.length() == 0) {//空值
            return "请输入或扫描运单/子单号";
        }
        // A code passes if RegexTool accepts it as a master, sub or return bill.
        if (!RegexTool.isMasterBill(code, BaseActivity.this)
                && !RegexTool.isSonBill(code, BaseActivity.this)
                && !RegexTool.isBackBill(code, BaseActivity.this)
        ) {//正则表达式验证
            return "请输入或扫描正确的单号";
        }
        return null;
    }

    protected String checkScanBillNoReturn(String code) {
        // Same empty-input message as checkScanBill.
        if (code == null || code.length() == 0) {//空值
            return "请输入或扫描运单/子单号";
        }
        // Unlike checkScanBill, return bills are rejected here; only master and sub bill numbers
        // pass.
        if (!RegexTool.isMasterBill(code, BaseActivity.this)
                && !RegexTool.isSonBill(code, BaseActivity.this)) {//正则表达式验证
            return "请输入或扫描正确的单号";
        }
        return null;
    }

    /**
     * 手机按键方法
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Maps the device type to a small number; only case 0, the hardware-scanner type, acts on
        // key release. Types not listed keep -1 and fall straight through to super.
        int mEventType = -1;
        switch (this.mMobileType) {
            case "EVROVEL":
                mEventType = 0;
                break;
            case "NORBETO":
                mEventType = 1;
                break;
            case "Seuic":
                mEventType = 2;
                break;
            case "UNKNOW":
                mEventType = 3;
                break;
        }
        switch (mEventType) {
            case 0:
                // Releasing key code 137, 134 or 136 stops the hardware scanner while isScan is
                // true. With no scanner, the event is reported unhandled without calling super.
                if (keyCode == 137 || keyCode == 134 || keyCode == 136) {
                    if (isScan) {
                        if (scanner == null) return false;
                        scanner.stop();
                    }
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 手机按键方法
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same device-type mapping as onKeyUp, with one extra type mapped to 4. Only cases 0 and 2
        // act; 1, 3, 4 and -1 go straight to super.
        int mEventType = -1;
        switch (this.mMobileType) {
            case "EVROVEL":
                mEventType = 0;
                break;
            case "NORBETO":
                mEventType = 1;
                break;
            case "Newland":
                mEventType = 4;
                break;
            case "Seuic":
                mEventType = 2;
                break;
            case "UNKNOW":
                mEventType = 3;
                break;
        }
        switch (mEventType) {
            case 0:
                // Pressing key code 137, 134 or 136 starts a hardware scan, which the matching key
                // release in onKeyUp stops.
                if (keyCode == 137 || keyCode == 134 || keyCode == 136) {
                    if (isScan) {
                        if (scanner == null) return false;
                        scanner.scan();
                    }
                } else if (keyCode == 131) {
                    if (!ScannerConfig.isAutoScan) {
                        ScannerConfig.isAutoScan = true;
                        ToastUtil.showToast(this, "连扫模式开启");
                    } else {
                        ScannerConfig.isAutoScan = false;
                        ToastUtil.showToast(this, "连扫模式关闭");
                    }
                }
                break;
            case 2:
                // Key codes 102 and 103 switch the scanner service's continuous mode on or off by
                // broadcast; the 300 protection interval is only sent when switching on.
                if (keyCode == 102) {
                    Intent intent = new Intent("com.android.scanner.service_settings");
                    intent.putExtra("scan_continue", true); // 连扫
                    intent.putExtra("interval", 300); // 保护时间
                    sendBroadcast(intent);
                    ToastUtil.showToast(this, "连扫模式开启");
                } else if (keyCode == 103) {
                    // 关闭连扫模式
                    Intent intent = new Intent("com.android.scanner.service_settings");
                    intent.putExtra("scan_continue", false); // 关闭连扫
                    sendBroadcast(intent);
                    ToastUtil.showToast(this, "连扫模式关闭");
                }
                break;
        }
        // Every branch still calls super, so the scan keys also keep their default handling.
        return super.onKeyDown(keyCode, event);

    }

    //隐藏弹出键盘
    protected void hideInputWindow(View v) {
        // The view must be non-null and attached to a window, because its window token is used to
        // hide the keyboard.
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //关闭屏幕键盘
    protected void closeKeybord() {
        // Uses the decor view's token, so the keyboard closes without knowing which view has
        // focus; onPause relies on this.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    /**
     * Subclasses typically clear the flag while handling a code so that further scans are ignored.
     * checkSubWaybillNoIsExist sets it back to true on every failure path but not on success, so
     * the success callback must re-enable scanning itself.
     */
    protected void setScanState(boolean state) {
        this.isScan = state;
    }

    /**
     * 判断单号是否为子单
     *
     * @param billNo 单号
     */
    protected void checkSubWaybillNoIsExist(final String billNo, final ValretroWaybillCallBack callBack) {
        // Sends a single-number request with the SUB bill type to Common.checkWaybill. The loading
        // dialog is shown before the JSON is built, so every exit below hides it again.
        final String nameStr = getLocalClassName();
        final String url = com.valretro.pdaunity.utils.common.Common.checkWaybill;
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));

            CheckWaybillModel model = new CheckWaybillModel();
            List<String> billNoList = new ArrayList<>();
            billNoList.add(billNo);
            model.setBillNos(billNoList);
            model.setBillType(WaybillStateEnum.SUB.getValue());
            json = JsonUtils.toJson(model);

        } catch (Exception e) {
            Log.e(nameStr + "获取是否为示例物流的子单：" + ExceptionMessageUtils
                    .errorTrackSpace(e));
            hideProgressDialog();
            isScan = true;
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, url, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                // Transport or business failures reset scanning and toast the exception's message
                // with the error sound.
                isScan = true;
                hideProgressDialog();
                soundToastError(businessException.getErrMsg());
            }

            @Override
            public void onResponse(String responseStr) {
                try {
                    hideProgressDialog();
                    // Date fields in the response are parsed with the "yyyy-MM-dd HH:mm" pattern.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<CheckWaybillResp>> responseBaseEntity = gson.fromJson(responseStr, new TypeToken<ResponseBaseEntity<List<CheckWaybillResp>>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        List<CheckWaybillResp> dataArray = responseBaseEntity.getResult();
                        // A success reply with no result entries is treated as a system error.
                        if (dataArray == null || dataArray.size() == 0) {
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                            return;
                        }
                        final CheckWaybillResp dataBean = dataArray.get(0);

                        // Only the first entry's code decides the outcome. With "WAYBILL_100" the
                        // whole list goes to the callback. With any other code, that entry's
                        // message is shown and scanning resumes.
                        if ("WAYBILL_100".equals(dataBean.getCode())) {
                            if (callBack != null) {
                                // With a null callback the success path does nothing further, and
                                // isScan is left as the caller set it.
                                callBack.checkWaybillIsExist(dataArray);
                            }
                        } else {
                            soundToastError(dataBean.getMsg());
                            isScan = true;
                            return;
                        }
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // When the server gives no message, the raw response body is shown
                        // instead.
                        if (msg == null || msg.length() == 0) {
                            msg = responseStr;
                        }
                        soundToastError(msg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    // Any exception during parsing or handling, for example a body Gson cannot
                    // map, re-enables scanning and shows the generic system-error toast.
                    isScan = true;
                    Log.e(String.format("%s判断子单是否为示例物流子单返回值，数据解析失败:%s", nameStr, e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    // 加载Dialog
    private void initCustomProgressDialog() {
        // 第一次显示时，创建Dialog
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_progress, null);
        // Inflated with no parent and placed in a dialog with a transparent, untitled style.
        // Called from onCreate and again from showLoading after stopLoading has discarded the
        // dialog.
        mProgressDialogMessageTv = view.findViewById(R.id.tv_message);
        mProgressDialog = new Dialog(this, R.style.transparent_noTitle_dialog);

        //加载对话框的xml布局
        mProgressDialog.setContentView(view);
    }

    // 显示Dialog
    private synchronized void showLoading(final CharSequence message, final boolean cancelable) {
        // Skips showing on a finishing or destroyed activity, whose window can no longer host a
        // dialog. The three dialog methods are synchronized on the activity, so they never
        // interleave.
        if (isFinishing() || isDestroyed()) return;
        if (mProgressDialog == null) {
            initCustomProgressDialog();
        } else if (mProgressDialog.isShowing()) {
            // A dialog that is already showing is dismissed and shown again with the new text, so
            // only one is ever visible.
            mProgressDialog.dismiss(); // 结束掉上次的dialog 创建新的
        }
        // 设置内容
        mProgressDialogMessageTv.setText(String.valueOf(message));
        // 设置取消属性
        mProgressDialog.setCancelable(cancelable);
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    // 隐藏Dialog
    private synchronized void hideLoading() {
        // Only dismisses; the dialog object is kept for reuse by the next showLoading.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // 取消并释放Dialog
    private synchronized void stopLoading() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // Unlike hideLoading, this cancels and discards the dialog; a later showLoading
                // rebuilds it through initCustomProgressDialog.
                mProgressDialog.cancel();
            }
            mProgressDialog = null;
        } catch (Exception e) {
            Log.e(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls see the new extras; fields read from the intent in onCreate,
        // such as mTopTitle, are not re-read here.
        if (intent == null) return;
        //设置为当前的intent
        setIntent(intent);
    }
}
