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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unload scanning screen for one or more dispatch plans passed in as "planInfo". It keeps the
 * scanned waybills, materials and staff for those plans, and hands tray scanning, repeal, missed
 * scans and tray management to other screens.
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
    private TypeToken<ResponseBaseEntity<List<MaterialSupplies>>> mTaskDispatchMaterialType;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillResp>> mDispatchPlanWaybillType;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybill>> mTaskDispatchPlanWaybillType;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>> mTaskDispatchPlanSubWaybillType;
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;
    private TypeToken<ResponseBaseEntity<MaterialSupplies>> mMaterialSuppliesType;
    private TypeToken<ResponseBaseEntity<PacketBagModel>> mPacketBagModelType;
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType;

    /**
     * Order matters. initParam creates the lists that initView wraps in adapters. initView assigns
     * the buttons that initViewListener attaches to. The download runs last, once views and parse
     * types exist.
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
        Intent intent = getIntent();
        // The extra is cast unchecked to List<TaskDispatchPlan>, so the sender must put a
        // Serializable list of that type.
        if(intent.hasExtra("planInfo")) {
            this.mDispatchListInfo = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
        }

        // A missing or empty "planInfo" extra plays the error sound and calls backFinish.
        if(mDispatchListInfo == null || mDispatchListInfo.isEmpty()) {
            // 提示错误音
            soundToastError("调度单信息丢失，请重试");
            backFinish();
        }

        // 初始化[调度单运单集合]
        mTaskDispatchPlanMap = new HashMap<>();
        mUnloadWaybillScanList = new ArrayList<>();
        mWaybillNoMap = new HashMap<>();
        mSubWaybillDispatchMap = new HashMap<>();
        mScanMaterialInfoList = new ArrayList<>();
        mMaterialMap = new HashMap<>();
        // This field aliases the shared BusinessArrayList.mScanSequenceList instead of owning a
        // new list, so the clear() below also empties it for every other holder of that reference.
        mUnloadWaybillHewbList = BusinessArrayList.mScanSequenceList;
        // Clearing here makes each visit start with an empty sequence. Keep it after the
        // assignment so the shared list is what gets cleared.
        mUnloadWaybillHewbList.clear();

        // 初始化扫描作业协同人列表
        mScanStevedoreList = new ArrayList<>();
        List<String> stevedoreListIds = new ArrayList<>();
        // 获取装卸人员
        for (TaskDispatchPlan dispatchPlan : mDispatchListInfo) {
            // Null entries in the plan list are skipped and never enter the dispatch-number map.
            if(dispatchPlan == null) {
                continue;
            }
            // 装填调度单集合的Map
            mTaskDispatchPlanMap.put(dispatchPlan.getDispatchNo(), dispatchPlan);
            // Plans with the same dispatch number overwrite each other in the map, and the last
            // one wins.
            List<String> loadingAndUnloadingMan = dispatchPlan.getLoadingAndUnloadingManList();
            // A plan with no loading/unloading staff is skipped here, before the sorting-line
            // check, so its sorting-line flag is never read.
            if(loadingAndUnloadingMan == null || loadingAndUnloadingMan.isEmpty()) {
                continue;
            }
            // 获取扫描作业员列表
            stevedoreListIds.addAll(loadingAndUnloadingMan);
            // This flag is sticky. Once any plan reports a sorting line it stays true, so for
            // plans [false, true, false] the result is true.
            if(!isSortingLine) {
                isSortingLine = dispatchPlan.isSortingLine();
            }
        }
        // A null result from getUnloadAndLoad leaves the stevedore list empty.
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
        // Each TypeToken is an anonymous subclass, which is why the trailing {} is needed. That
        // captures the full nested generic type so Gson can parse the response body.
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
        this.mMaterialAdapter = new UnloadTaskMaterialAdapter(mScanMaterialInfoList);
        mMaterialRecyclerView.setAdapter(mMaterialAdapter);
    }

    /**
     * 初始化 View 监听器
     */
    private void initViewListener() {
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
        final View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.popup_window_layout_list_view);
        // Passing true makes the popup focusable. Together with setOutsideTouchable, a touch
        // outside the popup dismisses it.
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
        moreItemList.add(MoreMenuEnum.TRAY_MANAGE.getMenuName());
        moreItemList.add(MoreMenuEnum.TRAY_UNBIND.getMenuName());
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName());
        moreItemList.add(MoreMenuEnum.REPEAL.getMenuName());
        moreItemList.add(MoreMenuEnum.PROBLEM.getMenuName());
        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);
        recyclerView.setAdapter(mMoreItemRecyclerAdapter);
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
        if (null != this.mMoreItemPopupWindow) {
            // update() runs before showAtLocation, so the popup is shown with its current settings
            // at the bottom of the decor view.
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
        // Menu items are matched by their display name. MoreMenuEnum names must stay distinct, or
        // a later branch can never be reached.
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
            // Each of these dialog codes only re-enables scanning once the dialog is confirmed.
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

    @Override
    public void dialogCancel(int requestCode) {
        // Cancelling the retry-download dialog leaves the screen instead of staying without data.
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

    @Override
    public void dialogOnclick(int requestCode, Object object) {
        if(requestCode == mRepealScanReq) {
            // 反交接扫描
            this.uploadTrayRepealScan((TrayInfoModel) object);
        } else if(requestCode == mAgainBindTrayReq) {
            // 箱签|托盘重新绑定当前运单[解绑当前绑定->绑定]
            final TrayInfoModel trayInfoModel = (TrayInfoModel) object;
            // Confirming the re-bind dialog passes true to uploadUnbindTray. Cancelling it passes
            // false for the same tray.
            this.uploadUnbindTray(trayInfoModel.getTrayNo(), true, trayInfoModel);
        } else if(requestCode == mUnBindTrayReq) {
            // 箱签|托盘 解绑当前的绑定关系
            final TrayInfoModel trayInfoModel = (TrayInfoModel) object;
            // Confirming the unbind dialog passes false. Cancelling it goes straight to
            // uploadTrayScan with the same tray model.
            this.uploadUnbindTray(trayInfoModel.getTrayNo(), false, trayInfoModel);
        } else if(requestCode == mBindTrayReq) {
            // 箱签|托盘 绑定当前运单
            final String scanQrCode = (String) object;
            // Confirming a bind reopens the tray scan screen with the scanned code as "trayNo".
            this.trayScanWaybill(scanQrCode);
        } else if(requestCode == mTemperatureRangeChange) {
            // Scanning is re-enabled before the interception alert is shown for the waybill
            // carried by the dialog.
            isScan = true;
            // 温区变化 -- 拦截提示
            final TaskDispatchWaybill model = (TaskDispatchWaybill) object;
            this.interceptAlert(model);
        }
    }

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

    @Override
    public void dialogHide(int requestCode, Object object) {
        // Only the unbind dialog resumes scanning when hidden. Hiding any other dialog leaves
        // isScan unchanged.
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
        // isScan is set back to true before the tray scan screen is launched.
        isScan = true;
        Intent intent = new Intent(this, TrayUnloadWaybillScanActivity.class);
        // 清除目标界面之上的界面
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("planInfo", (Serializable) mDispatchListInfo);
        // This is the literal 23, the same value mScanType starts with. Keep the two equal if
        // either changes.
        intent.putExtra("scanType", 23);
        // qrCode is null when the screen is opened from the title bar button, and holds the
        // scanned code when reopened from the bind dialog.
        intent.putExtra("trayNo", qrCode);
        // This is the temperature range of the previously scanned waybill, null until one has been
        // recorded.
        intent.putExtra("TemperatureRangeCode", mPreTemperatureRangeCode);
        intent.putExtra("dispatch_sorting_line", isSortingLine);
        // The screen is started for a result under mBindTrayReq.
        this.startActivityForResult(intent, mBindTrayReq);
    }

    /**
     * 卸车运单回告 -- 反交接
     */
    private void repealScan(){
        Intent intent = new Intent(this, TaskRepealScanActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchListInfo);
        intent.putExtra("scanType", 23);
        // The repeal screen is started for a result under mRepealScanReq. The missed-scan screen
        // below is started without a result.
        this.startActivityForResult(intent, mRepealScanReq);
    }

    /**
     * 卸车运单回告 -- 漏交接
     */
    private void missScan(){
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
        final Intent intent = new Intent(this, TrayManageWaybillScanActivity.class);
        // "menuTitle" is only put when non-empty, so the target sees an absent extra instead of an
        // empty one.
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
        // Same rule as above: "menuTitle" is omitted when it is empty or null.
        if(!TextUtils.isEmpty(menuTitle)) {
            intent.putExtra("menuTitle", menuTitle);
        }
        this.startActivity(intent);
    }
}
