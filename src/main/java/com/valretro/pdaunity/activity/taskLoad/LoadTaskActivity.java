/*
 * Lists loading dispatch plans for the current organisation and user, fetched by a JSON POST and
 * grouped into one list entry per operate task number, or per dispatch number when the task number
 * is empty. afterView sets up state and view, then downloads; a pull to refresh, the right title
 * button, or a RESULT_OK return from the scan screen downloads again. Tapping a group stamps each
 * of its plans with scan type, organisation code and user code and hands the whole group to
 * LoadTaskScanActivity. Replies saying the login has expired open a dialog whose confirmation
 * returns to LoginActivity.
 */
package com.valretro.pdaunity.activity.taskLoad;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskListAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadTaskActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mTaskRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private LoadTaskListAdapter mLoadTaskListAdapter;
    /**
     * Keeps the full generic type for Gson, so each parsed reply holds a List of TaskDispatchPlan
     * and not raw maps; built once in initParam.
     */
    private TypeToken<ResponseBaseEntity<List<TaskDispatchPlan>>> mTaskDispatchPlanType;
    /**
     * These three codes tell callbacks apart: mNoDispatch and mRestLogin are passed to
     * CustomDialog and come back in dialogOnclick, while mTaskScanPlan is the request code checked
     * in onActivityResult.
     */
    private final int mNoDispatch = 10001;   //无调度单
    private final int mRestLogin = 10002;
    private final int mTaskScanPlan = 10003; // 装车扫描

    /**
     * Each inner list is one displayed group; the same outer list is given to the adapter, so it
     * is filled or cleared in place and then the adapter is notified.
     */
    private List<List<TaskDispatchPlan>> mDispatchTaskList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_load_task_list;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // Order matters: initParam creates the list and type token that initView and the reply
        // parser use, and downloadDispatchTask runs last because it clears the list through the
        // adapter built in initView.
        initParam();
        initView();
        initViewListener();
        downloadDispatchTask();
    }

    private void initParam() {
        mDispatchTaskList = new ArrayList<>();

        mTaskDispatchPlanType = new TypeToken<ResponseBaseEntity<List<TaskDispatchPlan>>>() {
        };
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.VISIBLE, null,
                getString(R.string.refresh_title), getString(R.string.load_task_title));
        mTaskRecyclerView = findViewById(R.id.activity_load_task_recycler_view);
        mSmartRefreshLayout = findViewById(R.id.smart_refresh);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mTaskRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4);
        divider.setDrawable(drawable);
        mTaskRecyclerView.addItemDecoration(divider);

        //禁用加载更多
        mSmartRefreshLayout.setEnableLoadMore(false);
        // Load more is disabled above, so only onRefresh does work; each download's callbacks call
        // finishRefresh to stop the pull indicator.
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                downloadDispatchTask();
            }
        });
        mLoadTaskListAdapter = new LoadTaskListAdapter(mDispatchTaskList);
        mTaskRecyclerView.setAdapter(mLoadTaskListAdapter);
        mLoadTaskListAdapter.setViewClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                List<TaskDispatchPlan> taskDispatchPlanList = mLoadTaskListAdapter.getItem(position);

                // A null or empty group can only be cleared by a fresh download, so the user is
                // told to refresh instead of opening an empty scan screen.
                if (taskDispatchPlanList == null || taskDispatchPlanList.isEmpty()) {
                    soundToastError("请刷新界面信息");
                    return;
                }

                // Changes the plan objects in place, the same objects still held in
                // mDispatchTaskList, so they keep these values until the next download replaces
                // them.
                for (TaskDispatchPlan taskDispatchPlan : taskDispatchPlanList) {
                    taskDispatchPlan.setScanType(22);
                    taskDispatchPlan.setOrgCode(mOrgCode);
                    taskDispatchPlan.setUserCode(mLoginCode);
                }

                Intent intent = new Intent(LoadTaskActivity.this, LoadTaskScanActivity.class);
                // Groups are ArrayList instances built in dispatchPlanGroupFilter, which is what
                // makes the Serializable cast hold for the intent extra.
                intent.putExtra("planInfo", (Serializable) taskDispatchPlanList);
                startActivityForResult(intent, mTaskScanPlan);
            }
        });
    }

    /**
     * 初始化监听事件
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.top_right_tv:// 刷新界面
                downloadDispatchTask();
                break;

            default:
                break;
        }
    }

    /**
     * 功能：返回
     */
    private void backFinish() {
        finish();
    }

    /**
     * 功能：查询数据
     */
    private void downloadDispatchTask() {
        // Assigned only inside the try; if building the request throws, the method returns before
        // any network call, so the callback never sees an unset value.
        String jsonRequestData;

        try {
            isScan = false;

            //查询中显示提示
            showProgressDialog(getString(R.string.query_data_title));

            TaskDispatchReq dispatchReq = new TaskDispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);//真实装车
            //当前所在部门
            dispatchReq.setCurrentOrgCode(mOrgCode);
            // 增加当前登录账号
            dispatchReq.setScanMan(mLoginCode);
            jsonRequestData = JsonUtils.toJson(dispatchReq);

            // Empties the screen before the request is sent, so old groups are not shown or tapped
            // while the reply is pending.
            mDispatchTaskList.clear();
            mLoadTaskListAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            soundToastError("下载调度单信息异常，请联系管理员");
            Log.e(String.format("LoadTaskActivity&downloadDispatchTask 装车调度单信息下载异常：%s", ex.toString()));
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskActivity.this, Common.getTaskDispatch, jsonRequestData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                // The failure path must also stop the refresh animation and hide the progress
                // dialog, or both would stay up.
                mSmartRefreshLayout.finishRefresh();
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    mSmartRefreshLayout.finishRefresh();
                    ResponseBaseEntity<List<TaskDispatchPlan>> responseData = GsonUtils.fromJson(response,
                            mTaskDispatchPlanType);
                    if (responseData.isSuccess()) {
                        List<TaskDispatchPlan> taskDispatchPlanList =
                                responseData.getResult();
                        // Cleared again on success, so a reply never appends to groups left by an
                        // earlier reply that arrived after this request was sent.
                        mDispatchTaskList.clear();
                        if (taskDispatchPlanList == null || taskDispatchPlanList.isEmpty()) {
                            mLoadTaskListAdapter.notifyDataSetChanged();
                            // An empty result shows a dialog tagged mNoDispatch; dialogOnclick
                            // does nothing for that mode, so confirming only closes it.
                            CustomDialog.showDialogDiyMessage("暂无装车计划",
                                    getString(R.string.rational_btn), LoadTaskActivity.this, mNoDispatch);
                            return;
                        }

                        // 数据分组
                        dispatchPlanGroupFilter(taskDispatchPlanList);
                    } else {
                        String responseDataMsg = responseData.getMsg();
                        // An empty message falls back to the raw reply text, so the toast or login
                        // check below always has something to work with.
                        if ((responseDataMsg == null || responseDataMsg.length() == 0)) {
                            responseDataMsg = response;
                        }

                        // Any of the three expired or missing login phrases inside the message
                        // sends the user to the re-login dialog; any other message is only
                        // toasted.
                        if (!TextUtils.isEmpty(responseDataMsg) && (responseDataMsg
                                .contains("获取登录信息为空") || responseDataMsg.contains("无效的访问令牌")
                                || responseDataMsg.contains("当前登录信息已过期"))) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！",
                                    getString(R.string.rational_btn), LoadTaskActivity.this, mRestLogin);
                        } else {
                            soundToastError(responseDataMsg);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(String.format("LoadTaskActivity&downloadDispatchTask 数据查询，数据解析失败:%s", ex.toString()));
                    soundToastError("数据解析异常，请重试");
                } finally {
                    // Runs on every path, including the early return for an empty result, so the
                    // progress dialog shown at the start of the download is always hidden.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 功能：数据分组，有任务号时按任务号分组，否则按调度单号分组
     *
     * @param taskDispatchPlanList 待分组的数据
     */
    private void dispatchPlanGroupFilter(List<TaskDispatchPlan> taskDispatchPlanList) {
        // A HashMap keeps no order, so groups are not shown in the order the server sent the
        // plans.
        Map<String, List<TaskDispatchPlan>> taskDispatchPlanMap = new HashMap<>();

        for (TaskDispatchPlan taskDispatchPlan : taskDispatchPlanList) {
            //根据任务号或调度单号进行分组
            String strKey;
            List<TaskDispatchPlan> value;
            String tempTaskNo = taskDispatchPlan.getOperateTaskNo();
            // Example: A with task T1 and dispatch D1, B with no task and dispatch D1, C with task
            // T1 and dispatch D2 give groups T1 = [A, C] and D1 = [B]. A plan with neither number
            // ends up under a null key, which HashMap allows.
            if (tempTaskNo == null || tempTaskNo.isEmpty()) {
                strKey = taskDispatchPlan.getDispatchNo();
                if (taskDispatchPlanMap.containsKey(strKey)) {
                    value = taskDispatchPlanMap.get(strKey);
                    if (value == null) {
                        value = new ArrayList<>();
                        taskDispatchPlanMap.put(strKey, value);
                    }
                } else {
                    value = new ArrayList<>();
                    taskDispatchPlanMap.put(strKey, value);
                }
            } else {
                strKey = tempTaskNo;
                if (taskDispatchPlanMap.containsKey(strKey)) {
                    value = taskDispatchPlanMap.get(strKey);
                    if (value == null) {
                        value = new ArrayList<>();
                        taskDispatchPlanMap.put(strKey, value);
                    }
                } else {
                    value = new ArrayList<>();
                    taskDispatchPlanMap.put(strKey, value);
                }
            }
            value.add(taskDispatchPlan);
        }


        // Each group keeps its plans in server order; only the order of the groups depends on
        // HashMap iteration.
        for (Map.Entry<String, List<TaskDispatchPlan>> entry : taskDispatchPlanMap.entrySet()) {
            mDispatchTaskList.add(entry.getValue());
        }

        mLoadTaskListAdapter.notifyDataSetChanged();
    }

    /**
     * 功能：跳转返回数据接收
     *
     * @param requestCode 请求上传的requestCode
     * @param resultCode  返回标识
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as pressing back on the scan screen, leaves the
        // current list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case mTaskScanPlan:// 扫描返回后重新查询调度任务
                downloadDispatchTask();
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int mode) {
        // Only the expired-login dialog acts here; the intent flag and finish remove this screen
        // so that a back press from login does not return to it.
        if (mode == mRestLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            // 清除登录页之上的所有Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

}
