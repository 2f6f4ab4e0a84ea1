/*
 * Runs the scanning screen for one tray stock-take plan that arrives as a serializable intent
 * extra. On start it loads the plan's scan records from the server into a linked list, which is
 * shared with the list adapter, and into a map keyed by tray number that is used to reject
 * duplicate scans. Each new scan goes through three steps: it is normalised, its tray is looked up
 * on the server, and it is posted as a single-item upload; only a successful upload adds the row
 * locally. Confirmation dialogs send their answers back through dialogOnclick or dialogCancel by
 * request code. The inherited isScan flag is cleared while a dialog or request is pending and set
 * again when it ends.
 */
package com.valretro.pdaunity.activity.trayStock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.trayStock.adapter.TrayTakeStockScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayTakeStockEnum;
import com.valretro.pdaunity.model.req.TrayTakeStockScanRecordReq;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockPlanFinish;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockPlanModel;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockRecord;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockScanModel;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockScanRecordModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 物资盘点-扫描
 */
public class TrayTakeStockScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log prefix; the runtime simple class name, used in every log line written here.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * View references bound in initView; the three text views show the plan total, the scanned
     * count and the waiting count.
     */
    private LinearLayout mBottomLayout;
    private TextView mTrayNumTv, mScanNumTv, mWaitNumTv;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mScanRecordView;
    private TrayTakeStockScanAdapter mScanRecordAdapter;
    //值守组织
    private final int mTrayOrganReq = 100003;
    //接口或数据异常请求下载数据
    private final int mDownload = 200001;
    //刷新
    private final int mRefresh = 200002;
    //托盘盘点计划存在为提交数据，是否完结盘点任务
    private final int mFinishUnUpload = 200003;
    //提交扫描数据，是否完结盘点任务
    private final int mFinishTrayTakeStock = 200004;
    //上传扫描记录
    private final int mUploadScan = 200005;
    //返回
    private final int mBackFinish = 200006;

    /**
     * Plan read from the "takeStockPlan" extra; its biz number and cycle go into every request,
     * and its state decides whether the screen accepts scans.
     */
    private TrayTakeStockPlanModel mTrayTakeStockPlan;
    /**
     * Reusable list that holds exactly one item during a single-scan upload; it is cleared on
     * every outcome so stale items are never sent.
     */
    private List<TrayTakeStockScanModel> mUploadRecordList;
    /**
     * Seeded from the "refresh" extra and set true after any successful upload; when true, leaving
     * through mBackFinish reports RESULT_OK (-1) to the caller.
     */
    private boolean mBackRefresh;
    /**
     * Rows shown on screen, newest first. The adapter holds this same instance, so it must be
     * changed in place and followed by notifyDataSetChanged; replacing it would leave the adapter
     * on the old list.
     */
    private LinkedList<TrayTakeStockRecord> mTrayStockPlanScanRecordList;
    /**
     * Mirror of the list keyed by tray number; onScan checks it to reject trays already recorded,
     * so every add to the list is paired with a put here.
     */
    private Map<String, TrayTakeStockRecord> mTrayStockPlanScanRecordMap;

    /**
     * Layout inflated by BaseActivity for this screen.
     */
    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_take_stock_scan;
    }

    /**
     * The order matters: initParam creates the plan, list and map; initView then reads the plan
     * and hands the list to the adapter; the first query needs both the adapter and the views.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initView();
        initViewListener();
        queryTrayTakeStockScanRecord();
    }

    /**
     * Reads the intent extras and creates the empty collections that the views and requests share.
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("takeStockPlan")) {
            mTrayTakeStockPlan = (TrayTakeStockPlanModel) intent.getSerializableExtra("takeStockPlan");
        } else {
            finish();
        }
        // Defaults to false when the caller passes no "refresh" extra.
        mBackRefresh = intent.getBooleanExtra("refresh", false);
        mTrayStockPlanScanRecordList = new LinkedList<>();
        mTrayStockPlanScanRecordMap = new HashMap<>();
        mUploadRecordList = new ArrayList<>();
    }

    private void initView() {
        // Sets the screen title text from the tray stock-take title resource.
        customTitle(0, 8, "", getString(R.string.tray_take_stock_title));
        mTrayNumTv = findViewById(R.id.activity_tray_take_stock_scan_tray_num_tv);
        mScanNumTv = findViewById(R.id.activity_tray_take_stock_scan_num_tv);
        mWaitNumTv = findViewById(R.id.activity_tray_take_stock_scan_wait_num_tv);
        mSwipeRefresh = findViewById(R.id.activity_tray_take_stock_scan_swipe_refresh);
        mScanRecordView = findViewById(R.id.activity_tray_take_stock_scan_recycler_view);
        mBottomLayout = findViewById(R.id.activity_tray_take_stock_scan_bottom_tools_layout);

        // The adapter gets the live list, so later addFirst and clear calls show up after
        // notifyDataSetChanged.
        mScanRecordAdapter = new TrayTakeStockScanAdapter(mTrayStockPlanScanRecordList);
        mScanRecordView.setAdapter(mScanRecordAdapter);

        // These counters start from the plan's own totals; setScanTrayCount later replaces the
        // scanned and waiting values with figures worked out from the loaded list.
        mTrayNumTv.setText(String.valueOf(mTrayTakeStockPlan.getTraySum()));
        mScanNumTv.setText(String.valueOf(mTrayTakeStockPlan.getTrayScanSum()));
        mWaitNumTv.setText(String.valueOf(mTrayTakeStockPlan.getTrayDiffSum()));

        // Shows or hides the bottom buttons and sets isScan from the plan state before any data
        // arrives.
        setScanState();
        // Pull-to-refresh reloads straight away, without the unsubmitted-data prompt that
        // refreshData shows.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                queryTrayTakeStockScanRecord();
            }
        });
    }

    /**
     * Each request code here matches one passed to CustomDialog.showDialogDiyTwoMessage in this
     * class. Both mFinishUnUpload and mFinishTrayTakeStock lead to the same plan-finish call, so
     * rows still flagged for upload are not sent on either path.
     */
    @Override
    public void dialogOnclick(int nRequest) {
        if (nRequest == mDownload) {
            //接口或数据异常，未结束盘点任务-下载扫描数据
            queryTrayTakeStockScanRecord();
        } else if (nRequest == mRefresh) {
            //有未提交数据，刷新
            queryTrayTakeStockScanRecord();
        } else if (nRequest == mFinishUnUpload) {
            //有未提交数据，结束任务
            submitTrayTakeStockPlanFinish();
        } else if (nRequest == mFinishTrayTakeStock) {
            //结束盘点任务
            submitTrayTakeStockPlanFinish();
        } else if (nRequest == mUploadScan) {
            //提交任务
            submitUploadScanRecord();
        } else if (nRequest == mBackFinish) {
            //有存在未提交数据，退出
            if (mBackRefresh) {
                // -1 is Activity.RESULT_OK; it is only returned when an upload has succeeded or
                // the caller asked for a refresh.
                setResult(-1);
            }
            finish();
        } else if (nRequest == mTrayOrganReq) {
            // For this code, confirming only turns scanning back on.
            isScan = true;
        }
    }

    /**
     * Cancelling any of these dialogs only turns scanning back on. mTrayOrganReq has no branch
     * here, so its cancel leaves isScan unchanged.
     */
    @Override
    public void dialogCancel(int nRequest) {
        if (nRequest == mDownload) {
            isScan = true;
        } else if (nRequest == mRefresh) {
            isScan = true;
        } else if (nRequest == mFinishTrayTakeStock) {
            isScan = true;
        } else if (nRequest == mUploadScan) {
            isScan = true;
        } else if (nRequest == mBackFinish) {
            isScan = true;
        } else if (nRequest == mFinishUnUpload) {
            isScan = true;
        }
    }

    /**
     * The submit and cancel buttons and the inherited back icon all route to onClick.
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_tray_take_stock_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_take_stock_scan_cancel_btn).setOnClickListener(this);
    }

    /**
     * Submit opens the finish confirmation. Cancel and the title-bar back icon share cancelDialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_tray_take_stock_scan_submit_btn:
                checkUploadScanRecord();
                break;
            case R.id.activity_tray_take_stock_scan_cancel_btn:
            case R.id.top_back_iv:
                cancelDialog();
                break;
        }
    }

    /**
     * Asks for confirmation only when some row is still flagged for upload; otherwise it exits at
     * once, with RESULT_OK when mBackRefresh is set.
     */
    private void backFinish() {
        if (scanRecordIsUpload()) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage(
                    "存在未提交数据，退出后扫描数据丢失，是否确认退出?", getString(R.string.yes_title), getString(R.string.no_title),
                    this, mBackFinish);
        } else {
            if (mBackRefresh) {
                setResult(-1);
            }
            finish();
        }
    }

    /**
     * Reloads at once when nothing is pending; otherwise it asks first, and the answer comes back
     * as mRefresh.
     */
    private void refreshData() {
        if (!scanRecordIsUpload()) {
            queryTrayTakeStockScanRecord();
        } else {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("有未提交数据是否确定刷新？", getString(R.string.yes_title), getString(R.string.no_title),
                    this, mRefresh);
        }
    }

    /**
     * Picks the dialog code from whether unsubmitted rows exist. Both codes end in
     * submitTrayTakeStockPlanFinish, and only the wording warns that pending rows are lost.
     */
    private void trayTakeStockPlanFinish() {
        isScan = false;
        if (!scanRecordIsUpload()) {
            //盘点任务结束，未存在未提交数据
            CustomDialog.showDialogDiyTwoMessage("确认结束盘点任务？",
                    getString(R.string.yes_title), getString(R.string.no_title), this, mFinishTrayTakeStock);
        } else {
            //盘点任务结束，存在未提交数据
            CustomDialog.showDialogDiyTwoMessage("有未提交数据，结束盘点任务未提交数据会丢失，是否确定结束任务？",
                    getString(R.string.yes_title), getString(R.string.no_title), this, mFinishUnUpload);
        }
    }

    /**
     * Receives a scanned code and runs the chain onScan -> queryTray -> submitUploadScanRecord(4
     * args) -> addFirst on success.
     */
    @Override
    protected void onScan(String assetNo) {
        Log.i(String.format("%s 扫描数据：%s", TAG, assetNo));
        // Blocks further scans while this one is checked; every exit path below, or a later
        // callback, sets isScan back to true.
        isScan = false;
        // Codes that RegexTool recognises as trays are reduced to a tray number, so the duplicate
        // check and the lookup use the same key as the map.
        if (RegexTool.isTray(assetNo)) {
            // 托盘号
            assetNo = RegexTool.trayNo(assetNo);
        }
        //检查是否已经扫描
        if (mTrayStockPlanScanRecordMap.containsKey(assetNo)) {
            // A duplicate is refused locally with an error sound, and scanning is re-enabled
            // without a server call.
            soundToastError(String.format("%s已扫描", assetNo));
            isScan = true;
            return;
        }
        //获取托盘信息
        queryTray(assetNo);
    }

    /**
     * 扫描记录
     */
    private void queryTrayTakeStockScanRecord() {
        // Reloads every scan record for the plan (org, biz number, cycle) and rebuilds both the
        // list and the map from the response.
        String source;
        try {
            isScan = false;
            // Scanning stays off until the finally block calls setScanState or the retry dialog is
            // answered.
            showProgressDialog(getString(R.string.query_data_title));
            TrayTakeStockScanRecordReq reqModel = new TrayTakeStockScanRecordReq();
            reqModel.setOrgCode(mOrgCode);
            reqModel.setOrgName(mOrgName);
            reqModel.setBizNo(mTrayTakeStockPlan.getBizNo());
            reqModel.setCycle(mTrayTakeStockPlan.getCycle());
            source = JsonUtils.toJson(reqModel);

            // The list and map are emptied before the request is sent, so if the request fails the
            // screen stays empty until a reload succeeds.
            mTrayStockPlanScanRecordList.clear();
            mTrayStockPlanScanRecordMap.clear();
            mScanRecordAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            setScanState();
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("%s:获取物资盘点扫描记录列表:%s", TAG, e.toString()));
            mSwipeRefresh.setRefreshing(false);
            isScan = true;
            return;
        }
        // Posts the JSON body to the record query endpoint; exactly one of the two callbacks below
        // runs.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTakeStockRecord, source,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        // On failure a retry dialog is shown with code mDownload; isScan stays
                        // false until the user answers it.
                        hideProgressDialog();
                        mSwipeRefresh.setRefreshing(false);
                        CustomDialog.showDialogDiyTwoMessage(
                                String.format("%s,是否重新下载？", e.getErrMsg()),
                                getString(R.string.confirm), getString(R.string.cancel), TrayTakeStockScanActivity.this, mDownload);
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            hideProgressDialog();
                            // Dates in the response are parsed with the pattern yyyy-MM-dd HH:mm.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<List<TrayTakeStockRecord>> responseBaseEntity = gson.fromJson(json,
                                    new TypeToken<ResponseBaseEntity<List<TrayTakeStockRecord>>>() {
                                    }.getType());
                            if (responseBaseEntity.isSuccess()) {
                                List<TrayTakeStockRecord> tray = responseBaseEntity.getResult();
                                // Server rows are appended in the order received, after the list
                                // was cleared above.
                                mTrayStockPlanScanRecordList.addAll(tray);
                                // Rebuilds the map from the whole list; if two rows share a tray
                                // number, the later row wins in the map while both stay in the
                                // list.
                                for (TrayTakeStockRecord record : mTrayStockPlanScanRecordList) {
                                    mTrayStockPlanScanRecordMap.put(record.getTrayNo(), record);
                                }
                                mScanRecordAdapter.notifyDataSetChanged();
                                // Updates the counters from the new list size and scrolls to the
                                // top.
                                setScanTrayCount();
                            } else {
                                // When the server message is null or empty, the raw response body
                                // is shown as the error.
                                String errMsg = responseBaseEntity.getMsg();
                                if (errMsg == null || errMsg.length() == 0) {
                                    errMsg = json;
                                }
                                soundToastError(errMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("%s 获取物资盘点扫描记录列表，数据解析失败:%s", TAG, e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Runs on every response path: it restores the button bar and isScan
                            // from the plan state and stops the refresh spinner.
                            setScanState();
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * 提交检查
     */
    private void checkUploadScanRecord() {
        isScan = false;
        CustomDialog.showDialogDiyTwoMessage("确认提交当前盘点任务？", getString(R.string.confirm), getString(R.string.cancel),
                this, mFinishTrayTakeStock);
    }

    /**
     * A plan already in the FINISH_TAKE state closes without a prompt. Otherwise the user confirms
     * through mBackFinish, which may return RESULT_OK.
     */
    private void cancelDialog() {
        if (mTrayTakeStockPlan.getState() == TrayTakeStockEnum.FINISH_TAKE.getValue()) {
            finish();
        } else {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage(
                    "当前盘点任务未提交，确认取消？", getString(R.string.confirm),
                    getString(R.string.cancel), TrayTakeStockScanActivity.this, mBackFinish);
        }
    }

    /**
     * 上传扫描记录
     */
    private void submitUploadScanRecord(String assetNo, String assetName, String type, String time) {
        String source;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            TrayTakeStockScanModel asset = new TrayTakeStockScanModel();
            asset.setTrayNo(assetNo);
            asset.setMaterialCode(assetName);
            asset.setMaterialName(type);
            asset.setScanTime(time);
            // Clearing first ensures that the request carries only this scan, even if an earlier
            // call left an item behind.
            mUploadRecordList.clear();
            mUploadRecordList.add(asset);

            // Same envelope as the bulk upload: plan biz number and cycle, login name as creator,
            // and the organisation.
            TrayTakeStockScanRecordModel reqModel = new TrayTakeStockScanRecordModel();
            reqModel.setBizNo(mTrayTakeStockPlan.getBizNo());
            reqModel.setCreator(mLoginName);
            reqModel.setCycle(mTrayTakeStockPlan.getCycle());
            reqModel.setOrgCode(mOrgCode);
            reqModel.setOrgName(mOrgName);
            reqModel.setItem(mUploadRecordList);
            source = JsonUtils.toJson(reqModel);
        } catch (Exception e) {
            // Failing to build the request leaves nothing recorded, so the same tray can be
            // scanned again.
            mUploadRecordList.clear();
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("%s:扫描数据提交异常:%s", TAG, e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.bindTakeStockRecordScan, source,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        // A network failure adds no row and no map entry, so a rescan of the tray
                        // is not refused as a duplicate.
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                        isScan = true;
                        mUploadRecordList.clear();
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<Boolean> responseBaseEntity = gson.fromJson(json,
                                    new TypeToken<ResponseBaseEntity<Boolean>>() {
                                    }.getType());
                            // Success marks the result as changed for the caller and inserts the
                            // scanned row at the top of the list.
                            if (responseBaseEntity.isSuccess()) {
                                mBackRefresh = true;
                                soundToastSucceed("提交成功");
                                TrayTakeStockRecord record = new TrayTakeStockRecord();
                                record.setTrayNo(assetNo);
                                record.setTypeCode(assetName);
                                record.setTypeName(type);
                                record.setScanTime(time);
                                // addFirst keeps the newest scan first; setScanTrayCount then
                                // scrolls to position 0 so the new row is visible.
                                mTrayStockPlanScanRecordList.addFirst(record);
                                // The map entry makes any later scan of this tray fail the
                                // duplicate check in onScan.
                                mTrayStockPlanScanRecordMap.put(assetNo, record);
                                mScanRecordAdapter.notifyDataSetChanged();
                                setScanTrayCount();
                            } else {
                                String errMsg = responseBaseEntity.getMsg();
                                if (errMsg == null || errMsg.length() == 0) {
                                    errMsg = json;
                                }
                                soundToastError(errMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("%s 扫描数据提交，数据解析失败:%s", TAG, e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Scanning is re-enabled and the one-item list emptied whether the
                            // response succeeded, failed or could not be parsed.
                            isScan = true;
                            mUploadRecordList.clear();
                        }
                    }
                });
    }

    /**
     * Sends every row flagged for upload in one request. On success it clears the flags and then
     * goes on to finish the plan, so two requests run back to back.
     */
    private void submitUploadScanRecord() {
        String source;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));

            TrayTakeStockScanRecordModel reqModel = new TrayTakeStockScanRecordModel();
            reqModel.setBizNo(mTrayTakeStockPlan.getBizNo());
            reqModel.setCreator(mLoginName);
            reqModel.setCycle(mTrayTakeStockPlan.getCycle());
            reqModel.setOrgCode(mOrgCode);
            reqModel.setOrgName(mOrgName);
            // scanRecordUpload builds the items from flagged rows only; with none flagged, the
            // item list is empty.
            reqModel.setItem(scanRecordUpload());
            source = JsonUtils.toJson(reqModel);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("%s:扫描数据提交异常:%s", TAG, e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.bindTakeStockRecordScan, source,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<Boolean> responseBaseEntity = gson.fromJson(json,
                                    new TypeToken<ResponseBaseEntity<Boolean>>() {
                                    }.getType());
                            if (responseBaseEntity.isSuccess()) {
                                // Marks the result as changed for the caller, as the single-scan
                                // upload does.
                                mBackRefresh = true;
                                soundToastSucceed("数据提交成功");
                                // Clearing every flag makes scanRecordIsUpload return false
                                // afterwards, so exit and refresh no longer prompt.
                                for (TrayTakeStockRecord tray : mTrayStockPlanScanRecordList) {
                                    tray.setUpload(false);
                                }
                                mScanRecordAdapter.notifyDataSetChanged();
                                //盘点任务结束
                                submitTrayTakeStockPlanFinish();
                            } else {
                                String errMsg = responseBaseEntity.getMsg();
                                if (errMsg == null || errMsg.length() == 0) {
                                    errMsg = json;
                                }
                                soundToastError(errMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("%s 扫描数据提交，数据解析失败:%s", TAG, e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * Posts the plan with state FINISH_TAKE. On success it returns RESULT_OK and closes the
     * screen; on any failure it stays open with scanning re-enabled.
     */
    private void submitTrayTakeStockPlanFinish() {
        String source;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));

            TrayTakeStockPlanFinish reqModel = new TrayTakeStockPlanFinish();
            reqModel.setBizNo(mTrayTakeStockPlan.getBizNo());
            reqModel.setCreator(mLoginName);
            reqModel.setCycle(mTrayTakeStockPlan.getCycle());
            // The finish request carries only biz number, cycle, creator and this state; no scan
            // items are included.
            reqModel.setState(TrayTakeStockEnum.FINISH_TAKE.getValue());
            source = JsonUtils.toJson(reqModel);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("%s:托盘盘库计划完结提交异常:%s", TAG, e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.takeStockPlanFinish, source,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<Boolean> responseBaseEntity = gson.fromJson(json,
                                    new TypeToken<ResponseBaseEntity<Boolean>>() {
                                    }.getType());
                            if (responseBaseEntity.isSuccess()) {
                                soundToastSucceed("数据提交成功");
                                // RESULT_OK tells the caller that the plan changed; finish() then
                                // closes this screen.
                                setResult(-1);
                                finish();
                            } else {
                                String errMsg = responseBaseEntity.getMsg();
                                if (errMsg == null || errMsg.length() == 0) {
                                    errMsg = json;
                                }
                                soundToastError(errMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("%s 托盘盘库计划完结，数据解析失败:%s", TAG, e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 查询托盘信息
     */
    private void queryTray(final String assetNo) {
        String source;
        try {
            // The lookup runs with scanning blocked; each branch below either re-enables it or
            // hands over to submitUploadScanRecord, which re-enables it itself.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            Map<String, String> paramMaps = new HashMap<>();
            paramMaps.put("trayNo", assetNo);
            source = JsonUtils.toJson(paramMaps);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("%s:查询托盘信息:%s", TAG, e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.querMaterialInfo, source,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            hideProgressDialog();
                            // The response is parsed with the same yyyy-MM-dd HH:mm date pattern
                            // as the other calls.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<TrayInfoModel> responseBaseEntity = gson.fromJson(json,
                                    new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                                    }.getType());
                            if (responseBaseEntity.isSuccess()) {
                                TrayInfoModel asset = responseBaseEntity.getResult();
                                // A result whose trayNo is empty counts as not found. A null
                                // result throws here instead and lands in the catch, which
                                // re-enables scanning and shows the generic error.
                                if (TextUtils.isEmpty(asset.getTrayNo())) {
                                    soundToastError(String.format("暂未查询到%s物资信息", assetNo));
                                    isScan = true;
                                } else {
                                    // The scan time comes from SystemClockUtils server time rather
                                    // than the device clock; isScan stays false until the upload
                                    // finishes.
                                    submitUploadScanRecord(assetNo, asset.getMaterialCode(),
                                            asset.getMaterialName(), SystemClockUtils.getInstance().getServerTime());
                                }
                            } else {
                                // As in the other callbacks, an empty server message falls back to
                                // the raw JSON.
                                String errMsg = responseBaseEntity.getMsg();
                                if (errMsg == null || errMsg.length() == 0) {
                                    errMsg = json;
                                }
                                soundToastError(errMsg);
                                isScan = true;
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("%s 查询托盘信息，数据解析失败:%s", TAG, e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * Adds a row locally only, with the upload flag set so that scanRecordIsUpload and
     * scanRecordUpload treat it as pending for the bulk submit. It also updates the counters,
     * plays the success sound and re-enables scanning.
     */
    private void addScanRecord(String assetNo, String assetName, String type) {
        TrayTakeStockRecord tray = new TrayTakeStockRecord();
        tray.setUpload(true);
        tray.setTrayNo(assetNo);
        tray.setTypeCode(assetName);
        tray.setTypeName(type);
        tray.setScanTime(SystemClockUtils.getInstance().getServerTime());
        mTrayStockPlanScanRecordList.addFirst(tray);
        mTrayStockPlanScanRecordMap.put(assetNo, tray);
        mScanRecordAdapter.notifyDataSetChanged();
        setScanTrayCount();
        soundSucceed();
        isScan = true;
    }

    /**
     * Returns at the first flagged row, so the cost is linear in list size only when nothing is
     * pending; an empty list returns false.
     */
    private boolean scanRecordIsUpload() {
        // true 存在未提交的物资
        // false 不存在未提交的物资
        for (TrayTakeStockRecord tray : mTrayStockPlanScanRecordList) {
            if (tray.isUpload()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each flagged row into an upload item: type code becomes material code, type name
     * becomes material name, and tray number and scan time are copied. Row order, newest first, is
     * kept.
     */
    private List<TrayTakeStockScanModel> scanRecordUpload() {
        //获取上传的扫描记录
        List<TrayTakeStockScanModel> recordList = new ArrayList<>();
        for (TrayTakeStockRecord tray : mTrayStockPlanScanRecordList) {
            if (tray.isUpload()) {
                TrayTakeStockScanModel asset = new TrayTakeStockScanModel();
                asset.setScanTime(tray.getScanTime());
                asset.setTrayNo(tray.getTrayNo());
                asset.setMaterialCode(tray.getTypeCode());
                asset.setMaterialName(tray.getTypeName());
                recordList.add(asset);
            }
        }
        return recordList;
    }

    /**
     * Counts come from the local list, not the plan totals: with a plan sum of 50 and 12 rows, the
     * screen shows 12 scanned and 38 waiting.
     */
    private void setScanTrayCount() {
        int scanCount = mTrayStockPlanScanRecordList.size();
        mScanNumTv.setText(String.valueOf(scanCount));
        mWaitNumTv.setText(String.valueOf(mTrayTakeStockPlan.getTraySum() - scanCount));
        if (scanCount > 0) {
            // Only scrolls when there is at least one row, so an empty list is not scrolled.
            mScanRecordView.scrollToPosition(0);
        }
    }

    /**
     * A plan in the FINISH_TAKE state hides the bottom buttons and keeps scanning off; any other
     * state shows them and enables scanning.
     */
    private void setScanState() {
        if (mTrayTakeStockPlan.getState() == TrayTakeStockEnum.FINISH_TAKE.getValue()) {
            //盘点任务已提交
            mBottomLayout.setVisibility(View.GONE);
            isScan = false;
        } else {
            //未提交
            mBottomLayout.setVisibility(View.VISIBLE);
            isScan = true;
        }
    }
}
