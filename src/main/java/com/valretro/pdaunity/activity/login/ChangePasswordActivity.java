/*
 * Lets the user reset the password of the account whose phone number arrives in the "userAccount"
 * extra, using an SMS verification code. The code button posts to sendPhoneMessage; when that
 * succeeds, a Timer ticks once a second through mHandler so the button shows a countdown from 60
 * and becomes clickable again at zero. The submit button checks the inputs and posts the code and
 * new password to resetPassword, and the screen closes once the reset succeeds. The timer fields
 * and mCountTime are shared by the countdown, onPause, onResume and onDestroy: pausing cancels the
 * timer but keeps the count, so resuming can carry on.
 */
package com.valretro.pdaunity.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.SSOBaseResponse;
import com.valretro.pdaunity.model.remote.LoginAccount;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText mPassWordEt;
    private EditText mPassWordAgainEt;
    private Button mVerificationCodeBtn;
    private EditText mVerificationCodeEt;

    /**
     * Both are null when no countdown is running; onResume tests mTimer for null to know whether
     * to restart.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask;
    /**
     * Seconds left on the countdown. It is decremented on the Timer thread, reset to 60 after a
     * code is sent, and read by onResume.
     */
    private int mCountTime = 60;

    /**
     * Sent as "mobile" in both requests.
     */
    private String mAccountPhone = null;

    @Override
    protected int contentViewId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void afterView() {
        // initParam may call finish(), but finish() does not stop this method, so the views and
        // listeners are still set up.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("userAccount")) {
            mAccountPhone = intent.getStringExtra("userAccount");
        } else {
            finish();
        }
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.GONE, "", "", "修改密码");
        mVerificationCodeEt = findViewById(R.id.activity_change_password_verification_code_et);
        mVerificationCodeBtn = findViewById(R.id.activity_change_password_verification_code_btn);
        mPassWordEt = findViewById(R.id.activity_change_password_new_et);
        mPassWordAgainEt = findViewById(R.id.activity_change_password_new_again_et);

    }

    private void initViewListener() {
        // mBackIV comes from the base activity; its clicks arrive in onClick under the top_back_iv
        // id.
        mBackIV.setOnClickListener(this);
        mVerificationCodeBtn.setOnClickListener(this);
        findViewById(R.id.activity_change_password_enter_btn).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.activity_change_password_new_display_cb)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.activity_change_password_new_again_display_cb)).setOnCheckedChangeListener(this);
    }

    /**
     * The empty body makes the system back key do nothing, so the screen is left only through the
     * title back icon or a successful reset.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.activity_change_password_new_display_cb: {
                if (isChecked) {
                    //输入密码可见
                    mPassWordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //输入密码不可见
                    mPassWordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Switching the transformation method can move the cursor, so it is put back at
                // the end of the text.
                String pwd = mPassWordEt.getText().toString();
                mPassWordEt.setSelection(pwd.length());
            }
            break;
            case R.id.activity_change_password_new_again_display_cb: {
                if (isChecked) {
                    //输入密码可见
                    mPassWordAgainEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //输入密码不可见
                    mPassWordAgainEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                String pwd = mPassWordAgainEt.getText().toString();
                mPassWordAgainEt.setSelection(pwd.length());
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_change_password_enter_btn: {
                submitVerification2newPassWord();
            }
            break;
            case R.id.activity_change_password_verification_code_btn: {
                // The button is disabled before the request so it cannot be tapped again. It
                // becomes clickable again on request failure, on a rejected or unparsable
                // response, or when the countdown reaches zero.
                mVerificationCodeBtn.setClickable(false);
                getVerificationCode();
            }
            break;
            case R.id.top_back_iv: {
                finish();
            }
            break;
        }
    }

    private void countDownVerification() {
        // The task runs at once and then every second, so starting from 60 the first tick shows 59
        // and the 60th tick, about 59 seconds later, shows 0.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1000;
                // The Timer thread only decrements the count and posts a message; all button
                // changes happen in mCallback.
                message.obj = --mCountTime;
                mHandler.sendMessage(message);
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void stopCountDown() {
        // Both fields must be set. The timer is cancelled and its fields cleared so that a stopped
        // countdown leaves mTimer null.
        if (null != mTimer && null != mTimerTask) {
            mTimer.cancel();
            mTimer = null;

            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no more ticks are posted after the activity is destroyed.
        stopCountDown();
        super.onDestroy();
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    // Message 1000 carries the count just decremented; %02d pads it, so 5 shows as
                    // "(05)".
                    int countTime = (Integer) message.obj;
                    if (0 == countTime) {
                        mVerificationCodeBtn.setText("获取验证码");
                    } else {
                        mVerificationCodeBtn.setText(String.format("获取验证码(%02d)", countTime));
                    }
                    // At zero the button is re-enabled and the timer is stopped, leaving
                    // mCountTime at 0 so onResume will not restart it.
                    if (0 == countTime) {
                        mVerificationCodeBtn.setClickable(true);
                        stopCountDown();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Declared after mCallback because field initializers run in order; placed earlier, it would
     * receive a null callback.
     */
    private Handler mHandler = new WeakRefHandler(mCallback);

    /**
     * 提交验证码及新密码
     */
    private void submitVerification2newPassWord() {
        String verificationCode = mVerificationCodeEt.getText().toString();
        // A code made only of spaces counts as empty. The untrimmed text is what gets sent.
        if (verificationCode.trim().length() == 0) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }
        String password = mPassWordEt.getText().toString();
        // Passes only when the trimmed length is between 6 and 16 inclusive; the untrimmed
        // password is sent.
        if (password.trim().length() < 6 || password.trim().length() > 16) {
            ToastUtil.showToast(this, "请输入8到16位密码");
            return;
        }
        String passwordAgain = mPassWordAgainEt.getText().toString();
        // Compares the untrimmed texts, so a difference only in spaces is still a mismatch.
        if (!password.equals(passwordAgain)) {
            ToastUtil.showToast(this, "两次密码不一致");
            return;
        }

        JSONObject json = new JSONObject();
        String params = null;
        try {
            // The dialog is shown before the JSON is built, so every exit path below, including
            // the catch, must hide it.
            showProgressDialog("网络请求");
            // mPlatformCode comes from the base activity.
            json.put("platformCode", mPlatformCode);
            json.put("mobile", mAccountPhone);
            json.put("code", verificationCode);
            json.put("password", password);
            params = json.toString();
        } catch (JSONException e) {
            Log.e(String.format("ChangePasswordActivity   重置密码，参数异常:%s", e.toString()));
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.resetPassword, params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String data) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    SSOBaseResponse baseObj = gson.fromJson(data, new TypeToken<SSOBaseResponse<Object>>() {
                    }.getType());
                    // Success closes the screen. On failure, an empty or null server message is
                    // replaced by the raw response body so the user still sees something.
                    if (baseObj.isSuccess()) {
                        ToastUtil.showToast(ChangePasswordActivity.this, "密码修改成功，请重新登录");
                        finish();
                    } else {
                        String errorTip = baseObj.getMessage();
                        if (null == errorTip || 0 == errorTip.length()) {
                            errorTip = data;
                        }
                        soundToastError(errorTip);
                    }
                } catch (Exception e) {
                    soundToastError("数据请求异常，请重试");
                    Log.e(String.format("ChangePasswordActivity 重置密码，数据解析失败:%s", e.toString()));
                } finally {
                    // Hides the dialog whether the response parsed, was rejected or threw.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        String params = null;
        try {
            showProgressDialog("获取验证码");
            SharedPreUtils.getString(this, "employee_no", "");
            JSONObject json = new JSONObject();
            json.put("mobile", mAccountPhone);
            json.put("platformCode", mPlatformCode);
            json.put("type", 2);
            params = json.toString();
        } catch (Exception e) {
            Log.e(String.format("ChangePasswordActivity 获取验证码,数据请求，参数异常", e.toString()));
            hideProgressDialog();
            return;
        }
        // onFailure re-enables the code button because no countdown will start to re-enable it
        // later.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.sendPhoneMessage, params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                mVerificationCodeBtn.setClickable(true);
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String data) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    SSOBaseResponse baseObj = gson.fromJson(data, new TypeToken<SSOBaseResponse<LoginAccount>>() {
                    }.getType());
                    if (baseObj.isSuccess()) {
                        // The count is reset before the timer starts, so a second send after a
                        // finished countdown begins again at 60.
                        mCountTime = 60;
                        countDownVerification();
                        ToastUtil.showToast(ChangePasswordActivity.this, "验证码已发送，请注意查收");
                    } else {
                        mVerificationCodeBtn.setClickable(true);
                        String errorTip = baseObj.getMessage();
                        if (null == errorTip || 0 == errorTip.length()) {
                            errorTip = data;
                        }
                        soundToastError(errorTip);
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed re-enables the button and only logs the
                    // error, with no toast.
                    mVerificationCodeBtn.setClickable(true);
                    Log.e(String.format("ChangePasswordActivity 获取验证码, 数据解析失败", e.toString()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlike stopCountDown, this checks only mTimer. It leaves mCountTime untouched so
        // onResume can continue from the same second.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;

            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * A countdown stopped by onPause continues from the kept mCountTime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 60 means no countdown has started and 0 means it has finished; only a count in between
        // restarts. For example, pausing at 35 makes the first tick after resume show 34.
        if (null == mTimer && mCountTime > 0 && mCountTime < 60) {
            countDownVerification();
        }
    }
}
