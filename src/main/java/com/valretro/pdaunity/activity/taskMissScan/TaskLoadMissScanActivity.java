/*
 * Lets the user scan or type a bill number, checks that it is a son bill or a back bill, and posts
 * it with the current organisation code to the load missed-scan query, then lists the returned
 * records with their count. afterView must run initParam before initView, because initView builds
 * the adapter on the list that initParam creates. Adapter and activity share that one list, so
 * each reply clears and refills it in place before notifyDataSetChanged. The inherited isScan flag
 * is false while a query is pending and true again once it ends.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskMissScan.adapter.TaskLoadMissScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.TaskLoadMissScanReq;
import com.valretro.pdaunity.model.resp.TaskLoadMissResp;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询是否有漏扫数据
 */

public class TaskLoadMissScanActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mMissRecyclerView;
    private EditText mWaybillNoEt;
    private TextView mNumTv;//查询结果数量
    /**
     * Rows shown by the adapter; assigned only in initParam and afterwards just cleared and
     * refilled, never replaced, so the adapter keeps seeing the same instance.
     */
    private List<TaskLoadMissResp> mMissScanWaybillList;
    private TaskLoadMissScanAdapter mTaskMissScanAdapter;
    /**
     * Tag handed to CustomDialog when the launching intent lacks scanType.
     */
    private final int mBackFinish = 1001;// 返回确认弹出dialog
    /**
     * Filled from the scanType extra, with -1 as the getIntExtra fallback; the dispatch plans come
     * from the planInfo extra.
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
        CustomDialog.showDialogDiyMessage("信息丢失，请重新进行此功能", getString(R.string.rational_btn), this, mBackFinish);

    }

    /**
     * Sets the title and a vertical RecyclerView with the divider drawable between rows, then
     * binds the adapter to mMissScanWaybillList, which initParam must already have created.
     */
    private void initView() {
        customTitle(0, View.GONE, null, getString(R.string.leave_out_scan));

        mWaybillNoEt = findViewById(R.id.activity_task_load_miss_scan_waybill_no_et);
        mNumTv = findViewById(R.id.activity_task_load_miss_scan_show_num_tv);
        mMissRecyclerView = findViewById(R.id.activity_task_load_miss_scan_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mMissRecyclerView.setLayoutManager(layoutManager);
        @SuppressLint("UseCompatLoadingForDrawables") DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decor.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mMissRecyclerView.addItemDecoration(decor);

        mTaskMissScanAdapter = new TaskLoadMissScanAdapter(mMissScanWaybillList);
        mMissRecyclerView.setAdapter(mTaskMissScanAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_task_load_miss_scan_query_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Typed input is trimmed and handed to onScan, so it passes the same bill-number check and
        // decryption as scanned data.
        switch (view.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_task_load_miss_scan_query_btn:
                onScan(String.valueOf(mWaybillNoEt.getText()).trim());
                break;
        }
    }

    private void backFinish() {
        finish();
    }

    @Override
    protected void onScan(String data) {
        boolean isSonNo = RegexTool.isSonBill(data, TaskLoadMissScanActivity.this);
        boolean isValidateNo = RegexTool.isBackBill(data, TaskLoadMissScanActivity.this);
        // Input matching neither pattern gets an error tone and no request; a match blocks further
        // scans at once.
        if (!(isSonNo || isValidateNo)) {
            soundToastError("请输入或扫描正确的单号");
            return;
        } else {
            isScan = false;
        }
        // Son bill numbers are decrypted before querying and back bill numbers go as read; a
        // number matching both patterns is treated as a son bill.
        queryLoadMissScanWaybill(isSonNo ? VerifyBarCodeUtils.getScanNoDecrypt(data) : data);
    }

    /**
     * 在线查询装车漏扫数据
     *
     * @param singal 单号
     */
    public void queryLoadMissScanWaybill(String singal) {
        String json;
        // The request is built inside try, so a serialization failure only logs, hides the
        // progress dialog and returns without posting.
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
        // On a failed request the callback re-enables scanning, shows the error message and hides
        // the progress dialog, leaving the list and count as they were.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryLoadMissScan, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String json) {
                try {
                    // Built for each reply; Gson applies the yyyy-MM-dd HH:mm pattern to
                    // Date-typed fields of TaskLoadMissResp.
                    Gson mGson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    ResponseBaseEntity<List<TaskLoadMissResp>> mResp = mGson.fromJson(json, new TypeToken<ResponseBaseEntity<List<TaskLoadMissResp>>>() {
                    }.getType());
                    if (mResp.isSuccess()) {
                        // Only a successful reply writes the queried number back into the input
                        // box, so a son bill shows there in its decrypted form.
                        mWaybillNoEt.setText(singal);
                        // The list is cleared first, so an empty result removes earlier rows, the
                        // count drops to 0 and a tone reports that there is no data.
                        mMissScanWaybillList.clear();
                        List<TaskLoadMissResp> missWaybillList = mResp.getResult();
                        if (missWaybillList == null || missWaybillList.isEmpty()) {
                            soundToastError("暂无漏扫信息");
                        }else {
                            mMissScanWaybillList.addAll(missWaybillList);
                        }
                        mNumTv.setText(String.valueOf(mMissScanWaybillList.size()));
                        mTaskMissScanAdapter.notifyDataSetChanged();
                    } else {
                        // A missing or empty message falls back to the raw response text, so the
                        // error toast never has blank text.
                        String errMsg = mResp.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = json;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskLoadMissScanActivity 漏扫查询，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_task_load_miss_scan;
    }
}
