/*
 * Drives the login screen of the handheld. On start it clears the previous session and prunes old
 * local data on a background thread, then asks the server which site this device belongs to and
 * whether a newer build exists. Only after that lookup stores an orgCode can a user log in, either
 * by typing an account and password or by scanning a QR code that carries a phone and a token. A
 * successful login saves the account, token and names to shared preferences and to the application
 * object, then starts PrimaryDataAsyncTask to fetch the base data lists. The task reports back
 * through mHandler, and once the last list is counted with no failure reported, the HTTP
 * repository is configured and the menu screen replaces this one.
 */
package com.valretro.pdaunity.activity.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zto.filestorage.http.HttpRepository;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.scanner.CaptureBarcodeActivity;
import com.valretro.pdaunity.activity.servers.CheckVersionUtils;
import com.valretro.pdaunity.activity.setting.SettingActivity;
import com.valretro.pdaunity.asynctask.PrimaryDataAsyncTask;
import com.valretro.pdaunity.base.ActivityManagerUtils;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.base.MainActivity;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.db.dbhelper.PdaDicDataDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaEmployeeDB;
import com.valretro.pdaunity.db.dbhelper.PdaPlatformDB;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.db.dbhelper.PdaSiteDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.SSOBaseResponse;
import com.valretro.pdaunity.http.provider.OkHttpProvider;
import com.valretro.pdaunity.http.provider.ResponseCallback;
import com.valretro.pdaunity.model.LoginScanData;
import com.valretro.pdaunity.model.login.LoginSSO;
import com.valretro.pdaunity.model.remote.EquipmentInfo;
import com.valretro.pdaunity.model.remote.LoginAccount;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.MobileInfoUtil;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the login button, the forget-password link and the title-bar right
 * text share one onClick switch; dialog callbacks and scanner input arrive through BaseActivity
 * overrides further down.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code sent with the camera permission request in captureBarCode.
     */
    private final int PERMISSION_CODE = 1001;
    private IntentIntegrator mIntentIntegrator;
    private CheckBox mRmPwdCb;
    private EditText mUserIdEt;
    private EditText mUserPwdEt;
    private TextView mSNTextView;
    private TextView mOrgNameTv;
    private TextView mVersionCodeTv;
    /**
     * Set to true when the server reports an operateType other than 2. It adds "platform" to the
     * base data keys downloaded after login and is persisted under orgType.
     */
    private boolean isTrue = false;
    /**
     * Comma-separated base data keys handed to PrimaryDataAsyncTask. downProgressBarDialog derives
     * the item count from it, so it must be assigned before that dialog is built.
     */
    private String mDownKey = null;
    /**
     * Horizontal bar for the base data download. It is separate from the dialog driven by
     * showProgressDialog/hideProgressDialog, which cannot reach this private field.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Number of keys in mDownKey, 7 or 8. The handler finishes when a what=1 message arrives with
     * mDownload equal to mDownCount - 1.
     */
    private int mDownCount = 0;
    /**
     * Reset to 0 in initView, login and checkScanData, so every attempt counts from scratch.
     */
    private int mDownload = 0;                      //下载的数量
    private boolean mDownloadSucceed = true;        //下载是否有异常

    /**
     * Views must be bound before listeners are attached and before the device query's callback
     * writes into mUserIdEt. deleteHistory runs last; on this thread it only clears the in-memory
     * token, ingress tag and menus preference.
     */
    @Override
    protected void afterView() {
        initView();
        initViewListener();
        queryDeviceSiteInfo();
        deleteHistory();
    }

    private void initView() {
        mSNTextView = findViewById(R.id.activity_login_sn_tv);
        mOrgNameTv = findViewById(R.id.activity_login_org_tv);
        mVersionCodeTv = findViewById(R.id.activity_login_version_tv);
        mUserIdEt = findViewById(R.id.activity_login_user_et);
        mUserPwdEt = findViewById(R.id.activity_login_password_et);
        mRmPwdCb = findViewById(R.id.activity_login_display_cb);
        mDownload = 0;

        // customTitle comes from the base class. Only the right-hand text is visible, and clicks
        // on mRightTv are routed to onClick below.
        customTitle(View.GONE, View.GONE, View.GONE, View.VISIBLE, "", "重启", "登录");
        // The SN label shows the "manufacturer" preference, the same value sent as sys_Sn in the
        // device query and as deviceSn in scan login.
        mSNTextView.setText(String.format("SN：%s", SharedPreUtils.getString(this, "manufacturer", "")));
        // URL_TYPE 0 adds the TEST prefix and 2 adds PRE. Any other value shows the bare version
        // name.
        if (Common.URL_TYPE == 0) {
            mVersionCodeTv.setText(String.format("TEST  VN:%s", MobileInfoUtil.getVersionCodeName(getApplicationContext())));
        } else if (Common.URL_TYPE == 2) {
            mVersionCodeTv.setText(String.format("PRE  VN:%s", MobileInfoUtil.getVersionCodeName(getApplicationContext())));
        } else {
            mVersionCodeTv.setText(String.format("VN:%s", MobileInfoUtil.getVersionCodeName(getApplicationContext())));
        }
    }

    private void initViewListener() {
        // Long-pressing the SN label opens settings with style false. Returning false leaves the
        // long press unconsumed.
        mSNTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
                intent.putExtra("style", false);
                startActivity(intent);
                return false;
            }
        });

        mRmPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Changing the transformation method moves the cursor, so the selection is put
                // back at the end of the text. For example, after six typed characters the cursor
                // returns to position 6.
                if (!isChecked) {
                    mUserPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mUserPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                String strPwd = mUserPwdEt.getText().toString();
                mUserPwdEt.setSelection(strPwd.length());
            }
        });
        findViewById(R.id.activity_login_forget_password_tv).setOnClickListener(this);
        findViewById(R.id.activity_login_enter_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows the site name saved by setOrgInfo. In this code it is called only from the handler's
     * 1000 case, after the device query has finished.
     */
    private void initDeviceInfo() {
        mOrgNameTv.setText(SharedPreUtils.getString(this, "orgName", ""));
    }

    /**
     * 下载基础资料进度条提示框
     */
    private void downProgressBarDialog(String strTitle) {
        // Splitting the fixed key list gives 7 entries when isTrue is false and 8 when it is true,
        // and the bar's maximum is set to that count.
        mDownCount = mDownKey.split(",").length;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(strTitle);
        mProgressDialog.setMessage("正在下载中");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be closed by the back key or by touching outside it, so only the
        // handler's dismiss calls remove it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMax(mDownCount);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_enter_btn:
                login();
                break;

            case R.id.activity_login_forget_password_tv:
                // Forget password needs the org relationship and a non-empty account, which is
                // passed to ChangePasswordActivity as userAccount. No password is required.
                if (!checkUserSite()) {
                    soundToastError("此设备 暂未获得对应的组织关系，请重启");
                    return;
                }
                String mStrUserNum = mUserIdEt.getText().toString().trim();
                if (mStrUserNum.length() == 0) {
                    soundToastError("请输入用户账号");
                    return;
                }

                if (mStrUserNum.trim().length() < 1) {
                    soundToastError("请输入正确的用户账号");
                    return;
                }

                Intent intent = new Intent(this, ChangePasswordActivity.class);
                intent.putExtra("userAccount", mStrUserNum);
                startActivity(intent);
                break;

            case R.id.top_right_tv:
                restartApp();
                break;
        }
    }

    /**
     * 验证用户信息
     */
    private void login() {
        // Counters are reset so a retry after a failed download starts at zero with success
        // assumed.
        mDownload = 0;
        mDownloadSucceed = true;

        // checkUserSite fails until queryDeviceSiteInfo has stored an orgCode, because that query
        // blanks the value first.
        if (!checkUserSite()) {
            ToastUtil.showToast(LoginActivity.this, "此设备 暂未获得对应的组织关系，请重启");
            return;
        }
        String mStrUserNum = mUserIdEt.getText().toString().trim();
        if (mStrUserNum.length() == 0) {
            soundToastError("请输入用户账号");
            return;
        }

        if (mStrUserNum.trim().length() < 1) {
            soundToastError("请输入正确的用户账号");
            return;
        }

        String strPassword = mUserPwdEt.getText().toString().trim();
        if (strPassword.length() == 0) {
            soundToastError("请输入用户密码");
            return;
        }

        String jsonData;
        try {
            // Every exit after showProgressDialog must hide it again. This is done in the catch
            // below and in both request callbacks.
            showProgressDialog("登录系统");
            String orgCode = SharedPreUtils.getString(LoginActivity.this, "orgCode", "");
            String manufacturer = SharedPreUtils.getString(LoginActivity.this, "manufacturer", "");

            // The request body holds platformCode from the base class, the typed account and
            // password, the stored orgCode and the fixed clientCode PDA.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platformCode", mPlatformCode);
            jsonObject.put("userName", mStrUserNum);
            jsonObject.put("password", strPassword);
            jsonObject.put("orgCode", orgCode);
            jsonObject.put("clientCode", "PDA");
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("LoginActivity 登录 数据请求，参数异常:%s", e.toString()));
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoginActivity.this, Common.loginWithAccount, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                hideProgressDialog();
                Log.e(String.format("LoginActivity 登录 数据请求，参数异常:%s", businessException.toString()));
                soundToastError(businessException.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    // The TypeToken makes Gson build a LoginAccount for the data field, which is
                    // why the cast below holds despite the Object type argument.
                    SSOBaseResponse<Object> responseBaseEntity = gson.fromJson(result, new TypeToken<SSOBaseResponse<LoginAccount>>(){}.getType());
                    if (responseBaseEntity.isSuccess()) {
                        LoginAccount loginAccount = (LoginAccount) responseBaseEntity.getData();
                        if (loginAccount != null) {
                            String thisAccessToken = loginAccount.getToken();
                            // Account, typed password, mobile, employee number, name and token go
                            // to shared preferences. The token and mobile are also set on
                            // PdaApplication.
                            SharedPreUtils.setString(LoginActivity.this, "employee_id", mStrUserNum);
                            SharedPreUtils.setString(LoginActivity.this, "PASSWORD", strPassword);

                            SharedPreUtils.setString(LoginActivity.this, "employee_no", loginAccount.getMobile());
                            SharedPreUtils.setString(LoginActivity.this, "employee_code", loginAccount.getEmployeeNo());
                            SharedPreUtils.setString(LoginActivity.this, "employee_name", loginAccount.getEmployeeName());
                            SharedPreUtils.setString(LoginActivity.this, "login_token", thisAccessToken);

                            PdaApplication.getInstance().setAccessToken(thisAccessToken);
                            PdaApplication.getInstance().setLoginUserCode(loginAccount.getMobile());
                            // The download starts while the login progress dialog is still
                            // showing. The finally block hides that dialog, and mProgressDialog
                            // stays up on its own.
                            downLoadPrimaryData();
                        } else {
                            soundToastError("登录失败，请重新登录");
                        }
                    } else {
                        Log.e("LoginActivity 登录失败:" + result);
                        // Falls back to the raw response body when the server message is null or
                        // empty.
                        String message = responseBaseEntity.getMessage();
                        if (message == null || message.length() == 0) {
                            message = result;
                        }
                        soundToastError(message);
                    }
                } catch (Exception ex) {
                    Log.e(String.format("LoginActivity 登录 数据解析失败:%s", ex.toString()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 跳转至菜单
     */
    private void enterMenuActivity() {
        // Timeouts of 30, 30 and 60 and the environment are set on HttpRepository before the menu
        // opens. URL_TYPE 0 binds TEST; every other value, including 2 (labelled PRE in initView),
        // binds PRODUCTION.
        HttpRepository.setHttpTimeout(30, 30, 60);
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
        }

        Intent intent = new Intent(LoginActivity.this, MenuFragmentActivity.class);
        startActivity(intent);
        // finish removes login from the back stack, so returning from the menu does not land here.
        finish();
    }

    private boolean checkUserSite() {
        String orgCode = SharedPreUtils.getString(LoginActivity.this, "orgCode", "");
        // An empty value means the site is unknown. setOrgInfo("", "") at the start of each device
        // query keeps this false until a successful reply.
        return orgCode != null && orgCode.length() != 0;
    }

    /**
     * 重启
     */
    private void restartApp() {
        // All activities are finished and MainActivity is started in a new task through the
        // application context. This process then kills itself, so the new task comes up in a fresh
        // process.
        ActivityManagerUtils.finishAllActivity();
        Intent mStartActivity = new Intent(this, MainActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(mStartActivity);
        int mPendingId = android.os.Process.myPid();
        android.os.Process.killProcess(mPendingId);
    }

    /**
     * 初始化扫码
     */
    private void captureBarCode() {
        // Without camera permission the method only shows a toast and requests the permission,
        // returning without starting a scan.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.showToast(LoginActivity.this, "此功能需要摄像、相机权限，请授予相关权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE);
        } else {
            // Scans run in CaptureBarcodeActivity through ZXing's IntentIntegrator, and the result
            // comes back in onActivityResult.
            mIntentIntegrator = new IntentIntegrator(this);
            mIntentIntegrator.setCaptureActivity(CaptureBarcodeActivity.class);
            //设置扫码时都支持哪些条形码
            mIntentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            //设置启动时是否鸣笛
            mIntentIntegrator.setBeepEnabled(true);
            //返回代表后置摄像头的策略
            mIntentIntegrator.setCameraId(0);
            //指定显示文字
            mIntentIntegrator.setPrompt("请对准二维码");
            //开始扫码
            mIntentIntegrator.initiateScan();
        }
    }

    /**
     * 下载所有基础资料(直接下载每一项)
     */
    private void downLoadPrimaryData() {
        // With no network only a toast is shown, although login has already stored the token and
        // account by this point.
        if (!MobileInfoUtil.isNetConnected(getApplicationContext())) {
            soundToastError("网络不可用，请查看网络连接");
            return;
        } else {
            // The two lists differ only by "platform", so devices whose operateType is 2 skip
            // platform data.
            if (!isTrue) {
                mDownKey = "site"
                        + "," + "employee"
                        + "," + "rule"
                        + "," + "stayType"
                        + "," + "sign"
                        + "," + "allSite"
                        + "," + "goodsPackaging";
            } else {
                mDownKey = "site"
                        + "," + "employee"
                        + "," + "rule"
                        + "," + "stayType"
                        + "," + "sign"
                        + "," + "platform"
                        + "," + "allSite"
                        + "," + "goodsPackaging";
            }
            downProgressBarDialog("基础资料下载中");
            // The task receives mHandler, the application context and the key list. Its arguments
            // are today's date followed by 23:59:59, then the literal "login".
            new PrimaryDataAsyncTask(mHandler, getApplicationContext(), mDownKey)
                    .execute(new String[]{
                            DateUtils.format(new Date(), "yyyy-MM-dd") + " 23:59:59",
                            "login"
                    });
        }
    }

    /**
     * 异步回调
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is cast to String, so every message posted to this handler must carry a
            // String or null.
            String message = (String) msg.obj;
            // Text and progress update only while the bar is showing. Any text containing 失败 marks
            // the whole download as failed, but counting continues so the remaining items still
            // complete.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (message != null && message.contains("失败")) {
                    mDownloadSucceed = false;
                }
                mProgressDialog.setMessage(message);
                // Progress is set before mDownload increments, so the bar trails by one: after the
                // third what=1 message it shows 2.
                mProgressDialog.setProgress(mDownload);
            }
            switch (msg.what) {
                case 1:
                    // Worked example with 7 keys: messages one to six raise mDownload from 0 to 6.
                    // The seventh finds mDownload == 6 == mDownCount - 1, dismisses the bar and
                    // opens the menu unless a failure text was seen.
                    if (mDownload == mDownCount - 1) {
                        mProgressDialog.dismiss();
                        if (mDownloadSucceed) {
                            enterMenuActivity();
                        }else {
                            ToastUtil.showToast(LoginActivity.this, "基础资料下载失败，请重新登录");
                        }
                    } else {
                        mDownload = mDownload + 1;
                    }
                    break;
                // what=2 aborts at once with a failure toast and leaves the user on the login
                // screen.
                case 2:
                    mProgressDialog.dismiss();
                    ToastUtil.showToast(LoginActivity.this, "基础资料下载失败，请重新登录");
                    break;

                // 1000 is sent after any parsed device reply, successful or not. It hides the base
                // dialog and refreshes the site name.
                case 1000:  // 设备是否注册
                    hideProgressDialog();
                    initDeviceInfo();
                    break;

                // 1001 covers JSON-building, request and parse errors. Only the dialog is hidden,
                // so orgCode stays empty and login remains blocked.
                case 1001:
                    hideProgressDialog();
                    break;
            }
            return true;
        }
    };
    /**
     * Field initializers run in declaration order, so mHandlerCallback must stay above this line
     * or the handler would be built with a null callback.
     */
    private Handler mHandler = new WeakRefHandler(mHandlerCallback);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for requests the integrator did not start, and those
        // are passed to the base class. Null contents mean the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                ToastUtil.showToast(LoginActivity.this, "扫码取消");
            } else {
                ToastUtil.showToast(LoginActivity.this, "扫码成功，条码值: " + result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 查询设备信息
     */
    private void queryDeviceSiteInfo() {
        showProgressDialog("验证设备信息");
        // One Message per call is filled with 1000 or 1001 and sent once, on whichever path ends
        // the call.
        final Message message = new Message();
        String jsonData;
        try {
            // Clears PdaApplication's org code and the orgCode/orgName preferences before asking,
            // so site data from earlier never outlives a failed lookup.
            setOrgInfo("", "");

            JSONObject jsonObject = new JSONObject();
            // sys_Sn is the stored manufacturer preference, while the manufacturer field is
            // PdaApplication.mMobileType.
            jsonObject.put("sys_Sn", SharedPreUtils.getString(LoginActivity.this, "manufacturer", ""));
            jsonObject.put("manufacturer", PdaApplication.mMobileType);
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("LoginActivity获取设备信息 数据请求，参数异常:%s", e.toString()));
            message.what = 1001;
            mHandler.sendMessage(message);
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoginActivity.this, Common.getSiteInfoOfGK, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                message.what = 1001;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Object> responseBaseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<EquipmentInfo>>(){}.getType());
                    if (responseBaseEntity.isSuccess()) {
                        EquipmentInfo equipmentInfo = (EquipmentInfo) responseBaseEntity.getResult();
                        // A missing site code or name means the device is unregistered, and
                        // rdStatus 1 means it is disabled. Both show a dialog and leave orgCode
                        // empty, so login stays blocked.
                        if (equipmentInfo.getBelongSiteCode() == null || equipmentInfo.getBelongSiteName() == null) {
                            showRegisterDialog("当前设备未注册，请注册用后再使用");
                        } else if (equipmentInfo.getRdStatus() == 1) {
                            showRegisterDialog("当前PDA已停用，请启用后再使用");
                        } else {
                            // The version check runs before the org data is saved and may open the
                            // update dialog over this screen.
                            checkVersionUpgrade(equipmentInfo);
                            int operateType = equipmentInfo.getOperateType();
                            isTrue = operateType != 2;
                            SharedPreUtils.setBoolean(LoginActivity.this, "orgType", isTrue);
                            SharedPreUtils.setInt(LoginActivity.this, "orgTypeCode", operateType);

                            setOrgInfo(equipmentInfo.getBelongSiteCode(), equipmentInfo.getBelongSiteName());
                            // Prefills the account field with employee_id from the last successful
                            // login.
                            mUserIdEt.setText(SharedPreUtils.getString(LoginActivity.this, "employee_id", ""));
                        }

                        // 记录服务器时间
                        String serverTime = equipmentInfo.getCurrentTime();
                        SharedPreUtils.setString(LoginActivity.this, "Server_Time", serverTime);// 设置当前服务器时间
                        // The server time and the device's elapsed-realtime clock are stored
                        // together, and the server time is also handed to SystemClockUtils. This
                        // happens even when the device is unregistered or disabled.
                        SharedPreUtils.setLong(LoginActivity.this, "ElapsedRealtime", SystemClock.elapsedRealtime());
                        SystemClockUtils.getInstance().setServerTime(equipmentInfo.getCurrentTime());

                        String ingressTag = equipmentInfo.getIngressTag();
                        // The ingress tag cleared in deleteHistory is restored here from the
                        // reply.
                        PdaApplication.getInstance().setIngressTag(ingressTag);
                    } else {
                        // The server message is shown as a toast, and 1000 is still sent below.
                        String message = responseBaseEntity.getMsg();
                        soundToastError(message);
                    }
                    message.what = 1000;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    Log.e(String.format("queryDeviceSiteInfo 数据解析错误：%s", e.toString()));
                    message.what = 1001;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Plays the success sound, then shows the notice dialog with the rational_btn label.
     */
    private void showRegisterDialog(String msg) {
        soundSucceed();
        CustomDialog.showDialogDiyMessage(msg, getString(R.string.rational_btn), LoginActivity.this, 10);
    }

    /**
     * Writes the code to PdaApplication and both values to preferences. Empty strings are how this
     * class marks "no site".
     */
    private void setOrgInfo(String orgCode, String orgName) {
        PdaApplication.getInstance().setOrgCode(orgCode);
        SharedPreUtils.setString(LoginActivity.this, "orgCode", orgCode);
        SharedPreUtils.setString(LoginActivity.this, "orgName", orgName);
    }

    /**
     * Holds the open update dialog so dismissUpdateVersionDialog can close it; it is null when no
     * dialog is showing.
     */
    private CustomCargoDialog mUpdateVersionDialog = null;

    /**
     * 删除历史数据
     */
    private void deleteHistory() {
        // Token, menus and ingress tag are cleared synchronously, before this method returns. File
        // and database pruning follows on a new thread.
        PdaApplication.getInstance().setAccessToken("");
        SharedPreUtils.setString(this, "menus", "");
        PdaApplication.getInstance().setIngressTag("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Log and err directories are pruned by name, using the getMoutianMD(-10) result,
                // with "err-" prefixed for errors. The apk directory is removed entirely.
                FileUtils.deleteDirectoryByDirName(FileUtils.getLogFilePath(LoginActivity.this), DateUtils.getMoutianMD(-10));
                FileUtils.deleteDirectoryByDirName(FileUtils.getErrFilePath(LoginActivity.this), String.format("err-%s", DateUtils.getMoutianMD(-10)));
                FileUtils.deleteDirectory(FileUtils.getApkFilePath(LoginActivity.this));

                // Site, platform, employee and dictionary tables are emptied outright, with
                // deleteByCode given null. Scan and dispatch tables are trimmed using offsets -7,
                // -3 and -4.
                PdaSiteDB.delete();
                PdaSiteDB.deleteCentre();
                PdaPlatformDB.delete();
                PdaEmployeeDB.deleteEmployee();
                PdaDicDataDB.deleteByCode(null);
                PdaScanDataDB.deleteHistoryByScanTime(DateUtils.getMoutianMD(-7));
                PdaDispatchScanDB.deleteScanDataByTime(DateUtils.getMoutianMD(-3));
                PdaTrayDB.deleteTrayScanDataByData(DateUtils.getMoutianMD(-4));
                PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanScanDataByScanTime(DateUtils.getMoutianMD(-3));
                PdaTaskDispatchPlanWaybillDB.deleteTaskDispatchWaybillByScanTime(DateUtils.getMoutianMD(-3));
                PdaTaskDispatchPlanDB.deleteTaskDispatchPlanByTime(DateUtils.getMoutianMD(-3));
                PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterialByTime(DateUtils.getMoutianMD(-3));
            }
        }).start();
    }

    /**
     * 检测最新版本
     */
    private void checkVersionUpgrade(EquipmentInfo equipmentInfo) {
        String mVersionNo = equipmentInfo.getVersionNo();
        String mVersionUrl = equipmentInfo.getVersionLink();
        // A blank version number or a null link ends here with the "already latest" toast, played
        // with the error sound.
        if (TextUtils.isEmpty(mVersionNo) || TextUtils.isEmpty(mVersionNo.trim()) || mVersionUrl == null) {
            soundToastError("当前版本已是最新版本");
            return;
        }

        String versionNo = mVersionNo.trim();
        // Full-width digits are converted to ASCII digits before parsing. The normalized text is
        // written back so the dialog shows it.
        if (RegexTool.isIntegerFullHalfWidth(versionNo)) {
            versionNo = RegexTool.toHalfWidthDigits(versionNo);
            equipmentInfo.setVersionNo(versionNo);

            long localVersionCode = MobileInfoUtil.getVersionCode(getApplicationContext());
            long serverVersionCode = Long.parseLong(versionNo);
            // Compares numeric codes. Local 10 against server 12 gives -2 and shows the update
            // dialog; local 15 against 12 gives 3 and asks for an uninstall; equal codes do
            // nothing.
            if (localVersionCode != serverVersionCode) {
                long versionResult = localVersionCode - serverVersionCode;
                if (versionResult < 0) {
                    showDialogUpdateVersion(equipmentInfo);
                } else if (versionResult != 0){
                    soundToastError("现有版本比升级版本高，需要先卸载本机版本，重新安装");
                }
            }
        } else {
            // A non-numeric number is compared as a string with the local version name. Any
            // difference, older or newer, shows the update dialog.
            equipmentInfo.setVersionNo(versionNo);
            String localVersionName = MobileInfoUtil.getVersionName(getApplicationContext());
            if (versionNo.equals(localVersionName)) {
                soundToastSucceed("当前版本已是最新版本");
            } else {
                showDialogUpdateVersion(equipmentInfo);
            }
        }
    }


    /**
     * 新版本升级提示框
     */
    private void showDialogUpdateVersion(EquipmentInfo equipmentInfo) {
        final String versionUrl = equipmentInfo.getVersionLink();
        final String versionNo = equipmentInfo.getVersionNo();
        // upgradeStrategy 2 offers a "later" button, and any other value makes the update
        // mandatory. upgradeWay 2 opens the link in a browser; other values download the apk
        // through CheckVersionUtils.
        int updateStrategy = equipmentInfo.getUpgradeStrategy();
        final int UpgradeWay = equipmentInfo.getUpgradeWay();

        String title = getString(R.string.version_update_must_upgrade);
        // isScan is cleared while the update dialog is up; dialogOnclick sets it back after
        // starting a download.
        isScan = false;
        if (updateStrategy != 2) {
            title = getString(R.string.version_update_must_upgrade);
        } else {
            title = getString(R.string.version_update_later_upgrade);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View viewDialog = inflater.inflate(R.layout.dialog_update_version_layout, null, false);

        TextView dialog_update_version_title = viewDialog.findViewById(R.id.dialog_update_version_title);
        TextView dialog_update_version_content_title = viewDialog.findViewById(R.id.dialog_update_version_content_title);
        TextView dialog_update_version_content_msg = viewDialog.findViewById(R.id.dialog_update_version_content_msg);
        TextView dialog_update_version_content_tip = viewDialog.findViewById(R.id.dialog_update_version_content_tip);
        Button dialog_update_version_upgrade_btn = viewDialog.findViewById(R.id.dialog_update_version_upgrade_btn);
        Button dialog_update_version_later_btn = viewDialog.findViewById(R.id.dialog_update_version_later_btn);

        dialog_update_version_title.setText(title);
        if (updateStrategy != 2) {
            dialog_update_version_content_title.setText(String.format("重要更新 %s", versionNo));
            dialog_update_version_later_btn.setVisibility(View.GONE);
            dialog_update_version_content_tip.setText("需要更新后方可使用");
        } else {
            dialog_update_version_content_title.setText(String.format("发现新版本 %s", versionNo));
            dialog_update_version_later_btn.setVisibility(View.VISIBLE);
            dialog_update_version_content_tip.setText("建议升级后使用");
        }

        String updateDesc = equipmentInfo.getUpgradeDesc();
        // The description is hidden by default and shown only when it is non-blank after trimming.
        dialog_update_version_content_msg.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(updateDesc)) {
            updateDesc = updateDesc.trim();
            if (!TextUtils.isEmpty(updateDesc)) {
                dialog_update_version_content_msg.setVisibility(View.VISIBLE);
                dialog_update_version_content_msg.setText(String.valueOf(updateDesc));
            }
        }

        // 立即更新
        dialog_update_version_upgrade_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download path dismisses the dialog first. The browser path leaves it open.
                if (UpgradeWay != 2) {
                    dismissUpdateVersionDialog();
                    String apk_name = getString(R.string.app_file_name);
                    CheckVersionUtils.getInstance().updateAPK(LoginActivity.this, versionUrl, apk_name);
                } else {
                    try {
                        Uri uri = Uri.parse(versionUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        soundToastError("未找到可用的浏览器");
                    }
                }
            }
        });

        // 稍后更新
        dialog_update_version_later_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The later button stores the offered version under later_local_version_code, then
                // closes the dialog.
                SharedPreUtils.setString(LoginActivity.this, "later_local_version_code", versionNo);
                dismissUpdateVersionDialog();
            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog is 90% of the screen width, for example 648 px on a 720 px display, and is
        // not cancelable, so back cannot close it.
        mUpdateVersionDialog = new CustomCargoDialog(this, (int) (dm.widthPixels * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT, viewDialog, R.style.DialogTheme, 1);
        mUpdateVersionDialog.setCancelable(false);
        mUpdateVersionDialog.show();
    }

    /**
     * 关闭dialog
     */
    private void dismissUpdateVersionDialog() {
        // Checks for null and showing state, then clears the field after dismissing, so repeated
        // calls do nothing.
        if (mUpdateVersionDialog != null && mUpdateVersionDialog.isShowing()) {
            mUpdateVersionDialog.dismiss();
            mUpdateVersionDialog = null;
        }
    }


    /**
     * Opens VersionUpdateWebActivity with the upgrade strategy and the version link as extras.
     */
    private void versionUpdateOutAddress(EquipmentInfo equipmentInfo) {
        Intent intent = new Intent(this, VersionUpdateWebActivity.class);
        intent.putExtra("version_update_strategy", equipmentInfo.getUpgradeStrategy());
        intent.putExtra("version_update_url", equipmentInfo.getVersionLink());
        startActivity(intent);
    }

    @Override
    public void dialogOnclick(int which, Object object) {
        // which 1 or 900001 starts the apk download with object cast to the URL string, then
        // re-enables scanning.
        if (which == 1 || which == 900001) {
            String apk_name = getString(R.string.app_file_name);
            CheckVersionUtils.getInstance().updateAPK(LoginActivity.this, (String) object, apk_name);
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int which, Object object) {
        // Cancelling dialog 900001 stores 2 under pda_is_update.
        if (which == 900001) {
            SharedPreUtils.setInt(LoginActivity.this, "pda_is_update", 2);
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onScan(String scanData) {
        // isScan is cleared while this scan is processed and set back to true on every failure.
        // checkScanData's request callbacks set it to true when the request ends.
        super.onScan(scanData);
        Log.d(String.format("LoginActivity onScan 当前状态:%b", isScan));
        isScan = false;

        if (TextUtils.isEmpty(scanData) || scanData.trim().length() == 0) {
            soundToastError("请扫码正确的用户二维码");
            isScan = true;
        } else {
            try {
                soundSucceed();
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                // The payload is parsed as JSON into LoginScanData. Non-JSON input throws and gets
                // the same toast as an empty scan.
                LoginScanData loginScanData = gson.fromJson(scanData, new TypeToken<LoginScanData>(){}.getType());
                checkScanData(loginScanData);
            } catch (Exception ex) {
                soundToastError("请扫码正确的用户二维码");
                isScan = true;
            }
        }
    }

    /**
     * Mirrors login for a scanned code: same counter reset and site check. The body is a LoginSSO
     * with phone, token, tenant, org, device SN and includeUserInfo, posted to loginScanData.
     */
    private void checkScanData(final LoginScanData loginScanData) {
        mDownload = 0;
        mDownloadSucceed = true;

        if (!checkUserSite()) {
            isScan = true;
            soundToastError("当前设备暂未获得对应的组织关系，请重启");
            return;
        }

        if (TextUtils.isEmpty(loginScanData.getPhone()) || TextUtils.isEmpty(loginScanData.getToken())) {
            isScan = true;
            soundToastError("扫码二维码有误，请重新扫码");
        } else {
            String jsonData;
            try {
                showProgressDialog("登录系统");
                String orgCode = SharedPreUtils.getString(LoginActivity.this, "orgCode", "");
                String manufacturer = SharedPreUtils.getString(LoginActivity.this, "manufacturer", "");

                // The scanned token becomes the access token before the request. Every failure
                // before a reply resets it to empty.
                PdaApplication.getInstance().setAccessToken(loginScanData.getToken());
                LoginSSO loginSSO = new LoginSSO();
                loginSSO.setPlatformCode(mPlatformCode);
                loginSSO.setTenantCode(mTenantCode);
                loginSSO.setOrgCode(orgCode);
                loginSSO.setToken(loginScanData.getToken());
                loginSSO.setDeviceSn(manufacturer);
                loginSSO.setMobile(loginScanData.getPhone());
                loginSSO.setIncludeUserInfo(true);

                jsonData = JsonUtils.toJson(loginSSO);
            } catch (Exception e) {
                isScan = true;
                PdaApplication.getInstance().setAccessToken("");
                Log.e(String.format("LoginActivity 扫码登录 数据请求，参数异常:%s", e.toString()));
                soundToastError("数据异常,请重新登录");
                hideProgressDialog();
                return;
            }

            OkHttpUtils.getInstance().doPostZtoForJson(LoginActivity.this, Common.loginScanData, jsonData, new OkHttpResponseCallback() {
                @Override
                public void onFailure(BusinessException businessException) {
                    hideProgressDialog();
                    isScan = true;
                    Log.e(String.format("LoginActivity 扫码登录 数据请求，参数异常:%s", businessException.toString()));
                    soundToastError(businessException.getErrMsg());
                    PdaApplication.getInstance().setAccessToken("");
                }

                @Override
                public void onResponse(String result) {
                    try {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        SSOBaseResponse<Object> responseBaseEntity = gson.fromJson(result, new TypeToken<SSOBaseResponse<LoginAccount>>(){}.getType());
                        if (responseBaseEntity.isSuccess()) {
                            LoginAccount loginAccount = (LoginAccount) responseBaseEntity.getData();
                            if (loginAccount != null) {
                                String thisAccessToken = loginAccount.getToken();

                                // Falls back to the scanned phone when the reply has no mobile.
                                // The result feeds employee_id, employee_no and the login user
                                // code.
                                String employeeId = loginAccount.getMobile();
                                if (TextUtils.isEmpty(employeeId)) {
                                    employeeId = loginScanData.getPhone();
                                }
                                SharedPreUtils.setString(LoginActivity.this, "employee_id", employeeId);
                                // The stored password comes from the reply here, not from typed
                                // input.
                                SharedPreUtils.setString(LoginActivity.this, "PASSWORD", loginAccount.getPassword());
                                SharedPreUtils.setString(LoginActivity.this, "employee_no", employeeId);
                                SharedPreUtils.setString(LoginActivity.this, "employee_code", loginAccount.getEmployeeNo());
                                SharedPreUtils.setString(LoginActivity.this, "employee_name", loginAccount.getEmployeeName());

                                PdaApplication.getInstance().setAccessToken(thisAccessToken);
                                SharedPreUtils.setString(LoginActivity.this, "login_token", thisAccessToken);
                                mUserIdEt.setText(employeeId);
                                // The password field gets a masked placeholder, because nothing
                                // was typed.
                                mUserPwdEt.setText("******");

                                PdaApplication.getInstance().setLoginUserCode(employeeId);
                                downLoadPrimaryData();
                            } else {
                                soundToastError("扫码登录失败，请重新登录");
                            }
                        } else {
                            Log.e("LoginActivity 扫码登录失败:" + result);
                            String message = responseBaseEntity.getMessage();
                            if (message == null || message.length() == 0) {
                                message = result;
                            }

                            soundToastError(message);
                        }
                    } catch (Exception ex) {
                        Log.e(String.format("LoginActivity 扫码登录 数据解析失败:%s", ex.toString()));
                        soundToastError("扫码登录失败");
                    } finally {
                        // isScan returns to true even on success, while the base data download is
                        // still running.
                        isScan = true;
                        hideProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * 查询设备信息
     */
    private void queryDeviceInfo() {
        // Performs the same device lookup through OkHttpProvider with a typed callback, so no
        // manual Gson parsing is done. It passes the server time only to SystemClockUtils and sets
        // neither the Server_Time preference nor the ingress tag.
        showProgressDialog("验证设备信息");
        final Message message = new Message();
        String jsonData;
        try {
            setOrgInfo("", "");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sys_Sn", SharedPreUtils.getString(LoginActivity.this, "manufacturer", ""));
            jsonObject.put("manufacturer", PdaApplication.mMobileType);
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("LoginActivity获取设备信息 数据请求，参数异常:%s", e.toString()));
            message.what = 1001;
            mHandler.sendMessage(message);
            return;
        }

        OkHttpProvider.getInstance().doPostForJsonAsync(LoginActivity.this, Common.getSiteInfoOfGK, jsonData, new ResponseCallback<ResponseBaseEntity<EquipmentInfo>>() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                message.what = 1001;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(ResponseBaseEntity<EquipmentInfo> responseBaseEntity) {
                try {
                    if (responseBaseEntity.isSuccess()) {
                        EquipmentInfo equipmentInfo = (EquipmentInfo) responseBaseEntity.getResult();
                        if (equipmentInfo.getBelongSiteCode() == null || equipmentInfo.getBelongSiteName() == null) {
                            showRegisterDialog("当前设备未注册，请注册用后再使用");
                        } else if (equipmentInfo.getRdStatus() == 1) {
                            showRegisterDialog("当前PDA已停用，请启用后再使用");
                        } else {
                            if (responseBaseEntity.isSuccess()) {
                                checkVersionUpgrade(equipmentInfo);
                            }

                            int operateType = equipmentInfo.getOperateType();
                            isTrue = operateType != 2;
                            SharedPreUtils.setBoolean(LoginActivity.this, "orgType", isTrue);
                            SharedPreUtils.setInt(LoginActivity.this, "orgTypeCode", operateType);

                            setOrgInfo(equipmentInfo.getBelongSiteCode(), equipmentInfo.getBelongSiteName());
                            mUserIdEt.setText(SharedPreUtils.getString(LoginActivity.this, "employee_id", ""));
                        }
                        SystemClockUtils.getInstance().setServerTime(equipmentInfo.getCurrentTime());
                    } else {
                        String strMessage = responseBaseEntity.getMsg();
                        soundToastError(strMessage);
                    }
                    message.what = 1000;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    Log.e(String.format("QUERY_JK_QUERY_SITE 数据解析错误：%s", e.toString()));
                    message.what = 1001;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed, so late download or device-query results are not handled
        // after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The empty override makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
