package com.valretro.pdaunity.activity.taskUnload;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanSubWaybillResp;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanWaybillResp;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Unload-scan screen. Dispatch plans in mDispatchListInfo are downloaded strictly one after
 * another. For each plan it fetches all waybill pages, then all sub-waybill pages, then moves to
 * the next plan. After the last plan the list is rebuilt on the UI thread.
 */
public class TaskUnloadScanActivity extends BaseActivity
        implements View.OnClickListener {

    private List<TaskDispatchPlan> mDispatchListInfo;
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList; // 调度单详情
    /**
     * Gson needs these tokens to keep the generic response type. Both are also read from pool
     * threads during parallel page downloads.
     */
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillResp>> mDispatchPlanWaybillType;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>> mTaskDispatchPlanSubWaybillType;
    /**
     * Written by any pool task whose page fails and read by the thread waiting on the latch, hence
     * volatile. It is cleared after a failure is reported, so the next download does not start
     * already flagged.
     */
    private volatile boolean mDownloadFailed;

    /**
     * Downloads one 300-row page of waybills for the plan at position. Page numbers start at 1,
     * and the parallel path assumes page 1 is already stored.
     */
    private void downloadDispatchWaybillPage(final int position, final int pageIndex) {
        final TaskDispatchPlan taskDispatchPlan;
        String json;
        try {
            // Scanning stays off while the download runs. It is switched back on here only if
            // building the request fails.
            isScan = false;
            taskDispatchPlan = mDispatchListInfo.get(position);
            DispatchReq req = new DispatchReq();
            req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            req.setCurrentOrgCode(mOrgCode);
            req.setSearchSubWaybill(false);
            req.setDispatchNo(taskDispatchPlan.getDispatchNo());
            req.setPageNo(pageIndex);
            // This 300 must match the page arithmetic below and the page size the parallel
            // executor requests.
            req.setPageSize(300);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行调度单任务数据下载:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(
                TaskUnloadScanActivity.this, Common.queryDispatchWaybill(), json, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybill调度单：%s 异常信息：%s",
                                taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                        downloadError();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            ResponseBaseEntity<TaskDispatchPlanWaybillResp> response =
                                    GsonUtils.fromJson(result, mDispatchPlanWaybillType);
                            if (null == response) {
                                downloadError();
                                return;
                            }
                            if (response.isSuccess()) {
                                TaskDispatchPlanWaybillResp resp = response.getResult();
                                List<TaskDispatchWaybill> waybillList = resp.getItems();
                                saveDispatchWaybill(waybillList, taskDispatchPlan);

                                int count = waybillList != null ? waybillList.size() : 0;
                                int totalCount = resp.getTotal();
                                // A short page, or a total already covered by the pages read so
                                // far, means the waybills are complete, so sub-waybills start at
                                // page 1. Example: total 250, page 1 returns 250 rows, so the
                                // waybills are done.
                                if (count < 300 || totalCount <= pageIndex * 300) {
                                    downloadDispatchSubWaybillPage(1, 300, position);
                                } else {
                                    // Rounded up, e.g. total 650 gives 3 pages and total 600 gives
                                    // 2.
                                    int totalPageSize = DecimalUtil.divideCeiling(totalCount, 300);
                                    // Three or more pages fetch pages 2..N in parallel. Exactly
                                    // two pages fetch page 2 sequentially through this same
                                    // method.
                                    if (totalPageSize > 2) {
                                        downloadDispatchWaybillExecutor(position, totalPageSize);
                                    } else {
                                        downloadDispatchWaybillPage(position, pageIndex + 1);
                                    }
                                }
                            } else {
                                String msg = response.getMsg();
                                // An empty server message falls back to the raw body, so the log
                                // still shows something.
                                if (null == msg || msg.length() == 0) {
                                    msg = result;
                                }
                                Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybill调度单：%s 异常信息：%s",
                                        taskDispatchPlan.getDispatchNo(), msg));
                                downloadError();
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybill调度单：%s 异常信息：%s",
                                    taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            downloadError();
                        }
                    }
                });
    }

    /**
     * Fetches pages 2..totalPageSize in parallel on the pool. It blocks the calling thread until
     * every page is done or 10 minutes pass. Any page failure sets mDownloadFailed, and the
     * outcome is decided only after the wait.
     */
    private void downloadDispatchWaybillExecutor(final int position, final int totalPageSize) {
        Log.i("TaskUnloadScanActivity$downloadDispatchWaybillExecutor 下载开始 ");
        // One count per page after page 1, e.g. totalPageSize 3 gives 2 tasks, for pages 2 and 3.
        // Every task must count down exactly once on every path, or the wait runs to the full
        // timeout.
        final CountDownLatch countDownLatch = new CountDownLatch(totalPageSize - 1);
        ThreadPoolManager manager = ThreadPoolManager.getInstance();
        final TaskDispatchPlan taskDispatchPlan = mDispatchListInfo.get(position);

        final String queryDispatchUrl = Common.queryDispatchWaybill();
        for (int i = 1; i < totalPageSize; i++) {
            // Pages are offset by one because page 1 was already fetched. The final copy lets the
            // anonymous class capture the page number.
            final int finalPage = i + 1;
            manager.execute(new Runnable() {
                @Override
                public void run() {
                    // Once another page has failed, the request is skipped, but the latch is still
                    // released.
                    if (mDownloadFailed) {
                        countDownLatch.countDown();
                        return;
                    }
                    DispatchReq req = new DispatchReq();
                    req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
                    req.setCurrentOrgCode(mOrgCode);
                    req.setSearchSubWaybill(false);
                    req.setDispatchNo(taskDispatchPlan.getDispatchNo());
                    req.setPageNo(finalPage);
                    req.setPageSize(300);
                    String json = JsonUtils.toJson(req);
                    OkHttpUtils.getInstance().doPostForJsonSync(
                            TaskUnloadScanActivity.this, queryDispatchUrl, json, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException e) {
                                    // The failure path counts down here; the response path does it
                                    // in the finally below.
                                    countDownLatch.countDown();
                                    mDownloadFailed = true;
                                }

                                @Override
                                public void onResponse(String result) {
                                    try {
                                        // Results that arrive after a failure are dropped. The
                                        // return still passes through finally, which counts down.
                                        if (mDownloadFailed) {
                                            return;
                                        }
                                        ResponseBaseEntity<TaskDispatchPlanWaybillResp> response =
                                                GsonUtils.fromJson(result, mDispatchPlanWaybillType);
                                        if (response.isSuccess()) {
                                            TaskDispatchPlanWaybillResp resp = response.getResult();
                                            List<TaskDispatchWaybill> waybillList = resp.getItems();
                                            // Called concurrently from several pool threads, in no
                                            // fixed page order.
                                            saveDispatchWaybill(waybillList, taskDispatchPlan);

                                        } else {
                                            mDownloadFailed = true;
                                            String msg = response.getMsg();
                                            if (null == msg || msg.length() == 0) {
                                                msg = result;
                                            }
                                            Log.e(String.format(
                                                    "TaskUnloadScanActivity$downloadDispatchWaybill调度单：%s 异常信息：%s",
                                                    taskDispatchPlan.getDispatchNo(), msg));
                                        }
                                    } catch (Exception e) {
                                        Log.e(String.format(
                                                "TaskUnloadScanActivity$downloadDispatchWaybill调度单：%s 异常信息：%s",
                                                taskDispatchPlan.getDispatchNo(),
                                                ExceptionMessageUtils.errorTrackSpace(e)));
                                        mDownloadFailed = true;
                                    } finally {
                                        countDownLatch.countDown();
                                    }
                                }
                            });
                }
            });
        }
        try {
            // If the 10 minutes run out, execution still continues, and only mDownloadFailed
            // decides between reporting an error and moving on.
            countDownLatch.await(10, TimeUnit.MINUTES);
            Log.i("TaskUnloadScanActivity$downloadDispatchWaybillExecutor 下载结束 ");
            if (mDownloadFailed) {
                hideProgressDialog();
                downloadError();
                // Cleared after reporting, so the flag does not abort the next attempt.
                mDownloadFailed = false;
            } else {
                downloadDispatchSubWaybillPage(1, 300, position);
            }
        } catch (InterruptedException e) {
            hideProgressDialog();
            downloadError();
            mDownloadFailed = false;
        }
    }

    /**
     * 下载子运单数据
     */
    private void downloadDispatchSubWaybillPage(final int pageIndex, final int pageSize, final int position) {
        // Downloads one page of sub-waybills for the plan at position. When the plan is complete,
        // it moves to the next plan, or refreshes the screen after the last plan. Callers here
        // always pass 300, which matches the fixed 300 used for page counting and by the parallel
        // executor.
        final TaskDispatchPlan taskDispatchPlan;
        String json;
        try {
            isScan = false;
            taskDispatchPlan = mDispatchListInfo.get(position);
            DispatchReq req = new DispatchReq();
            req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            req.setCurrentOrgCode(mOrgCode);
            req.setDispatchNo(taskDispatchPlan.getDispatchNo());
            req.setPageNo(pageIndex);
            req.setPageSize(pageSize);
            json = JsonUtils.toJson(req);

        } catch (Exception e) {
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchSubWaybillPage 进行调度单任务数据下载:%s",
                    e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.getTaskDispatchSubWaybill, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        Log.e(String.format("TaskUnloadScanActivity$downloadDispatchSubWaybillPage调度单：%s 异常信息：%s",
                                taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                        downloadError();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            ResponseBaseEntity<TaskDispatchPlanSubWaybillResp> response =
                                    GsonUtils.fromJson(result, mTaskDispatchPlanSubWaybillType);
                            if (response.isSuccess()) {
                                TaskDispatchPlanSubWaybillResp resp = response.getResult();
                                List<TaskDispatchHewb> waybillList = resp.getItems();
                                saveDownloadDispatchWaybillSub(waybillList, taskDispatchPlan);

                                int count = waybillList != null ? waybillList.size() : 0;
                                int totalCount = resp.getTotal();
                                // Same end test as for waybills, e.g. pageIndex 2, pageSize 300,
                                // total 600 gives 600 <= 600, so the plan is finished.
                                if (count < pageSize || totalCount <= pageIndex * pageSize) {
                                    // The screen is rebuilt only after the last plan's
                                    // sub-waybills. View updates must run on the UI thread.
                                    if (position == mDispatchListInfo.size() - 1) {

                                        TaskUnloadScanActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTaskDispatchCarLineList = getTaskDispatch();
                                                refreshShowRecyclerView(true);
                                                showTabScan(0);
                                                Log.i("initDownloadDispatch进行调度单任务数据下载:  结束");
                                            }
                                        });

                                    } else {
                                        // Continue the chain with the next plan in list order.
                                        downloadDispatchInfo(position + 1);
                                    }
                                } else {
                                    // 执行分页查询
                                    int totalPageSize = DecimalUtil.divideCeiling(totalCount, 300);
                                    if (totalPageSize > 2) {
                                        downloadDispatchSubWaybillPageExecutor(position, totalPageSize);
                                    } else {
                                        downloadDispatchSubWaybillPage(pageIndex + 1, pageSize, position);
                                    }
                                }
                            } else {
                                String msg = response.getMsg();
                                if (null == msg || msg.length() == 0) {
                                    msg = result;
                                }
                                Log.e(String.format(
                                        "TaskUnloadScanActivity$downloadDispatchSubWaybillPage 调度单：%s 异常信息：%s",
                                        taskDispatchPlan.getDispatchNo(), msg));
                                downloadError();
                            }
                        } catch (Exception e) {
                            Log.e(String.format(
                                    "TaskUnloadScanActivity$downloadDispatchSubWaybillPage 调度单：%s 异常信息：%s",
                                    taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            downloadError();
                        }
                    }
                });
    }

    /**
     * 执行分页查询调度单表数据
     */
    private void downloadDispatchSubWaybillPageExecutor(final int position, final int totalPageSize) {
        // Same scheme as the waybill executor, applied to sub-waybill pages 2..totalPageSize. On
        // success it continues the plan chain exactly as the sequential path does.
        Log.i("TaskUnloadScanActivity$downloadDispatchSubWaybillPageExecutor 下载开始 ");
        final CountDownLatch countDownLatch = new CountDownLatch(totalPageSize - 1);
        ThreadPoolManager manager = ThreadPoolManager.getInstance();
        final TaskDispatchPlan taskDispatchPlan = mDispatchListInfo.get(position);

        final String queryDispatchSubWaybillUrl = Common.getTaskDispatchSubWaybill;
        for (int i = 1; i < totalPageSize; i++) {
            final int finalPage = i + 1;
            manager.execute(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadFailed) {
                        countDownLatch.countDown();
                        return;
                    }
                    DispatchReq req = new DispatchReq();
                    req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
                    req.setCurrentOrgCode(mOrgCode);
                    req.setDispatchNo(taskDispatchPlan.getDispatchNo());
                    req.setPageNo(finalPage);
                    req.setPageSize(300);
                    String json = JsonUtils.toJson(req);
                    OkHttpUtils.getInstance().doPostForJsonSync(
                            TaskUnloadScanActivity.this, queryDispatchSubWaybillUrl, json, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException e) {
                                    countDownLatch.countDown();
                                    mDownloadFailed = true;
                                }

                                @Override
                                public void onResponse(String result) {
                                    try {
                                        if (mDownloadFailed) {
                                            return;
                                        }
                                        ResponseBaseEntity<TaskDispatchPlanSubWaybillResp> response =
                                                GsonUtils.fromJson(result, mTaskDispatchPlanSubWaybillType);
                                        if (response.isSuccess()) {
                                            TaskDispatchPlanSubWaybillResp resp = response.getResult();
                                            List<TaskDispatchHewb> waybillList = resp.getItems();
                                            // Called concurrently from several pool threads, in no
                                            // fixed page order.
                                            saveDownloadDispatchWaybillSub(waybillList, taskDispatchPlan);

                                        } else {
                                            String msg = response.getMsg();
                                            if (null == msg || msg.length() == 0) {
                                                msg = result;
                                            }
                                            Log.e(String.format(
                                                    "TaskUnloadScanActivity$downloadDispatchSubWaybillPageExecutor 调度单：%s 异常信息：%s",
                                                    taskDispatchPlan.getDispatchNo(), msg));
                                            mDownloadFailed = true;
                                        }
                                    } catch (Exception e) {
                                        Log.e(String.format(
                                                "TaskUnloadScanActivity$downloadDispatchSubWaybillPageExecutor" +
                                                        "调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(),
                                                ExceptionMessageUtils.errorTrackSpace(e)));
                                        mDownloadFailed = true;
                                    } finally {
                                        countDownLatch.countDown();
                                    }
                                }
                            });
                }
            });
        }
        try {
            // If the 10 minutes run out, execution still continues, and only mDownloadFailed
            // decides between reporting an error and moving on.
            countDownLatch.await(10, TimeUnit.MINUTES);
            Log.i("TaskUnloadScanActivity$downloadDispatchSubWaybillPageExecutor 下载结束 ");
            if (mDownloadFailed) {
                hideProgressDialog();
                downloadError();
                mDownloadFailed = false;
            } else {
                if (position == mDispatchListInfo.size() - 1) {
                    // 返回主线程
                    TaskUnloadScanActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTaskDispatchCarLineList = getTaskDispatch();
                            refreshShowRecyclerView(true);
                            showTabScan(0);
                            Log.i("initDownloadDispatch进行调度单任务数据下载:  结束");
                        }
                    });
                } else {
                    downloadDispatchInfo(position + 1);
                }
            }
        } catch (InterruptedException e) {
            hideProgressDialog();
            downloadError();
            mDownloadFailed = false;
        }
    }

    private void saveDispatchInfo(TaskDispatchPlan taskDispatchPlan, TaskDispatchPlan taskDispatchPlanEntity) {
        // Nothing is saved when the source plan is null.
        if (null == taskDispatchPlan) {
            return;
        }
        List<TaskFrontNextOrg> frontNextOrgList = taskDispatchPlan.getFrontOrgInfoList();
        // Only a non-null list replaces the entity's front/next org list; otherwise the entity
        // keeps what it had.
        if (null != frontNextOrgList) {
            taskDispatchPlanEntity.setFrontNextOrgList(frontNextOrgList);
        }
        PdaTaskDispatchPlanDB.saveTaskDispatchPlan(taskDispatchPlanEntity);
    }

    private void saveDispatchMaterials(List<MaterialSupplies> materialSuppliesList, TaskDispatchPlan taskDispatchPlan) {
        // Null or empty lists are skipped without calling the save.
        if (null == materialSuppliesList || materialSuppliesList.isEmpty()) {
            return;
        }
        saveDispatchMaterial(materialSuppliesList, taskDispatchPlan);
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_task_unload_scan;
    }

}
