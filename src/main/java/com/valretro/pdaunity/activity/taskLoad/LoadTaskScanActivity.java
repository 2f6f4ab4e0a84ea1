/*
 * Drives the truck-loading scan screen for one or more dispatch plans passed in the "planInfo"
 * extra. On start it wipes the local tables for those plans, then re-downloads their waybills,
 * sub-waybills, trays and materials page by page on background threads and stores them locally. It
 * then rebuilds the on-screen lists from the local store. Each scan is classified as a tray,
 * material, sub-waybill or back bill; waybills are matched to a plan by next station, checked
 * against any tray holding them, and uploaded one piece at a time, while trays are handed to a
 * separate tray screen. The isScan flag, the shared maps and two volatile failure flags tie
 * network callbacks, pool threads and dialog callbacks together, and finishing runs through an
 * intercept check, an unfinished-tray check and a confirmation before the finish upload.
 */
package com.valretro.pdaunity.activity.taskLoad;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskMaterialAdapter;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskScanAdapter;
import com.valretro.pdaunity.activity.taskMissScan.TaskLoadMissScanActivity;
import com.valretro.pdaunity.activity.taskRepeal.TaskRepealScanActivity;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.MoreMenuEnum;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanSubWaybillResp;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanWaybillPageResp;
import com.valretro.pdaunity.model.resp.TaskDispatchTrayPageResp;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.BranchTypeEnum;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskLoadDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valretro.pdaunity.activity.stowage.backWaybill.BackWaybillAdapter;
import com.valretro.pdaunity.activity.taskLoad.entity.TaskWaybillScan;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.activity.transfer.DepotTransferActivity;
import com.valretro.pdaunity.activity.tray.TrayUnbindWaybillScanActivity;
import com.valretro.pdaunity.activity.trayMove.TrayMoveStorageFragmentActivity;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TrayMoveTypeEnum;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.intercept.InterceptReport;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.DispatchPreWaybillReq;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.DispatchTrayReq;
import com.valretro.pdaunity.model.req.LoadTaskFinish;
import com.valretro.pdaunity.model.req.LoadTaskTrayMoveInReq;
import com.valretro.pdaunity.model.req.LoadTaskTrayUploadReq;
import com.valretro.pdaunity.model.req.MaterialsScanReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.resp.TaskPreWaybillResp;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchOrgInfo;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.TaskTrayDetails;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 装车扫描页面
 */
public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mTaskLoadWaybillRecycler;

    /**
     * Summary labels filled by refreshWeightVol: scanned waybills over scanned pieces, prorated
     * weight to two decimals and prorated volume to four decimals.
     */
    private TextView mScanPieceTv, mScanWeightTv, mScanVolTv;

    /**
     * One entry per plan holding dispatch number, line name and licence plate, built in initParam
     * and sent as the dispatch list of every material scan in updateMaterialScan.
     */
    private List<TaskDispatchCarLine> mDispatchCarLineList;
    /**
     * Every waybill of the loaded plans, refilled from the local store by refreshShowRecyclerView;
     * refreshWeightVol totals over this list and refreshRecyclerView moves a freshly scanned
     * waybill to its end.
     */
    private List<TaskDispatchWaybill> mTaskLoadScanWaybillList;
    /**
     * Display order handed to LoadTaskScanAdapter: rebuilt by refreshShowColorSort and reordered
     * on each scan by refreshRecyclerView; it holds the same objects as mTaskLoadScanWaybillList,
     * so count changes show in both.
     */
    private LinkedList<TaskDispatchWaybill> mShowLoadTaskScanWaybillList;
    /**
     * Pre-loaded waybill numbers of a self-pickup task, stored with key equal to value and used
     * only as a membership set by checkWaybillData, trayOperate and queryMaterialInfo;
     * deleteHistory clears it before each download.
     */
    private Map<String, String> mTaskPreLoadingWaybillMap;

    private LoadTaskScanAdapter mLoadTaskScanAdapter;
    /**
     * These values double as dialog type ids and activity request codes: the id passed to
     * CustomDialog is the one dialogOnclick and dialogCancel branch on, and the request code comes
     * back in onActivityResult, so every value must stay distinct from the others.
     */
    private final int mRestLogin = 10001;
    private final int mNoDispatch = 10002;
    private final int mRepealScanReq = 10003;
    private final int mTrayScanReq = 10004;
    private final int mDepotTransfer = 10005;
    private final int mNoSameNextOrg = 10006;
    private final int mLoadScanFinish = 10007;
    private final int mBackFinish = 10008;

    /**
     * Gson type tokens created once in initParseType; the anonymous subclass form keeps the full
     * generic response type available at run time so the wrapped result parses into the right
     * class.
     */
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>> mTaskDispatchPlanSubWaybillRespType;
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType;
    private TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>> mScanSubmitType;
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;
    private TypeToken<ResponseBaseEntity<TaskLoadDispatchWaybill>> mTaskLoadDispatchWaybillType;
    private TypeToken<ResponseBaseEntity<List<MaterialSupplies>>> mTaskLoadDispatchMaterialsType;
    //物料
    private TypeToken<ResponseBaseEntity<MaterialSupplies>> mMaterialSuppliesType;

    /**
     * Plans from the intent, or null when the extra is missing, in which case afterView never
     * starts a download; every download step indexes into this list by position.
     */
    private List<TaskDispatchPlan> mDispatchTaskList;
    //调度计划<调度单号：调度计划>
    private Map<String, TaskDispatchPlan> mDispatchTaskMap;
    /**
     * Materials shown in the material tab; a new scan is inserted at index 0, while
     * refreshShowRecyclerView refills it from mMaterialDetailsMap after a download or revoke.
     */
    private List<MaterialSupplies> mScanMaterialInfoList;
    /**
     * Material number to material, so a material stored once per plan still appears once in the
     * rebuilt material list.
     */
    private Map<String, MaterialSupplies> mMaterialDetailsMap;
    /**
     * Main waybill number to its waybill object for every waybill of the plans; checkScanData uses
     * it to skip the remote lookup, and uploadScanLoadWaybill updates the counts of the object
     * found here.
     */
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;
    private RelativeLayout mScanWaybillLayout, mScanMaterialLayout;
    private Button mScanWaybillPieceBtn, mScanMaterialPieceBtn;
    private RecyclerView mMaterialRecyclerView;
    private LoadTaskMaterialAdapter mMaterialAdapter;

    /**
     * Dedupe keys for local saves during a download, built from a bill number, dispatch number,
     * org code and scan type; pool threads add to it inside the synchronized save methods, and the
     * download chain clears it between phases.
     */
    private volatile Set<String> mDownloadWaybillSet;
    /**
     * Intercept list dialog; set to null whenever it is dismissed or cancelled.
     */
    private CustomCargoDialog mShowWaybillInterceptDialog;

    private PopupWindow mMoreItemPopupWindow;
    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter;

    //上传运单的人员列表
    private List<ScanEmployee> mScanStevedoreList;

    //扫描任务取件网点
    private String mPickupOrgCode;

    /**
     * Trays of the plan currently being downloaded: cleared per plan in downloadDispatchTrayList,
     * filled from page 1 and, under a lock, from pool pages, then walked by index in
     * downloadDispatchTrayWaybill.
     */
    private volatile List<TrayInfoModel> mTrayInfoList;
    /**
     * Collects every sub-waybill page of a tray that was just scanned; queryTrayInfoBatchExecute
     * seeds it with page 1 and pool threads append the rest under a lock.
     */
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList;

    //运单拦截
    private final int mIntercept = 10009;
    //托内温度范围变更
    private final int mTemperatureRangeChange = 10010;

    //下载运单
    private final int mDownloadDispatchWaybill = 10011;

    //解开托绑定
    private final int mRepealBindTray = 10012;

    //托运单分页大小
    private final int mPageSize = 500;
    /**
     * Page size for sub-waybills inside one tray; a tray whose total exceeds it needs the paged
     * batch fetch, both when scanning and when downloading.
     */
    private final int mTrayPageSize = 200;
    //一次下载的托信息
    private final int mDownloadTraySize = 100;

    /**
     * Set by any failed tray page on any pool thread; pending tasks check it to skip their
     * request, and the thread waiting on the latch resets it after reporting the failure.
     */
    private volatile boolean mDownloadTrayFailed = false;
    //托重新下载
    private final int mTrayReDownload = 10013;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillPageResp>> mDispatchWaybillType;
    private TypeToken<ResponseBaseEntity<TaskDispatchTrayPageResp>> mDispatchTrayType;
    private TypeToken<ResponseBaseEntity<List<TaskDispatchWaybill>>> mDispatchTrayWaybillType;
    //判断当前调度计划班次是否是本网点自提

    private boolean isSelfPickupTask = true;

    //运单下载是否失败
    private volatile boolean mDownloadFailed = false;
    /**
     * Confirm handler for dialogs that carry data: the tray revoke dialog uploads the revoke, the
     * next-station dialog opens the depot transfer screen with the waybill number it was shown
     * with, and the intercept dialog reports that waybill as intercepted.
     */
    @Override
    public void dialogOnclick(int dialogBtnType, Object data) {
        if (dialogBtnType == mRepealScanReq) {//撤销扫描
            TrayInfoModel receipt = (TrayInfoModel) data;
            uploadTrayRepealScan(receipt);
        } else if (dialogBtnType == mDepotTransfer) {//仓库转运
            // The data here is the waybill number passed by checkWaybillData's next-station
            // dialog; dispatcher sends it on as the waybillNo extra.
            String nextSiteCode = (String) data;
            // Scanning resumes as soon as the transfer screen opens; any stations it returns are
            // merged into the plans in onActivityResult.
            isScan = true;
            dispatcher(nextSiteCode);
        } else if (dialogBtnType == mIntercept) {//运单拦截
            TaskDispatchWaybill receipt = (TaskDispatchWaybill) data;
            String text = receipt.getWaybillNo();
            uploadInterceptReport(receipt);
        }
    }

    /**
     * Confirm handler for data-less dialogs; dialog types that block scanning while shown turn
     * isScan back on here, and the download retry restarts the whole download.
     */
    @Override
    public void dialogOnclick(int dialogBtnType) {
        if (dialogBtnType == mNoDispatch) {
            //暂无调度计划
            finish();
        } else if (dialogBtnType == mNoSameNextOrg) {
            //与当前运输计划下一站信息不一致
            isScan = true;
        } else if (dialogBtnType == mLoadScanFinish) {
            //装车完成
            loadScanFinish();
        } else if (dialogBtnType == mBackFinish) {
            //退出，请选择保存或直接退出
            finish();
        } else if (dialogBtnType == mTemperatureRangeChange) {
            isScan = true;
        } else if (dialogBtnType == mDownloadDispatchWaybill) {
            //再次重新下载运单
            mDownloadFailed = false;
            // Restarts from deleteHistory, so everything stored by the failed run is wiped and
            // fetched again; the failure flag was cleared first so pool tasks of the new run do
            // not skip their pages.
            initDownloadDispatchPlanWaybill();
        } else if (dialogBtnType == mTrayReDownload) {
            //托重新下载
            isScan = true;
        } else if (dialogBtnType == mRestLogin) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing login activity in the task to the top and
            // removes the activities above it, this screen included.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Cancelling the revoke or transfer dialog only returns to scanning; nothing is uploaded.
     */
    @Override
    public void dialogCancel(int dialogBtnType, Object data) {
        if (dialogBtnType == mRepealScanReq) {
            isScan = true;
        } else if (dialogBtnType == mDepotTransfer) {
            isScan = true;
        }
    }

    /**
     * Cancelling the download retry closes the screen, since the local tables of these plans were
     * wiped when the failed download began.
     */
    @Override
    public void dialogCancel(int dialogBtnType) {
        if (dialogBtnType == mLoadScanFinish) {
            isScan = true;
        } else if (dialogBtnType == mBackFinish) {
            //退出，请选择保存或直接退出
            isScan = true;
        } else if (dialogBtnType == mTemperatureRangeChange) {
            isScan = true;
        } else if (dialogBtnType == mDownloadDispatchWaybill) {
            //取消重新下载运单，退出
            finish();
        }
    }

    /**
     * Order matters: initParam creates the lists and maps the views bind to, initView builds the
     * adapters over them, and the download runs only when plans arrived in the intent.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initParseType();
        initView();
        initViewListener();
        if (mDispatchTaskList != null) {
            initDownloadDispatchPlanWaybill();
        }
    }

    /**
     * The re-login dialog (mRestLogin), posted to the UI thread because the download chain reaches
     * it from network and pool threads.
     */
    private void showReLoginDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), LoadTaskScanActivity.this, mRestLogin);
            }
        });
    }

    /**
     * Reads the plans, indexes them by dispatch number, collects loader names and car lines, and
     * decides whether the whole task is a self-pickup task, which changes both the download path
     * and the scan checks.
     */
    private void initParam() {
        mShowLoadTaskScanWaybillList = new LinkedList<>();
        mDispatchTaskMap = new HashMap<>();
        mWaybillNoMap = new HashMap<>();
        mTaskLoadScanWaybillList = new ArrayList<>();
        mScanMaterialInfoList = new ArrayList<>();
        mMaterialDetailsMap = new HashMap<>();
        mDispatchCarLineList = new ArrayList<>();
        mTaskPreLoadingWaybillMap = new HashMap<>();
        mTrayInfoWaybillNoList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            // Unchecked cast: the extra must hold a serializable List of TaskDispatchPlan.
            mDispatchTaskList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
            List<String> unloadAndLoadList = new ArrayList<>();
            for (TaskDispatchPlan item : mDispatchTaskList) {
                mDispatchTaskMap.put(item.getDispatchNo(), item);
                List<String> loadAndLoadList = item.getLoadingAndUnloadingManList();
                if (loadAndLoadList != null && !loadAndLoadList.isEmpty()) {
                    unloadAndLoadList.addAll(loadAndLoadList);
                }

                String dispatchNo = item.getDispatchNo();
                String lineName = item.getLineName();
                String carNo = item.getLicensePlate();
                // One car-line entry per plan, later sent together with every material scan.
                TaskDispatchCarLine taskDispatchCarLine = new TaskDispatchCarLine();
                taskDispatchCarLine.setDispatchNo(dispatchNo);
                taskDispatchCarLine.setCarLine(lineName);
                taskDispatchCarLine.setLicensePlate(carNo);
                mDispatchCarLineList.add(taskDispatchCarLine);

                // The task stays self-pickup only while every plan has one of the two self-picking
                // branch types; a single other plan clears the flag for good. Example: plans of
                // types CENTER_SELF_PICKING and any non-self-picking type leave isSelfPickupTask
                // false; an empty plan list leaves it true.
                String branchType = item.getBranchType();
                if (!BranchTypeEnum.CENTER_SELF_PICKING.getValue().equals(branchType)
                        && !BranchTypeEnum.SITE_SELF_PICKING.getValue().equals(branchType)) {
                    if (isSelfPickupTask) {
                        isSelfPickupTask = false;
                    }
                }
            }

            //处理得到装车人员信息
            mScanStevedoreList = new ArrayList<>();
            // Loader list derived from the combined loading and unloading names of all plans,
            // attached to every piece, tray revoke and material upload.
            List<ScanEmployee> take = DispatchUtils.getUnloadAndLoad(unloadAndLoadList);
            if (take != null && !take.isEmpty()) {
                mScanStevedoreList.addAll(take);
            }
            mPickupOrgCode = SharedPreUtils.getString(LoadTaskScanActivity.this, "pick_up_org_code", "");

            // These two containers are created only when plans arrived; without plans the download
            // never runs and they are never used.
            mDownloadWaybillSet = new HashSet<>();
            mTrayInfoList = new ArrayList<>();
        } else {
            // With no plans the confirm of this dialog finishes the screen.
            CustomDialog.showDialogDiyMessage("暂无运单信息", getString(R.string.rational_btn),
                    LoadTaskScanActivity.this, mNoDispatch);
        }
    }

    /**
     * Builds each TypeToken once so every response parse reuses them instead of creating a new
     * anonymous subclass per call.
     */
    private void initParseType() {
        mTaskDispatchPlanSubWaybillRespType = new TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>>() {
        };
        mTrayInfoModelType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
        mMaterialSuppliesType = new TypeToken<ResponseBaseEntity<MaterialSupplies>>() {
        };
        mTaskDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
        };
        mScanSubmitType = new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
        };
        mTaskLoadDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskLoadDispatchWaybill>>() {
        };
        mTaskLoadDispatchMaterialsType = new TypeToken<ResponseBaseEntity<List<MaterialSupplies>>>() {
        };
        mDispatchTrayWaybillType = new TypeToken<ResponseBaseEntity<List<TaskDispatchWaybill>>>() {
        };
        mDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillPageResp>>() {
        };
        mDispatchTrayType = new TypeToken<ResponseBaseEntity<TaskDispatchTrayPageResp>>() {
        };
    }

    /**
     * Binds views and sets up both lists; the adapters hold mShowLoadTaskScanWaybillList and
     * mScanMaterialInfoList directly, so later code changes those lists in place and calls
     * notifyDataSetChanged rather than replacing them.
     */
    private void initView() {
        String titleText = getString(R.string.load_task_title);
        // Only the first plan's platform number goes into the title; with an empty platform number
        // the plain title is used.
        if (mDispatchTaskList != null && !mDispatchTaskList.isEmpty() && mDispatchTaskList.get(0) != null) {
            String platformNo = mDispatchTaskList.get(0).getPlatformNo();
            if (!TextUtils.isEmpty(platformNo)) {
                //5号月台装车扫描
                titleText = platformNo + "号月台" + titleText;
            }
        }
        customTitle(View.VISIBLE, View.GONE, null, titleText);
        mTaskLoadWaybillRecycler = (RecyclerView) findViewById(R.id.activity_load_task_scan_recycler_view);
        mScanPieceTv = (TextView) findViewById(R.id.activity_load_task_scan_piece_tv);
        mScanWeightTv = (TextView) findViewById(R.id.activity_load_task_scan_weight_tv);
        mScanVolTv = (TextView) findViewById(R.id.activity_load_task_scan_vol_tv);

        mScanWaybillLayout = (RelativeLayout) findViewById(R.id.activity_load_task_scan_waybill_layout);
        mScanMaterialLayout = (RelativeLayout) findViewById(R.id.activity_load_task_scan_material_layout);

        mScanWaybillPieceBtn = (Button) findViewById(R.id.activity_load_task_scan_waybill_piece_btn);
        mScanMaterialPieceBtn = (Button) findViewById(R.id.activity_load_task_scan_material_piece_btn);

        mMaterialRecyclerView = (RecyclerView) findViewById(R.id.activity_load_task_scan_material_recycler_view);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTaskLoadWaybillRecycler.setLayoutManager(mLinearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTaskLoadWaybillRecycler.addItemDecoration(dividerItemDecoration);
        mLoadTaskScanAdapter = new LoadTaskScanAdapter(mShowLoadTaskScanWaybillList);
        mTaskLoadWaybillRecycler.setAdapter(mLoadTaskScanAdapter);

        initMorePopupWindowDialog();

        LinearLayoutManager mMaterialTaskLinearLayoutManager = new LinearLayoutManager(this);
        mMaterialTaskLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMaterialRecyclerView.setLayoutManager(mMaterialTaskLinearLayoutManager);
        DividerItemDecoration mMaterialDividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mMaterialDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mMaterialRecyclerView.addItemDecoration(mMaterialDividerItemDecoration);
        mMaterialAdapter = new LoadTaskMaterialAdapter(mScanMaterialInfoList);
        mMaterialRecyclerView.setAdapter(mMaterialAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_inventory_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_repeal_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_miss_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_more_btn).setOnClickListener(this);
        mScanWaybillPieceBtn.setOnClickListener(this);
        mScanMaterialPieceBtn.setOnClickListener(this);
    }

    /**
     * 初始化更多按钮弹窗
     */
    private void initMorePopupWindowDialog() {
        // Builds the bottom popup once; its list has five entries, and a tap runs the matching
        // action and then closes the popup.
        View popupWindowLayoutView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView mPopupWindowLayoutListView = (RecyclerView) popupWindowLayoutView.findViewById(R.id.popup_window_layout_list_view);

        //更多菜单弹窗
        mMoreItemPopupWindow = new PopupWindow(popupWindowLayoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMoreItemPopupWindow.setOutsideTouchable(true);
        mMoreItemPopupWindow.setTouchable(true);
        mMoreItemPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mPopupWindowLayoutListView.setLayoutManager(mLinearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mPopupWindowLayoutListView.addItemDecoration(dividerItemDecoration);

        List<String> moreItemList = new ArrayList<>();
        moreItemList.add(MoreMenuEnum.TRAY_MANAGE.getMenuName());
        moreItemList.add(MoreMenuEnum.TRAY_UNBIND.getMenuName());
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName());
        moreItemList.add(MoreMenuEnum.REPEAL_BIND.getMenuName());
        moreItemList.add(MoreMenuEnum.DISPATCH.getMenuName());

        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);

        mPopupWindowLayoutListView.setAdapter(mMoreItemRecyclerAdapter);

        // The tapped position indexes moreItemList captured by this listener, so the list given to
        // the adapter and this list must stay in the same order.
        mMoreItemRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                morePopupItemClick(moreItemList.get(position));
                hideMorePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 展示更多菜单
     */
    private void showMorePopupWindow() {
        // update() applies any changed popup settings before it is anchored to the bottom edge of
        // the decor view.
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.update();
            mMoreItemPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 隐藏更多菜单
     */
    private void hideMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.dismiss();
        }
    }

    /**
     * 更多弹窗点击
     *
     * @param menuName
     */
    private void morePopupItemClick(String menuName) {
        // Dispatches by display name, comparing against the same enum names the popup list was
        // built from.
        if (MoreMenuEnum.TRAY_MANAGE.getMenuName().equals(menuName)) {
            //托单管理
            manageTrayWaybill(menuName);
        } else if (MoreMenuEnum.TRAY_UNBIND.getMenuName().equals(menuName)) {
            //托绑定管理
            trayBindManage(menuName);
        } else if (MoreMenuEnum.TEMPERATURE.getMenuName().equals(menuName)) {
            //温度调整
            tackPicture();
        } else if (MoreMenuEnum.REPEAL.getMenuName().equals(menuName)) {
            //撤销
            repealScan();
        } else if (MoreMenuEnum.PROBLEM.getMenuName().equals(menuName)) {
            //问题件
        } else if (MoreMenuEnum.DISPATCH.getMenuName().equals(menuName)) {
            //仓库转运
            dispatcher(null);
        } else if (MoreMenuEnum.REPEAL_BIND.getMenuName().equals(menuName)) {
            //解绑托
            repealBindTray();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_load_task_scan_submit_btn:
                //提交
                isScan = false;
                // isScan stays off through the finish sequence: queryWaybillIntercept, then
                // queryRepealScanBindTray, then a confirmation whose confirm runs loadScanFinish.
                queryWaybillIntercept();
                break;
            case R.id.activity_load_task_scan_repeal_btn:
                //撤销扫描
                repealScan();
                break;
            case R.id.activity_load_task_scan_miss_btn:
                //装车差异报告
                queryMissScan();
                break;
            case R.id.activity_load_task_scan_waybill_piece_btn:
                //运单扫描切换
                showTabScan(0);
                break;
            case R.id.activity_load_task_scan_more_btn:
                //更多菜单
                showMorePopupWindow();
                break;
            case R.id.top_back_iv:
                // Back returns RESULT_OK just as a successful finish does.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.activity_load_task_scan_inventory_btn:
                //点击当前班次已扫运单盘点
                initDownloadDispatchPlanWaybill();
                break;
            case R.id.activity_load_task_scan_material_piece_btn:
                //辅料扫描切换
                showTabScan(1);
                break;
        }
    }

    /**
     * 查询MissScan
     */
    private void queryMissScan() {
        // The difference report gets scan type 22 and all plans.
        Intent intent = new Intent(LoadTaskScanActivity.this, TaskLoadMissScanActivity.class);
        intent.putExtra("scanType", 22);
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        startActivity(intent);
    }

    /**
     * 撤销扫描
     */
    private void repealScan() {
        // Started for result; a RESULT_OK return reloads the list from the local store in
        // onActivityResult.
        Intent intent = new Intent(LoadTaskScanActivity.this, TaskRepealScanActivity.class);
        intent.putExtra("scanType", 22);
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        startActivityForResult(intent, mRepealScanReq);
    }

    /**
     * 托单管理
     */
    private void manageTrayWaybill(String menuName) {
        Intent intentTray = new Intent(this, TrayManageWaybillScanActivity.class);
        if (!TextUtils.isEmpty(menuName)) {
            intentTray.putExtra("menuTitle", menuName);
        }
        startActivity(intentTray);
    }

    /**
     * 绑定托盘
     */
    private void trayBindManage(String menuTitle){
        Intent intent = new Intent(this,TrayUnbindWaybillScanActivity.class);
        if(!TextUtils.isEmpty(menuTitle)){
            intent.putExtra("menuTitle",menuTitle);
        }
        startActivity(intent);
    }

    /**
     * 拍照
     */
    private void tackPicture(){
        Intent intent = new Intent(this,TaskPictureActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        startActivity(intent);
    }

    /**
     * 发起调度
     * @param billNo 单号
     */
    private void dispatcher(String billNo){
        // A null or empty bill number opens the transfer screen with no preselected waybill, as
        // the menu entry does; stations it returns are merged in onActivityResult.
        Intent intent = new Intent(this, DepotTransferActivity.class);
        if (!TextUtils.isEmpty(billNo))
            intent.putExtra("waybillNo", billNo);
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        startActivityForResult(intent, mDepotTransfer);
    }

    /**
     * 解绑托盘
     */
    private void repealBindTray(){
        // On RESULT_OK the list is reloaded and, if the result carries trayTask, the tray move-in
        // screen opens.
        Intent intent = new Intent(this, LoadRepealBindTrayActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        startActivityForResult(intent, mRepealBindTray);
    }

    /**
     * 扫描数据处理
     */
    @Override
    protected void onScan(String data) {
        // Classifies the scan and starts the matching flow; isScan stays off until that flow ends
        // in a success, an error message or a dialog callback that turns it back on.
        Log.i(String.format("扫描数据：%s", data));
        isScan = false;
        boolean isTrayCode = RegexTool.isTray(data);// 托盘码
        boolean isEwb = RegexTool.isSonBill(data, this);// 任务子单
        boolean isPlanNo = RegexTool.isBackBill(data, this);// 回单
        boolean isMaterial = RegexTool.isMaterial(data);// 物资编码


        // Tray codes are tested first and material codes second, so a code matching several
        // patterns takes the earliest branch.
        if (!isTrayCode && !isEwb && !isPlanNo && !isMaterial) {
            isScan = true;
            soundToastError("请扫描正确的子单号、托盘码或物资编号");
            return;
        }

        if(isTrayCode){
            // The tray number extracted from the code is checked against the local material scan
            // records of all plans, the same duplicate check used for material codes.
            String trayNo = RegexTool.trayNo(data);
            if(checkMaterialScan(trayNo)){
                isScan = true;
                soundToastError(String.format("%s物资已扫描",trayNo));
                return;
            }
            // A null waybill marks this as a tray scan, so queryTrayInfo queries by tray number.
            queryTrayInfo(trayNo, data, null);
        }else if(isMaterial){// 物资码
            if(checkMaterialScan(data)){
                isScan = true;
                soundToastError(String.format("%s物资已扫描",data));
                return;
            }
            queryMaterialInfo(data);
        }else{// 子单或回单
            // What is left is a sub-waybill or a back bill; isEwb tells checkScanData whether the
            // code needs decrypting.
            checkScanData(data, isEwb);
        }
    }

    /**
     * 检查运单信息
     */
    private void checkScanData(String data, boolean isEwb) {
        String bindData = "";
        if(isEwb){
            // Sub-waybill codes are decrypted to the plain sub-waybill number; back bills are used
            // exactly as scanned.
            bindData = VerifyBarCodeUtils.getScanNoDecrypt(data);
        }else{
            bindData = data;
        }
        // 查询本地任务列表
        TaskDispatchHewb dispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchListWabyillSub(mDispatchTaskList, bindData, 22, mOrgCode);
        // The local lookup spans all plans; scan state 1 for scan type 22 means the piece is
        // already loaded, so the scan is rejected without any network call.
        if (dispatchHewb != null && dispatchHewb.getScanState(22) == 1) {
            soundToastError(String.format("%s此单已扫描，请勿重复扫描", bindData));
            isScan = true;
            return;
        }

        String dispatchsubWaybill = "";
        if(isEwb){
            // The main waybill number comes from the local record when it has one, otherwise it is
            // derived from the sub-waybill number itself.
            if(dispatchHewb != null && !TextUtils.isEmpty(dispatchHewb.getWaybillNo())){
                dispatchsubWaybill = dispatchHewb.getWaybillNo();
            }else{
                dispatchsubWaybill = VerifyBarCodeUtils.getWaybillNo(bindData);
            }
        }else{
            dispatchsubWaybill = bindData;
        }

        String dispatchNo = null;
        if(dispatchHewb != null){
            dispatchNo = dispatchHewb.getDispatchNo();
        }

        // A waybill already known for these plans is checked locally, otherwise the server is
        // asked for waybill and route data. The cached object is updated in place with the plan,
        // material and package numbers of the local record, so these values reach the upload.
        if (mWaybillNoMap.containsKey(dispatchsubWaybill)) {
            TaskDispatchWaybill dispatchWaybill = mWaybillNoMap.get(dispatchsubWaybill);
            // 存在多任务计划下单 扫描的单号对应去扫描计划的单号关联
            if (dispatchHewb != null && dispatchWaybill != null) {
                dispatchWaybill.setDispatchNo(dispatchNo);
                dispatchWaybill.setMaterialNo(dispatchHewb.getMaterialNo());
                dispatchWaybill.setPackageTaskNo(dispatchHewb.getPackageTaskNo());
                dispatchWaybill.setPackageSubWaybillNo(dispatchHewb.getSubWaybillNo());
            }
            checkWaybillData(bindData, data, dispatchWaybill);
        } else {
            // dispatchNo may be null here; checkWaybillData then picks a plan by next station.
            queryWaybillAndRouteInfo(isEwb, bindData, data, dispatchNo);
        }
    }

    /**
     * 查询运单和到达下一网点信息
     *
     * @param isEwb
     * @param ewb
     * @param scanData
     * @param dispatchNo
     */
    private void queryWaybillAndRouteInfo(boolean isEwb, String ewb, String scanData, String dispatchNo) {
        String waybillJson = "";
        try {
            showProgressDialog(getString(R.string.query_data_title));
            // Query sent with the current org and showStock switched on; a build error ends the
            // scan with an error tone.
            TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
            taskWaybillReq.setCurrentOrgCode(mOrgCode);
            taskWaybillReq.setEwbNo(ewb);
            taskWaybillReq.setShowStock(true);
            waybillJson = JsonUtils.toJson(taskWaybillReq);
        } catch (Exception ex) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("LoadTaskScanActivity 进行查询运单信息%s 异常:%s", ewb, ex.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillAndRouteInfo, waybillJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TaskDispatchWaybill> responseBaseEntity = GsonUtils.fromJson(result, mTaskDispatchWaybillType);
                    if (responseBaseEntity.isSuccess()) {
                        TaskDispatchWaybill dispatchWaybill = responseBaseEntity.getResult();
                        // The local dispatch number is copied onto the result so a piece already
                        // tied to a plan keeps that plan instead of being matched by station.
                        if (dispatchWaybill != null)
                            dispatchWaybill.setDispatchNo(dispatchNo);
                        // A null result is passed on; checkWaybillData reports it as not found.
                        checkWaybillData(ewb, scanData, dispatchWaybill);
                    } else {
                        String message = responseBaseEntity.getMsg();
                        if (message == null || message.length() == 0)
                            message = result;
                        soundToastError(message);
                        isScan = true;
                    }
                } catch (Exception ex) {
                    Log.e(String.format("LoadTaskScanActivity 进行查询运单信息，数据解析失败:%s", ex.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 检查运单数据
     *
     * @param ewb
     * @param scanData
     */
    private void checkWaybillData(String ewb, String scanData, TaskDispatchWaybill dispatchWaybill) {
        // Validates the scan against the waybill and assigns it to a plan before the tray lookup;
        // every rejection turns isScan back on, except the next-station dialog, whose own handlers
        // do it.
        if (dispatchWaybill == null) {
            soundToastError(String.format("未查询到此单信息,单号:%s 请确认是否已出库、改单或删单", ewb));
            isScan = true;
            return;
        }

        String packageSubWaybillNo = dispatchWaybill.getPackageSubWaybillNo();
        // Scanning a package task number that has a package sub-waybill switches the bill being
        // loaded to that sub-waybill.
        if(scanData.equals(dispatchWaybill.getPackageTaskNo()) && !TextUtils.isEmpty(packageSubWaybillNo)){
            ewb = packageSubWaybillNo;
        }

        String productType = dispatchWaybill.getProductTypeCode();
        boolean isPlanNo = RegexTool.isBackBill(ewb, this);// 回单
        String waybillNo = dispatchWaybill.getWaybillNo();
        // The sub-waybill format is checked only when the scan is not a back bill, differs from
        // the main number, and the product is neither cold chain nor PRODUCT_TYPE_JXB;
        // validateSubWaybill gets the main number and total piece count.
        if (!isPlanNo && !waybillNo.equals(ewb) && !ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(productType)
                && !ProductType.PRODUCT_TYPE_JXB.getCode().equals(productType)) {
            if(!RegexTool.validateSubWaybill(waybillNo, dispatchWaybill.getTotalPiece(), ewb)){
                soundToastError("请扫描符合规则的子单号");
                isScan = true;
                return;
            }
        }

        // 自提运单需比对当前客户自提运单
        if (isSelfPickupTask) {
            // For self-pickup a back bill is reduced to its owner waybill number, and either that
            // number or the raw waybill number must be in the pre-loaded set.
            isPlanNo = RegexTool.isBackBill(waybillNo, this);
            String ownerWaybill = isPlanNo ? VerifyBarCodeUtils.getWaybillNo(waybillNo) : waybillNo;
            if (!mTaskPreLoadingWaybillMap.containsKey(ownerWaybill) && !mTaskPreLoadingWaybillMap.containsKey(waybillNo)) {
                soundToastError(String.format("%s 非当前客户自提运单", isPlanNo ? waybillNo : ownerWaybill));
                isScan = true;
                return;
            }
        }

        // 根据下一站匹配任务计划
        String routeNextOrgCode = dispatchWaybill.getNextOrgCode();
        // For each plan the end station is tried before the route's next station; when the end
        // station matches, the waybill's next station is overwritten with it, so the upload
        // reports that station.
        String transferOrgCode = dispatchWaybill.getEndOrgCode();
        String transferOrgName = dispatchWaybill.getEndOrgName();
        dispatchWaybill.getTag();
        // Only waybills without a plan are matched here; the first plan whose next-station list
        // matches wins, so plan order in the intent decides ties.
        if (TextUtils.isEmpty(dispatchWaybill.getDispatchNo())) {
            TaskDispatchPlan tempDispatchPlan = null;
            for (TaskDispatchPlan dispatchTask : mDispatchTaskList) {
                List<TaskFrontNextOrg> nextOrgList = dispatchTask.getNextOrgInfoList();
                boolean hasNextOrg = RegexTool.flowDispatchOrgExist(nextOrgList, transferOrgCode);
                if(hasNextOrg){
                    dispatchWaybill.setNextOrgName(transferOrgName);
                    dispatchWaybill.setNextOrgCode(transferOrgCode);
                }
                if (!hasNextOrg) hasNextOrg = RegexTool.flowDispatchOrgExist(nextOrgList, routeNextOrgCode);
                if (hasNextOrg) {
                    tempDispatchPlan = dispatchTask;
                    break;
                }
            }

            // Second pass over the plans' two-level site lists with the same rules, used only when
            // no direct next station matched.
            if(tempDispatchPlan == null){
                for (TaskDispatchPlan dispatchTask : mDispatchTaskList) {
                    List<TaskFrontNextOrg> nextOrgList = dispatchTask.getTwoLevelSiteOrgList();
                    boolean hasNextOrg = RegexTool.flowDispatchOrgExist(nextOrgList, transferOrgCode);
                    if(hasNextOrg){
                        dispatchWaybill.setNextOrgName(transferOrgName);
                        dispatchWaybill.setNextOrgCode(transferOrgCode);
                    }
                    if (!hasNextOrg)
                        hasNextOrg = RegexTool.flowDispatchOrgExist(nextOrgList, routeNextOrgCode);
                    if (hasNextOrg) {
                        tempDispatchPlan = dispatchTask;
                        break;
                    }
                }
            }


            // 匹配不到下一网点，弹出提示对话框
            if (tempDispatchPlan == null) {
                // No plan matched: the dialog offers a depot transfer carrying the waybill number,
                // and isScan comes back on through that dialog's confirm or cancel handler.
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                CustomDialog.showDialogDiyTwoMessage("该单下一站与调度单下一站不符合，是否发起货调？", "发起货调", getString(R.string.cancel), this, mDepotTransfer, dispatchWaybill.getWaybillNo());
                return;
            }
            dispatchWaybill.setDispatchNo(tempDispatchPlan.getDispatchNo());
        }

        // Even a matched waybill goes through the tray lookup: a piece found on a usable tray is
        // handled through its tray, and only a piece on no usable tray is uploaded alone.
        queryTrayInfo(ewb, scanData, dispatchWaybill);
    }

    /**
     * 查询托盘信息
     *
     * @param ewb
     */
    private void queryTrayInfo(String ewb, String body, TaskDispatchWaybill dispatchWaybill) {
        // With a waybill the request asks for the tray holding that sub-waybill, otherwise for the
        // tray by number; page 1 of at most mTrayPageSize sub-waybills comes back, with
        // next-station calculation and stock search switched on.
        String json = "";
        boolean isTray = true;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoPageReq queryTrayInfoPageReq = new QueryTrayInfoPageReq();
            if(dispatchWaybill != null){
                queryTrayInfoPageReq.setHewbNo(ewb);
                isTray = false;
            }else{
                queryTrayInfoPageReq.setTrayNo(ewb);
            }

            queryTrayInfoPageReq.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
            queryTrayInfoPageReq.setOrgCode(mOrgCode);
            queryTrayInfoPageReq.setOrgName(mOrgName);
            queryTrayInfoPageReq.setPageFlag(true);
            queryTrayInfoPageReq.setPageIndex(1);
            queryTrayInfoPageReq.setPageSize(mTrayPageSize);
            queryTrayInfoPageReq.setSearchStockFlag(true);

            json = JsonUtils.toJson(queryTrayInfoPageReq);
        } catch (Exception ex) {
            hideProgressDialog();

            Log.e(String.format("LoadTaskScanActivity 查询托盘信息:%s", ex.toString()));
            soundToastError("系统异常，请联系管理员");

            isScan = true;
            return;
        }

        // Copied into an effectively final local so the callback can read it.
        boolean finalIsTray = isTray;
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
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
                    ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(result, mTrayInfoModelType);
                    if (responseBaseEntity.isSuccess()) {
                        TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                        checkTrayHewb(ewb, body, dispatchWaybill, trayInfoModel, finalIsTray);
                    } else {
                        String message = responseBaseEntity.getMsg();
                        if (message == null || message.length() == 0)
                            message = result;
                        soundToastError(message);
                        isScan = true;
                    }
                } catch (Exception ex) {
                    Log.e(String.format("LoadTaskScanActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 检查托盘运单
     *
     * @param ewb
     * @param scanData
     * @param dispatchWaybill
     * @param trayInfoModel
     */
    private void checkTrayHewb(String ewb, String scanData, TaskDispatchWaybill dispatchWaybill, TrayInfoModel trayInfoModel, boolean isTray) {
        // A tray counts only if it has a number, at least one sub-waybill and a state other than
        // UNUSED. When its total exceeds one page the rest is fetched before any check. Example:
        // totalCount 450 with page size 200 takes the batch path; 180 goes straight to
        // checkScanOperate.
        if (trayInfoModel != null && !TextUtils.isEmpty(trayInfoModel.getTrayNo()) && trayInfoModel.getWaybillNos() != null && trayInfoModel.getWaybillNos().size() != 0 && trayInfoModel.getState() != TrayStateEnum.UNUSED.getValue()) {
            if (trayInfoModel.getTotalCount() > mTrayPageSize) {
                queryTrayInfoBatchExecute(ewb, scanData, dispatchWaybill, trayInfoModel,isTray);
                return;
            }

            checkScanOperate(ewb, scanData, dispatchWaybill, trayInfoModel);
        } else {
            // 未查询到有效托盘信息
            if (dispatchWaybill == null){
                // No usable tray and no waybill: disabled and scrapped trays are rejected with a
                // message, anything else is retried as a material code.
                if(trayInfoModel != null && TrayStateEnum.DISABLE.getValue() == trayInfoModel.getState()){
                    soundToastError(String.format("%s托盘不可用",ewb));
                    isScan = true;
                }else if(trayInfoModel != null && TrayStateEnum.SCRAPPING.getValue() == trayInfoModel.getState()){
                    soundToastError(String.format("%s托盘已报废不可使用",ewb));
                    isScan = true;
                }else{
                    queryMaterialInfo(ewb);
                }
            }
            else
                uploadScanLoadWaybill(ewb, scanData, dispatchWaybill);
        }
    }

    // 读取后台当前托盘下面的所有子单号
    private void queryTrayInfoBatchExecute(final String originalData, final String scanData, final TaskDispatchWaybill dispatchWaybill, final TrayInfoModel trayModel, final boolean isTray) {
        // Fetches pages 2 to n of a tray's sub-waybills in parallel and runs checkScanOperate on
        // the UI thread with the combined list. Example: totalCount 450 with page size 200 gives
        // pageCount 3, a latch of 2, and pool requests for pages 2 and 3 that append to the page-1
        // entries seeded here.
        showProgressDialog(getString(R.string.query_data_title));
        isScan = false;
        Log.i("LoadTaskScanActivity$queryTrayInfoBatchExecute 下载开始 ");
        mTrayInfoWaybillNoList.clear();
        mTrayInfoWaybillNoList.addAll(trayModel.getWaybillNos());
        final String trayNo = trayModel.getTrayNo();
        final int pageCount = DecimalUtil.divideCeiling(trayModel.getTotalCount(), mTrayPageSize);
        // A plain thread waits on the latch so the UI thread is never blocked by the page
        // requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CountDownLatch latch = new CountDownLatch(pageCount - 1);
                ThreadPoolManager pool = ThreadPoolManager.getInstance();
                final String requestUrl = Common.queryTrayHewbListInfo;
                for (int i = 1; i < pageCount; i++) {
                    final int pageNo = i + 1;
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Once another page failed, remaining tasks skip their request but
                            // still count down, so the latch can reach zero.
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
                                pageReq.setPageSize(mTrayPageSize);
                                pageReq.setSearchStockFlag(true);
                                body = JsonUtils.toJson(pageReq);
                            } catch (Exception ex) {
                                Log.e(String.format("LoadTaskScanActivity$queryTrayInfoBatchExecute 查询托盘信息:%s", ex.toString()));
                                latch.countDown();
                                mDownloadTrayFailed = true;
                                return;
                            }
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
                                        // Returning inside the try still reaches the countDown in
                                        // finally.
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
                                            // An empty or missing page adds nothing; finally still
                                            // counts it down.
                                            if (newTrayModel == null || newTrayModel.getWaybillNos() == null) {
                                                return;
                                            }
                                            List<TrayWaybillInfo> list = newTrayModel.getWaybillNos();
                                            if (list.isEmpty()) {
                                                return;
                                            }
                                            // Pool threads append at the same time, so the shared
                                            // list is locked while adding.
                                            synchronized (mTrayInfoWaybillNoList) {
                                                mTrayInfoWaybillNoList.addAll(list);
                                            }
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
                    // await returns after at most ten minutes even if some pages never reported;
                    // the outcome is then judged only by the failure flag.
                    latch.await(10, TimeUnit.MINUTES);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDownloadTrayFailed) {
                                final String title = String.format("查询%s所在托盘信息失败", originalData);
                                final String message = String.format("查询%s托盘信息失败", originalData);
                                // Tray scans and waybill scans get different wording; the
                                // mTrayReDownload confirm turns isScan back on, and the flag is
                                // reset so the next batch starts clean.
                                CustomDialog.showDialogDiyMessage(isTray ? message : title, getString(R.string.rational_btn), LoadTaskScanActivity.this, mTrayReDownload);
                                soundError();
                                mDownloadTrayFailed = false;
                            } else {
                                // The model now holds the shared field list itself, so a later
                                // clear of mTrayInfoWaybillNoList also empties the model's list.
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
                            CustomDialog.showDialogDiyMessage(isTray ? message : title, getString(R.string.rational_btn), LoadTaskScanActivity.this, mTrayReDownload);
                            soundError();
                            mDownloadTrayFailed = false;
                        }
                    });
                } finally {
                    // Runs on the waiting thread whatever the outcome.
                    hideProgressDialog();
                    Log.i("LoadTaskScanActivity$queryTrayInfoBatchExecute 结束");
                }
            }
        }).start();
    }

    // 校验托内子单的扫描状态和下一站，并匹配调度任务
    private void checkScanOperate(String originalData, String scanData, TaskDispatchWaybill dispatchWaybill, TrayInfoModel trayInfoModel) {
        // Walks every sub-waybill on the tray once to collect distinct next and end stations in
        // first-seen order, the distinct main waybill numbers, and any sub-waybills already loaded
        // locally.
        List<TrayWaybillInfo> trayInfoWaybillNoList = trayInfoModel.getWaybillNos();
        Set<String> ewBillNos = new HashSet<>();
        List<String> hewbNos = new ArrayList<>();
        List<String> nextOrgCodeList = new ArrayList<>();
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
            // Local lookup per sub-waybill across all plans with scan type 22; state 1 marks it as
            // already loaded.
            TaskDispatchHewb bill = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchListWabyillSub(mDispatchTaskList, waybillNo, 22, mOrgCode);
            //如果托盘内包含有扫描了装车的子单号
            if (bill != null) {
                int state = bill.getScanState(22);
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
        // One already loaded piece blocks the whole tray; the message gives the count when more
        // than one, or the sub-waybill number when exactly one, and the dispatch number of a
        // loaded piece is kept on the model.
        if (containsScanned) {
            String message;
            int size = hewbNos.size();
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
        // Sub-waybills bound for different next stations cannot be loaded as one tray; the
        // mNoSameNextOrg confirm turns isScan back on.
        if (nextOrgCodeList.size() > 1) {
            String message = "拖内子单有多个下一站，请拆托后扫描装车";
            CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), this, mNoSameNextOrg);
            mTrayInfoWaybillNoList.clear();
            return;
        }
        // When no sub-waybill carries a next station, the tray's own next station is used instead,
        // so exactly one entry is left below.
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
            // First match over plans in order wins. With exactly one distinct end station it is
            // tried first and, on a match, becomes the tray's next station while the old values
            // move to the show fields; otherwise the single next station is tried. Example: end
            // stations {E1}, next station N1 and a plan listing E1 give next station E1 and show
            // station N1.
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
        // Same matching over the two-level site lists, used only when no plan's next-station list
        // matched.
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
        // Last resort: a tray holding a single main waybill, reached from a waybill scan, takes
        // the plan already assigned to that waybill.
        if (planInfo == null && ewBillNos.size() == 1 && dispatchWaybill != null) {//根据原始单号匹配运单的调度任务
            planInfo = mDispatchTaskMap.get(dispatchWaybill.getDispatchNo());
        }
        // No plan: the route tone plays with the message and the collected sub-waybills are
        // dropped.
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

    /**
     * Replaces any local copy of the tray for this plan, applies the self-pickup rule and, if it
     * passes, saves the tray and opens the tray screen.
     */
    private void trayOperate(String originalData, TrayInfoModel trayInfoModel, TaskDispatchPlan planInfo) {
        String trayNo = trayInfoModel.getTrayNo();
        // The old row is deleted before the check, so a tray rejected below is left with no local
        // row for this plan.
        PdaTrayDB.deleteTray(trayNo,planInfo, mOrgCode);
        if (isSelfPickupTask) {//如果是自提任务
            // Self-pickup: a single main waybill outside the pre-loaded set rejects the tray;
            // entries with an empty main number are ignored.
            List<TrayWaybillInfo> mWaybillNos = trayInfoModel.getWaybillNos();
            if (mWaybillNos != null && !mWaybillNos.isEmpty()) {
                boolean selfPickup = false;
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
        PdaTrayDB.saveTray(trayInfoModel, planInfo);
        startScanTray(originalData,trayInfoModel, planInfo);
    }

    /**
     * Hands the tray to LoadTrayWaybillActivity: PdaSite is the resolved next station, PdaShowSite
     * the station it replaced when one was replaced, and scanData is sent only when the tray was
     * reached through a sub-waybill scan.
     */
    private void startScanTray(String originalData,TrayInfoModel trayInfoModel, TaskDispatchPlan planInfo) {
        // Scanning resumes here; the tray screen's result comes back under mTrayScanReq.
        mTrayInfoWaybillNoList.clear();
        isScan = true;
        PdaSite site = new PdaSite();
        site.setOrgCode(trayInfoModel.getNextOrgCode());
        site.setOrgName(trayInfoModel.getNextOrgName());
        String trayNo = trayInfoModel.getTrayNo();
        Intent intent = new Intent(LoadTaskScanActivity.this, LoadTrayWaybillActivity.class);
        intent.putExtra("trayNo", trayNo);
        if (RegexTool.isSonBill(originalData, LoadTaskScanActivity.this)){
            intent.putExtra("scanData", originalData);
        }
        if (!TextUtils.isEmpty(trayInfoModel.getShowNextOrgCode())) {
            TaskFrontNextOrg showSite = new TaskFrontNextOrg();
            showSite.setOrgCode(trayInfoModel.getShowNextOrgCode());
            showSite.setOrgName(trayInfoModel.getShowNextOrgName());
            intent.putExtra("PdaShowSite", showSite);
        }
        intent.putExtra("PdaSite", site);
        intent.putExtra("planInfo", planInfo);
        // For trays accepted by isWithTrayUnBind, the tray number is also passed as a material
        // built from the tray's type and supplier, together with all plans.
        if (RegexTool.isWithTrayUnBind(trayNo)) {
            intent.putExtra("material_planInfo", (Serializable) mDispatchTaskList);
            MaterialSupplies supplies = new MaterialSupplies();
            supplies.setMaterialNo(trayNo);
            supplies.setTypeName(trayInfoModel.getTypeName());
            supplies.setTypeCode(trayInfoModel.getTypeCode());
            supplies.setSupplierName(trayInfoModel.getSupplierName());
            intent.putExtra("source", supplies);
        }
        startActivityForResult(intent, mTrayScanReq);
    }

    /**
     * Uploads one loaded piece and, on success, mirrors it locally: counts on the cached waybill,
     * sub-waybill and waybill rows, any packaging material, the totals and the tone.
     */
    private void uploadScanLoadWaybill(String data, String scanData, TaskDispatchWaybill taskDispatchWaybill) {
        String requestJson;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            String dispatchNo = taskDispatchWaybill.getDispatchNo();
            // The plan is looked up by the waybill's dispatch number; when none is found the line,
            // plate and platform fields stay unset in the request.
            TaskDispatchPlan planTaskDBBean = mDispatchTaskMap.get(dispatchNo);
            DispatchScanReq dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setEwbNo(data);//子运单号
            if (planTaskDBBean != null) {
                dispatchScanReq.setCarLine(planTaskDBBean.getLineName());//车线名称
                dispatchScanReq.setDispatchNo(planTaskDBBean.getDispatchNo());//调度单号
                dispatchScanReq.setLicensePlate(planTaskDBBean.getLicensePlate());//车牌号
                dispatchScanReq.setBalconyNo(planTaskDBBean.getPlatformNo());//月台号
            }
            dispatchScanReq.setCurrentOrgCode(mOrgCode);//当前机构编码
            dispatchScanReq.setCurrentOrgName(mOrgName);//当前机构名称
            dispatchScanReq.setNextOrgCode(taskDispatchWaybill.getNextOrgCode());//下级机构编码
            dispatchScanReq.setNextOrgName(taskDispatchWaybill.getNextOrgName());//下级机构名称
            dispatchScanReq.setScanOperatorName(mLoginName);//扫描人姓名
            dispatchScanReq.setScanOperatorNo(mLoginCode);//扫描人工号
            dispatchScanReq.setScanEquipment(mMobileSN);//扫描设备
            dispatchScanReq.setProductTypeCode(taskDispatchWaybill.getProductTypeCode());//产品类型编码
            dispatchScanReq.setProductTypeName(taskDispatchWaybill.getProductTypeName());//产品类型
            dispatchScanReq.setTemperatureRangeCode(taskDispatchWaybill.getTemperatureRangeCode());//温度类型编码
            dispatchScanReq.setTemperatureRangeName(taskDispatchWaybill.getTemperatureRangeName());//温度类型
            dispatchScanReq.setMainEwbNo(taskDispatchWaybill.getWaybillNo());//运单号
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());//扫描时间
            // The loader list from initParam goes with every piece.
            dispatchScanReq.setLoaderList(mScanStevedoreList);

            dispatchScanReq.setScanData(scanData);
            dispatchScanReq.setMaterialNo(taskDispatchWaybill.getMaterialNo());//物料号
            dispatchScanReq.setPackageTaskNo(taskDispatchWaybill.getPackageTaskNo());//包装下单号
            requestJson = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("LoadTaskScanActivity  扫描数据组装，失败:%s", e.getMessage()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.uploadTaskLoadScanWaybill, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    ResponseBaseEntity<TaskLoadScanSubmitResult> base = GsonUtils.fromJson(resultJson, mScanSubmitType);
                    if (base.isSuccess()) {
                        TaskLoadScanSubmitResult result = base.getResult();//获取扫描信息
                        String scanTemperatureRangeCode = "";
                        if (result != null) {
                            scanTemperatureRangeCode = result.getTemperatureRangeCode();
                        }
                        String waybillNo = taskDispatchWaybill.getWaybillNo();
                        String dispatchNo = taskDispatchWaybill.getDispatchNo();
                        TaskDispatchPlan planTaskDBBean = mDispatchTaskMap.get(dispatchNo);
                        // Local sub-waybill record marked as loaded with scan state 1.
                        TaskDispatchHewb taskDispatchHewb = new TaskDispatchHewb();
                        taskDispatchHewb.setSubWaybillNo(data);
                        taskDispatchHewb.setScanData(scanData);
                        taskDispatchHewb.setScanState(1);
                        // The first piece of a waybill not yet in the map adds it, stamped with
                        // the plan's platform number.
                        if (!mWaybillNoMap.containsKey(waybillNo)) {
                            taskDispatchWaybill.setPlatformNo(planTaskDBBean.getPlatformNo());//调度单中对应的月台号
                            mWaybillNoMap.put(waybillNo, taskDispatchWaybill);
                        }
                        TaskDispatchWaybill waybill = mWaybillNoMap.get(waybillNo);
                        if (waybill == null) {
                            waybill = taskDispatchWaybill;
                        }
                        // Each success moves one piece from stock to scanned. Example: scanPiece 2
                        // and stockPiece 3 become 3 and 2.
                        waybill.setScanPiece(waybill.getScanPiece() + 1);
                        waybill.setStockPiece(waybill.getStockPiece() - 1);
                        // The display is reordered before the local store is written.
                        refreshRecyclerView(waybill);
                        // Updates the existing sub-waybill row, or inserts a new one with scan
                        // status 1.
                        TaskDispatchHewb dbBean = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(planTaskDBBean, data);
                        if (dbBean != null) {
                            PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(planTaskDBBean, taskDispatchHewb, 1);
                        } else {
                            taskDispatchHewb.setScanStatus(1);
                            PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(planTaskDBBean, taskDispatchWaybill, taskDispatchHewb);
                        }

                        // The waybill row is saved when missing, otherwise updated with the new
                        // counts.
                        TaskDispatchWaybill dbWaybillBean = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(planTaskDBBean, waybillNo);
                        if (dbWaybillBean == null) {
                            PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(planTaskDBBean, waybill);
                        } else {
                            PdaTaskDispatchPlanWaybillDB.updateTaskDispatchPlanWaybill(false, waybill, planTaskDBBean);
                        }

                        // A piece with both a package task number and a material number also
                        // records the material: its type comes from the first two characters of
                        // the material number, it is saved once per plan, and it goes to the top
                        // of the material list.
                        String packageTaskNoResult = waybill.getPackageTaskNo();//包装下单单号
                        String materialNo = waybill.getMaterialNo();//物料编码
                        if (!TextUtils.isEmpty(packageTaskNoResult) && !TextUtils.isEmpty(materialNo)) {
                            MaterialSupplies supplies = new MaterialSupplies();
                            supplies.setMaterialNo(materialNo);
                            MaterialDict materialDict = PdaMaterialTypeDB.queryMaterialTypeByCode(materialNo.substring(0, 2));
                            if (materialDict != null) {
                                supplies.setTypeCode(materialDict.getCode());
                                supplies.setTypeName(materialDict.getName());
                            }
                            for (TaskDispatchPlan dispatchPlan : mDispatchTaskList) {
                                supplies.setScanState(1);
                                PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchPlan, supplies);
                            }
                            mMaterialDetailsMap.put(materialNo, supplies);
                            mScanMaterialInfoList.add(0, supplies);
                            mMaterialAdapter.notifyDataSetChanged();
                            refreshMaterial();
                        }

                        refreshWeightVol();
                        showTabScan(0);
                        isScan = true;
                        // Waybill numbers starting with "HD" get the plain success tone and skip
                        // the temperature comparison.
                        if (waybillNo.startsWith("HD")) {
                            soundToastSucceed("扫描成功");
                        } else {
                            if (waybill != null) {
                                String temperatureRangeCode = waybill.getTemperatureRangeCode();
                                // A temperature change is flagged only when the server returned a
                                // range code that differs from the waybill's and the two are not
                                // both inside the union of levelypeIdsChang and levelypeIdsCang.
                                // Example: waybill range A and returned range B, both in that
                                // union, play the product tone with no dialog.
                                if (!TextUtils.isEmpty(scanTemperatureRangeCode) && !temperatureRangeCode.equals(scanTemperatureRangeCode) &&
                                        !((BusinessArrayList.levelypeIdsChang.contains(scanTemperatureRangeCode) || BusinessArrayList.levelypeIdsCang.contains(scanTemperatureRangeCode)) &&
                                                (BusinessArrayList.levelypeIdsChang.contains(temperatureRangeCode) || BusinessArrayList.levelypeIdsCang.contains(temperatureRangeCode)))) {

                                    isScan = false;
                                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                    CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), LoadTaskScanActivity.this, mTemperatureRangeChange);
                                } else {
                                    soundToneByProduct(temperatureRangeCode);
                                }
                            }
                        }

                    } else {
                        String errMsg = base.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = resultJson;
                        }
                        // Rejections whose message mentions an intercept or a return request open
                        // the intercept dialog with this waybill, whose confirm reports the
                        // interception; any other rejection plays the error tone and resumes
                        // scanning.
                        if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("拦截") || errMsg.contains("退货申请"))) {
                            isScan = false;
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                            CustomDialog.showDialogDiyMessage(errMsg, getString(R.string.rational_btn), LoadTaskScanActivity.this, mIntercept, taskDispatchWaybill);
                        } else {
                            isScan = true;
                            soundToastError(errMsg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTaskScanActivity  扫描数据进行提交，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }
    /**
     * 下载相关数据初始化
     */
    private void initDownloadDispatchPlanWaybill() {
        // Starts the full download on a background thread. Self-pickup tasks collect pre-loaded
        // waybills, then waybills, then sub-waybills, each across all plans; other tasks walk each
        // plan through materials, trays, tray sub-waybills, waybill pages and sub-waybill pages
        // before the next plan. The chain ends with refreshShowRecyclerView on the UI thread, or
        // at downloadError or the re-login dialog.
        showProgressDialog(getString(R.string.query_data_title));
        Log.i("loadTaskScanActivity:initDownloadDispatchPlanWaybill 开始");
        new Thread(new Runnable() {
            @Override
            public void run() {
                isScan = false;
                // Local rows of all plans and the pre-loaded set are wiped first, so whatever is
                // not downloaded again is gone.
                deleteHistory(false);
                mDownloadWaybillSet.clear();
                if(isSelfPickupTask){
                    downloadTaskPreWaybill(0);
                }
                else {
                    downloadDispatcherMaterials(0);
                }
            }
        }).start();
    }

    /**
     * 获取预配载运单号列表
     */
    private void downloadTaskPreWaybill(int dispatchTaskPosition) {
        // Fetches the pre-loaded waybill numbers of one plan, adds them to the set and recurses to
        // the next position; after the last plan it starts downloadDispatchWaybill(0). Example:
        // with three plans, positions 0, 1 and 2 are fetched in turn before any waybill.
        String requestJson;
        try {
            TaskDispatchPlan dispatchPlan = mDispatchTaskList.get(dispatchTaskPosition);
            //获取调度任务中预配载运单号
            DispatchPreWaybillReq dispatchReq = new DispatchPreWaybillReq();
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            List<String> dispatchNoList = new ArrayList<>();
            dispatchNoList.add(dispatchPlan.getDispatchNo());
            dispatchReq.setDispatchNoList(dispatchNoList);
            requestJson = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity&downloadPreWaybill 装车调度单中预配载运单信息下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.getTaskDispatchPreWaybill, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                downloadError();
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    TaskPreWaybillResp preWaybillResp = GsonUtils.fromJson(resultJson, new TypeToken<ResponseBaseEntity<TaskPreWaybillResp>>() {
                    }).getResult();
                    int dispatchPlanSize = mDispatchTaskList.size();
                    // A null result simply moves on to the next plan.
                    if (preWaybillResp == null) {
                        if (dispatchTaskPosition + 1 == dispatchPlanSize) {
                            downloadDispatchWaybill(0);
                        } else {
                            downloadTaskPreWaybill(dispatchTaskPosition + 1);
                        }
                        return;
                    }
                    List<String> waybillNoList = preWaybillResp.getWaybillNoList();//预配载运单号
                    if (waybillNoList != null && !waybillNoList.isEmpty()) {
                        for (String waybillNo : waybillNoList) {
                            mTaskPreLoadingWaybillMap.put(waybillNo, waybillNo);
                        }
                    }
                    if (dispatchTaskPosition + 1 == dispatchPlanSize) {
                        downloadDispatchWaybill(0);
                    } else {
                        downloadTaskPreWaybill(dispatchTaskPosition + 1);
                    }

                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadPreWaybill 装车调度单中预配载运单信息下载，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });
    }

    /**
     * Fetches one plan's waybills without sub-waybills, stores them and recurses by position;
     * after the last plan the sub-waybill pages start at plan 0, page 1.
     */
    private void downloadDispatchWaybill(int dispatchTaskPosition) {
        String requestJson;
        TaskDispatchPlan dispatchPlan;
        try {
            dispatchPlan = mDispatchTaskList.get(dispatchTaskPosition);
            //通过调度单号获取对应运单
            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setDispatchNo(dispatchPlan.getDispatchNo());
            dispatchReq.setSearchSubWaybill(false);
            requestJson = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybill 装车调度单中运单信息下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.queryLoadTaskDispatchWaybill, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                downloadError();
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    ResponseBaseEntity<TaskLoadDispatchWaybill> baseEntity = GsonUtils.fromJson(resultJson, mTaskLoadDispatchWaybillType);
                    if (baseEntity.isSuccess()) {
                        TaskLoadDispatchWaybill dispatchReq = baseEntity.getResult();
                        saveDispatchWaybill(dispatchReq, dispatchPlan);
                        int dispatchPlanSize = mDispatchTaskList.size();
                        if (dispatchTaskPosition + 1 == dispatchPlanSize) {
                            downloadDispatchWaybillSub(0, 1, mPageSize);
                        } else {
                            downloadDispatchWaybill(dispatchTaskPosition + 1);
                        }
                    } else {
                        hideProgressDialog();
                        String errMsg = baseEntity.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = resultJson;
                        }
                        // Messages about empty, invalid or expired login data open the re-login
                        // dialog instead of the retry prompt; the same test is repeated in each
                        // download step.
                        if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("获取登录信息为空") || errMsg.contains("无效的访问令牌") || errMsg.contains("当前登录信息已过期"))) {
                            showReLoginDialog();
                        } else {
                            soundToastError(errMsg);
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
     * Pages through one plan's sub-waybills one request at a time using the server's total page
     * count, then moves to the next plan. Example: totalPage 3 fetches pages 1, 2 and 3 in
     * sequence.
     */
    private void downloadDispatchWaybillSub(int position, int pageNo, int pageSize) {
        TaskDispatchPlan dispatchPlan;
        String reqData;
        try {
            dispatchPlan = mDispatchTaskList.get(position);
            DispatchReq dispatchReq = new DispatchReq();                // 调度参数
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);   // 装车扫描业务类型
            dispatchReq.setCurrentOrgCode(mOrgCode);                    // 当前登录人所在网点编码
            dispatchReq.setDispatchNo(dispatchPlan.getDispatchNo());     // 调度单号
            dispatchReq.setPageNo(pageNo);                              // 第几页
            dispatchReq.setPageSize(pageSize);                          // 每页条数
            reqData = JsonUtils.toJson(dispatchReq);
        } catch (Exception exception) {
            Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybillSub 装车调度单中运单子单信息下载异常：%s", exception.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.getTaskDispatchSubWaybill, reqData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                downloadError();
            }
            @Override
            public void onResponse(String response) {
                try {
                    ResponseBaseEntity<TaskDispatchPlanSubWaybillResp> responseBaseEntity = GsonUtils.fromJson(response, mTaskDispatchPlanSubWaybillRespType);
                    if (responseBaseEntity.isSuccess()) {
                        TaskDispatchPlanSubWaybillResp taskDispatchPlanSubWaybillResp = responseBaseEntity.getResult();
                        // 调度单运单信息
                        List<TaskDispatchHewb> waybillList = taskDispatchPlanSubWaybillResp.getItems();
                        // 保存运单子件号数据
                        saveDownloadDispatchWaybillSub(waybillList, dispatchPlan);
                        // 存在下页，下载下页
                        if (taskDispatchPlanSubWaybillResp.getTotalPage() > pageNo) {
                            downloadDispatchWaybillSub(position, pageNo + 1, pageSize);
                        } else {
                            // After the last page of the last plan, the screen work is posted with
                            // runOnUiThread because this callback belongs to the download chain.
                            if (mDispatchTaskList.size() - 1 == position) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("装车任务 扫描页面展示");
                                        // 刷新展示的列表
                                        refreshShowRecyclerView();
                                        // 展示扫描页面 默认第一个
                                        showTabScan(0);
                                        // 清空已下载已加载的运单子件
                                        mDownloadWaybillSet.clear();
                                    }
                                });
                            } else {
                                // 下载调度下一个运单信息
                                downloadDispatchWaybillSub(position + 1, 1, pageSize);
                            }
                        }
                    } else {
                        // 访问令牌无效时提示用户重新登录
                        hideProgressDialog();
                        String message = responseBaseEntity.getMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = response;
                        }
                        if (!TextUtils.isEmpty(message)) {
                            if (message.contains("获取登录信息为空")
                                    || message.contains("无效的访问令牌")
                                    || message.contains("当前登录信息已过期")) {
                                showReLoginDialog();
                                return;
                            }
                        }
                        soundToastError(message);
                        downloadError();
                    }
                } catch (Exception exception) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybillSub 装车调度单中运单子单信息下载，数据解析失败:%s", exception.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });
    }

    // 调度单下载失败，提示是否重新下载
    private void downloadError() {
        // Every download failure ends here: the retry dialog's confirm restarts the whole download
        // and its cancel closes the screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // 下载失败是否重新下载
                CustomDialog.showDialogDiyTwoMessage("调度单下载失败，是否重新下载", getString(R.string.confirm), getString(R.string.cancel), LoadTaskScanActivity.this, mDownloadDispatchWaybill);
            }
        });
    }

    // 保存到已下载
    private synchronized void saveDispatchWaybill(TaskLoadDispatchWaybill taskLoadDispatch, TaskDispatchPlan taskDispatchPlan) {
        // Synchronized with the other save methods. Stores each waybill not yet in the local
        // table, then the plan, then the plan's materials marked as scanned; a null result, an
        // empty dispatch number or a null plan stores nothing.
        if (taskLoadDispatch == null) {
            return;
        }
        // 校验调度单号
        if (TextUtils.isEmpty(taskLoadDispatch.getDispatchNo())) {
            return;
        }
        // 校验 taskDispatchPlan
        if (taskDispatchPlan == null) {
            return;
        }

        // 保存运单数据
        List<TaskDispatchWaybill> waybillList = taskLoadDispatch.getWaybillTaskList();
        if (waybillList != null && !waybillList.isEmpty()) {
            for (TaskDispatchWaybill taskWaybill : waybillList) {
                if (taskWaybill == null) {
                    continue;
                }
                if (PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(taskDispatchPlan, taskWaybill.getWaybillNo()) == null) {
                    PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(taskDispatchPlan, taskWaybill);
                }
            }
        }

        // 保存调度单
        PdaTaskDispatchPlanDB.saveTaskDispatchPlan(taskDispatchPlan);

        List<MaterialSupplies> materialList = taskLoadDispatch.getMaterialInfoList();
        if (materialList != null && !materialList.isEmpty()) {
            for (MaterialSupplies materialSupplies : materialList) {
                materialSupplies.setScanState(1);
            }
            // 保存物资扫描信息
            PdaTaskDispatchMaterialScanDB.saveMaterialScanList(taskDispatchPlan, materialList);
        }
    }

    // 缓存运单子件至数据库
    private synchronized void saveDownloadDispatchWaybillSub(List<TaskDispatchHewb> waybillList, TaskDispatchPlan taskDispatchPlan) {
        // Every downloaded sub-waybill is marked with scan state 1 before saving. Self-pickup
        // saves the whole page in one call; otherwise each is saved once per key of sub-waybill,
        // dispatch number, scan type and org code, so a page seen twice adds no duplicates.
        if (waybillList == null || waybillList.isEmpty()) {
            return;
        }
        for (TaskDispatchHewb waybillSub : waybillList) {
            waybillSub.setScanState(1);
        }
        if (isSelfPickupTask) {
            PdaTaskDispatchPlanWaybillScanDB.saveTaskDispatchPlanWaybillSubList(taskDispatchPlan, waybillList);
        } else {
            for (TaskDispatchHewb waybillSub : waybillList) {
                String key = waybillSub.getSubWaybillNo() + taskDispatchPlan.getDispatchNo() + taskDispatchPlan.getScanType() + taskDispatchPlan.getOrgCode();
                if (!mDownloadWaybillSet.contains(key)) {
                    PdaTaskDispatchPlanWaybillScanDB.saveTaskDispatchPlanWaybillSub(taskDispatchPlan, waybillSub);
                    mDownloadWaybillSet.add(key);
                }
            }
        }
    }

    // 清除本地扫描记录数据缓存
    private void deleteHistory(boolean isDownLoad) {
        // Deletes the plan, waybill, sub-waybill scan and material rows of every plan; with
        // isDownLoad the in-memory plans are dropped as well.
        for (TaskDispatchPlan taskDispatchPlan : mDispatchTaskList) {
            PdaTaskDispatchPlanDB.deleteTaskDispatchPlan(taskDispatchPlan);
            PdaTaskDispatchPlanWaybillDB.deleteTaskDispatchPlanWaybill(taskDispatchPlan);
            PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybill(taskDispatchPlan);
            PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(taskDispatchPlan);
        }
        if (isDownLoad){
            mDispatchTaskMap.clear();
            mDispatchTaskList.clear();
            mLoadTaskScanAdapter.notifyDataSetChanged();
        }
        mTaskPreLoadingWaybillMap.clear();
        mDownloadWaybillSet.clear();
    }

    // 查询本地缓存记录刷新展示扫描列表
    private void refreshShowRecyclerView() {
        // Rebuilds all on-screen state from the local store; it touches adapters and views, so it
        // must run on the UI thread, and it ends by hiding the progress dialog and re-enabling
        // scans.
        Log.i("获取运单信息开始加载");
        mWaybillNoMap.clear();
        mTaskLoadScanWaybillList.clear();
        mLoadTaskScanAdapter.notifyDataSetChanged();
        // Waybills of all plans for this org and scan type 22 refill the number map.
        List<TaskDispatchWaybill> taskLoadWaybillList = PdaTaskDispatchPlanWaybillScanDB.queryLoadWaybillByDispatchList(mDispatchTaskList, mOrgCode, 22);
        for (TaskDispatchWaybill taskDispatchWaybill : taskLoadWaybillList) {
            String waybillNo = taskDispatchWaybill.getWaybillNo();
            mWaybillNoMap.put(waybillNo, taskDispatchWaybill);
        }
        // 获取运单装车扫描信息
        List<TaskWaybillScan> waybillScanList = PdaTaskDispatchPlanWaybillScanDB.queryLoadWaybillScanByDispatchList(mDispatchTaskList, mOrgCode, 22);
        // Per-waybill scan summaries supply scanned counts and the prior station; waybills without
        // a summary keep their downloaded values.
        for (TaskWaybillScan waybillScan : waybillScanList) {
            String waybillNo = waybillScan.getWaybillNo();
            TaskDispatchWaybill taskDispatchWaybill = mWaybillNoMap.get(waybillNo);
            if (taskDispatchWaybill == null) {
                continue;
            }
            int scanPiece = waybillScan.getScanPiece();
            int stockPiece = taskDispatchWaybill.getStockPiece();
            int totalPiece = taskDispatchWaybill.getTotalPiece();
            taskDispatchWaybill.setScanPiece(scanPiece);
            // 未扫描、无库存且只有一件时 默认展示为已装车
            if (scanPiece == 0 && stockPiece == 0 && totalPiece == 1) {
                // Example: a one-piece waybill with no scan and no stock shows 1 of 1 scanned.
                taskDispatchWaybill.setScanPiece(totalPiece);
            }
            // 只有一件时回写物料号、打包任务号
            if (totalPiece == 1) {
                taskDispatchWaybill.setMaterialNo(waybillScan.getMaterialNo());
                taskDispatchWaybill.setPackageTaskNo(waybillScan.getPackageTaskNo());
            }
            // 回写上一站点编码、上一站点名称
            taskDispatchWaybill.setPriorOrgCode(waybillScan.getPriorOrgCode());
            taskDispatchWaybill.setPriorOrgName(waybillScan.getPriorOrgName());
        }
        Log.i("获取运单信息加载完成");
        // The main list follows the order of the local query.
        mTaskLoadScanWaybillList.addAll(taskLoadWaybillList);
        // 刷新色块排序
        refreshShowColorSort(taskLoadWaybillList);
        // 刷新扫描件数、重量、体积
        refreshWeightVol();
        // 刷新展示适配器
        mLoadTaskScanAdapter.notifyDataSetChanged();
        // 重置列表位置
        mTaskLoadWaybillRecycler.scrollToPosition(0);

        // 清空原始的数据
        mScanMaterialInfoList.clear();
        mMaterialAdapter.notifyDataSetChanged();
        mMaterialDetailsMap.clear();

        // Materials are keyed by number so one stored per plan appears once; the rebuilt list
        // follows HashMap iteration order, not scan order.
        List<MaterialSupplies> materialList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScan(mDispatchTaskList, mOrgCode, 22);
        if (materialList != null && !materialList.isEmpty()) {
            for (MaterialSupplies materialSupplies : materialList) {
                String materialNo = materialSupplies.getMaterialNo();
                mMaterialDetailsMap.put(materialNo, materialSupplies);
            }
        }
        for (Map.Entry<String, MaterialSupplies> cargoNo : mMaterialDetailsMap.entrySet()) {
            MaterialSupplies taskMaterialDetails = cargoNo.getValue();
            mScanMaterialInfoList.add(taskMaterialDetails);
        }
        // 刷新展示适配器
        mMaterialAdapter.notifyDataSetChanged();

        // 刷新物资数量
        refreshMaterial();

        hideProgressDialog();
        isScan = true;
    }

    // 刷新扫描重量、体积、预装件数
    private void refreshWeightVol() {
        // 按扫描件数占总件数的比例核算重量、体积
        double weight = 0L;
        double vol = 0L;
        // scannedWaybillCount counts waybills with at least one scanned piece, and scannedPieceCount
        // sums their scanned pieces. The piece label shows them as "waybills/pieces".
        int scannedWaybillCount = 0, scannedPieceCount = 0;
        // Weight and volume are parsed with Double.parseDouble and prorated by scanned pieces.
        // Example: weight "12.5" over 5 pieces with 2 scanned adds 12.5 / 5 * 2 = 5.0.
        for (TaskDispatchWaybill taskLoadUnloadVoyage : mTaskLoadScanWaybillList) {
            int scanPiece = taskLoadUnloadVoyage.getScanPiece();
            if (scanPiece > 0) {
                int totalPiece = taskLoadUnloadVoyage.getTotalPiece();
                scannedWaybillCount += 1;
                scannedPieceCount += scanPiece;
                weight = weight + Double.parseDouble(taskLoadUnloadVoyage.getWeight()) / totalPiece * scanPiece;
                vol = vol + Double.parseDouble(taskLoadUnloadVoyage.getVolume()) / totalPiece * scanPiece;
            }
        }
        mScanPieceTv.setText(String.format("%d/%d", scannedWaybillCount, scannedPieceCount));
        mScanWeightTv.setText(StringUtils.getBigDecimal(weight, 2));
        mScanVolTv.setText(StringUtils.getBigDecimal(vol, 4));
        int listSize = mTaskLoadScanWaybillList.size();
        // The waybill button shows scanned waybills over all waybills, for example 3 and 10 give
        // (3/10) after the label.
        mScanWaybillPieceBtn.setText(String.format("运单(%d/%d)", scannedWaybillCount, listSize));
    }

    // 刷新物资数量
    private void refreshMaterial() {
        int listSize = mScanMaterialInfoList.size();
        mScanMaterialPieceBtn.setText(String.format("物资(%d)", listSize));
    }

    // 刷新展示RecyclerView
    private void refreshRecyclerView(TaskDispatchWaybill taskLoadDispatchWaybill) {
        // Waybills with stock left move to the top of the display, fully loaded ones to the
        // bottom; in the totals list the waybill moves to the end, and if it was absent from
        // either list it is simply added.
        mShowLoadTaskScanWaybillList.remove(taskLoadDispatchWaybill);
        if (taskLoadDispatchWaybill.getStockPiece() > 0) {
            mShowLoadTaskScanWaybillList.addFirst(taskLoadDispatchWaybill);
        } else {
            mShowLoadTaskScanWaybillList.addLast(taskLoadDispatchWaybill);
        }
        // 刷新适配器
        mLoadTaskScanAdapter.notifyDataSetChanged();
        mTaskLoadScanWaybillList.remove(taskLoadDispatchWaybill);
        mTaskLoadScanWaybillList.add(taskLoadDispatchWaybill);
    }

    /**
     * 按扫描与库存状态分组排序：已扫描且有库存件、未扫描、已扫描且无库存件，
     * 每组中问题件排在前面
     *
     * @param data 待处理的数据
     */
    private void refreshShowColorSort(List<TaskDispatchWaybill> data) {
        // Question items are those whose tag or product type code RegexTool flags; addFirst puts
        // them ahead of the others in their group, in reverse arrival order. Example: unscanned
        // [A, Q1, B, Q2] gives Q2, Q1, A, B.
        mShowLoadTaskScanWaybillList.clear();
        if (data.size() > 0) {
            LinkedList<TaskDispatchWaybill> scanNo = new LinkedList<>();      // 未扫描
            LinkedList<TaskDispatchWaybill> scanPage = new LinkedList<>();    // 有扫件 无库存件
            LinkedList<TaskDispatchWaybill> scanEr = new LinkedList<>();      // 有扫件 有库存件
            for (TaskDispatchWaybill taskWaybillVoyage : data) {
                String tag = taskWaybillVoyage.getTag();
                String productTypeCode = taskWaybillVoyage.getProductTypeCode();
                // 增加问题件标识
                boolean isQuestion = false;
                if (RegexTool.isTagLabel(tag) || RegexTool.isMarkLabel(productTypeCode)) {
                    isQuestion = true;
                }
                if (taskWaybillVoyage.getScanPiece() > 0) {
                    if (taskWaybillVoyage.getStockPiece() > 0) {
                        if (isQuestion) {
                            scanEr.addFirst(taskWaybillVoyage);
                        } else {
                            scanEr.add(taskWaybillVoyage);
                        }
                    } else {
                        if (isQuestion) {
                            scanPage.addFirst(taskWaybillVoyage);
                        } else {
                            scanPage.add(taskWaybillVoyage);
                        }
                    }
                } else {
                    if (isQuestion) {
                        scanNo.addFirst(taskWaybillVoyage);
                    } else {
                        scanNo.add(taskWaybillVoyage);
                    }
                }
            }
            // Group order on screen: scanned with stock left, then unscanned, then fully scanned.
            mShowLoadTaskScanWaybillList.addAll(scanEr);
            mShowLoadTaskScanWaybillList.addAll(scanNo);
            mShowLoadTaskScanWaybillList.addAll(scanPage);
        }
    }

    /**
     * 托盘 撤销扫描
     */
    private void uploadTrayRepealScan(TrayInfoModel trayInfoModel) {
        // Revokes the load scan of a whole tray under the plan recorded on the tray model; the
        // sub-waybill list is deduplicated before sending.
        String jsonData;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            //upload
            LoadTaskTrayUploadReq loadTaskTrayUploadReq = new LoadTaskTrayUploadReq();
            loadTaskTrayUploadReq.setTrayNo(trayInfoModel.getTrayNo());

            String dispatchNo = trayInfoModel.getDispatchNo();
            // The dispatch number comes from the tray model, so the model must carry one that is a
            // key of mDispatchTaskMap.
            TaskDispatchPlan taskDispatchPlan = mDispatchTaskMap.get(dispatchNo);
            loadTaskTrayUploadReq.setBalconyNo(taskDispatchPlan.getPlatformNo());
            loadTaskTrayUploadReq.setDispatchNo(taskDispatchPlan.getDispatchNo());
            loadTaskTrayUploadReq.setCarLine(taskDispatchPlan.getLineName());

            loadTaskTrayUploadReq.setLoaderList(mScanStevedoreList);

            loadTaskTrayUploadReq.setScanEquipmentNo(mMobileSN);
            loadTaskTrayUploadReq.setScanOperatorNo(mLoginCode);
            loadTaskTrayUploadReq.setScanOperatorName(mLoginName);


            loadTaskTrayUploadReq.setCurrentOrgCode(mOrgCode);
            loadTaskTrayUploadReq.setCurrentOrgName(mOrgName);

            loadTaskTrayUploadReq.setNextOrgName(trayInfoModel.getNextOrgName());
            loadTaskTrayUploadReq.setNextOrgCode(trayInfoModel.getNextOrgCode());

            loadTaskTrayUploadReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            loadTaskTrayUploadReq.setDataSource("PDA");

            List<String> subWaybillNoList = new ArrayList<>();
            List<TrayWaybillInfo> waybillNos = trayInfoModel.getWaybillNos();
            for (TrayWaybillInfo trayWaybillInfo : waybillNos) {
                String hewbNo = trayWaybillInfo.getHewbNo();
                if (!subWaybillNoList.contains(hewbNo)) {
                    subWaybillNoList.add(hewbNo);
                }
            }
            loadTaskTrayUploadReq.setSubEwbNoList(subWaybillNoList);

            jsonData = JsonUtils.toJson(loadTaskTrayUploadReq);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity 撤销扫描:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.uploadBatchRevoke, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();

                    // The body is parsed with a local Gson into a plain string result; only the
                    // success flag is used.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // On success each tray entry's waybill row is updated through
                        // updateTaskDispatchPlanWaybillNo with true, the sub-waybill rows for this
                        // plan and scan type 22 are deleted, and the list is rebuilt.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String dispatchNo = trayInfoModel.getDispatchNo();
                                TaskDispatchPlan dispatchPlan = mDispatchTaskMap.get(dispatchNo);
                                List<String> subWaybillNoList = new ArrayList<>();
                                List<TrayWaybillInfo> trayWaybillInfoList = trayInfoModel.getWaybillNos();
                                for (TrayWaybillInfo trayWaybillInfo : trayWaybillInfoList) {
                                    subWaybillNoList.add(trayWaybillInfo.getHewbNo());
                                    PdaTaskDispatchPlanWaybillDB.updateTaskDispatchPlanWaybillNo(true, trayWaybillInfo.getEwbNo(), dispatchPlan);
                                }

                                //删除扫描表数据
                                PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybillScanList(subWaybillNoList, dispatchNo, 22, mOrgCode);

                                refreshShowRecyclerView();
                            }
                        });
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);

                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTaskScanActivity 撤销扫描拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");

                    isScan = true;
                } finally {
                    // isScan ends up true on every path.
                    isScan = true;
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == mTrayScanReq) {
            // A refresh extra from the tray screen triggers a full re-download; otherwise the list
            // is rebuilt from the local store.
            if (data != null && data.hasExtra("refresh")) {
                if (mDispatchTaskList != null && !mDispatchTaskList.isEmpty()) {
                    initDownloadDispatchPlanWaybill();
                }
                return;
            }
            showProgressDialog(getString(R.string.query_data_title));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshShowRecyclerView();

                    // The tray screen can report a temperature change; the dialog keeps scanning
                    // off until it is confirmed or cancelled.
                    if (data != null && data.hasExtra("takePicture") && data.getBooleanExtra("takePicture", false)) {
                        isScan = false;
                        //温层变化提示
                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                        CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), LoadTaskScanActivity.this, mTemperatureRangeChange);
                    }
                }
            });
        } else if (requestCode == mRepealScanReq) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshShowRecyclerView();
                }
            });
        } else if (requestCode == mRepealBindTray) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshShowRecyclerView();

                    if (data != null && data.hasExtra("trayTask")) {
                        Intent intent = new Intent(LoadTaskScanActivity.this, TrayMoveStorageFragmentActivity.class);
                        intent.putExtra("choiceType", TrayMoveTypeEnum.TRAY_MOVE_IN.getValue());
                        startActivity(intent);
                    }
                }
            });
        } else if (requestCode == mDepotTransfer) {
            // Stations returned by the transfer screen are appended to the matching plan's
            // next-station list, so later scans to those stations match that plan. Example: an
            // entry for plan D1 with station S9 adds S9 to D1's list; entries for unknown plans
            // are ignored.
            if (!data.hasExtra("dispatch_change_site")) {
                return;
            }

            List<TaskDispatchOrgInfo> taskDispatchOrgInfoList = (List<TaskDispatchOrgInfo>) data.getSerializableExtra("dispatch_change_site");
            if (taskDispatchOrgInfoList == null || taskDispatchOrgInfoList.isEmpty()) {
                return;
            }
            for (TaskDispatchOrgInfo taskDispatchOrgInfo : taskDispatchOrgInfoList) {
                List<TaskFrontNextOrg> orgInfoList = taskDispatchOrgInfo.getOrgInfoList();

                if (orgInfoList == null || orgInfoList.isEmpty()) {
                    continue;
                }
                String dispatchNo = taskDispatchOrgInfo.getDispatchNo();

                TaskDispatchPlan taskDispatchPlan = mDispatchTaskMap.get(dispatchNo);
                if (taskDispatchPlan != null) {
                    List<TaskFrontNextOrg> nextOrgInfoList = taskDispatchPlan.getNextOrgInfoList();
                    if (nextOrgInfoList == null) {
                        nextOrgInfoList = new ArrayList<>();
                        taskDispatchPlan.setNextOrgInfoList(nextOrgInfoList);
                    }
                    nextOrgInfoList.addAll(orgInfoList);
                }
            }
        }
    }


    /**
     * 完成装车
     */
    private void loadScanFinish() {
        // Sends all dispatch numbers with the login identity; success wipes the local rows,
        // returns RESULT_OK and closes the screen.
        String jsonData;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            //upload
            LoadTaskFinish loadTaskFinish = new LoadTaskFinish();

            List<String> dispatchNoList = new ArrayList<>();
            Iterator<TaskDispatchPlan> iterator = mDispatchTaskList.iterator();
            while (iterator.hasNext()) {
                TaskDispatchPlan taskDispatchPlan = iterator.next();
                dispatchNoList.add(taskDispatchPlan.getDispatchNo());
            }
            loadTaskFinish.setDispatchNoList(dispatchNoList);

            loadTaskFinish.setCurrentOrgCode(mOrgCode);

            loadTaskFinish.setLoginCode(mLoginCode);
            loadTaskFinish.setLoginName(mLoginName);

            jsonData = JsonUtils.toJson(loadTaskFinish);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity 完成装车任务:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.uploadLoadFinishDispatch, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        deleteHistory(false);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTaskScanActivity 撤销扫描拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                }
            }
        });
    }


    /**
     * 拦截件上报
     */
    private void uploadInterceptReport(TaskDispatchWaybill taskDispatchWaybill) {
        // Reports only the main waybill number with action INTERCEPTED, the org code and the login
        // name.
        String jsonData;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            //upload
            InterceptReport interceptReport = new InterceptReport();
            interceptReport.setWaybillNo(taskDispatchWaybill.getWaybillNo());
            interceptReport.setOrgCode(mOrgCode);
            interceptReport.setCreator(mLoginName);
            interceptReport.setAction("INTERCEPTED");

            jsonData = JsonUtils.toJson(interceptReport);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity 拦截件上报:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            //恢复扫描
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.uploadInterceptAction, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                //恢复扫描
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        soundToastSucceed("拦截上报成功");

                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);

                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTaskScanActivity 拦截件上报，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");

                } finally {
                    //恢复扫描
                    isScan = true;
                }
            }
        });
    }

    /**
     * 获取当前站拦截件放行 可继续装车运单
     */
    private void queryWaybillIntercept() {
        // Sends the org and every next-station code of every plan, duplicates included; an empty
        // or null answer moves on to the unfinished-tray check, a non-empty one lists those
        // waybills first.
        String jsonData;
        try {
            isScan = false;

            showProgressDialog(getString(R.string.upload_data_title));

            //data
            Map<String, Object> jsonObject = new HashMap<>();
            jsonObject.put("orgCode", mOrgCode);

            List<String> nextOrgCodeList = new ArrayList<>();
            for (TaskDispatchPlan taskDispatchPlan : mDispatchTaskList) {
                List<TaskFrontNextOrg> nextOrgInfoList = taskDispatchPlan.getNextOrgInfoList();
                if (nextOrgInfoList == null || nextOrgInfoList.isEmpty()) {
                    continue;
                }
                for (TaskFrontNextOrg taskFrontNextOrg : nextOrgInfoList) {
                    nextOrgCodeList.add(taskFrontNextOrg.getOrgCode());
                }
            }

            jsonObject.put("nextOrgCodeList", nextOrgCodeList);
            jsonData = JsonUtils.toJson(jsonObject);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity 获取当前站拦截件放行 可继续装车运单:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.queryWaybillInterceptPass, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<String>> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<String>>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        List<String> userNameList = responseBaseEntity.getResult();
                        if (userNameList == null || userNameList.isEmpty()) {
                            queryRepealScanBindTray();
                        } else {
                            //弹框
                            showInterceptWaybill(userNameList);
                        }
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);

                        isScan = true;
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("LoadTaskScanActivity 获取当前站拦截件放行 可继续装车运单，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 显示运单拦截信息
     *
     * @param data 运单号
     */
    private void showInterceptWaybill(List<String> data) {
        // Sized to 90% of screen width and 75% of height; a cancel such as a touch outside
        // restores scanning. The cancel-labelled view goes on to the unfinished-tray check, while
        // the confirm-labelled view only returns to scanning.
        isScan = false;
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_top_title_list_view_select, null);
        TextView titleTv = dialogView.findViewById(R.id.dialog_top_title_list_view_select_title_tv);
        RecyclerView recyclerView = dialogView.findViewById(R.id.dialog_top_title_list_view_select_recycler_view);

        titleTv.setText("存在已取消或已放货拦截件，是否继续扫描");
        BackWaybillAdapter claimProductAdapter = new BackWaybillAdapter(data);
        recyclerView.setAdapter(claimProductAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_1));
        recyclerView.addItemDecoration(dividerItemDecoration);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mShowWaybillInterceptDialog = new CustomCargoDialog(this, (int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.75), dialogView, R.style.DialogTheme, 1);
        mShowWaybillInterceptDialog.setCancelable(false);
        mShowWaybillInterceptDialog.setCanceledOnTouchOutside(true);
        mShowWaybillInterceptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isScan = true;
                mShowWaybillInterceptDialog = null;
            }
        });
        mShowWaybillInterceptDialog.show();

        dialogView.findViewById(R.id.dialog_top_title_list_view_select_tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScan = true;
                mShowWaybillInterceptDialog.dismiss();
                mShowWaybillInterceptDialog = null;

                //查询是否存在未入库装车托盘,需要完成托盘装车扫描
                queryRepealScanBindTray();
            }
        });
        dialogView.findViewById(R.id.dialog_top_title_list_view_select_tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScan = true;
                mShowWaybillInterceptDialog.dismiss();
                mShowWaybillInterceptDialog = null;
            }
        });
    }


    /**
     * 0为运单扫描
     * 1为物资扫描
     *
     * @param index
     */
    private void showTabScan(int index) {

        // Any index other than 0 shows the material tab; each tab scrolls its list back to the
        // top.
        Drawable textSelectBackground, textNoSelectBackground;
        textSelectBackground = getResources().getDrawable(R.drawable.bg_btn_green_no_radius);
        textNoSelectBackground = getResources().getDrawable(R.drawable.bg_btn_no_radius);

        if (index == 0) {
            mScanWaybillLayout.setVisibility(View.VISIBLE);
            mScanMaterialLayout.setVisibility(View.GONE);


            mScanWaybillPieceBtn.setBackground(textSelectBackground);
            mScanMaterialPieceBtn.setBackground(textNoSelectBackground);
            mScanWaybillPieceBtn.setTextColor(getResources().getColor(R.color.colorWhite));
            mScanMaterialPieceBtn.setTextColor(getResources().getColor(R.color.color_black));
            mTaskLoadWaybillRecycler.scrollToPosition(0);
        } else {
            mScanWaybillLayout.setVisibility(View.GONE);
            mScanMaterialLayout.setVisibility(View.VISIBLE);

            mScanWaybillPieceBtn.setBackground(textNoSelectBackground);
            mScanMaterialPieceBtn.setBackground(textSelectBackground);

            mScanWaybillPieceBtn.setTextColor(getResources().getColor(R.color.color_black));
            mScanMaterialPieceBtn.setTextColor(getResources().getColor(R.color.colorWhite));
            mMaterialRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 是否重复扫描
     *
     * @param materialNo 物资号
     * @return 当前任务是否重复扫描
     */
    private boolean checkMaterialScan(String materialNo) {
        // True when any plan's local material scan table already holds this number.
        List<MaterialSupplies> pdaTaskDispatchMaterialScanData =
                PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchTaskList, materialNo);
        return pdaTaskDispatchMaterialScanData != null && !pdaTaskDispatchMaterialScanData.isEmpty();
    }

    /**
     * In a self-pickup task the code itself must be a key of the pre-loaded set; otherwise the
     * material is looked up and, when found, uploaded through updateMaterialScan. Also reached
     * from checkTrayHewb with a tray number that has no usable tray.
     */
    private void queryMaterialInfo(final String materialNo) {
        final String jsonParams;
        try {
            if (isSelfPickupTask && !mTaskPreLoadingWaybillMap.containsKey(materialNo)) {
                soundToastError(String.format("%s非当前客户自提运单", materialNo));
                isScan = true;
                return;
            }

            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            MaterialsScanReq materialsScanReq = new MaterialsScanReq();
            materialsScanReq.setScanData(materialNo);
            materialsScanReq.setCurrentOrgCode(mOrgCode);
            jsonParams = JsonUtils.toJson(materialsScanReq);
        } catch (Exception ex) {
            hideProgressDialog();
            Log.e(String.format("LoadTaskScanActivity 物资信息查询:%s", ex.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryMaterialDetails, jsonParams,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            hideProgressDialog();
                            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<MaterialSupplies> responseBaseEntity = GsonUtils.fromJson(result, mMaterialSuppliesType);
                            if (responseBaseEntity.isSuccess()) {
                                MaterialSupplies materialSupplies = responseBaseEntity.getResult();
                                if (materialSupplies == null) {
                                    soundToastError(String.format("暂无查询到%s物资信息", materialNo));
                                    isScan = true;
                                } else {
                                    updateMaterialScan(materialSupplies);
                                }

                            } else {
                                String errorMsg = responseBaseEntity.getMsg();
                                errorMsg = errorMsg == null || errorMsg.length() == 0 ? result : errorMsg;
                                soundToastError(errorMsg);
                                isScan = true;
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("LoadTaskScanActivity 查询托盘信息，数据解析失败:%s", ex.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 物资扫描提交
     *
     * @param materialSupplies 物资信息
     */
    private void updateMaterialScan(final MaterialSupplies materialSupplies) {
        // Uses the same upload endpoint as piece scans, but with the material number as scan data
        // and the car lines of all plans instead of one dispatch; success saves it for every plan,
        // puts it at the top and switches to the material tab.
        final String jsonParams;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            //初始化物资扫描请求参数
            DispatchScanReq dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setScanData(materialSupplies.getMaterialNo());
            dispatchScanReq.setCurrentOrgCode(mOrgCode);  //当前所属部门编码
            dispatchScanReq.setCurrentOrgName(mOrgName);  //当前所属部门名称
            dispatchScanReq.setScanOperatorName(mLoginName);  //扫描员名称
            dispatchScanReq.setScanOperatorNo(mLoginCode);  //扫描员工号
            dispatchScanReq.setScanEquipment(mMobileSN); //扫描设备序列号
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            dispatchScanReq.setLoaderList(mScanStevedoreList);//人员信息
            dispatchScanReq.setDispatchNoList(mDispatchCarLineList);

            jsonParams = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception ex) {
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("LoadTaskScanActivity  物资扫描数据提交，失败:%s", ex.getMessage()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTaskLoadScanWaybill, jsonParams,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {

                            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>> responseBaseEntityType =
                                    new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                                    };
                            ResponseBaseEntity<TaskLoadScanSubmitResult> responseBaseEntity =
                                    (ResponseBaseEntity<TaskLoadScanSubmitResult>) GsonUtils.fromJson(result, responseBaseEntityType.getType());
                            if (responseBaseEntity.isSuccess()) {

                                //保存扫描数据
                                for (TaskDispatchPlan taskDispatchPlan : mDispatchTaskList) {
                                    //保存当前扫描物资信息
                                    materialSupplies.setScanState(1);
                                    PdaTaskDispatchMaterialScanDB.saveMaterialScan(taskDispatchPlan, materialSupplies);
                                }

                                mMaterialDetailsMap.put(materialSupplies.getMaterialNo(), materialSupplies);
                                mScanMaterialInfoList.add(0, materialSupplies);
                                mMaterialAdapter.notifyDataSetChanged();

                                refreshMaterial();

                                showTabScan(1);
                                soundSucceed();
                            } else {
                                String errorMsg = responseBaseEntity.getMsg();
                                errorMsg = errorMsg == null || errorMsg.length() == 0 ? result : errorMsg;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("LoadTaskScanActivity  物资扫描数据提交，数据解析失败:%s", ex.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            hideProgressDialog();
                            isScan = true;
                        }
                    }
                });
    }

    //查询撤销扫描装车是否有未入库的装车托盘
    private void queryRepealScanBindTray() {

        // Asks, for the unique dispatch numbers, whether revoked trays were not moved back in;
        // either answer leads to the same finish confirmation, only the wording differs.
        final String jsonParams;
        try {
            isScan = false;

            showProgressDialog(getString(R.string.query_data_title));
            LoadTaskTrayMoveInReq loadTaskTrayMoveInReq = new LoadTaskTrayMoveInReq();
            loadTaskTrayMoveInReq.setCurrentOrgCode(mOrgCode);
            loadTaskTrayMoveInReq.setCurrentOrgName(mOrgName);

            List<String> dispatchNoList = new ArrayList<>();

            for (TaskDispatchPlan taskDispatchPlan : mDispatchTaskList) {
                if (!dispatchNoList.contains(taskDispatchPlan.getDispatchNo())) {
                    dispatchNoList.add(taskDispatchPlan.getDispatchNo());
                }
            }
            loadTaskTrayMoveInReq.setDispatchNoList(dispatchNoList);

            jsonParams = JsonUtils.toJson(loadTaskTrayMoveInReq);
        } catch (Exception ex) {
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("LoadTaskScanActivity 查询未入库托盘信息，失败:%s", ex.getMessage()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryLoadTaskRepealBindTrayMoveIn, jsonParams,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {

                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            TypeToken<ResponseBaseEntity<List<TaskTrayDetails>>> responseBaseEntityType =
                                    new TypeToken<ResponseBaseEntity<List<TaskTrayDetails>>>() {
                                    };
                            ResponseBaseEntity<List<TaskTrayDetails>> responseBaseEntity = gson.fromJson(result, responseBaseEntityType.getType());
                            if (responseBaseEntity.isSuccess()) {
                                List<TaskTrayDetails> taskTrayDetailsList = responseBaseEntity.getResult();
                                if (taskTrayDetailsList != null && taskTrayDetailsList.size() > 0) {
                                    CustomDialog.showDialogDiyTwoMessage("存在撤销装车未入库运单,是否完成装车扫描？",
                                            getString(R.string.confirm), getString(R.string.cancel), LoadTaskScanActivity.this, mLoadScanFinish);
                                } else {
                                    CustomDialog.showDialogDiyTwoMessage("是否完成装车扫描？",
                                            getString(R.string.confirm), getString(R.string.cancel), LoadTaskScanActivity.this, mLoadScanFinish);
                                }
                            } else {
                                String errorMsg = responseBaseEntity.getMsg();
                                errorMsg = errorMsg == null || errorMsg.length() == 0 ? result : errorMsg;
                                soundToastError(errorMsg);
                                isScan = true;
                            }
                        } catch (Exception ex) {
                            isScan = true;
                            Log.e(String.format("LoadTaskScanActivity  查询未入库托盘信息，数据解析失败:%s", ex.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 装车调度单下载下载物资
     *
     * @param position 装车调度下标，该下标为mDispatchTaskList的子元素下标
     */
    private void downloadDispatcherMaterials(final int position) {
        // First step per plan on the non-self-pickup path: stores the plan and its materials,
        // clears the dedupe keys and continues with the plan's trays;
        // downloadDispatchWaybillSubPage advances the chain to the next position.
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
                    if (result.isSuccess()) {
                        /**保存物资信息*/
                        saveDispatchMaterial(result.getResult(), dispatchPlan);
                        mDownloadWaybillSet.clear();
                        /**下载未装车的托盘信息*/
                        downloadDispatchTrayList(position);
                    } else {
                        hideProgressDialog();
                        String msg = result.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = resultStr;
                        }
                        if (!TextUtils.isEmpty(msg) && (msg.contains("获取登录信息为空") || msg.contains("无效的访问令牌") || msg.contains("当前登录信息已过期"))) {
                            /**登录信息失效，弹出对话框提示用户重新登录*/
                            showReLoginDialog();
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
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), LoadTaskScanActivity.this, mRestLogin);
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
     * Tray page request of mDownloadTraySize items with totals requested, so page 1 tells how many
     * pages follow.
     */
    private DispatchTrayReq getDispatchTrayBody(TaskDispatchPlan dispatchPlan, int pageIndex) {
        DispatchTrayReq dispatchTrayReq = new DispatchTrayReq();
        dispatchTrayReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        dispatchTrayReq.setCurrentOrgCode(mOrgCode);
        dispatchTrayReq.setDispatchNo(dispatchPlan.getDispatchNo());
        dispatchTrayReq.setSearchSubWaybill(false);
        dispatchTrayReq.setPageSize(mDownloadTraySize);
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
        // Fetches page 1 of the plan's trays after clearing the previous plan's list. Example:
        // total 250 fetches the remaining pages in the pool; no trays goes straight to waybill
        // pages; 1 to 100 trays go on to tray sub-waybills.
        final String body;
        try {
            isScan = false;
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
                        List<TrayInfoModel> trays = trayPageResp.getItems();
                        if (trays != null && !trays.isEmpty()) {
                            mTrayInfoList.addAll(trays);
                        }
                        if (total > mDownloadTraySize) {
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
                            showReLoginDialog();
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
        // Runs on the calling download thread and blocks it on the latch while pool threads fetch
        // pages 2 to n. Example: dataNumber 250 with page size 100 gives 3 pages and a latch of 2.
        final TaskDispatchPlan dispatchPlan = mDispatchTaskList.get(position);
        Log.i("LoadTaskScanActivity$downloadDispatchTrayListBatchExecute 下载开始 ");
        final int total = DecimalUtil.divideCeiling(dataNumber, mDownloadTraySize);
        final CountDownLatch latch = new CountDownLatch(total - 1);
        ThreadPoolManager mTheadPool = ThreadPoolManager.getInstance();
        final String url = Common.queryRealTimeEnTruckTrayRecordsPage();
        for (int i = 1; i < total; i++) {
            final int pageNo = i + 1;
            mTheadPool.execute(new Runnable() {
                @Override
                public void run() {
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
                                if (!mDownloadTrayFailed) {
                                    ResponseBaseEntity<TaskDispatchTrayPageResp> result = GsonUtils.fromJson(resultStr, mDispatchTrayType);
                                    if (result.isSuccess()) {
                                        TaskDispatchTrayPageResp trayPageResp = result.getResult();
                                        synchronized (mTrayInfoList) {
                                            mTrayInfoList.addAll(trayPageResp.getItems());
                                        }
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
            latch.await(10, TimeUnit.MINUTES);
            Log.i("LoadTaskScanActivity$downloadDispatchTrayListBatchExecute 下载结束 ");
            // On failure the flag is reset after the retry prompt; on success every collected tray
            // is walked from index 0.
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
     * Same request queryTrayInfo sends for a tray number, with page size mTrayPageSize.
     */
    private QueryTrayInfoPageReq getDispatchTrayWaybillBody(String trayNo, int pageIndex) {
        QueryTrayInfoPageReq dispatchTrayRecordPageReq = new QueryTrayInfoPageReq();
        dispatchTrayRecordPageReq.setTrayNo(trayNo);
        dispatchTrayRecordPageReq.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
        dispatchTrayRecordPageReq.setOrgCode(mOrgCode);
        dispatchTrayRecordPageReq.setOrgName(mOrgName);
        dispatchTrayRecordPageReq.setPageFlag(true);
        dispatchTrayRecordPageReq.setPageIndex(pageIndex);
        dispatchTrayRecordPageReq.setPageSize(mTrayPageSize);
        dispatchTrayRecordPageReq.setSearchStockFlag(true);
        return dispatchTrayRecordPageReq;
    }

    /**
     * 循环下载调度装车单中的托盘信息
     */
    private void downloadDispatchTrayWaybill(int dispatchPos, int trayPos) {
        // Walks mTrayInfoList by index: page 1 of each tray's sub-waybills is saved and, when the
        // tray holds more than one page, the rest come from the pool; then the next tray, and
        // after the last one the plan's waybill pages.
        TaskDispatchPlan taskDispatchPlan = mDispatchTaskList.get(dispatchPos);
        String body;
        try {
            body = JsonUtils.toJson(getDispatchTrayWaybillBody(mTrayInfoList.get(trayPos).getTrayNo(), 1));
        } catch (Exception e) {
            downloadError();
            hideProgressDialog();
            Log.e(String.format("LoadTaskScanActivity$downloadDispatchTrayWaybill 查询托盘内的子单信息信息:%s", e.toString()));
            return;
        }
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
                        // Trays without a number or sub-waybills, or not IN_USE, are skipped, not
                        // treated as errors.
                        if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo()) || trayInfo.getWaybillNos() == null
                                || trayInfo.getWaybillNos().size() == 0 || trayInfo.getState() != TrayStateEnum.IN_USE.getValue()) {
                            if (mTrayInfoList.size() > trayPos + 1) {
                                downloadDispatchTrayWaybill(dispatchPos, trayPos + 1);
                            } else {
                                downloadDispatchWaybillPage(dispatchPos, null, 1);
                            }
                            return;
                        }
                        int totalCount = trayInfo.getTotalCount();
                        List<TrayWaybillInfo> pageList = trayInfo.getWaybillNos();
                        // Saved through saveDispatchTrayWaybillPage, whose keys share the form of
                        // saveDispatchWaybillPage keys, so a waybill already stored from a tray is
                        // not stored again from the waybill pages.
                        saveDispatchTrayWaybillPage(pageList, taskDispatchPlan);
                        if (totalCount > mTrayPageSize) {
                            // Cleared before the batch so an earlier failure does not make its
                            // pages skip.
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
                        if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("获取登录信息为空") || errMsg.contains("无效的访问令牌") || errMsg.contains("当前登录信息已过期"))) {
                            showReLoginDialog();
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
        // Blocks the download thread while pages 2 to n of one tray are fetched in the pool.
        // Example: totalCount 450 with page size 200 gives pageCount 3; pages 2 and 3 are
        // requested.
        TaskDispatchPlan taskDispatchPlan = mDispatchTaskList.get(dispatchPos);
        Log.i("LoadTaskScanActivity$downloadDispatchTrayWaybillBatchExecute 下载开始 ");
        int pageCount = DecimalUtil.divideCeiling(totalCount, mTrayPageSize);
        final CountDownLatch latch = new CountDownLatch(pageCount - 1);
        ThreadPoolManager taskManager = ThreadPoolManager.getInstance();
        for (int x = 1; x < pageCount; x++) {
            final int pageNo = x + 1;
            final String url = Common.queryTrayHewbListInfo;
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (mDownloadTrayFailed) {
                        latch.countDown();
                        return;
                    }
                    String body;
                    try {
                        // A tray index past the list end, or a tray without a number, counts down
                        // without a request.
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
            latch.await(10, TimeUnit.MINUTES);
            Log.i("LoadTaskScanActivity$downloadDispatchTrayWaybillBatchExecute 下载结束 ");
            // On success the walk continues with the next tray, or with the plan's waybill pages
            // after the last tray.
            if (mDownloadTrayFailed) {
                hideProgressDialog();
                downloadError();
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
        // Waybill page request of mPageSize items; the serial path sends the previous lastId with
        // totals, the parallel path sends neither.
        DispatchReq dispatchReq = new DispatchReq();
        dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        dispatchReq.setCurrentOrgCode(mOrgCode);
        dispatchReq.setDispatchNo(taskDispatchPlan.getDispatchNo());
        dispatchReq.setSearchSubWaybill(false);
        dispatchReq.setPageSize(mPageSize);
        dispatchReq.setPageNo(pageNo);
        dispatchReq.setTotalFlag(totalFlag);
        dispatchReq.setLastId(lastId);
        return dispatchReq;
    }

    /**
     * 递归下载调度任务中运单详细信息(分页)(调度装车)
     */
    private void downloadDispatchWaybillPage(int dispatchPos, String lastId, int pageNo) {
        // Fetches one page of a plan's waybills and stores it. A short page or a covered total
        // moves on to sub-waybills; otherwise more than two pages go to the pool and exactly two
        // fetch page 2 with the returned lastId. Example: total 1200 gives 3 pages and the pool;
        // total 800 gives a second serial call.
        String body;
        TaskDispatchPlan taskDispatchPlan;
        try {
            isScan = false;
            taskDispatchPlan = mDispatchTaskList.get(dispatchPos);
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
                                if (pageResp == null) {
                                    // Every branch that moves on to sub-waybills clears the dedupe
                                    // keys first.
                                    mDownloadWaybillSet.clear();
                                    downloadDispatchWaybillSubPage(dispatchPos, 1, mPageSize);
                                    return;
                                }
                                List<TaskDispatchWaybill> pageList = pageResp.getItems();
                                if (pageList == null || pageList.isEmpty()) {
                                    mDownloadWaybillSet.clear();
                                    downloadDispatchWaybillSubPage(dispatchPos, 1, mPageSize);
                                    return;
                                } else {
                                    saveDispatchWaybillPage(pageList, taskDispatchPlan);
                                }
                                int pageSize = pageList.size(), total = pageResp.getTotal();
                                // Example: page 1 with 500 items and total 500 ends here, since
                                // 500 <= 1 * 500; a 300-item page 2 of 800 ends on the short-page
                                // test.
                                if (pageSize < mPageSize || total <= pageNo * mPageSize) {
                                    mDownloadWaybillSet.clear();
                                    downloadDispatchWaybillSubPage(dispatchPos, 1, mPageSize);
                                } else {
                                    int pageCount = DecimalUtil.divideCeiling(total, mPageSize);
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
                                    showReLoginDialog();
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

    /**
     * 并行下载调度单运单的剩余分页，完成后继续下载运单子单
     */
    private void downloadDispatchWaybillPageExecutor(int position, int totalPage) {

        // Fetches pages 2 to totalPage in the pool without lastId, blocking the download thread on
        // the latch for up to ten minutes; pages are saved as they arrive, so their local order is
        // not fixed. On success the keys are cleared and sub-waybills start at page 1.
        final TaskDispatchPlan dispatchPlan = mDispatchTaskList.get(position);
        Log.i("LoadTaskScanActivity$downloadDispatchWaybillPageExecutor 下载开始 ");

        CountDownLatch latch = new CountDownLatch(totalPage - 1);
        final ThreadPoolManager poolManager = ThreadPoolManager.getInstance();

        final String requestUrl = Common.queryLoadDispatchWaybillPage();

        for (int i = 1; i < totalPage; i++) {
            final int pageNo = i + 1;
            poolManager.execute(new Runnable() {
                @Override
                public void run() {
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
                                latch.countDown();
                            }
                        }
                    });

                }
            });
        }
        try {
            latch.await(10, TimeUnit.MINUTES);
            Log.i("LoadTaskScanActivity$downloadDispatchWaybillPageExecutor 下载结束 ");
            if (mDownloadFailed) {
                hideProgressDialog();
                downloadError();
                mDownloadFailed=false;
            } else {
                mDownloadWaybillSet.clear();
                //下载运单子单页面
                downloadDispatchWaybillSubPage(position, 1, mPageSize);
            }

        } catch (InterruptedException e) {
            hideProgressDialog();
            downloadError();
            mDownloadFailed=false;
            Log.e(String.format("LoadTaskScanActivity$downloadDispatchWaybillPageExecutor 调度单：%s 异常信息：%s", dispatchPlan.getDispatchNo(), e.toString()));
        }
    }

    /**
     * Sub-waybill page request; unlike the waybill request it sets no totals flag, lastId or
     * sub-waybill switch.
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
        // Last step per plan: pages through sub-waybills, serially up to two pages and in the pool
        // beyond that, then rebuilds the screen after the last plan or starts materials for the
        // next one. Example: total 1200 with page size 500 gives 3 pages, so pages 2 and 3 go to
        // the pool.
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
                        TaskDispatchPlanSubWaybillResp subWaybillResp = taskRespBaseEntity.getResult();
                        List<TaskDispatchHewb> subWaybillList = subWaybillResp.getItems();
                        saveDownloadDispatchWaybillSub(subWaybillList, dispatchPlan);
                        subWaybillResp.getTotalPage();
                        int totalCount = subWaybillResp.getTotal();
                        int downloadSize = subWaybillList != null ? subWaybillList.size() : 0;
                        // Done when the page is short or the pages so far cover the total; a null
                        // item list counts as a short page.
                        if (downloadSize < pageSize || totalCount <= pageNo * pageSize){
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
                        if (!TextUtils.isEmpty(errorMsg) && (errorMsg.contains("获取登录信息为空") || errorMsg.contains("无效的访问令牌") || errorMsg.contains("当前登录信息已过期"))) {
                            showReLoginDialog();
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
        // Same latch pattern as the waybill executor and shares mDownloadFailed with it; after
        // success it rebuilds the screen or moves on to the next plan's materials.
        final TaskDispatchPlan dispatchPlan = mDispatchTaskList.get(position);
        Log.i("LoadTaskScanActivity$downloadDispatchSubWaybillPageExecutor 下载开始 ");

        CountDownLatch latch = new CountDownLatch(totalPage-1);
        final ThreadPoolManager poolManager = ThreadPoolManager.getInstance();

        final String requestUrl = Common.getTaskDispatchSubWaybill;

        for (int i = 1; i < totalPage; i++) {
            final int pageNumber = i + 1;
           poolManager.execute(  new Runnable() {
                @Override
                public void run() {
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
            // The flag is reset after the retry prompt so a restarted download is not skipped by a
            // stale failure.
            if (mDownloadFailed) {
                hideProgressDialog();
                downloadError();
                mDownloadFailed = false;
            } else {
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



    /**
     * Saves the plan row even when it has no materials, then marks every material as scanned and
     * saves them as one list.
     */
    private synchronized void saveDispatchMaterial(List<MaterialSupplies> dispatchMaterialList, TaskDispatchPlan dispatchPlan) {
        PdaTaskDispatchPlanDB.saveTaskDispatchPlan(dispatchPlan);
        if (dispatchMaterialList == null || dispatchMaterialList.isEmpty()) return;
        for (MaterialSupplies dispatchMaterial : dispatchMaterialList) {
            dispatchMaterial.setScanState(1);
        }
        PdaTaskDispatchMaterialScanDB.saveMaterialScanList(dispatchPlan, dispatchMaterialList);
    }


    /**
     * Stores a tray's sub-waybill entries keyed by main waybill, dispatch number, org code and
     * scan type, so entries sharing one main waybill are stored once; synchronized because pool
     * threads call it concurrently.
     */
    private synchronized void saveDispatchTrayWaybillPage(List<TrayWaybillInfo> trayWaybillInfos, TaskDispatchPlan dispatchPlan) {
        if (dispatchPlan == null) return;
        String dispatchNo = dispatchPlan.getDispatchNo();
        if (TextUtils.isEmpty(dispatchNo)) return;
        if (trayWaybillInfos == null || trayWaybillInfos.isEmpty()) return;
        for (TrayWaybillInfo trayWaybillInfo : trayWaybillInfos) {
            if (trayWaybillInfo == null) continue;
            String uniqueKey = trayWaybillInfo.getEwbNo() + dispatchNo + dispatchPlan.getOrgCode() + dispatchPlan.getScanType();
            if (!mDownloadWaybillSet.contains(uniqueKey)) {
                PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanTrayWaybill(dispatchPlan, trayWaybillInfo);
                mDownloadWaybillSet.add(uniqueKey);
            }
        }
    }

    /**
     * Stores each waybill of a page once per key; synchronized because executor pages call it in
     * parallel. Example: a waybill already stored from a tray of the same plan has the same key
     * and is skipped.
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
