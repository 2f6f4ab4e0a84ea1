/*
 * Shows the current organisation's tray stocktaking plans, lets the user start a new plan, and
 * opens the scan screen for a chosen plan. afterView sets up the list, binds the views and
 * listeners, then fetches the plans from the server. Every query empties mTrayStockPlanList, which
 * backs the adapter, and refills it from the response. A new plan can only be requested while no
 * listed plan is unfinished; a created or tapped plan is handed to TrayTakeStockScanActivity, and
 * an OK result from that screen triggers a fresh query.
 */
package com.valretro.pdaunity.activity.trayStock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.trayStock.adapter.TrayTaskStockAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.base.OrgBaseModel;
import com.valretro.pdaunity.model.enums.TrayTakeStockEnum;
import com.valretro.pdaunity.model.req.AddTrayTakeStockPlanReq;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockModel;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockPlanModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 物资托盘盘点任务页面
 */
public class TrayTakeStockActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * 任务列表响应码
     */
    private final int mDownload = 10001;
    /**
     * 任务状态变化
     */
    private final int mRefresh = 10002;

    /**
     * 托盘数量
     */
    private TextView mTrayNumTv;

    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * RecyclerView控件
     */
    private RecyclerView mTakeStockPlanRecyclerView;

    /**
     * 托盘盘点计划适配器
     */
    private TrayTaskStockAdapter mTrayTaskStockAdapter;

    /**
     * 盘点计划集合
     */
    private List<TrayTakeStockPlanModel> mTrayStockPlanList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_take_stock;
    }

    @Override
    protected void afterView() {
        super.afterView();

        // Must run before initView, because the adapter is built with mTrayStockPlanList and would
        // otherwise receive null.
        this.initParam();

        this.initView();

        this.initViewListener();

        //查询盘点任务
        this.queryTakeStockPlan();
    }

    @Override
    public void dialogOnclick(int responseId) {
        // Both the query-failure dialog and the "no new plan returned" dialog use mDownload, so
        // confirming either one reloads the list.
        if (responseId == mDownload) {
            this.queryTakeStockPlan();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, "刷新", getString(R.string.tray_take_stock_title));

        mTrayNumTv = findViewById(R.id.activity_take_stock_tray_num_tv);

        mSwipeRefresh = findViewById(R.id.activity_take_stock_swipe_refresh);

        mTakeStockPlanRecyclerView = findViewById(R.id.activity_take_stock_recycler_view);

        mTrayTaskStockAdapter = new TrayTaskStockAdapter(mTrayStockPlanList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                //获取选中的行
                TrayTakeStockPlanModel model = mTrayTaskStockAdapter.getItem(position);

                // A tapped row opens the scan screen with refresh set to false, unlike a newly
                // created plan.
                if (model != null) {
                    //开盘
                    startTakeStockScan(model, false);
                }
            }
        });
        mTakeStockPlanRecyclerView.setAdapter(mTrayTaskStockAdapter);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryTakeStockPlan();
            }
        });
    }

    /**
     * 初始化控件监听
     */
    private void initViewListener() {
        //左上角返回
        mBackIV.setOnClickListener(this);

        //创建盘点按钮
        findViewById(R.id.activity_take_stock_create_take_stock_plan_btn).setOnClickListener(this);

        //右上角刷新
        mRightTv.setOnClickListener(this);
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        // The same list instance is cleared and refilled on each query, so it is created once here
        // and never replaced.
        mTrayStockPlanList = new ArrayList<>();
    }

    @Override
    public void dialogCancel(int responseId) {

    }

    @Override
    public void onClick(View v) {
        // Back closes the page, the create button checks before creating, and the right title text
        // re-queries the plans.
        switch (v.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;

            case R.id.activity_take_stock_create_take_stock_plan_btn:
                //检测是否可以新增盘点计划
                checkTakeStock();
                break;

            case R.id.top_right_tv:
                //查询盘点任务
                queryTakeStockPlan();
                break;
        }
    }

    /**
     * 返回关闭页面
     */
    private void backFinish() {
        this.finish();
    }


    /**
     * 查询托盘盘点任务
     */
    private void queryTakeStockPlan() {
        String jsonData;

        try {
            showProgressDialog(getString(R.string.query_data_title));

            OrgBaseModel model = new OrgBaseModel();
            model.setOrgCode(mOrgCode);
            model.setOrgName(mOrgName);

            jsonData = JsonUtils.toJson(model);

            //清空上次的盘点计划数据
            mTrayStockPlanList.clear();
            // The old rows are cleared before the request is sent, so a failed request leaves the
            // list empty rather than showing stale plans.
            mTrayTaskStockAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // The query can be started by a pull-to-refresh, so the spinner is stopped as well as
            // the progress dialog.
            mSwipeRefresh.setRefreshing(false);

            hideProgressDialog();

            this.soundToastError("系统异常，请重试或联系管理员");

            Log.e(String.format("%s:获取入库物资任务列表:%s", TAG, ex.toString()));
            return;
        }

        // The request body is the organisation code and name; the reply is handled in one of the
        // two callbacks below.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTakeStockPlan, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                hideProgressDialog();

                mSwipeRefresh.setRefreshing(false);

                String requestMsg = ex.getErrMsg();

                // The server's error text is shown with a confirm/cancel choice, and confirming
                // re-runs this query through dialogOnclick.
                CustomDialog.showDialogDiyTwoMessage(String.format("%s,是否重新下载？", requestMsg), getString(R.string.confirm), getString(R.string.cancel), TrayTakeStockActivity.this, mDownload);
            }

            @Override
            public void onResponse(String response) {
                try {
                    mSwipeRefresh.setRefreshing(false);

                    hideProgressDialog();

                    // Dates in the reply are parsed with the pattern yyyy-MM-dd HH:mm.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

                    ResponseBaseEntity<TrayTakeStockModel> responseBase = gson.fromJson(response, new TypeToken<ResponseBaseEntity<TrayTakeStockModel>>() {
                    }.getType());

                    if (responseBase.isSuccess()) {
                        TrayTakeStockModel dataModel = (TrayTakeStockModel) responseBase.getResult();
                        // With a null result the list stays empty and the tray count text keeps
                        // its previous value.
                        if (dataModel != null) {
                            //获取盘点计划集合
                            List<TrayTakeStockPlanModel> trayList = dataModel.getList();
                            //添加盘点计划
                            mTrayStockPlanList.addAll(trayList);
                            //修改适配器
                            mTrayTaskStockAdapter.notifyDataSetChanged();

                            //获取总数量
                            String trayNum = dataModel.getTrayStockSum();
                            //更新显示
                            mTrayNumTv.setText(TextUtils.isEmpty(trayNum) ? "0" : trayNum);
                        }
                    } else {
                        String requestMsg = responseBase.getMsg();
                        // When the server gives no message, the raw response text is shown instead
                        // so the user still sees a reason.
                        requestMsg = (requestMsg == null || requestMsg.length() == 0) ? response : requestMsg;
                        soundToastError(requestMsg);
                    }
                } catch (Exception ex) {
                    // Parsing errors are logged and reported with a generic toast; the spinner and
                    // dialog were already cleared at the top of the try.
                    Log.e(String.format("%s 获取入库物资任务列表，数据解析失败:%s", TAG, ex.getMessage()));

                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 检测是否可以新增盘点计划
     */
    private void checkTakeStock() {
        //当前盘点任务状态
        boolean isAllFinish = false;

        for (TrayTakeStockPlanModel item : mTrayStockPlanList) {
            // Despite its name, the flag becomes true as soon as one plan's state differs from
            // FINISH_TAKE. For example, states [FINISH_TAKE, other] stop at the second item and
            // block creation, while an empty list leaves it false and allows creation.
            if (item.getState() != TrayTakeStockEnum.FINISH_TAKE.getValue()) {
                isAllFinish = true;
                break;
            }
        }

        if (isAllFinish) {
            soundToastError("当前有未完成任务，完成后可创建新任务。");
        } else {
            //新增盘点计划
            addTakeStockPlan();
        }
    }

    /**
     * 新增盘点计划
     */
    private void addTakeStockPlan() {
        String requestJson;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            AddTrayTakeStockPlanReq req = new AddTrayTakeStockPlanReq();
            req.setOrgCode(mOrgCode);
            req.setOrgName(mOrgName);
            // The logged-in user name is sent as the plan's creator.
            req.setCreator(mLoginName);

            requestJson = JsonUtils.toJson(req);
        } catch (Exception ex) {
            this.hideProgressDialog();

            this.soundToastError("系统异常，请重试或联系管理员");

            Log.e(String.format("%s:新增物资盘点计划:%s", TAG, ex.toString()));
            return;
        }

        // Unlike the query, a failure here is only toasted, with no retry dialog.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.addTakeStockPlan, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                hideProgressDialog();

                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

                    ResponseBaseEntity<TrayTakeStockPlanModel> responseBase = gson.fromJson(response, new TypeToken<ResponseBaseEntity<TrayTakeStockPlanModel>>() {
                    }.getType());

                    if (responseBase.isSuccess()) {
                        TrayTakeStockPlanModel model = (TrayTakeStockPlanModel) responseBase.getResult();
                        // A plan is opened only if the reply has a plan with a non-empty cycle;
                        // otherwise the user is told to retry.
                        if (model != null && !TextUtils.isEmpty(model.getCycle())) {

                            // A newly created plan opens the scan screen with refresh set to true.
                            startTakeStockScan(model, true);

                        } else {
                            // This dialog reuses mDownload, so acknowledging it reloads the plan
                            // list, which then shows any plan the server did create.
                            CustomDialog.showDialogDiyMessage("暂未返回新创建盘点任务信息，请重试", getString(R.string.rational_btn), TrayTakeStockActivity.this, mDownload);
                        }
                    } else {
                        String requestMsg = responseBase.getMsg();
                        requestMsg = (requestMsg == null || requestMsg.length() == 0) ? response : requestMsg;
                        soundToastError(requestMsg);
                    }
                } catch (Exception ex) {
                    Log.e(String.format("%s 新增物资盘点计划，数据解析失败:%s", TAG, ex.getMessage()));

                    soundToastError("系统异常，请重试或联系管理员");
                }
            }


        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for the mRefresh request reloads the list; any other result leaves the
        // current rows as they are.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == mRefresh) {
                    //重新查询托盘盘点任务
                    queryTakeStockPlan();
                }
                break;
        }
    }

    /**
     * 开盘
     */
    private void startTakeStockScan(TrayTakeStockPlanModel model, boolean isRefresh) {
        Intent intent = new Intent(this, TrayTakeStockScanActivity.class);
        // The plan and the refresh flag are passed under the keys takeStockPlan and refresh.
        intent.putExtra("takeStockPlan", model);
        intent.putExtra("refresh", isRefresh);

        // Started for a result with mRefresh so that returning with RESULT_OK reloads the plans.
        startActivityForResult(intent, mRefresh);
    }
}
