/*
 * Drives a real-time unload scan over one or more dispatch plans passed in the "planInfo" extra.
 * On entry it downloads each plan's waybills in turn, writes them to the local scan tables and
 * builds in-memory maps that tie each waybill and sub-waybill to its plan, its counts and its
 * return type. Each scan runs through a chain of asynchronous checks before the scan is posted and
 * the list is regrouped: a duplicate check, a server lookup of the previous station, product,
 * temperature and next-station checks, and a lookup of the bag that holds the item. A bag can be
 * opened, filled and finished alongside this; it is held in mCurrentPacketBag and can be printed
 * over Bluetooth through a handler callback. The isScan flag is cleared while a request or prompt
 * is pending and set back when it resolves, and the dialog request-code fields route each confirm
 * or cancel answer to the next step.
 */
package com.valretro.pdaunity.activity.stowage.unload;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.stowage.backWaybill.BackWaybillAdapter;
import com.valretro.pdaunity.activity.stowage.miss.QueryMissScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.MoreMenuEnum;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.resp.BagCreateResp;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.valretro.pdaunity.activity.bluetooth.BluetoothUtils;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.OnDialogTwoClickListener;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelMultiSelectActivity;
import com.valretro.pdaunity.activity.problem.quality.ProblemReportQualityScanActivity;
import com.valretro.pdaunity.activity.stowage.load.PacketBagWaybillAdapter;
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanActivity;
import com.valretro.pdaunity.activity.stowage.temperature.ChangeTemperatureActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchPlanWayBillDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.model.center.BagWaybillModel;
import com.valretro.pdaunity.model.center.DispatchFileUpload;
import com.valretro.pdaunity.model.center.DispatchPlanModel;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.center.ScanWaybillSubModel;
import com.valretro.pdaunity.model.center.SubWaybillModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.enums.PacketBagState;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.ReturnType;
import com.valretro.pdaunity.model.packet.BagPrintModel;
import com.valretro.pdaunity.model.packet.PacketBagPrint;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.req.DispatchBagReq;
import com.valretro.pdaunity.model.req.DispatchPlanReq;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.LoadBagReq;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.req.UnloadBagReq;
import com.valretro.pdaunity.model.req.WaybillStockReq;
import com.valretro.pdaunity.model.scan.SubWaybillDispatch;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.lang.reflect.Type;

/**
 * Implements View.OnClickListener so the title bar and the bottom buttons share one onClick
 * switch. Dialog answers come back through the dialogOnclick and dialogCancel overrides, with and
 * without an attached data object.
 */
public class RealUnloadScanDispatchBatchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its label doubles as the bag state. setObtainPacketNo switches it to the finish-bag text
     * when a bag number is held, and back to the obtain text when the bag is closed. onClick picks
     * its action from whether mCurrentPacketBag is null.
     */
    private Button mObtainBagNoBtn;
    private PopupWindow mMoreItemPopupWindow;
    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter;
    /**
     * Waybill numbers whose return type is one of the two paper return types. It is filled during
     * the download and after each accepted scan, and checkReturnWaybillScan reads it before the
     * unload is closed.
     */
    private List<String> mReturnWaybillNoList;
    private RealUnloadScanAdapter mRealUnloadScanAdapter;
    /**
     * Temperature range of the last accepted non-return scan; the product and next-org fields
     * below are kept together with it. checkWaybill and checkTemperatureChangePacket compare the
     * next scan against these fields, and setObtainPacketNo and refreshShowRecyclerView reset
     * them. A null value means no comparison is made.
     */
    private String mPreTemperatureRangeCode = null;
    private String mPreProductTypeCode = null;
    private String mPreNextCode = null;
    /**
     * Loaders attached to single and bag unload requests when the list is non-empty. It is built
     * from the downloaded plans with one entry per employee code, or replaced wholesale by the
     * personnel picker result that comes back under request code 29.
     */
    private List<ScanEmployee> mScanStevedoreList;

    /**
     * Front and next sites merged across all plans by org code, keeping the first site seen for a
     * code. After the download its values are joined into the station text.
     */
    private volatile Map<String, PdaSite> mStationMap;

    // 对话框回调请求码
    private int mPromptRequest = 10;
    /**
     * Request codes that identify which prompt answered. dialogOnclick and dialogCancel compare
     * against them, so each value must stay distinct from the others, including mPacketMaxTotal
     * declared further down. mTemperaturePic is also used as the activity request code for the
     * temperature-change screen.
     */
    private int mDownloadDispatchWaybill = 11;
    private int mStationDisagree = 12;
    private int mBackFinish = 13;
    private int mRequestRepeal = 14;
    private int mOnlineQueryWaybill = 15;
    private int mTemperaturePic = 16;
    private int mTaskEndScanRequest = 17;
    private int mUnCollectPacketFinish = 18;
    private int mPacketNoRepeat = 19;
    private int mPacketNoRevocation = 20;
    private int mPacketFinish = 21;
    private int mPacketDiffTemp = 22;
    /**
     * Non-null while a bag is open. During that time scans must match the sub-waybill rule, the
     * bag fields are attached to each single upload, and back, inventory and submit are refused
     * until the bag is finished or dropped.
     */
    private PacketBagModel mCurrentPacketBag;
    private int mPacketObtain = 23;
    private int mPrintBagReq = 24;
    private int mRepealPacketBag = 25;
    private int mRestLogin = 27;
    private int mFinishPacket = 28;
    /**
     * Each dialog field is set back to null when its dialog closes, so a later prompt creates a
     * fresh dialog.
     */
    private CustomCargoDialog mShowPacketInfoDialog;
    private CustomCargoDialog mShowUnloadPacketInfoDialog;
    private CustomCargoDialog mUnPacketDialog;

    /**
     * Same value as the literal 29 that startChangePersonnel and onActivityResult use for the
     * personnel picker.
     */
    private final int mChangeStevedore = 29;
    /**
     * Maps each sub-waybill number to the plan it belongs to. getDispatchInfoByScanData falls back
     * to the first plan for any number not in this map, so a missing entry files the scan under
     * the first plan.
     */
    private volatile Map<String, DispatchInfoModel> mSubWaybillDispatchMap;
    /**
     * For each waybill, the number of its sub-waybills whose send type is 1, filled by
     * downloadDispatchRefresh. With more than one plan, showColorSort overwrites each row's send
     * count from this map.
     */
    private volatile Map<String, Integer> mWaybillSendPieceMap;

    /**
     * Bag number chosen for printing. It is set when the print prompt is confirmed, read by the
     * two print requests, and cleared only after the print count update succeeds.
     */
    private String mCurPrintBagNo;


    /**
     * Starts with no bag queued for printing.
     */
    public RealUnloadScanDispatchBatchActivity() {
        mCurPrintBagNo = null;
    }

    /**
     * 打印机连接及打印结果处理
     */

    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any printer message ends the pending step, so the progress dialog is hidden before
            // the switch.
            hideProgressDialog();
            // The codes form a chain. A successful connect (1000) fetches the bag print data,
            // which leads to printPage, and its completion (1003) posts the print count update. A
            // failed connect (1001) ends the chain with only a toast.
            switch (msg.what) {
                case 1000:
                    //连接成功
                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "打印机连接成功");
                    printBagInfoByBagNo();
                    break;
                case 1001:
                    //连接失败
                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "打印机连接失败");
                    break;
                case 1003:
                    //打印完成
                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "打印完成");
                    updatePrintCntByBagNo();
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Handed to BluetoothUtils for both connect and printPage, so printer results come back
     * through mHandlerCallback above.
     */
    private Handler mHandler = new WeakRefHandler(mHandlerCallback);

    /**
     * Order matters. initParam builds the collections that initView hands to the adapter, and it
     * may already call finish when the intent has no plan list. That is why the download, which
     * reads mDispatchInfoList, is skipped on a finishing activity.
     */
    @Override
    protected void afterView() {
        //进行相关的初始化
        initParam();
        //初始化控件相关操作
        initView();
        //进行控件的监听
        initViewListener();
        // 查询最新调度单
        if (!isFinishing()) {
            initDownloadDispatch();
        }
    }

    private TextView mPreStationTv;

    private RecyclerView mScanWaybillRecyclerView;

    private TextView mUnloadScanPieceTv;

    private TextView mSendPieceTv;

    private TextView mUnloadScanWeightTv;
    private TextView mUnloadScanVolTv;

    /**
     * 控件初始化
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE,
                View.VISIBLE, "", getString(R.string.repeal_scan), getString(R.string.real_unload_scan));

        mPreStationTv = (TextView) findViewById(R.id.activity_real_unload_scan_pre_station_tv);
        mScanWaybillRecyclerView = (RecyclerView) findViewById(R.id.activity_real_unload_scan_waybill_recycler_view);
        mUnloadScanPieceTv = (TextView) findViewById(R.id.activity_real_unload_scan_piece_tv);
        mSendPieceTv = (TextView) findViewById(R.id.activity_real_unload_scan_send_piece_unit_tv);
        mUnloadScanWeightTv = (TextView) findViewById(R.id.activity_real_unload_scan_weight_tv);
        mUnloadScanVolTv = (TextView) findViewById(R.id.activity_real_unload_scan_vol_tv);
        mObtainBagNoBtn = (Button) findViewById(R.id.activity_real_unload_scan_obtain_bag_no_btn);

        initWayBillRecyclerView();
        initMorePopuWindow();
    }

    /**
     * 监听相关的处理
     */
    private void initViewListener() {
        // mBackIV and mRightTv belong to the base activity's title bar. Their ids, top_back_iv and
        // top_right_tv, are the ones onClick switches on for back and repeal.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_submit_btn).setOnClickListener(this);
        mPreStationTv.setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_more_btn).setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_inventory_btn).setOnClickListener(this);
        mObtainBagNoBtn.setOnClickListener(this);
    }


    /**
     * Plans for this session, read once from the intent. Index 0 is the fallback plan for any
     * sub-waybill or bag not yet mapped, and downloads walk the list in order.
     */
    private List<DispatchInfoModel> mDispatchInfoList;

    /**
     * Backing list of the list adapter. It is cleared and refilled in place rather than replaced,
     * so the adapter keeps working on the same object.
     */
    private LinkedList<WaybillModel> mShowWaybillList;

    /**
     * Maps a waybill number to the row model shown for it. It is kept in step with mWaybillNoSet,
     * and refreshShowRecyclerView rebuilds both from the displayed rows.
     */
    private volatile Map<String, WaybillModel> mWaybillNoMap;

    /**
     * Waybill numbers already written to the local waybill table in this session. Uploads insert a
     * waybill row only when its number is missing here.
     */
    private Set<String> mWaybillNoSet;

    /**
     * Printer settings, reloaded from shared preferences on each print. The field keeps its last
     * value if the stored string is empty.
     */
    private BluetoothModel mBluetoothModel;

    /**
     * Waybill numbers already inside the open bag. If a scan's bag lookup finds no bag, and this
     * set is non-empty and lacks the scan's waybill, the end-bag prompt is raised.
     */
    private Set<String> mPacketWaybillSet = null;

    /**
     * Pending-receipt dialog shown before submitting; its dismiss listener clears this field and
     * re-enables scanning.
     */
    private CustomCargoDialog mShowReturnDialog;

    /**
     * 获取相关参数
     */
    private void initParam() {
        // 获取调度单信息
        Intent intent = getIntent();
        // Without the "planInfo" extra, mDispatchInfoList stays null and the activity finishes.
        // The collections below are still created so the view setup that follows does not meet
        // null fields.
        if (intent.hasExtra("planInfo")) {
            // 获取调度信息，进行保存
            mDispatchInfoList = (List<DispatchInfoModel>) intent.getSerializableExtra("planInfo");
        } else {
            ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "暂无调度单信息");
            // 返回之前的信息
            finish();
        }

        // Rows shown on screen; it is also the list that showColorSort rewrites in place.
        mShowWaybillList = new LinkedList<>();

        mWaybillNoMap = new HashMap<>();

        mWaybillNoSet = new HashSet<>();
        mReturnWaybillNoList = new ArrayList<>();

        // The scan sequence list is reached through the class, so it outlives this screen. It is
        // emptied on entry; otherwise numbers scanned in an earlier session would be refused as
        // duplicates by scanSonWayBill.
        BusinessArrayList.mScanSequenceList.clear();
        mPacketWaybillSet = new HashSet<>();

        mScanStevedoreList = new ArrayList<>();

        mStationMap = new HashMap<>();

        mSubWaybillDispatchMap = new HashMap<>();

        mWaybillSendPieceMap = new HashMap<>();
    }

    /**
     * 初始化数据源
     */
    private void initWayBillRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mScanWaybillRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Transparent divider between rows, taken from the app resources.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanWaybillRecyclerView.addItemDecoration(dividerItemDecoration);
        mRealUnloadScanAdapter = new RealUnloadScanAdapter(mShowWaybillList);
        mScanWaybillRecyclerView.setAdapter(mRealUnloadScanAdapter);
    }

    /*
     *  - 更多 - 弹出框
     **/
    private void initMorePopuWindow() {
        // 设置显示
        View pupView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView moreListView = pupView.findViewById(R.id.popup_window_layout_list_view);
        // A focusable popup that also closes on outside touches. showMorePopupWindow shows it at
        // the bottom of the decor view.
        mMoreItemPopupWindow = new PopupWindow(pupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMoreItemPopupWindow.setOutsideTouchable(true);
        mMoreItemPopupWindow.setTouchable(true);
        mMoreItemPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        moreListView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        moreListView.addItemDecoration(dividerItemDecoration);

        // 实例化
        final List<String> moreItemList = new ArrayList<String>();
        // The loader-change entry is offered only when the base activity's isCenter flag is set.
        // The other three entries are always listed, in this order.
        if (isCenter) {
            moreItemList.add(MoreMenuEnum.CHANGE.getMenuName());
        }
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName());
        moreItemList.add(MoreMenuEnum.MISS.getMenuName());
        moreItemList.add(MoreMenuEnum.PROBLEM.getMenuName());
        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);
        moreListView.setAdapter(mMoreItemRecyclerAdapter);

        // 监听相关的处理
        mMoreItemRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The label at the tapped position is matched against the menu enum names in
                // morePopupItemClick, then the popup closes.
                morePopupItemClick(moreItemList.get(position));
                hideMorePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
    }

    /**
     * 更多弹出框显示和隐藏
     */
    private void showMorePopupWindow() {
        // Shown anchored to the bottom of the window's decor view. Both show and hide do nothing
        // if the popup was never built.
        if (null != mMoreItemPopupWindow) {
            mMoreItemPopupWindow.update();
            mMoreItemPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideMorePopupWindow() {
        if (null != mMoreItemPopupWindow) {
            mMoreItemPopupWindow.dismiss();
        }
    }

    /**
     * Dispatches on the view id. Inventory refresh and back are refused while a bag is open, so
     * the bag must be finished or dropped first. Submit goes through queryHistoryDispatch before
     * any finish prompt appears.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_real_unload_scan_inventory_btn:
                if (mCurrentPacketBag != null) {
                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "请完成集包操作");
                    return;
                }
                // 在线查询派车单
                initDownloadDispatch();
                break;
            case R.id.activity_real_unload_scan_submit_btn:
                // 提交扫描
                queryHistoryDispatch();
                break;
            case R.id.activity_real_unload_scan_more_btn:
                // 更多
                showMorePopupWindow();
                break;
            case R.id.top_right_tv:
                // 撤销
                startRepealScan();
                break;
            case R.id.top_back_iv:
                // 返回
                if (mCurrentPacketBag != null) {
                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "请完成集包操作");
                    return;
                }
                // Scanning is paused while the exit prompt is open. Confirming under mBackFinish
                // returns to the menu; cancelling re-enables scanning.
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("当前扫描数据已保存，是否退出实时卸车扫描操作？", getString(R.string.confirm),
                        getString(R.string.cancel), this, mBackFinish);
                break;
            case R.id.activity_real_unload_scan_obtain_bag_no_btn:
                // 获取包号、完成手动集包
                if (mCurrentPacketBag != null) {
                    // 完成集包、
                    isScan = false;
                    // With a bag open, the button finishes it. Type 1 makes
                    // queryPacketByBagWaybill pass the server's bag to checkPacketBagHewb, which
                    // asks to finish a non-empty bag or drop an empty one. Without a bag, the
                    // button asks whether to obtain a new number, and the answer is handled as
                    // mPacketObtain.
                    queryPacketByBagWaybill(mCurrentPacketBag.getBagNo(), 1);
                } else {
                    // 获取包号
                    CustomDialog.showDialogDiyTwoMessage("获取包号", getString(R.string.yes_title)
                            , getString(R.string.no_title), RealUnloadScanDispatchBatchActivity.this, mPacketObtain);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取包号
     */
    private void obtainBagNo() {
        // Requests exactly one new bag number for this org. On success, a local bag with status 0
        // and type -1 becomes mCurrentPacketBag and the button switches to finishing. The server's
        // maximum bag size is kept for the over-limit message.
        isScan = false;
        showProgressDialog("包号获取");
        String resultJsonParam = "";
        try {
            BagReq bagReq = new BagReq();
            bagReq.setNum(1);
            bagReq.setDataSource("PDA");
            bagReq.setOrgCode(mOrgCode);
            resultJsonParam = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            soundToastError("");
            Log.i("RealUnloadScanActivity 获取包号 进行数据转换Json异常：" + e.toString());
            isScan = true;
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getPacketNoInfo, resultJsonParam, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String json) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity responseBaseEntity = gson.fromJson(json, new TypeToken<ResponseBaseEntity<BagCreateResp>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        BagCreateResp resp = (BagCreateResp) responseBaseEntity.getResult();
                        // A success response without a bag number is treated as an error, and no
                        // bag is opened.
                        if (resp == null || TextUtils.isEmpty(resp.getBagNo())) {
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                            return;
                        }
                        final String curBagNo = resp.getBagNo();
                        ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, String.format("获取包号成功，包号%s，请开始扫描子单", curBagNo));
                        mCurrentPacketBag = new PacketBagModel();
                        mCurrentPacketBag.setBagNo(curBagNo);
                        mCurrentPacketBag.setBagStatus(0);
                        mCurrentPacketBag.setBagType(-1);
                        mCurrentPacketBag.setMaxBagNum(resp.getMaxBagNum());
                        setObtainPacketNo(curBagNo);
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // A non-empty server message is shown; otherwise the raw response text is
                        // shown. The other requests in this class use the same fallback.
                        if (msg != null && msg.length() != 0) {
                            json = msg;
                        }
                        isScan = true;
                        soundToastError(json);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity  在线获取包号，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * Request code for the bag-size limit prompt; its OK only re-enables scanning.
     */
    private int mPacketMaxTotal = 26;

    /**
     * Opens the missed-scan query with the plan list and scan type 19, without waiting for a
     * result.
     */
    private void startMissScan() {
        Intent intent = new Intent(this, QueryMissScanActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
        intent.putExtra("scanType", 19);
        startActivity(intent);
    }

    /**
     * 检查已扫描运单对应的回单（HD 前缀）是否已交接，未交接时先提示
     */
    private void checkReturnWaybillScan() {
        // With no paper-return waybills, the check is skipped. Otherwise each listed waybill that
        // was shipped (send count above 0), or failing that scanned at least once, gets an
        // HD-prefixed number, adding the prefix only when it is missing. That number is collected
        // when it has no row or its row has zero scans, and duplicates are skipped. Example:
        // waybill 123 with send count 2 and no row for HD123 yields the list [HD123].
        if (mReturnWaybillNoList == null || mReturnWaybillNoList.size() == 0) {
            startSubmitScan();
        } else {
            List<String> checkReturnList = new ArrayList<>();
            for (String waybillNo : mReturnWaybillNoList) {
                WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
                if (waybillModel != null && waybillModel.getSendScanPiece() > 0) {
                    String curHdWaybillNo = waybillNo;
                    if (!waybillNo.startsWith("HD")) {
                        curHdWaybillNo = String.format("HD%s", waybillNo);
                    }
                    WaybillModel hdWaybillModel = mWaybillNoMap.get(curHdWaybillNo);
                    if ((hdWaybillModel != null && hdWaybillModel.getScanCount() != 0) || checkReturnList.contains(curHdWaybillNo)) {
                        continue;
                    }
                    checkReturnList.add(curHdWaybillNo);
                } else if (waybillModel != null && waybillModel.getScanCount() > 0) {
                    String curHdWaybillNo = waybillNo;
                    if (!waybillNo.startsWith("HD")) {
                        curHdWaybillNo = String.format("HD%s", waybillNo);
                    }
                    WaybillModel hdWaybillModel = mWaybillNoMap.get(curHdWaybillNo);
                    if ((hdWaybillModel != null && hdWaybillModel.getScanCount() != 0) || checkReturnList.contains(curHdWaybillNo)) {
                        continue;
                    }
                    checkReturnList.add(curHdWaybillNo);
                }
            }
            // With nothing pending, the finish prompt appears straight away.
            if (checkReturnList.size() == 0) {
                startSubmitScan();
                return;
            }
            // Scanning stays paused while the list is open. Only the show button goes on to
            // startSubmitScan, so closing by the icon or by an outside touch abandons the submit.
            isScan = false;
            // 该任务存在N单随货单未被交接
            View dialogView = LayoutInflater.from(RealUnloadScanDispatchBatchActivity.this)
                    .inflate(R.layout.dialog_return_waybill_info, null);
            TextView titleTv = dialogView.findViewById(R.id.dialog_return_waybill_info_title_tv);
            RecyclerView footHoldRecyclerView = dialogView.findViewById(R.id.dialog_return_waybill_info_recycler_view);
            // The count is placed into HTML markup and rendered through Html.fromHtml, so the
            // number appears in blue.
            String format = String.format("此调度单存在<font color=\"blue\">%d</font>单随货单未被交接，请及时交接，具体回单列表如下：", checkReturnList.size());
            titleTv.setText(Html.fromHtml(format));
            BackWaybillAdapter returnAdapter = new BackWaybillAdapter(checkReturnList);
            footHoldRecyclerView.setAdapter(returnAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(RealUnloadScanDispatchBatchActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            footHoldRecyclerView.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(RealUnloadScanDispatchBatchActivity.this, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency));
            footHoldRecyclerView.addItemDecoration(dividerItemDecoration);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The dialog gets 90% of the screen width and 75% of its height; for example 972 by
            // 1440 on a 1080 by 1920 screen.
            mShowReturnDialog = new CustomCargoDialog(RealUnloadScanDispatchBatchActivity.this, (int) (dm.widthPixels * 0.9),
                    (int) (dm.heightPixels * 0.75), dialogView, R.style.DialogTheme, 1);
            // The dialog cannot be closed with back, but a touch outside closes it and fires the
            // dismiss listener.
            mShowReturnDialog.setCancelable(false);
            mShowReturnDialog.setCanceledOnTouchOutside(true);
            mShowReturnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isScan = true;
                    mShowReturnDialog = null;
                }
            });
            mShowReturnDialog.show();
            dialogView.findViewById(R.id.dialog_return_waybill_info_cancel_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isScan = true;
                    mShowReturnDialog.dismiss();
                    mShowReturnDialog = null;
                }
            });
            dialogView.findViewById(R.id.dialog_return_waybill_info_show_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isScan = true;
                    mShowReturnDialog.dismiss();
                    mShowReturnDialog = null;
                    startSubmitScan();
                }
            });
        }
    }

    @Override
    protected void onScan(String scanResult) {
        // Scanning is paused first. Scanning the open bag's own number acts as a bag command: in
        // the PACK state it offers to drop the empty bag, otherwise it rechecks the bag on the
        // server. Any other data goes through checkScanData. An exception here re-enables scanning
        // and is only logged.
        super.onScan(scanResult);
        try {
            Log.d(String.format("RealUnloadScanActivity onScan 扫描数据：%s 当前状态:%b",
                    scanResult, isScan));
            isScan = false;
            if (mCurrentPacketBag != null) {
                // Compares the raw scanned text with the bag number before any decryption.
                if (mCurrentPacketBag.getBagNo().equals(scanResult)) {
                    if (mCurrentPacketBag.getBagStatus() == PacketBagState.PACK.getStatus()) {
                        CustomDialog.showDialogDiyTwoMessage("当前包内无子单是否要撤销集包",
                                getString(R.string.confirm), getString(R.string.cancel), this, mRepealPacketBag);
                    } else {
                        queryPacketInfoByBagNo(scanResult);
                    }
                    return;
                }
            }
            checkScanData(scanResult);
        } catch (Exception e) {
            isScan = true;
            Log.e(String.format("RealUnloadScanActivity  扫描子单号信息失败:%s", e.toString()));
        }
    }

    /**
     * 校验扫描单号类型
     */
    private void checkScanData(String scanResult) {
        // While a bag is open, only sub-waybill numbers are accepted. An accepted sub-waybill scan
        // keeps the raw barcode as scanData and continues with the decrypted number. A return-bill
        // scan continues unchanged with null scanData. Anything else is refused.
        if (mCurrentPacketBag != null) {
            if (!RegexTool.isSonBill(scanResult, this)) {
                soundToastError("只可扫描符合子单规则的子单号");
                isScan = true;
                return;
            }
        }
        boolean isSonBill = RegexTool.isSonBill(scanResult, this);
        boolean isRejectOrder = RegexTool.isBackBill(scanResult, this);
        String scanData = null;
        if (!TextUtils.isEmpty(scanResult) && (isSonBill || isRejectOrder)) {
            if (isSonBill) {
                scanData = scanResult;
                scanResult = VerifyBarCodeUtils.getScanNoDecrypt(scanResult);
            }
            scanSonWayBill(scanResult, scanData);
        } else {
            soundToastError("只可扫描符合规则的子单号或回单号");
            isScan = true;
        }
    }

    /**
     * 查询单号所在的包信息
     */
    private void queryBagBySubWaybill(WaybillModel waybillModel) {
        // Asks the server which bag holds the scanned sub-waybill. If a bag is found it goes to
        // checkPacketInfo. No bag means a plain scan, unless the open bag already holds other
        // waybills and this waybill is new to it. In that case the user is asked whether to end
        // the bag first, and mFinishPacket carries the waybill so either answer can continue.
        String postData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq bagReq = new BagReq();
            bagReq.setHewbNo(waybillModel.getSubWaybillNo());
            postData = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagNoInHewbNoByHewbNo, postData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<PacketBagModel> entityResponse =
                                    gson.fromJson(response,
                                            new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                                            }.getType());
                            if (entityResponse.isSuccess()) {
                                PacketBagModel packetBag = entityResponse.getResult();
                                if (packetBag != null) {
                                    checkPacketInfo(waybillModel, packetBag);
                                } else {
                                    if (mCurrentPacketBag != null
                                            && mPacketWaybillSet.size() > 0) {
                                        if (!mPacketWaybillSet.contains(waybillModel.getWaybillNo())) {
                                            String confirm = getString(R.string.yes_title);
                                            String cancel = getString(R.string.no_title);
                                            CustomDialog.showDialogDiyTwoMessage("扫描运单发生变更，是否结束集包?",
                                                    confirm, cancel, RealUnloadScanDispatchBatchActivity.this,
                                                    mFinishPacket, waybillModel);
                                            return;
                                        }
                                    }
                                    // No bag holds this item and no bag change is needed, so it is
                                    // posted as a single scan.
                                    uploadScanLoadWaybill(waybillModel);
                                }
                            } else {
                                isScan = true;
                                String message = entityResponse.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = response;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据子单号查询包信息数据返回值，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 查询包号信息
     */
    private void queryPacketInfoByBagNo(String scanResult) {
        // Reached when the open bag's own number is scanned while the local state is not PACK. The
        // server state is read again: PACK offers to drop the bag, and any other state passes the
        // bag number back through checkScanData like any other scan.
        String postData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq bagReq = new BagReq();
            bagReq.setBagNo(scanResult);
            postData = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInfoByBagNo, postData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<PacketBagModel> entityResponse =
                                    gson.fromJson(response,
                                            new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                                            }.getType());
                            if (entityResponse.isSuccess()) {
                                PacketBagModel packetBag = entityResponse.getResult();
                                if (packetBag != null) {
                                    if (packetBag.getBagStatus() == PacketBagState.PACK.getStatus()) {
                                        String confirm = getString(R.string.confirm);
                                        String cancel = getString(R.string.cancel);
                                        CustomDialog.showDialogDiyTwoMessage("此包暂未集入子单，是否撤销集包操作",
                                                confirm, cancel, RealUnloadScanDispatchBatchActivity.this, mRepealPacketBag);
                                        return;
                                    }
                                    checkScanData(scanResult);
                                } else {
                                    isScan = true;
                                    soundToastSucceed(String.format("暂未查询到此包：%s", scanResult));
                                }
                            } else {
                                isScan = true;
                                String message = entityResponse.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = response;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity$queryPacketInfoByBagNo 实时卸车根据包号查询包信息数据返回值，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 根据包查询包内单号
     *
     * @param scanResult 扫描的包号
     * @param type       0:查询当前包状态 1：查询当前提交集包所选的集装包状态
     */
    private void queryPacketByBagWaybill(String scanResult, int type) {
        // Loads the bag together with its sub-waybill list. Type 0, used by
        // refreshShowRecyclerView, reopens or rechecks the bag in checkPacketBagInfo. Any other
        // value goes to checkPacketBagHewb to finish or drop the bag.
        String postData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq bagReq = new BagReq();
            bagReq.setBagNo(scanResult);
            postData = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInWaybillNoList, postData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<PacketBagModel> entityResponse =
                                    gson.fromJson(response,
                                            new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                                            }.getType());
                            if (entityResponse.isSuccess()) {
                                PacketBagModel packetBag = entityResponse.getResult();
                                if (packetBag != null) {
                                    if (type == 0) {
                                        checkPacketBagInfo(packetBag);
                                    } else {
                                        checkPacketBagHewb(packetBag);
                                    }
                                } else {
                                    isScan = true;
                                    soundToastSucceed(String.format("暂未查询到此包：%s", scanResult));
                                }
                            } else {
                                isScan = true;
                                String message = entityResponse.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = response;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包信息数据返回值，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 判断包号集包情况
     */
    private void checkPacketBagInfo(PacketBagModel packetBag) {
        // Acts on the server state. UN_PACK is refused. PACKING and PACK must have been created at
        // this org, and then become the open bag through collectPacketBag. PACK_FINISH is judged
        // by its first sub-waybill only: if that sub-waybill is already scanned, the user may
        // repeal the whole bag; otherwise checkCurrentStation asks the server before the bag is
        // unloaded.
        if (PacketBagState.UN_PACK.getStatus() == packetBag.getBagStatus()) {
            //已拆包
            soundToastError("当前包已拆包，不可使用");
            isScan = true;
        } else {
            if (PacketBagState.PACKING.getStatus() == packetBag.getBagStatus()) {
                if (!mOrgCode.equals(packetBag.getCreatedOrgCode())) {
                    soundToastError("当前分拨与创建包分拨不一致，不可集包");
                    isScan = true;
                    return;
                }
                //集包中
                collectPacketBag(packetBag);
                soundToastSucceed("请继续集包");
                isScan = true;
            }
            if (PacketBagState.PACK.getStatus() == packetBag.getBagStatus()) {
                if (!mOrgCode.equals(packetBag.getCreatedOrgCode())) {
                    soundToastError("当前分拨与创建包分拨不一致，不可集包");
                    isScan = true;
                    return;
                }
                collectPacketBag(packetBag);
                soundToastSucceed("请开始集包");
                isScan = true;
            }
            if (PacketBagState.PACK_FINISH.getStatus() == packetBag.getBagStatus()) {
                //集包完成
                List<String> waybillNos = packetBag.getHewbNos();
                if (waybillNos != null && waybillNos.size() > 0) {
                    // Only the first sub-waybill stands for the whole bag when deciding whether
                    // the bag was already scanned; an empty list just re-enables scanning.
                    String waybillNo = waybillNos.get(0);
                    // 查询该子单是否已扫描
                    DispatchInfoModel dispatchInfo = getDispatchInfoByScanData(waybillNo);
                    boolean isExists = BusinessArrayList.mScanSequenceList.contains(waybillNo);
                    //子单号已扫描
                    if (isExists || PdaDispatchScanDB.queryDispatchScan(waybillNo, dispatchInfo)) {
                        CustomDialog.showDialogDiyTwoMessage("当前包号及子单已存在当前列表，是否要撤销包号及对应子单",
                                getString(R.string.yes_title), getString(R.string.no_title), this, new OnDialogTwoClickListener() {
                                    @Override
                                    public void dialogConfirmClick() {
                                        batchRepealScan(packetBag);
                                    }

                                    @Override
                                    public void dialogCancelClick() {
                                        isScan = true;
                                    }
                                });
                    } else {
                        checkCurrentStation(packetBag);
                    }
                } else {
                    isScan = true;
                }
            }
        }
    }

    /**
     * 判断集装袋内是否有数据
     */
    private void checkPacketBagHewb(PacketBagModel packetBag) {
        // A non-empty bag raises the finish prompt, whose OK runs collectPacketFinish. An empty
        // bag raises the drop prompt, handled as mRepealPacketBag.
        List<String> waybillNos = packetBag.getHewbNos();
        if (waybillNos != null && waybillNos.size() > 0) {
            CustomDialog.showDialogDiyTwoMessage("集包完成", getString(R.string.yes_title),
                    getString(R.string.no_title), this, mPacketFinish);
        } else {
            isScan = true;
            CustomDialog.showDialogDiyTwoMessage("当前包内无子单是否要撤销集包", getString(R.string.bagConfirm),
                    getString(R.string.bagCancel), this, mRepealPacketBag);
        }
    }

    /**
     * 查询该包内单号是否有单号扫描
     */
    private void checkCurrentStation(final PacketBagModel packetBag) {
        // Asks whether this bag was already unloaded at this org under the plan of its first
        // mapped sub-waybill. True refuses the bag; false unloads all its sub-waybills through
        // uploadBatchScan.
        String postData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            DispatchInfoModel dispatchInfo = getDispatchInfoByPacketBag(packetBag);
            DispatchBagReq dispatchBagReq = new DispatchBagReq();
            dispatchBagReq.setBagNo(packetBag.getBagNo());
            dispatchBagReq.setCurrentOrgCode(mOrgCode);
            dispatchBagReq.setDispatchNo(dispatchInfo.getDispatchNo());
            postData = JsonUtils.toJson(dispatchBagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包是否扫描,数据异常:%s", e.getMessage()));
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getCheckBagScan, postData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<Boolean> entityResponse =
                                    gson.fromJson(response,
                                            new TypeToken<ResponseBaseEntity<Boolean>>() {
                                            }.getType());
                            if (entityResponse.isSuccess()) {
                                // This local boolean hides the isScan field inside this block, so
                                // the field is written through the qualified
                                // RealUnloadScanDispatchBatchActivity.this below.
                                boolean isScan = entityResponse.getResult();
                                if (isScan) {
                                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this,
                                            "当前包号及子单在当前分拨已卸车扫描，不可重复卸车");
                                    RealUnloadScanDispatchBatchActivity.this.isScan = true;
                                } else {
                                    uploadBatchScan(packetBag);
                                }
                            } else {
                                isScan = true;
                                String message = entityResponse.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = response;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包是否扫描数据返回值，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * Records the given bag as the current packet bag and collects its waybill numbers
     */
    private void collectPacketBag(PacketBagModel item) {
        // Replaces mCurrentPacketBag with a fresh copy of the server bag. A PACK bag is taken with
        // type -1 and no contents. Otherwise the server's type is kept, and the waybill number of
        // each sub-waybill of at least 12 characters goes into mPacketWaybillSet; two sub-waybills
        // of one waybill add a single entry. setObtainPacketNo then registers the number and
        // clears the previous-scan fields.
        mCurrentPacketBag = new PacketBagModel();

        String bagNo = item.getBagNo();
        mCurrentPacketBag.setBagNo(bagNo);

        int bagStatus = item.getBagStatus();
        if (bagStatus == PacketBagState.PACK.getStatus()) {
            mCurrentPacketBag.setBagType(-1);
        } else {
            mCurrentPacketBag.setBagType(item.getBagType());

            List<String> hewbNos = item.getHewbNos();
            if (hewbNos != null && hewbNos.size() > 0) {
                for (String ewbNo : hewbNos) {
                    if (TextUtils.isEmpty(ewbNo) || ewbNo.length() < 12) {
                        continue;
                    }
                    String waybillNo = VerifyBarCodeUtils.getWaybillNo(ewbNo);
                    if (!mPacketWaybillSet.contains(waybillNo)) {
                        mPacketWaybillSet.add(waybillNo);
                    }
                }
            }
        }
        mCurrentPacketBag.setBagStatus(bagStatus);

        mCurrentPacketBag.setTemperatureRangeCode(item.getTemperatureRangeCode());
        mCurrentPacketBag.setDispOrgName(item.getDispOrgName());
        mCurrentPacketBag.setDispOrgCode(item.getDispOrgCode());
        mCurrentPacketBag.setNextOrgName(item.getNextOrgName());
        mCurrentPacketBag.setNextOrgCode(item.getNextOrgCode());

        setObtainPacketNo(item.getBagNo());
    }

    /**
     * Check whether to unpack
     *
     * @param scanWaybill        Single-piece waybill number item to be uploaded
     * @param sequenceObtainBean Sequenced and successfully obtained package information
     */
    private void checkPacketInfo(WaybillModel scanWaybill, PacketBagModel sequenceObtainBean) {
        // Three states are handled. PACKING refuses the scan. PACK_FINISH asks through
        // showUnPacket whether to unload or unpack. UN_PACK treats the item as a loose single
        // scan.
        if (PacketBagState.PACKING.getStatus() == sequenceObtainBean.getBagStatus()) {
            soundToastError(String.format("当前子单在集包中：包号：%s，不可再次扫描", sequenceObtainBean.getBagNo()));
            isScan = true;
        } else if (PacketBagState.PACK_FINISH.getStatus() == sequenceObtainBean.getBagStatus()) {
            //If packed, prompt to unpack
            showUnPacket(sequenceObtainBean);
        } else if (PacketBagState.UN_PACK.getStatus() == sequenceObtainBean.getBagStatus()) {
            //Unpacked, upload single scan data
            uploadScanLoadWaybill(scanWaybill);
        }
    }

    /**
     * Prompts whether to unload or unpack the bag that holds the scanned sub-waybill
     */
    private void showUnPacket(PacketBagModel bean) {
        // The dialog is built inside runOnUiThread and skipped if the activity is finishing or
        // destroyed. Its buttons depend on whether a bag is open. With none, No unloads the whole
        // bag through uploadBatchScan and Yes unpacks it. With a bag open, No only re-enables
        // scanning and Yes still unpacks. The close icon only re-enables scanning.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }

                View inflate = LayoutInflater.from(RealUnloadScanDispatchBatchActivity.this).inflate(R.layout.dialog_un_packet_layout, null, false);
                TextView titleTv = inflate.findViewById(R.id.dialog_un_packet_layout_title_tv);
                ImageView cancelImageView = inflate.findViewById(R.id.dialog_un_packet_layout_cancel_iv);
                TextView messageTv = inflate.findViewById(R.id.dialog_un_packet_layout_message_tv);
                Button noBtn = inflate.findViewById(R.id.dialog_un_packet_layout_no_btn);
                Button yesBtn = inflate.findViewById(R.id.dialog_un_packet_layout_yes_btn);

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Sized from 90% of the screen width and 40% of its height, so the dialog is
                // shorter than the list dialogs.
                mUnPacketDialog = new CustomCargoDialog(
                        RealUnloadScanDispatchBatchActivity.this,
                        (int) (displayMetrics.widthPixels * 0.9),
                        (int) (displayMetrics.heightPixels * 0.4),
                        inflate,
                        R.style.DialogTheme,
                        1);
                mUnPacketDialog.setCancelable(false);
                mUnPacketDialog.show();

                titleTv.setText("温馨提示");
                String showMsg;
                if (mCurrentPacketBag == null) {
                    noBtn.setText("一键卸包");
                    yesBtn.setText("一键拆包");
                    showMsg = String.format("当前子单存在%s包内，是否卸包/拆包", bean.getBagNo());
                } else {
                    noBtn.setText(getString(R.string.no_title));
                    yesBtn.setText(getString(R.string.yes_title));
                    showMsg = String.format("当前子单存在%s包内，是否要拆包", bean.getBagNo());
                }
                messageTv.setText(showMsg);

                cancelImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                        isScan = true;
                    }
                });

                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentPacketBag == null) {
                            uploadBatchScan(bean);
                        } else {
                            isScan = true;
                        }

                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                    }
                });

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unPacketBag(bean);
                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                    }
                });
            }
        });
    }

    /**
     * Upload a key unpacking data interface to obtain the corresponding waybill and other information
     */
    private void uploadBatchScan(PacketBagModel bean) {
        // Posts the bag together with each sub-waybill's plan in one request. If the server allows
        // it, each sub-waybill's local unload record is updated with the bag number when the
        // record exists. Otherwise the waybill row is inserted if it is new and a scan row is
        // written. Afterwards the sequence lists, the plan map and the previous-scan fields are
        // updated, the rows are reloaded from the database and the bag summary is shown. A refusal
        // (notCanSubmitFlag) shows the already unloaded sub-waybills instead.
        isScan = false;
        DispatchInfoModel dispatchInfo = getDispatchInfoByPacketBag(bean);

        String json;
        DispatchScanReq reqParam = new DispatchScanReq();
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            String balconyNo = dispatchInfo.getBalconyNo();
            reqParam.setBalconyNo(balconyNo);
            reqParam.setCurrentOrgCode(mOrgCode);
            reqParam.setCurrentOrgName(mOrgName);
            reqParam.setScanOperatorName(mLoginName);
            reqParam.setScanOperatorNo(mLoginCode);
            reqParam.setScanEquipment(mMobileSN);
            String bagNo = bean.getBagNo();
            reqParam.setBagNo(bagNo);
            reqParam.setTargetDisOrgCode(bean.getDispOrgCode());
            List<SubWaybillDispatch> subEwbNoReqList = getSubWaybillDispatch(bean.getHewbNos());
            reqParam.setSubEwbNoReqList(subEwbNoReqList);
            reqParam.setScanTime(SystemClockUtils.getInstance().getServerTime());
            reqParam.setBagNo(bagNo);
            int bagStatus = bean.getBagStatus();
            reqParam.setBagStatus(bagStatus);
            reqParam.setBagType(bean.getBagType());
            // Loaders are attached only when some are known; otherwise the request carries none.
            if (mScanStevedoreList != null && mScanStevedoreList.size() > 0) {
                reqParam.setLoaderList(mScanStevedoreList);
            }

            json = JsonUtils.toJson(reqParam);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车一键卸包数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadScanPacket, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<BagWaybillModel>>() {
                    }.getType();
                    ResponseBaseEntity<BagWaybillModel> responseBase = gson.fromJson(response, type);
                    if (!responseBase.isSuccess()) {
                        String msg = responseBase.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                        return;
                    }

                    BagWaybillModel bagWaybill = responseBase.getResult();
                    boolean notCanSubmitFlag = bagWaybill.isNotCanSubmitFlag();
                    if (!notCanSubmitFlag) {
                        List<WaybillModel> subEwbNoInfoList = bagWaybill.getList();
                        Map<String, WaybillModel> tmpMap = new HashMap<>();
                        // Server waybills are indexed by number so that each sub-waybill can find
                        // its waybill below.
                        for (WaybillModel item : subEwbNoInfoList) {
                            tmpMap.put(item.getWaybillNo(), item);
                        }

                        // reqParam serves as a per-item template. Its per-waybill fields are
                        // overwritten before each insertDispatchScan, so each local row carries
                        // the values of its own sub-waybill.
                        for (SubWaybillDispatch subEwbNoReq : reqParam.getSubEwbNoReqList()) {
                            if (PdaDispatchScanDB.queryUnloadDispatchScanExist(subEwbNoReq, 19)) {
                                //Local data already exists, only update the barcode scanning data
                                PdaDispatchScanDB.updateByDispatch2UnloadScanNum(
                                        subEwbNoReq, bean.getBagNo(),
                                        19, 1, null);
                            } else {
                                String subEwbNo = subEwbNoReq.getSubEwbNo();
                                // The waybill number is derived from the sub-waybill number; an
                                // empty sub-number is passed through unchanged.
                                String waybillNo = !TextUtils.isEmpty(subEwbNo) ? VerifyBarCodeUtils.getWaybillNo(subEwbNo) : subEwbNo;

                                if (!mWaybillNoSet.contains(waybillNo)) {
                                    WaybillModel waybill = tmpMap.get(waybillNo);
                                    PdaDispatchPlanWayBillDB.insertUnloadWaybill(waybill, subEwbNoReq,
                                            19, mOrgCode);
                                    mWaybillNoMap.put(waybillNo, waybill);
                                    mWaybillNoSet.add(waybillNo);
                                }

                                WaybillModel waybill = mWaybillNoMap.get(waybillNo);

                                // A waybill missing from both the server list and the session map
                                // gets no local scan row.
                                if (waybill == null) {
                                    continue;
                                }

                                reqParam.setEwbNo(subEwbNo);
                                reqParam.setMainEwbNo(waybillNo);
                                reqParam.setProductTypeCode(waybill.getProductTypeCode());
                                reqParam.setProductTypeName(waybill.getProductTypeName());
                                reqParam.setTemperatureRangeCode(waybill.getTemperatureRangeCode());
                                reqParam.setTemperatureRangeName(waybill.getTemperatureRangeName());
                                reqParam.setNextOrgCode(waybill.getNextOrgCode());
                                reqParam.setNextOrgName(waybill.getNextOrgName());
                                reqParam.setPriorOrgCode(waybill.getPriorOrgCode());
                                reqParam.setPriorOrgName(waybill.getPriorOrgName());
                                reqParam.setCarLine(subEwbNoReq.getCarLine());
                                reqParam.setDispatchNo(subEwbNoReq.getDispatchNo());

                                PdaDispatchScanDB.insertDispatchScan(reqParam, 1, 19);
                            }
                        }

                        soundToastSucceed("包内子单卸车完成");
                        // Every sub-waybill of the bag enters the sequence list, so a later scan
                        // of the same number is refused as already scanned.
                        BusinessArrayList.mScanSequenceList.addAll(bean.getHewbNos());

                        bindSubWaybillDispatch(bean, dispatchInfo);
                        // The bag's temperature and next org become the comparison values for the
                        // next scan. The product is cleared, so checkWaybill's next-station check
                        // is skipped for that scan.
                        mPreTemperatureRangeCode = bean.getTemperatureRangeCode();
                        mPreProductTypeCode = null;
                        mPreNextCode = bean.getNextOrgCode();

                        // The bag number is recorded, and refreshShowRecyclerView(0) then rebuilds
                        // the rows from the local tables without touching the product field.
                        BusinessArrayList.mScanPacketNoSequenceList.add(bean.getBagNo());

                        //Refresh interface display
                        refreshShowRecyclerView(0);

                        showPacketBag(bagWaybill, bean);
                    } else {
                        // The server refused the one-step unload, so the conflicting sub-waybills
                        // are listed instead of writing anything locally.
                        showUnloadPacket(bagWaybill, bean);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 实时卸车 一键数据返回值，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // The finally block re-enables scanning and hides progress on both branches,
                    // including when a summary or refusal dialog is about to appear.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Shows the already unloaded sub-waybills of a bag that cannot be unloaded in one step
     */
    private void showUnloadPacket(BagWaybillModel bagWaybill, PacketBagModel packetBagModel) {
        // Lists the sub-waybills the server reports as already unloaded. The take-down button
        // unpacks the bag only when no bag is open. The show button, a cancel and an outside touch
        // only re-enable scanning.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }

                View contentView = LayoutInflater.from(RealUnloadScanDispatchBatchActivity.this).inflate(R.layout.dialog_packet_unload_info, null);
                String showMsg = String.format(
                        "当前包:%s 存在已扫描卸车的子单，不可一键卸包，是否拆包,已卸车子单如下：",
                        packetBagModel.getBagNo());
                TextView bagNoTv = contentView.findViewById(R.id.dialog_packet_unload_bag_no_tv);
                bagNoTv.setText(showMsg);
                RecyclerView recyclerView = contentView.findViewById(R.id.dialog_packet_unload_bag_waybill_recycler_view);
                // Rows come straight from the server's list of existing sub-waybill numbers.
                recyclerView.setAdapter(new RealUnloadPacketAdapter(bagWaybill.getExistsSubWaybillNoList()));
                LinearLayoutManager layoutManager = new LinearLayoutManager(RealUnloadScanDispatchBatchActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                DividerItemDecoration itemDecoration = new DividerItemDecoration(RealUnloadScanDispatchBatchActivity.this, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency));
                recyclerView.addItemDecoration(itemDecoration);

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                mShowUnloadPacketInfoDialog = new CustomCargoDialog(
                        RealUnloadScanDispatchBatchActivity.this,
                        (int) (displayMetrics.widthPixels * 0.9),
                        (int) (displayMetrics.heightPixels * 0.75),
                        contentView,
                        R.style.DialogTheme,
                        1);
                mShowUnloadPacketInfoDialog.setCancelable(false);
                mShowUnloadPacketInfoDialog.setCanceledOnTouchOutside(true);
                mShowUnloadPacketInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isScan = true;
                        mShowUnloadPacketInfoDialog = null;
                    }
                });

                contentView.findViewById(R.id.dialog_packet_unload_info_show_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isScan = true;
                        mShowUnloadPacketInfoDialog.dismiss();
                        mShowUnloadPacketInfoDialog = null;
                    }
                });
                contentView.findViewById(R.id.dialog_packet_unload_info_take_down_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentPacketBag == null) {
                            unPacketBag(packetBagModel);
                        } else {
                            isScan = true;
                        }
                        mShowUnloadPacketInfoDialog.dismiss();
                        mShowUnloadPacketInfoDialog = null;
                    }
                });

                mShowUnloadPacketInfoDialog.show();
            }
        });
    }

	/**
	 * UI线程中展示包信息
	 */
	private void showPacketBag(final BagWaybillModel bagWaybill, final PacketBagModel packetBagModel) {
		// Summarises the unloaded bag. The waybill count is the number of distinct waybills in the
		// server list, and each row's scan count rises by one for each sub-waybill of the bag.
		// Example: a bag with three sub-waybills of waybill A and one of B shows 2 waybills and 4
		// sub-waybills, and A's count rises by 3. The unpack status line appears only when this
		// org is the bag's destination.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || isDestroyed()) {
					isScan = true;
					return;
				}
				View view = LayoutInflater.from(RealUnloadScanDispatchBatchActivity.this)
						.inflate(R.layout.dialog_packet_info, null);
				// 包编号
				TextView bag_no_tv = view.findViewById(R.id.dialog_packet_info_bag_no_tv);
				TextView total_subWaybill_tv = view.findViewById(R.id.dialog_packet_info_total_subWaybill_tv);//子单总数
				TextView total_waybill_tv = view.findViewById(R.id.dialog_packet_info_total_waybill_tv);//运单总数

				//包内运单信息
				RecyclerView package_waybill_recycler_view = view.findViewById(R.id.dialog_packet_info_bag_waybill_recycler_view);

				//当前网点为包目的地时展示拆包状态
				if (mOrgCode.equals(packetBagModel.getDispOrgCode())) {
					LinearLayout target_auto_un_packed_layout = view.findViewById(R.id.dialog_packet_info_target_auto_un_packed_layout);
					target_auto_un_packed_layout.setVisibility(View.VISIBLE);
					TextView target_destinations_tv = view.findViewById(R.id.dialog_packet_info_target_destinations_tv);
					TextView target_bag_status_tv = view.findViewById(R.id.dialog_packet_info_target_bag_status_tv);
					target_destinations_tv.setText(packetBagModel.getDispOrgName());
					// The server flag tells whether the bag was unpacked automatically on arrival,
					// and the line shows that.
					target_bag_status_tv.setText(bagWaybill.isAutoUnPacked() ? "已自动拆包" : "未自动拆包");
				}

				// 包编号
				bag_no_tv.setText(packetBagModel.getBagNo());
				//应到件总运单号
				Map<String, WaybillModel> waybillNoMap = new HashMap<>();
				for (WaybillModel list : bagWaybill.getList()) {
					waybillNoMap.put(list.getWaybillNo(), list);
				}
				// Counts keys, so several rows for one waybill number count as one.
				total_waybill_tv.setText(String.format("%d", waybillNoMap.size()));
				//当前子单总数
				if (packetBagModel.getHewbNos() != null) {
					List<String> hewbNos = packetBagModel.getHewbNos();
					total_subWaybill_tv.setText(String.format("%d", hewbNos.size()));
					for (String s : hewbNos) {
						//运单号
						String waybillNo = VerifyBarCodeUtils.getWaybillNo(s);
						// A sub-waybill whose waybill is not in the server list is added to no
						// row, though the sub-waybill total above still includes it.
						WaybillModel it = waybillNoMap.get(waybillNo);
						if (it == null) {
							continue;
						}
						// 扫描 计算实到件
						it.setScanCount(it.getScanCount() + 1);
					}
				}

				// Taken from HashMap values, so the row order does not follow the server's order.
				List<WaybillModel> models = new ArrayList<>();
				models.addAll(waybillNoMap.values());
				PacketBagWaybillAdapter packetBagWaybillAdapter = new PacketBagWaybillAdapter(models);
				package_waybill_recycler_view.setAdapter(packetBagWaybillAdapter);
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RealUnloadScanDispatchBatchActivity.this);
				linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				package_waybill_recycler_view.setLayoutManager(linearLayoutManager);

				DividerItemDecoration divider = new DividerItemDecoration(
						RealUnloadScanDispatchBatchActivity.this, DividerItemDecoration.VERTICAL);
				divider.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency));
				package_waybill_recycler_view.addItemDecoration(divider);

				DisplayMetrics d = getResources().getDisplayMetrics();
				int width = (int) (d.widthPixels * 0.9);
				int height = (int) (d.heightPixels * 0.75);
				// 创建对话框
				mShowPacketInfoDialog =
						new CustomCargoDialog(RealUnloadScanDispatchBatchActivity.this,
								width, height, view, R.style.DialogTheme, 1);
				mShowPacketInfoDialog.setCancelable(false);
				mShowPacketInfoDialog.setCanceledOnTouchOutside(true);
				// Closing by any route re-enables scanning and clears the field.
				mShowPacketInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isScan = true;
						mShowPacketInfoDialog = null;
					}
				});
				// 展示对话框
				mShowPacketInfoDialog.show();
				View btn = view.findViewById(R.id.dialog_packet_info_show_btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isScan = true;
						if (mShowPacketInfoDialog != null && mShowPacketInfoDialog.isShowing()) {
							mShowPacketInfoDialog.dismiss();
							mShowPacketInfoDialog = null;
						}
					}
				});
			}
		});
	}

	/**
	 * 包拆包
	 */
	private void unPacketBag(final PacketBagModel packetBagModel) {
		// Posts the unpack with server time, this org and the operator. Success only tells the
		// user to scan the sub-waybill again; no local list or record changes here, so the rescan
		// goes through the normal single-scan path.
		isScan = false;
		String jsonData;
		try {
			//请求进度框
			showProgressDialog(getString(R.string.upload_data_title));
			// 设置参数
			UnloadBagReq unloadBagReq = new UnloadBagReq();
			unloadBagReq.setBagNo(packetBagModel.getBagNo());
			unloadBagReq.setUnpackTime(SystemClockUtils.getInstance().getServerTime());
			unloadBagReq.setUnpackOrgCode(mOrgCode);
			unloadBagReq.setUnpackOrgName(mOrgName);
			unloadBagReq.setUnPackByName(mLoginName);
			jsonData = JsonUtils.toJson(unloadBagReq);

		} catch (Exception e) {
			isScan = true;
			hideProgressDialog();
			soundToastError("参数异常，请重试");
			Log.e(String.format("RealUnloadScanActivity 实时卸车 拆包数据请求，参数异常:%s", e.toString()));
			return;
		}
		//服务请求
		OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.finishUnpacked, jsonData, new OkHttpResponseCallback() {

			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String data) {
				try {
					ResponseBaseEntity<String> response = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm")
							.create()
							.fromJson(data, new TypeToken<ResponseBaseEntity<String>>() {
							}.getType());
					// Nothing is stored locally on success; the bag state changes only on the
					// server.
					if (response.isSuccess()) {
						soundToastSucceed(String.format("当前子单对应的包:%s 已拆包，请重新扫描子单", packetBagModel.getBagNo()));
					} else {
						String msg = response.getMsg();
						if (msg == null || msg.length() == 0) {
							msg = data;
						}
						soundToastError(msg);
					}
				} catch (Exception e) {
					Log.e(String.format("RealUnloadScanActivity 实时卸车 拆包数据返回值，数据解析失败:%s", e.getMessage()));
					soundToastError("系统异常，请重试或联系管理员");
				} finally {
					hideProgressDialog();
					isScan = true;
				}
			}
		});
	}

	/**
	 * 扫描子单
	 */
	private void scanSonWayBill(final String subWaybillNo, final String scanData) {
		//根据扫描数据获取站点信息
		DispatchInfoModel dispatchInfo = getDispatchInfoByScanData(subWaybillNo);

		//子单已在扫描队列或已扫描
		if (BusinessArrayList.mScanSequenceList.contains(subWaybillNo) ||
				PdaDispatchScanDB.queryDispatchScan(subWaybillNo, dispatchInfo)) {
			// Refuses a sub-waybill that is already in this session's sequence list or recorded as
			// scanned locally under its mapped plan.
			soundToastError(String.format("%s子单号已扫描", subWaybillNo));
			isScan = true;
			return;
		}

		//查询子单扫描信息
		ScanWaybillSubModel scanWaybillSubModel = PdaDispatchScanDB.queryDispatchScanWaybillInfo(subWaybillNo, dispatchInfo);
		// A local record with scan status 1 is also refused. Otherwise the record, possibly null,
		// goes to queryWaybillSubPrevious, where null asks the server for full waybill details.
		if (scanWaybillSubModel != null && scanWaybillSubModel.getScanStatus() == 1) {
			soundToastError(String.format("%s子单号已扫描", subWaybillNo));
			isScan = true;
			return;
		}
		//查询子单上一站信息
		queryWaybillSubPrevious(subWaybillNo,scanData,scanWaybillSubModel);
	}


	/**
	 * 查询库里运单接口
	 */
	private void queryStockWayBill(final String subWaybillNo, final String scanData) {

		// 显示进度框
		showProgressDialog(getString(R.string.query_data_title));
		// 设置参数
		WaybillStockReq waybillStockReq = new WaybillStockReq();
		// Looks up the stocked waybill for this sub-number at this org and attaches the raw scan
		// data when one is found. The result, even null, goes to checkWaybill, which reports a
		// missing waybill in a dialog.
		waybillStockReq.setSubWaybillNo(subWaybillNo);
		waybillStockReq.setCurrentOrgCode(mOrgCode);

		String jsonData = JsonUtils.toJson(waybillStockReq);
		// 服务请求
		OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getUnloadStockWaybillInfo, jsonData, new OkHttpResponseCallback()
		{

			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String data) {
				try {
					hideProgressDialog();
					ResponseBaseEntity<WaybillModel> response = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm")
							.create()
							.fromJson(data, new TypeToken<ResponseBaseEntity<WaybillModel>>() {
							}.getType());
					if (response.isSuccess()) {
						WaybillModel result = response.getResult();
						if (result != null) {
							// 记录扫描信息
							result.setScanData(scanData);
						}
						// 检查运单信息
						checkWaybill(result, subWaybillNo);
					} else {
						String msg = response.getMsg();
						if (msg == null || msg.length() == 0) {
							msg = data;
						}
						isScan = true;
						soundToastError(msg);
					}
				} catch (Exception e) {
					Log.e(String.format("RealUnloadScanActivity  在线查询运单信息，数据解析失败:%s", e.getMessage()));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}




	/**
	 * 查询子单上一站信息
	 *
	 * @param waybill 运单
	 */
	private void queryWaybillSubPrevious(final String subWaybillNo, final String scanData, final WaybillModel waybill) {

		// Sends the sub-number with the front and next sites of its plan. The server's
		// prior-station answer is merged into the local record, or into a new model built by
		// dispatchWaybillConversion when there is no record. The sub-number, raw scan data and
		// prior org are then set before checkWaybill runs. A null result is refused.
		String jsonData;
		try {
			// 显示进度框
			showProgressDialog(getString(R.string.query_data_title));
			// 设置参数
			TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
			taskWaybillReq.setCurrentOrgCode(mOrgCode);
			taskWaybillReq.setSubEwbNo(subWaybillNo);
			DispatchInfoModel dispatchInfo = getDispatchInfoByScanData(subWaybillNo);
			List<TaskFrontNextOrg> frontNextOrgList = new ArrayList<>();
			// The site list comes from the plan's download. A plan that had no site list sends an
			// empty list.
			List<PdaSite> frontNextOrgs = dispatchInfo.getFrontNextOrgList();
			if (frontNextOrgs != null) {
				for (PdaSite nextOrg : frontNextOrgs) {
					TaskFrontNextOrg frontNextOrg = new TaskFrontNextOrg();
					frontNextOrg.setOrgCode(nextOrg.getOrgCode());
					frontNextOrg.setOrgName(nextOrg.getOrgName());
					frontNextOrgList.add(frontNextOrg);
				}
			}
			taskWaybillReq.setFrontNextOrgList(frontNextOrgList);
			// With no local record, the server is asked for full waybill details (showEwbInfo
			// true), because dispatchWaybillConversion needs them to build the model.
			if (waybill == null) {
				taskWaybillReq.setShowEwbInfo(true);
			} else {
				taskWaybillReq.setShowEwbInfo(false);
			}
			jsonData = JsonUtils.toJson(taskWaybillReq);
		} catch (Exception e) {
			hideProgressDialog();
			isScan = true;
			soundToastError("系统异常，请重试或联系管理员");
			Log.e(String.format("RealUnloadScanDispatchBatchActivity 进行查询子单%s上一站信息异常:%s", subWaybillNo, e.toString()));
			return;
		}
		// 服务请求

		OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getWaybillSubPreviousStation, jsonData, new OkHttpResponseCallback() {

			@Override
			public void onFailure(BusinessException e) {
				soundToastError(e.getErrMsg());
				hideProgressDialog();
				isScan = true;
			}

			@Override
			public void onResponse(String data) {
				try {
					hideProgressDialog();
					ResponseBaseEntity<TaskDispatchWaybill> response = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm")
							.create()
							.fromJson(data, new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
							}.getType());
					if (response.isSuccess()) {
						TaskDispatchWaybill dispatchWaybill = response.getResult();
						if (dispatchWaybill != null) {
							// A local record is reused as the model, so only the prior org, the
							// sub-number and the scan data are taken from this response.
							WaybillModel newWaybill = waybill;
							if (newWaybill == null) {
								newWaybill = new WaybillModel();
								dispatchWaybillConversion(newWaybill, dispatchWaybill);
							}
							newWaybill.setPriorOrgCode(dispatchWaybill.getPriorOrgCode());
							newWaybill.setPriorOrgName(dispatchWaybill.getPriorOrgName());
							newWaybill.setSubWaybillNo(subWaybillNo);
							newWaybill.setScanData(scanData);
							checkWaybill(newWaybill, subWaybillNo);
						} else {
							// A success without data means the server knows no previous station,
							// and the scan is refused.
							soundToastError(String.format("%s暂未查询到上一站信息", subWaybillNo));
							isScan = true;
						}
					} else {
						String msg = response.getMsg();
						if (msg == null || msg.length() == 0) {
							msg = data;
						}
						soundToastError(msg);
						isScan = true;
					}
				} catch (Exception e) {
					Log.e(String.format("RealUnloadScanDispatchBatchActivity 进行查询运单信息，数据解析失败:%s", e.toString()));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}

    /**
     * Runs the checks in a fixed order and stops at the first refusal: unknown waybill, return
     * item while a bag is open, prior org equal to this org, then a missing next org. After that,
     * returns go straight to upload, bag scans go to the bag temperature check, and other items go
     * through the next-station check and then checkTemperatureChange. The sound is chosen before
     * the later refusals: by temperature range, except for returns.
     */
    private void checkWaybill(WaybillModel waybillModel, String scannerNo) {
        if (waybillModel == null || waybillModel.getWaybillNo() == null) {
            // The dialog's OK under mOnlineQueryWaybill only re-enables scanning; isScan stays
            // false until then.
            CustomDialog.showDialogDiyMessage(String.format("未查询到此单信息,单号:%s 请确认是否已改单或删单", scannerNo), getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mOnlineQueryWaybill);
            return;
        }

        if (mCurrentPacketBag != null) {
            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode()) || RegexTool.isBackBill(waybillModel.getSubWaybillNo(), RealUnloadScanDispatchBatchActivity.this)) {
                CustomDialog.showDialogDiyMessage("回单不可集包", getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mOnlineQueryWaybill);
                return;
            }
        }

        // 语音播报
        String currProductCode = waybillModel.getProductTypeCode();
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode()) || RegexTool.isBackBill(waybillModel.getSubWaybillNo(), RealUnloadScanDispatchBatchActivity.this)) {
            soundSucceed();
            currProductCode = null;
        } else {
            soundToneByProduct(waybillModel.getTemperatureRangeCode());
        }

        // 本站已卸车
        if (mOrgCode.equals(waybillModel.getPriorOrgCode())) {
            // The server reports this org as the item's previous station, which means it was
            // already unloaded here.
            soundToastError("当前子单在当前站点已卸车，不可重复卸车");
            isScan = true;
            return;
        }

        // 下一站验证
        String nextOrgCode = waybillModel.getNextOrgCode();
        if (TextUtils.isEmpty(nextOrgCode)) {
            soundToastError("当前单号无对应下一站信息，无法卸车");
            isScan = true;
            return;
        }

        // 集包校验
        if (mCurrentPacketBag != null) {
            // 集包
            this.checkTemperatureChangePacket(waybillModel);
        } else {
            // Returns skip both the next-station and the temperature check and are posted without
            // a bag lookup.
            if (RegexTool.isBackBill(waybillModel.getSubWaybillNo(), RealUnloadScanDispatchBatchActivity.this) || ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                // 回单无需下一站校验
                this.uploadScanLoadWaybill(waybillModel);
            } else {
                // 下一站不同，提示换托盘
                if (!TextUtils.isEmpty(mPreProductTypeCode) && !TextUtils.isEmpty(currProductCode) && currProductCode.equals(mPreProductTypeCode) && !BusinessArrayList.serviceTypeIdsToc.contains(currProductCode) && !nextOrgCode.equals(mPreNextCode) && !TextUtils.isEmpty(mPreNextCode)) {
                    // Reached only when the previous and current product codes are both set and
                    // equal, the product is not in serviceTypeIdsToc, and the next org differs
                    // from a non-empty previous one. An example is two scans of the same product
                    // bound for different next orgs. Confirming under mStationDisagree continues
                    // to checkTemperatureChange, so this prompt warns rather than refuses.
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                    CustomDialog.showDialogDiyMessage("下一站变更，请换托盘", getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mStationDisagree, waybillModel);
                    return;
                }
                this.checkTemperatureChange(waybillModel);
            }
        }
    }

    /**
     * 温层变更 拍照
     * @param waybillModel
     */
    private void checkTemperatureChange(WaybillModel waybillModel) {
        // The prompt appears only while the item's plan has no photo (photoStatus not 1) and both
        // the previous and current temperature codes are set and differ. Its OK under
        // mTemperaturePic continues to queryBagBySubWaybill. After the temperature-change screen
        // returns OK, every plan's photoStatus is 1 and the prompt no longer appears.
        boolean isShowDialog = false;
        String currTemperatureRangeCode = waybillModel.getTemperatureRangeCode();
        if (!(this.getDispatchInfoByScanData(waybillModel.getSubWaybillNo()).getPhotoStatus() == 1)) {
            if (mPreTemperatureRangeCode != null && currTemperatureRangeCode != null && !currTemperatureRangeCode.equals(mPreTemperatureRangeCode)) {
                isShowDialog = true;
            }
        }
        if (isShowDialog) {
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            CustomDialog.showDialogDiyMessage("温层变化，请拍照上传", getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mTemperaturePic, waybillModel);
        } else {
            this.queryBagBySubWaybill(waybillModel);
        }
    }

    /**
     * 集包温层变更校验
     * @param waybillModel
     */
    private void checkTemperatureChangePacket(WaybillModel waybillModel) {
        // Unlike the single-scan check, a null current code also counts as different once a
        // previous code exists. The previous code is null right after a bag is opened, so the
        // first sub-waybill's successful upload sets the bag's temperature.
        String currTemperatureRangeCode = waybillModel.getTemperatureRangeCode();
        if (mPreTemperatureRangeCode != null && !mPreTemperatureRangeCode.equals(currTemperatureRangeCode)) {
            CustomDialog.showDialogDiyMessage("此单温层与包温层不同，不允许集入包内", getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mPacketDiffTemp);
        } else {
            this.queryBagBySubWaybill(waybillModel);
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        if (requestCode == mOnlineQueryWaybill) {
            isScan = true;
        } else if (requestCode == mBackFinish) {
            this.backMenuActivity();
        } else if (requestCode == mUnCollectPacketFinish) {
            isScan = true;
        } else if (requestCode == mPacketFinish) {
            // 结束包
            this.collectPacketFinish();
        } else if (requestCode == mPacketDiffTemp) {
            isScan = true;
        } else if (requestCode == mPromptRequest) {
            isScan = true;
        } else if (requestCode == mPacketObtain) {
            this.obtainBagNo();
        } else if (requestCode == mRepealPacketBag) {
            // 撤销当前包，从集合中删除
            String serialBagNo = mCurrentPacketBag.getBagNo();
            BusinessArrayList.mScanPacketNoSequenceList.remove(serialBagNo);
            mCurrentPacketBag = null;
            // 还原按钮状态
            mObtainBagNoBtn.setText("获取包号");
            isScan = true;
        } else if (requestCode == mTaskEndScanRequest) {
            // 是 结束卸车
            this.uploadTaskEndScanTask();
        } else if (requestCode == mPacketMaxTotal) {
            isScan = true;
        } else if (requestCode == mRestLogin) {
            // 退出重新登录
            Intent intent = new Intent(RealUnloadScanDispatchBatchActivity.this, LoginActivity.class);
            // A fresh login is started with CLEAR_TOP; this activity is not finished here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (requestCode == mDownloadDispatchWaybill) {
            // Retrying a failed download restarts it from the first plan, after the local records
            // and maps are cleared again.
            this.initDownloadDispatch();
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        if (requestCode == mBackFinish) {
            isScan = true;
        } else if (requestCode == mPacketNoRepeat) {
            isScan = true;
        } else if (requestCode == mPacketFinish) {
            isScan = true;
        } else if (requestCode == mPacketObtain) {
            isScan = true;
        } else if (requestCode == mRepealPacketBag) {
            isScan = true;
        } else if (requestCode == mTaskEndScanRequest) {
            isScan = true;
        } else if (requestCode == mDownloadDispatchWaybill) {
            this.backMenuActivity();
        }
    }


    @Override
    public void dialogOnclick(int requestCode, Object data) {
        if (requestCode == mStationDisagree) {
            WaybillModel waybill = (WaybillModel)data;
            this.checkTemperatureChange(waybill);
        } else if (requestCode == mTemperaturePic) {
            WaybillModel waybillModel = (WaybillModel)data;

            this.queryBagBySubWaybill(waybillModel);
        } else if (requestCode == mPacketNoRepeat) {
            // 不做处理
        } else if (requestCode == mPacketNoRevocation) {
            // 不做处理
        } else if (requestCode == mPrintBagReq) {
            // 执行打印，直接打印
            mCurPrintBagNo = (String)data;

            RealUnloadScanDispatchBatchActivity.this.printBagInfo();
        } else if (requestCode == mFinishPacket) {
            // Yes finishes the bag only; the waybill that raised the prompt is not uploaded on
            // this path.
            this.collectPacketFinish();
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object data) {
        if (requestCode == mPacketNoRepeat) {
            isScan = true;
        } else if (requestCode == mPacketNoRevocation) {
            isScan = true;
        } else if (requestCode == mPrintBagReq) {
            isScan = true;
        } else if (requestCode == mFinishPacket) {
            this.uploadScanLoadWaybill((WaybillModel)data);
        }
    }

    /**
     * 包打印
     */
    private void printBagInfo() {
        // The printer settings are read as JSON from the "blueToothMac" preference. connect
        // reports through mHandler, and only a success continues to printBagInfoByBagNo.
        String blueToothJson = SharedPreUtils.getString(RealUnloadScanDispatchBatchActivity.this, "blueToothMac", "");
        if (!TextUtils.isEmpty(blueToothJson)) {
            mBluetoothModel = JsonUtils.toObject(blueToothJson, BluetoothModel.class);
        }
        // 蓝牙打印
        if (mBluetoothModel != null) {
            BluetoothUtils.getInstance().connect(mHandler, mBluetoothModel);
        } else {
            ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "请连接蓝牙打印机设备");
        }
    }

    /**
     * 获取包打印信息
     */
    private void printBagInfoByBagNo() {
        // Fetches the print data for mCurPrintBagNo and passes it to printCntByBagNo. Failures
        // only toast, and the bag number stays set.
        showProgressDialog(getString(R.string.upload_data_title));
        // 请求数据
        String data;
        try {
            Map<String, String> map = new HashMap<>();
            map.put("bagNo", mCurPrintBagNo);
            data = JsonUtils.toJson(map);
        } catch (Exception e) {
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 根据包号获取包打印信息数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getPrintBagSelectOne, data, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonString) {
                try {
                    RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type objectType = new TypeToken<ResponseBaseEntity<PacketBagPrint>>(){}.getType();
                    ResponseBaseEntity<PacketBagPrint> baseEntity = gson.fromJson(jsonString, objectType);
                    if (baseEntity.isSuccess()) {
                        PacketBagPrint packetBagPrint = baseEntity.getResult();
                        // 打印CPCL指令
                        RealUnloadScanDispatchBatchActivity.this.printCntByBagNo(packetBagPrint);
                    } else {
                        String message = baseEntity.getMsg();
                        if (message == null || message.length() == 0) {
                            message = jsonString;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 根据包号获取包打印信息数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 获取CPCL指令
     * @param packetBagPrint
     */
    private void printCntByBagNo(PacketBagPrint packetBagPrint) {
        // Asks the server to render the bag as printer commands for the saved printer's brand,
        // sending a one-element bag list. A non-empty command text is sent to the printer, and its
        // completion message triggers updatePrintCntByBagNo.
        showProgressDialog(getString(R.string.upload_data_title));
        // 请求数据
        String data;
        try {
            BagPrintModel print = new BagPrintModel();
            print.setBrandCode(mBluetoothModel.getDeviceBrand());
            List<PacketBagPrint> bags = new ArrayList<>();
            bags.add(packetBagPrint);
            print.setBagList(bags);
            data = JsonUtils.toJson(print);
        } catch (Exception e) {
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 进行获取打印CPCL指令数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getPrintCPCL(), data, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonString) {
                try {
                    RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type objectType = new TypeToken<ResponseBaseEntity<String>>(){}.getType();
                    ResponseBaseEntity<String> baseEntity = gson.fromJson(jsonString, objectType);
                    if (baseEntity.isSuccess()) {
                        String print = baseEntity.getResult();
                        // An empty command string means nothing is sent to the printer, so no
                        // completion message and no count update follow.
                        if (!TextUtils.isEmpty(print)) {
                            BluetoothUtils.getInstance().printPage(mHandler, print);
                        }  else {
                            ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "未获取到标签打印信息");
                        }
                    } else {
                        String message = baseEntity.getMsg();
                        if (message == null || message.length() == 0) {
                            message = jsonString;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 进行获取打印CPCL指令数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 更新包打印次数
     */
    private void updatePrintCntByBagNo() {
        // Reports one print for mCurPrintBagNo as a one-element list of maps with a "bagNo" key.
        // Only a success clears the stored bag number.
        showProgressDialog(getString(R.string.upload_data_title));
        // 请求数据
        String data;
        try {
            List<Map<String, String>> bags = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("bagNo", mCurPrintBagNo);
            bags.add(map);
            data = JsonUtils.toJson(bags);
        } catch (Exception e) {
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 包打印次数更新数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.uploadPrintCntByBagNo, data, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonString) {
                try {
                    RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type objectType = new TypeToken<ResponseBaseEntity<String>>(){}.getType();
                    ResponseBaseEntity<String> baseEntity = gson.fromJson(jsonString, objectType);
                    if (baseEntity.isSuccess()) {
                        ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "包信息打印成功");
                        mCurPrintBagNo = null;
                    } else {
                        String message = baseEntity.getMsg();
                        if (message == null || message.length() == 0) {
                            message = jsonString;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 包打印次数更新数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 实收实发卸车条码信息提交
     * @param waybill 运单（子运单）
     */
    private void uploadScanLoadWaybill(final WaybillModel waybill) {
        // Posts one sub-waybill scan. It carries the plan's line, dispatch and balcony numbers,
        // the waybill's org, product and temperature fields, the loaders, and the bag fields when
        // a bag is open. On success it updates the open bag from the response, the sequence list,
        // the previous-scan fields, the local records, the row count and the return list, then
        // regroups the row. On refusal it shows the server message or the bag-limit prompt.
        isScan = false;
        final String subWaybillNo = waybill.getSubWaybillNo();
        // 获取运单子单对应的发货计划
        final DispatchInfoModel dispatchInfoModel = getDispatchInfoByScanData(subWaybillNo);
        // 卸车扫描数据
        DispatchScanReq reqDispatch;
        // 卸车扫描请求
        String strJson;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            // 卸车扫描数据
            reqDispatch = new DispatchScanReq();
            reqDispatch.setEwbNo(waybill.getSubWaybillNo());
            reqDispatch.setCarLine(dispatchInfoModel.getLineName()); // 汽运线路名称
            reqDispatch.setDispatchNo(dispatchInfoModel.getDispatchNo()); // 调度单号

            reqDispatch.setBalconyNo(dispatchInfoModel.getBalconyNo()); // 厅号
            reqDispatch.setCurrentOrgCode(mOrgCode);
            reqDispatch.setCurrentOrgName(mOrgName);
            reqDispatch.setNextOrgCode(waybill.getNextOrgCode()); // 下一个网点或中转站编码
            reqDispatch.setNextOrgName(waybill.getNextOrgName()); // 下一个网点或中转站名称
            reqDispatch.setPriorOrgCode(waybill.getPriorOrgCode()); // 上一个网点或中转站编码
            reqDispatch.setPriorOrgName(waybill.getPriorOrgName()); // 上一个网点或中转站名称
            reqDispatch.setScanOperatorName(mLoginName); // 操作人名字
            reqDispatch.setScanOperatorNo(mLoginCode); // 操作人工号
            reqDispatch.setScanEquipment(mMobileSN); // 扫描设备号
            reqDispatch.setProductTypeCode(waybill.getProductTypeCode());
            reqDispatch.setProductTypeName(waybill.getProductTypeName());
            reqDispatch.setTemperatureRangeCode(waybill.getTemperatureRangeCode());
            reqDispatch.setTemperatureRangeName(waybill.getTemperatureRangeName());
            reqDispatch.setMainEwbNo(waybill.getWaybillNo());
            reqDispatch.setScanTime(SystemClockUtils.getInstance().getServerTime());//网络时间

            if (mCurrentPacketBag != null) {
                reqDispatch.setBagNo(mCurrentPacketBag.getBagNo());
                reqDispatch.setBagStatus(mCurrentPacketBag.getBagStatus());
                reqDispatch.setBagType(mCurrentPacketBag.getBagType());
            }

            if (mScanStevedoreList != null && mScanStevedoreList.size() > 0) {
                reqDispatch.setLoaderList(mScanStevedoreList);// 设置装卸员
            }
            // The raw barcode is sent as well, or null for return bills, since checkScanData keeps
            // it only for sub-waybills.
            reqDispatch.setScanData(waybill.getScanData());//扫描代码

            strJson = JsonUtils.toJson(reqDispatch);
        } catch (Exception e) {
            isScan = true;

            soundToastError("数据请求异常，请重试");
            hideProgressDialog();
            com.valretro.pdaunity.utils.tools.Log.e(String.format("RealUnloadScanActivity  扫描数据组装，失败:%s", e.getMessage()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.uploadUnloadScanWaybill, strJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                isScan = true;

                hideProgressDialog();
                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

                    Type type = new TypeToken<ResponseBaseEntity<PacketBagModel>>(){}.getType();
                    ResponseBaseEntity result = gson.fromJson(response, type);
                    if (result.isSuccess()) {//扫描调度成功
                        PacketBagModel bagModel = (PacketBagModel) result.getResult();

                        // The server's view of the bag (type, status, temperature, next and
                        // destination orgs) replaces the local one, so later requests carry the
                        // updated status.
                        if (mCurrentPacketBag != null && bagModel != null) {
                            mCurrentPacketBag.setBagType(bagModel.getBagType());
                            mCurrentPacketBag.setBagStatus(bagModel.getBagStatus());
                            mCurrentPacketBag.setTemperatureRangeCode(bagModel.getTemperatureRangeCode());
                            mCurrentPacketBag.setNextOrgCode(bagModel.getNextOrgCode());
                            mCurrentPacketBag.setNextOrgName(bagModel.getNextOrgName());
                            mCurrentPacketBag.setDispOrgCode(bagModel.getDispOrgCode());
                            mCurrentPacketBag.setDispOrgName(bagModel.getDispOrgName());
                        }

                        if (mCurrentPacketBag != null) {
                            String waybillNo = waybill.getWaybillNo();
                            //记录集包内的运单号
                            if (!mPacketWaybillSet.contains(waybillNo)) {
                                mPacketWaybillSet.add(waybillNo);
                            }
                        }

                        //实发卸车列表，排序
                        BusinessArrayList.mScanSequenceList.add(waybill.getSubWaybillNo());

                        // Returns do not update the comparison fields, so a return between two
                        // ordinary scans does not hide a temperature or next-station change.
                        if (!ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybill.getProductTypeCode())
                                && !RegexTool.isBackBill(waybill.getSubWaybillNo(), RealUnloadScanDispatchBatchActivity.this)) {
                            mPreTemperatureRangeCode = waybill.getTemperatureRangeCode();
                            mPreProductTypeCode = waybill.getProductTypeCode();
                            mPreNextCode = waybill.getNextOrgCode();
                        }

                        // An existing local row for the sub-waybill is updated to scan count 1;
                        // otherwise a new row is written from the request data.
                        if (PdaDispatchScanDB.queryDispatchScanExist(waybill.getSubWaybillNo(), dispatchInfoModel)) {
                            //更新状态
                            PdaDispatchScanDB.updateByDispatch2ScanNum(dispatchInfoModel, waybill.getSubWaybillNo(), 1, waybill.getScanData());
                        } else {
                            // 将扫描结果保存在本地
                            PdaDispatchScanDB.insertDispatchScan(reqDispatch, 1, 19);
                        }
                        //更新最新扫描数量
                        WaybillModel findBill;
                        // A waybill not yet known gets a local row and enters both maps. Its row
                        // model, new or existing, then has its scan count raised by one.
                        if (!mWaybillNoSet.contains(waybill.getWaybillNo())) {
                            PdaDispatchPlanWayBillDB.insertWaybill(waybill, dispatchInfoModel);
                            mWaybillNoSet.add(waybill.getWaybillNo());
                            mWaybillNoMap.put(waybill.getWaybillNo(), waybill);
                            findBill = waybill;
                        } else {
                            findBill = mWaybillNoMap.get(waybill.getWaybillNo());
                        }
                        if (findBill == null) {
                            findBill = waybill;
                        }

                        findBill.setScanCount(findBill.getScanCount() + 1);

                        //更新回单信息记录保存；
                        if (!mReturnWaybillNoList.contains(findBill.getWaybillNo())) {
                            // 回单提示
                            if (ReturnType.RETURN_TYPE_PAPER_ELEC.getCode().equals(findBill.getReturnType()) || ReturnType.RETURN_TYPE_PAPER_PAPER.getCode().equals(findBill.getReturnType())) {
                                // A waybill joins the return list the first time a scan shows it
                                // has a paper return type.
                                mReturnWaybillNoList.add(findBill.getWaybillNo());
                            }
                        }

                        //运单流向
                        if (!mSubWaybillDispatchMap.containsKey(subWaybillNo)) {
                            // A sub-waybill keeps the plan it was first mapped to.
                            mSubWaybillDispatchMap.put(subWaybillNo, dispatchInfoModel);
                        }

                        //解锁 上传 下一条数据
                        isScan = true;

                        //list排序并且刷新recycleview
                        refreshRecyclerView(findBill);

                    } else {
                        String msg = result.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        // The bag-limit prompt is used only when a bag is open and the message
                        // contains the over-limit text. Any other refusal is toasted and scanning
                        // resumes.
                        if (TextUtils.isEmpty(msg) || !msg.contains("包内子单数已超过") || mCurrentPacketBag == null) {
                            isScan = true;
                            soundToastError(msg);
                        } else {
                            // Example: a maximum of 30 puts "30个" into the message, while 0 or
                            // less leaves that part empty. Scanning resumes only when the prompt's
                            // OK is pressed under mPacketMaxTotal.
                            int maxBagDesc = mCurrentPacketBag.getMaxBagNum();
                            String maxBagDescStr = "";
                            if (maxBagDesc > 0) {
                                maxBagDescStr = maxBagDesc + "个";
                            }

                            soundToastError(null);
                            String message = String.format("超过集包上限%s，不能继续集包", maxBagDescStr);
                            CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mPacketMaxTotal);
                        }
                    }
                } catch (Exception e) {
                    com.valretro.pdaunity.utils.tools.Log.e(String.format("RealUnloadScanActivity  扫描数据进行提交，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * list排序并且刷新recycleview
     */
    private void refreshRecyclerView(WaybillModel findBill) {
        // The row is taken out and put back. A planned row (send count not 0 and diff not
        // negative) goes to the end once fully scanned; otherwise it goes to the front and the
        // list is regrouped. A row without a plan goes to the front without regrouping. Example:
        // send 3 and scan 3 puts the row last; scan 2 puts it first, and showColorSort then moves
        // it into the in-progress group.
        mShowWaybillList.remove(findBill);
        if (findBill.getSendScanPiece() != 0 && findBill.getDiffPiece() >= 0) {
            if (findBill.getScanCount() == findBill.getSendScanPiece()) {
                mShowWaybillList.addLast(findBill);
            } else {
                mShowWaybillList.addFirst(findBill);
                //列表重新分组排序
                showColorSort(mShowWaybillList, false);
            }
        } else {
            mShowWaybillList.addFirst(findBill);
        }
        mRealUnloadScanAdapter.notifyDataSetChanged();
        // Totals are recomputed after each accepted scan, not only after reloads.
        refreshWeightVol();
    }

    /**
     * list排序 颜色筛选
     *
     * @param refreshType true 带标签的运单在各组内置顶展示
     */
    private void showColorSort(List<WaybillModel> waybillList, boolean refreshType) {

        // Splits the rows into four groups and writes them back in this order: in progress, no
        // plan, not scanned, complete. Each row lands in the first test it matches: scan count 0,
        // then send count 0 or a negative diff, then scan equal to send, else in progress. For
        // example, scan 0 of 3 is not scanned, 2 of 0 is no plan, 3 of 3 is complete and 1 of 3 is
        // in progress. With refreshType true, tagged rows go to the front of their group, in
        // reverse order of appearance.
        LinkedList<WaybillModel> scanningList = new LinkedList<>();
        LinkedList<WaybillModel> scanNotList = new LinkedList<>();
        LinkedList<WaybillModel> scanCompleteList = new LinkedList<>();
        LinkedList<WaybillModel> scanNoPlanList = new LinkedList<>();

        boolean tagFood;
        for (WaybillModel waybill : waybillList) {
            String tagName = waybill.getTag();
            String productTypeCode = waybill.getProductTypeCode();
            // A row is tagged by its tag name or its product code; the flag matters only when
            // refreshType is true.
            if (RegexTool.isTagLabel(tagName) || RegexTool.isMarkLabel(productTypeCode)) {
                tagFood = refreshType;
            } else {
                tagFood = false;
            }
            //未扫描
            if (waybill.getScanCount() == 0) {
                if (tagFood) {
                    //置顶展示
                    scanNotList.addFirst(waybill);
                } else {
                    scanNotList.add(waybill);
                }
                continue;
            }

            //无计划
            if (waybill.getSendScanPiece() == 0 || waybill.getDiffPiece() < 0) {
                if (tagFood) {
                    //置顶展示
                    scanNoPlanList.addFirst(waybill);
                } else {
                    scanNoPlanList.add(waybill);
                }
                continue;
            }

            //已完成
            if (waybill.getScanCount() == waybill.getSendScanPiece()) {
                if (tagFood) {
                    //置顶展示
                    scanCompleteList.addFirst(waybill);
                } else {
                    scanCompleteList.add(waybill);
                }
                continue;
            }

            //卸车中
            if (tagFood) {
                scanningList.addFirst(waybill);
            } else {
                scanningList.add(waybill);
            }
        }

        // The argument may be mShowWaybillList itself. The loop above has already copied every row
        // into the four groups, so clearing the list here loses nothing.
        mShowWaybillList.clear();
        mShowWaybillList.addAll(scanningList);
        mShowWaybillList.addAll(scanNoPlanList);
        mShowWaybillList.addAll(scanNotList);
        mShowWaybillList.addAll(scanCompleteList);


        // With several plans, each row's send count is then overwritten from mWaybillSendPieceMap,
        // using 0 for unknown waybills. The grouping above used the values present before this
        // step.
        if (mDispatchInfoList.size() > 1) {
            for (WaybillModel waybillModel : mShowWaybillList) {
                String waybillNo = waybillModel.getWaybillNo();
                int sendScanPiece = 0;
                if (mWaybillSendPieceMap.containsKey(waybillNo)) {
                    sendScanPiece = mWaybillSendPieceMap.get(waybillNo);
                }
                waybillModel.setSendScanPiece(sendScanPiece);
            }
        }

        mRealUnloadScanAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新已卸车，应卸车数据
     */
    private void refreshWeightVol() {
        // Totals are shown as "waybills/pieces". Unloaded weight and volume are prorated: the
        // per-piece weight is the waybill weight divided by the largest of its piece, send and
        // scan counts, multiplied by the scan count. Example: weight 30, piece 3, send 2 and scan
        // 2 give 30 / 3 × 2 = 20. Weight is shown with 2 decimals and volume with 4.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }

                int scanWaybillTotal = 0, scanPieceTotal = 0, sendScanWaybillTotal = 0, sendScanPieceTotal = 0;
                double scanWeight = 0, scanVol = 0;


                for (WaybillModel waybill : mShowWaybillList) {
                    int scanPiece = waybill.getScanCount();

                    int sendPiece = waybill.getSendScanPiece();
                    if (scanPiece > 0) {
                        scanPieceTotal = scanPieceTotal + waybill.getScanCount();
                        scanWaybillTotal++;

                        int piece = waybill.getPiece();
                        // The divisor is at least scanPiece, which is above 0 in this branch, so
                        // every counted row gets a non-zero divisor.
                        piece = Math.max(piece, sendPiece);
                        piece = Math.max(piece, scanPiece);

                        double wei = 0, vol = 0;
                        if (piece != 0) {
                            wei = waybill.getWeight() / piece;
                            vol = waybill.getVolume() / piece;
                        }
                        //已卸数据
                        scanWeight = scanWeight + wei * scanPiece;
                        scanVol = scanVol + vol * scanPiece;
                    }

                    //发货总件数
                    if (sendPiece > 0) {
                        // Rows with a send count above 0 count towards the sent totals, whether or
                        // not they were scanned.
                        sendScanPieceTotal = sendScanPieceTotal + waybill.getSendScanPiece();
                        sendScanWaybillTotal++;
                    }
                }
                String sendScanStr = String.format("%d/%d", sendScanWaybillTotal, sendScanPieceTotal);//发货
                mUnloadScanPieceTv.setText(String.format("%d/%d", scanWaybillTotal, scanPieceTotal));
                mSendPieceTv.setText(sendScanStr);
                mUnloadScanWeightTv.setText(StringUtils.getBigDecimal(scanWeight, 2));
                mUnloadScanVolTv.setText(StringUtils.getBigDecimal(scanVol, 4));

            }
        });
    }

    /**
     * 刷新发货数
     */
    private void refreshSendPiece() {
        // Recomputes only the sent figure, the same way refreshWeightVol does; it runs right after
        // the download.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }
                int scanWaybillTotal = 0, scanPieceTotal = 0;
                for (WaybillModel waybill : mShowWaybillList) {
                    //发货总件数
                    if (waybill.getSendScanPiece() > 0) {
                        scanPieceTotal = scanPieceTotal + waybill.getSendScanPiece();
                        scanWaybillTotal++;
                    }
                }
                String sendScanStr = String.format("%d/%d", scanWaybillTotal, scanPieceTotal);//发货
                mSendPieceTv.setText(sendScanStr);
            }
        });

    }

    /**
     * Matches by the displayed label; a label that matches no entry does nothing.
     */
    private void morePopupItemClick(String menuName) {
        if (MoreMenuEnum.TEMPERATURE.getMenuName().equals(menuName)) {
            startTempChange();
            return;
        }
        if (MoreMenuEnum.MISS.getMenuName().equals(menuName)) {
            startMissScan();
            return;
        }
        if (MoreMenuEnum.PROBLEM.getMenuName().equals(menuName)) {
            startProblemScan();
            return;
        }
        if (MoreMenuEnum.CHANGE.getMenuName().equals(menuName)) {
            startChangePersonnel();
        }
    }

    /**
     * 跳转至变更装卸人列表选择界面
     */
    private void startChangePersonnel() {
        // Passes the plans with choice type 1 and scan type 19. The chosen list returns under
        // request code 29 and replaces mScanStevedoreList in onActivityResult.
        Intent changeStevedoreIntent = new Intent(RealUnloadScanDispatchBatchActivity.this, OperatingPersonnelMultiSelectActivity.class);
        changeStevedoreIntent.putExtra("changePersonnel", (Serializable) mDispatchInfoList);
        changeStevedoreIntent.putExtra("choiceType", 1);
        changeStevedoreIntent.putExtra("scanType", 19);
        startActivityForResult(changeStevedoreIntent, 29);
    }

    /**
     * 跳转至温层变更
     */
    private void startTempChange() {
        // Uses mTemperaturePic as the request code, so an OK result marks every plan as
        // photographed and turns off the temperature-change prompt in checkTemperatureChange.
        Intent tempIntent = new Intent(this, ChangeTemperatureActivity.class);
        tempIntent.putExtra("planInfo", (Serializable) mDispatchInfoList);
        tempIntent.putExtra("scanType", 19);
        startActivityForResult(tempIntent, mTemperaturePic);
    }

    /**
     * 跳转至问题附单
     */
    private void startProblemScan() {
        // Opens the problem report screen with no extras and expects no result.
        Intent problemIntent = new Intent(this, ProblemReportQualityScanActivity.class);
        startActivity(problemIntent);
    }

    /**
     * 跳转至撤销界面
     */
    private void startRepealScan() {
        // Passes the plans and the open bag, which may be null. An OK result reloads the rows from
        // the database with notifyChange 1, which also restores the previous product code.
        Intent stepRepeal = new Intent(RealUnloadScanDispatchBatchActivity.this, RepealScanActivity.class);
        stepRepeal.putExtra("planInfo", (Serializable) mDispatchInfoList);
        stepRepeal.putExtra("packetBag", mCurrentPacketBag);
        stepRepeal.putExtra("scanType", 19);
        startActivityForResult(stepRepeal, mRequestRepeal);
    }

    /**
     * The finish prompt's OK, under mTaskEndScanRequest, calls uploadTaskEndScanTask. With a bag
     * open, the user is told to finish it first.
     */
    private void startSubmitScan() {
        if (mCurrentPacketBag != null) {
            ToastUtil.showToast(this, "请完成当前集包操作");
        } else {
            CustomDialog.showDialogDiyTwoMessage("是否确定卸车完成?", getString(R.string.confirm), getString(R.string.cancel), this, mTaskEndScanRequest);
        }
    }

    /**
     * Reports the end of the unload, using the dispatch number that DispatchUtils.getDispatchNo
     * builds from the plan list, with an empty file list. Success marks each plan locally through
     * finishActivity and returns to the menu; a refusal shows the message and stays on screen.
     */
    private void uploadTaskEndScanTask() {
        showProgressDialog(getString(R.string.upload_data_title));

        DispatchFileUpload dispatchFileUpload = new DispatchFileUpload();
        dispatchFileUpload.setDispatchNo(DispatchUtils.getDispatchNo(mDispatchInfoList));
        dispatchFileUpload.setOperateNodeCode(mOrgCode);
        dispatchFileUpload.setScanEquipmentNo(mMobileSN);
        dispatchFileUpload.setCarrCargoUrlList(new ArrayList<>());
        dispatchFileUpload.setBusinessType(BusinessType.REAL_UNLOAD_FINISH);

        final String json_params = JsonUtils.toJson(dispatchFileUpload);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPdaUploadFile, json_params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                soundToastError(exception.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(final String json) {
                try {
                    Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> res = mGson.fromJson(json, type);
                    if (res.isSuccess()) {
                        soundToastSucceed("卸车成功");
                        finishActivity();
                    } else {
                        String message = res.getMsg();
                        if (message == null || message.length() == 0) {
                            message = json;
                        }
                        soundToastError(message);
                    }
                } catch (Exception ex) {
                    // A parse failure is only logged; the finally block still re-enables scanning.
                    Log.e(String.format("TaskEndScanTakePicActivity  数据上传，数据解析失败:%s", ex.getMessage()));
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Updates each plan's task state in the local table before leaving for the menu.
     */
    private void finishActivity() {
        DispatchInfoModel dispatchInfoModel;
        for (int i = 0; i < mDispatchInfoList.size(); i++) {
            dispatchInfoModel = mDispatchInfoList.get(i);
            PdaDispatchTaskPlanDB.updateDispatchState(dispatchInfoModel);
        }

        backMenuActivity();
    }

    /**
     * Starts a full reload. The local waybill and scan records of every plan are deleted, the
     * in-memory maps and lists are emptied, and the plans are downloaded one after another from
     * index 0, sharing one loader map. The class-level scan sequence list and the open bag are
     * left as they are.
     */
    private void initDownloadDispatch() {
        isScan = false;
        DispatchInfoModel dispatchInfoModel;
        for (int i = 0; i < mDispatchInfoList.size(); i++) {
            dispatchInfoModel = mDispatchInfoList.get(i);
            PdaDispatchPlanWayBillDB.deleteByDispatch(dispatchInfoModel);
            PdaDispatchScanDB.deleteByDispatch(dispatchInfoModel);
        }

        mShowWaybillList.clear();
        mWaybillNoMap.clear();
        mWaybillNoSet.clear();
        mReturnWaybillNoList.clear();
        mStationMap.clear();
        mScanStevedoreList.clear();
        mSubWaybillDispatchMap.clear();
        mWaybillSendPieceMap.clear();

        Map<String, ScanEmployee> stevedoreMap = new HashMap<>();

        showProgressDialog(getString(R.string.query_data_title));
        downloadDispatchProgress(0, stevedoreMap);

    }

    /**
     * Downloads the plan at the given index, then calls itself for index + 1, so requests never
     * overlap and the last response runs downloadDispatchRefresh. Any failure goes to
     * downloadError and the chain stops there.
     */
    private void downloadDispatchProgress(int index, final Map<String, ScanEmployee> stevedoreMap) {
        final DispatchInfoModel dispatchInfoModel = mDispatchInfoList.get(index);
        final String taskBillNo = dispatchInfoModel.getDispatchNo();

        DispatchReq dispatchReq = new DispatchReq();
        dispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
        dispatchReq.setCurrentOrgCode(mOrgCode);
        dispatchReq.setDispatchNo(taskBillNo);
        final String json_params = JsonUtils.toJson(dispatchReq);

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchWaybill, json_params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                Log.e(String.format("RealUnloadScanDispatchBatchActivity$downloadDispatchProgress调度单：%s 异常信息：%s", taskBillNo, ExceptionMessageUtils.errorTrackSpace(exception)));
                downloadError();
            }

            @Override
            public void onResponse(final String json) {
                try {
                    Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<DispatchPlanModel>>() {
                    }.getType();
                    ResponseBaseEntity<DispatchPlanModel> response = mGson.fromJson(json, type);
                    if (response.isSuccess()) {
                        DispatchPlanModel info = response.getResult();
                        if (info != null && info.getFrontNextOrgList() != null) {
                            List<PdaSite> frontNextOrgList = info.getFrontNextOrgList();
                            // Sites are merged into mStationMap, and the plan keeps its own site
                            // list for later previous-station queries.
                            initStationInfo(frontNextOrgList);
                            dispatchInfoModel.setFrontNextOrgList(frontNextOrgList);
                        }

                        if (info != null && info.getWaybillTaskList() != null) {
                            List<WaybillModel> data = info.getWaybillTaskList();
                            // The plan's waybills are stored locally in bulk before the
                            // sub-waybill records below are written.
                            PdaDispatchPlanWayBillDB.insertBatch(data, dispatchInfoModel);
                            for (WaybillModel waybillModel : data) {

                                List<SubWaybillModel> subWaybillModels = waybillModel.getSubWaybillList();
                                if (subWaybillModels == null || subWaybillModels.size() == 0) {
                                    continue;
                                }

                                for (SubWaybillModel subWaybillModel : subWaybillModels) {
                                    subWaybillModel.setScanType(19);

                                    String subWaybillNo = subWaybillModel.getSubWaybillNo();
                                    // A sub-waybill already seen in an earlier plan has its local
                                    // scan record under that plan deleted. Its mapping moves to
                                    // this plan only if this plan reports it scanned (status 1);
                                    // otherwise it stays with the earlier plan. A new sub-waybill
                                    // maps to this plan. Example: S1 in plans A and B, with status
                                    // 1 only in B, ends up mapped to B.
                                    if (mSubWaybillDispatchMap.containsKey(subWaybillNo)) {
                                        DispatchInfoModel mapDispatch = mSubWaybillDispatchMap.get(subWaybillNo);
                                        PdaDispatchScanDB.deleteByDispatch2ScanNum(mapDispatch, subWaybillNo);
                                        if (subWaybillModel.getScanStatus() == 1) {
                                            mSubWaybillDispatchMap.put(subWaybillNo, dispatchInfoModel);
                                        }
                                    } else {
                                        mSubWaybillDispatchMap.put(subWaybillNo, dispatchInfoModel);
                                    }

                                    // A scan record is written under this plan either way, tagged
                                    // with scan type 19 set just above.
                                    PdaDispatchScanDB.insertDispatchScan(waybillModel, subWaybillModel, dispatchInfoModel);
                                }

                                String waybillNo = waybillModel.getWaybillNo();
                                // A waybill already downloaded from an earlier plan gets a merged
                                // sub-waybill list from sendPieceCountList before it replaces the
                                // earlier entry in the map.
                                if (mWaybillNoMap.containsKey(waybillNo)) {
                                    WaybillModel tempModel = mWaybillNoMap.get(waybillNo);
                                    if (tempModel != null) {
                                        List<SubWaybillModel> sendPieceList = sendPieceCountList(waybillModel, tempModel);
                                        waybillModel.setSubWaybillList(sendPieceList);
                                    }
                                }

                                mWaybillNoSet.add(waybillNo);
                                mWaybillNoMap.put(waybillNo, waybillModel);

                                if (!mReturnWaybillNoList.contains(waybillModel.getWaybillNo())) {
                                    if (ReturnType.RETURN_TYPE_PAPER_ELEC.getCode().equals(waybillModel.getReturnType())
                                            || ReturnType.RETURN_TYPE_PAPER_PAPER.getCode().equals(waybillModel.getReturnType())) {
                                        mReturnWaybillNoList.add(waybillModel.getWaybillNo());
                                    }
                                }
                            }
                        }

                        if (info != null && info.getLoadingAndUnloadingManList() != null) {
                            for (String stevedore : info.getLoadingAndUnloadingManList()) {
                                // Each loader string is split on "-" into employee code and name;
                                // for example "E01-X" gives code E01 and name X. The first entry
                                // for each code is kept. A string without "-" throws here, and the
                                // catch turns that into downloadError.
                                String[] s_arr = stevedore.split("-");
                                ScanEmployee scanEmployee = new ScanEmployee();
                                String employeeCode = s_arr[0];
                                scanEmployee.setMobilePhone(employeeCode);
                                scanEmployee.setName(s_arr[1]);
                                if (!stevedoreMap.containsKey(employeeCode)) {
                                    stevedoreMap.put(employeeCode, scanEmployee);
                                }
                            }
                        }

                        int size = mDispatchInfoList.size();
                        if (index == size - 1) {
                            downloadDispatchRefresh(stevedoreMap);
                        } else {
                            downloadDispatchProgress(index + 1, stevedoreMap);
                        }
                    } else {
                        String message = response.getMsg();
                        if (message == null || message.length() == 0) {
                            message = json;
                        }

                        Log.e(String.format("RealUnloadScanDispatchBatchActivity$downloadDispatchProgress调度单：%s 异常信息：%s", taskBillNo, message));
                        downloadError();
                    }
                } catch (Exception ex) {
                    Log.e(String.format("RealUnloadScanDispatchBatchActivity$downloadDispatchProgress调度单：%s json数据解析异常信息：%s", taskBillNo, ExceptionMessageUtils.errorTrackSpace(ex)));
                    downloadError();
                }
            }
        });
    }

    /**
     * Finishes the download. Each waybill's scan count is the number of its sub-waybills with a
     * non-zero scan status. Its send count, the number with send type 1, goes into
     * mWaybillSendPieceMap. Example: statuses 1, 0, 1 with send types 1, 1, 0 give a scan count of
     * 2 and a send count of 2. The rows are then grouped with tagged rows first, the stations and
     * loaders are published, and scanning is enabled.
     */
    private void downloadDispatchRefresh(Map<String, ScanEmployee> stevedoreMap) {

        List<WaybillModel> sortList = new ArrayList<>();
        for (Map.Entry<String, WaybillModel> map : mWaybillNoMap.entrySet()) {
            WaybillModel entity = map.getValue();
            int count = scanDataCount(entity.getSubWaybillList());
            entity.setScanCount(count);
            sortList.add(entity);
        }


        if (mDispatchInfoList.size() > 0) {
            for (Map.Entry<String, WaybillModel> map : mWaybillNoMap.entrySet()) {
                WaybillModel entity = map.getValue();
                int sendPieceCount = 0;
                for (SubWaybillModel subWaybillModel : entity.getSubWaybillList()) {
                    if (subWaybillModel.getSendType() == 1) {
                        sendPieceCount = sendPieceCount + 1;
                    }
                }
                String waybillNo = map.getKey();
                mWaybillSendPieceMap.put(waybillNo, sendPieceCount);
                // The list is released only after counting, since both the scan count above and
                // the send count here read it.
                entity.setSubWaybillList(null);
            }
        }

        // Tagged rows go to the top of their groups here; later regroupings after single scans do
        // not do this.
        showColorSort(sortList, true);

        List<PdaSite> frontNextOrgList = new ArrayList<>();
        for (Map.Entry<String, PdaSite> map : mStationMap.entrySet()) {
            PdaSite pdaSite = map.getValue();
            frontNextOrgList.add(pdaSite);
        }
        setStationInfo(frontNextOrgList);

        for (Map.Entry<String, ScanEmployee> map : stevedoreMap.entrySet()) {
            ScanEmployee scanEmployee = map.getValue();
            mScanStevedoreList.add(scanEmployee);
        }
        stevedoreMap.clear();

        // Totals and the sent figure are drawn only once all plans have arrived.
        refreshWeightVol();
        refreshSendPiece();
        hideProgressDialog();
        isScan = true;
    }

    /**
     * Offers a retry. OK restarts the whole download from the first plan; Cancel returns to the
     * menu.
     */
    private void downloadError() {
        hideProgressDialog();

        CustomDialog.showDialogDiyTwoMessage("调度单下载失败，是否重新下载",
                getString(R.string.confirm),
                getString(R.string.cancel),
                this,
                mDownloadDispatchWaybill
        );
    }

    /**
     * Counts sub-waybills with any non-zero scan status; a null or empty list gives 0.
     */
    private int scanDataCount(List<SubWaybillModel> subWaybillList) {
        int scanCount = 0;
        if (subWaybillList == null || subWaybillList.size() == 0) {
            return scanCount;
        }

        for (SubWaybillModel subModel : subWaybillList) {
            if (subModel.getScanStatus() != 0) {
                scanCount = scanCount + 1;
            }
        }

        return scanCount;
    }

    /**
     * Merges the sub-waybill lists of the new download (onePiece) and the earlier entry
     * (finPiece), keyed by sub-number. Entries from the new list go in first, and an earlier entry
     * replaces one only when its key is new or its send type is 1. Example: new S1 (send 0) and
     * S2, with earlier S1 (send 1) and S3, give S1 from the earlier list, S2 and S3. A null or
     * empty earlier list, or a null entry in it, returns the still-empty result, and the output
     * order follows the HashMap.
     */
    private List<SubWaybillModel> sendPieceCountList(WaybillModel onePiece, WaybillModel finPiece) {
        List<SubWaybillModel> result = new ArrayList<>();
        if (null == onePiece) {
            return result;
        }

        if (null == finPiece) {
            return result;
        }
        Map<String, SubWaybillModel> map = new HashMap<>();

        List<SubWaybillModel> subWaybillList = onePiece.getSubWaybillList();
        for (SubWaybillModel subWaybill : subWaybillList) {
            if (null == subWaybill) {
                continue;
            }
            String key = subWaybill.getSubWaybillNo();
            map.put(key, subWaybill);
        }

        subWaybillList = finPiece.getSubWaybillList();

        if (null == subWaybillList || subWaybillList.isEmpty()) {
            return result;
        }

        for (SubWaybillModel subWaybillModel : subWaybillList) {
            if (null == subWaybillModel) {
                return result;
            }

            String key = subWaybillModel.getSubWaybillNo();
            SubWaybillModel tempModel = map.get(key);

            if (tempModel == null) {
                map.put(key, subWaybillModel);
                continue;
            }

            if (subWaybillModel.getSendType() == 1) {
                map.put(key, subWaybillModel);
            }
        }

        for (Map.Entry<String, SubWaybillModel> subWaybillEntry : map.entrySet()) {
            result.add(subWaybillEntry.getValue());
        }

        return result;
    }

    /**
     * Shows the site names joined by commas, so sites A and B give "A,B"; an empty or null list
     * clears the text.
     */
    private void setStationInfo(List<PdaSite> frontNextOrgList) {
        if (frontNextOrgList == null || frontNextOrgList.size() == 0) {
            mPreStationTv.setText("");
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        int size = frontNextOrgList.size();
        for (int i = 0; i < size; i++) {
            stringBuffer.append(frontNextOrgList.get(i).getOrgName());
            if (i + 1 != size) {
                stringBuffer.append(",");
            }
        }

        mPreStationTv.setText(stringBuffer.toString());
    }

    /**
     * Null sites are skipped, and the first site seen for an org code is kept.
     */
    private void initStationInfo(List<PdaSite> frontNextOrgList) {
        for (PdaSite pdaSite : frontNextOrgList) {
            if (pdaSite == null) {
                continue;
            }

            String key = pdaSite.getOrgCode();
            if (mStationMap.containsKey(key)) {
                continue;
            }

            mStationMap.put(key, pdaSite);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A temperature-change result marks all plans as photographed,
        // a repeal result reloads the rows, and a result under mTaskEndScanRequest starts a full
        // reload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == mTemperaturePic) {
            DispatchInfoModel dispatchInfoModel;
            for (int i = 0; i < mDispatchInfoList.size(); i++) {
                dispatchInfoModel = mDispatchInfoList.get(i);
                dispatchInfoModel.setPhotoStatus(1);
            }
        } else if (requestCode == mTaskEndScanRequest) {
            initDownloadDispatch();
        } else if (requestCode == mRequestRepeal) {
            refreshShowRecyclerView(1);
        } else if (requestCode == 29) {
            // The picker's employees replace the loaders completely, keeping only each one's name
            // and login mobile.
            List<PdaEmployee> personnelList = (List<PdaEmployee>) data.getSerializableExtra("changePersonnel");
            mScanStevedoreList.clear();
            for (PdaEmployee employee : personnelList) {
                ScanEmployee tempEmployee = new ScanEmployee();
                tempEmployee.setName(employee.getName());
                tempEmployee.setMobilePhone(employee.getLoginMobile());
                mScanStevedoreList.add(tempEmployee);
            }
        }
    }

    /**
     * Rebuilds the rows from the local waybill tables of all plans, adding up the scan and send
     * counts of the same waybill across plans; for example, scan counts 2 and 1 give 3. With more
     * than one plan, showColorSort then replaces the summed send count with the value from
     * mWaybillSendPieceMap. After grouping, the previous-scan fields are derived again from the
     * last sequenced sub-waybill, the product only when notifyChange is 1.
     */
    private void refreshShowRecyclerView(int notifyChange) {
        mShowWaybillList.clear();
        List<WaybillModel> showWaybillList = new ArrayList<>();

        for (DispatchInfoModel dispatchInfoModel : mDispatchInfoList) {
            List<WaybillModel> dispatchWaybillList = PdaDispatchPlanWayBillDB.queryDispatchUnloadWaybill(dispatchInfoModel);
            showWaybillList.addAll(dispatchWaybillList);
        }

        Map<String, WaybillModel> sortMap = new HashMap<>();
        for (WaybillModel tempModel : showWaybillList) {
            String key = tempModel.getWaybillNo();
            int scanCount = tempModel.getScanCount();
            int sendScanPiece = tempModel.getSendScanPiece();
            if (sortMap.containsKey(key)) {
                WaybillModel oldModel = sortMap.get(key);
                if (oldModel != null) {
                    scanCount = scanCount + oldModel.getScanCount();
                    sendScanPiece = sendScanPiece + oldModel.getSendScanPiece();

                    oldModel.setSendScanPiece(sendScanPiece);
                    oldModel.setScanCount(scanCount);
                    continue;
                }
            }

            sortMap.put(key, tempModel);
        }

        showWaybillList.clear();
        for (Map.Entry<String, WaybillModel> map : sortMap.entrySet()) {
            WaybillModel entity = map.getValue();
            showWaybillList.add(entity);
        }

        showColorSort(showWaybillList, true);
        refreshWeightVol();
        mRealUnloadScanAdapter.notifyDataSetChanged();

        // These lookups run against mWaybillNoMap as it stood before the rebuild below.
        mPreTemperatureRangeCode = null;
        mPreNextCode = null;
        if (BusinessArrayList.mScanSequenceList.size() > 0) {
            mPreTemperatureRangeCode = getTemperature();
            mPreNextCode = getNextRouteCode();
            if (notifyChange == 1) {
                mPreProductTypeCode = getProductType();
            }
        }

        // Both maps are rebuilt from the regrouped rows so later uploads find the same objects the
        // adapter shows.
        mWaybillNoSet.clear();
        mWaybillNoMap.clear();
        for (WaybillModel entity : mShowWaybillList) {
            mWaybillNoMap.put(entity.getWaybillNo(), entity);
            mWaybillNoSet.add(entity.getWaybillNo());
        }

        // The bag contents are cleared and reloaded. Type 0 sends the server's bag through
        // checkPacketBagInfo, which makes it the open bag again when it is in PACK or PACKING.
        if (mCurrentPacketBag != null) {
            mPacketWaybillSet.clear();
            queryPacketByBagWaybill(mCurrentPacketBag.getBagNo(), 0);
        }
    }

    /**
     * Returns the temperature of the last sequenced item's waybill. It returns null when that item
     * is a return bill, its waybill is unknown, or the waybill's product is the return product.
     * Callers use it only when the sequence list is non-empty.
     */
    private String getTemperature() {
        String saveScanData = BusinessArrayList.mScanSequenceList.getLast();

        if (RegexTool.isBackBill(saveScanData, this)) {
            return null;
        }

        String waybillNo = VerifyBarCodeUtils.getWaybillNo(saveScanData);

        WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
        if (waybillModel == null) {
            return null;
        }

        String productTypeCode = waybillModel.getProductTypeCode();
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(productTypeCode)) {
            return null;
        }

        return waybillModel.getTemperatureRangeCode();
    }

    /**
     * Works like getTemperature, but a waybill not found by the derived number is looked up again
     * through the item's local scan record under its plan.
     */
    private String getProductType() {
        String saveScanData = BusinessArrayList.mScanSequenceList.getLast();

        if (RegexTool.isBackBill(saveScanData, this)) {
            return null;
        }

        String waybillNo = VerifyBarCodeUtils.getWaybillNo(saveScanData);

        WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
        if (waybillModel == null) {
            DispatchInfoModel dispatchInfoModel = getDispatchInfoByScanData(saveScanData);
            if (dispatchInfoModel == null) {
                return null;
            }
            ScanWaybillSubModel scanWaybillSubModel = PdaDispatchScanDB.queryDispatchScanWaybillInfo(saveScanData, dispatchInfoModel);
            if (scanWaybillSubModel == null) {
                return null;
            }
            waybillNo = scanWaybillSubModel.getWaybillNo();
            waybillModel = mWaybillNoMap.get(waybillNo);
            if (waybillModel == null) {
                return null;
            }
        }

        String productTypeCode = waybillModel.getProductTypeCode();
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(productTypeCode)) {
            return null;
        }


        return waybillModel.getProductTypeCode();
    }

    /**
     * Follows the same lookup chain as getProductType and returns the next org code.
     */
    private String getNextRouteCode() {
        String waybillOrPacketNo = BusinessArrayList.mScanSequenceList.getLast();
        //如果扫描数据为退货单，直接跳过
        if (RegexTool.isBackBill(waybillOrPacketNo, this)) {
            return null;
        } else {
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(waybillOrPacketNo);
            WaybillModel waybillModel = this.mWaybillNoMap.get(waybillNo);

            if (waybillModel == null) {
                DispatchInfoModel dispatchInfo = this.getDispatchInfoByScanData(waybillOrPacketNo);
                if (dispatchInfo == null) {
                    return null;
                }

                ScanWaybillSubModel taskDispatchWaybill = PdaDispatchScanDB.queryDispatchScanWaybillInfo(waybillOrPacketNo, dispatchInfo);
                if (taskDispatchWaybill == null) {
                    return null;
                }

                waybillModel = this.mWaybillNoMap.get(taskDispatchWaybill.getWaybillNo());
                if (waybillModel == null) {
                    return null;
                }
            }

            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                return null;
            }

            return waybillModel.getNextOrgCode();
        }
    }

    /**
     * Scanning is re-enabled and the previous-scan fields are cleared in both cases, so the first
     * scan after a bag opens or closes is not compared with earlier scans. An empty number closes
     * the bag locally; a non-empty one is recorded in the bag sequence list.
     */
    private void setObtainPacketNo(String bagNo) {
        this.isScan = true;
        if (TextUtils.isEmpty(bagNo)) {
            this.mCurrentPacketBag = null;
            this.mObtainBagNoBtn.setText("获取包号");
            this.mPacketWaybillSet.clear();
        } else {
            BusinessArrayList.mScanPacketNoSequenceList.add(bagNo);
            this.mObtainBagNoBtn.setText("集包完成");
        }
        this.mPreNextCode = null;
        this.mPreProductTypeCode = null;
        this.mPreTemperatureRangeCode = null;
    }

    /**
     * 集包完成操作
     */
    private void collectPacketFinish() {
        // Tells the server the bag is finished, at server time. On success the print prompt
        // receives the bag number before setObtainPacketNo(null) clears mCurrentPacketBag, which
        // is why the number is read first.
        PacketBagModel packetBagModel = this.mCurrentPacketBag;
        if (packetBagModel == null) {
            ToastUtil.showToast(this, "暂无需集包包号信息");
            return;
        }

        String reqData;
        try {
            this.showProgressDialog(super.getString(R.string.upload_data_title));
            LoadBagReq loadBagReq = new LoadBagReq();
            loadBagReq.setBagNo(packetBagModel.getBagNo());
            loadBagReq.setSetEndTime(SystemClockUtils.getInstance().getServerTime());
            reqData = JsonUtils.toJson(loadBagReq);
        } catch (Exception e) {
            this.isScan = true;
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车集包完成数据请求，参数异常:%s", e.toString()));
            return;
        }

        //请求服务端
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadFinishBagDetail, reqData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseResult = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseResult.isSuccess()) {
                        soundToastSucceed("集包完成");

                        //集包完成，提示一键打印包号信息
                        String yesStr = getString(R.string.yes_title);
                        String noStr = getString(R.string.no_title);
                        CustomDialog.showDialogDiyTwoMessage("是否需要包信息打印？", yesStr, noStr, RealUnloadScanDispatchBatchActivity.this,
                                mPrintBagReq, mCurrentPacketBag.getBagNo());

                        setObtainPacketNo(null);
                    } else {
                        String responseMessage = responseBaseResult.getMsg();
                        if (TextUtils.isEmpty(responseMessage)) {
                            responseMessage = response;
                        }
                        soundToastError(responseMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 实时卸车集包完成，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * 批量撤销的扫包
     */
    private void batchRepealScan(PacketBagModel packetBagModel) {
        // Repeals the unload of all the bag's sub-waybills on the server. Success resets their
        // local records to scan count 0 with an empty bag number, removes them and the bag from
        // the sequence lists, and reloads the rows with notifyChange 1.
        DispatchScanReq dispatchScanReq;
        String reqData;
        try {
            showProgressDialog(super.getString(R.string.upload_data_title));
            dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setCurrentOrgCode(super.mOrgCode);
            dispatchScanReq.setCurrentOrgName(super.mOrgName);
            dispatchScanReq.setScanOperatorName(super.mLoginName);
            dispatchScanReq.setScanOperatorNo(super.mLoginCode);
            dispatchScanReq.setScanEquipment(super.mMobileSN);
            dispatchScanReq.setBagNo(packetBagModel.getBagNo());
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            dispatchScanReq.setSubEwbNoReqList(getSubWaybillDispatch(packetBagModel.getHewbNos()));

            reqData = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception e) {
            this.isScan = true;
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车扫包进行批量撤销扫描数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.repealUnloadScanPacket, reqData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseResult = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseResult.isSuccess()) {
                        List<String> scanWaybillList = packetBagModel.getHewbNos();

                        List<SubWaybillDispatch> subWaybillDispatchList = dispatchScanReq.getSubEwbNoReqList();
                        for (SubWaybillDispatch subWaybillDispatch : subWaybillDispatchList) {
                            //更新本地扫描记录
                            PdaDispatchScanDB.updateByDispatch2ScanNum(subWaybillDispatch, "", 19, 0, null);
                        }

                        //移除已撤销的单号
                        BusinessArrayList.mScanSequenceList.removeAll(scanWaybillList);
                        BusinessArrayList.mScanPacketNoSequenceList.remove(packetBagModel.getBagNo());
                        //刷新扫描
                        refreshShowRecyclerView(1);
                    } else {
                        String responseMessage = responseBaseResult.getMsg();
                        if (TextUtils.isEmpty(responseMessage)) {
                            responseMessage = response;
                        }
                        soundToastError(responseMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 实时卸车批量撤销，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * Checks the server state of all plans before closing the unload, collecting the distinct task
     * statuses. Only when the single status is UNLOAD_FINISH are the local plans deleted and the
     * user told nothing is left. For example, statuses [UNLOAD_FINISH, other] still go on to
     * checkReturnWaybillScan. A null or empty result is refused.
     */
    private void queryHistoryDispatch() {
        String reqData;
        try {
            showProgressDialog(RealUnloadScanDispatchBatchActivity.super.getString(R.string.query_data_title));
            List<String> dispatchNoList = new ArrayList<>();
            for (DispatchInfoModel dispatchInfoModel : this.mDispatchInfoList) {
                dispatchNoList.add(dispatchInfoModel.getDispatchNo());
            }
            DispatchPlanReq dispatchPlanReq = new DispatchPlanReq();
            dispatchPlanReq.setCurrentOrgCode(mOrgCode);
            dispatchPlanReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            dispatchPlanReq.setDispatchNos(dispatchNoList);
            reqData = JsonUtils.toJson(dispatchPlanReq);
        } catch (Exception e) {
            Log.e(String.format("RealUnloadScanDispatchBatchActivity queryHistoryDispatchStatus查询历史调度单信息失败:%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getDispatchPlanByDispatchNo, reqData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e(String.format("RealUnloadScanDispatchBatchActivity queryHistoryDispatchStatus查询历史调度单信息失败onFailure:%s",
                        ExceptionMessageUtils.errorTrackSpace(e)));
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<OfflineDispatchPlanModel>> responseBaseResult = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<List<OfflineDispatchPlanModel>>>() {
                            }.getType());
                    if (responseBaseResult.isSuccess()) {
                        List<OfflineDispatchPlanModel> dispatchTaskList = responseBaseResult.getResult();

                        if (dispatchTaskList == null) {
                            isScan = true;
                            soundToastError("查询调度单信息异常，请联系管理员");
                        } else {
                            List<String> taskStatusList = new ArrayList<>();
                            for (OfflineDispatchPlanModel dispatchTask : dispatchTaskList) {
                                String taskStatus = dispatchTask.getTaskStatus();
                                if (!taskStatusList.contains(taskStatus)) {
                                    taskStatusList.add(taskStatus);
                                }
                            }

                            if (taskStatusList.isEmpty()) {
                                soundToastError("查询调度单信息异常，请联系管理员");
                                isScan = true;
                            } else {
                                //仅当所有调度单都已卸车完成时无需继续操作
                                if (taskStatusList.size() != 1 || !DispatchStatusEnum.UNLOAD_FINISH.getValue().equals(taskStatusList.get(0))) {
                                    //校验是否可以进行本操作
                                    checkReturnWaybillScan();
                                } else {
                                    for (DispatchInfoModel dispatchInfo : mDispatchInfoList) {
                                        PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(dispatchInfo);
                                    }
                                    soundToastError("当前任务已卸车完成，无需操作");
                                    isScan = true;
                                }
                            }
                        }
                    } else {
                        String responseMessage = responseBaseResult.getMsg();
                        if (TextUtils.isEmpty(responseMessage)) {
                            responseMessage = response;
                        }
                        soundToastError(responseMessage);
                    }
                } catch (Exception e) {
                    isScan = true;
                    soundToastError("查询调度单信息异常，请联系管理员");
                    Log.e(String.format("RealUnloadScanDispatchBatchActivity  queryHistoryDispatchStatus查询历史调度单信息 " +
                            "数据查询，数据解析失败:%s", e.getMessage()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Returns the mapped plan for a sub-waybill number, or the first plan when the number is
     * unmapped; mDispatchInfoList must be non-empty.
     */
    private DispatchInfoModel getDispatchInfoByScanData(String data) {
        if (this.mSubWaybillDispatchMap.containsKey(data)) {
            return this.mSubWaybillDispatchMap.get(data);
        } else {
            //默认是第一个
            return this.mDispatchInfoList.get(0);
        }
    }

    /**
     * Builds one request item per sub-waybill with its plan's dispatch number and line name. Null
     * or empty input gives null rather than an empty list.
     */
    private List<SubWaybillDispatch> getSubWaybillDispatch(List<String> hewbNos) {
        if (hewbNos == null || hewbNos.isEmpty()) {
            return null;
        }

        List<SubWaybillDispatch> subWaybillDispatchList = new ArrayList<>();
        for (String hewbNo : hewbNos) {
            SubWaybillDispatch subWaybillDispatch = new SubWaybillDispatch();
            DispatchInfoModel dispatchInfo = this.getDispatchInfoByScanData(hewbNo);

            subWaybillDispatch.setSubEwbNo(hewbNo);
            subWaybillDispatch.setDispatchNo(dispatchInfo.getDispatchNo());
            subWaybillDispatch.setCarLine(dispatchInfo.getLineName());

            subWaybillDispatchList.add(subWaybillDispatch);
        }
        return subWaybillDispatchList;
    }

    /**
     * Returns the plan of the first sub-waybill in the bag that has a mapping; otherwise it
     * returns the first plan.
     */
    private DispatchInfoModel getDispatchInfoByPacketBag(PacketBagModel packetBagModel) {
        List<String> bagNoHewbNos = packetBagModel.getHewbNos();
        for (String hewbNo : bagNoHewbNos) {
            if (this.mSubWaybillDispatchMap.containsKey(hewbNo)) {
                return this.mSubWaybillDispatchMap.get(hewbNo);
            }
        }
        //默认是第一个
        return this.mDispatchInfoList.get(0);
    }

    /**
     * Maps each sub-waybill of the bag to the given plan unless it already has one; a null list
     * does nothing.
     */
    private void bindSubWaybillDispatch(PacketBagModel packetBagModel, DispatchInfoModel dispatchInfoModel) {
        List<String> bagNoHewbNos = packetBagModel.getHewbNos();
        if (bagNoHewbNos == null) {
            return;
        }

        for (String hewbNo : bagNoHewbNos) {
            if (!this.mSubWaybillDispatchMap.containsKey(hewbNo)) {
                this.mSubWaybillDispatchMap.put(hewbNo, dispatchInfoModel);
            }
        }
    }

    /**
     * Returns to the menu with CLEAR_TOP and finishes this screen.
     */
    private void backMenuActivity() {
        Intent intent = new Intent(this, MenuFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * Copies the server's waybill fields into the model. Weight and volume arrive as strings and
     * are parsed with Double.parseDouble, so a non-numeric or null value throws, and the caller's
     * catch reports a system error.
     */
    private void dispatchWaybillConversion(WaybillModel waybillModel, TaskDispatchWaybill dispatchWaybill) {
        waybillModel.setWaybillNo(dispatchWaybill.getWaybillNo());
        waybillModel.setPiece(dispatchWaybill.getTotalPiece());
        waybillModel.setWeight(Double.parseDouble(dispatchWaybill.getWeight()));
        waybillModel.setVolume(Double.parseDouble(dispatchWaybill.getVolume()));
        waybillModel.setProductTypeCode(dispatchWaybill.getProductTypeCode());
        waybillModel.setProductTypeName(dispatchWaybill.getProductTypeName());
        waybillModel.setTemperatureRangeName(dispatchWaybill.getTemperatureRangeName());
        waybillModel.setTemperatureRangeCode(dispatchWaybill.getTemperatureRangeCode());
        waybillModel.setReturnType(dispatchWaybill.getReturnType());
        waybillModel.setReturnNo(dispatchWaybill.getReturnNo());
        waybillModel.setTag(dispatchWaybill.getTag());
        waybillModel.setNextOrgName(dispatchWaybill.getNextOrgName());
        waybillModel.setNextOrgCode(dispatchWaybill.getNextOrgCode());
        waybillModel.setPriorOrgName(dispatchWaybill.getPriorOrgName());
        waybillModel.setPriorOrgCode(dispatchWaybill.getPriorOrgName());
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_real_unload_scan;
    }
}
