/*
 * Lists the unload tasks waiting at the current organisation as grouped rows, and routes a tapped
 * row to platform confirmation or straight to unload scanning. downloadDispatchPlan posts the org
 * and user codes. dispatchPlanGroupFilter then turns the flat reply into groups keyed by operate
 * task number, or by dispatch number when that is empty; each group becomes one adapter row. The
 * list reloads in onResume, on pull-to-refresh and from the title's right button.
 * mDispatchInfoList is handed to the adapter once and is only ever cleared and filled in place,
 * with notifyDataSetChanged after each change.
 */
package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.taskUnload.adapter.UnloadTaskAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：等待卸车-调度计划列表
 */

public class UnloadTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dialog mode for the expired-login prompt, checked in dialogOnclick.
     */
    private final int mRestLogin = 30;
    /**
     * One inner list per row; each inner list is a group of plans handed as a whole to the next
     * screen.
     */
    private List<List<TaskDispatchPlan>> mDispatchInfoList;
    private UnloadTaskAdapter mUnloadTaskAdapter;
    private RecyclerView mTaskRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;

    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        mDispatchInfoList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        // Reloading here means that returning from the platform or scan screen, which both leave
        // this one on the back stack, shows a freshly downloaded list.
        super.onResume();
        downloadDispatchPlan();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.refresh_title), getString(R.string.unload_task_title));

        mTaskRecyclerView = findViewById(R.id.activity_unload_task_recycler_view);
        mSmartRefreshLayout = findViewById(R.id.refreshLayout);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTaskRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mTaskRecyclerView.addItemDecoration(divider);
        // The adapter gets the same list object that downloadDispatchPlan and
        // dispatchPlanGroupFilter later clear and fill, so that field is never reassigned.
        mUnloadTaskAdapter = new UnloadTaskAdapter(mDispatchInfoList);
        mTaskRecyclerView.setAdapter(mUnloadTaskAdapter);
        mUnloadTaskAdapter.setViewClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                List<TaskDispatchPlan> dispatchPlanList = mUnloadTaskAdapter.getItem(position);
                // A null or empty group asks the user to refresh instead of opening another
                // screen.
                if (dispatchPlanList != null && !dispatchPlanList.isEmpty()) {

                    boolean isConfirm = false;
                    // Stamps each plan with scan type 23 and the current org and user codes before
                    // it is passed on; null entries are skipped.
                    for (TaskDispatchPlan dispatchPlan : dispatchPlanList) {
                        if (dispatchPlan == null) {
                            continue;
                        }
                        dispatchPlan.setScanType(23);
                        dispatchPlan.setOrgCode(mOrgCode);
                        dispatchPlan.setUserCode(mLoginCode);


                        // One plan with a scan platform number is enough to treat the whole group
                        // as confirmed. For a group of three where only one has platform 5 set,
                        // the tap goes directly to TaskUnloadScanActivity.
                        if (!TextUtils.isEmpty(dispatchPlan.getScanPlatformNo())) {
                            isConfirm = true;
                        }
                    }
                    if (!isConfirm) {
                        confirmPlatform(dispatchPlanList);
                    } else {
                        taskUnloadScan(dispatchPlanList);
                    }
                } else {
                    soundToastError("请刷新界面信息");
                }
            }
        });
        // Only refresh is used; load-more is switched off and its callback below does nothing.
        mSmartRefreshLayout.setEnableLoadMore(false);


        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                downloadDispatchPlan();
            }
        });
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv:
                downloadDispatchPlan();
                break;
        }
    }

    private void downloadDispatchPlan() {
        String reqJson;
        try {
            // Clears the rows before requesting, so the old list is not shown while loading or
            // after a failed request.
            mDispatchInfoList.clear();
            mUnloadTaskAdapter.notifyDataSetChanged();
            showProgressDialog(getString(R.string.query_data_title));

            TaskDispatchReq dispatchReq = new TaskDispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setScanMan(mLoginCode);
            reqJson = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            Log.e(String.format("UnloadTaskActivity$downloadDispatchPlan 卸车调度单信息下载异常：%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
            hideProgressDialog();
            return;
        }


        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getTaskDispatch, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // Ends the pull-to-refresh state on failure; the success path does the same after
                // parsing.
                mSmartRefreshLayout.finishRefresh();
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String responseJson) {
                try {
                    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<TaskDispatchPlan>> responseBaseEntity = gson.fromJson(responseJson, new TypeToken<ResponseBaseEntity<List<TaskDispatchPlan>>>() {
                    }.getType());
                    mSmartRefreshLayout.finishRefresh();
                    if (responseBaseEntity.isSuccess()) {
                        List<TaskDispatchPlan> dispatchInfoList = responseBaseEntity.getResult();

                        // An empty result is reported with the success sound, not as an error, and
                        // leaves the list empty.
                        if (dispatchInfoList == null || dispatchInfoList.isEmpty()) {
                            soundToastSucceed("暂无卸车任务，请确认");
                        } else {
                            dispatchPlanGroupFilter(dispatchInfoList);
                        }

                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // Same handling as the platform screen: an empty message falls back to the
                        // raw response, and the three login phrases raise the re-login dialog
                        // instead of a toast.
                        if (msg == null || msg.length() == 0) {
                            msg = responseJson;
                        }

                        if (!TextUtils.isEmpty(msg) &&
                                (msg.contains("获取登录信息为空")
                                || msg.contains("无效的访问令牌")
                                || msg.contains("当前登录信息已过期"))) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！",
                                    getString(R.string.rational_btn), UnloadTaskActivity.this, mRestLogin);
                        } else {
                            soundToastError(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("PreStowagePlanActivity  数据查询，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("数据解析异常，请重试");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Groups plans by operate task number, falling back to dispatch number when the operate task
     * number is null or empty, and appends each group as one row. Example: D1 and D2 both with
     * operate task T1, and D3 with none, give two rows, [D1, D2] and [D3].
     */
    private void dispatchPlanGroupFilter(List<TaskDispatchPlan> dispatchInfoList) {
        Map<String, List<TaskDispatchPlan>> groupMap = new HashMap<>();
        for (TaskDispatchPlan dispatchInfo : dispatchInfoList) {
            String operateTaskNo = dispatchInfo.getOperateTaskNo();
            List<TaskDispatchPlan> subList;
            // Both branches fetch or create the list for their key the same way; only the key
            // differs. Both kinds of key share one map, so a dispatch number equal to an operate
            // task number joins that task's group.
            if (operateTaskNo == null || operateTaskNo.isEmpty()) {
                String dispatchNo = dispatchInfo.getDispatchNo();
                if (groupMap.containsKey(dispatchNo)) {
                    subList = groupMap.get(dispatchNo);
                    if (subList == null) {
                        subList = new ArrayList<>();
                        groupMap.put(dispatchNo, subList);
                    }
                } else {
                    subList = new ArrayList<>();
                    groupMap.put(dispatchNo, subList);
                }
            } else {
                if (groupMap.containsKey(operateTaskNo)) {
                    subList = groupMap.get(operateTaskNo);
                    if (subList == null) {
                        subList = new ArrayList<>();
                        groupMap.put(operateTaskNo, subList);
                    }
                } else {
                    subList = new ArrayList<>();
                    groupMap.put(operateTaskNo, subList);
                }
            }
            subList.add(dispatchInfo);
        }

        // HashMap iteration order does not follow the server's order, so rows can appear in a
        // different order from the response.
        for (Map.Entry<String, List<TaskDispatchPlan>> entry : groupMap.entrySet()) {
            List<TaskDispatchPlan> dispatchPlanList = entry.getValue();
            mDispatchInfoList.add(dispatchPlanList);
        }
        mUnloadTaskAdapter.notifyDataSetChanged();
    }

    /**
     * Starts platform confirmation without finishing, so this list stays underneath and onResume
     * reloads it when the user returns.
     */
    private void confirmPlatform(List<TaskDispatchPlan> dispatchPlanList) {
        if (dispatchPlanList == null) {
            soundToastError("请刷新界面信息");
            return;
        }
        Intent intent = new Intent(this, UnloadPlatformActivity.class);
        intent.putExtra("planInfo", (Serializable) dispatchPlanList);
        startActivity(intent);
    }

    @Override
    public void dialogOnclick(int mode) {
        // Other modes are ignored; this screen only raises the expired-login dialog.
        if (mode == mRestLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            // 清除登录页之上的所有Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses the same planInfo extra key as the platform screen, so TaskUnloadScanActivity receives
     * one group on either route.
     */
    private void taskUnloadScan(List<TaskDispatchPlan> dispatchPlanList) {
        Intent intent = new Intent(this, TaskUnloadScanActivity.class);
        intent.putExtra("planInfo", (Serializable) dispatchPlanList);
        startActivity(intent);
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_unload_task;
    }
}
