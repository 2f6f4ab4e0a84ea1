package com.valretro.pdaunity.activity.taskUnload;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.TrayUnloadReq;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code of the dialog shown when the batch download fails.
     */
    private static final int DIALOG_REQUEST_NO = 20004;
    /**
     * Volatile because pool threads write it and the waiting thread reads it.
     */
    private volatile boolean mDownloadTrayFailed;

    //托盘号
    private EditText mTrayNoEt;

    //当前托盘信息model
    private TrayInfoModel mCurrentTrayInfo;

    //显示的托盘运单列表
    private volatile List<TaskTrayWaybill> mShowTrayWaybillList;
    private volatile List<String> mTrayWaybillSubList;
    private Map<String, TaskTrayWaybill> mShowTrayWaybillMap;

    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoTypeToken;

    //分页大小
    private int mPageSize;

    /**
     * 进行查询托盘包含的运单物资任务调度流程
     * @param scanData     托盘码
     * @param isTray       是否为托盘
     * @param pageIndex    页码
     */
    private void queryTrayInfoTaskDispatch(String scanData, boolean isTray, int pageIndex){
        String requestJson;
        try {
            // Scanning is blocked while the query is in flight. Every exit below turns it back on,
            // except the org-mismatch dialog and the paging branch, which keep it off.
            this.isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            Log.i("TrayUnloadWaybillScanActivity 进行查询物资信息开始下载");
            // Runs before the request. The results below are appended with addAll and put, so they
            // add to whatever the lists and map hold at that point.
            resetTray();
            //查询运单的Tray申请对象
            TrayUnloadReq trayWaybillReq = new TrayUnloadReq();
            trayWaybillReq.setTrayNo(scanData);
            trayWaybillReq.setCurrentOrgCode(this.mOrgCode);
            trayWaybillReq.setPageFlag(true);
            trayWaybillReq.setPageIndex(pageIndex);
            trayWaybillReq.setPageSize(this.mPageSize);
            requestJson = JsonUtils.toJson(trayWaybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询物资信息%s 异常:%s", scanData, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        //进行请求查询物资信息
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayWaybillByTrayNo,
                requestJson,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        TrayUnloadWaybillScanActivity.this.hideProgressDialog();
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            TrayUnloadWaybillScanActivity.this.hideProgressDialog();
                            //将请求结果转化为ResponseBaseEntity实体
                            ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoTypeToken);
                            // Scanning is re-enabled as soon as the response parses. The branches
                            // below that must keep it blocked set it back to false.
                            isScan = true;
                            if (responseBaseEntity.isSuccess()) {
                                TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                                if (trayInfoModel != null) {
                                    String trayNo = trayInfoModel.getTrayNo();

                                    //轻循环或循环物资 且所属机构不为空  则判断机构是否能用,不可用则不可以作业
                                    if((RegexTool.isTrayOnlyBindWaybill(trayNo) || RegexTool.isCycleMaterials(trayNo))
                                            && !TextUtils.isEmpty(trayInfoModel.getOrgCode())
                                    ){
                                        // On mismatch, scanning stays off and the dialog opens
                                        // with request code 10015; no waybills are loaded.
                                        if (!RegexTool.isCanUsedTray(trayInfoModel.getOrgCode(), mOrgCode)) {
                                            isScan = false;
                                            CustomDialog.showDialogDiyMessage(String.format("%s物资和PDA所属机构不一致,无法扫描", trayInfoModel.getTrayNo()),
                                                    TrayUnloadWaybillScanActivity.this.getString(R.string.rational_btn),
                                                    TrayUnloadWaybillScanActivity.this, 10015);
                                            soundError();
                                            return;
                                        }

                                    }

                                    int state = trayInfoModel.getState();
                                    // Only an IN_USE tray loads waybills from the response. UNUSED
                                    // builds a fresh model, and any other state is rejected with
                                    // its state name.
                                    if (state == TrayStateEnum.IN_USE.getValue()) {
                                        mCurrentTrayInfo = trayInfoModel;
                                        List<TaskTrayWaybill> itemList = trayInfoModel.getItems();
                                        if (itemList != null && !itemList.isEmpty()) {
                                            mShowTrayWaybillList.addAll(itemList);
                                            for (TaskTrayWaybill wayBill : itemList) {
                                                // The sub-waybill list may be null. The map is keyed
                                                // by waybill number, so a repeated number keeps only
                                                // the last item, while the list keeps both.
                                                if (wayBill.getSubWaybillNoList() != null) {
                                                    mTrayWaybillSubList.addAll(wayBill.getSubWaybillNoList());
                                                }
                                                mShowTrayWaybillMap.put(wayBill.getWaybillNo(), wayBill);
                                            }
                                        }
                                        String currentTrayNo = mCurrentTrayInfo.getTrayNo();
                                        if (!TextUtils.isEmpty(currentTrayNo)) {
                                            mTrayNoEt.setText(currentTrayNo);
                                        }
                                        String orgCode = mCurrentTrayInfo.getEndOrgCode();
                                        String orgName = mCurrentTrayInfo.getEndOrgName();
                                        // The end org is preferred. The next org, code and name
                                        // together, is used only when the end org code is empty,
                                        // and that same name feeds getBindType.
                                        if (TextUtils.isEmpty(orgCode)) {
                                            orgCode = mCurrentTrayInfo.getNextOrgCode();
                                            orgName = mCurrentTrayInfo.getNextOrgName();
                                        }

                                        PdaSite site = null;
                                        // When neither org code is set, null is passed as the
                                        // destination.
                                        if (!TextUtils.isEmpty(orgCode)) {
                                            site = new PdaSite();
                                            site.setOrgCode(orgCode);
                                            site.setOrgName(orgName);
                                        }
                                        setTrayDestinationStation(site);
                                        boolean methodType = WaybillUtils.getBindType(TrayUnloadWaybillScanActivity.this.mCurrentTrayInfo.getBindType(), orgName);
                                        setBindType(methodType);

                                        int totalCount = mCurrentTrayInfo.getTotalCount();
                                        // Paging happens only when totalCount exceeds the page
                                        // size. For example, 100 items at 100 per page are
                                        // answered by the first request alone.
                                        if(totalCount > mPageSize){
                                            isScan = false;
                                            //需要分页
                                            queryTrayInfoTaskDispatchBatch(scanData, isTray, totalCount);
                                        }else {
                                            //无需分页
                                            soundSucceed();
                                            statsScanPiece();
                                        }
                                    } else if (state == TrayStateEnum.UNUSED.getValue()) {
                                        // 如果是可用的托盘，则按照托盘处理
                                        mCurrentTrayInfo = new TrayInfoModel();
                                        mCurrentTrayInfo.setBindType(2);
                                        mCurrentTrayInfo.setTrayNo(scanData);
                                        String currentTrayNo = mCurrentTrayInfo.getTrayNo();
                                        if (!TextUtils.isEmpty(currentTrayNo)) {
                                            mTrayNoEt.setText(currentTrayNo);
                                        }
                                        //判断当前托盘目的地
                                        String orgCode = mCurrentTrayInfo.getEndOrgCode();
                                        String orgName = mCurrentTrayInfo.getEndOrgName();
                                        if (TextUtils.isEmpty(orgCode)) {
                                            orgCode = mCurrentTrayInfo.getNextOrgCode();
                                            orgName = mCurrentTrayInfo.getNextOrgName();
                                        }
                                        PdaSite site = null;
                                        if (!TextUtils.isEmpty(orgCode)) {
                                            site = new PdaSite();
                                            site.setOrgCode(orgCode);
                                            site.setOrgName(orgName);
                                        }
                                        setTrayDestinationStation(site);
                                        boolean methodType = WaybillUtils.getBindType(TrayUnloadWaybillScanActivity.this.mCurrentTrayInfo.getBindType(), orgName);
                                        setBindType(methodType);

                                        // totalCount is read from the new local model, not from
                                        // the response.
                                        int totalCount = mCurrentTrayInfo.getTotalCount();
                                        if(totalCount > mPageSize){
                                            isScan = false;
                                            //需要分页
                                            queryTrayInfoTaskDispatchBatch(scanData, isTray, totalCount);
                                        }else {
                                            //无需分页
                                            soundSucceed();
                                            statsScanPiece();
                                        }

                                    } else {
                                        soundToastError(String.format("%s物资状态%s,不可进行集货操作",
                                                trayNo,
                                                TrayStateEnum.getStateName(state)));
                                        isScan = true;
                                    }
                                } else {
                                    soundToastError(String.format("暂无查询到%s物资信息,不可进行集货操作",
                                            scanData));
                                    isScan = true;
                                }
                            } else {
                                String errorMsg = responseBaseEntity.getMsg();
                                // When the server message is null or empty, the raw response text
                                // is shown instead.
                                errorMsg = errorMsg == null || errorMsg.length() == 0 ? response : errorMsg;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            // Covers parse failures and a null parse result; scanning is
                            // re-enabled.
                            Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询物资信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                }
        );
    }

    /**
     * 查询托盘批次方式
     * @param scanData     托盘码
     * @param isTray       是否为托盘
     * @param totalCount   运单总数
     */
    private void queryTrayInfoTaskDispatchBatch(String scanData, boolean isTray,int totalCount){
        showProgressDialog(getString(R.string.query_data_title));
        // Cleared before any worker starts, so a failure flag left by an earlier tray does not
        // make every page skip.
        mDownloadTrayFailed = false;
        this.isScan = false;

        // pageCount must cover a partial last page: 250 items at 100 per page need 3 pages. This
        // method is only reached when totalCount > mPageSize, so the latch count is at least 1.
        final int pageCount = DecimalUtil.divideCeiling(totalCount, mPageSize);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch 下载开始 ");
                // The latch counts pageCount - 1 because page one came from the first request.
                // Every worker path must count down exactly once: a request-building failure,
                // onFailure, or the finally in onResponse. A missed count makes await sit out the
                // full timeout. Example: totalCount 250 with mPageSize 100 gives pageCount 3 and a
                // latch of 2, so pages 2 and 3 are fetched.
                final CountDownLatch latch = new CountDownLatch(pageCount - 1);
                ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
                final String queryTrayWaybillByTrayNo = Common.queryTrayWaybillByTrayNo;
                //第一页已查询，从第二页开始并行下载
                for (int i = 1; i < pageCount; i++) {
                    // i starts at 1, so the page numbers requested here run from 2 to pageCount.
                    final int pageNo = i + 1;
                    threadPoolManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Once any page has failed, later tasks skip their request but still
                            // count down, so await can finish early.
                            if (mDownloadTrayFailed) {
                                latch.countDown();
                                return;
                            }
                            String body = null;
                            try {
                                //查询运单的Tray申请对象
                                TrayUnloadReq trayWaybillReq = new TrayUnloadReq();
                                trayWaybillReq.setTrayNo(scanData);
                                trayWaybillReq.setCurrentOrgCode(mOrgCode);
                                trayWaybillReq.setPageFlag(true);
                                trayWaybillReq.setPageIndex(pageNo);
                                trayWaybillReq.setPageSize(mPageSize);
                                body = JsonUtils.toJson(trayWaybillReq);
                            } catch (Exception e) {
                                latch.countDown();
                                mDownloadTrayFailed = true;
                                Log.e(String.format("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch" +
                                        "进行查询物资信息%s 异常:%s", scanData, ExceptionMessageUtils.errorTrackSpace(e)));
                                return;
                            }

                            OkHttpUtils.getInstance().doPostForJsonSync(TrayUnloadWaybillScanActivity.this, queryTrayWaybillByTrayNo, body, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException e) {
                                    latch.countDown();
                                    mDownloadTrayFailed = true;
                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // This early return still runs the finally below, so the
                                        // latch is counted down even when the page is dropped.
                                        if (mDownloadTrayFailed) {
                                            return;
                                        }
                                        //将请求结果转化为ResponseBaseEntity实体
                                        ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoTypeToken);
                                        if (responseBaseEntity.isSuccess()) {
                                            // Unlike the first page, getResult() is not
                                            // null-checked here. A null result throws, is caught
                                            // below and marks the whole batch as failed.
                                            List<TaskTrayWaybill> itemList = responseBaseEntity.getResult().getItems();
                                            if (itemList != null && !itemList.isEmpty()) {
                                                mShowTrayWaybillList.addAll(itemList);
                                                for (TaskTrayWaybill wayBill : itemList) {
                                                    if (wayBill.getSubWaybillNoList() != null) {
                                                        mTrayWaybillSubList.addAll(wayBill.getSubWaybillNoList());
                                                    }
                                                    mShowTrayWaybillMap.put(wayBill.getWaybillNo(), wayBill);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A parse failure on one page fails the whole batch; the
                                        // page's count-down happens in finally.
                                        mDownloadTrayFailed = true;
                                        Log.e(String.format("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch 进行查询物资信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                                    } finally {
                                        latch.countDown();
                                    }
                                }
                            });

                        }
                    });
                }
                try {
                    // The boolean from await is not checked. Timeout and completion are treated
                    // alike, and only mDownloadTrayFailed decides between the success and failure
                    // paths.
                    latch.await(10, TimeUnit.MINUTES);
                    if (!mDownloadTrayFailed) {
                        //统计扫描件数
                        statsScanPiece();
                        // Statistics run on this worker thread; only the success sound and
                        // re-enabling scanning are posted to the UI thread.
                        TrayUnloadWaybillScanActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //恢复进行扫描的标志位
                                TrayUnloadWaybillScanActivity.this.soundSucceed();
                                isScan = true;
                            }
                        });

                    } else {
                        //下载失败
                        TrayUnloadWaybillScanActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TrayUnloadWaybillScanActivity.this.hideProgressDialog();
                                String notice = String.format("查询%s所在托盘信息失败", scanData);
                                CustomDialog.showDialogDiyMessage(isTray ? String.format("查询%s托盘信息失败", scanData) : notice, TrayUnloadWaybillScanActivity.this.getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, DIALOG_REQUEST_NO);
                                soundError();
                                // Reset after the failure dialog so the flag does not carry over
                                // to the next download.
                                mDownloadTrayFailed = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch 进行查询物资信息：%s 异常信息：%s", scanData, ExceptionMessageUtils.errorTrackSpace(e)));
                } finally {
                    Log.i("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch 下载结束 ");
                    // Hides the progress dialog on every outcome, including failure, where the UI
                    // runnable also hides it.
                    TrayUnloadWaybillScanActivity.this.hideProgressDialog();
                }
            }
        }).start();
    }
}
