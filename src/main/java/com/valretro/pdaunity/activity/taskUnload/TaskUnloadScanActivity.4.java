package com.valretro.pdaunity.activity.taskUnload;

import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchPlanWaybill;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 实操卸车
 */
public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {

    private int mScanType;
    private List<String> mUnloadWaybillHewbList;
    /**
     * 托盘包含的运单列表
     */
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList;
    /**
     * Set by any page task on failure. It is reset when a query starts and after the failure
     * dialog is shown.
     */
    private volatile boolean mDownloadTrayFailed;
    private Map<String, MaterialSupplies> mMaterialMap;
    private List<TaskDispatchPlan> mDispatchListInfo;
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;

    private volatile Map<String, TaskDispatchPlan> mSubWaybillDispatchMap;

    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybill>> mTaskDispatchPlanWaybillType;

    /**
     * 根据运单号查询托盘批量处理
     */
    private void queryTrayInfoBatch(int totalCount, TrayInfoModel data, boolean isTray, String title) {
        showProgressDialog(getString(R.string.query_data_title));
        mDownloadTrayFailed = false;
        // The first page's waybills come inside data itself; later pages are appended to the same
        // list by the pool threads.
        mTrayInfoWaybillNoList.addAll(data.getWaybillNos());
        String trayNo = data.getTrayNo();
        // Page size 200 must match setPageSize(200) below. For example, a totalCount of 450 gives
        // 3 pages; page 1 already arrived with data, so only pages 2 and 3 are requested here.
        int pageCount = DecimalUtil.divideCeiling(totalCount, 200);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("TaskUnloadScanActivity$queryTrayInfoBatch 下载开始 ");
                // One count per extra page, because the first page is not fetched again. Every
                // path of a page task must count down once, or the await below waits for the full
                // timeout.
                CountDownLatch latch = new CountDownLatch(pageCount - 1);
                ThreadPoolManager manager = ThreadPoolManager.getInstance();
                String url = Common.queryTrayHewbListInfo;
                for (int i = 1; i < pageCount; i++) {
                    // Page indexes are 1-based, so a loop index of 1 asks for page 2.
                    int pageNo = i + 1;
                    manager.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mDownloadTrayFailed) {
                                latch.countDown();
                            }
                            String jsonRes;
                            try {
                                QueryTrayInfoPageReq req = new QueryTrayInfoPageReq();
                                req.setTrayNo(trayNo);
                                req.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
                                req.setOrgCode(mOrgCode);
                                req.setOrgName(mOrgName);
                                req.setPageFlag(true);
                                req.setPageIndex(pageNo);
                                req.setPageSize(200);
                                req.setSearchStockFlag(false);
                                jsonRes = JsonUtils.toJson(req);
                            } catch (Exception e) {
                                mDownloadTrayFailed = true;
                                latch.countDown();
                                Log.e(String.format("TaskUnloadScanActivity$queryTrayInfoBatch 托盘信息下载:%s", e.toString()));
                                return;
                            }

                            OkHttpUtils.getInstance().doPostForJsonSync(TaskUnloadScanActivity.this, url, jsonRes, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException e) {
                                    mDownloadTrayFailed = true;
                                    latch.countDown();
                                }

                                @Override
                                public void onResponse(String json) {
                                    try {
                                        // Once any page has failed, later responses are dropped,
                                        // but they still count the latch down in the finally
                                        // block.
                                        if (!mDownloadTrayFailed) {
                                            ResponseBaseEntity<TrayInfoModel> entity = GsonUtils.fromJson(json, mTrayInfoModelType);
                                            if (!entity.isSuccess()) {
                                                String errorInfo = entity.getMsg();
                                                if (errorInfo == null || errorInfo.length() == 0) {
                                                    errorInfo = json;
                                                }
                                                Log.e(String.format("TaskUnloadScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, errorInfo));
                                                mDownloadTrayFailed = true;
                                            } else {
                                                TrayInfoModel trayInfo = entity.getResult();
                                                // An empty page result adds nothing and is not
                                                // counted as a failure. The finally block still
                                                // releases the latch after this early return.
                                                if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo())) {
                                                    return;
                                                }
                                                List<TrayWaybillInfo> list = trayInfo.getWaybillNos();
                                                if (list != null && !list.isEmpty()) {
                                                    mTrayInfoWaybillNoList.addAll(list);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(String.format("TaskUnloadScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                                        mDownloadTrayFailed = true;
                                    } finally {
                                        latch.countDown();
                                    }
                                }
                            });
                        }
                    });
                }
                try {
                    // Waits up to 10 minutes. After that it goes on with whatever pages have
                    // arrived, unless a page set the failure flag.
                    latch.await(10, TimeUnit.MINUTES);
                    if (!mDownloadTrayFailed) {
                        data.setWaybillNos(mTrayInfoWaybillNoList);
                        boolean finalIsExist = false;
                        // If any waybill on the tray was already unloaded in this session, or is
                        // marked scanned in the local dispatch data, the tray goes straight to
                        // tray scanning and no dialog is shown.
                        for (TrayWaybillInfo info : mTrayInfoWaybillNoList) {
                            String entityNo = info.getHewbNo();
                            if (mUnloadWaybillHewbList.contains(entityNo)) {
                                finalIsExist = true;
                                break;
                            }
                            TaskDispatchHewb model = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, entityNo);
                            if (model != null && model.getScanState(mScanType) == 1) {
                                finalIsExist = true;
                                break;
                            }
                        }
                        boolean finalExist = finalIsExist;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalExist) {
                                    trayScanWaybill(trayNo);
                                    return;
                                }

                                // Collects distinct next-org codes in first-seen order. orgName
                                // ends up holding the name that belongs to the last new code
                                // found.
                                List<String> listUniqueNextOrgCode = new ArrayList<>();
                                String orgName = null;
                                for (TrayWaybillInfo info : mTrayInfoWaybillNoList) {
                                    String code = info.getNextOrgCode();
                                    if (listUniqueNextOrgCode.contains(code)) {
                                        continue;
                                    }
                                    listUniqueNextOrgCode.add(code);
                                    orgName = info.getNextOrgName();
                                }
                                data.setCurNextOrgName(orgName);
                                data.setCurNextOrgCode(listUniqueNextOrgCode.get(0));
                                // A tray matching isWithTrayUnBind is still operated when its
                                // waybills have several next stops, but with the next org cleared
                                // so no single stop is implied.
                                if (RegexTool.isWithTrayUnBind(trayNo)) {
                                    if (listUniqueNextOrgCode.size() > 1) {
                                        data.setCurNextOrgName(null);
                                        data.setCurNextOrgCode(null);
                                    }
                                    trayOperate(trayNo, data);
                                } else {
                                    // A tray that does not match must have a single next stop for
                                    // a one-step unload. Otherwise the user is asked to regroup
                                    // and scan each item.
                                    if (listUniqueNextOrgCode.size() > 1) {
                                        soundError();
                                        CustomDialog.showDialogDiyThreeMessage("当前物资绑定单号有多个下一站，需逐票卸车扫描，是否重新集货？", getString(R.string.confirm), getString(R.string.cancel), TaskUnloadScanActivity.this, 10003, data);
                                    } else {
                                        soundError();
                                        CustomDialog.showDialogDiyThreeMessage(!isTray ? String.format("%s子单与物资%s绑定关系，是否逐件扫描？", title, data.getTrayNo()) : "物资和子单有绑定关系，是否逐件扫描", "逐件扫描", "一键卸车", TaskUnloadScanActivity.this, 10004, data);
                                    }
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = String.format("查询%s所在托盘信息失败", title);
                                CustomDialog.showDialogDiyMessage(!isTray ? message : String.format("查询%s托盘信息失败", title), getString(R.string.rational_btn), TaskUnloadScanActivity.this, 10013);
                                soundError();
                                // Resets the shared list and flag so the next tray query starts
                                // empty.
                                mTrayInfoWaybillNoList.clear();
                                mDownloadTrayFailed = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = String.format("查询%s所在托盘信息失败", title);
                            CustomDialog.showDialogDiyMessage(!isTray ? message : String.format("查询%s托盘信息失败", title), getString(R.string.rational_btn), TaskUnloadScanActivity.this, 10013);
                            soundError();
                            mDownloadTrayFailed = false;
                        }
                    });
                } finally {
                    // Runs on this background thread whatever the outcome, including after a
                    // failed or timed-out wait.
                    hideProgressDialog();
                    Log.i("TaskUnloadScanActivity$queryTrayInfoBatch 结束");
                }
            }
        }).start();
    }

    /***********************************************基础资料***********************************************/

    /**
     * 进行调度单任务数据下载
     */
    private void initDownloadDispatch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("initDownloadDispatch进行调度单任务数据下载:  开始");
                // Scanning stays blocked while the download chain runs. Error paths turn it back
                // on.
                isScan = false;
                showProgressDialog(getString(R.string.download_data_title));
                // In-memory maps and per-dispatch history are cleared first, so data from an
                // earlier download cannot mix with the new one.
                mWaybillNoMap.clear();
                mSubWaybillDispatchMap.clear();
                mMaterialMap.clear();
                for (TaskDispatchPlan info : mDispatchListInfo) {
                    clearHistoryData(info);
                }
                // Starts the chain at the first dispatch. Each success triggers the next.
                downloadDispatchInfo(0);
            }
        }).start();
    }

    /**
     * 异步下载调度单
     */
    private void downloadDispatchWaybill(int position) {
        String jsonReq;
        TaskDispatchPlan model;
        try {
            isScan = false;
            model = mDispatchListInfo.get(position);
            DispatchReq req = new DispatchReq();
            req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            req.setCurrentOrgCode(mOrgCode);
            req.setSearchSubWaybill(false);
            req.setDispatchNo(model.getDispatchNo());
            jsonReq = JsonUtils.toJson(req);
        } catch (Exception e) {
            // No request is in flight at this point, so scanning is re-enabled here rather than in
            // the callbacks.
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行调度单任务数据下载:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getTaskDispatchWaybill, jsonReq, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybill调度单：%s 异常信息：%s", model.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                downloadError();
            }

            @Override
            public void onResponse(String json) {
                try {
                    ResponseBaseEntity<TaskDispatchPlanWaybill> entity = GsonUtils.fromJson(json, mTaskDispatchPlanWaybillType);
                    if (entity.isSuccess()) {
                        TaskDispatchPlanWaybill data = entity.getResult();
                        // Results are saved before the next request is made, so the maps are
                        // complete when the sub-waybill step begins.
                        saveDownloadDispatchResult(data, model);
                        if (position == mDispatchListInfo.size() - 1) {
                            downloadDispatchSubWaybill(0, 1, 300);
                        } else {
                            downloadDispatchWaybill(position + 1);
                        }
                    } else {
                        String errorInfo = entity.getMsg();
                        if (errorInfo == null || errorInfo.length() == 0) {
                            errorInfo = json;
                        }
                        Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybill调度单：%s 异常信息：%s", model.getDispatchNo(), errorInfo));
                        downloadError();
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybill调度单：%s 异常信息：%s", model.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    downloadError();
                }
            }
        });

    }

    /**
     * A null result saves nothing, and the caller still moves on to the next dispatch.
     */
    private void saveDownloadDispatchResult(TaskDispatchPlanWaybill data, TaskDispatchPlan model) {
        if (data == null) {
            return;
        }
        model.setFrontNextOrgList(data.getDispatchInfo().getFrontOrgInfoList());
        saveDispatchWaybill(data.getWaybillTaskList(), model);
        saveDispatchMaterial(data.getMaterialInfoList(), model);
        // The plan row is written after its waybills and materials have been saved.
        PdaTaskDispatchPlanDB.saveTaskDispatchPlan(model);
    }

    /********************************************保存调度数据***********************************************/

    /**
     * 保存调度单中的运单列表
     */
    private synchronized void saveDispatchWaybill(List<TaskDispatchWaybill> list, TaskDispatchPlan plan) {
        if (list == null || list.isEmpty()) {
            return;
        }
        PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybillList(plan, list);
        for (TaskDispatchWaybill info : list) {
            String waybillNo = info.getWaybillNo();
            mWaybillNoMap.put(waybillNo, info);
        }
    }

    /**
     * 保存调度单中的物资列表
     */
    private void saveDispatchMaterial(List<MaterialSupplies> list, TaskDispatchPlan plan) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (MaterialSupplies info : list) {
            // Any arrived scan count marks the item scanned. For example, 2 pieces gives 1 and 0
            // pieces gives 0.
            info.setScanState(info.getArriveScanPiece() > 0 ? 1 : 0);
            String materialNo = info.getMaterialNo();
            // Across dispatches, a material already in the map as scanned (state 1) is kept. An
            // unscanned or null entry is replaced by the newer one.
            if (mMaterialMap.containsKey(materialNo)) {
                MaterialSupplies model = mMaterialMap.get(info.getMaterialNo());
                if (model == null || model.getScanState() == 0) {
                    mMaterialMap.put(info.getMaterialNo(), info);
                }
            } else {
                mMaterialMap.put(info.getMaterialNo(), info);
            }
        }
        // The whole list is written for this plan, including items that were not put into the map.
        PdaTaskDispatchMaterialScanDB.saveMaterialScanList(plan, list);
    }
}
