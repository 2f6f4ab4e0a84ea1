/*
 * Shows the tray-move tasks assigned to the logged-in forklift operator at the current org, and
 * opens the right details screen for a tapped task. downloadTrayMoveTask empties the list, posts a
 * request built from mOrgCode and mLoginCode, and on success appends the server's tasks to the
 * same list the adapter holds, then refreshes it. The isDownloadTask flag is false only while a
 * request is in flight; during that time it blocks a second download and blocks opening any task.
 * A download runs on every resume and on each tap of the title's right text. After a failed
 * request, a two-button dialog offers a retry, which comes back through dialogOnclick with
 * mDownloadDispatchWaybill.
 */
package com.valretro.pdaunity.activity.trayMove;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.trayMove.adapter.TrayMoveTaskAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.TaskTrayMoveReq;
import com.valretro.pdaunity.model.tray.TaskTrayMove;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class TrayMoveTaskActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mTrayTaskRecycler;
    private TrayMoveTaskAdapter mTrayTaskAdapter;

    /**
     * The adapter is built with this exact instance, so the list is cleared and filled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<TaskTrayMove> mTrayTaskList;

    /**
     * Request code given to the retry dialog; dialogOnclick only reacts to this value.
     */
    private final int mDownloadDispatchWaybill = 10001;
    /**
     * Starts true so the first onResume can download; it is set false only once a request has
     * actually been sent.
     */
    private boolean isDownloadTask = true;

    @Override
    protected void afterView() {
        super.afterView();

        // initParam must run before initView, because the adapter is constructed with
        // mTrayTaskList.
        initParam();
        initView();
        initViewListener();

    }

    private void initParam() {
        mTrayTaskList = new ArrayList<>();
    }

    private void initView() {

        //标头显示
        customTitle(0, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.refresh_title), getString(R.string.tray_move_title));

        mTrayTaskRecycler = findViewById(R.id.activity_tray_move_task_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mTrayTaskRecycler.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTrayTaskRecycler.addItemDecoration(dividerItemDecoration);
        mTrayTaskAdapter = new TrayMoveTaskAdapter(mTrayTaskList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                // While a download is in flight the list has just been cleared, so taps are
                // refused instead of reading a stale position.
                if (!isDownloadTask) {
                    soundToastError("数据下载中，请稍后");
                    return;
                }
                TaskTrayMove trayMove = mTrayTaskAdapter.getItem(position);
                String businessType = trayMove.getBusinessType();
                // Defaults to the stock-out screen; only a businessType equal to
                // BusinessType.REAL_UNLOAD_SCAN switches to stock-in, and any other value, null
                // included, keeps stock-out.
                Intent intent = new Intent(TrayMoveTaskActivity.this, TrayMoveStockOutDetailsActivity.class);
                //实卸扫描
                if (BusinessType.REAL_UNLOAD_SCAN.equals(businessType)) {
                    intent = new Intent(TrayMoveTaskActivity.this, TrayMoveStockInDetailsActivity.class);
                }
                intent.putExtra("trayTask", trayMove);
                startActivity(intent);
            }
        });
        mTrayTaskRecycler.setAdapter(mTrayTaskAdapter);

    }

    private void initViewListener() {

        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads each time the screen comes to the foreground, so returning from a details screen
        // shows the current task list.
        downloadTrayMoveTask();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.top_right_tv:
                //下载出入库任务
                downloadTrayMoveTask();
                break;
        }
    }

    private void backFinish() {
        finish();
    }


    /**
     * 获取出入库任务列表
     */
    private void downloadTrayMoveTask() {

        if (!isDownloadTask) {
            return;
        }

        // Clearing and notifying before the request keeps old tasks off screen while the new ones
        // load.
        mTrayTaskList.clear();
        mTrayTaskAdapter.notifyDataSetChanged();
        String jsonParam;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskTrayMoveReq taskTrayMoveReq = new TaskTrayMoveReq();
            taskTrayMoveReq.setCurrentOrgCode(mOrgCode);
            //叉车工
            taskTrayMoveReq.setForkliftMan(mLoginCode);

            jsonParam = JsonUtils.toJson(taskTrayMoveReq);
        } catch (Exception e) {
            // The flag is still true at this point because it is only cleared below, so an
            // exception while building the request can never leave downloads locked.
            isDownloadTask = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveTaskActivity 获取出入库任务列表:%s", e.toString()));
            return;
        }

        // Cleared only after the JSON is built, just before the request goes out.
        isDownloadTask = false;

        OkHttpUtils.getInstance().doPostZtoForJson(TrayMoveTaskActivity.this,
                Common.queryTaskMoveTray,
                jsonParam,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessException) {

                        hideProgressDialog();
                        // Reset before the dialog so that confirming a retry is not stopped by the
                        // guard in downloadTrayMoveTask.
                        isDownloadTask = true;

                        String msg = String.format("%s,是否重新下载？", businessException.getErrMsg());
                        CustomDialog.showDialogDiyTwoMessage(msg,
                                getString(R.string.confirm),
                                getString(R.string.cancel),
                                TrayMoveTaskActivity.this,
                                mDownloadDispatchWaybill
                        );
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            hideProgressDialog();
                            // Date fields in the task JSON are parsed with the "yyyy-MM-dd HH:mm"
                            // pattern.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<List<TaskTrayMove>> responseBaseEntity =
                                    gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<TaskTrayMove>>>() {
                                    }.getType());
                            if (!responseBaseEntity.isSuccess()) {
                                String msg = responseBaseEntity.getMsg();
                                if (msg == null || msg.length() == 0) {
                                    // With no message from the server, the raw response body is
                                    // shown instead, so the operator still sees something.
                                    msg = response;
                                }
                                soundToastError(msg);
                                return;
                            }

                            List<TaskTrayMove> result = responseBaseEntity.getResult();
                            // Because the list was emptied when the download started, this append
                            // replaces the previous tasks; a null result makes addAll throw, which
                            // goes to the catch and the generic error toast.
                            mTrayTaskList.addAll(result);
                        } catch (Exception e) {
                            Log.e(String.format("TrayMoveTaskActivity 获取出入库任务列表，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // The finally block also runs on the early return for an unsuccessful
                            // response, so every outcome unlocks downloads and redraws the list.
                            isDownloadTask = true;
                            //刷新列表
                            mTrayTaskAdapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    /**
     * 对话框确认后重新下载任务
     */
    @Override
    public void dialogOnclick(int requestCode) {
        // Only the retry dialog's code starts a new download; any other request code is ignored.
        if (requestCode == mDownloadDispatchWaybill) {
            downloadTrayMoveTask();
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_move_task;
    }
}
