/*
 * Runs a handheld screen that moves trays out to a loading platform for one dispatch task. It
 * downloads the trays assigned to the task and lists them in groups. The operator selects a tray
 * by scanning its tray code or a sub-bill label, then confirms the stock-out by scanning a
 * platform code. The screen shares the selected tray, the displayed list, a tray-number map built
 * from the same download, and the inherited isScan flag, which is cleared while a request or
 * dialog is pending and set again when input may resume. Dialog answers come back through the
 * dialog callbacks by request code and chain the steps: a successful stock-out upload asks whether
 * to create loading data. Confirming queries the tray's sub-bills, checks their next stations
 * against the dispatch, uploads them as a one-step load, and then drops the tray from the list.
 */
package com.valretro.pdaunity.activity.trayMove;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskLoad.LoadTaskScanActivity;
import com.valretro.pdaunity.activity.trayMove.adapter.TrayMoveTrayDetailsAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.LoadTaskTrayUploadReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TaskPlatformNextStationReq;
import com.valretro.pdaunity.model.req.TaskTrayMoveReq;
import com.valretro.pdaunity.model.req.TrayMoveUploadReq;
import com.valretro.pdaunity.model.req.TrayScanWaybillSubReq;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.TaskTrayMove;
import com.valretro.pdaunity.model.tray.TaskTrayMoveDetails;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayLoadInfo;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.sort.TrayMoveComparator;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrayMoveStockOutDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TrayMoveTrayDetailsAdapter mTrayDetailsAdapter;
    private TextView mTrayNumTv;
    private TextView mWaybillNumTv;
    private RecyclerView mTrayRecyclerView;
    /**
     * Task passed in by the launching screen under the key trayTask. It supplies the platform
     * number, dispatch number, line, plate, loaders and next-station list for every request built
     * here.
     */
    private TaskTrayMove mTaskMoveTray;
    /**
     * Keyed by tray number and filled from the same download as mTrayDetailsList, so both hold the
     * same objects. A tray removed from one has to be removed from the other as well, as resetTray
     * does.
     */
    private Map<String, TaskTrayMoveDetails> mTrayDetailsMap; // 可移动的托盘信息列表
    private List<TaskTrayMoveDetails> mTrayDetailsList = null; // 托盘列表
    /**
     * Null means no tray is selected. While it is null, only tray or sub-bill scans are accepted
     * and the back button leaves without asking; several methods below read it without a null
     * check and run only on paths where a tray is selected.
     */
    private TaskTrayMoveDetails mSelectTray; // 当前选中的托盘
    /**
     * Kept so that a newer next-station dialog can dismiss an older one still on screen, and so
     * the dialog's own button can dismiss it.
     */
    private CustomCargoDialog mShowNextStationDialog; //展示下一站信息弹窗

    /**
     * Request codes handed to CustomDialog. Each one routes the dialog's answer to its branch in
     * dialogOnclick or dialogCancel, so the values must stay distinct from one another.
     */
    private final int mDownloadDispatchWaybill = 10001;
    private final int mResetTray = 10002;
    private final int mNoPlatformNo = 10003;
    private final int mBackFinishReq = 1004;
    private final int mLoadTrayReq = 1005;
    private final int mNoSameNextOrg = 10006;
    private final int mMoveOutTray = 10007;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_move_stock_out_details;
    }

    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initView();
        initViewListener();
        // The download must come after initView, because it clears the list through the adapter
        // and writes the totals into the text views found there.
        downloadTrayDetails();
    }

    private void initParam() {
        Intent intent = getIntent();
        // If the extra is missing, the task stays null and backFinish asks the screen to finish.
        if (intent.hasExtra("trayTask")) {
            mTaskMoveTray = (TaskTrayMove) intent.getSerializableExtra("trayTask");
        }
        if (mTaskMoveTray == null)
            backFinish();
        // Both collections are created once here and are only cleared and refilled in place
        // afterwards. The adapter receives this same list object in initView and is notified after
        // each change.
        mTrayDetailsList = new ArrayList<>();
        mTrayDetailsMap = new HashMap<>();
    }

    private void initView() {
        // The right-hand title text shows the task's platform number; tapping it opens the loading
        // scan screen through loadTaskDetails.
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, "装车明细", String.format("%s号月台出库扫描", mTaskMoveTray.getPlatformNo()));
        mTrayNumTv = findViewById(R.id.activity_tray_move_stock_out_details_tray_num_tv);
        mWaybillNumTv = findViewById(R.id.activity_tray_move_stock_out_details_waybill_num_tv);

        mTrayRecyclerView = findViewById(R.id.activity_tray_move_stock_out_details_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mTrayRecyclerView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTrayRecyclerView.addItemDecoration(dividerItemDecoration);
        // Tapping a row opens the waybill details screen for that tray, passing only its tray
        // number.
        mTrayDetailsAdapter = new TrayMoveTrayDetailsAdapter(mTrayDetailsList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                TaskTrayMoveDetails trayInfo = mTrayDetailsAdapter.getItem(position);
                Intent intent = new Intent(TrayMoveStockOutDetailsActivity.this, TrayWaybillDetailsActivity.class);
                intent.putExtra("trayNo", trayInfo.getTrayNo());
                startActivity(intent);
            }
        }, BusinessType.REAL_LOAD_SCAN);
        mTrayRecyclerView.setAdapter(mTrayDetailsAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_tray_move_stock_out_details_refresh_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in initViewListener: the back icon, the right title
        // text and the refresh button.
        switch (v.getId()) {
            case R.id.top_back_iv:
                // 返回
                checkBackFinish();
                break;
            case R.id.top_right_tv:
                // 扫描装车
                loadTaskDetails();
                break;
            case R.id.activity_tray_move_stock_out_details_refresh_btn:
                // Refreshing discards the current selection, because downloadTrayDetails clears
                // mSelectTray along with the list.
                downloadTrayDetails();
                break;
        }
    }

    /**
     * 进入扫描装车
     */
    private void loadTaskDetails() {
        // Hands the current task to the loading scan screen as a one-element plan list. It copies
        // the dispatch, platform, line, loaders, next stations and plate, adds this user's org and
        // login codes, and sets scan type 22. The list is cast to Serializable so it can travel as
        // an intent extra.
        List<TaskDispatchPlan> planInfoList = new ArrayList<>();
        TaskDispatchPlan taskDispatchSubPackage = new TaskDispatchPlan();
        taskDispatchSubPackage.setDispatchNo(mTaskMoveTray.getDispatchNo());
        taskDispatchSubPackage.setPlatformNo(mTaskMoveTray.getPlatformNo());
        taskDispatchSubPackage.setLineName(mTaskMoveTray.getLineName());
        taskDispatchSubPackage.setLoadingAndUnloadingManList(mTaskMoveTray.getLoadingAndUnloadingManList());
        taskDispatchSubPackage.setNextOrgInfoList(mTaskMoveTray.getNextOrgInfoList());
        taskDispatchSubPackage.setLicensePlate(mTaskMoveTray.getLicensePlate());
        taskDispatchSubPackage.setScanType(22);

        taskDispatchSubPackage.setOrgCode(mOrgCode);
        taskDispatchSubPackage.setUserCode(mLoginCode);
        planInfoList.add(taskDispatchSubPackage);
        Intent intent = new Intent(this, LoadTaskScanActivity.class);
        intent.putExtra("planInfo", (Serializable) planInfoList);
        startActivity(intent);
    }

    /**
     * 验证返回
     */
    private void checkBackFinish() {
        // Leaving with no selected tray needs no confirmation. Otherwise scanning is paused and
        // the confirm dialog decides the outcome through mBackFinishReq.
        if (null == mSelectTray) {
            backFinish();
            return;
        }
        isScan = false;
        CustomDialog.showDialogDiyTwoMessage("托盘出库未完成，是否退出？", getString(R.string.confirm), getString(R.string.cancel), this, mBackFinishReq);
    }

    /**
     * 返回页面
     */
    private void backFinish() {
        finish();
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Answers to dialogs shown without a payload. Confirming mLoadTrayReq starts the tray
        // query that builds the one-step loading data. mNoPlatformNo reaches this branch from the
        // notice shown without a barcode, and that notice and the next-station notice only resume
        // scanning.
        if (requestCode == mDownloadDispatchWaybill) {
            // 重新下载任务包内的单据
            downloadTrayDetails();
        } else if (requestCode == mNoPlatformNo) {
            // 月台号不一致，点击知道了
            isScan = true;
        } else if (requestCode == mBackFinishReq) {
            // 返回页面
            backFinish();
        } else if (requestCode == mLoadTrayReq) {
            // 产生装车信息
            queryTrayInfo();
        } else if (requestCode == mNoSameNextOrg) {
            // 下一站不一致标签
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Declining to create loading data still removes the tray through resetTray, because its
        // stock-out upload has already succeeded.
        if (requestCode == mDownloadDispatchWaybill) {
            // 不重新下载
            isScan = true;
        } else if (requestCode == mBackFinishReq) {
            // 继续停留在页面
            isScan = true;
        } else if (requestCode == mLoadTrayReq) {
            // 不产生装车信息
            isScan = true;
            resetTray();
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object obj) {
        // Answers to dialogs that carry a payload. The Object is the new tray number for
        // mResetTray and a platform number for mNoPlatformNo and mMoveOutTray.
        if (requestCode == mResetTray) {
            // 切换选中托盘信息
            resetSelectState();
            String selectTrayNo = (String) obj;
            mSelectTray = mTrayDetailsMap.get(selectTrayNo);
            if (mSelectTray != null) {
                mTrayDetailsList.remove(mSelectTray);
                mTrayDetailsList.add(0, mSelectTray);
                mSelectTray.setSelect(true);
                // Stamps the selection time from the server clock; uploadOutMoveTray later sends
                // this value as the tray scan time.
                mSelectTray.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
            }
            isScan = true;
            mTrayDetailsAdapter.notifyDataSetChanged();
        } else if (requestCode == mNoPlatformNo) {
            // Confirming a platform mismatch still uploads the stock-out, but with the scanned
            // platform number or the tray's platform number instead of the task's.
            uploadOutMoveTray((String) obj);
        } else if (requestCode == mMoveOutTray) {
            uploadOutMoveTray((String) obj);
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object obj) {
        // Cancelling any of the payload dialogs only resumes scanning; the current selection stays
        // as it was.
        if (requestCode == mResetTray) {
            isScan = true;
        } else if (requestCode == mNoPlatformNo) {
            isScan = true;
        } else if (requestCode == mMoveOutTray) {
            isScan = true;
        }
    }

    @Override
    protected void onScan(String barcode) {
        Log.i(String.format("扫描数据：%s", barcode));

        // Scanning is paused for the rest of the handling. The branches below either set the flag
        // again or leave that to a dialog or request callback.
        isScan = false;
        boolean isTagNo = RegexTool.isTray(barcode);
        boolean isHawbLabel = RegexTool.isSonBill(barcode, this);

        // With no tray selected, only a tray code or a sub-bill label is accepted. Once a tray is
        // selected, any other code falls through to the platform check below.
        if (mSelectTray == null && !isTagNo && !isHawbLabel) {
            soundToastError("请扫描正确的托盘码或子单号");
            isScan = true;
            return;
        }

        if (isTagNo) {
            // 托盘信息
            String trayNo = RegexTool.trayNo(barcode);
            selectTrayState(trayNo);
        } else if (isHawbLabel) {
            // 包裹信息
            barcode = VerifyBarCodeUtils.getScanNoDecrypt(barcode);
            queryTrayInfo(barcode, true);
        } else {
            // 月台条码
            if (!RegexTool.isBalcony(barcode)) {
                soundToastError("请扫描符合规则的月台号");
                isScan = true;
                return;
            }
            String scanBalconyNo = RegexTool.balconyNo(barcode);
            String platformNo = mTaskMoveTray.getPlatformNo();
            // Example: with task platform "12", scanning platform "15" queries the next stations
            // of platform 15 and compares them with the selected tray. Scanning "12" uploads the
            // stock-out right away with "12".
            if (!scanBalconyNo.equals(platformNo)) {
                // This branch runs only when a tray is selected, and showNextStationDialog relies
                // on that when it reads mSelectTray.
                isScan = false;
                queryNextStationBy(scanBalconyNo, true);
            } else {
                uploadOutMoveTray(scanBalconyNo);
            }
        }
    }

    /**
     * 标签分类
     */
    private void sortTag() {
        // Rebuilds the list in four groups, each sorted with TrayMoveComparator. The order is:
        // trays whose tag passes isTagLabel, then trays whose temperature code equals the first
        // entry of levelTypeIdsDong, then the first entry of levelypeIdsCang, then all others.
        // Example: A (tagged), C (no code), B (first levelTypeIdsDong code) end up in the order A,
        // B, C.
        if (mTrayDetailsList != null && !mTrayDetailsList.isEmpty()) {
            List<TaskTrayMoveDetails> carLevelResults = new ArrayList<>();
            List<TaskTrayMoveDetails> donglengCompleteResults = new ArrayList<>();
            List<TaskTrayMoveDetails> changwenCompleteResults = new ArrayList<>();
            List<TaskTrayMoveDetails> commonCompleteResults = new ArrayList<>();
            for (TaskTrayMoveDetails trayDetail : mTrayDetailsList) {
                // A tray that passes the tag check goes into the first group even if it also has a
                // temperature code.
                if (RegexTool.isTagLabel(trayDetail.getTag())) {
                    carLevelResults.add(trayDetail);
                } else {
                    String temperatureRangeCode = trayDetail.getTemperatureRangeCode();
                    if (BusinessArrayList.levelTypeIdsDong.get(0).equals(temperatureRangeCode)) {
                        donglengCompleteResults.add(trayDetail);
                    } else if (BusinessArrayList.levelypeIdsCang.get(0).equals(temperatureRangeCode)) {
                        changwenCompleteResults.add(trayDetail);
                    } else {
                        commonCompleteResults.add(trayDetail);
                    }
                }
            }
            Collections.sort(carLevelResults, new TrayMoveComparator());
            Collections.sort(donglengCompleteResults, new TrayMoveComparator());
            Collections.sort(changwenCompleteResults, new TrayMoveComparator());
            Collections.sort(commonCompleteResults, new TrayMoveComparator());
            // The same list object is cleared and refilled, so the map entries and the adapter's
            // list still point at the same trays. Callers notify the adapter themselves
            // afterwards.
            mTrayDetailsList.clear();
            mTrayDetailsList.addAll(carLevelResults);
            mTrayDetailsList.addAll(donglengCompleteResults);
            mTrayDetailsList.addAll(changwenCompleteResults);
            mTrayDetailsList.addAll(commonCompleteResults);
        }
    }

    /**
     * 汇总托盘及累计件数
     */
    private void countPiece() {
        // Shows the tray count and the sum of the trays' piece strings, counting an empty or null
        // piece as 0. Example: pieces "3", null and "5" show 3 trays and 8 pieces. A non-numeric
        // piece string throws NumberFormatException out of this method; in the download callback
        // that exception ends up in the catch block there.
        int pieceCount = 0;
        mTrayNumTv.setText(String.valueOf(mTrayDetailsList.size()));
        for (TaskTrayMoveDetails trayDetail : mTrayDetailsList) {
            String trayWaybillPiece = trayDetail.getPiece();
            if (TextUtils.isEmpty(trayWaybillPiece))
                trayWaybillPiece = "0";
            int rsCount = Integer.parseInt(trayWaybillPiece);
            pieceCount += rsCount;
        }
        mWaybillNumTv.setText(String.valueOf(pieceCount));
    }

    /**
     * 重置托盘选中状态
     */
    private void resetSelectState() {
        // Clears every row's selected flag, re-sorts the list and resumes scanning. It does not
        // clear mSelectTray, so callers assign the new selection right after calling it.
        for (TaskTrayMoveDetails taskTrayMoveDetails : mTrayDetailsList) {
            taskTrayMoveDetails.setSelect(false);
        }
        sortTag();
        isScan = true;
    }

    /**
     * 加载托盘明细信息
     */
    private void downloadTrayDetails() {
        // Clears the list, map and selection before sending the request, so old trays are never
        // shown beside new ones. A failed download leaves the list empty and offers a retry
        // through mDownloadDispatchWaybill.
        String reqJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskTrayMoveReq taskTrayMoveReq = new TaskTrayMoveReq();
            taskTrayMoveReq.setCurrentOrgCode(mOrgCode);
            taskTrayMoveReq.setForkliftMan(mLoginCode);
            taskTrayMoveReq.setBalconyNo(mTaskMoveTray.getPlatformNo());
            taskTrayMoveReq.setDispatchNo(mTaskMoveTray.getDispatchNo());
            reqJson = JsonUtils.toJson(taskTrayMoveReq);
            // The clearing happens inside the try block, after the request JSON has been built, so
            // a JSON failure leaves the old list untouched.
            mTrayDetailsList.clear();
            mTrayDetailsMap.clear();
            mSelectTray = null;
            mTrayDetailsAdapter.notifyDataSetChanged();
            countPiece();
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStockOutDetailsActivity 获取入库托盘任务列表:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryOutMoveTray, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                // Adds a retry question after the server error. Confirming calls this method
                // again, and cancelling resumes scanning.
                String errMsg = String.format("%s,是否重新下载？", e.getErrMsg());
                CustomDialog.showDialogDiyTwoMessage(errMsg, getString(R.string.confirm), getString(R.string.cancel),
                        TrayMoveStockOutDetailsActivity.this, mDownloadDispatchWaybill);
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    // Gson needs the TypeToken to keep the nested generic type of the response
                    // envelope. Dates are parsed with the yyyy-MM-dd HH:mm pattern.
                    Type type = new TypeToken<ResponseBaseEntity<List<TaskTrayMoveDetails>>>() {
                    }.getType();
                    ResponseBaseEntity<List<TaskTrayMoveDetails>> respondData = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create()
                            .fromJson(result, type);

                    // When the server reports failure with an empty message, the raw response text
                    // is shown instead; the other callbacks in this class follow the same pattern.
                    if (!respondData.isSuccess()) {
                        String errMsg = respondData.getMsg();
                        if (null == errMsg || errMsg.length() == 0)
                            errMsg = result;
                        soundToastError(errMsg);
                        return;
                    }

                    List<TaskTrayMoveDetails> resultData = respondData.getResult();
                    // A null result makes addAll throw NullPointerException, which the catch below
                    // reports as a system error.
                    mTrayDetailsList.addAll(resultData);

                    // If two trays share a tray number, the later one replaces the earlier one in
                    // the map, while both stay in the list.
                    for (TaskTrayMoveDetails trayInfo : mTrayDetailsList) {
                        mTrayDetailsMap.put(trayInfo.getTrayNo(), trayInfo);
                    }
                    sortTag();
                    countPiece();
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveStockOutDetailsActivity 获取入库托盘任务列表，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // The finally block refreshes the adapter after success, server failure and
                    // parse errors alike, so the rows always match the list.
                    mTrayDetailsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 根据月台号获取下一站信息
     */
    private void queryNextStationBy(final String barcode, final boolean isBalconyNoScan) {
        // Asks the server for the next stations of the dispatch at a platform and passes them to
        // showNextStationDialog. isBalconyNoScan only changes the dialog wording, telling a
        // scanned platform apart from one taken from the goods' records.
        String reqJson;
        isScan = false;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskPlatformNextStationReq nextOrgQuery = new TaskPlatformNextStationReq();
            nextOrgQuery.setCurrentOrgCode(mOrgCode);
            nextOrgQuery.setPlatformNo(barcode);
            reqJson = JsonUtils.toJson(nextOrgQuery);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStockOutDetailsActivity 根据月台号获取下一站信息:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDispatchNextStationByPlatform, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                soundToastError(e.getErrMsg());
                isScan = true;
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    Type type = new TypeToken<ResponseBaseEntity<List<PdaSite>>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<PdaSite>> respondData = gson.fromJson(result, type);

                    if (respondData.isSuccess()) {
                        // Scanning stays paused on success, and the dialog that follows decides
                        // when to resume.
                        showNextStationDialog(respondData.getResult(), barcode, isBalconyNoScan);
                        return;
                    }

                    String errMsg = respondData.getMsg();
                    if (null == errMsg || errMsg.length() == 0)
                        errMsg = result;
                    soundToastError(errMsg);
                    isScan = true;
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveStockOutDetailsActivity 托盘信息上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 展示下一站信息
     */
    private void showNextStationDialog(List<PdaSite> datas, String barcode, final boolean isBalconyNoScan) {
        // A null or empty station list leads to a one-button notice that the goods' and the
        // vehicle's next stations differ. It is answered through mNoPlatformNo, which only resumes
        // scanning.
        if (datas != null && !datas.isEmpty()) {
            int size = datas.size();
            StringBuilder sb = new StringBuilder();
            // Joins the non-empty org names with commas. Example: "A", "B" gives "A,B".
            for (int i = 0; i < size; i++) {
                PdaSite orgNo = datas.get(i);
                if (orgNo != null && !TextUtils.isEmpty(orgNo.getOrgName())) {
                    sb.append(orgNo.getOrgName());
                    if (i + 1 < size) {
                        sb.append(",");
                    }
                }
            }
            // 下一站一致时确认是否继续操作
            String queryNextStation = sb.toString();
            String selectTrayNextStation = mSelectTray.getNextOrgName();
            // The selected tray's next-station name must equal the joined string or appear inside
            // it. Example: tray next station "B" with stations "A,B" matches, so the operator is
            // asked to accept the platform difference. Confirming uploads the stock-out with the
            // given platform number.
            if (queryNextStation.equals(selectTrayNextStation) || queryNextStation.contains(selectTrayNextStation)) {
                String sameMsg = String.format("扫描月台号:%s 跟系统分配月台:%s  有差异,是否继续操作？", barcode, mTaskMoveTray.getPlatformNo());
                // The same question is worded around the goods' platform when the number came from
                // the tray or sub-bill records rather than a platform scan.
                if (!isBalconyNoScan) {
                    sameMsg = String.format("货物月台号:%s 跟系统分配月台:%s  有差异,是否继续操作？", barcode, mTaskMoveTray.getPlatformNo());
                }
                CustomDialog.showDialogDiyTwoMessage(sameMsg, getString(R.string.confirm), getString(R.string.cancel), this, mNoPlatformNo, barcode);
                return;
            }
            // No match: both next stations are shown in a custom dialog that has only an
            // acknowledge button, and no upload takes place.
            String nextStation = String.format("货物下一站：%s", selectTrayNextStation);
            String platformStation = String.format("车辆下一站：%s", queryNextStation);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_tray_move_next_station_layout, null, false);
            TextView mTrayNextStationTv = dialogView.findViewById(R.id.dialog_tray_move_next_station_tray_next_station_tv);
            TextView mPlatformNextStationTv = dialogView.findViewById(R.id.dialog_tray_move_next_station_platform_next_station_tv);
            mTrayNextStationTv.setText(nextStation);
            mPlatformNextStationTv.setText(platformStation);
            // Dismisses a dialog still on screen before a new one is built, so only one is held.
            if (mShowNextStationDialog != null) { // 当前显示
                mShowNextStationDialog.dismiss();
                mShowNextStationDialog = null;
            }
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Sizes the dialog at 90% of the screen width and 45% of its height. Example: a
            // 1080x1920 px screen gives 972x864.
            int width = (int) (displayMetrics.widthPixels * 0.9);
            int height = (int) (displayMetrics.heightPixels * 0.45);

            mShowNextStationDialog = new CustomCargoDialog(this, width, height, dialogView, R.style.DialogTheme, 1);
            // The dialog cannot be closed with back or by touching outside it, so its button is
            // the only way to resume scanning.
            mShowNextStationDialog.setCancelable(false);
            mShowNextStationDialog.setCanceledOnTouchOutside(false);
            mShowNextStationDialog.show();

            dialogView.findViewById(R.id.dialog_tray_move_next_station_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowNextStationDialog.dismiss();
                    mShowNextStationDialog = null;
                    isScan = true;
                }
            });
        } else {
            String msg = "货物下一站跟车辆下一站不符，请核实扫描月台号是否准确。";
            CustomDialog.showDialogDiyMessage(msg, getString(R.string.rational_btn), this, mNoPlatformNo);
        }
    }

    /**
     * 上传出库托盘
     */
    private void uploadOutMoveTray(String scanBalconyNo) {
        // Uploads the stock-out of the selected tray to the given platform. It sends this user's
        // org, device and operator details, the dispatch number and the time the tray was
        // selected. A tray must be selected when this runs.
        String reqJson;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            TrayMoveUploadReq trayMoveUpload = new TrayMoveUploadReq();
            trayMoveUpload.setCurrentOrgCode(mOrgCode);
            trayMoveUpload.setCurrentOrgName(mOrgName);
            trayMoveUpload.setScanEquipmentNo(mMobileSN);
            trayMoveUpload.setScanOperatorName(mLoginName);
            trayMoveUpload.setScanOperatorNo(mLoginCode);
            // The platform number must be an integer string. Otherwise NumberFormatException lands
            // in the catch below and nothing is sent.
            trayMoveUpload.setBalconyNo(Integer.parseInt(scanBalconyNo));
            trayMoveUpload.setDispatchNo(mTaskMoveTray.getDispatchNo());
            trayMoveUpload.setScanTrayTime(mSelectTray.getScanTrayTime());

            // Only the currently selected tray is included in the tray list.
            List<String> trayNoList = new ArrayList<>();
            trayNoList.add(mSelectTray.getTrayNo());
            trayMoveUpload.setTrayNoList(trayNoList);
            reqJson = JsonUtils.toJson(trayMoveUpload);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStockOutDetailsActivity 托盘出库信息上传:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadOuMoveTray, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                soundToastError(e.getErrMsg());
                isScan = true;
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> respondData = gson.fromJson(result, type);

                    // On success scanning stays paused and the loading-data question follows. Its
                    // answer either builds the loading data or drops the tray through resetTray.
                    if (respondData.isSuccess()) {
                        soundToastSucceed("出库成功");
                        String remindMsg = "出库成功，是否产生装车信息？";
                        CustomDialog.showDialogDiyTwoMessage(remindMsg, getString(R.string.confirm), getString(R.string.cancel),
                                TrayMoveStockOutDetailsActivity.this, mLoadTrayReq);
                        return;
                    }

                    String errMsg = respondData.getMsg();
                    if (null == errMsg || errMsg.length() == 0)
                        errMsg = result;
                    soundToastError(errMsg);
                    isScan = true;
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveStockOutDetailsActivity 托盘信息上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 查询托盘/子单号对应的托盘信息
     */
    private void queryTrayInfo(String billNo, boolean isHawbNo) {
        // Looks up the tray behind a tray number, or behind a sub-bill number when isHawbNo is
        // true, without next-station calculation. A non-null result is passed to trayInfo.
        String reqJson;
        isScan = false;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq queryTrayInfoRequest = new QueryTrayInfoReq();
            if (isHawbNo) {
                queryTrayInfoRequest.setHewbNo(billNo);
            } else {
                queryTrayInfoRequest.setTrayNo(billNo);
            }
            queryTrayInfoRequest.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            reqJson = JsonUtils.toJson(queryTrayInfoRequest);
        } catch (Exception e) {
            Log.e(String.format("TrayMoveStockOutDetailsActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    Type contentType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TrayInfoModel> responseBaseEntity = gson.fromJson(result, contentType);
                    // The success sound plays as soon as the reply parses, before the success flag
                    // is checked.
                    soundSucceed();

                    if (responseBaseEntity.isSuccess()) {
                        TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                        if (trayInfoModel != null) {
                            trayInfo(trayInfoModel, billNo, isHawbNo);
                        } else {
                            isScan = true;
                            soundToastError(String.format("暂无查询到%s子单所在托盘信息", billNo));
                        }
                        return;
                    }

                    isScan = true;
                    String errMsg = responseBaseEntity.getMsg();
                    if (null == errMsg || errMsg.length() == 0)
                        errMsg = result;
                    soundToastError(errMsg);
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("TrayMoveStockOutDetailsActivity 查询托盘信息，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 处理托盘信息
     */
    private void trayInfo(TrayInfoModel trayInfoModel, String barcode, boolean isSonBill) {
        // Decides what a looked-up tray means for this screen. A tray in this task is selected as
        // if its code had been scanned. A tray outside the task needs a selected tray and is then
        // judged by its platform number.
        if (trayInfoModel != null && !TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
            String trayNo = trayInfoModel.getTrayNo();
            TaskTrayMoveDetails moveDetails = mTrayDetailsMap.get(trayNo);
            if (moveDetails != null) {
                // 托盘在当前任务下
                isScan = true;
                selectTrayState(trayNo);
                return;
            }
            // 尚未选中托盘
            if (mSelectTray == null) {
                isScan = true;
                soundToastError(String.format("暂无%s托盘出库任务", trayNo));
                return;
            }
            String trayBalconyNo = trayInfoModel.getBalconyNo();
            // A platform value of "null" in any letter case counts as missing, just like an empty
            // one.
            if (!TextUtils.isEmpty(trayBalconyNo) && !"null".equals(trayBalconyNo.toLowerCase())) {
                String scanBalconyNo = mTaskMoveTray.getPlatformNo();
                // Example: with task platform "12", a tray on platform "12" leads to a stock-out
                // confirmation carrying "12". A tray on "15" leads to the next-station check for
                // platform 15, with the goods-platform wording.
                if (scanBalconyNo.equals(trayBalconyNo)) { // 月台号相等
                    isScan = false;
                    String remindMsg = String.format("%s托盘是否出库操作", mSelectTray.getTrayNo());
                    CustomDialog.showDialogDiyTwoMessage(remindMsg, getString(R.string.confirm), getString(R.string.cancel),
                            this, mMoveOutTray, trayBalconyNo);
                } else {
                    queryNextStationBy(trayBalconyNo, false);
                }
            } else {
                isScan = true;
                String errMsg = String.format("%s托盘无对应的月台信息", trayInfoModel.getTrayNo());
                soundToastError(errMsg);
            }
            return;
        }

        // The reply has no tray number. For a sub-bill, with a tray already selected, the screen
        // falls back to the sub-bill's loading record to find a platform.
        if (mSelectTray != null && isSonBill) {
            queryDispatchByWaybillSub(barcode);
            return;
        }

        String errMsg;
        if (isSonBill) {
            errMsg = String.format("暂无查询到%s子单对应的托盘信息", barcode);
        } else {
            errMsg = String.format("暂无查询到%s托盘信息", barcode);
        }
        soundToastError(errMsg);
        isScan = true;
    }

    /**
     * 选中托盘，弹窗
     */
    private void selectTrayState(final String scanTrayNo) {
        soundSucceed();
        // Handles a scanned tray that belongs to this task. If another tray is selected, it asks
        // before switching. If none is selected, it selects this tray, moves it to the top and
        // stamps its scan time. Rescanning the selected tray only scrolls back to the top.
        TaskTrayMoveDetails moveDetails = mTrayDetailsMap.get(scanTrayNo); // 首先判断当前扫描的是否是当前任务里的托盘
        if (moveDetails != null) {
            // The switch dialog carries the new tray number, and confirming it is handled by
            // mResetTray in dialogOnclick(int, Object).
            if (mSelectTray != null && !scanTrayNo.equals(mSelectTray.getTrayNo())) {
                isScan = false;
                String reMindMsg = String.format("现有%s托盘已扫描，是否切换到%s托盘",
                        mSelectTray.getTrayNo(), scanTrayNo);
                CustomDialog.showDialogDiyTwoMessage(reMindMsg, getString(R.string.confirm), getString(R.string.cancel),
                        this, mResetTray, scanTrayNo);
            } else {
                if (null == mSelectTray) {
                    resetSelectState();
                    mSelectTray = mTrayDetailsMap.get(scanTrayNo);
                    if (mSelectTray != null) {
                        mTrayDetailsList.remove(mSelectTray);
                        mTrayDetailsList.add(0, mSelectTray);
                        mSelectTray.setSelect(true);
                        mSelectTray.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
                    }
                    mTrayDetailsAdapter.notifyDataSetChanged();
                }
                mTrayRecyclerView.scrollToPosition(0);
                isScan = true;
            }
        } else {
            // The tray is not part of this task. With a selection in place, the server lookup and
            // trayInfo decide whether its platform can be used for the stock-out.
            if (mSelectTray != null) {
                queryTrayInfo(scanTrayNo, false);
                return;
            }

            String errMsg = String.format("暂无%s托盘出库任务", scanTrayNo);
            soundToastError(errMsg);
            isScan = true;
        }
    }

    /**
     * 重置托盘
     */
    private void resetTray() {
        // Removes the selected tray from the list and the map, clears the selection and refreshes
        // the rows and totals. It runs after a successful one-step load, after declining to create
        // loading data, and when the tray has no sub-bills, and it needs a selected tray.
        mTrayDetailsList.remove(mSelectTray);
        mTrayDetailsMap.remove(mSelectTray.getTrayNo());
        mSelectTray = null;
        mTrayDetailsAdapter.notifyDataSetChanged();
        countPiece();
    }

    /**
     * 托盘一键装车数据上传
     */
    private void uploadLoadScanTray(List<String> hawbNoList) {
        // Sends the tray's sub-bill numbers as one loading upload. It combines task fields
        // (dispatch, platform, line, plate, loaders, next-station list) with the selected tray's
        // next org and the user's details. On success, resetTray drops the tray from the list.
        String reqJson;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            LoadTaskTrayUploadReq trayLoadScanRequest = new LoadTaskTrayUploadReq();
            trayLoadScanRequest.setTrayNo(mSelectTray.getTrayNo());
            trayLoadScanRequest.setDispatchNo(mTaskMoveTray.getDispatchNo());
            trayLoadScanRequest.setBalconyNo(mTaskMoveTray.getPlatformNo());
            trayLoadScanRequest.setCarLine(mTaskMoveTray.getLineName());
            trayLoadScanRequest.setLicensePlate(mTaskMoveTray.getLicensePlate());
            trayLoadScanRequest.setLoaderList(mTaskMoveTray.getLoaderList());
            trayLoadScanRequest.setScanEquipmentNo(mMobileSN);
            trayLoadScanRequest.setScanOperatorNo(mLoginCode);
            trayLoadScanRequest.setScanOperatorName(mLoginName);

            trayLoadScanRequest.setCurrentOrgCode(mOrgCode);
            trayLoadScanRequest.setCurrentOrgName(mOrgName);
            trayLoadScanRequest.setNextOrgCode(mSelectTray.getNextOrgCode());
            trayLoadScanRequest.setNextOrgName(mSelectTray.getNextOrgName());
            // hasStrayType 托盘状态
            trayLoadScanRequest.setHasStrayType("NO_TRAY");
            // The scan time is read from the server clock at upload time, not taken from the
            // tray's recorded selection time.
            trayLoadScanRequest.setScanTime(SystemClockUtils.getInstance().getServerTime());
            trayLoadScanRequest.setSubEwbNoList(hawbNoList);
            trayLoadScanRequest.setNextOrgList(mTaskMoveTray.getNextOrgInfoList());
            reqJson = JsonUtils.toJson(trayLoadScanRequest);
        } catch (Exception e) {
            isScan = true;
            soundToastError("数据上传异常，请联系管理员");
            Log.e(String.format("TrayMoveStockOutDetailsActivity&托盘内子单批量数据上传异常 ：%s", e.toString()));
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadLoadScanTray, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    Type type = new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TaskLoadScanSubmitResult> respondData = gson.fromJson(result, type);
                    if (!respondData.isSuccess()) {
                        String errMsg = respondData.getMsg();
                        if (null == errMsg || errMsg.length() == 0)
                            errMsg = result;
                        soundToastError(errMsg);

                        isScan = true;
                        return;
                    }

                    resetTray();
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("TrayMoveStockOutDetailsActivity托盘内子单一键装车数据上传，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // The finally block resumes scanning after every outcome of the response
                    // handling, including success.
                    isScan = true;
                }
            }
        });
    }

    /**
     * 查询托盘信息，产生一键装车数据
     */
    private void queryTrayInfo() {
        // Second step after a successful stock-out. It queries the selected tray with next-station
        // calculation for this org and collects its sub-bill numbers. It then checks that the
        // sub-bills' next stations belong to the dispatch before uploading them.
        String reqJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq queryTrayInfoRequest = new QueryTrayInfoReq();
            queryTrayInfoRequest.setTrayNo(mSelectTray.getTrayNo());
            queryTrayInfoRequest.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
            queryTrayInfoRequest.setOrgCode(mOrgCode);
            queryTrayInfoRequest.setOrgName(mOrgName);
            reqJson = JsonUtils.toJson(queryTrayInfoRequest);
        } catch (Exception e) {
            Log.e(String.format("TrayMoveStockOutDetailsActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    Type contentType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TrayInfoModel> responseBaseEntity = gson.fromJson(result, contentType);

                    if (responseBaseEntity.isSuccess()) {
                        TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                        if (trayInfoModel != null) {
                            List<TrayWaybillInfo> billInfos = trayInfoModel.getWaybillNos();
                            if (billInfos != null && !billInfos.isEmpty()) {
                                List<String> hawbNoList = new ArrayList<>();
                                List<String> nextOrgCodes = new ArrayList<>();
                                // Sub-bill numbers are kept in server order, duplicates included.
                                // Next-org codes are de-duplicated in the order they first appear.
                                for (TrayWaybillInfo billInfo : billInfos) {
                                    hawbNoList.add(billInfo.getHewbNo());
                                    String nextOrgCode = billInfo.getNextOrgCode();
                                    if (!nextOrgCodes.contains(nextOrgCode)) {
                                        nextOrgCodes.add(nextOrgCode);
                                    }
                                }
                                // When all sub-bills share a single next-org code, the dispatch
                                // check is skipped.
                                if (nextOrgCodes.size() > 1) {
                                    List<String> dispatchNextOrgCodeList = new ArrayList<>();
                                    List<TaskFrontNextOrg> nextOrgInfoList = mTaskMoveTray.getNextOrgInfoList(); // 调度下一站
                                    if (nextOrgInfoList != null) {
                                        for (TaskFrontNextOrg taskFrontNextOrg : nextOrgInfoList) {
                                            String nextOrgCode = taskFrontNextOrg.getOrgCode();
                                            if (!dispatchNextOrgCodeList.contains(nextOrgCode)) {
                                                dispatchNextOrgCodeList.add(nextOrgCode);
                                            }
                                        }
                                    }
                                    // Example: tray codes X and Y with dispatch codes X, Y and Z
                                    // are all found, so the upload goes ahead. Codes X and W stop
                                    // at W with false, so the operator is told to split the tray.
                                    // An empty or missing dispatch list leaves the flag false,
                                    // which refuses any tray with more than one next org.
                                    boolean isSameNextOrg = false;
                                    if (!dispatchNextOrgCodeList.isEmpty()) {
                                        for (String nextOrgCode : nextOrgCodes) {
                                            if (dispatchNextOrgCodeList.contains(nextOrgCode)) {
                                                isSameNextOrg = true;
                                            } else {
                                                isSameNextOrg = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isSameNextOrg) {
                                        String errMsg = "托内子单流向不一致\n请拆托后单独做装车扫描";
                                        // The notice answers through mNoSameNextOrg, which only
                                        // resumes scanning; the tray stays selected and in the
                                        // list.
                                        CustomDialog.showDialogDiyMessage(errMsg, getString(R.string.rational_btn), TrayMoveStockOutDetailsActivity.this, mNoSameNextOrg);
                                        return;
                                    }
                                }
                                uploadLoadScanTray(hawbNoList);
                                return;
                            }
                            // A tray with no sub-bills is removed through resetTray after the
                            // error is shown.
                            isScan = true;
                            String errMsg = String.format("%s托盘内子单为空", mSelectTray.getTrayNo());
                            soundToastError(errMsg);
                            resetTray();
                            return;
                        }

                        isScan = true;
                        String errMsg = String.format("暂无查询到%s托盘信息", mSelectTray.getTrayNo());
                        soundToastError(errMsg);
                        return;
                    }
                    String errMsg = responseBaseEntity.getMsg();
                    if (null == errMsg || errMsg.length() == 0)
                        errMsg = result;
                    soundToastError(errMsg);
                    isScan = true;
                } catch (Exception e) {
                    // The progress dialog is hidden again here in case the exception was thrown
                    // before the first call.
                    hideProgressDialog();
                    Log.e(String.format("TrayMoveStockOutDetailsActivity 查询托盘信息，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 根据子单号查询对应的调度信息
     */
    private void queryDispatchByWaybillSub(final String barcode) {
        // Looks up the loading record of a sub-bill that is not on a tray and compares its
        // platform with the task's platform. If they are equal, it asks to confirm the stock-out
        // of the selected tray. If they differ, it runs the next-station check against the
        // record's next-org list.
        String reqJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TrayScanWaybillSubReq trayScanWaybillRequest = new TrayScanWaybillSubReq();
            trayScanWaybillRequest.setSubEwbNo(barcode);
            trayScanWaybillRequest.setCurrentOrgCode(mOrgCode);
            reqJson = JsonUtils.toJson(trayScanWaybillRequest);
        } catch (Exception e) {
            isScan = true;
            soundToastError("数据异常，请联系管理员");
            Log.e(String.format("TrayMoveStockOutDetailsActivity根据子单获取月台对应的调度单信息 ：%s", e.toString()));
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDispatchByWaybillNo, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    Type type = new TypeToken<ResponseBaseEntity<TrayLoadInfo>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TrayLoadInfo> respondData = gson.fromJson(result, type);
                    if (!respondData.isSuccess()) {
                        String errMsg = respondData.getMsg();
                        if (null == errMsg || errMsg.length() == 0)
                            errMsg = result;
                        soundToastError(errMsg);
                        isScan = true;
                        return;
                    }
                    TrayLoadInfo trayLoadInfo = respondData.getResult();
                    // A missing record, an empty platform, or the exact text "null" means the
                    // sub-bill has no loading scan.
                    if (trayLoadInfo == null || TextUtils.isEmpty(trayLoadInfo.getBalconyNo()) || "null".equals(trayLoadInfo.getBalconyNo())) {
                        String errMsg = String.format("%s此单暂无装车扫描记录", barcode);
                        soundToastError(errMsg);
                        isScan = true;
                        return;
                    }
                    String scanBalconyNo = trayLoadInfo.getBalconyNo();
                    String taskBalconyNo = mTaskMoveTray.getPlatformNo();
                    if (!TextUtils.isEmpty(scanBalconyNo) && taskBalconyNo.equals(scanBalconyNo)) {
                        String remindMsg = String.format("%s托盘是否出库操作", mSelectTray.getTrayNo());
                        CustomDialog.showDialogDiyTwoMessage(remindMsg, getString(R.string.confirm), getString(R.string.cancel),
                                TrayMoveStockOutDetailsActivity.this, mMoveOutTray, scanBalconyNo);
                        return;
                    }

                    // Reuses showNextStationDialog with the record's next stations instead of a
                    // server query; the selected tray's next-station name is still the value
                    // compared.
                    showNextStationDialog(trayLoadInfo.getNextOrgList(), trayLoadInfo.getBalconyNo(), false);
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveStockOutDetailsActivity根据子单获取月台对应的调度单信息，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // The progress dialog is hidden only in this finally block, so it closes after
                    // every outcome of the response handling.
                    hideProgressDialog();
                }
            }
        });
    }
}
