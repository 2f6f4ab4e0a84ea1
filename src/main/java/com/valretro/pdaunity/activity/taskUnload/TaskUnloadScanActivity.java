/*
 * Runs the unload-scan screen for the dispatch plans passed in the "planInfo" extra. At start,
 * initDownloadDispatch deletes each plan's local rows and then downloads, plan by plan, its info,
 * materials, waybill pages and sub-waybill pages; once a phase has more than two pages, pages 2..N
 * go to a thread pool. refreshShowRecyclerView then rebuilds mWaybillNoMap, mSubWaybillDispatchMap
 * and mMaterialMap from the local tables and sorts the two lists. onScan routes each barcode: tray
 * codes go through queryTrayInfo and checkTrayHewb, and material codes through queryMaterialInfo
 * and uploadMaterialScan. Waybill codes go through checkScanWaybillData, a server lookup of the
 * previous station, a tray lookup and finally uploadScanLoadWaybill, which writes the scan to the
 * local tables and the session list. The inherited isScan flag is cleared as each flow starts and
 * set back when it ends, while dialogs and child screens report back through request codes in the
 * dialog callbacks and onActivityResult.
 */
package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.taskMissScan.TaskMissScanActivity;
import com.valretro.pdaunity.activity.taskRepeal.TaskRepealScanActivity;
import com.valretro.pdaunity.activity.taskUnload.adapter.UnloadTaskMaterialAdapter;
import com.valretro.pdaunity.activity.taskUnload.adapter.UnloadTaskScanAdapter;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.activity.tray.TrayUnbindWaybillScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.MoreMenuEnum;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanSubWaybillResp;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanWaybillResp;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchPlanWaybill;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.problem.quality.ProblemReportQualityScanActivity;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TransportStatus;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.MaterialsScanReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TaskDispatchScanReq;
import com.valretro.pdaunity.model.req.TaskTrayUploadReq;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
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
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fields such as isScan, mOrgCode, mOrgName, mLoginName, mLoginCode, mMobileSN, TAG, mBackIV and
 * mRightTv, and helpers such as soundToastError, showProgressDialog and the dialog callbacks, are
 * inherited from BaseActivity. The request-code fields below are the keys those callbacks and
 * onActivityResult compare against, so each one must stay distinct.
 */
public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 配送单信息集合
     */
    private List<TaskDispatchPlan> mDispatchListInfo;
    /**
     * 配送单信息集合 -- 按调度单号
     */
    private Map<String, TaskDispatchPlan> mTaskDispatchPlanMap;
    /**
     * 卸车运单扫描集合[运单维度卸车]
     */
    private List<TaskDispatchWaybill> mUnloadWaybillScanList;
    /**
     * 卸车运单扫描集合[运单维度卸车] -- HashMap
     */
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;
    /**
     * 子运单对应的调度单集合
     */
    private volatile Map<String, TaskDispatchPlan> mSubWaybillDispatchMap;
    /**
     * 卸车任务单材料明细信息数据集合
     */
    private List<MaterialSupplies> mScanMaterialInfoList;
    /**
     * 卸车任务单材料明细信息数据集合 -- HashMap
     */
    private Map<String, MaterialSupplies> mMaterialMap;
    /**
     * 需要卸车的 运单号集合
     */
    private List<String> mUnloadWaybillHewbList;
    /**
     * 搬运工 参与卸车 集合
     */
    private List<ScanEmployee> mScanStevedoreList;
    /**
     * 调度计划码头信息集合
     */
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;
    /**
     * 箱签|托盘 运单信息集合
     */
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList;
    /**
     * 更多 PopupWindow
     */
    private PopupWindow mMoreItemPopupWindow;
    /**
     * 更多 list item
     */
    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter;

    /**
     * 材料明细
     * 列表
     */
    private RecyclerView mMaterialRecyclerView;
    /**
     * 运单汇总
     * RecyclerView
     */
    private RecyclerView mWaybillRecyclerView;
    /**
     * 运单汇总
     * RecyclerView Adapter
     */
    private UnloadTaskScanAdapter mUnloadScanAdapter;
    /**
     * 材料明细
     * RecyclerView Adapter
     */
    private UnloadTaskMaterialAdapter mMaterialAdapter;
    /**
     * 运单扫描汇总 -- 数量
     */
    private TextView mScanPieceCountTv;
    /**
     * 运单扫描汇总 -- 总件数
     */
    private TextView mSendPieceCountTv;
    /**
     * 运单扫描汇总 -- 总重量
     */
    private TextView mScanWeightTv;
    /**
     * 运单扫描汇总 -- 总体积
     */
    private TextView mScanVolTv;
    /**
     * 运单扫描汇总 -- 运单
     */
    private Button mScanWaybillPieceBtn;
    /**
     * 运单扫描汇总 -- 运单布局
     */
    private RelativeLayout mScanWaybillLayout;

    /**
     * 材料明细 -- 明细
     */
    private Button mScanMaterialPieceBtn;
    /**
     * 材料明细 -- 明细布局
     */
    private RelativeLayout mScanMaterialLayout;

    /**
     * 结车弹窗
     */
    private CustomCargoDialog mShowUnloadFinishDialog;

    /**
     * 获取所有配送信息
     */
    private final int mDownloadDispatchWaybill = 10_001;
    /**
     * 扫描反交接 响应码
     */
    private final int mRepealScanReq = 10_002;
    /**
     * 重新绑定箱签|托盘至当前运单
     */
    private final int mAgainBindTrayReq = 10_003;
    /**
     * 解绑箱签|托盘并绑定当前扫描的运单
     */
    private final int mUnBindTrayReq = 10_004;
    /**
     * 箱签|托盘绑定 当前运单
     */
    private final int mBindTrayReq = 10_005;
    /**
     * 卸车 结车
     */
    private final int mUnloadFinish = 10_006;
    /**
     * 返回确认
     */
    private final int mBackFinishReq = 10_007;
    /**
     * 温度区间变化
     */
    private final int mTemperatureRangeChange = 10_008;
    /**
     * 拦截提示
     */
    private final int mIntercept = 10_009;
    /**
     * Toast 提示消息
     */
    private final int mToastShow = 10_010;
    /**
     * 箱签|托盘 结车
     */
    private final int mUnloadTray = 10_011;
    /**
     * 卸车箱签/托盘绑定运单已折叠 不允许下一步操作
     */
    private final int mTrayOrganReq = 10_012;
    /**
     * 箱签/托盘基础信息加载失败
     */
    private final int mTrayReDownload = 10_013;

    /**
     * 上一次扫描运单所在温区
     */
    private String mPreTemperatureRangeCode = null;
    /**
     * 扫描类型
     */
    private int mScanType = 23;

    /**
     * 每次分頁查詢條數
     */
    private final int mPageSize = 300;
    /**
     * 托盘&板车每次分頁查詢條數
     */
    private final int mTrayPageSize = 200;

    /**
     * 是否为分拣线
     */
    private boolean isSortingLine = false;
    /**
     * 调度单信息下载失败
     */
    private volatile boolean mDownloadFailed = false;
    /**
     * 托盘基础数据下载失败
     */
    private volatile boolean mDownloadTrayFailed = false;
    // 网络请求响应数据解析类型
    private TypeToken<ResponseBaseEntity<TaskDispatchPlan>> mTaskDispatchPlanType;
    /**
     * Every parse token is null until initParseType runs from afterView; downloads and scans start
     * only after that call, so the callbacks below find them set.
     */
    private TypeToken<ResponseBaseEntity<List<MaterialSupplies>>> mTaskDispatchMaterialType;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillResp>> mDispatchPlanWaybillType;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybill>> mTaskDispatchPlanWaybillType;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>> mTaskDispatchPlanSubWaybillType;
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;
    private TypeToken<ResponseBaseEntity<MaterialSupplies>> mMaterialSuppliesType;
    private TypeToken<ResponseBaseEntity<PacketBagModel>> mPacketBagModelType;
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType;

    /**
     * Order matters: initParam creates the lists that initView hands to the adapters,
     * initParseType must run before any callback parses JSON, and initDownloadDispatch comes last
     * because it fills the maps and lists the views already wrap.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initParseType();
        initView();
        initViewListener();

        // 调用方法下载全部单数据[多个调度单]
        initDownloadDispatch();
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        // The plan list arrives as a serializable extra and is cast unchecked; its entries are the
        // same objects later passed to the local database helpers and updated by saveDispatchInfo.
        Intent intent = getIntent();
        if(intent.hasExtra("planInfo")) {
            this.mDispatchListInfo = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
        }

        // finish() does not stop this method, so the list is replaced by an empty one to let the
        // rest of the setup run without a null list while the screen closes.
        if(mDispatchListInfo == null || mDispatchListInfo.isEmpty()) {
            // 提示错误音
            soundToastError("调度单信息丢失，请重试");
            backFinish();
            mDispatchListInfo = new ArrayList<>();
        }

        // 初始化[调度单运单集合]
        mTaskDispatchPlanMap = new HashMap<>();
        mUnloadWaybillScanList = new ArrayList<>();
        mWaybillNoMap = new HashMap<>();
        mSubWaybillDispatchMap = new HashMap<>();
        mScanMaterialInfoList = new ArrayList<>();
        mMaterialMap = new HashMap<>();
        // This is the shared static list itself, not a copy. Clearing it here (and again in
        // onDestroy) also empties the sequence that getTemperature reads with getLast and that
        // refreshShowRecyclerView checks. The list holds the sub-waybill or package task numbers
        // accepted in this session. The static problem-waybill list is cleared a few lines below,
        // so checkScanWaybillData starts with no deleted waybills.
        mUnloadWaybillHewbList = BusinessArrayList.mScanSequenceList;
        mUnloadWaybillHewbList.clear();

        // 初始化扫描作业协同人列表
        mScanStevedoreList = new ArrayList<>();
        List<String> stevedoreListIds = new ArrayList<>();
        // 获取装卸人员
        for (TaskDispatchPlan dispatchPlan : mDispatchListInfo) {
            // A null entry adds no map key, no loaders and no sorting-line flag.
            if(dispatchPlan == null) {
                continue;
            }
            // 装填调度单集合的Map
            mTaskDispatchPlanMap.put(dispatchPlan.getDispatchNo(), dispatchPlan);
            // Plans without loaders stop here, before the sorting-line check, so only plans that
            // list loaders can set isSortingLine; once one does, the flag stays true. The map put
            // above keeps the last plan for a repeated dispatch number.
            List<String> loadingAndUnloadingMan = dispatchPlan.getLoadingAndUnloadingManList();
            if(loadingAndUnloadingMan == null || loadingAndUnloadingMan.isEmpty()) {
                continue;
            }
            // 获取扫描作业员列表
            stevedoreListIds.addAll(loadingAndUnloadingMan);
            if(!isSortingLine) {
                isSortingLine = dispatchPlan.isSortingLine();
            }
        }
        // Loader ids from all plans are collected, duplicates included, and converted in one call.
        // A null result leaves mScanStevedoreList empty, and that list is sent as the loader list
        // with every scan upload.
        List<ScanEmployee> unloadAndLoad = DispatchUtils.getUnloadAndLoad(stevedoreListIds);
        if(unloadAndLoad != null) {
            mScanStevedoreList.addAll(unloadAndLoad);
        }

        // 清空卸车问题运单集合
        BusinessArrayList.mUnloadProblemWaybillList.clear();

        // 初始化箱签/托盘运单集合
        mTrayInfoWaybillNoList = new ArrayList<>();
    }

    /**
     * 初始化 网络请求响应数据解析类型
     */
    private void initParseType() {
        // Anonymous subclasses keep the full generic type at runtime, which GsonUtils.fromJson
        // needs to build ResponseBaseEntity with the right result class.
        this.mTaskDispatchPlanType = new TypeToken<ResponseBaseEntity<TaskDispatchPlan>>() {};
        this.mTaskDispatchMaterialType = new TypeToken<ResponseBaseEntity<List<MaterialSupplies>>>() {};
        this.mDispatchPlanWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillResp>>() {};
        this.mTaskDispatchPlanWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybill>>() {};
        this.mTaskDispatchPlanSubWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>>() {};
        this.mTrayInfoModelType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {};
        this.mMaterialSuppliesType = new TypeToken<ResponseBaseEntity<MaterialSupplies>>() {};
        this.mPacketBagModelType = new TypeToken<ResponseBaseEntity<PacketBagModel>>() {};
        this.mTaskDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {};
    }

    /**
     * 初始化 View
     */
    private void initView() {
        // The right-hand title text also works as the scan button: onClick maps its id to
        // trayScanWaybill(null).
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.tray_scan_title), getString(R.string.unload_task_title));
        mWaybillRecyclerView = findViewById(R.id.activity_task_unload_scan_waybill_recycler_view);
        mSendPieceCountTv = (TextView) findViewById(R.id.activity_task_unload_scan_send_piece_unit_tv);
        mScanPieceCountTv = (TextView) findViewById(R.id.activity_task_unload_scan_piece_tv);
        mScanWeightTv = (TextView) findViewById(R.id.activity_task_unload_scan_weight_tv);
        mScanVolTv = (TextView) findViewById(R.id.activity_task_unload_scan_vol_tv);
        mScanWaybillPieceBtn = (Button) findViewById(R.id.activity_task_unload_scan_waybill_piece_btn);
        mScanWaybillLayout = (RelativeLayout) findViewById(R.id.activity_task_unload_scan_waybill_layout);
        mScanMaterialPieceBtn = (Button) findViewById(R.id.activity_task_unload_scan_material_piece_btn);
        mScanMaterialLayout = (RelativeLayout) findViewById(R.id.activity_task_unload_scan_material_layout);
        mMaterialRecyclerView = findViewById(R.id.activity_task_unload_scan_material_recycler_view);

        // 卸车运单汇总信息 -- 运单扫描信息列表显示
        this.mUnloadScanAdapter = new UnloadTaskScanAdapter(mUnloadWaybillScanList);
        // The adapter wraps mUnloadWaybillScanList itself, so every refresh clears and refills
        // that same list and then calls notifyDataSetChanged. Assigning a new list to the field
        // would leave the adapter showing the old one.
        mWaybillRecyclerView.setAdapter(mUnloadScanAdapter);

        // 初始化 更多 PopupWindow
        this.initMorePopupWindowDialog();

        // 卸车任务单物料信息 -- 物料信息列表显示
        LinearLayoutManager linnearLayoutManager = new LinearLayoutManager(this);
        linnearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMaterialRecyclerView.setLayoutManager(linnearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mMaterialRecyclerView.addItemDecoration(dividerItemDecoration);
        // The same ownership rule holds for materials: showMaterialColorSort and
        // refreshMaterialRecyclerView edit mScanMaterialInfoList in place.
        this.mMaterialAdapter = new UnloadTaskMaterialAdapter(mScanMaterialInfoList);
        mMaterialRecyclerView.setAdapter(mMaterialAdapter);
    }

    /**
     * 初始化 View 监听器
     */
    private void initViewListener() {
        // onClick switches on view ids, so each view registered here needs a matching case there.
        // The back arrow calls backFinish directly rather than checkBack.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_task_unload_scan_inventory_btn).setOnClickListener(this);
        findViewById(R.id.activity_task_unload_scan_repeal_btn).setOnClickListener(this);
        findViewById(R.id.activity_task_unload_scan_miss_btn).setOnClickListener(this);
        findViewById(R.id.activity_task_unload_scan_finish_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_task_unload_scan_more_btn).setOnClickListener(this);
        mScanWaybillPieceBtn.setOnClickListener(this);
        mScanMaterialPieceBtn.setOnClickListener(this);
    }

    /**
     * 初始化 更多弹窗
     * ● 解绑
     * ● 拍照
     * ……
     */
    private void initMorePopupWindowDialog () {
        // Inflated without a parent because PopupWindow supplies its own container; the window
        // size comes from the constructor below.
        final View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.popup_window_layout_list_view);
        // The last argument makes the window focusable, which together with outside touch lets a
        // tap outside the window or the back key dismiss it.
        this.mMoreItemPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        this.mMoreItemPopupWindow.setOutsideTouchable(true);
        this.mMoreItemPopupWindow.setTouchable(true);
        this.mMoreItemPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        // 更多弹窗的item布局
        final LinearLayoutManager linnearLayoutManager = new LinearLayoutManager(this);
        linnearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linnearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(dividerItemDecoration);
        //加载数据
        final List<String> moreItemList;
        moreItemList = new ArrayList<>();
        // morePopupItemClick matches by label text, and the click listener looks labels up by
        // index in this list, so reordering these lines changes only the display order.
        moreItemList.add(MoreMenuEnum.TRAY_MANAGE.getMenuName());
        moreItemList.add(MoreMenuEnum.TRAY_UNBIND.getMenuName());
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName());
        moreItemList.add(MoreMenuEnum.REPEAL.getMenuName());
        moreItemList.add(MoreMenuEnum.PROBLEM.getMenuName());
        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);
        recyclerView.setAdapter(mMoreItemRecyclerAdapter);
        // Long clicks are ignored; a click runs the chosen action first and then dismisses the
        // window.
        mMoreItemRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemLongClick(int index) {
            }

            @Override
            public void onClick(int index, View view) {
                // 更多 菜单
                TaskUnloadScanActivity.this.morePopupItemClick(moreItemList.get(index));
                TaskUnloadScanActivity.this.hideMorePopupWindow();
            }
        });
    }

    /**
     * 显示 更多PopupWindow
     */
    private void showMorePopupWindow() {
        // update() refreshes the stored size and flags before showAtLocation anchors the window to
        // the bottom of the decor view.
        if (null != this.mMoreItemPopupWindow) {
            this.mMoreItemPopupWindow.update();
            this.mMoreItemPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 隐藏 更多PopupWindow
     */
    private void hideMorePopupWindow() {
        if(null != this.mMoreItemPopupWindow) {
            this.mMoreItemPopupWindow.dismiss();
        }
    }

    /**
     * 更多 ->
     * PopupWindow 选项点击处理
     * @param str 标题
     */
    private void morePopupItemClick(String str) {
        // Labels are compared with equals against the enum names, so an unknown label falls
        // through every branch and does nothing. The temperature item opens the picture screen
        // with source 0.
        if(MoreMenuEnum.TRAY_MANAGE.getMenuName().equals(str)) {
            // 编辑运单 -- 箱签|托盘绑定的运单
            this.manageTrayWaybill(str);
        } else if(MoreMenuEnum.TRAY_UNBIND.getMenuName().equals(str)) {
            // 箱签|托盘解绑
            this.trayBindManage(str);
        } else if(MoreMenuEnum.TEMPERATURE.getMenuName().equals(str)) {
            // 温区拍照
            this.tackPicture(0);
        } else if(MoreMenuEnum.REPEAL.getMenuName().equals(str)) {
            // 反交接
            this.repealScan();
        } else if(MoreMenuEnum.PROBLEM.getMenuName().equals(str)) {
            // 问题交接
            this.startProblemScan();
        }
    }

    @Override
    public void onClick(View view) {
        // The inventory button re-runs the whole download, which deletes and rebuilds the local
        // plan data. The finish button only opens the check dialog; the upload happens from that
        // dialog.
        switch (view.getId()) {
            case R.id.top_back_iv:
                // 返回上级界面
                backFinish();
                break;
            case R.id.activity_task_unload_scan_inventory_btn:
                // 刷新单据
                initDownloadDispatch();
                break;
            case R.id.activity_task_unload_scan_repeal_btn:
                // 反交接
                repealScan();
                break;
            case R.id.activity_task_unload_scan_miss_btn:
                // 漏交接
                missScan();
                break;
            case R.id.activity_task_unload_scan_finish_btn:
                // 完成
                checkUnloadingFinish();
                break;
            case R.id.top_right_tv:
                // 扫码
                trayScanWaybill(null);
                break;
            case R.id.activity_task_unload_scan_more_btn:
                // 更多
                showMorePopupWindow();
                break;
            case R.id.activity_task_unload_scan_waybill_piece_btn:
                // 运单扫描信息 -- 切换
                showTabScan(0);
                break;
            case R.id.activity_task_unload_scan_material_piece_btn:
                // 材料明细 -- 切换
                showTabScan(1);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the positive answer of dialogs shown without a payload. Retry restarts the whole
     * download, mUnloadFinish uploads completion and mBackFinishReq exits; the remaining codes
     * only re-enable scanning after an information dialog.
     */
    @Override
    public void dialogOnclick(int requestCode) {
        // 结果
        if(requestCode == mDownloadDispatchWaybill) {
            // 下载列表信息
            initDownloadDispatch();
        } else if(requestCode == mUnloadFinish) {
            // 卸车 -- 结车
            uploadUnloadingFinish();
        } else if(requestCode == mBackFinishReq) {
            // 结果确认
            backFinish();
        } else if(requestCode == mTemperatureRangeChange) {
            isScan = true;
        } else if(requestCode == mIntercept) {
            // 点击后恢复扫描
            isScan = true;
        } else if(requestCode == mToastShow) {
            // 用于默认的隐藏提示框
            isScan = true;
        } else if(requestCode == mTrayOrganReq) {
            isScan = true;
        } else if(requestCode == mTrayReDownload) {
            isScan = true;
        }
    }

    /**
     * Cancelling the download retry leaves the screen, since no usable data was loaded. Cancelling
     * completion, exit or the temperature notice only re-enables scanning.
     */
    @Override
    public void dialogCancel(int requestCode) {
        if(requestCode == mDownloadDispatchWaybill) {
            // 取消下载 -- 退出界面
            backFinish();
        } else if(requestCode == mUnloadFinish) {
            // 卸车 -- 结车
            isScan = true;
        } else if(requestCode == mBackFinishReq) {
            // 结果确认
            isScan = true;
        } else if(requestCode == mTemperatureRangeChange) {
            isScan = true;
        }
    }

    /**
     * The payload type is fixed by the request code: TrayInfoModel for repeal, re-bind and unbind,
     * String for tray binding, and TaskDispatchWaybill for the temperature notice. A new code
     * needs its payload matched here, or the cast fails.
     */
    @Override
    public void dialogOnclick(int requestCode, Object object) {
        if(requestCode == mRepealScanReq) {
            // 反交接扫描
            this.uploadTrayRepealScan((TrayInfoModel) object);
        } else if(requestCode == mAgainBindTrayReq) {
            // 箱签|托盘重新绑定当前运单[解绑当前绑定->绑定]
            final TrayInfoModel trayInfoModel = (TrayInfoModel) object;
            // true asks uploadUnbindTray to reopen the tray scan screen after a successful unbind,
            // so the tray can be gathered again.
            this.uploadUnbindTray(trayInfoModel.getTrayNo(), true, trayInfoModel);
        } else if(requestCode == mUnBindTrayReq) {
            // 箱签|托盘 解绑当前的绑定关系
            final TrayInfoModel trayInfoModel = (TrayInfoModel) object;
            this.uploadUnbindTray(trayInfoModel.getTrayNo(), false, trayInfoModel);
        } else if(requestCode == mBindTrayReq) {
            // 箱签|托盘 绑定当前运单
            final String scanQrCode = (String) object;
            this.trayScanWaybill(scanQrCode);
        } else if(requestCode == mTemperatureRangeChange) {
            // The temperature dialog from uploadScanLoadWaybill carries the waybill so that the
            // intercept check it skipped runs now. isScan is set first because interceptAlert may
            // clear it again for its own dialog.
            isScan = true;
            // 温区变化 -- 拦截提示
            final TaskDispatchWaybill model = (TaskDispatchWaybill) object;
            this.interceptAlert(model);
        }
    }

    /**
     * Negative answers. For the re-bind dialog this still unbinds, but without reopening tray
     * scanning. For the unbind dialog it uploads every sub-waybill on the tray in one call through
     * uploadTrayScan.
     */
    @Override
    public void dialogCancel(int requestCode, Object object) {
        if(requestCode == mRepealScanReq) {
            // 反交接扫描
            isScan = true;
        } else if(requestCode == mAgainBindTrayReq) {
            // 箱签|托盘重新绑定当前运单
            final TrayInfoModel trayInfoModel = (TrayInfoModel) object;
            this.uploadUnbindTray(trayInfoModel.getTrayNo(), false, trayInfoModel);
        } else if(requestCode == mUnBindTrayReq) {
            // 箱签|托盘 解绑当前的绑定关系
            final TrayInfoModel trayInfoModel = (TrayInfoModel) object;
            this.uploadTrayScan(trayInfoModel);
        } else if(requestCode == mBindTrayReq) {
            isScan = true;
        } else if(requestCode == mTemperatureRangeChange) {
            // 温区变化
            isScan = true;
        }
    }

    /**
     * Restores scanning when the unbind dialog is hidden without a button answer.
     */
    @Override
    public void dialogHide(int requestCode, Object object) {
        if(requestCode == mUnBindTrayReq) {
            // 箱签|托盘 解绑弹窗隐藏后恢复扫描
            isScan = true;
        }
    }

    /**
     * 扫描运单
     * @param qrCode 扫码结果[可空]
     */
    private void trayScanWaybill(String qrCode) {
        // isScan is set back before the child opens, because nothing else on this path resets it.
        // RESULT_OK from the child under mBindTrayReq rebuilds all lists in onActivityResult.
        // qrCode is null when the screen is opened from the title button.
        isScan = true;
        Intent intent = new Intent(this, TrayUnloadWaybillScanActivity.class);
        // 清除目标界面之上的界面
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The child gets the full plan list, the scan type, the last temperature code and the
        // sorting-line flag gathered in initParam.
        intent.putExtra("planInfo", (Serializable) mDispatchListInfo);
        intent.putExtra("scanType", 23);
        intent.putExtra("trayNo", qrCode);
        intent.putExtra("TemperatureRangeCode", mPreTemperatureRangeCode);
        intent.putExtra("dispatch_sorting_line", isSortingLine);
        this.startActivityForResult(intent, mBindTrayReq);
    }

    /**
     * 卸车运单回告 -- 反交接
     */
    private void repealScan(){
        // Launched for a result: RESULT_OK under mRepealScanReq triggers a full list rebuild in
        // onActivityResult.
        Intent intent = new Intent(this, TaskRepealScanActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchListInfo);
        intent.putExtra("scanType", 23);
        this.startActivityForResult(intent, mRepealScanReq);
    }

    /**
     * 卸车运单回告 -- 漏交接
     */
    private void missScan(){
        // Started without a result, so nothing here refreshes when the child closes; the lists
        // change only on the next download or refresh.
        Intent intent = new Intent(this, TaskMissScanActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchListInfo);
        intent.putExtra("scanType", 23);
        startActivity(intent);
    }

    /**
     * 卸车运单回告 -- 箱签管理
     * @param menuTitle 标题
     */
    private void manageTrayWaybill(String menuTitle) {
        // The title extra is added only when non-empty, so for a blank title the child sees no
        // extra at all.
        final Intent intent = new Intent(this, TrayManageWaybillScanActivity.class);
        if(!TextUtils.isEmpty(menuTitle)) {
            intent.putExtra("menuTitle", menuTitle);
        }
        this.startActivity(intent);
    }

    /**
     * 箱签解绑 -- 箱签 or 托盘
     * @param menuTitle 标题
     */
    private void trayBindManage(String menuTitle) {
        final Intent intent = new Intent(this, TrayUnbindWaybillScanActivity.class);
        if(!TextUtils.isEmpty(menuTitle)) {
            intent.putExtra("menuTitle", menuTitle);
        }
        this.startActivity(intent);
    }

    /**
     * type goes out as the "source" extra; the more menu passes 0.
     */
    private void tackPicture(int type) {
        Intent intent = new Intent(this, TaskPictureActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchListInfo);
        intent.putExtra("source", type);
        startActivity(intent);
    }

    /**
     * 返回
     */
    private void checkBack() {
        // Scanning is paused while the question is open. Confirming reaches backFinish through
        // dialogOnclick, and cancelling re-enables scanning in dialogCancel.
        isScan = false;
        CustomDialog.showDialogDiyTwoMessage("是否确认退出卸车扫描", getString(R.string.confirm), getString(R.string.cancel), this, mBackFinishReq);
    }

    /**
     * Calls finish() only, so local plan data is kept; the completion path, by contrast, deletes
     * it.
     */
    private void backFinish() {
        finish();
    }

    /**
     * Classifies a barcode with RegexTool and sends it down one path: tray codes first, then
     * material codes, then sub-waybill or back-bill codes. isScan is cleared at entry. Each branch
     * either re-enables it on an error or passes to a flow that re-enables it later.
     */
    @Override
    protected void onScan(String scanData) {
        Log.i(String.format("%s扫描状态：%b 扫描数据：%s", TAG, isScan, scanData));
        isScan = false;
        // A code can match several checks; the order of the if-chain below decides, so a tray
        // match wins over a material or waybill match.
        boolean subBill = RegexTool.isSonBill(scanData, this);
        boolean backBill = RegexTool.isBackBill(scanData, this);
        boolean trayNo = RegexTool.isTray(scanData);
        boolean materialNo = RegexTool.isMaterial(scanData);
        //运单 托盘 物资
        if (subBill || backBill || trayNo || materialNo) {
            // RegexTool.trayNo reduces the scanned code to the main tray number used for all
            // lookups. If that number already has a scanned material row, cycle materials are
            // rejected as repeats and other trays reopen the tray scan screen. Otherwise the
            // server tray query decides.
            if (trayNo) {
                String mainTrayNo = RegexTool.trayNo(scanData);
                if (checkMaterialScan(mainTrayNo)) {
                    //校验是否是托盘或者物资，有其他处理方式
                    if (RegexTool.isCycleMaterials(mainTrayNo)) {
                        isScan = true;
                        soundToastError(String.format("%s 物资已扫描", mainTrayNo));
                    } else {
                        trayScanWaybill(mainTrayNo);
                    }
                } else {
                    //标通码、物资码
                    queryTrayInfo(mainTrayNo, scanData, null, true);
                }
            } else if (materialNo) {
                //查询物资对应的运单信息
                scanMaterial(scanData, null, scanData);
            } else {
                //运单信息
                checkScanWaybillData(subBill ? VerifyBarCodeUtils.getScanNoDecrypt(scanData) : scanData, scanData, subBill);
            }
        } else {
            // Anything that matches none of the four patterns is rejected with a sound, and
            // scanning resumes at once.
            isScan = true;
            soundToastError("请扫描正确的子单号或物资编码");
        }
    }

    /**
     * 校验物资是否被扫描，未被扫描，请求物资获取运单数据
     */
    private void scanMaterial(String materialNo, String packageTaskNo, String scanData) {
        // The local check comes first, so a repeat costs no server call. The error names the
        // package task number when this came from a package lookup. A new material goes to
        // queryMaterialInfo as a non-tray code.
        if (checkMaterialScan(materialNo)) {
            isScan = true;
            if (TextUtils.isEmpty(packageTaskNo)) {
                soundToastError(String.format("%s 物资已扫描", materialNo));
            } else {
                soundToastError(String.format("%s对应的物资%s已扫描", packageTaskNo, materialNo));
            }
        } else {
            queryMaterialInfo(materialNo, false, scanData);
        }
    }

    /**
     * Resolves a scanned sub-waybill or back-bill to its waybill and picks a path. A repeat within
     * this session, or a sub already marked scanned for mScanType in the local table, is rejected.
     * A waybill already in mWaybillNoMap with at least one scanned piece goes straight to the
     * previous-station query. Anything else is looked up on the server first, unless it is listed
     * as deleted.
     */
    private void checkScanWaybillData(String sub_waybillNo, String scanData, boolean isSubWaybill) {
        //本次卸车已扫描
        if (mUnloadWaybillHewbList.contains(sub_waybillNo)) {
            // The session check uses the accepted-code list, which holds sub or package task
            // numbers.
            soundToastError(String.format("%s 此单已扫描，请勿重复扫描", sub_waybillNo));
            isScan = true;
        } else {
            // Looks the code up across all plans in the local sub-waybill table; null means the
            // code was not in any downloaded plan.
            TaskDispatchHewb sub = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, sub_waybillNo);
            //已扫描运单
            if (sub != null && sub.getScanState(mScanType) == 1) {
                soundToastError(String.format("%s此单已扫描，请勿重复扫描", sub_waybillNo));
                isScan = true;
            } else {
                // A back bill is its own waybill number. For sub-waybills the local row's waybill
                // number is preferred. The barcode-derived number from
                // VerifyBarCodeUtils.getWaybillNo is used when the row is missing or has an empty
                // waybill number.
                String waybillNo = sub_waybillNo;
                if (isSubWaybill) {
                    if (sub != null) {//查询运单号
                        waybillNo = sub.getWaybillNo();
                        if (TextUtils.isEmpty(waybillNo)) {
                            waybillNo = VerifyBarCodeUtils.getWaybillNo(sub_waybillNo);
                        }
                    } else {
                        waybillNo = VerifyBarCodeUtils.getWaybillNo(sub_waybillNo);
                    }
                }
                TaskDispatchWaybill waybill = mWaybillNoMap.get(waybillNo);
                //是本站需要卸车的运单
                if (waybill != null && waybill.getScanPiece() > 0) {
                    // Every piece of this waybill shares the map entry, so these fields are
                    // overwritten on each scan to describe the current piece for the upload.
                    if (sub != null) {
                        waybill.setDispatchNo(sub.getDispatchNo());
                        waybill.setPackageSubWaybillNo(sub.getSubWaybillNo());
                        waybill.setMaterialNo(sub.getMaterialNo());
                        waybill.setPackageTaskNo(sub.getPackageTaskNo());
                    } else {//多余件
                        // No local row means an extra piece. Blanking the fields keeps values from
                        // an earlier piece of the same waybill from being reused, and the empty
                        // dispatch number makes plan resolution fall through to the
                        // previous-station rules.
                        waybill.setDispatchNo("");
                        waybill.setMaterialNo("");
                        waybill.setPackageTaskNo("");
                        waybill.setPackageSubWaybillNo("");
                    }
                    queryWaybillSubPrevious(sub_waybillNo, scanData, waybill, isSubWaybill);
                } else {
                    //漏扫
                    if (BusinessArrayList.mUnloadProblemWaybillList.contains(waybillNo)) {
                        // Waybills in the static problem list are refused without a server call.
                        isScan = true;
                        soundToastError(String.format("%s运单已删除，请确认运单信息", waybillNo));
                    } else {
                        // Reached when the waybill is missing from the map or has no scanned piece
                        // yet.
                        queryWaybillAndRouteInfo(isSubWaybill, sub_waybillNo, scanData);
                    }
                }
            }
        }
    }

    /**
     * 查询本地没有的运单信息
     */
    private void queryWaybillAndRouteInfo(boolean isSubWaybill, String sub_waybillNo, String scanData) {
        // Asks the server for the waybill behind an unknown code, without stock data or the
        // existence check. A cancelled transport status opens the problem-shipment screen.
        // Otherwise the result decides whether the code is a waybill piece, a package task
        // pointing at a sub, or a material.
        String jsonData;
        try {
            //弹出查询进度框
            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
            taskWaybillReq.setCurrentOrgCode(mOrgCode);
            taskWaybillReq.setEwbNo(sub_waybillNo);
            taskWaybillReq.setShowStock(false);
            taskWaybillReq.setWaybillExistCheckFlag(false);
            jsonData = JsonUtils.toJson(taskWaybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行查询运单信息%s 异常:%s", sub_waybillNo, e.toString()));
            return;
        }
        //查询接口
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillAndRouteInfo, jsonData, new OkHttpResponseCallback() {
            // Failures and error responses both re-enable scanning. An empty error message falls
            // back to the raw response text, so the operator still sees a message.
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    // Parsing sits inside the try, so malformed JSON or a null entity ends in the
                    // generic error toast with scanning re-enabled.
                    ResponseBaseEntity<TaskDispatchWaybill> taskDispatchWaybillResp = GsonUtils.fromJson(response, mTaskDispatchWaybillType);
                    if (taskDispatchWaybillResp.isSuccess()) {
                        TaskDispatchWaybill info = taskDispatchWaybillResp.getResult();
                        if (info != null) {
                            // Deleted waybills stop here: scanning resumes and the problem screen
                            // takes over.
                            if (TransportStatus.TRANSPORT_STATUS_AL_CANCEL.getCode().equals(info.getTransportStatus())) {
                                //已删除
                                isScan = true;
                                starTaskUnloadProblemShipment(info);
                            } else {
                                //按查询结果区分运单、子单、物资
                                String waybillNo = info.getWaybillNo();
                                String materialNo = info.getMaterialNo();
                                String packageTaskNo = info.getPackageTaskNo();
                                // The waybill number is checked before the material number, so a
                                // response carrying both is treated as a waybill piece.
                                if (!TextUtils.isEmpty(waybillNo)) {
                                    String queryPriorOrgNo_sub = sub_waybillNo;
                                    String subWaybillNo = info.getPackageSubWaybillNo();
                                    // When the scanned code was the package task number and the
                                    // server names its sub-waybill, that sub is checked for an
                                    // earlier scan and then used in place of the scanned code.
                                    if (scanData.equals(packageTaskNo) && !TextUtils.isEmpty(subWaybillNo)) {
                                        queryPriorOrgNo_sub = subWaybillNo;
                                        //判断该子单是否已经扫描
                                        TaskDispatchHewb sub = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, subWaybillNo);
                                        //已扫描运单
                                        if (sub != null && sub.getScanState(mScanType) == 1) {
                                            // The message names both the package task and the sub,
                                            // so the operator sees why the package was refused.
                                            soundToastError(String.format("%s中%s子单已扫描，请勿重复扫描", scanData, subWaybillNo));
                                            isScan = true;
                                            return;
                                        }
                                    }
                                    // info is the server copy; queryWaybillSubPrevious switches to
                                    // the map entry when the waybill is already loaded.
                                    queryWaybillSubPrevious(queryPriorOrgNo_sub, scanData, info, isSubWaybill);
                                } else if (!TextUtils.isEmpty(materialNo)) {
                                    //按物资继续处理
                                    scanMaterial(materialNo, info.getPackageTaskNo(), scanData);
                                } else {
                                    // A result with neither a waybill nor a material number cannot
                                    // be routed.
                                    soundToastError(String.format("未获取到%s对应的运单信息", sub_waybillNo));
                                    isScan = true;
                                }
                            }
                        } else {
                            soundToastError("未获取到运单信息");
                            isScan = true;
                        }
                    } else {
                        String msg = taskDispatchWaybillResp.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 进行查询运单信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 根据运单查询运单上一站信息
     */
    private void queryWaybillSubPrevious(String sub_waybillNo, String scanData, TaskDispatchWaybill info, boolean isSubWaybill) {
        // Validates a sub-waybill against its waybill's piece count, then asks the server for the
        // previous station of that sub. On success the previous-station code and name are stored
        // on the map entry when the waybill is loaded, or on info otherwise. The flow then
        // continues to queryTrayInfo for the sub. Both code and name must be present, or the scan
        // is refused.
        String jsonData;
        try {
            if (isSubWaybill) {
                String waybillProductTypeCode = info.getProductTypeCode();
                String waybillNo = info.getWaybillNo();
                //冷链、JXB产品运单不校验子单规则
                if (!waybillNo.equals(sub_waybillNo) && !ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(waybillProductTypeCode) && !ProductType.PRODUCT_TYPE_JXB.getCode().equals(waybillProductTypeCode)) {
                    // Skipped when the scan equals the waybill number or the product is cold chain
                    // or PRODUCT_TYPE_JXB; otherwise RegexTool.validateSubWaybill checks the sub
                    // against the waybill number and its total piece count.
                    if (!RegexTool.validateSubWaybill(waybillNo, info.getTotalPiece(), sub_waybillNo)) {
                        soundToastError("请扫描符合规则的子单号");
                        isScan = true;
                        return;
                    }
                }
            }
            // Cleared again here because checkScanWaybillData can call this directly, without
            // another request in between.
            isScan = false;
            //弹出查询进度框
            showProgressDialog(getString(R.string.query_data_title));
            // For a package-task scan the request uses the package's sub-waybill when one is
            // known, else the scanned code. Either way the chosen number is also written to info's
            // subWaybillNo for the later steps.
            TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
            taskWaybillReq.setCurrentOrgCode(mOrgCode);
            //扫描的是包装任务号
            if (scanData.equals(info.getPackageTaskNo())) {
                String subWaybillNo = info.getPackageSubWaybillNo();
                if (TextUtils.isEmpty(subWaybillNo)) {
                    taskWaybillReq.setSubEwbNo(sub_waybillNo);
                    info.setSubWaybillNo(sub_waybillNo);
                } else {
                    taskWaybillReq.setSubEwbNo(subWaybillNo);
                    info.setSubWaybillNo(subWaybillNo);
                }
            } else {
                taskWaybillReq.setSubEwbNo(sub_waybillNo);
                info.setSubWaybillNo(sub_waybillNo);
            }
            // Waybill details are not requested; only the previous station is needed.
            taskWaybillReq.setShowEwbInfo(false);
            String dispatchNo = info.getDispatchNo();
            // A known dispatch narrows the query to that plan's front and next orgs. Otherwise
            // every plan's car line is sent; mTaskDispatchCarLineList stays null until the
            // download chain finishes.
            TaskDispatchPlan dispatchPlan = mTaskDispatchPlanMap.get(dispatchNo);
            if (dispatchPlan != null) {
                taskWaybillReq.setFrontNextOrgList(dispatchPlan.getFrontNextOrgList());
            } else {
                taskWaybillReq.setDispatchList(mTaskDispatchCarLineList);
            }
            jsonData = JsonUtils.toJson(taskWaybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行查询子单%s上一站信息异常:%s", sub_waybillNo, e.toString()));
            return;
        }
        //查询接口
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillSubPreviousStation, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();

                    // Same parse and error handling as queryWaybillAndRouteInfo.
                    ResponseBaseEntity<TaskDispatchWaybill> taskDispatchWaybillResp = GsonUtils.fromJson(response, mTaskDispatchWaybillType);
                    if (taskDispatchWaybillResp.isSuccess()) {
                        TaskDispatchWaybill res = taskDispatchWaybillResp.getResult();
                        if (res != null) {
                            String priorOrgName = res.getPriorOrgName();
                            String priorOrgCode = res.getPriorOrgCode();
                            // Both code and name are required, since they are copied as a pair to
                            // the sub row and to the upload.
                            if (!TextUtils.isEmpty(priorOrgCode) && !TextUtils.isEmpty(priorOrgName)) {
                                //优先使用本地已有的运单数据
                                String waybillNo = info.getWaybillNo();
                                // Local data takes precedence so that scan counts accumulate on
                                // the object the list displays; the package and material numbers
                                // of this piece are copied onto it.
                                TaskDispatchWaybill taskDispatchWaybill = info;
                                if (mWaybillNoMap.containsKey(waybillNo)) {
                                    taskDispatchWaybill = mWaybillNoMap.get(waybillNo);
                                    if (taskDispatchWaybill != null) {
                                        taskDispatchWaybill.setPackageTaskNo(info.getPackageTaskNo());
                                        taskDispatchWaybill.setMaterialNo(info.getMaterialNo());
                                    }
                                }
                                // Checked because containsKey does not rule out a null value.
                                if (taskDispatchWaybill != null) {
                                    taskDispatchWaybill.setHewbPriorOrgCode(priorOrgCode);
                                    taskDispatchWaybill.setHewbPriorOrgName(priorOrgName);
                                }
                                //使用本条码对应的子单号
                                String subWaybillNo = info.getSubWaybillNo();
                                //获取容器信息
                                queryTrayInfo(subWaybillNo, scanData, taskDispatchWaybill, false);
                            } else {
                                //信息异常
                                soundToastError(String.format("%s暂未查询到上一站信息", sub_waybillNo));
                                // A missing previous station ends the scan with a message naming
                                // the code.
                                isScan = true;
                            }
                        } else {
                            //信息异常
                            soundToastError(String.format("%s暂未查询到上一站信息", sub_waybillNo));
                            isScan = true;
                        }
                    } else {
                        String msg = taskDispatchWaybillResp.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 进行查询运单信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * Queries the tray or container holding a code, asking only for page 1 with mTrayPageSize
     * entries and next-org calculation. For a tray scan trackNo is the tray number; for a sub scan
     * it is the sub number, replaced by the package's sub when the raw scan was that package task
     * number. The result goes to checkTrayHewb, except that waybill-only trays owned by another
     * org stop with a dialog.
     */
    private void queryTrayInfo(String trackNo, String ztoWaybillNo, TaskDispatchWaybill selectTaskSubModel, boolean isTrayBarcode) {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            Log.i(String.format("TaskUnloadScanActivity$queryTrayInfo 查询物资信息 开始"));
            QueryTrayInfoPageReq reqDto = new QueryTrayInfoPageReq();
            if (isTrayBarcode) {
                reqDto.setTrayNo(trackNo);
            } else { // 按子单查询时，扫描的是包装任务单号则优先使用其子单号
                String packageTaskNo = selectTaskSubModel.getPackageTaskNo();
                if (!TextUtils.isEmpty(packageTaskNo) && packageTaskNo.equals(ztoWaybillNo)) {
                    String subWaybillNo = selectTaskSubModel.getSubWaybillNo();
                    if (!TextUtils.isEmpty(subWaybillNo)) {
                        reqDto.setHewbNo(subWaybillNo);
                    } else {
                        reqDto.setHewbNo(trackNo);
                    }
                } else {
                    reqDto.setHewbNo(trackNo);
                }
            }
            // CALCULATE_NEXT_ORG asks the server to fill a next org for each bound entry;
            // checkTrayHewb groups entries by it.
            reqDto.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
            reqDto.setOrgCode(mOrgCode);
            reqDto.setOrgName(mOrgName);
            // Paging is on; if the total exceeds this first page, checkTrayHewb fetches the rest
            // through queryTrayInfoBatch.
            reqDto.setPageFlag(true);
            reqDto.setPageIndex(1);
            reqDto.setPageSize(mTrayPageSize);
            reqDto.setSearchStockFlag(false);
            json = JsonUtils.toJson(reqDto);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TaskUnloadScanActivity 查询物资信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            this.isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException bizError) {
                TaskUnloadScanActivity.this.isScan = true;
                hideProgressDialog();
                soundToastError(bizError.getErrMsg());
            }

            @Override
            public void onResponse(String data) {
                try {
                    hideProgressDialog();
                    // A null result is passed on, and checkTrayHewb treats it as an unbound code.
                    ResponseBaseEntity<TrayInfoModel> info = GsonUtils.fromJson(data, mTrayInfoModelType);
                    if (info.isSuccess()) {
                        TrayInfoModel trayInfoModel = info.getResult();
                        // The ownership check applies only to trays that
                        // RegexTool.isTrayOnlyBindWaybill accepts; other trays skip it here.
                        if (trayInfoModel != null && !TextUtils.isEmpty(trayInfoModel.getTrayNo()) && RegexTool.isTrayOnlyBindWaybill(trayInfoModel.getTrayNo())) {
                            if (!RegexTool.isCanUsedTray(trayInfoModel.getOrgCode(), mOrgCode)) {
                                String noticeTray = isTrayBarcode ? String.format("%s物资和PDA所属机构不一致,无法扫描", trayInfoModel.getTrayNo())
                                        : String.format("%s子单在%s物资内，物资和PDA所属机构不一致，请拆绑后扫描", trackNo, trayInfoModel.getTrayNo());
                                // Confirming sends mTrayOrganReq to dialogOnclick, which
                                // re-enables scanning. The message differs between a tray scan and
                                // a sub found inside a tray.
                                CustomDialog.showDialogDiyMessage(noticeTray,
                                        getString(R.string.rational_btn), TaskUnloadScanActivity.this,
                                        mTrayOrganReq);
                                TaskUnloadScanActivity.this.soundError();
                                return;
                            }
                        }
                        checkTrayHewb(trackNo, ztoWaybillNo, selectTaskSubModel, trayInfoModel, isTrayBarcode);
                    } else {
                        String msg = info.getMsg();
                        if (msg == null || msg.length() == 0) msg = data;
                        soundToastError(msg);
                        TaskUnloadScanActivity.this.isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 查询物资信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    TaskUnloadScanActivity.this.isScan = true;
                }
            }
        });
    }

    /**
     * Decides what a scan means once the tray query answers. With no binding, a tray scan is
     * validated and treated as a material, and a sub scan is uploaded as a single piece. A bound
     * tray already at this org opens tray scanning, and more than mTrayPageSize bindings are
     * fetched in batches. A tray holding an already-scanned sub also opens tray scanning.
     * Otherwise the distinct next orgs decide between the tray detail screen and a re-bind or
     * unbind dialog.
     */
    private void checkTrayHewb(String trackNo, String ztoWaybillNo,
                               TaskDispatchWaybill selectTaskSubModel,
                               TrayInfoModel trayInfoModel, boolean isTrayBarcode) {
        // Treated as unbound when there is no result, no tray number or an empty binding list.
        if (trayInfoModel == null || TextUtils.isEmpty(trayInfoModel.getTrayNo())
                || trayInfoModel.getWaybillNos() == null || trayInfoModel.getWaybillNos().size() == 0) {
            if (isTrayBarcode) {
                if (trayInfoModel == null) {
                    soundToastError(String.format("%s物资暂未查询到相应的物资信息", trackNo));
                    isScan = true;
                    return;
                } else {
                    // Disabled, finished and scrapped trays cannot be used; the message shows the
                    // state name from TrayStateEnum.
                    int state = trayInfoModel.getState();
                    if (TrayStateEnum.DISABLE.getValue() == state || state == TrayStateEnum.FINISH.getValue() || TrayStateEnum.SCRAPPING.getValue() == state) {
                        soundToastError(String.format("%s物资状态%s", trackNo, TrayStateEnum.getStateName(state)));
                        isScan = true;
                        return;
                    }
                    String trayNo = trayInfoModel.getTrayNo();
                    String orgCode = trayInfoModel.getOrgCode();
                    // Cycle materials must belong to an org that RegexTool.isCanUsedTray accepts
                    // for this PDA.
                    if (RegexTool.isCycleMaterials(trayNo) && !RegexTool.isCanUsedTray(orgCode, mOrgCode)) {
                        soundToastError(String.format("%s物资和PDA所属机构不一致,无法扫描", trayNo));
                        isScan = true;
                        return;
                    }
                }
                // Passes true so queryMaterialInfo can route a tray owned by this org to tray
                // scanning.
                queryMaterialInfo(trackNo, true, ztoWaybillNo);
            } else {
                // 扫描的是包装任务单号时优先使用其子单号
                String packageTaskNo = selectTaskSubModel.getPackageTaskNo();
                // The same package-task substitution as in queryTrayInfo, so the uploaded number
                // is the sub and not the package code.
                if (!TextUtils.isEmpty(packageTaskNo) && packageTaskNo.equals(ztoWaybillNo)) {
                    String subWaybillNo = selectTaskSubModel.getSubWaybillNo();
                    if (!TextUtils.isEmpty(subWaybillNo)) {
                        trackNo = subWaybillNo;
                    }
                }
                // The raw scan travels alongside, so the upload records what was actually scanned.
                uploadScanLoadWaybill(trackNo, ztoWaybillNo, selectTaskSubModel);
            }
        } else {
            // Already at this org: the tray scan screen handles it, opened with the raw scan for a
            // tray code or with the tray number for a sub.
            if (mOrgCode.equals(trayInfoModel.getCurrentOrgCode())) { // 物资已在本机构
                if (isTrayBarcode) {
                    trayScanWaybill(ztoWaybillNo);
                } else {
                    trayScanWaybill(trayInfoModel.getTrayNo());
                }
                return;
            }
            // Example: a total of 450 is above 200, so the list is reset and the batch loader
            // fetches the remaining pages; a total of 200 or fewer arrives complete in this
            // response.
            int waybillTotalNum = trayInfoModel.getTotalCount();
            if (waybillTotalNum > mTrayPageSize) { // 物资内单量超过单页数量，分批查询
                mTrayInfoWaybillNoList.clear();
                queryTrayInfoBatch(waybillTotalNum, trayInfoModel, isTrayBarcode, trackNo);
                return;
            }
            // Any bound entry already accepted in this session, or marked scanned in the local
            // table, sends the operator to tray scanning instead of an unbind offer.
            List<TrayWaybillInfo> trayWaybillInfos = trayInfoModel.getWaybillNos();
            boolean isContainsWaybill = false;
            for (TrayWaybillInfo waybillInfo : trayWaybillInfos) {
                String waybillNo = waybillInfo.getHewbNo();
                if (mUnloadWaybillHewbList.contains(waybillNo)) { // 已经在扫描卸车任务列表中
                    isContainsWaybill = true;
                    break;
                }

                TaskDispatchHewb taskSub = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, waybillNo);
                if (taskSub != null && taskSub.getScanState(mScanType) == 1) { // 子单已扫描
                    isContainsWaybill = true;
                    break;
                }
            }
            if (isContainsWaybill) { // 想要扫描的子单或者托盘内有已经扫描的运单
                trayScanWaybill(ztoWaybillNo);
                return;
            }
            // Collects distinct next-org codes in first-seen order, while the name kept is the one
            // from the last new code seen. Example: bindings A, A, B give the list [A, B], code A
            // and B's name; with a single code, code and name match.
            String curNextOrgName = null;
            List<String> nextOrgList = new ArrayList<>();
            for (TrayWaybillInfo trayWaybillInfo : trayWaybillInfos) {
                String nextOrgCode = trayWaybillInfo.getNextOrgCode();
                if (nextOrgList.contains(nextOrgCode)) continue;
                nextOrgList.add(nextOrgCode);
                curNextOrgName = trayWaybillInfo.getNextOrgName();
            }
            trayInfoModel.setCurNextOrgName(curNextOrgName);
            // get(0) cannot fail here, because this branch has a non-empty binding list.
            trayInfoModel.setCurNextOrgCode(nextOrgList.get(0));
            // For trays that RegexTool.isWithTrayUnBind accepts, a single next org is kept and
            // several are cleared before the tray detail screen opens.
            if (RegexTool.isWithTrayUnBind(trayInfoModel.getTrayNo())) {
                if (nextOrgList.size() > 1) {
                    trayInfoModel.setCurNextOrgName(null);
                    trayInfoModel.setCurNextOrgCode(null);
                }
                trayOperate(trackNo, trayInfoModel);
            } else {
                // Several next orgs: the dialog under mAgainBindTrayReq offers unbinding and
                // re-gathering.
                if (nextOrgList.size() > 1) {
                    soundError();
                    CustomDialog.showDialogDiyThreeMessage("当前物资绑定单号有多个下一站，需逐票卸车扫描，是否重新集货？",
                            getString(R.string.confirm), getString(R.string.cancel),
                            this, mAgainBindTrayReq, trayInfoModel);
                } else {
                    // One next org: the dialog under mUnBindTrayReq offers unbinding for
                    // piece-by-piece scanning, or, through its cancel path, uploading every bound
                    // sub at once.
                    soundError();
                    CustomDialog.showDialogDiyThreeMessage(isTrayBarcode ? "物资和子单有绑定关系，是否逐件扫描" :
                                    String.format("%s子单与物资%s绑定关系，是否逐件扫描？", trackNo, trayInfoModel.getTrayNo()),
                            "逐件扫描", "一键卸车",
                            this, mUnBindTrayReq, trayInfoModel);
                }
            }
        }
    }

    /**
     * 根据运单号查询托盘批量处理
     */
    private void queryTrayInfoBatch(int totalCount, TrayInfoModel data, boolean isTray, String title) {
        // Loads the rest of a tray's bindings in parallel, then repeats checkTrayHewb's decision
        // for the full list. The caller clears mTrayInfoWaybillNoList before calling. Page 1's
        // entries are added first, and pages 2..pageCount are appended by worker threads as they
        // arrive, so the merged order follows arrival rather than page number.
        showProgressDialog(getString(R.string.query_data_title));
        // Reset at the start so a failure flag left from an earlier run cannot cancel this one.
        mDownloadTrayFailed = false;
        mTrayInfoWaybillNoList.addAll(data.getWaybillNos());
        String trayNo = data.getTrayNo();
        // Pages hold mTrayPageSize (200) waybills, as requested below. For example, a totalCount of 450 gives
        // 3 pages; page 1 already arrived with data, so only pages 2 and 3 are requested here.
        int pageCount = DecimalUtil.divideCeiling(totalCount, mTrayPageSize);
        // A plain thread hosts the wait, so the latch await does not block the caller; UI work
        // goes back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("TaskUnloadScanActivity$queryTrayInfoBatch 下载开始 ");
                // Callers only get here with more than mTrayPageSize entries, so pageCount is at
                // least 2 and the latch count at least 1. For the await to end before its timeout,
                // every page task must count the latch down.
                CountDownLatch latch = new CountDownLatch(pageCount - 1);
                ThreadPoolManager manager = ThreadPoolManager.getInstance();
                String url = Common.queryTrayHewbListInfo;
                // i runs from 1, and pageNo = i + 1 maps it to server pages 2..pageCount.
                for (int i = 1; i < pageCount; i++) {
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
                                req.setPageSize(mTrayPageSize);
                                req.setSearchStockFlag(false);
                                jsonRes = JsonUtils.toJson(req);
                            } catch (Exception e) {
                                mDownloadTrayFailed = true;
                                latch.countDown();
                                Log.e(String.format("TaskUnloadScanActivity$queryTrayInfoBatch 托盘信息下载:%s", e.toString()));
                                return;
                            }

                            // The post runs on the pool thread; its callback counts the latch
                            // down.
                            OkHttpUtils.getInstance().doPostForJsonSync(TaskUnloadScanActivity.this, url, jsonRes, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException e) {
                                    mDownloadTrayFailed = true;
                                    latch.countDown();
                                }

                                @Override
                                public void onResponse(String json) {
                                    try {
                                        // Results arriving after a failure are dropped; the
                                        // finally block still counts down.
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
                                                // A page without a tray number adds nothing.
                                                // Returning inside the try still runs finally, so
                                                // the latch count stays correct.
                                                if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo())) {
                                                    return;
                                                }
                                                List<TrayWaybillInfo> list = trayInfo.getWaybillNos();
                                                if (list != null && !list.isEmpty()) {
                                                    // Several pool threads can append at once, so
                                                    // additions take a lock on the list.
                                                    synchronized (mTrayInfoWaybillNoList) {
                                                        mTrayInfoWaybillNoList.addAll(list);
                                                    }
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
                    // Waits at most ten minutes for all pages.
                    latch.await(10, TimeUnit.MINUTES);
                    if (!mDownloadTrayFailed) {
                        // From here the model holds the shared list object itself, so later
                        // clear() calls on mTrayInfoWaybillNoList, after an unbind or tray upload,
                        // also empty the model's binding list.
                        data.setWaybillNos(mTrayInfoWaybillNoList);
                        boolean finalIsExist = false;
                        // The same already-scanned test as in checkTrayHewb, done on this
                        // background thread before switching to the UI thread.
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
                        // Dialogs and screen launches go to the UI thread. The rest mirrors
                        // checkTrayHewb, but uses the tray number for the tray scan screen and the
                        // detail launch.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalExist) {
                                    trayScanWaybill(trayNo);
                                    return;
                                }

                                // The same next-org grouping as in checkTrayHewb: codes in
                                // first-seen order, with the name from the last new code.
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
                                if (RegexTool.isWithTrayUnBind(trayNo)) {
                                    if (listUniqueNextOrgCode.size() > 1) {
                                        data.setCurNextOrgName(null);
                                        data.setCurNextOrgCode(null);
                                    }
                                    trayOperate(trayNo, data);
                                } else {
                                    if (listUniqueNextOrgCode.size() > 1) {
                                        soundError();
                                        CustomDialog.showDialogDiyThreeMessage("当前物资绑定单号有多个下一站，需逐票卸车扫描，是否重新集货？", getString(R.string.confirm), getString(R.string.cancel), TaskUnloadScanActivity.this, mAgainBindTrayReq, data);
                                    } else {
                                        soundError();
                                        CustomDialog.showDialogDiyThreeMessage(!isTray ? String.format("%s子单与物资%s绑定关系，是否逐件扫描？", title, data.getTrayNo()) : "物资和子单有绑定关系，是否逐件扫描", "逐件扫描", "一键卸车", TaskUnloadScanActivity.this, mUnBindTrayReq, data);
                                    }
                                }
                            }
                        });
                    } else {
                        // On failure, confirming the dialog under mTrayReDownload re-enables
                        // scanning, and the list and flag are reset for the next attempt.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = String.format("查询%s所在托盘信息失败", title);
                                CustomDialog.showDialogDiyMessage(!isTray ? message : String.format("查询%s托盘信息失败", title), getString(R.string.rational_btn), TaskUnloadScanActivity.this, mTrayReDownload);
                                soundError();
                                mTrayInfoWaybillNoList.clear();
                                mDownloadTrayFailed = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                    // An exception while waiting or deciding shows the same failure dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = String.format("查询%s所在托盘信息失败", title);
                            CustomDialog.showDialogDiyMessage(!isTray ? message : String.format("查询%s托盘信息失败", title), getString(R.string.rational_btn), TaskUnloadScanActivity.this, mTrayReDownload);
                            soundError();
                            mDownloadTrayFailed = false;
                        }
                    });
                } finally {
                    // Runs on every exit from the try, so the progress dialog is hidden after
                    // success and failure alike.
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
        // The chain started here includes latch waits and posts made from its callbacks, so it
        // runs on a new thread. The maps are cleared and each plan's local rows deleted first, so
        // the download rebuilds all state from nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("initDownloadDispatch进行调度单任务数据下载:  开始");
                isScan = false;
                showProgressDialog(getString(R.string.download_data_title));
                mWaybillNoMap.clear();
                mSubWaybillDispatchMap.clear();
                mMaterialMap.clear();
                // Retrying through downloadError comes back here, so every attempt starts again
                // with this cleanup.
                for (TaskDispatchPlan info : mDispatchListInfo) {
                    clearHistoryData(info);
                }
                // For each plan the chain runs downloadDispatchInfo, downloadDispatchMaterials,
                // downloadDispatchWaybillPage and downloadDispatchSubWaybillPage, and then the
                // next plan starts; the last page of the last plan triggers the UI rebuild.
                downloadDispatchInfo(0);
            }
        }).start();
    }

    /**
     * 异步下载调度单
     */
    private void downloadDispatchWaybill(int position) {
        // Downloads one plan's waybills, materials and front-org info in a single response, saves
        // them and moves to the next plan. After the last plan it starts
        // downloadDispatchSubWaybill at plan 0, page 1, with page size mPageSize.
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
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行调度单任务数据下载:%s", e.toString()));
            return;
        }

        // Any failure goes to downloadError, which offers a full retry.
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
                        saveDownloadDispatchResult(data, model);
                        // The waybill phase finishes for all plans before sub-waybills begin, so
                        // the sub rows can find their waybills in mWaybillNoMap.
                        if (position == mDispatchListInfo.size() - 1) {
                            downloadDispatchSubWaybill(0, 1, mPageSize);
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
     * A null result is ignored and the chain continues. Otherwise the plan gets its front and next
     * org list before its waybills, materials and plan row are saved.
     */
    private void saveDownloadDispatchResult(TaskDispatchPlanWaybill data, TaskDispatchPlan model) {
        if (data == null) {
            return;
        }
        // data.getDispatchInfo() is read without a check; a null there throws into the caller's
        // catch and ends in downloadError.
        model.setFrontNextOrgList(data.getDispatchInfo().getFrontOrgInfoList());
        saveDispatchWaybill(data.getWaybillTaskList(), model);
        saveDispatchMaterial(data.getMaterialInfoList(), model);
        PdaTaskDispatchPlanDB.saveTaskDispatchPlan(model);
    }

    /********************************************保存调度数据***********************************************/

    /**
     * 保存调度单中的运单列表
     */
    private synchronized void saveDispatchWaybill(List<TaskDispatchWaybill> list, TaskDispatchPlan plan) {
        // synchronized because the page executor calls this from several pool threads at once, and
        // mWaybillNoMap is a HashMap.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Rows go to the local table under this plan before the map update;
        // refreshShowRecyclerView later rebuilds the map from those rows.
        PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybillList(plan, list);
        // A waybill that appears in several plans keeps the object from the plan saved last.
        for (TaskDispatchWaybill info : list) {
            String waybillNo = info.getWaybillNo();
            mWaybillNoMap.put(waybillNo, info);
        }
    }

    /**
     * 保存调度单中的物资列表
     */
    private void saveDispatchMaterial(List<MaterialSupplies> list, TaskDispatchPlan plan) {
        // Merges a plan's materials into mMaterialMap, deriving scanState from arriveScanPiece (1
        // when above 0). A scanned copy already in the map is kept, while an unscanned or null one
        // is replaced. Example: plan A lists M1 as arrived and plan B lists M1 as not arrived, so
        // A's scanned copy stays.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (MaterialSupplies info : list) {
            info.setScanState(info.getArriveScanPiece() > 0 ? 1 : 0);
            String materialNo = info.getMaterialNo();
            if (mMaterialMap.containsKey(materialNo)) {
                MaterialSupplies model = mMaterialMap.get(info.getMaterialNo());
                if (model == null || model.getScanState() == 0) {
                    mMaterialMap.put(info.getMaterialNo(), info);
                }
            } else {
                mMaterialMap.put(info.getMaterialNo(), info);
            }
        }
        // Every item is saved under this plan, whether or not it won the map slot.
        PdaTaskDispatchMaterialScanDB.saveMaterialScanList(plan, list);
    }

    /**
     * 下载调度单子单信息
     */
    private void downloadDispatchSubWaybill(int position, int pageNo, int pageSize) {
        // Pages through one plan's sub-waybills using the server's totalPage, then moves to the
        // next plan at page 1. After the last plan it builds the car-line list, rebuilds the lists
        // and selects the waybill tab.
        TaskDispatchPlan taskDispatchPlan;
        String anObject;
        try {
            isScan = false;
            taskDispatchPlan = mDispatchListInfo.get(position);
            DispatchReq req = new DispatchReq();
            req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            req.setCurrentOrgCode(mOrgCode);
            req.setDispatchNo(taskDispatchPlan.getDispatchNo());
            req.setPageNo(pageNo);
            req.setPageSize(pageSize);
            anObject = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybillSub 进行调度单任务数据下载:%s", e.toString()));
            return;
        }
        final TaskDispatchPlan finalTaskDispatchPlan = taskDispatchPlan;
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getTaskDispatchSubWaybill, anObject, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybillSub调度单：%s 异常信息：%s",
                        finalTaskDispatchPlan.getDispatchNo(),
                        ExceptionMessageUtils.errorTrackSpace(businessException)
                ));
                downloadError();
            }

            @Override
            public void onResponse(String body) {
                try {
                    ResponseBaseEntity<TaskDispatchPlanSubWaybillResp> responseHead = GsonUtils.fromJson(body, mTaskDispatchPlanSubWaybillType);
                    if (responseHead.isSuccess()) {
                        TaskDispatchPlanSubWaybillResp res = responseHead.getResult();
                        List<TaskDispatchHewb> items = res.getItems();
                        saveDownloadDispatchWaybillSub(items, finalTaskDispatchPlan);
                        // Example: totalPage 3 fetches pages 1, 2 and 3 of this plan before moving
                        // on.
                        int totalPage = res.getTotalPage();
                        if (totalPage > pageNo) {
                            downloadDispatchSubWaybill(position, pageNo + 1, pageSize);
                        } else {
                            if (position == mDispatchListInfo.size() - 1) {
                                mTaskDispatchCarLineList = getTaskDispatch();
                                refreshShowRecyclerView(true);
                                showTabScan(0);
                            } else {
                                downloadDispatchSubWaybill(position + 1, 1, pageSize);
                            }
                        }
                    } else {
                        String errorMessage = responseHead.getMsg();
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = body;
                        }
                        Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybillSub 调度单：%s 异常信息：%s",
                                finalTaskDispatchPlan.getDispatchNo(),
                                errorMessage));
                        downloadError();
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybillSub 调度单：%s 异常信息：%s",
                            finalTaskDispatchPlan.getDispatchNo(),
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    downloadError();
                }
            }
        });
    }

    /**
     * 保存下载的子单数据
     *
     * @param items        子单数据
     * @param dispatchPlan 调度单
     */
    private synchronized void saveDownloadDispatchWaybillSub(List<TaskDispatchHewb> items, TaskDispatchPlan dispatchPlan) {
        // synchronized because the pool threads of the sub-waybill executor call it concurrently.
        // Each item is stamped with scan type 23 and scan state 1, then stored under this plan
        // only if its waybill is in mWaybillNoMap, so waybills must be saved first. A sub seen
        // under an earlier plan stays there if it is already unload-scanned; otherwise its old row
        // is deleted and it moves to this plan.
        if (items == null || items.isEmpty()) {
            return;
        }
        for (TaskDispatchHewb item : items) { //子单
            item.setScanType(23);
            item.setScanState(1);
            String subWaybillNo = item.getSubWaybillNo();
            if (mSubWaybillDispatchMap.containsKey(subWaybillNo)) {  //当前临时缓存是否包含子单信息，重复子单
                TaskDispatchPlan currentDispatchPlan = mSubWaybillDispatchMap.get(subWaybillNo);
                if (currentDispatchPlan != null) {
                    TaskDispatchHewb subWaybill = PdaTaskDispatchPlanWaybillScanDB.queryUnloadTaskDispatchPlanWaybillScan(currentDispatchPlan, subWaybillNo);  //数据已经存在
                    // Keeping the scanned row also skips the map update at the bottom, so the sub
                    // stays mapped to its earlier plan.
                    if (subWaybill != null && subWaybill.getScanState(23) == 1) {  //已经卸车扫描，保留原有数据
                        continue;
                    }
                    PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanSubWaybillScan(currentDispatchPlan, subWaybillNo);  //删除已经存在的
                    TaskDispatchWaybill waybill = mWaybillNoMap.get(item.getWaybillNo());
                    if (waybill != null) {
                        PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(dispatchPlan, waybill, item);
                    }
                }
            } else {  //不重复
                // Subs whose waybill is not loaded are not stored, but they are still mapped to
                // this plan below.
                TaskDispatchWaybill waybill = mWaybillNoMap.get(item.getWaybillNo());
                if (waybill != null) {
                    PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(dispatchPlan, waybill, item);
                }
            }
            mSubWaybillDispatchMap.put(subWaybillNo, dispatchPlan);
        }
    }

    /**
     * 子单扫描数量
     */
    private int scanDataCount(List<TaskDispatchHewb> listSubWaybill) {
        // Counts pieces whose scanState is not 0; a null or empty list gives 0. Example: states 1,
        // 0 and 1 give 2.
        int scanPiece = 0;
        if (listSubWaybill == null || listSubWaybill.size() == 0) {
            return scanPiece;
        }
        for (TaskDispatchHewb subWaybill : listSubWaybill) {
            if (subWaybill.getScanState() == 0) {  //未扫描
                continue;
            }
            scanPiece++;
        }
        return scanPiece;
    }

    /**
     * 计算下发数量，获取子单
     *
     * @param sourceWaybill 卸车运单对象
     * @param destWaybill   调度运单对象信息
     * @param listSubWaybill 已经扫描的子单
     */
    private List<TaskDispatchHewb> sendPieceCountList(TaskDispatchWaybill sourceWaybill, TaskDispatchWaybill destWaybill, List<TaskDispatchHewb> listSubWaybill) {
        // Merges a plan's sub list into a waybill's sub list, keyed by sub number, and returns the
        // union. Subs only in destWaybill are added. Where a sub is in both and the source copy is
        // already unload-scanned, it keeps its row, and the matching listSubWaybill entry takes
        // the dest scan status when the dest sub has sendType 1. An unscanned source sub is
        // replaced by a dest sub with sendType 1. An empty list comes back when either waybill is
        // null, the dest list is empty, or a null dest entry is met.
        List<TaskDispatchHewb> subList = new ArrayList<>();
        if (sourceWaybill == null) { //本地全集不包含调度单子单的运单
            return subList;
        }
        if (destWaybill == null) { //本地任务列表无调度单运单
            return subList;
        }
        Map<String, TaskDispatchHewb> subMap = new HashMap<>();  //当前已经扫描的子单map
        if (!listSubWaybill.isEmpty()) {
            for (TaskDispatchHewb taskDispatchHewb : listSubWaybill) {
                if (taskDispatchHewb != null) {
                    subMap.put(taskDispatchHewb.getSubWaybillNo(), taskDispatchHewb);  //子单映射
                }
            }
        }
        Map<String, TaskDispatchHewb> destSubMap = new HashMap<>();
        final List<TaskDispatchHewb> sourceSubList = sourceWaybill.getSubWaybillList();  //运单子单列表
        for (TaskDispatchHewb subWaybill : sourceSubList) { //子单
            if (subWaybill == null) {
                continue;
            }
            destSubMap.put(subWaybill.getSubWaybillNo(), subWaybill);
        }
        final List<TaskDispatchHewb> destSubList = destWaybill.getSubWaybillList();  //待合并运单子单列表
        if (destSubList == null || destSubList.isEmpty()) {  //调度计划子单为空
            return subList;
        }
        for (TaskDispatchHewb subWaybill : destSubList) { //子单
            if (subWaybill == null) {
                return subList;
            }
            String subWaybillNo = subWaybill.getSubWaybillNo();  //获取当前子单号
            TaskDispatchHewb currentSubWaybill = destSubMap.get(subWaybillNo);
            if (currentSubWaybill == null) {
                destSubMap.put(subWaybillNo, subWaybill);  //没有扫描的直接放到本地列表
                continue;  //继续循环
            }
            if (currentSubWaybill.getScanState(23) == 1) {  //已经进行卸车扫描
                if (subWaybill.getSendType() == 1) {  //非终端发送
                    TaskDispatchHewb scanSubWaybill = subMap.get(subWaybillNo);  //获取当前卸车任务子单数据
                    if (scanSubWaybill != null) {
                        scanSubWaybill.setScanStatus(subWaybill.getScanStatus());
                    }
                }
            } else {
                if (subWaybill.getSendType() == 1) {
                    destSubMap.put(subWaybillNo, subWaybill);
                }
            }
        }
        // The result follows HashMap order, not the order of either input list.
        for (Map.Entry<String, TaskDispatchHewb> entry : destSubMap.entrySet()) {
            subList.add(entry.getValue());
        }
        return subList;
    }

    /**
     * 下载失败
     */
    private void downloadError() {
        // Posted to the UI thread because this is called from download callbacks and executor
        // threads. Confirming retries through initDownloadDispatch; cancelling closes the screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                CustomDialog.showDialogDiyTwoMessage(
                        "调度单下载失败，是否重新下载",
                        getString(R.string.confirm),
                        getString(R.string.cancel), TaskUnloadScanActivity.this, mDownloadDispatchWaybill);
            }
        });
    }

    /**
     * Moves one waybill after a scan. Waybills without handover pieces, or with more scanned than
     * handed over (negative diffPiece), go to the top, and fully scanned ones go to the bottom.
     * Partly scanned ones go to the top, followed by showColorSort, which regroups the list and
     * keeps this waybill first in the partly-scanned group.
     */
    private void refreshRecyclerView(TaskDispatchWaybill waybill) {
        // remove finds the entry by equals, so it relies on the list holding this same object or
        // an equal one.
        mUnloadWaybillScanList.remove(waybill);  //若已经存在则删除，为置顶位置做准备
        if (waybill.getUnloadingHandoverPiece() == 0 ||  //无交件数
                waybill.getDiffPiece() < 0) { //超发
            mUnloadWaybillScanList.add(0, waybill);  //置顶
        } else if (waybill.getScanPiece() == waybill.getUnloadingHandoverPiece()) {  //已经扫满
            mUnloadWaybillScanList.add(waybill);  //最底层
        } else {  //扫描中的运单
            mUnloadWaybillScanList.add(0, waybill);  //置顶
            showColorSort(mUnloadWaybillScanList, false);  //排序
        }
        mUnloadScanAdapter.notifyDataSetChanged();  //卸车列表
        refreshWeightVol();
        // Back-bill waybills leave the last temperature unchanged. Otherwise the temperature of
        // the last scanned code, when found, becomes the value the next scan is compared with.
        if (RegexTool.isBackBill(waybill.getWaybillNo(), TaskUnloadScanActivity.this)) { //退件单号
            return;
        }
        if (TextUtils.isEmpty(getTemperature())) { //温层不存在
            return;
        }
        mPreTemperatureRangeCode = getTemperature();
    }

    /**
     * 显示扫描任务中的列表信息
     */
    private void refreshShowRecyclerView(boolean isDownLoad) {
        // With isDownLoad true the maps and lists are rebuilt from the local tables: waybill rows
        // are merged by number, sub rows are attached to their waybills, and material rows are
        // keyed by number. Both modes then recount scanned pieces, regroup both lists, refresh the
        // totals and re-enable scanning. The last temperature is reset when no code has been
        // accepted yet, and replaced by the last scanned code's temperature when one is found.
        if (isDownLoad) {
            mUnloadWaybillScanList.clear();  //运单
            mScanMaterialInfoList.clear(); //包材
            mUnloadScanAdapter.notifyDataSetChanged(); //更新运单列表
            mWaybillNoMap.clear();  //运单号映射
            mSubWaybillDispatchMap.clear(); //子单对应的调度单
            List<TaskDispatchWaybill> waybillList = PdaTaskDispatchPlanWaybillDB.queryTaskWaybillByDisaptchList(mDispatchListInfo);
            for (TaskDispatchWaybill sourceWaybill : waybillList) {
                if (sourceWaybill == null) {
                    continue;
                }
                String waybillNo = sourceWaybill.getWaybillNo();
                if (TextUtils.isEmpty(waybillNo)) {
                    continue;
                }
                // A waybill that appears in several plans is listed once. Its first row becomes
                // the entry with a fresh empty sub list, and later rows add their handover pieces,
                // capped at the total piece count. Example: handovers of 3 and 4 with 5 total
                // pieces give 5.
                if (!mWaybillNoMap.containsKey(waybillNo)) {
                    sourceWaybill.setSubWaybillList(new ArrayList<TaskDispatchHewb>());
                    mWaybillNoMap.put(waybillNo, sourceWaybill);
                } else {
                    TaskDispatchWaybill destWaybill = mWaybillNoMap.get(waybillNo);
                    if (destWaybill == null) {
                        continue;
                    }
                    int unloadingHandoverPiece = sourceWaybill.getUnloadingHandoverPiece() + destWaybill.getUnloadingHandoverPiece();
                    int totalPiece = sourceWaybill.getTotalPiece();
                    if (totalPiece >= unloadingHandoverPiece) {
                        destWaybill.setUnloadingHandoverPiece(unloadingHandoverPiece);
                    } else {
                        destWaybill.setUnloadingHandoverPiece(totalPiece);
                    }
                }
            }

            /*
                初始化子单信息
             */
            List<TaskDispatchHewb> listSubWaybill = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchSubWaybillByDispatchPlan(mDispatchListInfo);  //指定子单
            for (TaskDispatchHewb subWaybill : listSubWaybill) {
                if (subWaybill == null) {
                    continue;
                }
                String waybillNo = subWaybill.getWaybillNo();
                if (TextUtils.isEmpty(waybillNo)) {
                    continue;
                }
                // Sub rows whose waybill is not loaded are ignored.
                if (!mWaybillNoMap.containsKey(waybillNo)) {  //校验当前子单运单是否指定
                    continue;
                }
                TaskDispatchWaybill waybill = mWaybillNoMap.get(waybillNo);  //指定的运单
                if (waybill == null) {
                    continue;
                }
                String subWaybillNo = subWaybill.getSubWaybillNo();
                String dispatchPlanNo = subWaybill.getDispatchNo();  //获取当前子单运单的调度单
                List<TaskDispatchHewb> subWaybillList = waybill.getSubWaybillList();
                // On the first row for a sub, it is mapped to its plan and its previous station is
                // copied onto the waybill, where later subs overwrite it. For one-piece waybills
                // the material and package task numbers are copied too, so a package scan can
                // match.
                if (!mSubWaybillDispatchMap.containsKey(subWaybillNo)) {  //映射表当中是否包含子单
                    TaskDispatchPlan taskDispatchPlan = mTaskDispatchPlanMap.get(dispatchPlanNo);
                    if (taskDispatchPlan != null) {
                        mSubWaybillDispatchMap.put(subWaybillNo, taskDispatchPlan);
                    }
                    waybill.setPriorOrgCode(subWaybill.getFrontOrgCode());
                    waybill.setPriorOrgName(subWaybill.getFrontOrgName());
                    if (waybill.getTotalPiece() == 1) {
                        waybill.setMaterialNo(subWaybill.getMaterialNo());
                        waybill.setPackageTaskNo(subWaybill.getPackageTaskNo());
                    }
                    subWaybillList.add(subWaybill);  //添加
                } else { //指定子单当中存在当前子单
                    /*
                        子单类型有两种，调度发送，扫描发送
                        优先保存调度发送子单
                     */
                    if (subWaybill.getSendType() == 1) {
                        // A repeat with sendType 1 replaces every entry of the same number and
                        // remaps the plan; repeats of other types are dropped.
                        TaskDispatchPlan taskDispatchPlan = mTaskDispatchPlanMap.get(dispatchPlanNo);
                        if (taskDispatchPlan != null) {
                            mSubWaybillDispatchMap.put(subWaybillNo, taskDispatchPlan);
                        }
                        List<TaskDispatchHewb> listSubSame = new ArrayList<>();
                        for (TaskDispatchHewb sub : subWaybillList) {  //子单
                            if (subWaybillNo.equals(sub.getSubWaybillNo())) {
                                listSubSame.add(sub);
                            }
                        }
                        subWaybillList.removeAll(listSubSame);
                        subWaybillList.add(subWaybill);
                    }
                }
            }
            mMaterialMap.clear();  //包材映射
            mScanMaterialInfoList.clear();  //包材
            mMaterialAdapter.notifyDataSetChanged();
            // Only rows for scan type 23 and this org are loaded; a material that appears in
            // several plans keeps the row read last.
            List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScan(mDispatchListInfo, mOrgCode, 23);
            if (materialSuppliesList != null && !materialSuppliesList.isEmpty()) {
                for (MaterialSupplies materialSupplies : materialSuppliesList) {
                    mMaterialMap.put(materialSupplies.getMaterialNo(), materialSupplies);
                }
            }
        }
        // Runs in both modes: scanPiece is recomputed from the attached subs, so the shown counts
        // follow the local sub rows.
        List<TaskDispatchWaybill> listWaybill = new ArrayList<>();
        Iterator<Map.Entry<String, TaskDispatchWaybill>> iterator = mWaybillNoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TaskDispatchWaybill> next = iterator.next();
            TaskDispatchWaybill value = next.getValue();
            value.setScanPiece(scanDataCount(value.getSubWaybillList()));
            listWaybill.add(value);
        }
        // isTop true puts marked waybills first in their groups and scrolls to the top.
        showColorSort(listWaybill, true);
        refreshWeightVol();
        // With no accepted code in the session list there is no last scan, so the comparison value
        // is cleared.
        if (BusinessArrayList.mScanSequenceList.isEmpty()) {
            mPreTemperatureRangeCode = null;
        }
        List<MaterialSupplies> listMaterial = new ArrayList<>();  //包材列表
        Iterator<Map.Entry<String, MaterialSupplies>> iteratorMaterial = mMaterialMap.entrySet().iterator();
        while (iteratorMaterial.hasNext()) {
            Map.Entry<String, MaterialSupplies> next = iteratorMaterial.next();
            MaterialSupplies value = next.getValue();
            listMaterial.add(value);
        }
        showMaterialColorSort(listMaterial, true);  //包材颜色排序
        refreshMaterialWeightVol();  //重量体积显示
        hideProgressDialog();
        isScan = true;
        // getTemperature reads the last accepted code; an empty result keeps the current value.
        String temperature = getTemperature();
        if (TextUtils.isEmpty(temperature)) {
            return;
        }
        mPreTemperatureRangeCode = temperature;

    }

    /**
     * 颜色排序
     *
     * @param listWaybill 运单
     */
    private void showColorSort(List<TaskDispatchWaybill> listWaybill, boolean isTop) {
        // Rebuilds mUnloadWaybillScanList in four groups: partly scanned, scanned without handover
        // pieces or beyond the handover count, not scanned, and fully scanned. listWaybill may be
        // mUnloadWaybillScanList itself, because every item is copied into a group before the
        // clear.
        LinkedList<TaskDispatchWaybill> partialScanList = new LinkedList<>(); //部分扫描
        LinkedList<TaskDispatchWaybill> notScanList = new LinkedList<>(); //未扫描
        LinkedList<TaskDispatchWaybill> scannedAllList = new LinkedList<>(); //已全部扫描
        LinkedList<TaskDispatchWaybill> noHandOverPieceList = new LinkedList<>(); //无交件数
        for (TaskDispatchWaybill waybill : listWaybill) {
            String tag = waybill.getTag();
            String markNo = waybill.getProductTypeCode();
            boolean isCurrentMark = false;
            // A waybill is marked when RegexTool accepts its tag or its product type code; marks
            // only take effect when isTop is true.
            if (RegexTool.isTagLabel(tag) || RegexTool.isMarkLabel(markNo)) {
                isCurrentMark = true && isTop;
            }
            // Marked items are prepended one at a time, so within a group they come ahead of
            // unmarked ones in reverse input order. Example: input X (marked), Y, Z (marked) in
            // the not-scanned group gives Z, X, Y.
            if (waybill.getScanPiece() == 0) {  //未进行扫描
                if (isCurrentMark) {
                    notScanList.addFirst(waybill);
                } else {
                    notScanList.add(waybill);
                }
            } else {
                // Checked before the full-scan test, so waybills without handover pieces or with a
                // negative diffPiece are grouped here.
                if (waybill.getUnloadingHandoverPiece() == 0 ||  //无交件数
                        waybill.getDiffPiece() < 0) {
                    if (isCurrentMark) {
                        noHandOverPieceList.addFirst(waybill);
                    } else {
                        noHandOverPieceList.add(waybill);
                    }
                } else if (waybill.getScanPiece() == waybill.getUnloadingHandoverPiece()) {
                    if (isCurrentMark) {
                        scannedAllList.addFirst(waybill);
                    } else {
                        scannedAllList.add(waybill);
                    }
                } else {
                    if (isCurrentMark) {
                        partialScanList.addFirst(waybill);
                    } else {
                        partialScanList.add(waybill);
                    }
                }
            }
        }
        mUnloadWaybillScanList.clear();
        mUnloadWaybillScanList.addAll(partialScanList); //部分交件
        mUnloadWaybillScanList.addAll(noHandOverPieceList);  //无交件数
        mUnloadWaybillScanList.addAll(notScanList); //未扫描
        mUnloadWaybillScanList.addAll(scannedAllList); //已扫描
        mUnloadScanAdapter.notifyDataSetChanged();  //卸车列表
        // Scrolls only after a full rebuild and leaves the position alone after single-scan
        // updates.
        if (isTop) {
            mWaybillRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 刷新扫描件数、交接件数、重量和体积
     */
    private void refreshWeightVol() {
        // Does its work through runOnUiThread, so callers on any thread can use it. A closing
        // screen is skipped, but scanning is still re-enabled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }
                int waybillCount = 0;
                int waybillPieceCount = 0;

                int scanCount = 0;
                int scanPieceCount = 0;

                double weight = 0;
                double vol = 0;

                for (TaskDispatchWaybill waybill : mUnloadWaybillScanList) {
                    int currentScanPiece = waybill.getScanPiece();
                    int currentUnLoadPiece = waybill.getUnloadingHandoverPiece();
                    if (currentScanPiece > 0) {
                        scanPieceCount += waybill.getScanPiece();
                        scanCount += 1;
                        // Weight and volume are taken per piece, dividing by the largest of total,
                        // handover and scanned pieces, then multiplied by the pieces scanned.
                        // Example: weight "12.5", 5 total, 4 handed over and 2 scanned give 12.5 /
                        // 5 × 2 = 5.0. maxPiece is at least the scanned count, which is above 0
                        // here, so the division never uses zero.
                        int maxPiece = Math.max(
                                Math.max(waybill.getTotalPiece(), currentUnLoadPiece),
                                currentScanPiece);
                        double singleWeight = 0;
                        double singleVol = 0;
                        // A bad number is logged. A weight parsed before a failing volume still
                        // counts, and any value not parsed counts as 0.
                        try {
                            String strSingleWeight = waybill.getWeight();
                            if (!TextUtils.isEmpty(strSingleWeight)) {
                                singleWeight = Double.parseDouble(strSingleWeight) / maxPiece;
                            }
                            String strSingleVol = waybill.getVolume();
                            if (!TextUtils.isEmpty(strSingleVol)) {
                                singleVol = Double.parseDouble(strSingleVol) / maxPiece;
                            }
                        } catch (Exception e) {
                            Log.e(String.format("refreshWeightVol 计算体积重量异常：%s", e.toString()));
                        }
                        weight += currentScanPiece * singleWeight;
                        vol += currentScanPiece * singleVol;
                    }
                    // Handover totals count every waybill with handover pieces, scanned or not.
                    if (currentUnLoadPiece > 0) {
                        waybillPieceCount += waybill.getUnloadingHandoverPiece();
                        waybillCount += 1;
                    }
                }

                // 已扫运单/已扫件数
                mScanPieceCountTv.setText(String.format("%d/%d", scanCount, scanPieceCount));
                // 交接运单/交接件数
                mSendPieceCountTv.setText(String.format("%d/%d", waybillCount, waybillPieceCount));

                //重量,体积
                mScanWeightTv.setText(StringUtils.getBigDecimal(weight, 2));
                // Weight passes 2 and volume passes 4 as the digits argument of
                // StringUtils.getBigDecimal.
                mScanVolTv.setText(StringUtils.getBigDecimal(vol, 4));

                //运单按钮文字刷新
                int totalSize = mUnloadWaybillScanList.size();
                // The waybill button shows scanned waybills against all listed waybills, for
                // example "运单(3/10)".
                mScanWaybillPieceBtn.setText(String.format("运单(%d/%d)", scanCount, totalSize));

            }
        });
    }

    /**
     * Rebuilds mScanMaterialInfoList in three groups, shown in this order: arrived but with
     * sendScanPiece 0, not arrived (arriveScanPiece 0), and arrived with sendScanPiece above 0.
     * isInsertFront reverses the input order inside each group. value may be mScanMaterialInfoList
     * itself, because every item is copied into a group before the clear.
     */
    private void showMaterialColorSort(List<MaterialSupplies> value, boolean isInsertFront) {


        List<MaterialSupplies> notArriveList = new LinkedList<>();
        List<MaterialSupplies> notFinishedList = new LinkedList<>();
        List<MaterialSupplies> finishedList = new LinkedList<>();

        for (MaterialSupplies supplies : value) {
            if (supplies.getArriveScanPiece() == 0) {
                //  未到达物资
                if (isInsertFront) {
                    notArriveList.add(0, supplies);
                } else {
                    notArriveList.add(supplies);
                }
            } else {
                //  到达数不为0，已到达物资
                if (supplies.getSendScanPiece() == 0) {
                    //  已送达数为0
                    //  未完成物资
                    if (isInsertFront) {
                        notFinishedList.add(0, supplies);
                    } else {
                        notFinishedList.add(supplies);
                    }
                } else {
                    //  已完成物资
                    if (isInsertFront) {
                        finishedList.add(0, supplies);
                    } else {
                        finishedList.add(supplies);
                    }
                }
            }
        }
        mScanMaterialInfoList.clear();
        mScanMaterialInfoList.addAll(notFinishedList);
        mScanMaterialInfoList.addAll(notArriveList);
        mScanMaterialInfoList.addAll(finishedList);

        mMaterialAdapter.notifyDataSetChanged();
    }

    /**
     * 实时更新物资件数数据
     */
    private void refreshMaterialWeightVol() {
        // Only the material button text changes: items with scanState 1 against all listed items,
        // for example "物资(2/5)".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }
                int totalPiece = 0;
                for (MaterialSupplies supplies : mScanMaterialInfoList) {
                    if (supplies.getScanState() == 1) totalPiece++;
                }
                int totalSize = mScanMaterialInfoList.size();
                mScanMaterialPieceBtn.setText(String.format("物资(%d/%d)", totalPiece, totalSize));
            }
        });

    }

    /**
     * Deletes this plan's rows from the plan, waybill, sub-waybill and material tables; it runs
     * before every download and after a successful finish.
     */
    private void clearHistoryData(TaskDispatchPlan plan) {
        PdaTaskDispatchPlanDB.deleteTaskDispatchPlan(plan);  // 计划表
        PdaTaskDispatchPlanWaybillDB.deleteTaskDispatchPlanWaybill(plan);  // 运单表
        PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybill(plan);  // 分运单表
        PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(plan);      // 物资表
    }

    /**
     * 解析上一站信息
     *
     * @param subWaybillNo 分运单
     * @return 对应的卸车计划
     */
    private TaskDispatchPlan getTaskDispatchPlanByPreviousStation(TaskDispatchWaybill data, String subWaybillNo) {
        // 先从分运单缓存中查找
        TaskDispatchPlan plan = mSubWaybillDispatchMap.get(subWaybillNo);
        // Resolution order: the plan the sub was downloaded under, then the waybill's dispatch
        // number, then the plan whose front and next org list holds the sub's previous station,
        // then the waybill's previous station, and finally the first plan. Example: an extra piece
        // with a blank dispatch number and previous station P picks the first plan that lists P.
        if (plan != null) return plan;

        String dispatchNo = data.getDispatchNo();
        if (mTaskDispatchPlanMap.containsKey(dispatchNo)) {
            TaskDispatchPlan dispatchPlan = mTaskDispatchPlanMap.get(dispatchNo);
            if (dispatchPlan != null) return dispatchPlan;
        }
        //      （1）优先根据分运单hewb上一站进行解析
        String hewbPriorOrgCode = data.getHewbPriorOrgCode();
        if (!TextUtils.isEmpty(hewbPriorOrgCode)) {
            TaskDispatchPlan dispatchPlan = getDispatchPlan(hewbPriorOrgCode);
            if (dispatchPlan != null) return dispatchPlan;
        }

        //      （2）再根据运单上一站进行解析
        String priorOrgCode = data.getPriorOrgCode();
        if (!TextUtils.isEmpty(priorOrgCode)) {
            TaskDispatchPlan dispatchPlan = getDispatchPlan(priorOrgCode);
            if (dispatchPlan != null) return dispatchPlan;
        }
        // The first plan is the fallback for pieces no rule matches. An empty plan list throws
        // here, and the caller's try turns that into an error message.
        return mDispatchListInfo.get(0);
    }

    /**
     * 根据上一站，解析对应计划
     *
     * @param orgCode 上一站CODE
     * @return 卸车计划
     */
    private TaskDispatchPlan getDispatchPlan(String orgCode) {
        // Returns the first plan, in list order, whose org list contains orgCode, or null when
        // none matches; callers pass only non-empty codes.
        for (TaskDispatchPlan plan : mDispatchListInfo) {
            if (plan != null && plan.getFrontNextOrgList() != null && plan.getFrontNextOrgList().size() != 0) {
                for (TaskFrontNextOrg org : plan.getFrontNextOrgList()) {
                    if (org != null && orgCode.equals(org.getOrgCode())) {
                        return plan;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uploads one piece, with data as the sub-waybill number to record and scanData as the raw
     * code. On success the accepted code joins the session list, the sub row is updated or
     * inserted, and a missing waybill row is saved. The piece count then rises, the list moves the
     * waybill and a package material is recorded. Temperature-change and intercept checks run
     * last, in that order, unless the waybill is a back bill.
     */
    private void uploadScanLoadWaybill(String data, String scanData, TaskDispatchWaybill dispatchWaybill) {
        isScan = false;
        TaskDispatchPlan dispatchPlan;
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            TaskDispatchScanReq req = new TaskDispatchScanReq();
            req.setEwbNo(data);
            req.setMaterialNo(dispatchWaybill.getMaterialNo());
            req.setPackageTaskNo(dispatchWaybill.getPackageTaskNo());

            //优先根据分运单解析卸车计划，再根据运单解析卸车计划
            dispatchPlan = getTaskDispatchPlanByPreviousStation(dispatchWaybill, data);
            // The resolved plan supplies the line, dispatch number, platform and plate sent with
            // the scan, and it also decides which plan's tables receive the rows.
            req.setCarLine(dispatchPlan.getLineName());
            req.setDispatchNo(dispatchPlan.getDispatchNo());
            req.setBalconyNo(dispatchPlan.getPlatformNo());
            req.setLicensePlate(dispatchPlan.getLicensePlate());

            req.setCurrentOrgCode(mOrgCode);
            req.setCurrentOrgName(mOrgName);

            req.setNextOrgCode(dispatchWaybill.getNextOrgCode());
            req.setNextOrgName(dispatchWaybill.getNextOrgName());

            // The previous station found by queryWaybillSubPrevious is sent as the prior org.
            req.setPriorOrgCode(dispatchWaybill.getHewbPriorOrgCode());
            req.setPriorOrgName(dispatchWaybill.getHewbPriorOrgName());

            req.setScanOperatorName(mLoginName);
            req.setScanOperatorNo(mLoginCode);
            req.setScanEquipment(mMobileSN);

            req.setProductTypeCode(dispatchWaybill.getProductTypeCode());
            req.setProductTypeName(dispatchWaybill.getProductTypeName());

            req.setTemperatureRangeCode(dispatchWaybill.getTemperatureRangeCode());
            req.setTemperatureRangeName(dispatchWaybill.getTemperatureRangeName());

            req.setMainEwbNo(dispatchWaybill.getWaybillNo());
            // The scan time is server time from SystemClockUtils, not the device clock.
            req.setScanTime(SystemClockUtils.getInstance().getServerTime());
            req.setLoaderList(mScanStevedoreList);
            req.setScanData(scanData);

            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            soundToastError("数据请求异常，请重试");
            hideProgressDialog();
            Log.e(String.format("TaskUnloadScanActivity  扫描数据组装，失败:%s", e.getMessage()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadScanWaybill, json, new OkHttpResponseCallback() {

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
                    ResponseBaseEntity responseBaseEntity = GsonUtils.fromJson(response, mPacketBagModelType);
                    if (responseBaseEntity.isSuccess()) {
                        // Recording the package task number when that code was scanned makes
                        // checkScanWaybillData reject a second scan of the same package code.
                        String packageNo = dispatchWaybill.getPackageTaskNo();
                        if (!TextUtils.isEmpty(packageNo) && scanData.equals(packageNo)) {
                            //  扫描的是包裹任务号时记录包裹任务号
                            mUnloadWaybillHewbList.add(packageNo);
                        } else {
                            //  将分运单存储
                            mUnloadWaybillHewbList.add(data);
                        }

                        // The row takes the waybill's previous station and the package and
                        // material numbers of this piece.
                        TaskDispatchHewb hewb = new TaskDispatchHewb();
                        hewb.setTrayNum("");
                        hewb.setScanStatus(1);
                        hewb.setScanData(scanData);
                        hewb.setSubWaybillNo(data);
                        hewb.setFrontOrgName(dispatchWaybill.getHewbPriorOrgName());
                        hewb.setFrontOrgCode(dispatchWaybill.getHewbPriorOrgCode());
                        hewb.setPackageTaskNo(dispatchWaybill.getPackageTaskNo());
                        hewb.setMaterialNo(dispatchWaybill.getMaterialNo());
                        //  更新或存储分运单
                        TaskDispatchHewb handHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(dispatchPlan, data);
                        // Existing rows get scan state 1, while new rows are inserted with
                        // scanStatus 2, so downloaded pieces and extra pieces carry different
                        // values.
                        if (handHewb != null) {
                            PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(dispatchPlan, hewb, 1);
                        } else {
                            hewb.setScanStatus(2);
                            PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(dispatchPlan, dispatchWaybill, hewb);
                        }
                        //  更新/存储运单
                        String waybillNo = dispatchWaybill.getWaybillNo();
                        // An extra waybill that is in no plan's table is saved under the resolved
                        // plan, with the sub's previous station as its own.
                        if (PdaTaskDispatchPlanWaybillDB.queryDispatchWaybillByDispatchList(mDispatchListInfo, waybillNo) == null) {
                            // 更新上一站
                            dispatchWaybill.setPriorOrgName(dispatchWaybill.getHewbPriorOrgName());
                            // 更新上一站CODE
                            dispatchWaybill.setPriorOrgCode(dispatchWaybill.getHewbPriorOrgCode());
                            PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(dispatchPlan, dispatchWaybill);
                        }
                        //  缓存运单并累加扫描件数
                        if (!mWaybillNoMap.containsKey(waybillNo)) {
                            // The waybill joins the map on its first extra piece, so later pieces
                            // go straight to the previous-station query in checkScanWaybillData.
                            mWaybillNoMap.put(waybillNo, dispatchWaybill);
                        }
                        TaskDispatchWaybill waybill = mWaybillNoMap.get(waybillNo);
                        if (waybill == null) {
                            waybill = dispatchWaybill;
                        }
                        // The count starts from dispatchWaybill's value; when the waybill came
                        // from the map, both names refer to the same object.
                        int scanPiece = dispatchWaybill.getScanPiece() + 1;
                        waybill.setScanPiece(scanPiece);

                        //  记录温层用于比较
                        String oldTemperatureRangeCode = mPreTemperatureRangeCode;
                        // Both temperature codes are read before refreshRecyclerView, which
                        // overwrites mPreTemperatureRangeCode with the temperature of this scan.
                        String newTemperatureRangeCode = dispatchWaybill.getTemperatureRangeCode();

                        //  更新界面
                        refreshRecyclerView(waybill);

                        // Re-enabled before the dialogs below, which clear it again when they
                        // show.
                        isScan = true;

                        //  ==========================物资逻辑开始=================================
                        if (!TextUtils.isEmpty(packageNo) && !TextUtils.isEmpty(dispatchWaybill.getMaterialNo())) {
                            // Only pieces carrying both a package task number and a material
                            // number record a material. The type code is the first two characters
                            // of the material number, looked up in the local type table; an
                            // unknown code leaves the type fields empty.
                            MaterialSupplies supplies = new MaterialSupplies();
                            supplies.setScanState(1);
                            supplies.setArriveScanPiece(1);
                            String materialNo = dispatchWaybill.getMaterialNo();
                            supplies.setMaterialNo(materialNo);
                            String typeCode = materialNo.substring(0, 2);
                            MaterialDict material = PdaMaterialTypeDB.queryMaterialTypeByCode(typeCode);
                            if (material != null) {
                                supplies.setTypeCode(material.getCode());
                                supplies.setTypeName(material.getName());
                            }

                            List<MaterialSupplies> scans = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, materialNo);
                            // With no row in any plan, one is inserted under the resolved plan;
                            // existing rows are set to arrived.
                            if (scans == null || scans.isEmpty()) {
                                //  存储物资数据
                                PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchPlan, supplies);
                            } else {
                                //  更新物资到达数据
                                PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(scans, mOrgCode, 1);
                            }
                            //  更新页面
                            refreshMaterialRecyclerView(supplies);
                        }

                        //  ==========================物资逻辑结束=================================

                        //  满足 isBackBill 时不做温层校验和拦截提示
                        if (RegexTool.isBackBill(waybillNo, TaskUnloadScanActivity.this)) {
                            // Back bills skip both the temperature and the intercept checks and
                            // finish without a notice.
                            return;
                        }
                        //  温层变化校验
                        if (!TextUtils.isEmpty(oldTemperatureRangeCode) && !TextUtils.isEmpty(newTemperatureRangeCode)) {
                            // The check runs only when both the old and the new code are present.
                            if (!newTemperatureRangeCode.equals(oldTemperatureRangeCode)) {
                                //  温层不相同的情况下，如果非纯常，纯冷
                                if (!((BusinessArrayList.levelypeIdsChang.contains(oldTemperatureRangeCode)
                                        || BusinessArrayList.levelypeIdsCang.contains(oldTemperatureRangeCode))
                                        && (BusinessArrayList.levelypeIdsChang.contains(newTemperatureRangeCode)
                                        || BusinessArrayList.levelypeIdsCang.contains(newTemperatureRangeCode)))) {
                                    // Reached when the code changed and the old and new codes are
                                    // not both in the combined levelypeIdsChang and
                                    // levelypeIdsCang lists. Example: both codes in
                                    // levelypeIdsChang, or one in each list, gives no warning; a
                                    // code outside both lists triggers it.
                                    isScan = false;
                                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                    // The waybill travels with the dialog so dialogOnclick can run
                                    // interceptAlert once the notice is confirmed.
                                    CustomDialog.showDialogDiyMessage("温层发生变化",
                                            getString(R.string.rational_btn),
                                            TaskUnloadScanActivity.this, mTemperatureRangeChange, waybill);
                                    return;
                                }
                            }
                        }

                        //  异常拦截提示
                        interceptAlert(waybill);
                    } else {
                        // A server rejection leaves all local state unchanged and shows the server
                        // message.
                        isScan = true;
                        String message = responseBaseEntity.getMsg();
                        if (message == null || message.length() == 0) {
                            message = response;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("TaskUnloadScanActivity  扫描数据进行提交，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });

    }

    /**
     * Only RESULT_OK triggers work. Returns from binding or repeal rebuild the lists from the
     * local tables; a return from the tray detail screen also warns about the coldChainCount
     * pieces that need refrigerant.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) return;
        if (mRepealScanReq == requestCode) {
            runOnUiThread(() -> refreshShowRecyclerView(true));
        } else if (mBindTrayReq == requestCode) {
            runOnUiThread(() -> refreshShowRecyclerView(true));
        } else if (mUnloadTray == requestCode) {
            runOnUiThread(() -> {
                refreshShowRecyclerView(true);
                // The refrigerant notice pauses scanning until mToastShow is confirmed.
                if (data != null && data.hasExtra("coldChainCount")) {
                    int coldChainCount = data.getIntExtra("coldChainCount", 0);
                    if (coldChainCount > 0) {
                        isScan = false;
                        String diyMessage = String.format("笼车内有 %d 件货物需加冷媒，请注意去处理！", coldChainCount);
                        CustomDialog.showDialogDiyMessage(diyMessage, getString(R.string.rational_btn), TaskUnloadScanActivity.this, mToastShow);
                    }
                }
            });
        }
    }

    /**
     * 拆托（物资绑定）
     * @param unbinderMaterialNo 拆分物资编码
     * @param isAgainTray 拆托成功后是否再次触发托盘上传
     * @param currentTrayModel 当前的托盘信息
     */
    private void uploadUnbindTray(String unbinderMaterialNo, boolean isAgainTray, TrayInfoModel currentTrayModel) {
        // Unbinds a tray or material on the server, passing the plans that hold the material
        // locally, or all car lines. Success marks the material as scanned and, when isAgainTray
        // is set, reopens tray scanning; failure shows the server message.
        String body;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            QueryTrayInfoReq tray = new QueryTrayInfoReq();
            tray.setTrayNo(unbinderMaterialNo);
            tray.setOrgCode(mOrgCode);
            tray.setOrgName(mOrgName);
            tray.setTime(SystemClockUtils.getInstance().getServerTime());
            tray.setCreator(mLoginName);
            tray.setGenerateMaterialScan(true);
            // dispatchListByMaterialNo falls back to all plans' car lines when no local row names
            // the material.
            tray.setDispatchList(dispatchListByMaterialNo(unbinderMaterialNo));
            tray.setScanEquipmentNo(mMobileSN);
            body = JsonUtils.toJson(tray);
        } catch (Exception e) {
            Log.e(String.format("TaskUnloadScanActivity 拆托:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.unbindTrayDetail, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String res) {
                try {
                    // Parsed with a Gson that sets a date format and with an inline token, since
                    // the result is a plain string.
                    ResponseBaseEntity<String> baseResult = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(res, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (baseResult.isSuccess()) {
                        soundSucceed();
                        updateMaterialTask(currentTrayModel);
                        if (isAgainTray) {//拆托后再次进入托盘上传
                            trayScanWaybill(null);
                        }
                    } else {
                        String showMessage = baseResult.getMsg();
                        if (showMessage == null || showMessage.length() == 0)
                            showMessage = res;
                        soundToastError(showMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 拆托，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Runs after every response, parsed or not, but not on transport failure. It
                    // empties the shared tray list, which the tray model may also reference.
                    mTrayInfoWaybillNoList.clear();
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    //刷新物资或者托盘扫描状态
    private void updateMaterialTask(TrayInfoModel currentTrayModel) {
        // Marks a tray as an arrived, scanned material. The map entry is reused when present;
        // otherwise a new one is built from the tray's type and supplier. With no local rows it is
        // saved under every plan, otherwise the existing rows are updated, and then the list is
        // refreshed.
        String trayNo = currentTrayModel.getTrayNo();
        MaterialSupplies supplies = null;
        if (mMaterialMap.containsKey(trayNo)) {
            supplies = mMaterialMap.get(trayNo);
        }
        if (supplies == null) {
            supplies = new MaterialSupplies();
            supplies.setMaterialNo(trayNo);
            supplies.setTypeName(currentTrayModel.getTypeName());
            supplies.setTypeCode(currentTrayModel.getTypeCode());
            supplies.setSupplierName(currentTrayModel.getSupplierName());
        }
        supplies.setScanState(1);
        supplies.setArriveScanPiece(1);
        List<MaterialSupplies> message = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, currentTrayModel.getTrayNo());
        if (message == null || message.isEmpty()) {
            for (TaskDispatchPlan taskDispatchPlan : mDispatchListInfo) {
                PdaTaskDispatchMaterialScanDB.saveMaterialScan(taskDispatchPlan, supplies);
            }
        } else {
            PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(message, mOrgCode, 1);
        }
        refreshMaterialRecyclerView(supplies);
    }

    /**
     * 上传托盘扫描
     * @param currentTrayModel 当前的托盘信息
     */
    private void uploadTrayScan(TrayInfoModel currentTrayModel) {
        // Uploads every bound sub of a tray in one call, with unbinding requested. The next org is
        // curNextOrgCode, set by checkTrayHewb or queryTrayInfoBatch. On success
        // updateDispatchTask writes the returned waybills and subs locally, and then the tray
        // material is marked scanned.
        String body;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TaskTrayUploadReq taskTray = new TaskTrayUploadReq();
            taskTray.setTrayNo(currentTrayModel.getTrayNo());
            // The first plan supplies the platform number.
            taskTray.setBalconyNo(mDispatchListInfo.get(0).getPlatformNo());
            taskTray.setDispatchList(mTaskDispatchCarLineList);
            taskTray.setLoaderList(mScanStevedoreList);
            taskTray.setScanEquipmentNo(mMobileSN);
            taskTray.setScanOperatorNo(mLoginCode);
            taskTray.setScanOperatorName(mLoginName);
            taskTray.setCurrentOrgCode(mOrgCode);
            taskTray.setCurrentOrgName(mOrgName);
            taskTray.setNextOrgCode(currentTrayModel.getCurNextOrgCode());
            taskTray.setNextOrgName(currentTrayModel.getCurNextOrgName());
            taskTray.setScanTime(SystemClockUtils.getInstance().getServerTime());
            taskTray.setDataSource("PDA");
            taskTray.setUnBind(true);
            // Repeated sub numbers are dropped, keeping first-seen order.
            List<String> subEwbNoList = new ArrayList<>();
            for (TrayWaybillInfo itemInfo : currentTrayModel.getWaybillNos()) {
                String subWaybillNo = itemInfo.getHewbNo();
                if (!subEwbNoList.contains(subWaybillNo)) subEwbNoList.add(subWaybillNo);
            }
            taskTray.setSubEwbNoList(subEwbNoList);
            body = JsonUtils.toJson(taskTray);
        } catch (Exception e) {
            Log.e(String.format("TaskUnloadScanActivity 物资批量上传:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTaskDispatchTrayHewbScan, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String res) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<List<TaskDispatchWaybill>> baseResult = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(res, new TypeToken<ResponseBaseEntity<List<TaskDispatchWaybill>>>() {
                    }.getType());
                    if (baseResult.isSuccess()) {
                        List<TaskDispatchWaybill> result = baseResult.getResult();
                        updateDispatchTask(result, currentTrayModel);
                        updateMaterialTask(currentTrayModel);
                    } else {
                        String showMessage = baseResult.getMsg();
                        if (showMessage == null || showMessage.length() == 0)
                            showMessage = res;
                        soundToastError(showMessage);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Runs after every response, parsed or not: scanning resumes and the shared
                    // tray list is emptied.
                    isScan = true;
                    mTrayInfoWaybillNoList.clear();
                }
            }
        });
    }

    /**
     * 批量撤销托盘扫描
     * @param currentTrayModel 当前的托盘信息
     */
    private void uploadTrayRepealScan(TrayInfoModel currentTrayModel) {
        // Reverses a tray's unload on the server. On success each bound sub is reset to scan state
        // 0 locally and removed from the session list, and then the lists are rebuilt.
        String body;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TaskTrayUploadReq taskTray = new TaskTrayUploadReq();
            taskTray.setTrayNo(currentTrayModel.getTrayNo());
            taskTray.setBalconyNo(mDispatchListInfo.get(0).getPlatformNo());
            taskTray.setDispatchList(mTaskDispatchCarLineList);
            taskTray.setLoaderList(mScanStevedoreList);
            taskTray.setScanEquipmentNo(mMobileSN);
            taskTray.setScanOperatorNo(mLoginCode);
            taskTray.setScanOperatorName(mLoginName);
            taskTray.setCurrentOrgCode(mOrgCode);
            taskTray.setCurrentOrgName(mOrgName);
            taskTray.setScanTime(SystemClockUtils.getInstance().getServerTime());
            taskTray.setDataSource("PDA");
            List<String> subEwbNoList = new ArrayList<>();
            for (TrayWaybillInfo itemInfo : currentTrayModel.getWaybillNos()) {
                String subWaybillNo = itemInfo.getHewbNo();
                if (!subEwbNoList.contains(subWaybillNo)) subEwbNoList.add(subWaybillNo);
            }
            taskTray.setSubEwbNoList(subEwbNoList);
            body = JsonUtils.toJson(taskTray);
        } catch (Exception e) {
            Log.e(String.format("TaskUnloadScanActivity 撤销扫描:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadRepealTrayBatch, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String res) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<String> baseResult = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(res, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (baseResult.isSuccess()) {
                        List<TaskDispatchHewb> resultList = new ArrayList<>();
                        for (TrayWaybillInfo itemInfo : currentTrayModel.getWaybillNos()) {
                            TaskDispatchHewb dispatchHewb = new TaskDispatchHewb();
                            String subWaybillNo = itemInfo.getHewbNo();
                            dispatchHewb.setSubWaybillNo(subWaybillNo);
                            resultList.add(dispatchHewb);
                            mUnloadWaybillHewbList.remove(subWaybillNo);//撤销成功，移除已卸车子单
                        }
                        // Rows are matched by sub number only, across all plans.
                        PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanStateList(mDispatchListInfo, resultList, 0);
                        refreshShowRecyclerView(true);
                    } else {
                        String showMessage = baseResult.getMsg();
                        if (showMessage == null || showMessage.length() == 0)
                            showMessage = res;
                        soundToastError(showMessage);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 撤销扫描拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    isScan = true;
                }
            }
        });
    }

    //更新线路计划扫描状态
    private void updateDispatchTask(List<TaskDispatchWaybill> waybillRequestList, TrayInfoModel trayInfoModel) {
        // Stores the waybills and subs the server accepted. Entries whose dispatch number is not
        // loaded here, or that have no sub numbers, are skipped. Missing waybill rows are saved
        // and mapped; each sub row is updated to state 1 or inserted with scanStatus 2 and added
        // to the session list. A null list only plays the error sound, and the caller's finally
        // re-enables scanning.
        if (waybillRequestList == null) {
            soundError();
            return;
        }
        for (TaskDispatchWaybill waybillRequest : waybillRequestList) {
            String dispatchNo = waybillRequest.getDispatchNo();
            if (!mTaskDispatchPlanMap.containsKey(dispatchNo)) continue;
            TaskDispatchPlan dispatchPlan = mTaskDispatchPlanMap.get(dispatchNo);
            if (dispatchPlan == null) continue;
            List<String> hewbNoList = waybillRequest.getSubWaybillNoList();
            if (hewbNoList == null || hewbNoList.isEmpty())
                continue;//无子单时跳过
            TaskDispatchWaybill waybillRequestResult = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(dispatchPlan, waybillRequest.getWaybillNo());
            if (waybillRequestResult == null) {
                PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(dispatchPlan, waybillRequest);
                mWaybillNoMap.put(waybillRequest.getWaybillNo(), waybillRequest);
            }
            for (String subWaybillNo : hewbNoList) {
                TaskDispatchHewb dispatchHewb = new TaskDispatchHewb();
                dispatchHewb.setDispatchNo(dispatchPlan.getDispatchNo());
                dispatchHewb.setCarLine(dispatchPlan.getLineName());
                dispatchHewb.setTrayNum("");
                dispatchHewb.setScanData(subWaybillNo);
                dispatchHewb.setSubWaybillNo(subWaybillNo);
                dispatchHewb.setFrontOrgCode(waybillRequest.getPriorOrgCode());
                dispatchHewb.setFrontOrgName(waybillRequest.getPriorOrgName());
                TaskDispatchHewb queryDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(dispatchPlan, subWaybillNo);
                if (queryDispatchHewb != null) {
                    PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(dispatchPlan, dispatchHewb, 1);
                } else {
                    dispatchHewb.setScanStatus(2);
                    PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(dispatchPlan, waybillRequest, dispatchHewb);
                }
                mUnloadWaybillHewbList.add(subWaybillNo);
            }
        }
        // mPreTemperatureRangeCode is only read here. A tray without a code never warns.
        String presentTemperatureRangeCode = mPreTemperatureRangeCode;
        // The last temperature is read before refreshShowRecyclerView, which may change it.
        String currentTemperatureRangeCode = trayInfoModel.getTemperatureRangeCode();
        refreshShowRecyclerView(true);
        // Warns only when both codes exist, differ, and RegexTool.isSameTemperature does not treat
        // them as matching. This dialog carries no waybill, so confirming it just resumes
        // scanning.
        if (!TextUtils.isEmpty(presentTemperatureRangeCode)
                && !TextUtils.isEmpty(currentTemperatureRangeCode)
                && !currentTemperatureRangeCode.equals(presentTemperatureRangeCode)
                && !RegexTool.isSameTemperature(mPreTemperatureRangeCode, currentTemperatureRangeCode)) {
            isScan = false;
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), TaskUnloadScanActivity.this, mTemperatureRangeChange);
        } else {
            soundSucceed();
        }
    }

	/**
	 * 校验卸车完成
	 */
	private void checkUnloadingFinish() {
		// Totals the screen's state before finishing. Waybills with handover pieces add those
		// pieces and any positive diffPiece; waybills without them add their scanned pieces.
		// Materials with sendScanPiece above 0 count as sent, and also as arrived when scanned;
		// all others count as unsent. With every total at zero a plain confirmation appears;
		// otherwise a summary dialog opens, and its submit button uploads completion.
		isScan = false;
		int scanWaybillPiece = 0;
		int scanHandoverPiece = 0;
		int unArrivalPiece = 0;
		for (TaskDispatchWaybill dispatchWaybill : mUnloadWaybillScanList) {
			int sendPiece = dispatchWaybill.getScanPiece();
			int arrivalPiece = dispatchWaybill.getUnloadingHandoverPiece();
			if (arrivalPiece > 0) {
				// 存在交接件数，累计交接件数和差异件数
				scanHandoverPiece += dispatchWaybill.getUnloadingHandoverPiece();
				int tmpUnArrivalPiece = dispatchWaybill.getDiffPiece();
				if (tmpUnArrivalPiece > 0) {
					unArrivalPiece += tmpUnArrivalPiece;
				}
			} else {
				scanWaybillPiece += sendPiece;
			}
		}
		int scanUnSendMaterialCount = 0;
		int scanSendMaterialCount = 0;
		int scanArrivalMaterialCount = 0;
		for (MaterialSupplies materialSupplies : mScanMaterialInfoList) {
			int sendPiece = materialSupplies.getSendScanPiece();
			int arrivalPiece = materialSupplies.getScanState();
			if (sendPiece > 0) {
				scanSendMaterialCount += 1;
				if (arrivalPiece > 0) {
					scanArrivalMaterialCount += 1;
				}
			} else {
				scanUnSendMaterialCount += 1;
			}
		}
		// scanArrivalMaterialCount is left out of this test because it can only be non-zero when
		// scanSendMaterialCount is.
		if (scanHandoverPiece == 0 && scanWaybillPiece == 0 && unArrivalPiece == 0 && scanSendMaterialCount == 0 && scanUnSendMaterialCount == 0) {
			CustomDialog.showDialogDiyTwoMessage("确认卸车完成？", getString(R.string.confirm), getString(R.string.cancel), this, mUnloadFinish);
		} else {
			View layout_view = LayoutInflater.from(this).inflate(R.layout.dialog_task_unload_finish, null, false);
			// Row count for the dialog height: 2 base rows, plus 1 for each section and each row
			// shown, up to 8.
			double dialogHeightCount = 2.0;
			// 运单
			TextView waybillTitleTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_waybill_label);
			LinearLayout waybillArrivalLayout = layout_view.findViewById(R.id.dialog_task_unload_finish_waybill_send_layout);
			LinearLayout waybillUnArrivalLayout = layout_view.findViewById(R.id.dialog_task_unload_finish_waybill_un_send_layout);
			TextView waybillArrivalPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_send_piece_tv);
			TextView waybillUnArrivalReasonTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_un_arrival_piece_tv);
			TextView waybillUnArrivalPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_un_send_piece_tv);
			TextView waybillUnArrivalHandoverPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_arrival_piece_tv);
			// 物资
			TextView materialTitleTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_label);
			LinearLayout materialArrivalLayout = layout_view.findViewById(R.id.dialog_task_unload_finish_material_send_layout);
			LinearLayout materialUnArrivalLayout = layout_view.findViewById(R.id.dialog_task_unload_finish_material_un_send_layout);
			TextView materialArrivalPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_send_piece_tv);
			TextView materialArrivalHandoverPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_arrival_piece_tv);
			TextView materialUnArrivalPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_un_send_piece_tv);
			TextView materialUnArrivalHandoverPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_un_send_arrival_piece_tv);
			if (scanHandoverPiece == 0 && unArrivalPiece == 0 && scanWaybillPiece == 0) {
				waybillTitleTextView.setVisibility(View.GONE);
				waybillArrivalLayout.setVisibility(View.GONE);
				waybillUnArrivalLayout.setVisibility(View.GONE);
			} else {
				dialogHeightCount += 1.0;
				if (scanHandoverPiece == 0 && unArrivalPiece == 0) {
					waybillArrivalLayout.setVisibility(View.GONE);
				} else {
					dialogHeightCount += 1;
					waybillArrivalPieceTextView.setText(String.valueOf(scanHandoverPiece));
					waybillUnArrivalReasonTextView.setText(String.valueOf(unArrivalPiece));
					waybillArrivalLayout.setVisibility(View.VISIBLE);
				}
				if (scanWaybillPiece == 0) {
					waybillUnArrivalLayout.setVisibility(View.GONE);
				} else {
					dialogHeightCount += 1;
					waybillUnArrivalPieceTextView.setText(String.valueOf(scanWaybillPiece));
					waybillUnArrivalHandoverPieceTextView.setText(String.valueOf(scanWaybillPiece));
					waybillUnArrivalLayout.setVisibility(View.VISIBLE);
				}
			}
			// 物资
			if (scanSendMaterialCount == 0 && scanArrivalMaterialCount == 0 && scanUnSendMaterialCount == 0) {
				materialTitleTextView.setVisibility(View.GONE);
				materialArrivalLayout.setVisibility(View.GONE);
				materialUnArrivalLayout.setVisibility(View.GONE);
			} else {
				dialogHeightCount += 1.0;
				materialTitleTextView.setVisibility(View.VISIBLE);
				if (scanSendMaterialCount == 0 && scanArrivalMaterialCount == 0) {
					materialArrivalLayout.setVisibility(View.GONE);
				} else {
					materialArrivalLayout.setVisibility(View.VISIBLE);
					dialogHeightCount += 1;
					materialArrivalPieceTextView.setText(String.valueOf(scanSendMaterialCount));
					materialArrivalHandoverPieceTextView.setText(String.valueOf(scanArrivalMaterialCount));
				}
				if (scanUnSendMaterialCount == 0) {
					materialUnArrivalLayout.setVisibility(View.GONE);
				} else {
					dialogHeightCount += 1;
					materialUnArrivalPieceTextView.setText(String.valueOf(scanUnSendMaterialCount));
					materialUnArrivalHandoverPieceTextView.setText(String.valueOf(scanUnSendMaterialCount));
					materialUnArrivalLayout.setVisibility(View.VISIBLE);
				}
			}
			// 根据当前展示的行数计算dialog的高度，最多按8行计算
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Example: a 1600-pixel screen gives a base of 720; a waybill section with both rows
			// and no materials counts 5 rows, so the height is 720 × 5 / 8 = 450.
			int heightBase = (int) (dm.heightPixels * 0.45);
			if (dialogHeightCount < 8) {
				heightBase = (int) (heightBase * (dialogHeightCount / 8));
			}
			// Any older dialog is closed first, so only one summary exists at a time.
			if (mShowUnloadFinishDialog != null && mShowUnloadFinishDialog.isShowing()) {
				mShowUnloadFinishDialog.dismiss();
				mShowUnloadFinishDialog = null;
			}
			// dialog
			mShowUnloadFinishDialog = new CustomCargoDialog(this, (int) (dm.widthPixels * 0.8), heightBase, layout_view, R.style.DialogTheme, 1);
			// Not cancellable, so only its two buttons close it and restore scanning.
			mShowUnloadFinishDialog.setCancelable(false);
			mShowUnloadFinishDialog.setCanceledOnTouchOutside(false);
			mShowUnloadFinishDialog.show();

			// 取消
			layout_view.findViewById(R.id.dialog_task_unload_finish_cancel_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isScan = true;
					if (mShowUnloadFinishDialog != null) {
						mShowUnloadFinishDialog.dismiss();
						mShowUnloadFinishDialog = null;
					}
				}
			});

			// 提交
			layout_view.findViewById(R.id.dialog_task_unload_finish_submit_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isScan = true;
					// 关闭dialog
					if (mShowUnloadFinishDialog != null) {
						mShowUnloadFinishDialog.dismiss();
						mShowUnloadFinishDialog = null;
					}
					// 上传完成卸车
					uploadUnloadingFinish();
				}
			});
		}
	}

	/**
	 * 上传完成卸车
	 */
	private void uploadUnloadingFinish() {
		// Posts the dispatch numbers of all plans together with the org code. On success each
		// plan's local rows are deleted, and the menu is brought forward with CLEAR_TOP before
		// this screen finishes. On failure the local data stays for a retry.
		String jsonBody;
		try {
			showProgressDialog(getString(R.string.upload_data_title));
			Map<String, Object> uploadData = new HashMap<>();
			List<String> dispatchNoList = new ArrayList<>();
			for (TaskDispatchPlan dispatchPlan : mDispatchListInfo) {
				dispatchNoList.add(dispatchPlan.getDispatchNo());
			}
			uploadData.put("dispatchNoList", dispatchNoList);
			uploadData.put("currentOrgCode", mOrgCode);
			jsonBody = JsonUtils.toJson(uploadData);
		} catch (Exception e) {
			Log.e(String.format("TaskUnloadScanActivity 卸车完成:%s", e.toString()));
			soundToastError("系统异常，请联系管理员");
			isScan = true;
			return;
		}
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadingFinish, jsonBody, new OkHttpResponseCallback() {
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
					GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm");
					Gson gson = gsonBuilder.create();
					TypeToken<ResponseBaseEntity<String>> typeToken = new TypeToken<ResponseBaseEntity<String>>() {
					};
					ResponseBaseEntity<String> result = gson.fromJson(response, typeToken.getType());
					if (result.isSuccess()) {
						for (TaskDispatchPlan dispatchPlan : mDispatchListInfo) {
							clearHistoryData(dispatchPlan);
						}
						Intent intent = new Intent(TaskUnloadScanActivity.this, MenuFragmentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						backFinish();
					} else {
						String errorMsg = result.getMsg();
						if (errorMsg == null || errorMsg.length() == 0) {
							errorMsg = response;
						}
						soundToastError(errorMsg);
						isScan = true;
					}
				} catch (Exception e) {
					Log.e(String.format("TaskUnloadScanActivity 卸车完成，数据解析失败:%s", e.toString()));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}

	/**
	 * 问题件扫描
	 */
	private void startProblemScan() {
		Intent intent = new Intent(TaskUnloadScanActivity.this, ProblemReportQualityScanActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared session list so a later unload screen does not see this session's
		// codes.
		mUnloadWaybillHewbList.clear();
	}

	/**
	 * 获取温区
	 */
	private String getTemperature() {
		// Returns the temperature of the last accepted code. A back bill gives null, and a loaded
		// waybill gives its own code unless its product is a return. For a waybill that is not
		// loaded, the local sub row for that code is used; null comes back when nothing matches.
		String cuttentScanValue = null;
		String waybillNo;
		// 根据最后扫描的code获取温区
		if (!BusinessArrayList.mScanSequenceList.isEmpty()) {
			cuttentScanValue = BusinessArrayList.mScanSequenceList.getLast();
			if (!RegexTool.isBackBill(cuttentScanValue, this)) {
				waybillNo = VerifyBarCodeUtils.getWaybillNo(cuttentScanValue);
				// 查询当前调度单中是否包含此运单
				TaskDispatchWaybill dispatchWaybill = mWaybillNoMap.get(waybillNo);
				if (dispatchWaybill == null) {
					// 包裹码查询
					TaskDispatchHewb taskDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, cuttentScanValue);
					if (taskDispatchHewb != null) {
						return taskDispatchHewb.getTemperatureRangeCode();
					}
				} else {
					if (!ProductType.PRODUCT_TYPE_RETURN.getCode().equals(dispatchWaybill.getProductTypeCode())) {
						return dispatchWaybill.getTemperatureRangeCode();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 拦截提醒
	 */
	private void interceptAlert(TaskDispatchWaybill taskDispatchWaybill) {
		// Shows an intercept notice once per waybill object. isScanSon is set as the marker, so
		// later pieces of the same waybill just get the normal product sound. The notice says
		// either that the sender site has requested a return or that it has started an
		// interception and the goods must wait for a release notice.
		if (taskDispatchWaybill == null) {
			return;
		}
		String waybillNoTag = taskDispatchWaybill.getTag();
		if (RegexTool.isIntercept(waybillNoTag) && !taskDispatchWaybill.isScanSon()) {
			taskDispatchWaybill.setScanSon(true);
			String showMessage = String.format("寄件网点已发起退货申请， 请将%s发往分拨自提部进行签收", taskDispatchWaybill.getWaybillNo());
			if (RegexTool.isInterceptNotice(waybillNoTag)) {
				showMessage = String.format("寄件网点发起了拦截，%s请等待放货通知再进行操作", taskDispatchWaybill.getWaybillNo());
			}
			soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
			isScan = false;
			CustomDialog.showDialogDiyMessage(showMessage, getString(R.string.rational_btn), this, mIntercept);
		} else {
			soundToneByProduct(taskDispatchWaybill.getTemperatureRangeCode());
		}
	}

	/**
	 * 构建卸车任务信息
	 */
	private List<TaskDispatchCarLine> getTaskDispatch() {
		// One car line per plan, in list order; the result is stored in mTaskDispatchCarLineList
		// at the end of the download and sent as the fallback dispatch list.
		List<TaskDispatchCarLine> dispatchCarLineList = new ArrayList<>();
		for (TaskDispatchPlan dispatchPlan : mDispatchListInfo) {
			TaskDispatchCarLine taskDispatchCarLine = new TaskDispatchCarLine();
			taskDispatchCarLine.setCarLine(dispatchPlan.getLineName());
			taskDispatchCarLine.setDispatchNo(dispatchPlan.getDispatchNo());
			taskDispatchCarLine.setLicensePlate(dispatchPlan.getLicensePlate());
			taskDispatchCarLine.setFrontNextOrgList(dispatchPlan.getFrontNextOrgList());
			dispatchCarLineList.add(taskDispatchCarLine);
		}
		return dispatchCarLineList;
	}

	/**
	 * 显示tabScan
	 *
	 * @param showIndex tab index（从零开始）
	 */
	private void showTabScan(int showIndex) {
		// Index 0 shows waybills; any other value shows materials.
		Drawable showDrawable = this.getResources().getDrawable(R.drawable.bg_btn_green_no_radius);
		Drawable noShowDrawable = this.getResources().getDrawable(R.drawable.bg_btn_no_radius);
		if (showIndex == 0) {
			mScanWaybillLayout.setVisibility(View.VISIBLE);
			mScanMaterialLayout.setVisibility(View.GONE);
			mScanWaybillPieceBtn.setBackground(showDrawable);
			mScanMaterialPieceBtn.setBackground(noShowDrawable);
			mScanWaybillPieceBtn.setTextColor(this.getResources().getColor(R.color.colorWhite));
			mScanMaterialPieceBtn.setTextColor(this.getResources().getColor(R.color.color_black));
		} else {
			mScanWaybillLayout.setVisibility(View.GONE);
			mScanMaterialLayout.setVisibility(View.VISIBLE);
			mScanWaybillPieceBtn.setBackground(noShowDrawable);
			mScanMaterialPieceBtn.setBackground(showDrawable);
			mScanWaybillPieceBtn.setTextColor(this.getResources().getColor(R.color.color_black));
			mScanMaterialPieceBtn.setTextColor(this.getResources().getColor(R.color.colorWhite));
		}
	}

	/**
	 * 根据物资码查询扫描记录
	 */
	private boolean checkMaterialScan(String materialNo) {
		// True when any local row returned by the three-argument query with 1 has scanState 1 or
		// arriveScanPiece 1.
		List<MaterialSupplies> checkMaterialInfoList = PdaTaskDispatchMaterialScanDB
				.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, materialNo, 1);
		if (checkMaterialInfoList != null && !checkMaterialInfoList.isEmpty()) {
			for (MaterialSupplies materialSupplies : checkMaterialInfoList) {
				int scanState = materialSupplies.getScanState();
				int arrivalState = materialSupplies.getArriveScanPiece();
				if (scanState == 1 || arrivalState == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 请求物资信息
	 *
	 * @param materialNo      请求码
	 * @param isTraySign      是否是托盘标签
	 * @param originalScanStr 原始扫描数据
	 */
	private void queryMaterialInfo(String materialNo, boolean isTraySign, String originalScanStr) {
		// Queries a code's material details. A tray code whose current org, or org when the
		// current one is empty, is this org opens tray scanning. A material carrying a sub number
		// must be scanned through its WT-prefixed task number instead. Otherwise the raw scan is
		// attached and the material is uploaded.
		String jsonBody;
		try {
			isScan = false;
			showProgressDialog(getString(R.string.query_data_title));
			// 请求数据
			MaterialsScanReq mScanQuery = new MaterialsScanReq();
			mScanQuery.setScanData(materialNo);
			mScanQuery.setCurrentOrgCode(mOrgCode);
			jsonBody = JsonUtils.toJson(mScanQuery);
		} catch (Exception e) {
			hideProgressDialog();
			Log.e(String.format("TaskUnloadScanActivity 物资信息查询:%s", e.toString()));
			soundToastError("系统异常，请联系管理员");
			isScan = true;
			return;
		}
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryMaterialDetails, jsonBody, new OkHttpResponseCallback() {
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
					ResponseBaseEntity<MaterialSupplies> result = GsonUtils.fromJson(response, mMaterialSuppliesType);
					if (result.isSuccess()) {
						MaterialSupplies suppliesData = result.getResult();
						if (suppliesData != null) {
							// 是否是本机构的托盘标签码
							String cuttentOrgCode = suppliesData.getCurrentOrgCode();
							String tmpOrgCode = suppliesData.getOrgCode();
							// Example: an empty currentOrgCode and an orgCode equal to mOrgCode
							// count as this org's tray.
							if (isTraySign && mOrgCode.equals(TextUtils.isEmpty(cuttentOrgCode) ? tmpOrgCode : cuttentOrgCode)) {
								trayScanWaybill(materialNo);
							} else {
								// 存在分运单号时提示扫描WT开头任务号
								if (!TextUtils.isEmpty(suppliesData.getSubWaybillNo())) {
									soundToastError("请扫描WT开头任务号");
									isScan = true;
								} else {
									suppliesData.setOriginalData(originalScanStr);
									uploadMaterialScan(suppliesData);
								}
							}
						} else {
							// 没有查询到数据
							soundToastError(String.format("暂无查询到%s物资信息", materialNo));
							isScan = true;
						}
					} else {
						String errorMsg = result.getMsg();
						if (errorMsg == null || errorMsg.length() == 0) {
							errorMsg = response;
						}
						soundToastError(errorMsg);
						isScan = true;
					}
				} catch (Exception e) {
					Log.e(String.format("TaskUnloadScanActivity 查询物资信息，数据解析失败:%s", e.toString()));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}

    //物资扫描数据上传
    private void uploadMaterialScan(MaterialSupplies materialDetails) {
        // Uploads a material scan to the same endpoint as waybill pieces, along with the plans
        // that hold the material. On success the map object is reused, marked scanned and arrived,
        // and then saved under every plan or updated. The material is then added to the list, and
        // the material tab is shown.
        String jsonString;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            DispatchScanReq request = new DispatchScanReq();

            String scanData = materialDetails.getMaterialNo();
            request.setScanData(scanData);

            String transferNo = materialDetails.getPackageTaskNo();
            if (!TextUtils.isEmpty(transferNo))
                request.setPackageTaskNo(transferNo);

            request.setCurrentOrgCode(mOrgCode);
            request.setCurrentOrgName(mOrgName);
            request.setScanOperatorName(mLoginName);
            request.setScanOperatorNo(mLoginCode);
            request.setScanEquipment(mMobileSN);
            request.setScanTime(SystemClockUtils.getInstance().getServerTime());
            request.setLoaderList(mScanStevedoreList);

            List<TaskDispatchCarLine> scanDispatch = dispatchListByMaterialNo(scanData);
            request.setDispatchNoList(scanDispatch);

            request.setOriginalData(materialDetails.getOriginalData());

            jsonString = JsonUtils.toJson(request);
        } catch (Exception e) {
            // A failure while building the request is only logged; no message is shown.
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("TaskUnloadScanActivity  物资扫描数据提交，失败:%s", e.getMessage()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadScanWaybill, jsonString, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TaskLoadScanSubmitResult> baseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                    }.getType());
                    if (baseEntity.isSuccess()) {
                        //获取扫描物资
                        MaterialSupplies supplies = materialDetails;
                        //物资单号
                        String materialNo = supplies.getMaterialNo();
                        //获取物资转运单号
                        String transferNo = supplies.getPackageTaskNo();
                        //列表中已有该物资时使用已有对象
                        if (mMaterialMap.containsKey(materialNo)) {
                            // The package task number is copied over only when the scan supplied
                            // one.
                            supplies = mMaterialMap.get(materialNo);
                            if (supplies != null && !TextUtils.isEmpty(transferNo))
                                supplies.setPackageTaskNo(transferNo);
                        }
                        //更新扫描状态
                        supplies.setScanState(1);//状态为1 已扫描
                        supplies.setArriveScanPiece(1);//件数为1

                        //根据物资单号在调度单物资关联表中获取所有数据
                        List<MaterialSupplies> materialSupplies = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, materialNo);
                        if (materialSupplies == null || materialSupplies.isEmpty()) {
                            //关联表中无数据时，为每个调度单保存物资扫描数据
                            for (TaskDispatchPlan dispatchInfo : mDispatchListInfo) PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchInfo, supplies);
                        } else {
                            //更新状态
                            PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(materialSupplies, mOrgCode, 1);
                        }

                        //列表中加入该物资
                        refreshMaterialRecyclerView(supplies);

                        //开启物资扫描界面
                        showTabScan(1);
                        soundSucceed();
                    } else {
                        String errMsg = baseEntity.getMsg();
                        if (errMsg == null || errMsg.length() == 0) errMsg = result;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity  物资扫描数据提交，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Runs after every response, so the progress dialog hides and scanning
                    // resumes.
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /***
     * 显示已扫描的物资列表
     * @param scanSupplies
     */
    private void refreshMaterialRecyclerView(MaterialSupplies scanSupplies) {
        // Replaces the list item for this material, found through the map, then re-sorts the whole
        // list without front insertion.
        String materialNo = scanSupplies.getMaterialNo();
        if (mMaterialMap.containsKey(materialNo)) {
            MaterialSupplies supplies = mMaterialMap.get(materialNo);
            mScanMaterialInfoList.remove(supplies);
        }
        mScanMaterialInfoList.add(scanSupplies);
        mMaterialMap.put(materialNo, scanSupplies);
        //颜色排序
        showMaterialColorSort(mScanMaterialInfoList, false);
        mMaterialAdapter.notifyDataSetChanged();
        refreshMaterialWeightVol();
    }

    //物资Id在调度表中的所有调度单
    private List<TaskDispatchCarLine> dispatchListByMaterialNo(String materialId) {
        // Builds car lines for the plans whose local material rows contain the code; when there
        // are none, all car lines are returned.
        List<MaterialSupplies> taskDispatchMaterialScans = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, materialId);
        if (taskDispatchMaterialScans != null && !taskDispatchMaterialScans.isEmpty()) {
            List<TaskDispatchCarLine> dispatchList = new ArrayList<>();
            TaskDispatchCarLine dispatchInfo;
            for (MaterialSupplies scan : taskDispatchMaterialScans) {
                String dispatchNo = scan.getDispatchNo();
                //调度单
                TaskDispatchPlan dispatchPlan = mTaskDispatchPlanMap.get(dispatchNo);
                if (dispatchPlan != null) {
                    dispatchInfo = new TaskDispatchCarLine();
                    dispatchInfo.setCarLine(dispatchPlan.getLineName());
                    dispatchInfo.setDispatchNo(dispatchPlan.getDispatchNo());
                    dispatchInfo.setLicensePlate(dispatchPlan.getLicensePlate());
                    dispatchInfo.setFrontNextOrgList(dispatchPlan.getFrontNextOrgList());
                    dispatchList.add(dispatchInfo);
                }
            }
            if (!dispatchList.isEmpty()) return dispatchList;
        }
        return mTaskDispatchCarLineList;
    }

    /* 跳转问题件 */
    private void starTaskUnloadProblemShipment(TaskDispatchWaybill problem) {
        // The waybill is passed as the "problem" extra.
        Intent intent = new Intent(TaskUnloadScanActivity.this, TaskUnloadProblemShipmentActivity.class);
        intent.putExtra("problem", problem);
        startActivity(intent);
    }

    /* 快递托盘跳转*/
    private void trayOperate(String scanData, TrayInfoModel tray) {
        // Saves the tray locally under the first plan and opens the tray detail screen for a
        // result. The start org is the first binding's next org. It is replaced by this org when
        // the destination (the end org, or the next org when the end org is empty) is this org,
        // which also sets "unBind". The raw scan is added only when it is a sub-waybill code.
        String trayNo = tray.getTrayNo();

        // 先删后插
        PdaTrayDB.deleteTray(trayNo, null, mOrgCode);
        // 取第一个调度单
        TaskDispatchPlan taskDispatchPlan = mDispatchListInfo.get(0);
        // Old rows for this tray and org are deleted first, so the save leaves one current copy.
        PdaTrayDB.saveTray(tray, taskDispatchPlan);

        //托盘扫描
        PdaSite source = new PdaSite();

        List<TrayWaybillInfo> sons = tray.getWaybillNos();
        if (sons != null && !sons.isEmpty()) {
            TrayWaybillInfo son = sons.get(0);
            source.setOrgCode(son.getNextOrgCode());
            source.setOrgName(son.getNextOrgName());
        }

        MaterialSupplies materialSupplies = new MaterialSupplies();
        materialSupplies.setMaterialNo(trayNo);
        materialSupplies.setTypeName(tray.getTypeName());
        materialSupplies.setTypeCode(tray.getTypeCode());
        materialSupplies.setSupplierName(tray.getSupplierName());

        Intent intent = new Intent(TaskUnloadScanActivity.this, TaskUnloadTrayDetailsActivity.class);

        intent.putExtra("trayNo", trayNo);
        if (RegexTool.isSonBill(scanData, TaskUnloadScanActivity.this))
            intent.putExtra("scanData", scanData);
        //调度单
        intent.putExtra("planInfo", taskDispatchPlan);
        intent.putExtra("material_planInfo", (Serializable) mDispatchListInfo);
        // Only trays that RegexTool.isWithTrayUnBind accepts receive the material built above.
        if (RegexTool.isWithTrayUnBind(trayNo)) intent.putExtra("source", materialSupplies);
        //目的组织，无终点组织时取下一站组织
        String targetCode = tray.getEndOrgCode();
        String targetName = tray.getEndOrgName();
        if (TextUtils.isEmpty(targetCode)) {
            targetCode = tray.getNextOrgCode();
            targetName = tray.getNextOrgName();
        }
        if (mOrgCode.equals(targetCode)) {
            intent.putExtra("unBind", true);
            source.setOrgCode(mOrgCode);
            source.setOrgName(mOrgName);
        }
        //开始扫码组织
        intent.putExtra("PdaSite", source);
        //目的地
        PdaSite target = new PdaSite();
        target.setOrgCode(targetCode);
        target.setOrgName(targetName);
        intent.putExtra("target", target);
        intent.putExtra("choiceType", tray.getBindType());
        //扫码保护
        isScan = true;
        // Scanning is re-enabled before the child opens; when the child returns, onActivityResult
        // under mUnloadTray rebuilds the lists.
        startActivityForResult(intent, mUnloadTray);
    }

    //下载调度单信息
    private void downloadDispatchInfo(int position) {
        // First step per plan: fetch the plan info, save its front and next orgs, then fetch
        // materials. An empty plan list throws on get(0) inside the try and ends with an error
        // message.
        TaskDispatchPlan taskDispatchPlan;
        String jsonString;
        try {
            isScan = false;
            taskDispatchPlan = mDispatchListInfo.get(position);

            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setSearchSubWaybill(false);
            dispatchReq.setDispatchNo(taskDispatchPlan.getDispatchNo());

            jsonString = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行调度单任务数据下载:%s", e.toString()));
            return;
        }

        // Called on the download thread; the next step is started from this callback.
        OkHttpUtils.getInstance().doPostForJsonSync(TaskUnloadScanActivity.this, Common.queryDispatchInfo(), jsonString, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e(String.format("TaskUnloadScanActivity$downloadDispatchInfo调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                downloadError();
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<TaskDispatchPlan> baseEntity = GsonUtils.fromJson(result, mTaskDispatchPlanType);
                    // A null entity counts as a failure and offers a retry.
                    if (baseEntity != null && baseEntity.isSuccess()) {
                        //调度信息
                        TaskDispatchPlan afterDispatch = baseEntity.getResult();
                        saveDispatchInfo(afterDispatch, taskDispatchPlan);
                        //请求下一步
                        downloadDispatchMaterials(position);
                    } else {
                        String errMsg;
                        if (baseEntity != null) {
                            errMsg = baseEntity.getMsg();
                            if (errMsg == null || errMsg.length() == 0) errMsg = result;
                            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchInfo调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), errMsg));
                        }
                        downloadError();
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$downloadDispatchInfo调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    downloadError();
                }
            }
        });
    }

    //下载调度物资信息
    private void downloadDispatchMaterials(int position) {
        // Second step: save the materials through saveDispatchMaterial, then fetch waybill page 1.
        TaskDispatchPlan taskDispatchPlan;
        String jsonString;
        try {
            isScan = false;
            taskDispatchPlan = mDispatchListInfo.get(position);

            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setSearchSubWaybill(false);
            dispatchReq.setDispatchNo(taskDispatchPlan.getDispatchNo());

            jsonString = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchMaterials 进行调度单任务数据下载:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostForJsonSync(TaskUnloadScanActivity.this, Common.queryDispatchMaterialInfo(), jsonString, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e(String.format("TaskUnloadScanActivity$downloadDispatchMaterials调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                downloadError();
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<List<MaterialSupplies>> baseEntity = GsonUtils.fromJson(result, mTaskDispatchMaterialType);
                    if (baseEntity != null && baseEntity.isSuccess()) {
                        //物资信息
                        List<MaterialSupplies> afterMaterial = baseEntity.getResult();
                        saveDispatchMaterials(afterMaterial, taskDispatchPlan);
                        //准备请求下一步
                        downloadDispatchWaybillPage(position,1);
                    } else {
                        String errMsg;
                        if (baseEntity != null) {
                            errMsg = baseEntity.getMsg();
                            if (errMsg == null || errMsg.length() == 0) errMsg = result;
                            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchMaterials调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), errMsg));
                        }
                        downloadError();
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$downloadDispatchMaterials调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    downloadError();
                }
            }
        });
    }

    /**
     * Third step: fetch waybill pages of mPageSize. A short page, or a total within pageIndex ×
     * mPageSize, ends the phase and starts sub-waybills at page 1. With more than two pages, pages
     * 2..N go to the executor; with exactly two, page 2 is fetched next. Example: a total of 650
     * on page 1 gives 3 pages, so the executor fetches pages 2 and 3; a total of 550 fetches page
     * 2, which returns 250 and ends the phase.
     */
    private void downloadDispatchWaybillPage(final int position, final int pageIndex) {
        final TaskDispatchPlan taskDispatchPlan;
        String json;
        try {
            isScan = false;
            taskDispatchPlan = mDispatchListInfo.get(position);
            DispatchReq req = new DispatchReq();
            req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            req.setCurrentOrgCode(mOrgCode);
            req.setSearchSubWaybill(false);
            req.setDispatchNo(taskDispatchPlan.getDispatchNo());
            req.setPageNo(pageIndex);
            req.setPageSize(mPageSize);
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
                                // The executor is reached only from page 1, since a two-page total
                                // ends at page 2 under this test.
                                if (count < mPageSize || totalCount <= pageIndex * mPageSize) {
                                    downloadDispatchSubWaybillPage(1, mPageSize, position);
                                } else {
                                    int totalPageSize = DecimalUtil.divideCeiling(totalCount, mPageSize);
                                    if (totalPageSize > 2) {
                                        downloadDispatchWaybillExecutor(position, totalPageSize);
                                    } else {
                                        downloadDispatchWaybillPage(position, pageIndex + 1);
                                    }
                                }
                            } else {
                                String msg = response.getMsg();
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
     * Fetches pages 2..totalPageSize in parallel on the pool and waits up to ten minutes. Each
     * task counts the latch down, whether it is skipped after a failure, fails or saves its page.
     * Any failure reports downloadError and resets mDownloadFailed so the next run starts clean;
     * success moves to the sub-waybill phase for the same plan.
     */
    private void downloadDispatchWaybillExecutor(final int position, final int totalPageSize) {
        Log.i("TaskUnloadScanActivity$downloadDispatchWaybillExecutor 下载开始 ");
        final CountDownLatch countDownLatch = new CountDownLatch(totalPageSize - 1);
        ThreadPoolManager manager = ThreadPoolManager.getInstance();
        final TaskDispatchPlan taskDispatchPlan = mDispatchListInfo.get(position);

        final String queryDispatchUrl = Common.queryDispatchWaybill();
        for (int i = 1; i < totalPageSize; i++) {
            final int finalPage = i + 1;
            manager.execute(new Runnable() {
                @Override
                public void run() {
                    // Tasks that start after a failure skip the request.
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
                    req.setPageSize(mPageSize);
                    String json = JsonUtils.toJson(req);
                    OkHttpUtils.getInstance().doPostForJsonSync(
                            TaskUnloadScanActivity.this, queryDispatchUrl, json, new OkHttpResponseCallback() {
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
                                        ResponseBaseEntity<TaskDispatchPlanWaybillResp> response =
                                                GsonUtils.fromJson(result, mDispatchPlanWaybillType);
                                        if (response.isSuccess()) {
                                            TaskDispatchPlanWaybillResp resp = response.getResult();
                                            List<TaskDispatchWaybill> waybillList = resp.getItems();
                                            // saveDispatchWaybill is synchronized, so parallel
                                            // pages save one at a time.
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
            // Blocks the callback thread that called this method until every page has reported or
            // the wait ends.
            countDownLatch.await(10, TimeUnit.MINUTES);
            Log.i("TaskUnloadScanActivity$downloadDispatchWaybillExecutor 下载结束 ");
            if (mDownloadFailed) {
                hideProgressDialog();
                downloadError();
                mDownloadFailed = false;
            } else {
                downloadDispatchSubWaybillPage(1, mPageSize, position);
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
        // Fourth step: fetch one plan's sub-waybill pages under the same short-page rule. When
        // they are done, the last plan triggers the car-line list and the UI rebuild, and any
        // other plan starts the next plan's info step.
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
                                if (count < pageSize || totalCount <= pageIndex * pageSize) {
                                    // The UI rebuild happens only after the last plan, so the
                                    // lists are built once from the rows of all plans.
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
                                        downloadDispatchInfo(position + 1);
                                    }
                                } else {
                                    // 执行分页查询
                                    int totalPageSize = DecimalUtil.divideCeiling(totalCount, mPageSize);
                                    // More than two pages go to the executor, while two pages
                                    // fetch page 2 next. Example: a total of 900 gives 3 pages.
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
        // Parallel counterpart for sub-waybill pages 2..totalPageSize, with the same latch and
        // failure-flag rules as downloadDispatchWaybillExecutor. On success the chain continues
        // with the next plan or the UI rebuild.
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
                    req.setPageSize(mPageSize);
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
                                            // saveDownloadDispatchWaybillSub is synchronized, so
                                            // its duplicate checks see other pages' writes one at
                                            // a time.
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

    /**
     * Copies the server's front org list onto the plan object from the intent, which
     * getDispatchPlan and the request builders read. A null list keeps the old value, and the plan
     * row is saved either way.
     */
    private void saveDispatchInfo(TaskDispatchPlan taskDispatchPlan, TaskDispatchPlan taskDispatchPlanEntity) {
        if (null == taskDispatchPlan) {
            return;
        }
        List<TaskFrontNextOrg> frontNextOrgList = taskDispatchPlan.getFrontOrgInfoList();
        if (null != frontNextOrgList) {
            taskDispatchPlanEntity.setFrontNextOrgList(frontNextOrgList);
        }
        PdaTaskDispatchPlanDB.saveTaskDispatchPlan(taskDispatchPlanEntity);
    }

    /**
     * An empty or null list saves nothing.
     */
    private void saveDispatchMaterials(List<MaterialSupplies> materialSuppliesList, TaskDispatchPlan taskDispatchPlan) {
        if (null == materialSuppliesList || materialSuppliesList.isEmpty()) {
            return;
        }
        saveDispatchMaterial(materialSuppliesList, taskDispatchPlan);
    }

    /**
     * Layout resource this screen returns for its content view.
     */
    @Override
    protected int contentViewId() {
        return R.layout.activity_task_unload_scan;
    }
}
