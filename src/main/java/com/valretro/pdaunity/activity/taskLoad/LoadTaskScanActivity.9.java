package com.valretro.pdaunity.activity.taskLoad;

import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanWaybillPageResp;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 调度任务列表
     */
    private List<TaskDispatchPlan> mDispatchTaskList;
    /**
     * 调度单托盘信息列表
     */
    private volatile List<TrayInfoModel> mTrayInfoList;
    /**
     * 调度运单信息接口返回
     */
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillPageResp>> mDispatchWaybillType;

    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;

    private volatile boolean mDownloadTrayFailed;

    private volatile Set<String> mDownloadWaybillSet;

    /**
     * 循环下载调度装车单中的托盘信息
     */
    private void downloadDispatchTrayWaybill(int dispatchPos, int trayPos) {
        TaskDispatchPlan taskDispatchPlan = mDispatchTaskList.get(dispatchPos);
        String body;
        try {
            // Only page 1 is requested here. Later pages are fetched in
            // downloadDispatchTrayWaybillBatchExecute when totalCount exceeds 200.
            body = JsonUtils.toJson(getDispatchTrayWaybillBody(mTrayInfoList.get(trayPos).getTrayNo(), 1));
        } catch (Exception e) {
            downloadError();
            hideProgressDialog();
            Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayWaybill 查询托盘内的子单信息信息:%s", e.toString()));
            return;
        }
        // The parsed tray pages are saved against the dispatch plan read at the top of this
        // method.
        OkHttpUtils.getInstance().doPostForJsonSync(LoadTaskScanActivity.this, Common.queryTrayHewbListInfo, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                hideProgressDialog();
                downloadError();
                Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayWaybill 查询托盘内的子单信息信息:%s", businessException.toString()));
            }

            @Override
            public void onResponse(String response) {
                try {
                    ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoModelType);
                    if (responseBaseEntity.isSuccess()) {
                        TrayInfoModel trayInfo = responseBaseEntity.getResult();
                        // Null, blank, empty or not IN_USE trays are skipped, not treated as
                        // errors. The chain moves on to the next tray, or to the dispatch waybill
                        // pages after the last tray.
                        if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo()) || trayInfo.getWaybillNos() == null
                                || trayInfo.getWaybillNos().size() == 0 || trayInfo.getState() != TrayStateEnum.IN_USE.getValue()) {
                            // Trays are downloaded one after another. After the last tray, the
                            // dispatch waybill download starts at page 1 with no lastId.
                            if (mTrayInfoList.size() > trayPos + 1) {
                                downloadDispatchTrayWaybill(dispatchPos, trayPos + 1);
                            } else {
                                downloadDispatchWaybillPage(dispatchPos, null, 1);
                            }
                            return;
                        }
                        int totalCount = trayInfo.getTotalCount();
                        List<TrayWaybillInfo> pageList = trayInfo.getWaybillNos();
                        saveDispatchTrayWaybillPage(pageList, taskDispatchPlan);
                        // The tray query returns 200 waybills per page. Only trays with more than
                        // that fetch further pages in parallel. Smaller trays move straight on.
                        if (totalCount > 200) {
                            // The flag is shared by all trays, so it is cleared before each batch.
                            // A failure left over from an earlier tray would otherwise stop this
                            // one.
                            mDownloadTrayFailed = false;
                            downloadDispatchTrayWaybillBatchExecute(dispatchPos, trayPos, totalCount);
                        } else {
                            if (mTrayInfoList.size() > trayPos + 1) {
                                downloadDispatchTrayWaybill(dispatchPos, trayPos + 1);
                            } else {
                                downloadDispatchWaybillPage(dispatchPos, null, 1);
                            }
                        }
                    } else {
                        hideProgressDialog();
                        String errMsg = responseBaseEntity.getMsg();
                        if (errMsg == null || errMsg.length() == 0) errMsg = response;
                        // Expired-login messages show the re-login dialog (code 10001) instead of
                        // the generic download error.
                        if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("获取登录信息为空") || errMsg.contains("无效的访问令牌") || errMsg.contains("当前登录信息已过期"))) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！",
                                    getString(R.string.rational_btn), LoadTaskScanActivity.this, 10001);
                        } else {
                            soundToastError(errMsg);
                            downloadError();
                        }
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayWaybill 查询托盘内的子单信息信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    downloadError();
                }
            }
        });
    }

    /**
     * 通过线程池循环下载调度装车单中的托盘信息
     */
    private void downloadDispatchTrayWaybillBatchExecute(int dispatchPos, int trayPos, int totalCount) {
        TaskDispatchPlan taskDispatchPlan = mDispatchTaskList.get(dispatchPos);
        Log.i("LoadTaskScanActivity$downloadDispatchTrayWaybillBatchExecute 下载开始 ");
        int pageCount = DecimalUtil.divideCeiling(totalCount, 200);
        // Page 1 of this tray was already fetched and saved by the caller, so only pages
        // 2..pageCount run here. For example, totalCount 450 gives pageCount 3, a latch of 2, and
        // tasks for pages 2 and 3.
        final CountDownLatch latch = new CountDownLatch(pageCount - 1);
        ThreadPoolManager taskManager = ThreadPoolManager.getInstance();
        for (int x = 1; x < pageCount; x++) {
            final int pageNo = x + 1;
            final String url = Common.queryTrayHewbListInfo;
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Every exit path of the task must count the latch down exactly once. A missed
                    // count keeps the await below blocked until its 10 minute limit.
                    if (mDownloadTrayFailed) {
                        latch.countDown();
                        return;
                    }
                    String body;
                    try {
                        // The tray list may change while tasks are queued. A missing or blank tray
                        // counts down without failing the batch.
                        if (trayPos >= mTrayInfoList.size()) {
                            latch.countDown();
                            return;
                        } else {
                            TrayInfoModel model = mTrayInfoList.get(trayPos);
                            if (model == null || TextUtils.isEmpty(model.getTrayNo())) {
                                latch.countDown();
                                return;
                            }
                            body = JsonUtils.toJson(getDispatchTrayWaybillBody(model.getTrayNo(), pageNo));
                        }
                    } catch (Exception e) {
                        mDownloadTrayFailed = true;
                        latch.countDown();
                        Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayWaybillBatchExecute 查询托盘内的子单信息信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                        return;
                    }
                    OkHttpUtils.getInstance()
                            .doPostForJsonSync(LoadTaskScanActivity.this, url, body, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException businessException) {
                                    mDownloadTrayFailed = true;
                                    latch.countDown();
                                    Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayWaybillBatchExecute 查询托盘内的子单信息信息:%s", businessException.toString()));
                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Once any page has failed, later responses are neither
                                        // parsed nor saved. They still count the latch down in
                                        // finally.
                                        if (!mDownloadTrayFailed) {
                                            ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoModelType);
                                            if (responseBaseEntity.isSuccess()) {
                                                TrayInfoModel trayInfo = responseBaseEntity.getResult();
                                                if (trayInfo != null) {
                                                    saveDispatchTrayWaybillPage(trayInfo.getWaybillNos(), taskDispatchPlan);
                                                }
                                            } else {
                                                String errMsg = responseBaseEntity.getMsg();
                                                if (errMsg == null || errMsg.length() == 0) errMsg = response;
                                                mDownloadTrayFailed = true;
                                                Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayWaybillBatchExecute 查询托盘内的子单信息信息:%s", errMsg));
                                            }
                                        }
                                    } catch (Exception e) {
                                        mDownloadTrayFailed = true;
                                        Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayWaybillBatchExecute 查询托盘内的子单信息信息:%s", e.toString()));
                                    } finally {
                                        latch.countDown();
                                    }
                                }
                            });
                }
            };
            taskManager.execute(task);
        }
        try {
            // Waits at most 10 minutes for the remaining pages. The await result is not checked,
            // so only mDownloadTrayFailed decides what happens next.
            latch.await(10, TimeUnit.MINUTES);
            Log.i("LoadTaskScanActivity$downloadDispatchTrayWaybillBatchExecute 下载结束 ");
            if (mDownloadTrayFailed) {
                hideProgressDialog();
                downloadError();
                // Cleared after reporting the failure so the next download starts clean.
                mDownloadTrayFailed = false;
            } else {
                if (mTrayInfoList.size() > trayPos + 1) {
                    downloadDispatchTrayWaybill(dispatchPos, trayPos + 1);
                } else {
                    downloadDispatchWaybillPage(dispatchPos, null, 1);
                }
            }
        } catch (Exception e) {
            hideProgressDialog();
            downloadError();
            mDownloadTrayFailed = false;
        }
    }

    /**
     * 构造调度运单分页下载请求
     */
    private DispatchReq getDispatchWaybillReq(TaskDispatchPlan taskDispatchPlan, String lastId, int pageNo, boolean totalFlag) {
        DispatchReq dispatchReq = new DispatchReq();
        dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        dispatchReq.setCurrentOrgCode(mOrgCode);
        dispatchReq.setDispatchNo(taskDispatchPlan.getDispatchNo());
        dispatchReq.setSearchSubWaybill(false);
        // 500 must match the page size used in the end-of-page check and page count below.
        dispatchReq.setPageSize(500);
        dispatchReq.setPageNo(pageNo);
        dispatchReq.setTotalFlag(totalFlag);
        dispatchReq.setLastId(lastId);
        return dispatchReq;
    }

    /**
     * 递归下载调度任务中运单详细信息(分页)(调度装车)
     */
    private void downloadDispatchWaybillPage(int dispatchPos, String lastId, int pageNo) {
        String body;
        TaskDispatchPlan taskDispatchPlan;
        try {
            isScan = false;
            taskDispatchPlan = mDispatchTaskList.get(dispatchPos);
            // totalFlag is true so the response carries total, which the paging decisions rely on.
            DispatchReq waybillDownload = getDispatchWaybillReq(taskDispatchPlan, lastId, pageNo, true);
            body = JsonUtils.toJson(waybillDownload);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybillPage 装车调度单中运单信息下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance()
                .doPostForJsonSync(LoadTaskScanActivity.this, Common.queryLoadDispatchWaybillPage(), body, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessException) {
                        soundToastError(businessException.getErrMsg());
                        hideProgressDialog();
                        downloadError();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            ResponseBaseEntity<TaskDispatchPlanWaybillPageResp> responseBaseEntity
                                    = GsonUtils.fromJson(response, mDispatchWaybillType);
                            if (responseBaseEntity.isSuccess()) {
                                TaskDispatchPlanWaybillPageResp pageResp = responseBaseEntity.getResult();
                                // A null result or an empty page ends the main waybill download.
                                // It moves on to sub-waybills just like a last page.
                                if (pageResp == null) {
                                    // Cleared before every switch to sub-page downloading, so that
                                    // phase starts with an empty set.
                                    mDownloadWaybillSet.clear();
                                    downloadDispatchWaybillSubPage(dispatchPos, 1, 500);
                                    return;
                                }
                                List<TaskDispatchWaybill> pageList = pageResp.getItems();
                                if (pageList == null || pageList.isEmpty()) {
                                    mDownloadWaybillSet.clear();
                                    downloadDispatchWaybillSubPage(dispatchPos, 1, 500);
                                    return;
                                } else {
                                    saveDispatchWaybillPage(pageList, taskDispatchPlan);
                                }
                                int pageSize = pageList.size(), total = pageResp.getTotal();
                                // This is the last page when it holds fewer than 500 items or
                                // total fits in the pages read so far. For example, total 1000 at
                                // pageNo 2 ends here. The set is cleared before sub-page
                                // downloading starts.
                                if (pageSize < 500 || total <= pageNo * 500) {
                                    mDownloadWaybillSet.clear();
                                    downloadDispatchWaybillSubPage(dispatchPos, 1, 500);
                                } else {
                                    // Three or more pages go to the executor. Two pages fetch page
                                    // 2 directly, chained by lastId. For example, total 900 gives
                                    // 2 pages and a direct request; total 1200 gives 3 pages and
                                    // the executor.
                                    int pageCount = DecimalUtil.divideCeiling(total, 500);
                                    if (pageCount > 2) {
                                        downloadDispatchWaybillPageExecutor(dispatchPos, pageCount);
                                    } else {
                                        downloadDispatchWaybillPage(dispatchPos, pageResp.getLastId(), pageNo + 1);
                                    }
                                }
                            } else {
                                hideProgressDialog();
                                String errMsg = responseBaseEntity.getMsg();
                                if (errMsg == null || errMsg.length() == 0) errMsg = response;
                                if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("获取登录信息为空") || errMsg.contains("无效的访问令牌") || errMsg.contains("当前登录信息已过期"))) {
                                    CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！",
                                            getString(R.string.rational_btn), LoadTaskScanActivity.this, 10001);
                                } else {
                                    soundToastError(errMsg);
                                    downloadError();
                                }
                            }
                        } catch (Exception e) {
                            hideProgressDialog();
                            Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybillPage 装车调度单中运单信息下载，数据解析失败:%s", e.toString()));
                            soundToastError("数据解析异常，请重试");
                            downloadError();
                        }
                    }
                });
    }
}
