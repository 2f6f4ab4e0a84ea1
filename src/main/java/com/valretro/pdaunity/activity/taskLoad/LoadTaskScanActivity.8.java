package com.valretro.pdaunity.activity.taskLoad;

import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.DispatchTrayReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.resp.TaskDispatchTrayPageResp;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {

    private List<TaskDispatchPlan> mDispatchTaskList;
    private TypeToken<ResponseBaseEntity<TaskDispatchTrayPageResp>> mDispatchTrayType;
    private TypeToken<ResponseBaseEntity<List<MaterialSupplies>>> mTaskLoadDispatchMaterialsType;
    private TypeToken<ResponseBaseEntity<List<TaskDispatchWaybill>>> mDispatchTrayWaybillType;
    private volatile Set<String> mDownloadWaybillSet;
    private volatile List<TrayInfoModel> mTrayInfoList;
    private volatile boolean mDownloadTrayFailed;


    /**
     * 装车调度单下载下载物资
     *
     * @param position 装车调度下标，该下标为mDispatchTaskList的子元素下标
     */
    private void downloadDispatcherMaterials(final int position) {
        String body;
        final TaskDispatchPlan dispatchPlan;
        try {
            isScan = false;
            // An out-of-range position throws here and is handled by the catch below as a download
            // error, without sending any request.
            dispatchPlan = mDispatchTaskList.get(position);
            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setDispatchNo(dispatchPlan.getDispatchNo());
            dispatchReq.setSearchSubWaybill(false);
            body = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity&downloadDispatcherMaterials 装车调度单中运单信息下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.queryLoadDispatchMaterials(), body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                downloadError();
            }

            @Override
            public void onResponse(String resultStr) {
                try {
                    ResponseBaseEntity<List<MaterialSupplies>> result = GsonUtils.fromJson(resultStr, mTaskLoadDispatchMaterialsType);
                    // Chain order for one dispatch: materials, then trays left to load, then each
                    // tray's waybills, then waybill pages. Each step starts the next only on
                    // success, and any failure ends in downloadError.
                    if (result.isSuccess()) {
                        /**保存物资信息*/
                        saveDispatchMaterial(result.getResult(), dispatchPlan);
                        // The waybill set is emptied after the materials are saved and before the
                        // tray step, so the later steps of the chain fill it from empty.
                        mDownloadWaybillSet.clear();
                        /**下载未装车的托盘信息*/
                        downloadDispatchTrayList(position);
                    } else {
                        hideProgressDialog();
                        String msg = result.getMsg();
                        // An empty server message falls back to the raw response text, so the
                        // toast is never blank.
                        if (msg == null || msg.length() == 0) {
                            msg = resultStr;
                        }
                        // These three phrases mark an expired login. The re-login dialog is shown
                        // instead of downloadError, so the generic error handling does not run in
                        // this case.
                        if (!TextUtils.isEmpty(msg) && (msg.contains("获取登录信息为空") || msg.contains("无效的访问令牌") || msg.contains("当前登录信息已过期"))) {
                            /**登录信息失效，弹出对话框提示用户重新登录*/
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), LoadTaskScanActivity.this, 10001);
                        } else {
                            /**其他情况，弹出吐司*/
                            soundToastError(msg);
                            downloadError();
                        }
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybill 装车调度单中运单信息下载，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });
    }

    /**
     * 装车调度下载托盘信息
     *
     * @param position 装车调度单下边标，该下边标为mDispatchTaskList的子元素下标
     */
    private void downloadDispatchTrayWaybillList(final int position) {
        String body;
        final TaskDispatchPlan dispatchPlan;
        try {
            isScan = false;
            dispatchPlan = mDispatchTaskList.get(position);
            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setDispatchNo(dispatchPlan.getDispatchNo());
            dispatchReq.setSearchSubWaybill(false);
            body = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity&downloadDispatcherMaterials 装车调度单中运单信息下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.queryRealTimeEnTruckTrayRecordsList(), body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                downloadError();
            }

            @Override
            public void onResponse(String resultStr) {
                try {
                    ResponseBaseEntity<List<TaskDispatchWaybill>> result = GsonUtils.fromJson(resultStr, mDispatchTrayWaybillType);
                    if (result.isSuccess()) {
                        /**保存调度单下的运单信息*/
                        saveDispatchWaybillPage(result.getResult(), dispatchPlan);
                        /**下载第一页运单信息*/
                        downloadDispatchWaybillPage(position, null, 1);
                    } else {
                        hideProgressDialog();
                        String msg = result.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = resultStr;
                        }
                        if (!TextUtils.isEmpty(msg) && (msg.contains("获取登录信息为空") || msg.contains("无效的访问令牌") || msg.contains("当前登录信息已过期"))) {
                            /**登录信息失效，弹出对话框提示用户重新登录*/
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), LoadTaskScanActivity.this, 10001);
                        } else {
                            /**其他情况，弹出吐司*/
                            soundToastError(msg);
                            downloadError();
                        }
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybill 装车调度单中运单信息下载，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });
    }

    /**
     * This builds the request for one page of trays left to load, with a page size of 100. The
     * total flag is set on every page, and the first page's total drives the paging decision in
     * downloadDispatchTrayList.
     */
    private DispatchTrayReq getDispatchTrayBody(TaskDispatchPlan dispatchPlan, int pageIndex) {
        DispatchTrayReq dispatchTrayReq = new DispatchTrayReq();
        dispatchTrayReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        dispatchTrayReq.setCurrentOrgCode(mOrgCode);
        dispatchTrayReq.setDispatchNo(dispatchPlan.getDispatchNo());
        dispatchTrayReq.setSearchSubWaybill(false);
        dispatchTrayReq.setPageSize(100);
        dispatchTrayReq.setPageIndex(pageIndex);
        dispatchTrayReq.setTotalFlag(true);
        return dispatchTrayReq;
    }

    /**
     * 获取装车调度单中未装车托盘
     *
     * @param position 装车调度单下边标，该下边标为mDispatchTaskList的子元素下标
     */
    private void downloadDispatchTrayList(final int position) {
        final String body;
        try {
            isScan = false;
            // The list is cleared before page 1 so a repeated download does not keep trays from an
            // earlier run.
            mTrayInfoList.clear();
            body = JsonUtils.toJson(getDispatchTrayBody(mDispatchTaskList.get(position), 1));
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity&downloadDispatchTrayList 装车调度单中已出库未装车的托盘下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.queryRealTimeEnTruckTrayRecordsPage(), body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                downloadError();
            }

            @Override
            public void onResponse(String resultStr) {
                try {
                    ResponseBaseEntity<TaskDispatchTrayPageResp> result = GsonUtils.fromJson(resultStr, mDispatchTrayType);
                    if (result.isSuccess()) {
                        TaskDispatchTrayPageResp trayPageResp = result.getResult();
                        int total = trayPageResp.getTotal();
                        // Page 1 may return no items while the total is still positive. The null
                        // check keeps addAll from failing in that case.
                        List<TrayInfoModel> trays = trayPageResp.getItems();
                        if (trays != null && !trays.isEmpty()) {
                            mTrayInfoList.addAll(trays);
                        }
                        // The threshold 100 equals the page size in getDispatchTrayBody and the
                        // divisor in downloadDispatchTrayListBatchExecute. All three must change
                        // together. Trays from page 1 are already in mTrayInfoList before the
                        // batch adds the other pages.
                        if (total > 100) {
                            /**数据超过100条，则需要多次查询*/
                            downloadDispatchTrayListBatchExecute(position, total);
                        } else if (mTrayInfoList.isEmpty()) {
                            /**没有托盘，直接下载第一页运单信息*/
                            downloadDispatchWaybillPage(position, null, 1);
                        } else {
                            downloadDispatchTrayWaybill(position, 0);
                        }
                    } else {
                        hideProgressDialog();
                        String msg = result.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = resultStr;
                        }
                        if (!TextUtils.isEmpty(msg) && (msg.contains("获取登录信息为空") || msg.contains("无效的访问令牌") || msg.contains("当前登录信息已过期"))) {
                            /**登录信息失效，弹出对话框提示用户重新登录*/
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), LoadTaskScanActivity.this, 10001);
                        } else {
                            /**其他情况，弹出吐司*/
                            soundToastError(msg);
                            downloadError();
                        }
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadDispatchTrayList 装车调度单中已出库未装车的托盘下载下载，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });
    }

    /**
     * 装车调度单下托盘超过100条，需分页多次查询
     *
     * @param position   装车调度单的下标
     * @param dataNumber 托盘数
     */
    private void downloadDispatchTrayListBatchExecute(final int position, int dataNumber) {
        final TaskDispatchPlan dispatchPlan = mDispatchTaskList.get(position);
        Log.i("LoadTaskScanActivity$downloadDispatchTrayListBatchExecute 下载开始 ");
        // Page count rounds up and must use the same page size of 100 as getDispatchTrayBody. For
        // example, 250 trays give 3 pages. Page 1 was already fetched by downloadDispatchTrayList,
        // so only pages 2 and 3 are requested here.
        final int total = DecimalUtil.divideCeiling(dataNumber, 100);
        // One count per remaining page (3 pages give a count of 2). This method is only reached
        // when the total is over 100, so the count is at least 1. Every path in the worker below
        // must count down exactly once, or the await further down blocks for the full timeout.
        final CountDownLatch latch = new CountDownLatch(total - 1);
        ThreadPoolManager mTheadPool = ThreadPoolManager.getInstance();
        final String url = Common.queryRealTimeEnTruckTrayRecordsPage();
        // The loop starts at i = 1 and sends pageNo = i + 1, so pages 2..total are requested in
        // parallel on the shared pool.
        for (int i = 1; i < total; i++) {
            final int pageNo = i + 1;
            mTheadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Once any page has failed, the remaining queued pages are skipped, but they
                    // still count down so the await is released.
                    if (mDownloadTrayFailed) {
                        latch.countDown();
                        return;
                    }
                    String body;
                    try {
                        body = JsonUtils.toJson(getDispatchTrayBody(dispatchPlan, pageNo));
                    } catch (Exception e) {
                        Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayListBatchExecute 装车调度单中已出库未装车的托盘下载异常：%s", e.toString()));
                        latch.countDown();
                        mDownloadTrayFailed = true;
                        return;
                    }
                    OkHttpUtils.getInstance().doPostForJsonSync(LoadTaskScanActivity.this, url, body, new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException e) {
                            Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayListBatchExecute 装车调度单中已出库未装车的托盘下载异常：%s", e.toString()));
                            latch.countDown();
                            mDownloadTrayFailed = true;
                        }

                        @Override
                        public void onResponse(String resultStr) {
                            try {
                                // A response that arrives after another page has failed is
                                // dropped. The finally block still counts it down.
                                if (!mDownloadTrayFailed) {
                                    ResponseBaseEntity<TaskDispatchTrayPageResp> result = GsonUtils.fromJson(resultStr, mDispatchTrayType);
                                    if (result.isSuccess()) {
                                        TaskDispatchTrayPageResp trayPageResp = result.getResult();
                                        // Several pool threads append to mTrayInfoList here, so
                                        // trays arrive in no fixed page order.
                                        mTrayInfoList.addAll(trayPageResp.getItems());
                                    } else {
                                        String msg = result.getMsg();
                                        if (msg == null || msg.length() == 0) {
                                            msg = resultStr;
                                        }
                                        mDownloadTrayFailed = true;
                                        Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayListBatchExecute 装车调度单中已出库未装车的托盘下载下载，数据解析失败:%s", msg));
                                    }
                                }
                            } catch (Exception e) {
                                mDownloadTrayFailed = true;
                                Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayListBatchExecute 装车调度单中已出库未装车的托盘下载下载，数据解析失败:%s", e.toString()));
                            } finally {
                                latch.countDown();
                            }
                        }
                    });
                }
            });
        }
        try {
            // This blocks the thread that handled the first page's response for up to 10 minutes,
            // until every page has counted down.
            latch.await(10, TimeUnit.MINUTES);
            Log.i("LoadTaskScanActivity$downloadDispatchTrayListBatchExecute 下载结束 ");
            // The shared failure flag is reset after it is read, so the next download does not
            // skip its pages from the start.
            if (mDownloadTrayFailed) {
                hideProgressDialog();
                downloadError();
                mDownloadTrayFailed = false;
            } else {
                downloadDispatchTrayWaybill(position, 0);
            }
        } catch (Exception e) {
            hideProgressDialog();
            downloadError();
            mDownloadTrayFailed = false;
        }
    }

    /**
     * This builds the request for one tray's records, with a page size of 200. The operation is
     * CALCULATE_NEXT_ORG, and the stock search and paging flags are both on.
     */
    private QueryTrayInfoPageReq getDispatchTrayWaybillBody(String trayNo, int pageIndex) {
        QueryTrayInfoPageReq dispatchTrayRecordPageReq = new QueryTrayInfoPageReq();
        dispatchTrayRecordPageReq.setTrayNo(trayNo);
        dispatchTrayRecordPageReq.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
        dispatchTrayRecordPageReq.setOrgCode(mOrgCode);
        dispatchTrayRecordPageReq.setOrgName(mOrgName);
        dispatchTrayRecordPageReq.setPageFlag(true);
        dispatchTrayRecordPageReq.setPageIndex(pageIndex);
        dispatchTrayRecordPageReq.setPageSize(200);
        dispatchTrayRecordPageReq.setSearchStockFlag(true);
        return dispatchTrayRecordPageReq;
    }


}
