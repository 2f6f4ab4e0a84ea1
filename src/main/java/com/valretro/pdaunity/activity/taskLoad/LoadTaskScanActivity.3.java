package com.valretro.pdaunity.activity.taskLoad;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loading scan screen. It resolves a scanned tray or sub bill to one of the loaded dispatch plans,
 * then opens the tray waybill screen for it.
 */
public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {
    private List<TaskDispatchPlan> mDispatchTaskList; // 调度任务列表
    private Map<String, TaskDispatchPlan> mDispatchTaskMap;
    private boolean isSelfPickupTask;//标记此任务是否是自提任务
    private Map<String, String> mTaskPreLoadingWaybillMap; //此次任务所有的预装运单
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList;
    private volatile boolean mDownloadTrayFailed; // 下载托盘是否失败
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;

    // 读取后台当前托盘下面的所有子单号
    private void queryTrayInfoBatchExecute(final String originalData, final String scanData, final TaskDispatchWaybill dispatchWaybill, final TrayInfoModel trayModel, final boolean isTray) {
        showProgressDialog(getString(R.string.query_data_title));
        // Scanning stays blocked while the download runs. The outcomes in checkScanOperate set it
        // back to true.
        isScan = false;
        Log.i("LoadTaskScanActivity$queryTrayInfoBatchExecute 下载开始 ");
        // The shared list is reset and seeded with page 1 so that pages 2..n can be appended by
        // the pool threads.
        mTrayInfoWaybillNoList.clear();
        mTrayInfoWaybillNoList.addAll(trayModel.getWaybillNos());
        final String trayNo = trayModel.getTrayNo();
        // Page size is 200 and the first page already came with trayModel, so only pages
        // 2..pageCount are fetched here. For example, a totalCount of 450 gives 3 pages, so two
        // requests are sent for pages 2 and 3.
        final int pageCount = DecimalUtil.divideCeiling(trayModel.getTotalCount(), 200);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The latch count equals the number of pool tasks, so each task must count down
                // exactly once on every path. These paths are the early skip, a build error,
                // onFailure, and the finally block in onResponse.
                final CountDownLatch latch = new CountDownLatch(pageCount - 1);
                ThreadPoolManager pool = ThreadPoolManager.getInstance();
                final String requestUrl = Common.queryTrayHewbListInfo;
                for (int i = 1; i < pageCount; i++) {
                    final int pageNo = i + 1;
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mDownloadTrayFailed) {
                                latch.countDown();
                                return;
                            }
                            String body;
                            try {
                                QueryTrayInfoPageReq pageReq = new QueryTrayInfoPageReq();
                                pageReq.setTrayNo(trayNo);
                                pageReq.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
                                pageReq.setOrgCode(mOrgCode);
                                pageReq.setOrgName(mOrgName);
                                pageReq.setPageFlag(true);
                                pageReq.setPageIndex(pageNo);
                                pageReq.setPageSize(200);
                                pageReq.setSearchStockFlag(true);
                                body = JsonUtils.toJson(pageReq);
                            } catch (Exception ex) {
                                Log.e(String.format("LoadTaskScanActivity$queryTrayInfoBatchExecute 查询托盘信息:%s", ex.toString()));
                                latch.countDown();
                                mDownloadTrayFailed = true;
                                return;
                            }
                            // This is the synchronous call, so the pool task blocks until the
                            // callback has run. The countDown calls in the callback therefore
                            // belong to this task.
                            OkHttpUtils.getInstance().doPostForJsonSync(LoadTaskScanActivity.this, requestUrl, body, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException error) {
                                    Log.e(String.format("LoadTaskScanActivity$queryTrayInfoBatchExecute 查询托盘信息:%s", error.toString()));
                                    latch.countDown();
                                    mDownloadTrayFailed = true;
                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Returning here still passes through the finally block,
                                        // so the latch is counted down. Once any page has failed,
                                        // later responses are dropped.
                                        if (mDownloadTrayFailed) {
                                            return;
                                        }
                                        // 返回数据
                                        ResponseBaseEntity<TrayInfoModel> result = GsonUtils.fromJson(response, mTrayInfoModelType);
                                        if (!result.isSuccess()) {
                                            String msg = result.getMsg();
                                            if (TextUtils.isEmpty(msg)) {
                                                msg = response;
                                            }
                                            mDownloadTrayFailed = true;
                                            Log.e(String.format("LoadTaskScanActivity$queryTrayInfoBatchExecute 查询托盘信息:%s", msg));
                                        } else {
                                            TrayInfoModel newTrayModel = result.getResult();
                                            // A null or empty page is treated as success: nothing
                                            // is added and no failure is flagged.
                                            if (newTrayModel == null || newTrayModel.getWaybillNos() == null) {
                                                return;
                                            }
                                            List<TrayWaybillInfo> list = newTrayModel.getWaybillNos();
                                            if (list.isEmpty()) {
                                                return;
                                            }
                                            mTrayInfoWaybillNoList.addAll(list);
                                        }
                                    } catch (Exception ex) {
                                        mDownloadTrayFailed = true;
                                        Log.e(String.format("LoadTaskScanActivity$queryTrayInfoBatchExecute 查询托盘信息:%s", ex.toString()));
                                    } finally {
                                        latch.countDown();
                                    }
                                }
                            });
                        }
                    });
                }
                try { // 等待线程执行完成
                    // The wait is capped at ten minutes, after which the outcome is handled on the
                    // UI thread.
                    latch.await(10, TimeUnit.MINUTES);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDownloadTrayFailed) {
                                final String title = String.format("查询%s所在托盘信息失败", originalData);
                                final String message = String.format("查询%s托盘信息失败", originalData);
                                // isTray chooses the wording: a tray number was scanned, or a sub
                                // bill whose tray was looked up.
                                CustomDialog.showDialogDiyMessage(isTray ? message : title, getString(R.string.rational_btn), LoadTaskScanActivity.this, 10013);
                                soundError();
                                // The failure flag is shared by all downloads, so it is reset here
                                // or the next tray download would be skipped at once.
                                mDownloadTrayFailed = false;
                            } else {
                                // The tray's own list is replaced by the merged list of all pages
                                // before it is checked.
                                trayModel.setWaybillNos(mTrayInfoWaybillNoList);
                                checkScanOperate(originalData, scanData, dispatchWaybill, trayModel);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.e(String.format("LoadTaskScanActivity$queryTrayInfoBatchExecute 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(ex)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String title = String.format("查询%s所在托盘信息失败", originalData);
                            final String message = String.format("查询%s托盘信息失败", originalData);
                            CustomDialog.showDialogDiyMessage(isTray ? message : title, getString(R.string.rational_btn), LoadTaskScanActivity.this, 10013);
                            soundError();
                            mDownloadTrayFailed = false;
                        }
                    });
                } finally {
                    // This runs on the worker thread on every path, including the exception path.
                    hideProgressDialog();
                    Log.i("LoadTaskScanActivity$queryTrayInfoBatchExecute 结束");
                }
            }
        }).start();
    }

    // 校验托内子单的扫描状态和下一站，并匹配调度任务
    private void checkScanOperate(String originalData, String scanData, TaskDispatchWaybill dispatchWaybill, TrayInfoModel trayInfoModel) {
        List<TrayWaybillInfo> trayInfoWaybillNoList = trayInfoModel.getWaybillNos();
        // Distinct waybill numbers in the tray. The count is used later to decide whether the
        // scanned waybill's own dispatch plan can be used.
        Set<String> ewBillNos = new HashSet<>();
        List<String> hewbNos = new ArrayList<>();
        List<String> nextOrgCodeList = new ArrayList<>();
        // The maps serve both for de-duplication and for name lookup, while the lists keep
        // first-seen order. For example, next orgs A, B, A give the list [A, B].
        Map<String, String> nextOrgCodeMap = new HashMap<>();
        List<String> endOrgCodeList = new ArrayList<>();
        Map<String, String> endOrgCodeMap = new HashMap<>();
        boolean containsScanned = false;
        String scannedDispatchNo = null;
        for (TrayWaybillInfo tray : trayInfoWaybillNoList) {
            String waybillNo = tray.getHewbNo();
            String nextOrgCode = tray.getNextOrgCode();
            String nextOrgName = tray.getNextOrgName();
            if (!TextUtils.isEmpty(nextOrgCode)) {
                if (!nextOrgCodeMap.containsKey(nextOrgCode)) {
                    nextOrgCodeList.add(nextOrgCode);
                    nextOrgCodeMap.put(nextOrgCode, nextOrgName);
                }
            }
            String endOrgCode = tray.getEndOrgCode();
            String endOrgName = tray.getEndOrgName();
            if (!TextUtils.isEmpty(endOrgCode)) {
                if (!endOrgCodeMap.containsKey(endOrgCode)) {
                    endOrgCodeList.add(endOrgCode);
                    endOrgCodeMap.put(endOrgCode, endOrgName);
                }
            }
            TaskDispatchHewb bill = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchListWabyillSub(mDispatchTaskList, waybillNo, 22, mOrgCode);
            //如果托盘内包含有扫描了装车的子单号
            if (bill != null) {
                int state = bill.getScanState(22);
                // A sub bill already scanned for loading stops the whole tray. The last such sub
                // bill's dispatch number is kept on the tray model.
                if (state == 1) { //扫描装车
                    scannedDispatchNo = bill.getDispatchNo();
                    containsScanned = true;
                    hewbNos.add(waybillNo);
                }
            }
            String ewBillNo = tray.getEwbNo();
            if (!TextUtils.isEmpty(ewBillNo)) {
                ewBillNos.add(ewBillNo);
            }
        }
        if (containsScanned) {
            String message;
            int size = hewbNos.size();
            // With one hit the sub bill number is shown; with several, only the count is shown.
            if (size > 1) {
                message = String.format("有%d件已扫描装车", size);
            } else {
                message = String.format("%s已扫描装车", hewbNos.get(0));
            }
            String failMessage = String.format("%s拖内子单%s,请使用托内子单管理剔除", originalData, message);
            if (dispatchWaybill != null) {
                failMessage = String.format("%s子单所在托%s内的子单%s,请使用托内子单管理剔除", originalData, trayInfoModel.getTrayNo(), message);
            }
            trayInfoModel.setDispatchNo(scannedDispatchNo);
            mTrayInfoWaybillNoList.clear();
            soundToastError(failMessage);
            isScan = true;
            return;
        }
        // All sub bills in a tray must share one next station, otherwise the tray has to be split
        // first.
        if (nextOrgCodeList.size() > 1) {
            String message = "拖内子单有多个下一站，请拆托后扫描装车";
            CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), this, 10006);
            mTrayInfoWaybillNoList.clear();
            return;
        }
        // No sub bill carries a next org, so the tray-level next org is used instead. It may be
        // empty, and then the name shown later may be null.
        if (nextOrgCodeList.isEmpty()) {
            String nextOrgCode = trayInfoModel.getNextOrgCode();
            String nextOrgName = trayInfoModel.getNextOrgName();
            nextOrgCodeList.add(nextOrgCode);
            nextOrgCodeMap.put(nextOrgCode, nextOrgName);
        }
        String mNextOrgCodeStr = nextOrgCodeList.get(0);
        String mNextOrgNameStr = nextOrgCodeMap.get(mNextOrgCodeStr);
        TaskDispatchPlan planInfo = null;

        // 找到任务
        for (TaskDispatchPlan dispatchPlan : mDispatchTaskList) {
            List<TaskFrontNextOrg> frontNextOrgList = dispatchPlan.getNextOrgInfoList();
            if (frontNextOrgList != null && !frontNextOrgList.isEmpty()) {
                if (endOrgCodeList.size() == 1) {
                    String endOrgCode = endOrgCodeList.get(0);
                    String endOrgName = endOrgCodeMap.get(endOrgCode);
                    if (RegexTool.flowDispatchOrgExist(frontNextOrgList, endOrgCode)) {
                        trayInfoModel.setShowNextOrgCode(trayInfoModel.getNextOrgCode());
                        trayInfoModel.setShowNextOrgName(trayInfoModel.getNextOrgName());
                        trayInfoModel.setNextOrgCode(endOrgCode);
                        trayInfoModel.setNextOrgName(endOrgName);
                        planInfo = dispatchPlan;
                        break;
                    } else if (RegexTool.flowDispatchOrgExist(frontNextOrgList, mNextOrgCodeStr)) {
                        String oldCode = trayInfoModel.getNextOrgCode();
                        String oldName = trayInfoModel.getNextOrgName();
                        if (!TextUtils.isEmpty(mNextOrgCodeStr)) {
                            trayInfoModel.setShowNextOrgCode(oldCode);
                            trayInfoModel.setShowNextOrgName(oldName);
                            trayInfoModel.setNextOrgCode(mNextOrgCodeStr);
                            trayInfoModel.setNextOrgName(mNextOrgNameStr);
                        }
                        planInfo = dispatchPlan;
                        break;
                    }
                } else {
                    if (RegexTool.flowDispatchOrgExist(frontNextOrgList, mNextOrgCodeStr)) {
                        String oldCode = trayInfoModel.getNextOrgCode();
                        String oldName = trayInfoModel.getNextOrgName();
                        if (!TextUtils.isEmpty(mNextOrgCodeStr)) {
                            trayInfoModel.setShowNextOrgCode(oldCode);
                            trayInfoModel.setShowNextOrgName(oldName);
                            trayInfoModel.setNextOrgCode(mNextOrgCodeStr);
                            trayInfoModel.setNextOrgName(mNextOrgNameStr);
                        }
                        planInfo = dispatchPlan;
                        break;
                    }
                }
            }
        }
        // Second pass, using the same rules as the first, but over the two-level site lists. It is
        // reached only when no next-org list matched.
        if (planInfo == null) { // 找到任务
            for (TaskDispatchPlan dispatchPlan : mDispatchTaskList) {
                List<TaskFrontNextOrg> stageOrgList = dispatchPlan.getTwoLevelSiteOrgList();
                if (stageOrgList != null && !stageOrgList.isEmpty()) {
                    if (endOrgCodeList.size() == 1) {
                        String endOrgCode = endOrgCodeList.get(0);
                        String endOrgName = endOrgCodeMap.get(endOrgCode);
                        if (RegexTool.flowDispatchOrgExist(stageOrgList, endOrgCode)) {
                            trayInfoModel.setShowNextOrgCode(trayInfoModel.getNextOrgCode());
                            trayInfoModel.setShowNextOrgName(trayInfoModel.getNextOrgName());
                            trayInfoModel.setNextOrgCode(endOrgCode);
                            trayInfoModel.setNextOrgName(endOrgName);
                            planInfo = dispatchPlan;
                            break;
                        } else if (RegexTool.flowDispatchOrgExist(stageOrgList, mNextOrgCodeStr)) {
                            String oldCode = trayInfoModel.getNextOrgCode();
                            String oldName = trayInfoModel.getNextOrgName();
                            trayInfoModel.setShowNextOrgCode(oldCode);
                            trayInfoModel.setShowNextOrgName(oldName);
                            trayInfoModel.setNextOrgCode(mNextOrgCodeStr);
                            trayInfoModel.setNextOrgName(mNextOrgNameStr);
                            planInfo = dispatchPlan;
                            break;
                        }
                    } else {
                        if (RegexTool.flowDispatchOrgExist(stageOrgList, mNextOrgCodeStr)) {
                            String oldCode = trayInfoModel.getNextOrgCode();
                            String oldName = trayInfoModel.getNextOrgName();
                            if (!TextUtils.isEmpty(mNextOrgCodeStr)) {
                                trayInfoModel.setShowNextOrgCode(oldCode);
                                trayInfoModel.setShowNextOrgName(oldName);
                                trayInfoModel.setNextOrgCode(mNextOrgCodeStr);
                                trayInfoModel.setNextOrgName(mNextOrgNameStr);
                            }
                            planInfo = dispatchPlan;
                            break;
                        }
                    }
                }
            }
        }
        // Last fallback: when all sub bills belong to one waybill and the scan came from a known
        // dispatch waybill, that waybill's own dispatch plan is used.
        if (planInfo == null && ewBillNos.size() == 1 && dispatchWaybill != null) {//根据原始单号匹配运单的调度任务
            planInfo = mDispatchTaskMap.get(dispatchWaybill.getDispatchNo());
        }
        // No plan matched. The shared list is cleared and scanning is re-enabled so the next scan
        // starts fresh.
        if (planInfo == null) {
            ewBillNos.clear();
            String message = String.format("调度单下一站中未包含%s，请确认", mNextOrgNameStr);
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, message);
            isScan = true;
            mTrayInfoWaybillNoList.clear();
            return;
        }
        trayOperate(originalData, trayInfoModel, planInfo);
    }

    private void trayOperate(String originalData, TrayInfoModel trayInfoModel, TaskDispatchPlan planInfo) {
        String trayNo = trayInfoModel.getTrayNo();
        // This runs before the self-pickup check, so a tray rejected below is left with no local
        // record for this plan.
        PdaTrayDB.deleteTray(trayNo,planInfo, mOrgCode);
        if (isSelfPickupTask) {//如果是自提任务
            List<TrayWaybillInfo> mWaybillNos = trayInfoModel.getWaybillNos();
            if (mWaybillNos != null && !mWaybillNos.isEmpty()) {
                boolean selfPickup = false;
                // For a self-pickup task, every waybill in the tray must be among this task's
                // preloaded waybills. Sub bills without a waybill number are ignored.
                for (TrayWaybillInfo to: mWaybillNos){
                    String ewbNo = to.getEwbNo();
                    if (!TextUtils.isEmpty(ewbNo)){
                        if (!mTaskPreLoadingWaybillMap.containsKey(ewbNo)) {
                            selfPickup = true;
                            break;
                        }
                    }
                }
                if (selfPickup){
                    soundToastError("存在非自提运单，请先拆托");
                    isScan = true;
                    return;
                }
            }
        }
        // The tray is saved under the matched plan before the next screen opens, and that screen
        // is given only the tray number to find it.
        PdaTrayDB.saveTray(trayInfoModel, planInfo);
        startScanTray(originalData,trayInfoModel, planInfo);
    }

    private void startScanTray(String originalData,TrayInfoModel trayInfoModel, TaskDispatchPlan planInfo) {
        // The shared list is cleared and scanning re-enabled before leaving, so the same state
        // applies when the result comes back.
        mTrayInfoWaybillNoList.clear();
        isScan = true;
        PdaSite site = new PdaSite();
        site.setOrgCode(trayInfoModel.getNextOrgCode());
        site.setOrgName(trayInfoModel.getNextOrgName());
        String trayNo = trayInfoModel.getTrayNo();
        Intent intent = new Intent(LoadTaskScanActivity.this, LoadTrayWaybillActivity.class);
        intent.putExtra("trayNo", trayNo);
        // The scanned code is passed on only when it is a sub bill. A scanned tray number does not
        // set it.
        if (RegexTool.isSonBill(originalData, LoadTaskScanActivity.this)){
            intent.putExtra("scanData", originalData);
        }
        // The show site is set only when the next org was replaced during plan matching, so the
        // original station can still be displayed.
        if (!TextUtils.isEmpty(trayInfoModel.getShowNextOrgCode())) {
            TaskFrontNextOrg showSite = new TaskFrontNextOrg();
            showSite.setOrgCode(trayInfoModel.getShowNextOrgCode());
            showSite.setOrgName(trayInfoModel.getShowNextOrgName());
            intent.putExtra("PdaShowSite", showSite);
        }
        intent.putExtra("PdaSite", site);
        intent.putExtra("planInfo", planInfo);
        // Only tray numbers that match isWithTrayUnBind carry the material data and the full
        // dispatch plan list.
        if (RegexTool.isWithTrayUnBind(trayNo)) {
            intent.putExtra("material_planInfo", (Serializable) mDispatchTaskList);
            MaterialSupplies supplies = new MaterialSupplies();
            supplies.setMaterialNo(trayNo);
            supplies.setTypeName(trayInfoModel.getTypeName());
            supplies.setTypeCode(trayInfoModel.getTypeCode());
            supplies.setSupplierName(trayInfoModel.getSupplierName());
            intent.putExtra("source", supplies);
        }
        // Request code 10004 identifies this screen's result when it returns.
        startActivityForResult(intent, 10004);
    }
}
