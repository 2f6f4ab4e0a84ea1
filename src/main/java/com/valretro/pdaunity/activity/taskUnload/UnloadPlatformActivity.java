/*
 * Confirms the unloading platform for one group of dispatch plans passed in the "planInfo" extra,
 * then moves on to the unload scan screen. afterView reads the group and shows its dispatch
 * numbers, line names, plate and expected platform. It also copies the first plan's platform
 * number onto every plan. onScan checks a scanned code against that platform; on a match,
 * uploadScanPlatformNo posts every dispatch number with the platform, and a successful reply opens
 * TaskUnloadScanActivity with the same list and closes this screen. Expired-login replies and
 * platform mismatches open dialogs whose button presses come back through dialogOnclick, keyed by
 * the two mode constants.
 */
package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.UpdateTaskReq;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：等待卸车-扫描卸车月台
 */

public class UnloadPlatformActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dialog mode for the expired-login prompt; dialogOnclick matches it to send the user back to
     * LoginActivity.
     */
    private final int mRestLogin = 10001;
    /**
     * Dialog mode for the platform-mismatch prompt; dialogOnclick matches it only to allow
     * scanning again.
     */
    private final int mNoSamePlatformReq = 10002;

    /**
     * Plans of one group, read in initParam; index 0 supplies the plate and platform number shown
     * on screen.
     */
    private List<TaskDispatchPlan> mDispatchInfoList;
    private TextView mDispatchNoTv;
    private TextView mCarLineTv;
    private TextView mCarNoTv;
    private TextView mPlatformNoTv;

    @Override
    protected void onScan(String codeString) {
        // Scanning is turned off while this code is handled. It is turned back on by a
        // non-platform code, a failed or rejected upload, or the mismatch dialog's button. It
        // stays off when the upload succeeds and the screen closes.
        isScan = false;
        Log.i(codeString);
        if (!RegexTool.isBalcony(codeString)) {
            soundToastError("请扫描月台码");
            isScan = true;
            return;
        }

        soundSucceed();
        // Only the platform number extracted from the code is compared and uploaded, not the raw
        // scan text.
        String scanPlatform = RegexTool.balconyNo(codeString);
        String requestPlatform = mDispatchInfoList.get(0).getPlatformNo();

        // A mismatch leaves scanning off until the dialog button is pressed and dialogOnclick sees
        // mNoSamePlatformReq.
        if (!scanPlatform.equals(requestPlatform)) {
            CustomDialog.showDialogDiyMessage(String.format("扫描的月台码为%s " +
                    "与卸车任务月台号%s 不一致,请重新扫描", scanPlatform, requestPlatform), getString(R.string.rational_btn), this, mNoSamePlatformReq);
            return;
        }
        uploadScanPlatformNo(scanPlatform);
    }

    /**
     * Builds an UpdateTaskReq with the group's dispatch numbers, business type, org code and
     * scanned platform, and posts it as JSON. The progress dialog shown here is hidden again in
     * the build failure branch, in onFailure and in the finally of onResponse.
     */
    private void uploadScanPlatformNo(String scanPlatformNo) {
        String reqJson;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            UpdateTaskReq updateTaskReq = new UpdateTaskReq();
            List<String> dispatchNoList = new ArrayList<>();
            // Example: plans D1 and D2 give dispatchNoList [D1, D2], so both are confirmed for the
            // platform in one request.
            for (TaskDispatchPlan dispatchPlan : mDispatchInfoList) {
                dispatchNoList.add(dispatchPlan.getDispatchNo());
            }
            updateTaskReq.setDispatchNoList(dispatchNoList);
            updateTaskReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            updateTaskReq.setCurrentOrgCode(mOrgCode);
            updateTaskReq.setScanPlatformNo(scanPlatformNo);
            reqJson = JsonUtils.toJson(updateTaskReq);

        } catch (Exception e) {
            Log.e(String.format("UnloadPlatformActivity$uploadScanPlatformNo 扫描月台号数据上传异常：%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadScanPlatformNo, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String responseJson) {
                try {
                    // The date pattern lets Gson read date fields written as yyyy-MM-dd HH:mm; the
                    // result is typed as String because only isSuccess and msg are read.
                    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(responseJson, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        taskUnloadScan();
                    } else {
                        isScan = true;
                        String msg = responseBaseEntity.getMsg();
                        // An empty message falls back to the raw response body, so the user still
                        // sees what the server returned.
                        if (msg == null || msg.length() == 0) {
                            msg = responseJson;
                        }

                        // Any of these three phrases is treated as an invalid session, so a
                        // re-login dialog replaces the plain error toast.
                        if (!TextUtils.isEmpty(msg) &&
                                (msg.contains("获取登录信息为空")
                                || msg.contains("无效的访问令牌")
                                || msg.contains("当前登录信息已过期"))) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！",
                                    getString(R.string.rational_btn), UnloadPlatformActivity.this, mRestLogin);
                        } else {
                            soundToastError(msg);
                        }
                    }

                } catch (Exception e) {
                    Log.e(String.format("UnloadPlatformActivity$uploadScanPlatformNo 扫描月台号，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    isScan = true;
                    soundToastError("数据解析异常，请重试");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * finish after starting the scan screen removes this screen from the back stack, so going back
     * from scanning skips platform confirmation.
     */
    private void taskUnloadScan() {
        Intent intent = new Intent(this, TaskUnloadScanActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
        startActivity(intent);
        finish();
    }

    @Override
    protected void afterView() {
        super.afterView();
        // initParam must run before initView, which reads index 0 of the list initParam fills.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            //noinspection unchecked
            mDispatchInfoList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
        } else {
            soundToastError("调度单信息异常，请退出重新选择");
        }
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE, null, null, getString(R.string.unload_task_title));
        mDispatchNoTv = findViewById(R.id.activity_unload_platform_dispatch_no_tv);
        mCarLineTv = findViewById(R.id.activity_unload_platform_car_line_tv);
        mCarNoTv = findViewById(R.id.activity_unload_platform_car_no_tv);
        mPlatformNoTv = findViewById(R.id.activity_unload_platform_no_tv);

        TaskDispatchPlan info = mDispatchInfoList.get(0);

        mCarNoTv.setText(info.getLicensePlate());
        String platformNo = info.getPlatformNo();
        // A null or empty platform number is printed as an empty string rather than the text null.
        mPlatformNoTv.setText(String.format("请扫描%s号月台二维码", TextUtils.isEmpty(platformNo) ? "" : platformNo));

        StringBuilder planBuilder = new StringBuilder();
        StringBuilder lineBuilder = new StringBuilder();

        int listSize = mDispatchInfoList.size();
        // Joins dispatch numbers and line names one per line with no trailing newline; plans D1/L1
        // and D2/L2 show D1\nD2 and L1\nL2.
        for (int i = 0; i < listSize; i++) {
            TaskDispatchPlan plan = mDispatchInfoList.get(i);
            planBuilder.append(plan.getDispatchNo());
            lineBuilder.append(plan.getLineName());
            if (i < listSize - 1) {
                planBuilder.append("\n");
                lineBuilder.append("\n");
            }
            // Overwrites each plan's platform number with plan 0's, which onScan relies on when it
            // compares against index 0 only.
            plan.setPlatformNo(platformNo);
        }

        String dispatchNoString = planBuilder.toString();
        String lineString = lineBuilder.toString();

        mDispatchNoTv.setText(dispatchNoString);
        mCarLineTv.setText(lineString);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_iv) {
            finish();
        }
    }

    @Override
    public void dialogOnclick(int mode) {
        // Any other mode is ignored.
        if (mode == mRestLogin) {
            resetLogin();
        } else if (mode == mNoSamePlatformReq) {
            isScan = true;
        }
    }

    private void resetLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        // 清除登录页之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_unload_platform;
    }
}
