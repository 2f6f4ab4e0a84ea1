/*
 * Validates a scanned or typed bill number and, depending on the first dispatch plan's scan type,
 * sends it to either the unload missed-scan record query or the load missed-scan query. Type 23
 * sends the number, the current organisation code and every plan's dispatch number, and its reply
 * fills the shared list of sub waybill numbers and the count. The load branch posts only the
 * number and organisation code, and its reply just re-enables scanning and hides the progress
 * dialog without touching the list. afterView must run initParam before initView, since the
 * adapter is built on the list initParam creates.
 */
package com.valretro.pdaunity.activity.taskMissScan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskMissScan.adapter.TaskMissScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.load.UnloadTaskMissScanRecord;
import com.valretro.pdaunity.model.req.TaskLoadMissScanReq;
import com.valretro.pdaunity.model.req.TaskUnLoadMissScanReq;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询是否有漏扫数据
 */

public class TaskMissScanActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mMissRecyclerView;
    private EditText mWaybillNoEt;
    private TextView mNumTv;//查询结果数量
    /**
     * Sub waybill numbers from the last unload query; assigned once in initParam and refilled in
     * place, so the adapter's reference stays current.
     */
    private List<String> mMissScanWaybillList;
    private TaskMissScanAdapter mTaskMissScanAdapter;
    /**
     * Tag passed to CustomDialog when the launching intent has no scanType extra.
     */
    private final int mBackFinish = 1001;// 返回确认弹出dialog
    /**
     * Filled from the scanType extra with -1 as fallback; planInfo supplies the dispatch plans
     * that onScan and taskDispatchPlan read.
     */
    private int mScanType;
    private List<TaskDispatchPlan> mDispatchInfoList;

    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initView();
        initViewListener();
    }

    /**
     * Reads the extras only when scanType is present; otherwise it shows the lost-information
     * dialog and reads nothing further.
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("scanType")) {
            mScanType = intent.getIntExtra("scanType", -1);
            mDispatchInfoList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
            mMissScanWaybillList = new ArrayList<>();
            return;
        }
        CustomDialog.showDialogDiyMessage("信息丢失，请重新进行此功能", getString(R.string.confirm), this, mBackFinish);

    }

    /**
     * Sets the title and a vertical list with the divider drawable, then binds the adapter to the
     * list that initParam created.
     */
    private void initView() {
        customTitle(0, View.GONE, null, getString(R.string.leave_out_scan));

        mWaybillNoEt = findViewById(R.id.activity_query_miss_scan_waybill_no_et);
        mNumTv = findViewById(R.id.activity_query_miss_scan_show_num_tv);
        mMissRecyclerView = findViewById(R.id.activity_query_miss_scan_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mMissRecyclerView.setLayoutManager(layoutManager);
        @SuppressLint("UseCompatLoadingForDrawables") DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decor.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mMissRecyclerView.addItemDecoration(decor);

        mTaskMissScanAdapter = new TaskMissScanAdapter(mMissScanWaybillList);
        mMissRecyclerView.setAdapter(mTaskMissScanAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_task_query_miss_scan_query_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Typed text is trimmed and sent through onScan, so it gets the same bill-number check and
        // decryption as scanned data.
        switch (view.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_task_query_miss_scan_query_btn:
                onScan(String.valueOf(mWaybillNoEt.getText()).trim());
                break;
        }
    }

    private void backFinish() {
        finish();
    }

    @Override
    protected void onScan(String data) {
        boolean isSonNo = RegexTool.isSonBill(data, TaskMissScanActivity.this);
        boolean isValidateNo = RegexTool.isBackBill(data, TaskMissScanActivity.this);
        // Input matching neither pattern gets an error tone and no request; otherwise a success
        // tone plays before any query starts.
        if (!(isSonNo || isValidateNo)) {
            soundToastError("请输入或扫描正确的单号");
            return;
        }
        soundSucceed();
        // Son bill numbers are decrypted, and the input box is updated before either query starts,
        // so it shows the decrypted number even if the query later fails.
        if (isSonNo) {
            data = VerifyBarCodeUtils.getScanNoDecrypt(data);
        }
        mWaybillNoEt.setText(data);
        // Only the first plan decides the branch, so the plan list must hold at least one entry; a
        // null first element falls through to the load query.
        TaskDispatchPlan mTaskDispatchPlan = mDispatchInfoList.get(0);
        // 扫描类型 23 走卸车漏扫查询，其余走装车漏扫查询
        if (mTaskDispatchPlan != null && mTaskDispatchPlan.getScanType() == 23) {
            queryUnloadMissScanWaybill(data);
        } else {
            queryLoadMissScanWaybill(data);
        }

    }

    /**
     * 在线查询装车漏扫数据
     *
     * @param singal 单号
     */
    public void queryLoadMissScanWaybill(String singal) {
        String json;
        // A serialization failure logs, hides the progress dialog and returns without posting.
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TaskLoadMissScanReq taskLoadMissScanReq = new TaskLoadMissScanReq();
            taskLoadMissScanReq.setScanData(singal);// 单号
            taskLoadMissScanReq.setCurrentOrgCode(mOrgCode);// 机构号
            json = JsonUtils.toJson(taskLoadMissScanReq);
        } catch (Exception e) {
            Log.e(String.format("TaskMissScanActivity 在线查询装车漏扫数据：%s", e.toString()));
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryLoadMissScan, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String json) {
                // The reply body is not read here; this branch only re-enables scanning and closes
                // the dialog, leaving the list and count unchanged.
                isScan = true;
                hideProgressDialog();
            }
        });
    }

    /**
     * 在线查询卸车任务-漏扫记录
     */
    public void queryUnloadMissScanWaybill(String singal) {
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            // The request carries the scanned sub waybill number, the organisation code and the
            // dispatch numbers of all plans in plan order.
            TaskUnLoadMissScanReq taskUnLoadMissScanReq = new TaskUnLoadMissScanReq();
            taskUnLoadMissScanReq.setSubWaybillNo(singal);
            taskUnLoadMissScanReq.setCurrentOrgCode(mOrgCode);
            taskUnLoadMissScanReq.setDispatchNoList(taskDispatchPlan());
            json = JsonUtils.toJson(taskUnLoadMissScanReq);
        } catch (Exception e) {
            Log.e(String.format("TaskMissScanActivity 在线查询卸车任务漏扫数据：%s", e.toString()));
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryMissScanRecord, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // A failed request re-enables scanning and reports the message but keeps the
                // previous rows and count.
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String json) {
                try {
                    // Clearing before parsing means any reply that arrives, even an error reply,
                    // removes the previous rows; the progress dialog also closes before parsing.
                    mMissScanWaybillList.clear();
                    hideProgressDialog();
                    ResponseBaseEntity<UnloadTaskMissScanRecord> mResp = GsonUtils.fromJson(json, new TypeToken<ResponseBaseEntity<UnloadTaskMissScanRecord>>() {
                    });
                    if (mResp.isSuccess()) {
                        UnloadTaskMissScanRecord result = mResp.getResult();
                        if (result != null) {
                            // A null result or a null or empty sub waybill list adds nothing,
                            // leaving the list empty.
                            List<String> missWaybillList = result.getSubWaybillNoList();
                            if (missWaybillList != null && !missWaybillList.isEmpty()) {
                                mMissScanWaybillList.addAll(missWaybillList);
                            }
                        }
                        // An empty list is reported with a success tone rather than an error tone.
                        if (mMissScanWaybillList.isEmpty()) {
                            soundToastSucceed("未查询到信息");
                        }
                    } else {
                        // A missing or empty message falls back to the raw response text for the
                        // error toast.
                        String errMsg = mResp.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = json;
                        }
                        soundToastError(errMsg);
                    }
                    // Refreshes the rows after both success and error replies; a parse exception
                    // skips this call.
                    mTaskMissScanAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(String.format("TaskMissScanActivity 在线查询卸车任务漏扫数据，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Scanning is re-enabled after every reply, including parse failures.
                    isScan = true;
                }
                // Placed after finally, so the count updates after every reply; for example, three
                // returned sub waybill numbers show 3 and an error reply shows 0.
                mNumTv.setText(String.valueOf(mMissScanWaybillList.size()));
            }
        });

    }

    /**
     * Adds getDispatchNo of each plan in order, keeping duplicates and nulls; for example, plans
     * with dispatch numbers D1 and D2 give [D1, D2], and an empty plan list gives an empty list.
     */
    private List<String> taskDispatchPlan() {
        List<String> mDispatchNoList = new ArrayList<>();
        for (TaskDispatchPlan mTaskDispatchPlan : mDispatchInfoList) {
            mDispatchNoList.add(mTaskDispatchPlan.getDispatchNo());
        }
        return mDispatchNoList;
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_task_query_miss_scan;
    }
}
