package com.valretro.pdaunity.activity.taskLoad;

import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanSubWaybillResp;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanWaybillPageResp;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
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

    /**
     * Holds the keys of rows already written for the current plan. Its contents change only inside
     * the synchronized save methods, and volatile covers only the reference.
     */
    private volatile Set<String> mDownloadWaybillSet;

    /**
     * Set by any page task and read by the other tasks and by the waiting thread. It is reset to
     * false after each failed download is reported.
     */
    private volatile boolean mDownloadFailed;

    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillPageResp>> mDispatchWaybillType;
    /**
     * Gson needs the full generic type to build the nested result objects.
     */
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>> mTaskDispatchPlanSubWaybillRespType;







    /**
     * 并行下载调度单运单的剩余分页，完成后继续下载运单子单
     */
    private void downloadDispatchWaybillPageExecutor(int position, int totalPage) {

        final TaskDispatchPlan dispatchPlan = mDispatchTaskList.get(position);
        Log.i("LoadTaskScanActivity$downloadDispatchWaybillPageExecutor 下载开始 ");

        // One count per page from 2 to totalPage, since page 1 is not fetched here. totalPage must
        // be at least 1 because CountDownLatch rejects a negative count. With 1, the wait below
        // returns at once.
        CountDownLatch latch = new CountDownLatch(totalPage - 1);
        final ThreadPoolManager poolManager = ThreadPoolManager.getInstance();

        final String requestUrl = Common.queryLoadDispatchWaybillPage();

        for (int i = 1; i < totalPage; i++) {
            final int pageNo = i + 1;
            poolManager.execute(new Runnable() {
                @Override
                public void run() {
                    // After any page fails, queued tasks skip their request but still count down,
                    // which releases the waiting thread sooner.
                    if (mDownloadFailed) {
                        latch.countDown();
                        return;
                    }
                    DispatchReq dispatchReq = getDispatchWaybillReq(dispatchPlan, null, pageNo, false);

                    String requestJsonStr = JsonUtils.toJson(dispatchReq);

                    OkHttpUtils.getInstance().doPostForJsonSync(LoadTaskScanActivity.this, requestUrl, requestJsonStr, new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException e) {
                            latch.countDown();
                            mDownloadFailed = true;
                        }

                        @Override
                        public void onResponse(String day) {
                            try {
                                if (mDownloadFailed) {
                                    return;
                                }

                                ResponseBaseEntity<TaskDispatchPlanWaybillPageResp> taskRespBaseEntity = GsonUtils.fromJson(day, mDispatchWaybillType);
                                if (!taskRespBaseEntity.isSuccess()) {
                                    String errorMsg = taskRespBaseEntity.getMsg();
                                    if (errorMsg == null || errorMsg.length() == 0) {
                                        errorMsg = day;
                                    }
                                    mDownloadFailed = true;
                                    Log.e(String.format("LoadTaskScanActivity$downloadDispatchWaybillPageExecutor 调度单：%s 异常信息：%s", dispatchPlan.getDispatchNo(), errorMsg));
                                } else {
                                    TaskDispatchPlanWaybillPageResp taskResp = taskRespBaseEntity.getResult();
                                    if (taskResp != null) {
                                        List<TaskDispatchWaybill> downloadDispatchWaybillList = taskResp.getItems();
                                        if (downloadDispatchWaybillList != null && !downloadDispatchWaybillList.isEmpty()) {
                                            saveDispatchWaybillPage(downloadDispatchWaybillList, dispatchPlan);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                Log.e(String.format("LoadTaskScanActivity$downloadDispatchWaybillPageExecutor 调度单：%s 异常信息：%s", dispatchPlan.getDispatchNo(), e.toString()));
                                mDownloadFailed = true;
                            } finally {
                                // Every task must count down exactly once on every path, including
                                // the early return above and parse failures. Otherwise the wait
                                // below runs the full ten minutes.
                                latch.countDown();
                            }
                        }
                    });

                }
            });
        }
        // The await blocks the calling thread until all page tasks count down or ten minutes pass.
        // On the UI thread this would freeze the screen for the whole download.
        try {
            latch.await(10, TimeUnit.MINUTES);
            Log.i("LoadTaskScanActivity$downloadDispatchWaybillPageExecutor 下载结束 ");
            if (mDownloadFailed) {
                hideProgressDialog();
                downloadError();
                // The flag is shared by the whole download, so it is reset after the failure is
                // reported. This lets a later attempt start clean.
                mDownloadFailed=false;
            } else {
                // This plan's waybill keys are dropped once all of its pages are stored and before
                // its sub-waybills are fetched.
                mDownloadWaybillSet.clear();
                //下载运单子单页面
                downloadDispatchWaybillSubPage(position, 1, 500);
            }

        } catch (InterruptedException e) {
            hideProgressDialog();
            downloadError();
            mDownloadFailed=false;
            Log.e(String.format("LoadTaskScanActivity$downloadDispatchWaybillPageExecutor 调度单：%s 异常信息：%s", dispatchPlan.getDispatchNo(), e.toString()));
        }
    }

    /**
     * Both the sequential and the parallel sub-waybill paths use this request. Every page
     * therefore carries the same business type, org and dispatch number, and only page number and
     * size differ.
     */
    private DispatchReq getDispatchWaybillSubReq(TaskDispatchPlan dispatchPlan,int pageNo,int pageSize){
        DispatchReq dispatchReq = new DispatchReq();
        dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        dispatchReq.setCurrentOrgCode(mOrgCode);
        dispatchReq.setDispatchNo(dispatchPlan.getDispatchNo());
        dispatchReq.setPageNo(pageNo);
        dispatchReq.setPageSize(pageSize);
        return dispatchReq;
    }
    /**
     * 下载装车调度单中所有的运单子单信息
     *
     * @param position 调度单索引
     * @param pageNo   页码
     * @param pageSize 分页大小
     */
    private void downloadDispatchWaybillSubPage(int position, int pageNo, int pageSize) {
        final TaskDispatchPlan dispatchPlan;
        final String requestJsonStr;
        try {
            isScan = false;
            dispatchPlan = mDispatchTaskList.get(position);
            DispatchReq dispatchReq =getDispatchWaybillSubReq(dispatchPlan,pageNo,pageSize);
            requestJsonStr = JsonUtils.toJson(dispatchReq);
        }catch (Exception e){
            Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybillSub 装车调度单中运单子单信息下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }

        OkHttpUtils.getInstance().doPostForJsonSync( LoadTaskScanActivity.this, Common.getTaskDispatchSubWaybill, requestJsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                downloadError();
            }

            @Override
            public void onResponse(String day) {
                try {
                    ResponseBaseEntity<TaskDispatchPlanSubWaybillResp> taskRespBaseEntity = GsonUtils.fromJson(day, mTaskDispatchPlanSubWaybillRespType);
                    if (taskRespBaseEntity.isSuccess()) {
                        // A null result throws on the next line and ends in the parse-error branch
                        // below.
                        TaskDispatchPlanSubWaybillResp subWaybillResp = taskRespBaseEntity.getResult();
                        List<TaskDispatchHewb> subWaybillList = subWaybillResp.getItems();
                        saveDownloadDispatchWaybillSub(subWaybillList, dispatchPlan);
                        subWaybillResp.getTotalPage();
                        int totalCount = subWaybillResp.getTotal();
                        // A null item list counts as an empty page, which ends this plan.
                        int downloadSize = subWaybillList != null ? subWaybillList.size() : 0;
                        // A short page, or a total already covered by pageNo * pageSize, ends this
                        // plan. For example, with total 800 and pageSize 500, page 1 returns 500
                        // and 800 > 500, so page 2 is needed. Page 2 returns 300, which ends it.
                        if (downloadSize < pageSize || totalCount <= pageNo * pageSize){
                            // Plans are handled one after another. The last plan shows the scan
                            // tab on the UI thread, and any other plan starts the next plan's
                            // chain with its materials.
                            if (position == mDispatchTaskList.size() - 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //加载页面数据
                                        Log.i("装车任务 扫描页面展示");
                                        refreshShowRecyclerView();
                                        showTabScan(0);
                                        mDownloadWaybillSet.clear();
                                        Log.i("loadTaskScanActivity:initDownloadDispatchPlanWaybill 结束");
                                    }
                                });
                            } else {
                                downloadDispatcherMaterials(1 + position);
                            }
                        }else {
                            // For example, a total of 1200 at pageSize 500 gives 3 pages, so pages
                            // 2 and 3 go to the parallel executor. With 2 pages, the next page is
                            // fetched by calling this method again.
                            int totalPage = DecimalUtil.divideCeiling(totalCount, pageSize);
                            if (totalPage > 2) {
                                downloadDispatchSubWaybillPageExecutor(position, totalPage, pageSize);
                            } else {
                                downloadDispatchWaybillSubPage(position, pageNo + 1, pageSize);
                            }
                        }
                    } else {
                        hideProgressDialog();
                        String errorMsg = taskRespBaseEntity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = day;
                        }
                        // Expired-login messages open the re-login dialog with request code 10001.
                        // They return without calling downloadError.
                        if (!TextUtils.isEmpty(errorMsg) && (errorMsg.contains("获取登录信息为空") || errorMsg.contains("无效的访问令牌") || errorMsg.contains("当前登录信息已过期"))) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), LoadTaskScanActivity.this, 10001);
                            return;
                        }
                        soundToastError(errorMsg);
                        downloadError();
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybillSub 装车调度单中运单子单信息下载，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });
    }
    /**
     * 并行下载调度单运单子单的剩余分页
     */
    private void downloadDispatchSubWaybillPageExecutor( int position, int totalPage, int pageSize) {
        final TaskDispatchPlan dispatchPlan = mDispatchTaskList.get(position);
        Log.i("LoadTaskScanActivity$downloadDispatchSubWaybillPageExecutor 下载开始 ");

        // Called from downloadDispatchWaybillSubPage with totalPage > 2, so there are at least two
        // pages to wait for.
        CountDownLatch latch = new CountDownLatch(totalPage-1);
        final ThreadPoolManager poolManager = ThreadPoolManager.getInstance();

        final String requestUrl = Common.getTaskDispatchSubWaybill;

        for (int i = 1; i < totalPage; i++) {
            final int pageNumber = i + 1;
           poolManager.execute(  new Runnable() {
                @Override
                public void run() {
                    // After a failure, the remaining tasks skip their request but still count
                    // down.
                    if (mDownloadFailed) {
                        latch.countDown();
                        return;
                    }

                    DispatchReq dispatchReq =getDispatchWaybillSubReq(dispatchPlan,pageNumber,pageSize);

                    String requestJsonStr = JsonUtils.toJson(dispatchReq);

                    OkHttpUtils.getInstance().doPostForJsonSync(  LoadTaskScanActivity.this, requestUrl, requestJsonStr, new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException e) {
                            latch.countDown();
                            mDownloadFailed = true;
                        }

                        @Override
                        public void onResponse(String day) {
                            try {
                                if (mDownloadFailed) {
                                    return;
                                }

                                ResponseBaseEntity<TaskDispatchPlanSubWaybillResp> taskRespBaseEntity = GsonUtils.fromJson(day, mTaskDispatchPlanSubWaybillRespType);
                                if (taskRespBaseEntity.isSuccess()) {
                                    TaskDispatchPlanSubWaybillResp subWaybillResp = taskRespBaseEntity.getResult();
                                    List<TaskDispatchHewb> downloadSubWaybillList = subWaybillResp.getItems();
                                    saveDownloadDispatchWaybillSub(downloadSubWaybillList, dispatchPlan);
                                } else {
                                    String errorMsg = taskRespBaseEntity.getMsg();
                                    if (errorMsg == null || errorMsg.length() == 0) {
                                        errorMsg = day;
                                    }
                                    Log.e(String.format("LoadTaskScanActivity$downloadDispatchSubWaybillPageExecutor 调度单：%s 异常信息：%s", dispatchPlan.getDispatchNo(), errorMsg));
                                    mDownloadFailed = true;
                                }

                            } catch (Exception e) {
                                mDownloadFailed = true;
                            } finally {
                                // Runs on success, server error, parse error and the early return
                                // alike, so the latch always gets its count from this task.
                                latch.countDown();
                            }
                        }
                    });

                }
            });
        }
        try {
            latch.await(10, TimeUnit.MINUTES);
            Log.i("LoadTaskScanActivity$downloadDispatchSubWaybillPageExecutor 下载结束");
            if (mDownloadFailed) {
                hideProgressDialog();
                downloadError();
                mDownloadFailed = false;
            } else {
                // Same completion as the sequential path: the last plan shows the scan tab,
                // otherwise the next plan starts.
                if (position == mDispatchTaskList.size() - 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //加载页面数据
                            Log.i("装车任务 扫描页面展示");
                            refreshShowRecyclerView();
                            showTabScan(0);
                            mDownloadWaybillSet.clear();
                            Log.i("loadTaskScanActivity:initDownloadDispatchPlanWaybill 结束");
                        }
                    });
                } else {
                    downloadDispatcherMaterials(1 + position);
                }

            }
        } catch (Exception e) {
            hideProgressDialog();
            downloadError();
            mDownloadFailed = false;
        }

    }



    private synchronized void saveDispatchMaterial(List<MaterialSupplies> dispatchMaterialList, TaskDispatchPlan dispatchPlan) {
        // The plan row is saved even when it has no materials.
        PdaTaskDispatchPlanDB.saveTaskDispatchPlan(dispatchPlan);
        if (dispatchMaterialList == null || dispatchMaterialList.isEmpty()) return;
        for (MaterialSupplies dispatchMaterial : dispatchMaterialList) {
            // Downloaded materials are stored already marked with scan state 1.
            dispatchMaterial.setScanState(1);
        }
        PdaTaskDispatchMaterialScanDB.saveMaterialScanList(dispatchPlan, dispatchMaterialList);
    }


    private synchronized void saveDispatchTrayWaybillPage(List<TrayWaybillInfo> trayWaybillInfos, TaskDispatchPlan dispatchPlan) {
        if (dispatchPlan == null) return;
        String dispatchNo = dispatchPlan.getDispatchNo();
        if (TextUtils.isEmpty(dispatchNo)) return;
        if (trayWaybillInfos == null || trayWaybillInfos.isEmpty()) return;
        for (TrayWaybillInfo trayWaybillInfo : trayWaybillInfos) {
            if (trayWaybillInfo == null) continue;
            // This uses the same key layout and the same set as saveDispatchWaybillPage. An ewbNo
            // equal to a waybill number already stored for this plan is therefore skipped.
            String uniqueKey = trayWaybillInfo.getEwbNo() + dispatchNo + dispatchPlan.getOrgCode() + dispatchPlan.getScanType();
            if (!mDownloadWaybillSet.contains(uniqueKey)) {
                PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanTrayWaybill(dispatchPlan, trayWaybillInfo);
                mDownloadWaybillSet.add(uniqueKey);
            }
        }
    }

    /**
     * Runs concurrently on pool threads. Synchronized keeps the contains, save and add steps
     * together, so a waybill that appears on two pages is stored once. The other save methods
     * share the same lock.
     */
    private synchronized void saveDispatchWaybillPage(List<TaskDispatchWaybill> downloadDispatchWaybillList, TaskDispatchPlan dispatchPlan) {
        if (dispatchPlan == null) {
            return;
        }
        String dispatchNo = dispatchPlan.getDispatchNo();
        if (TextUtils.isEmpty(dispatchNo)) {
            return;
        }
        if (downloadDispatchWaybillList == null || downloadDispatchWaybillList.isEmpty()) {
            return;
        }
        for (TaskDispatchWaybill taskDispatchWaybill : downloadDispatchWaybillList) {
            if (taskDispatchWaybill == null) continue;
            // The key joins waybill number, dispatch number, org code and scan type with no
            // separator. For example, "W1" + "D9" + "755" + 1 gives "W1D97551".
            String uniqueKey = taskDispatchWaybill.getWaybillNo() + dispatchNo + dispatchPlan.getOrgCode() + dispatchPlan.getScanType();
            if (!mDownloadWaybillSet.contains(uniqueKey)) {
                PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(dispatchPlan, taskDispatchWaybill);
                mDownloadWaybillSet.add(uniqueKey);
            }
        }
    }


    @Override
    protected int contentViewId() {
        return R.layout.activity_load_task;
    }
}
