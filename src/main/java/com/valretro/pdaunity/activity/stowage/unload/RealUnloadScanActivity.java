/*
 * Runs a live unloading session for one dispatch task. It downloads the task's waybills into a
 * sorted on-screen list with piece, weight and volume totals, checks each scanned sub-waybill or
 * bag code locally and against the server, and posts each accepted scan. A single scan flows
 * onScan → checkScanData → scanSonWayBill → checkWaybill → station and temperature checks →
 * queryBagBySubWaybill → uploadScanLoadWaybill → refreshRecyclerView. A non-null mCurrentPacketBag
 * turns on bag-collecting mode, which ends through collectPacketFinish and an optional Bluetooth
 * label print. The isScan flag is cleared while a request or dialog is pending and set back when
 * it ends. Dialog answers return through integer request codes.
 */
package com.valretro.pdaunity.activity.stowage.unload;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valretro.pdaunity.activity.bluetooth.BluetoothUtils;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.OnDialogTwoClickListener;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelMultiSelectActivity;
import com.valretro.pdaunity.activity.problem.quality.ProblemReportQualityScanActivity;
import com.valretro.pdaunity.activity.stowage.backWaybill.BackWaybillAdapter;
import com.valretro.pdaunity.activity.stowage.load.PacketBagWaybillAdapter;
import com.valretro.pdaunity.activity.stowage.miss.QueryMissScanActivity;
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanActivity;
import com.valretro.pdaunity.activity.stowage.temperature.ChangeTemperatureActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchPlanWayBillDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.BagWaybillModel;
import com.valretro.pdaunity.model.center.DispatchFileUpload;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.DispatchPlanModel;
import com.valretro.pdaunity.model.center.ScanWaybillSubModel;
import com.valretro.pdaunity.model.center.SubWaybillModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.MoreMenuEnum;
import com.valretro.pdaunity.model.enums.PacketBagState;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.ReturnType;
import com.valretro.pdaunity.model.packet.BagPrintModel;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.packet.PacketBagPrint;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.req.DispatchBagReq;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.LoadBagReq;
import com.valretro.pdaunity.model.req.PreStowageDispatchReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.UnloadBagReq;
import com.valretro.pdaunity.model.req.WaybillStockReq;
import com.valretro.pdaunity.model.resp.BagCreateResp;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实时卸车扫描
 */
public class RealUnloadScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The request codes below go to CustomDialog and startActivityForResult and are read back in
     * dialogOnclick, dialogCancel and onActivityResult. They run from 0x0A to 0x1D with no
     * repeats, and each code selects exactly one branch, so a new code must not reuse an existing
     * value. mTemperaturePic is used both as a dialog code (the temperature-photo prompt) and as
     * the request code for ChangeTemperatureActivity.
     */
    private int mDownloadDispatchWaybill = 0x0b;                     //下载调度运单
    private int mStationDisagree = 0x0c;                             //下一站变更
    private int mBackFinish = 0x0d;                                  //退出
    private int mRequestRepeal = 0x0e;                               //撤销扫描
    private int mOnlineQueryWaybill = 0x0f;                          //在线获取运单
    private int mTemperaturePic = 0x10;                              //温层变化
    private int mTaskEndScanRequest = 0x11;                          //提交扫描数据
    private int mUnCollectPacketFinish = 0x12;                       //提醒集包结束
    private int mPacketNoRepeat = 0x13;                              //提醒当前包号重复
    private int mPacketNoRevocation = 0x14;                          //提醒当前包号已经撤销
    private int mPacketFinish = 0x15;                                //包号集包完成提醒
    private int mPacketDiffTemp = 0x16;                              //异构集包提醒
    private int mPacketObtain = 0x17;                                //获取包号
    private int mPrintBagReq = 0X18;                                 //包打印请求
    private int mPromptRequest = 0X0A;                               //声音提醒提示框
    private int mRepealPacketBag = 0X19;                             //撤销集包操作
    private int mPacketMaxTotal = 0X1A;                              //提醒集包上限
    private int mRestLogin = 0X1B;                                   //重新登录
    private int mFinishPacket = 0X1C;                                //集包完成

    /**
     * Non-null while a bag is being collected. Most scan checks branch on it: only sub-waybill
     * codes are accepted, return sheets are refused and the bag temperature is compared. The back,
     * inventory and submit actions refuse to run until it is cleared, either by
     * setObtainPacketNo(null) after a finished bag or by the repeal-bag branch of dialogOnclick.
     */
    private PacketBagModel mCurrentPacketBag;                        //当前集包包号信息
    /**
     * Receives the printer status messages that BluetoothUtils posts through mHandler. Connect
     * success starts the label fetch for mCurPrintBagNo, and print completion updates the server's
     * print count, so the chain is connect → fetch record → fetch CPCL → print → count. The
     * progress dialog is hidden first for every message, and returning true marks the message as
     * handled.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case 1000:
                    //连接蓝牙成功
                    ToastUtil.showToast(RealUnloadScanActivity.this, "打印机连接成功");
                    //根据包号进行打印数据请求
                    printBagInfoByBagNo();
                    break;
                case 1001:
                    //连接蓝牙失败
                    ToastUtil.showToast(RealUnloadScanActivity.this, "打印机连接失败");
                    break;
                case 1003:
                    // 打印完成
                    ToastUtil.showToast(RealUnloadScanActivity.this, "打印完成");
                    // 打印完包数据，进行打印次数更新
                    updatePrintCntByBagNo();
                    break;
            }
            return true;
        }
    };
    /**
     * This handler is passed to BluetoothUtils in printBagInfo and printCntByBagNo, so printer
     * results come back to mHandlerCallback.
     */
    private Handler mHandler = new WeakRefHandler(mHandlerCallback);
    /**
     * Request code for the personnel picker opened in startChangePersonnel. onActivityResult
     * rebuilds mScanStevedoreList from the picker's result under this code.
     */
    private final int mChangeStevedore = 0x1D;

    private RecyclerView mScanWaybillRecyclerView;
    private TextView mPreStationTv;
    private TextView mUnloadScanPieceTv;
    private TextView mSendPieceTv;
    private TextView mUnloadScanWeightTv;
    private TextView mUnloadScanVolTv;
    private Button mObtainBagNoBtn;

    /**
     * The three mPre fields describe the last non-return scan and feed the next-station check in
     * checkWaybill and the temperature checks. setObtainPacketNo resets all three to null whenever
     * a bag opens or closes. refreshShowRecyclerView rebuilds them from the tail of the scan
     * sequence.
     */
    private String mPreTemperatureRangeCode = null;                           //上一个数据温层
    private String mPreProductTypeCode = null;                           //上一个数据产品类型
    private String mPreNextCode = null;                                  //上一个扫描数据下一站
    /**
     * Backing list of RealUnloadScanAdapter. showColorSort and refreshRecyclerView reorder it in
     * place, so it must never be replaced by a new list object, or the adapter would keep showing
     * the old one.
     */
    private LinkedList<WaybillModel> mShowWaybillList;
    /**
     * Main waybill numbers whose return type is paper-electronic or paper-paper, each kept once.
     * checkReturnWaybillScan walks this list before submit to find return sheets that have not
     * been scanned.
     */
    private List<String> mReturnWaybillNoList;
    /**
     * mWaybillNoMap and mWaybillNoSet are kept in step: the download, the single upload, the
     * whole-bag upload and refreshShowRecyclerView each add to both. scanSonWayBill tests the set
     * before reading the map.
     */
    private Map<String, WaybillModel> mWaybillNoMap;                          //当前调度任务单的所有单号的Map
    private Set<String> mWaybillNoSet;
    private DispatchInfoModel mDispatchInfo;
    private RealUnloadScanAdapter mRealUnloadScanAdapter;
    private PopupWindow mMoreItemPopupWindow;
    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter;
    /**
     * Each dialog field is set back to null when its dialog closes, so a non-null value means that
     * dialog is currently on screen.
     */
    private CustomCargoDialog mShowReturnDialog;
    private CustomCargoDialog mShowUnloadPacketInfoDialog;                //显示当前包已经扫描卸车过的弹框
    private CustomCargoDialog mUnPacketDialog;
    private CustomCargoDialog mShowPacketInfoDialog;                      //显示包信息弹框
    /**
     * Loaded from the saved blueToothMac preference in printBagInfo. printCntByBagNo reads its
     * device brand, so it must be set before the CPCL request runs.
     */
    private BluetoothModel mBluetoothModel;                               //当前蓝牙打印设备
    /**
     * Set when the user accepts the print prompt, read by printBagInfoByBagNo and
     * updatePrintCntByBagNo, and cleared only after the count update succeeds.
     */
    private String mCurPrintBagNo = null;                                 //当前需要打印包号

    /**
     * Loaders attached to each scan request when the list is non-empty. It is filled from the
     * downloaded task or from the personnel picker and mirrored into mDispatchInfo.
     */
    private List<ScanEmployee> mScanStevedoreList; // 更换装卸人员
    /**
     * Main waybill numbers already in the open bag. queryBagBySubWaybill offers to end the bag
     * when a scanned sub-waybill belongs to a waybill outside this set, but only while the set is
     * non-empty.
     */
    private Set<String> mPacketWaybillSet; // 当前集包存在的Set集合(单号为主单号)

    @Override
    protected int contentViewId() {
        return R.layout.activity_real_unload_scan;
    }

    @Override
    protected void afterView() {
        // Order matters here. initParam creates the lists that the adapter in initView wraps, and
        // the listeners attach to views that initView looks up. When the intent has no planInfo,
        // initParam calls finish() and leaves mDispatchInfo null, so the download below is
        // skipped.
        initParam();
        initView();
        initViewListener();
        // 下载运单调度任务
        if (mDispatchInfo != null) downloadDispatchWaybill();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "",
                getString(R.string.repeal_scan), getString(R.string.real_unload_scan));

        mPreStationTv = findViewById(R.id.activity_real_unload_scan_pre_station_tv);
        mScanWaybillRecyclerView = findViewById(R.id.activity_real_unload_scan_waybill_recycler_view);
        mUnloadScanPieceTv = findViewById(R.id.activity_real_unload_scan_piece_tv);
        mSendPieceTv = findViewById(R.id.activity_real_unload_scan_send_piece_unit_tv);
        mUnloadScanWeightTv = findViewById(R.id.activity_real_unload_scan_weight_tv);
        mUnloadScanVolTv = findViewById(R.id.activity_real_unload_scan_vol_tv);
        mObtainBagNoBtn = findViewById(R.id.activity_real_unload_scan_obtain_bag_no_btn);
        initWayBillRecyclerView();
        initMorePopuWindow();
    }

    private void initViewListener() {
        // mBackIV and mRightTv belong to the title bar set up by customTitle. Their ids,
        // top_back_iv and top_right_tv, are handled in onClick.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_submit_btn).setOnClickListener(this);
        mPreStationTv.setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_more_btn).setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_inventory_btn).setOnClickListener(this);
        mObtainBagNoBtn.setOnClickListener(this);
    }

    private void initParam() {
        Intent intent = getIntent();
        // planInfo carries the DispatchInfoModel of the task being unloaded. Nearly every request
        // on this screen reads its dispatch number.
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("planInfo");
        } else {
            ToastUtil.showToast(this, "暂无调度单信息");
            finish();
        }
        mShowWaybillList = new LinkedList<>();
        mWaybillNoMap = new HashMap<>();
        mWaybillNoSet = new HashSet<>();
        mReturnWaybillNoList = new ArrayList<>();
        // The scan sequence is a static list on BusinessArrayList. Clearing it here restarts the
        // in-memory duplicate check and the last-scan lookups for this session.
        BusinessArrayList.mScanSequenceList.clear();
        mPacketWaybillSet = new HashSet<>();
        mScanStevedoreList = new ArrayList<>();
    }

    private void initWayBillRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mScanWaybillRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        Drawable drawable = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        dividerItemDecoration.setDrawable(drawable);
        mScanWaybillRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter wraps mShowWaybillList itself, so later notifyDataSetChanged calls pick up
        // the in-place reordering.
        mRealUnloadScanAdapter = new RealUnloadScanAdapter(mShowWaybillList);
        mScanWaybillRecyclerView.setAdapter(mRealUnloadScanAdapter);
    }

    private void initMorePopuWindow() {
        View morePopupLayoutView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView popuWindowRecyclerView = morePopupLayoutView.findViewById(R.id.popup_window_layout_list_view);
        // The last argument makes the popup focusable. showMorePopupWindow anchors it later to the
        // bottom of the window's decor view.
        mMoreItemPopupWindow = new PopupWindow(morePopupLayoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMoreItemPopupWindow.setOutsideTouchable(true);
        mMoreItemPopupWindow.setTouchable(true);
        mMoreItemPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        popuWindowRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                linearLayoutManager.getOrientation());
        Drawable drawable = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        dividerItemDecoration.setDrawable(drawable);
        popuWindowRecyclerView.addItemDecoration(dividerItemDecoration);
        // Menu entries are matched by display name in morePopupItemClick. The change-loader entry
        // is added only when isCenter is true, which shifts the positions of the other entries.
        List<String> moreItemList = new ArrayList<>();
        // 是中心的显示更换装卸人员
        if(isCenter){
            moreItemList.add(MoreMenuEnum.CHANGE.getMenuName());
        }
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName());
        moreItemList.add(MoreMenuEnum.MISS.getMenuName());
        moreItemList.add(MoreMenuEnum.PROBLEM.getMenuName());
        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);
        popuWindowRecyclerView.setAdapter(mMoreItemRecyclerAdapter);
        mMoreItemRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int i, View view) {
                // The clicked position is resolved against this same list, so the name passed on
                // always matches one of the enum names that morePopupItemClick compares.
                morePopupItemClick(moreItemList.get(i));
                hideMorePopupWindow();
            }

            @Override
            public void onItemLongClick(int i) {

            }
        });
    }

    private void showMorePopupWindow() {
        if (mMoreItemPopupWindow == null) return;
        mMoreItemPopupWindow.update();
        mMoreItemPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void hideMorePopupWindow() {
        if (mMoreItemPopupWindow == null) return;
        mMoreItemPopupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_real_unload_scan_more_btn:
                // 更多弹窗事件
                showMorePopupWindow();
                break;
            // Submit runs three steps in order: the server task-status query
            // (queryHistoryDispatch), then the unreturned-sheet check, then a confirmation prompt
            // before the final upload.
            case R.id.activity_real_unload_scan_submit_btn:
                // 提交事件
                queryHistoryDispatch();
                break;
            case R.id.activity_real_unload_scan_inventory_btn:
                // Re-downloading clears and rebuilds the list and the local tables, so it is
                // blocked while a bag is open.
                if (mCurrentPacketBag != null) {
                    ToastUtil.showToast(this, "请完成集包操作");
                    return;
                }
                // 重新下载调度运单
                downloadDispatchWaybill();
                break;
            case R.id.top_back_iv:
                if (mCurrentPacketBag != null) {
                    ToastUtil.showToast(this, "请完成集包操作");
                    return;
                }
                // Scanning is paused while the exit prompt is up. Confirming returns to the menu
                // through dialogOnclick with mBackFinish, and cancelling re-enables scanning
                // through dialogCancel.
                isScan = false;
                // 退出
                CustomDialog.showDialogDiyTwoMessage("当前扫描数据已保存，是否退出实时卸车扫描操作？", getString(R.string.confirm), getString(R.string.cancel), this, mBackFinish);
                return;
            case R.id.top_right_tv:
                // 撤销扫描事件
                startRepealScan();
                break;
            // With a bag open, this button acts as "finish bag": it re-queries the bag with type
            // 1, so checkPacketBagHewb chooses between finishing the bag and repealing an empty
            // one. With no bag open, it asks whether to fetch a new bag number, answered under
            // mPacketObtain.
            case R.id.activity_real_unload_scan_obtain_bag_no_btn:
                // 获取包号
                if (mCurrentPacketBag != null) {
                    // 集包完成
                    isScan = false;
                    queryPacketByBagWaybill(mCurrentPacketBag.getBagNo(), 1);
                } else {
                    CustomDialog.showDialogDiyTwoMessage("获取包号", getString(R.string.yes_title), getString(R.string.no_title), this, mPacketObtain);
                }
                break;
            default:
                break;
        }
    }


    // 在线获取包号
    private void obtainBagNo() {
        // Requests one new bag number for this org, tagged with the data source PDA. On success,
        // mCurrentPacketBag starts with status 0, bag type -1 and the server's maximum sub-waybill
        // count; that maximum is shown later in the over-limit prompt.
        isScan = false;
        showProgressDialog("包号获取");
        String content;
        try {
            BagReq reqBag = new BagReq();
            reqBag.setNum(1);
            reqBag.setDataSource("PDA");
            reqBag.setOrgCode(mOrgCode);
            content = JsonUtils.toJson(reqBag);
        } catch (Exception e) {
            soundToastError("");
            Log.i("RealUnloadScanActivity 获取包号 进行数据转换Json异常：" + e.toString());
            isScan = true;
            hideProgressDialog();
            return;
        }
        // Every request on this screen follows the same pattern. onFailure and parse errors hide
        // progress, re-enable scanning and sound an error. An unsuccessful entity shows its msg,
        // or the raw response when msg is empty or null.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getPacketNoInfo,
                content, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            // Each response is parsed with a Gson set to the yyyy-MM-dd HH:mm date
                            // pattern and a TypeToken for the generic ResponseBaseEntity wrapper,
                            // because the result type differs from call to call.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<BagCreateResp>>() {
                            }.getType();
                            ResponseBaseEntity<BagCreateResp> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                BagCreateResp bagCreateResp = entity.getResult();
                                // A successful response that carries no bag number is handled as a
                                // failure, and no bag is opened.
                                if (bagCreateResp == null || TextUtils.isEmpty(bagCreateResp.getBagNo())) {
                                    soundToastError("系统异常，请重试或联系管理员");
                                    isScan = true;
                                    return;
                                }
                                String bagNo = bagCreateResp.getBagNo();
                                ToastUtil.showToast(RealUnloadScanActivity.this, String.format("获取包号成功，包号%s，请开始扫描子单", bagNo));
                                mCurrentPacketBag = new PacketBagModel();
                                mCurrentPacketBag.setBagNo(bagNo);
                                mCurrentPacketBag.setBagStatus(0);
                                mCurrentPacketBag.setBagType(-1);
                                mCurrentPacketBag.setMaxBagNum(bagCreateResp.getMaxBagNum());
                                // setObtainPacketNo records the number on the dispatch, appends it
                                // to the bag sequence and relabels the button. It also clears the
                                // mPre fields, so the first sub-waybill in the new bag sets the
                                // temperature that the following ones must match.
                                setObtainPacketNo(bagNo);
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                isScan = true;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("RealUnloadScanActivity  在线获取包号，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }


    // 跳转漏扫查询
    private void startMissScan() {
        Intent queryIntent = new Intent(this, QueryMissScanActivity.class);
        queryIntent.putExtra("planInfo", mDispatchInfo);
        startActivity(queryIntent);
    }

    // 检查当前是否存在未交接的纸质或者电子回单
    private void checkReturnWaybillScan() {
        if (mReturnWaybillNoList == null || mReturnWaybillNoList.size() == 0) {
            startSubmitScan();
            return;
        }
        List<String> returnWaybillScanList = new ArrayList<>();
        // A return sheet is listed in two cases: its waybill is planned (sendScanPiece > 0), or
        // the waybill is unplanned but has at least one scanned piece. In both cases the sheet is
        // skipped when its own map entry shows a scan. Example: planned waybill 123 with entry
        // HD123 unscanned or absent adds HD123 to the list.
        for (String waybillNo : mReturnWaybillNoList) {
            WaybillModel limitWaybillModel = mWaybillNoMap.get(waybillNo);
            if (null != limitWaybillModel && limitWaybillModel.getSendScanPiece() > 0) {
                // 在应扫范围内，回单未扫描时提示
                String hdWaybillNo;
                // A return sheet number is the waybill number with an HD prefix. A number that
                // already starts with HD is used unchanged, so 123 and HD123 both map to HD123.
                if (waybillNo.startsWith("HD")) {
                    hdWaybillNo = waybillNo;
                } else {
                    hdWaybillNo = String.format("HD%s", waybillNo);
                }
                WaybillModel hdWaybillModel = mWaybillNoMap.get(hdWaybillNo);
                if (null != hdWaybillModel && hdWaybillModel.getScanCount() != 0) {
                    // 回单已扫描，不提示
                    continue;
                }
                // The contains check keeps one entry per sheet, even when both 123 and HD123 lead
                // to the same sheet.
                if (returnWaybillScanList.contains(hdWaybillNo)) continue;
                returnWaybillScanList.add(hdWaybillNo);
                // continue skips the unplanned branch below, so a planned waybill is never
                // evaluated twice.
                continue;
            }
            if (null != limitWaybillModel && limitWaybillModel.getScanCount() > 0) {
                // 不在应扫范围内但是已扫描，提示
                String hdWaybillNo;
                if (waybillNo.startsWith("HD")) {
                    hdWaybillNo = waybillNo;
                } else {
                    hdWaybillNo = String.format("HD%s", waybillNo);
                }
                WaybillModel hdWaybillModel = mWaybillNoMap.get(hdWaybillNo);
                if (null != hdWaybillModel && hdWaybillModel.getScanCount() != 0) {
                    // 回单已扫描，不提示
                    continue;
                }
                if (returnWaybillScanList.contains(hdWaybillNo)) continue;
                returnWaybillScanList.add(hdWaybillNo);
            }
        }
        if (returnWaybillScanList.size() == 0) {
            // 不存在未交接的电子或者纸质回单无需提示，直接提交
            startSubmitScan();
        } else {
            // Scanning pauses while the sheet list is open. The dismiss listener, the close icon
            // and the confirm button each set isScan back.
            isScan = false;
            // 提示当前存在未交接的电子或者纸质回单
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_return_waybill_info, null);
            TextView titleTv = inflate.findViewById(R.id.dialog_return_waybill_info_title_tv);
            RecyclerView recyclerView = inflate.findViewById(R.id.dialog_return_waybill_info_recycler_view);
            titleTv.setText(Html.fromHtml(String.format("此调度单存在<font color=\"blue\">%d</font>单随货单未被交接，请及时交接，具体回单列表如下：", returnWaybillScanList.size())));
            recyclerView.setAdapter(new BackWaybillAdapter(returnWaybillScanList));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                    linearLayoutManager.getOrientation());
            Drawable drawable = getDrawable(R.drawable.recycler_divider_item_decoration_transparency);
            dividerItemDecoration.setDrawable(drawable);
            recyclerView.addItemDecoration(dividerItemDecoration);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The dialog takes 90% of the screen width and 75% of its height. For example, a
            // 1080×2160 screen gives 972×1620 pixels.
            mShowReturnDialog = new CustomCargoDialog(this, (int) (displayMetrics.widthPixels * 0.9),
                    (int) (displayMetrics.heightPixels * 0.75), inflate, R.style.DialogTheme, 1);
            mShowReturnDialog.setCancelable(false);
            // Back does not close the dialog, but a touch outside does. The dismiss listener then
            // re-enables scanning without submitting.
            mShowReturnDialog.setCanceledOnTouchOutside(true);
            mShowReturnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isScan = true;
                    mShowReturnDialog = null;
                }
            });
            mShowReturnDialog.show();
            inflate.findViewById(R.id.dialog_return_waybill_info_cancel_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isScan = true;
                    mShowReturnDialog.dismiss();
                    mShowReturnDialog = null;
                }
            });
            inflate.findViewById(R.id.dialog_return_waybill_info_show_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isScan = true;
                    mShowReturnDialog.dismiss();
                    mShowReturnDialog = null;
                    // Only this button continues to the confirmation prompt. The close icon just
                    // returns to scanning.
                    startSubmitScan();
                }
            });
        }
    }

    @Override
    protected void onScan(String content) {
        super.onScan(content);
        try {
            Log.d(String.format("RealUnloadScanActivity onScan 扫描数据：%s 当前状态:%b", content, isScan));
            // isScan is cleared on entry. Each branch below then sets it back, either directly or
            // when its request or dialog ends.
            isScan = false;
            //验证包号显示
            if (mCurrentPacketBag != null && mCurrentPacketBag.getBagNo().equals(content)) {
                //当前包内无子单，需弹框再次确认撤销
                if (mCurrentPacketBag.getBagStatus() == PacketBagState.PACK.getStatus()) {
                    CustomDialog.showDialogDiyTwoMessage("当前包内无子单是否要撤销集包", getString(R.string.confirm), getString(R.string.cancel), this, mRepealPacketBag);
                    return;
                }
                queryPacketInfoByBagNo(content);
                return;
            }
            checkScanData(content);
        } catch (Exception e) {
            isScan = true;
            Log.e(String.format("RealUnloadScanActivity  扫描子单号信息失败:%s", e.toString()));
        }
    }

    private void checkScanData(String content) {
        // While a bag is being collected, only sub-waybill codes are accepted. Bag codes and
        // return sheet codes are refused here, before any other check.
        if (mCurrentPacketBag != null && !RegexTool.isSonBill(content, this)) {
            soundToastError("只可扫描符合子单规则的子单号");
            isScan = true;
            return;
        }
        // A bag code goes to the bag query with type 0, whose reply is handled by
        // checkPacketBagInfo.
        boolean isBag = RegexTool.isCollectBag(content);
        if (isBag) {
            // 查询包信息
            queryPacketByBagWaybill(content, 0);
        } else {
            // 集包内不可扫描回单
            if (mCurrentPacketBag != null && RegexTool.isBackBill(content, this)) {
                soundToastError("回单不可集包");
                isScan = true;
                return;
            }
            boolean isScanWayBill = RegexTool.isSonBill(content, this);
            boolean isScanBackBill = RegexTool.isBackBill(content, this);
            if (TextUtils.isEmpty(content) || (!isScanWayBill && !isScanBackBill)) {
                // 只允许扫描规则的单号
                soundToastError("只可扫描符合规则的子单号或回单号");
                isScan = true;
                return;
            }
            // A sub-waybill code may be encoded. The raw scan is kept in originalScanData for the
            // upload, and content becomes the decoded number. Return sheet codes pass through
            // unchanged, with originalScanData left null.
            String originalScanData = null;
            if (isScanWayBill) {
                originalScanData = content;
                content = VerifyBarCodeUtils.getScanNoDecrypt(content);
            }
            scanSonWayBill(content, originalScanData);
        }
    }

    /**
     * Asks the server which bag, if any, holds this sub-waybill. If a bag is found, the reply goes
     * to checkPacketInfo. If none is found, the sub-waybill is free to unload, except in bag mode,
     * where a waybill not yet in the bag raises the end-bag prompt (mFinishPacket). Declining that
     * prompt still uploads the scan into the current bag.
     */
    private void queryBagBySubWaybill(final WaybillModel waybillModel) {
        String entity;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq reqBag = new BagReq();
            reqBag.setHewbNo(waybillModel.getSubWaybillNo());
            entity = JsonUtils.toJson(reqBag);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagNoInHewbNoByHewbNo,
                entity, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                            }.getType();
                            ResponseBaseEntity<PacketBagModel> entity = gson.fromJson(resp, type);
                            //得到数据

                            if (entity.isSuccess()) {
                                PacketBagModel packetBag = entity.getResult();
                                if (packetBag != null) {
                                    checkPacketInfo(waybillModel, packetBag);
                                } else {
                                    // 集包中扫描的运单不在当前包已有运单中，提示是否结束集包
                                    if (mCurrentPacketBag != null && mPacketWaybillSet.size() > 0) {
                                        if (!mPacketWaybillSet.contains(waybillModel.getWaybillNo())) {
                                            CustomDialog.showDialogDiyTwoMessage("扫描运单发生变更，是否结束集包?", getString(R.string.yes_title),
                                                    getString(R.string.no_title), RealUnloadScanActivity.this, mFinishPacket, waybillModel);
                                            return;
                                        }
                                    }
                                    uploadScanLoadWaybill(waybillModel);
                                }
                            } else {
                                isScan = true;
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据子单号查询包信息数据返回值，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * Used when the open bag's number is scanned again. A PACK-status bag prompts for repeal, any
     * other status sends the number back through checkScanData, and an unknown bag only shows a
     * notice and re-enables scanning.
     */
    private void queryPacketInfoByBagNo(final String bagNo) {
        String entity;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq reqBag = new BagReq();
            reqBag.setBagNo(bagNo);
            entity = JsonUtils.toJson(reqBag);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInfoByBagNo,
                entity, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                            }.getType();
                            ResponseBaseEntity<PacketBagModel> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                PacketBagModel packetBag = entity.getResult();
                                if (null != packetBag) {
                                    // 判断集包类型
                                    if (packetBag.getBagStatus() == PacketBagState.PACK.getStatus()) {
                                        // 集包撤销
                                        CustomDialog.showDialogDiyTwoMessage("此包暂未集入子单，是否撤销集包操作", getString(R.string.confirm), getString(R.string.cancel),
                                                RealUnloadScanActivity.this, mRepealPacketBag);
                                    } else {
                                        // 按扫描数据继续校验
                                        checkScanData(bagNo);
                                    }
                                } else {
                                    isScan = true;
                                    soundToastSucceed(String.format("暂未查询到此包：%s", bagNo));
                                }
                            } else {
                                isScan = true;
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity$queryPacketInfoByBagNo 实时卸车根据包号查询包信息数据返回值，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    //查询包内运单信息并进行集包状态判断操作
    private void queryPacketByBagWaybill(final String bagNo, final int type) {
        String entity;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq reqBag = new BagReq();
            reqBag.setBagNo(bagNo);
            entity = JsonUtils.toJson(reqBag);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInWaybillNoList,
                entity, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type entityType = new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                            }.getType();
                            ResponseBaseEntity<PacketBagModel> entity = gson.fromJson(resp, entityType);
                            //得到数据
                            if (entity.isSuccess()) {
                                PacketBagModel packetBag = entity.getResult();
                                if (null != packetBag) {
                                    if (type == 0) {
                                        checkPacketBagInfo(packetBag);
                                    } else {
                                        checkPacketBagHewb(packetBag);
                                    }
                                } else {
                                    isScan = true;
                                    soundToastSucceed(String.format("暂未查询到此包：%s", bagNo));
                                }
                            } else {
                                isScan = true;
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包信息数据返回值，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * Branches on the bag's status. An UN_PACK bag is refused. PACKING and PACK bags open for
     * collecting, but only at the org that created them. A PACK_FINISH bag is unloaded whole: if
     * its first sub-waybill is already scanned, the user may repeal the bag's scans; otherwise the
     * server is asked whether this org has already unloaded the bag.
     */
    private void checkPacketBagInfo(PacketBagModel packetBag) {
        //已拆包的包不可使用
        if (PacketBagState.UN_PACK.getStatus() == packetBag.getBagStatus()) {
            soundToastError("当前包已拆包，不可使用");
            isScan = true;
            return;
        }
        //判断当前分拨和创建包号分拨是否一致，不一致不可集包，一致可集包
        if (PacketBagState.PACKING.getStatus() == packetBag.getBagStatus()) {
            if (!mOrgCode.equals(packetBag.getCreatedOrgCode())) {
                soundToastError("当前分拨与创建包分拨不一致，不可集包");
                isScan = true;
                return;
            }
            collectPacketBag(packetBag);
            soundToastSucceed("请继续集包");
            isScan = true;
        }
        if (PacketBagState.PACK.getStatus() == packetBag.getBagStatus()) {
            //判断当前分拨和创建包号分拨是否一致，不一致不可集包，一致可集包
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
            // 需要判断是否已经卸车完成包，若已经卸车完成需要撤销已卸车的
            List<String> hewbNos = packetBag.getHewbNos();
            if (hewbNos != null && hewbNos.size() > 0) {
                // Only the first sub-waybill is tested, and it stands for the whole bag. It is
                // looked up both in the in-memory sequence and in the local scan table.
                String next = hewbNos.get(0);
                if (BusinessArrayList.mScanSequenceList.contains(next) || PdaDispatchScanDB.queryDispatchScan(next, mDispatchInfo)) {
                    CustomDialog.showDialogDiyTwoMessage("当前包号及子单已存在当前列表，是否要撤销包号及对应子单", getString(R.string.yes_title),
                            getString(R.string.no_title), this, new OnDialogTwoClickListener() {
                                @Override
                                public void dialogConfirmClick() {
                                    batchRepealScan(packetBag);
                                }

                                @Override
                                public void dialogCancelClick() {
                                    isScan = true;
                                }
                            });
                    return;
                }
                // 根据包号判断当前网点是否扫描
                checkCurrentStation(packetBag);
            } else {
                // A finished bag with no sub-waybills has nothing to unload, so scanning simply
                // resumes.
                isScan = true;
            }
        }
    }

    /**
     * Finishing a bag needs at least one sub-waybill. For an empty bag, scanning is re-enabled and
     * a repeal prompt with the bag-specific button texts is shown instead.
     */
    private void checkPacketBagHewb(PacketBagModel packetBag) {
        List<String> hewbNos = packetBag.getHewbNos();
        if (hewbNos != null && hewbNos.size() > 0) {
            CustomDialog.showDialogDiyTwoMessage("集包完成", getString(R.string.yes_title),
                    getString(R.string.no_title), this, mPacketFinish);
        } else {
            isScan = true;
            CustomDialog.showDialogDiyTwoMessage("当前包内无子单是否要撤销集包", getString(R.string.bagConfirm), getString(R.string.bagCancel), this, mRepealPacketBag);
        }
    }

    /**
     * 根据包号判断是否当前网点已扫
     */
    private void checkCurrentStation(final PacketBagModel packetBagModel) {
        String content;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            // The request carries the bag number, this org and the dispatch number. The reply is a
            // Boolean.
            DispatchBagReq dispatchBagReq = new DispatchBagReq();
            dispatchBagReq.setBagNo(packetBagModel.getBagNo());
            dispatchBagReq.setCurrentOrgCode(mOrgCode);
            dispatchBagReq.setDispatchNo(mDispatchInfo.getDispatchNo());
            content = JsonUtils.toJson(dispatchBagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包是否扫描,数据异常:%s", e.getMessage()));
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getCheckBagScan,
                content, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<Boolean>>() {
                            }.getType();
                            ResponseBaseEntity<Boolean> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                // This local Boolean is also named isScan and shadows the field,
                                // so inside this branch the field is reached through
                                // RealUnloadScanActivity.this. A true result means this org has
                                // already unloaded the bag, and the whole-bag upload is skipped; a
                                // false result goes on to uploadBatchScan.
                                Boolean isScan = entity.getResult();
                                //当前分拨已扫描则不可重复全单上传，提示
                                if (isScan) {
                                    ToastUtil.showToast(RealUnloadScanActivity.this, "当前包号及子单在当前分拨已卸车扫描，不可重复卸车");
                                    RealUnloadScanActivity.this.isScan = true;
                                } else {
                                    //当前分拨未扫描则进行全单上传
                                    uploadBatchScan(packetBagModel);
                                }
                            } else {
                                isScan = true;
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包是否扫描数据返回值，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * Builds a fresh mCurrentPacketBag from the server bag. For a PACK (empty) bag, the type is
     * reset to -1. For other statuses, the bag type is kept and the main numbers of its
     * sub-waybills are added to mPacketWaybillSet, so later scans can be compared against the
     * bag's contents.
     */
    private void collectPacketBag(PacketBagModel packetBag) {
        mCurrentPacketBag = new PacketBagModel();
        mCurrentPacketBag.setBagNo(packetBag.getBagNo());
        // 记录包内已存在子单的主单号
        if (packetBag.getBagStatus() == PacketBagState.PACK.getStatus()) {
            mCurrentPacketBag.setBagType(-1);
        } else {
            mCurrentPacketBag.setBagType(packetBag.getBagType());
            List<String> hewbNos = packetBag.getHewbNos();
            if (hewbNos != null && hewbNos.size() > 0) {
                for (String hewbNo : hewbNos) {
                    // Blank sub-waybill numbers and those shorter than 12 characters are skipped
                    // before the main number is derived from them.
                    if (TextUtils.isEmpty(hewbNo) || hewbNo.length() < 12) continue;
                    String waybillNo = VerifyBarCodeUtils.getWaybillNo(hewbNo);
                    if (mPacketWaybillSet.contains(waybillNo)) continue;
                    mPacketWaybillSet.add(waybillNo);
                }
            }
        }
        mCurrentPacketBag.setBagStatus(packetBag.getBagStatus());
        mCurrentPacketBag.setTemperatureRangeCode(packetBag.getTemperatureRangeCode());
        mCurrentPacketBag.setDispOrgName(packetBag.getDispOrgName());
        mCurrentPacketBag.setDispOrgCode(packetBag.getDispOrgCode());
        mCurrentPacketBag.setNextOrgName(packetBag.getNextOrgName());
        mCurrentPacketBag.setNextOrgCode(packetBag.getNextOrgCode());
        // Records the bag on the dispatch and the button. This also clears the mPre fields, so the
        // first scan into the bag passes the bag temperature check and sets the temperature that
        // later scans must match.
        setObtainPacketNo(packetBag.getBagNo());
    }

    /**
     * 根据当前子单所在包的状态进行处理
     */
    private void checkPacketInfo(WaybillModel waybillModel, PacketBagModel packetBag) {
        // A PACKING bag means the sub-waybill is already in a bag being collected, so it is
        // refused. PACK_FINISH offers to unload or open the bag. UN_PACK means the bag has been
        // opened, and the sub-waybill uploads on its own. Any other status does nothing here.
        if (PacketBagState.PACKING.getStatus() == packetBag.getBagStatus()) {
            // 集包中：不可再次扫描
            soundToastError(String.format("当前子单在集包中：包号：%s，不可再次扫描", packetBag.getBagNo()));
            isScan = true;
        } else if (PacketBagState.PACK_FINISH.getStatus() == packetBag.getBagStatus()) {
            // 集包完成：提示是否拆包操作
            showUnPacket(packetBag);
        } else if (PacketBagState.UN_PACK.getStatus() == packetBag.getBagStatus()) {
            // 已拆包：正常扫描
            uploadScanLoadWaybill(waybillModel);
        }
    }

    /**
     * Runs on the UI thread because it is reached from a network callback, and it is skipped if
     * the activity is finishing or destroyed. Outside bag mode, the buttons offer a whole-bag
     * unload (no) or opening the bag (yes). In bag mode they are a plain no/yes, and only yes
     * opens the bag.
     */
    private void showUnPacket(PacketBagModel packetBag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    View inflate = LayoutInflater.from(RealUnloadScanActivity.this).inflate(R.layout.dialog_un_packet_layout, null, false);
                    TextView titleTv = inflate.findViewById(R.id.dialog_un_packet_layout_title_tv);
                    ImageView cancelImageView = inflate.findViewById(R.id.dialog_un_packet_layout_cancel_iv);
                    TextView messageTv = inflate.findViewById(R.id.dialog_un_packet_layout_message_tv);
                    Button noBtn = inflate.findViewById(R.id.dialog_un_packet_layout_no_btn);
                    Button yesBtn = inflate.findViewById(R.id.dialog_un_packet_layout_yes_btn);

                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    mUnPacketDialog = new CustomCargoDialog(RealUnloadScanActivity.this,
                            (int) (displayMetrics.widthPixels * 0.9), (int) (displayMetrics.heightPixels * 0.4),
                            inflate, R.style.DialogTheme, 1);
                    mUnPacketDialog.setCancelable(false);
                    mUnPacketDialog.show();
                    titleTv.setText("温馨提示");
                    String messageStr;
                    if (mCurrentPacketBag == null) {
                        noBtn.setText("一键卸包");
                        yesBtn.setText("一键拆包");
                        messageStr = String.format("当前子单存在%s包内，是否卸包/拆包", packetBag.getBagNo());
                    } else {
                        noBtn.setText(getString(R.string.no_title));
                        yesBtn.setText(getString(R.string.yes_title));
                        messageStr = String.format("当前子单存在%s包内，是否要拆包", packetBag.getBagNo());
                    }
                    messageTv.setText(messageStr);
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
                            // Outside bag mode, "no" uploads the whole bag through
                            // uploadBatchScan. In bag mode it just resumes scanning.
                            if (mCurrentPacketBag == null) {
                                uploadBatchScan(packetBag);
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
                            // 拆包
                            unPacketBag(packetBag);
                            mUnPacketDialog.dismiss();
                            mUnPacketDialog = null;
                        }
                    });
                } else {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Unloads every sub-waybill of a finished bag in one request. reqDispatch is kept after
     * sending: on success it is reused for each new sub-waybill, with number, product, temperature
     * and stations filled from the waybill map, to write local scan rows. When the server sets
     * notCanSubmitFlag, showUnloadPacket lists the sub-waybills already unloaded instead.
     */
    private void uploadBatchScan(PacketBagModel packetBag) {
        isScan = false;
        String content;
        DispatchScanReq reqDispatch;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            reqDispatch = new DispatchScanReq();
            reqDispatch.setCarLine(mDispatchInfo.getLineName());
            reqDispatch.setDispatchNo(mDispatchInfo.getDispatchNo());
            reqDispatch.setBalconyNo(mDispatchInfo.getBalconyNo());
            reqDispatch.setCurrentOrgCode(mOrgCode);
            reqDispatch.setCurrentOrgName(mOrgName);
            reqDispatch.setScanOperatorName(mLoginName);
            reqDispatch.setScanOperatorNo(mLoginCode);
            reqDispatch.setScanEquipment(mMobileSN);
            reqDispatch.setBagNo(packetBag.getBagNo());
            reqDispatch.setTargetDisOrgCode(packetBag.getDispOrgCode());
            reqDispatch.setSubWaybillNoList(packetBag.getHewbNos());
            reqDispatch.setScanTime(SystemClockUtils.getInstance().getServerTime());
            reqDispatch.setBagNo(packetBag.getBagNo());
            reqDispatch.setBagStatus(packetBag.getBagStatus());
            reqDispatch.setBagType(packetBag.getBagType());
            // Loaders are sent only when the list is non-empty.
            if (mScanStevedoreList != null && mScanStevedoreList.size() > 0) {
                reqDispatch.setLoaderList(mScanStevedoreList);
            }
            content = JsonUtils.toJson(reqDispatch);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车一键卸包数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadScanBatchWaybill,
                content, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<BagWaybillModel>>() {
                            }.getType();
                            ResponseBaseEntity<BagWaybillModel> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                BagWaybillModel bagWaybillModel = entity.getResult();
                                if (!bagWaybillModel.isNotCanSubmitFlag()) {
                                    List<WaybillModel> waybillModels = bagWaybillModel.getList();
                                    // Returned waybills that are not yet known are saved locally
                                    // and added to the map and set before the sub-waybill loop
                                    // below reads the map.
                                    for (WaybillModel waybillModel : waybillModels) {
                                        String waybillNo = waybillModel.getWaybillNo();
                                        if (!mWaybillNoSet.contains(waybillNo)) {
                                            PdaDispatchPlanWayBillDB.insertWaybill(waybillModel, mDispatchInfo);
                                            mWaybillNoMap.put(waybillNo, waybillModel);
                                            mWaybillNoSet.add(waybillNo);
                                        }
                                    }
                                    List<String> hewbNos = packetBag.getHewbNos();
                                    // A sub-waybill that already has a local scan row gets its
                                    // count bumped by 1. A new one is inserted from reqDispatch
                                    // with the per-waybill fields, using the same 1 and 19
                                    // arguments as the single-scan upload.
                                    for (String hewbNo : hewbNos) {
                                        // 进行扫描数据记录
                                        if (PdaDispatchScanDB.queryDispatchScanExist(hewbNo, mDispatchInfo)) {
                                            // 已存在进行+1操作
                                            PdaDispatchScanDB.updateByDispatch2ScanNum(mDispatchInfo, hewbNo, 1, null);
                                        } else {
                                            String waybillNo = VerifyBarCodeUtils.getWaybillNo(hewbNo);
                                            WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
                                            reqDispatch.setEwbNo(hewbNo);
                                            reqDispatch.setMainEwbNo(waybillNo);
                                            reqDispatch.setProductTypeCode(waybillModel.getProductTypeCode());
                                            reqDispatch.setProductTypeName(waybillModel.getProductTypeName());
                                            reqDispatch.setTemperatureRangeCode(waybillModel.getTemperatureRangeCode());
                                            reqDispatch.setTemperatureRangeName(waybillModel.getTemperatureRangeName());
                                            reqDispatch.setNextOrgCode(waybillModel.getNextOrgCode());
                                            reqDispatch.setNextOrgName(waybillModel.getNextOrgName());
                                            reqDispatch.setPriorOrgCode(waybillModel.getPriorOrgCode());
                                            reqDispatch.setPriorOrgName(waybillModel.getPriorOrgName());
                                            PdaDispatchScanDB.insertDispatchScan(reqDispatch, 1, 19);
                                        }
                                    }
                                    soundToastSucceed("包内子单卸车完成");
                                    // 将包号的运单都添加到单号序列中
                                    BusinessArrayList.mScanSequenceList.addAll(packetBag.getHewbNos());
                                    // 将上一条数据变量进行修改
                                    mPreTemperatureRangeCode = packetBag.getTemperatureRangeCode();
                                    // Product type is cleared after a whole bag, so the next
                                    // single scan skips the next-station check in checkWaybill.
                                    mPreProductTypeCode = null;
                                    mPreNextCode = packetBag.getNextOrgCode();
                                    // 包号保存
                                    BusinessArrayList.mScanPacketNoSequenceList.add(packetBag.getBagNo());
                                    // 刷新界面数据
                                    refreshShowRecyclerView(0);
                                    showPacketBag(bagWaybillModel, packetBag);
                                } else {
                                    showUnloadPacket(bagWaybillModel, packetBag);
                                }
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                                isScan = true;
                            }
                        } catch (Exception e) {
                            Log.e(String.format("RealUnloadScanActivity 实时卸车 一键数据返回值，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        } finally {
                            // finally re-enables scanning and hides progress on every outcome,
                            // including when a summary or unloaded-list dialog is about to open.
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * Lists the bag's sub-waybills that were already unloaded, which block the whole-bag upload.
     * The take-down button opens the bag only outside bag mode. Closing by an outside touch goes
     * through the cancel listener, which re-enables scanning.
     */
    private void showUnloadPacket(BagWaybillModel bagWaybillModel, PacketBagModel packetBagModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    View content = LayoutInflater.from(RealUnloadScanActivity.this).inflate(R.layout.dialog_packet_unload_info, null);
                    TextView bagNoTv = content.findViewById(R.id.dialog_packet_unload_bag_no_tv);
                    bagNoTv.setText(String.format("当前包:%s 存在已扫描卸车的子单，不可一键卸包，是否拆包,已卸车子单如下：", packetBagModel.getBagNo()));
                    RecyclerView waybillRecyclerView = content.findViewById(R.id.dialog_packet_unload_bag_waybill_recycler_view);
                    waybillRecyclerView.setAdapter(new RealUnloadPacketAdapter(bagWaybillModel.getExistsSubWaybillNoList()));
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RealUnloadScanActivity.this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    waybillRecyclerView.setLayoutManager(linearLayoutManager);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(RealUnloadScanActivity.this,
                            linearLayoutManager.getOrientation());
                    Drawable drawable = getDrawable(R.drawable.recycler_divider_item_decoration_transparency);
                    dividerItemDecoration.setDrawable(drawable);
                    waybillRecyclerView.addItemDecoration(dividerItemDecoration);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    mShowUnloadPacketInfoDialog = new CustomCargoDialog(RealUnloadScanActivity.this,
                            (int) (displayMetrics.widthPixels * 0.9), (int) (displayMetrics.heightPixels * 0.75),
                            content, R.style.DialogTheme, 1);
                    mShowUnloadPacketInfoDialog.setCancelable(false);
                    mShowUnloadPacketInfoDialog.setCanceledOnTouchOutside(true);
                    mShowUnloadPacketInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isScan = true;
                            mShowUnloadPacketInfoDialog = null;
                        }
                    });
                    content.findViewById(R.id.dialog_packet_unload_info_show_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isScan = true;
                            mShowUnloadPacketInfoDialog.dismiss();
                            mShowUnloadPacketInfoDialog = null;
                        }
                    });
                    content.findViewById(R.id.dialog_packet_unload_info_take_down_btn).setOnClickListener(new View.OnClickListener() {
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
                } else {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Shows a summary after a whole-bag unload: the bag number, the waybill and sub-waybill
     * counts, and, when this org is the bag's destination, whether the server opened the bag
     * automatically. Runs on the UI thread and is skipped when the activity is ending.
     */
    private void showPacketBag(BagWaybillModel bagWaybillModel, PacketBagModel packetBagModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    View content = LayoutInflater.from(RealUnloadScanActivity.this).inflate(R.layout.dialog_packet_info, null);
                    TextView bagNoTv = content.findViewById(R.id.dialog_packet_info_bag_no_tv);
                    TextView totalSubWaybillTv = content.findViewById(R.id.dialog_packet_info_total_subWaybill_tv);
                    TextView totalWaybillTv = content.findViewById(R.id.dialog_packet_info_total_waybill_tv);
                    RecyclerView bagWaybillRecyclerView = content.findViewById(R.id.dialog_packet_info_bag_waybill_recycler_view);
                    //显示当前分拨是目的分拨的信息
                    if (mOrgCode.equals(packetBagModel.getDispOrgCode())) {
                        LinearLayout targetAutoUnPackedLayout = content.findViewById(R.id.dialog_packet_info_target_auto_un_packed_layout);
                        targetAutoUnPackedLayout.setVisibility(View.VISIBLE);
                        TextView destinationsTv = content.findViewById(R.id.dialog_packet_info_target_destinations_tv);
                        TextView bagStatusTv = content.findViewById(R.id.dialog_packet_info_target_bag_status_tv);
                        destinationsTv.setText(packetBagModel.getDispOrgName());
                        bagStatusTv.setText(bagWaybillModel.isAutoUnPacked() ? "已自动拆包" : "未自动拆包");
                    }
                    bagNoTv.setText(packetBagModel.getBagNo());
                    Map<String, WaybillModel> bagWaybillMap = new HashMap<>();

                    // The loop variable reuses the captured parameter's name, but the expression
                    // after the colon is evaluated before the variable comes into scope, so it
                    // still reads the outer BagWaybillModel's list. Keying by main number
                    // collapses repeated waybills into one entry.
                    for (WaybillModel bagWaybillModel : bagWaybillModel.getList()) {
                        bagWaybillMap.put(bagWaybillModel.getWaybillNo(), bagWaybillModel);
                    }
                    totalWaybillTv.setText(String.format("%d", bagWaybillMap.size()));
                    if (packetBagModel.getHewbNos() != null) {
                        List<String> hewbNos = packetBagModel.getHewbNos();
                        totalSubWaybillTv.setText(String.format("%d", hewbNos.size()));
                        // Each sub-waybill adds one to its waybill's displayed count. Example: two
                        // sub-waybills of A and one of B give 2 waybills and 3 sub-waybills, with
                        // 2 added to A's count and 1 to B's.
                        for (String hewbNo : hewbNos) {
                            WaybillModel waybillModel = bagWaybillMap.get(VerifyBarCodeUtils.getWaybillNo(hewbNo));
                            if (null != waybillModel) {
                                waybillModel.setScanCount(waybillModel.getScanCount() + 1);
                            }
                        }
                    }
                    List<WaybillModel> waybillModels = new ArrayList<>();
                    waybillModels.addAll(bagWaybillMap.values());
                    bagWaybillRecyclerView.setAdapter(new PacketBagWaybillAdapter(waybillModels));
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RealUnloadScanActivity.this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    bagWaybillRecyclerView.setLayoutManager(linearLayoutManager);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(RealUnloadScanActivity.this,
                            linearLayoutManager.getOrientation());
                    Drawable drawable = getDrawable(R.drawable.recycler_divider_item_decoration_transparency);
                    dividerItemDecoration.setDrawable(drawable);
                    bagWaybillRecyclerView.addItemDecoration(dividerItemDecoration);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    mShowPacketInfoDialog = new CustomCargoDialog(RealUnloadScanActivity.this,
                            (int) (displayMetrics.widthPixels * 0.9), (int) (displayMetrics.heightPixels * 0.75),
                            content, R.style.DialogTheme, 1);
                    mShowPacketInfoDialog.setCancelable(false);
                    mShowPacketInfoDialog.setCanceledOnTouchOutside(true);
                    mShowPacketInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isScan = true;
                            mShowPacketInfoDialog = null;
                        }
                    });
                    mShowPacketInfoDialog.show();
                    content.findViewById(R.id.dialog_packet_info_show_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isScan = true;
                            if (mShowPacketInfoDialog != null && mShowPacketInfoDialog.isShowing()) {
                                mShowPacketInfoDialog.dismiss();
                                mShowPacketInfoDialog = null;
                            }
                        }
                    });
                } else {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Asks the server to open the bag at this org, sending the server time and the operator.
     * Success changes no local data and tells the user to scan the sub-waybill again. Every
     * outcome re-enables scanning.
     */
    private void unPacketBag(PacketBagModel packetBagModel) {
        // 拆包
        isScan = false;
        String entity;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            UnloadBagReq reqBag = new UnloadBagReq();
            reqBag.setBagNo(packetBagModel.getBagNo());
            reqBag.setUnpackTime(SystemClockUtils.getInstance().getServerTime());
            reqBag.setUnpackOrgCode(mOrgCode);
            reqBag.setUnpackOrgName(mOrgName);
            reqBag.setUnPackByName(mLoginName);
            entity = JsonUtils.toJson(reqBag);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车 拆包数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.finishUnpacked,
                entity, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType();
                            ResponseBaseEntity<String> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                soundToastSucceed(String.format("当前子单对应的包:%s 已拆包，请重新扫描子单", packetBagModel.getBagNo()));
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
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
     * Rejects repeats first, using both the in-memory sequence and the local scan table. If the
     * sub-waybill is then found in this task's local data and its main number is known, the map's
     * waybill is updated with this sub-waybill, its stations and the raw scan, and then checked.
     * Otherwise the server's stock record is fetched.
     */
    private void scanSonWayBill(String content, String originalScanData) {
        // 判断当前是否重复，若已经扫描不可重复提示
        if (BusinessArrayList.mScanSequenceList.contains(content) || PdaDispatchScanDB.queryDispatchScan(content, mDispatchInfo)) {
            soundToastError("子单号已扫描");
            isScan = true;
            return;
        }
        ScanWaybillSubModel scanWaybillSubModel = PdaDispatchScanDB.queryDispatchScanWaybill(content, mDispatchInfo);
        if (scanWaybillSubModel == null) {
            // 不存在任务单内，请求在线数据
            queryStockWayBill(content, originalScanData);
        } else {
            String waybillNo;
            // A return sheet number serves as its own main number. A sub-waybill number is mapped
            // to its main number first.
            if (RegexTool.isSonBill(content, this)) {
                waybillNo = VerifyBarCodeUtils.getWaybillNo(content);
            } else {
                waybillNo = content;
            }
            if (mWaybillNoSet.contains(waybillNo)) {
                WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
                if (null != waybillModel) {
                    // 重新赋下一站及子单号进行记录
                    waybillModel.setSubWaybillNo(content);
                    waybillModel.setNextOrgName(scanWaybillSubModel.getNextOrgName());
                    waybillModel.setNextOrgCode(scanWaybillSubModel.getNextOrgCode());
                    waybillModel.setPriorOrgName(scanWaybillSubModel.getPriorOrgName());
                    waybillModel.setPriorOrgCode(scanWaybillSubModel.getPriorOrgCode());
                    waybillModel.setScanData(originalScanData);
                }
                // checkWaybill also handles a null model, showing the not-found dialog.
                checkWaybill(waybillModel, content);
            } else {
                queryStockWayBill(content, originalScanData);
            }
        }
    }

    /**
     * Fetches the sub-waybill's stock record at this org. A success with no result still goes to
     * checkWaybill, which then shows the not-found dialog.
     */
    private void queryStockWayBill(final String content, final String scanData) {
        // 在线查询库存运单信息
        showProgressDialog(getString(R.string.query_data_title));
        WaybillStockReq orderStockReq = new WaybillStockReq();
        orderStockReq.setSubWaybillNo(content);
        orderStockReq.setCurrentOrgCode(mOrgCode);
        String entity = JsonUtils.toJson(orderStockReq);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUnloadStockWaybillInfo,
                entity, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<WaybillModel>>() {
                            }.getType();
                            ResponseBaseEntity<WaybillModel> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                WaybillModel waybillModel = entity.getResult();
                                if (waybillModel != null) {
                                    waybillModel.setScanData(scanData);
                                }
                                checkWaybill(waybillModel, content);
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                isScan = true;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {

                            Log.e(String.format("RealUnloadScanActivity  在线查询运单信息，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }

    // 子单信息检核，去进行后续判断
    private void checkWaybill(WaybillModel waybillModel, String content) {
        if (waybillModel == null || waybillModel.getWaybillNo() == null) {
            // "Not found" covers both a null result and a result without a main number. The
            // dialog's button (mOnlineQueryWaybill) re-enables scanning.
            CustomDialog.showDialogDiyMessage(String.format("未查询到此单信息,单号:%s 请确认是否已改单或删单", content), getString(R.string.rational_btn),
                    this, mOnlineQueryWaybill);
            return;
        }
        // 校验产品类型，回单不可集包
        if (mCurrentPacketBag != null && (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())
                || RegexTool.isBackBill(waybillModel.getSubWaybillNo(), this))) {
            // A return sheet is recognised by product type or by the sub-waybill pattern, and in
            // bag mode either one is refused.
            CustomDialog.showDialogDiyMessage("回单不可集包", getString(R.string.rational_btn),
                    this, mOnlineQueryWaybill);
            return;
        }
        String currentProductTypeCode = waybillModel.getProductTypeCode();
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())
                || RegexTool.isBackBill(waybillModel.getSubWaybillNo(), this)) {
            // 回单符合规则直接扫描成功音
            soundSucceed();
            // Return sheets get the plain success tone, and their product code is cleared so they
            // never trigger the next-station check. Other items get a tone chosen by temperature.
            currentProductTypeCode = null;
        } else {
            // 音效播放
            soundToneByProduct(waybillModel.getTemperatureRangeCode());
        }
        // A stockStatus of 0 together with a prior org equal to this org is treated as already
        // unloaded here, and the scan is refused.
        if (waybillModel.getStockStatus() == 0 && mOrgCode.equals(waybillModel.getPriorOrgCode())) {
            // 库存中的运单上一站是当前网点，已卸车不可重复操作
            soundToastError("当前子单在当前站点已卸车，不可重复卸车");
            isScan = true;
            return;
        }
        // 下一站不存在无法卸车
        String nextOrgCode = waybillModel.getNextOrgCode();
        // An empty next org blocks the unload, because both the upload and the next-station check
        // rely on it.
        if (TextUtils.isEmpty(nextOrgCode)) {
            soundToastError("当前单号无对应下一站信息，无法卸车");
            isScan = true;
            return;
        }
        // In bag mode the next-station check is skipped, and only the temperature is compared with
        // the bag's.
        if (mCurrentPacketBag != null) {
            // 集包温层判定
            checkTemperatureChangePacket(waybillModel);
        } else {
            // 回单直接上传，非回单进行下一站及温层判定
            if (RegexTool.isBackBill(waybillModel.getSubWaybillNo(), this) || ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                uploadScanLoadWaybill(waybillModel);
                // 上一条与当前产品类型一致时，还需要校验下一站是否一致
            } else if (!TextUtils.isEmpty(mPreProductTypeCode) && !TextUtils.isEmpty(currentProductTypeCode)
                    && currentProductTypeCode.equals(mPreProductTypeCode) &&
                    !BusinessArrayList.serviceTypeIdsToc.contains(currentProductTypeCode)
                    && !nextOrgCode.equals(mPreNextCode) && !TextUtils.isEmpty(mPreNextCode)) {
                // 下一站不一致需要进行换托盘操作
                CustomDialog.showDialogDiyMessage("下一站变更，请换托盘", getString(R.string.rational_btn),
                        this, mStationDisagree, waybillModel);
            } else {
                // 温层判定
                checkTemperatureChange(waybillModel);
            }
        }
    }

    // 温层判定，如果当前任务已拍照或者当前温层与上一次扫描温层一致，进行上传数据。否则提示进行温层变化拍照
    private void checkTemperatureChange(WaybillModel waybillModel) {
        String temperature = waybillModel.getTemperatureRangeCode();
        boolean isUploadPhoto = false;
        // photoStatus 1 is set in onActivityResult after the temperature screen returns OK, and it
        // turns the prompt off for this task. Example: previous temperature A, current B, no photo
        // → prompt. A null previous value (first scan, or just after a bag opened or closed) or a
        // null current value → no prompt.
        if (mDispatchInfo.getPhotoStatus() != 1 && mPreTemperatureRangeCode != null) {
            if (temperature != null && !temperature.equals(mPreTemperatureRangeCode))
                isUploadPhoto = true;
        }
        if (isUploadPhoto) {
            // 温层不一致时
            CustomDialog.showDialogDiyMessage("温层变化，请拍照上传", getString(R.string.rational_btn), this, mTemperaturePic, waybillModel);
        } else {
            queryBagBySubWaybill(waybillModel);
        }
    }

    // 专门针对集包的温层判定
    private void checkTemperatureChangePacket(WaybillModel waybillModel) {
        // This check has no photo override, and a null current temperature counts as different
        // from a set previous one, so that scan is refused. After a refusal, the mPacketDiffTemp
        // answer re-enables scanning.
        String temperature = waybillModel.getTemperatureRangeCode();
        // 温层不一致弹框提示
        if (mPreTemperatureRangeCode != null && !mPreTemperatureRangeCode.equals(temperature)) {
            CustomDialog.showDialogDiyMessage("此单温层与包温层不同，不允许集入包内", getString(R.string.rational_btn),
                    this, mPacketDiffTemp);
        } else {
            queryBagBySubWaybill(waybillModel);
        }

    }

    /**
     * 弹框关闭类型，进行业务处理
     */
    @Override
    public void dialogOnclick(int requestCode) {
        // Confirm callbacks for dialogs opened without an attached object. Most of them only
        // re-enable scanning.
        if (requestCode == mOnlineQueryWaybill) {
            // 关闭弹框事件，重置状态
            isScan = true;
        } else if (requestCode == mBackFinish) {
            startActivity(new Intent(RealUnloadScanActivity.this, MenuFragmentActivity.class));
            finish();
        } else if (requestCode == mUnCollectPacketFinish) {
            // 结束集包提示框
            isScan = true;
        } else if (requestCode == mPacketFinish) {
            // 包完成提示框
            collectPacketFinish();
        } else if (requestCode == mPacketDiffTemp) {
            // 异构提示框
            isScan = true;
        } else if (requestCode == mPromptRequest) {
            isScan = true;
        } else if (requestCode == mDownloadDispatchWaybill) {
            // 重新下载调度运单
            downloadDispatchWaybill();
        } else if (requestCode == mPacketObtain) {
            // 是否进行包号获取
            obtainBagNo();
        } else if (requestCode == mRepealPacketBag) {
            // 撤销集包操作
            String bagNo = mCurrentPacketBag.getBagNo();
            BusinessArrayList.mScanPacketNoSequenceList.remove(bagNo);
            mCurrentPacketBag = null;
            mDispatchInfo.setBagNo(null);
            mObtainBagNoBtn.setText("获取包号");
            isScan = true;
        } else if (requestCode == mTaskEndScanRequest) {
            // Runs the final completion upload after the user confirms that unloading is finished.
            uploadTaskEndScanTask();
        } else if (requestCode == mPacketMaxTotal) {
            isScan = true;
        } else if (requestCode == mRestLogin) {
            // 跳转到登录页面
            Intent restIntent = new Intent(RealUnloadScanActivity.this, LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing login activity to the front and removes
            // the activities above it in the task.
            restIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restIntent);
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Cancel callbacks for dialogs without an attached object. Each branch here only
        // re-enables scanning.
        if (requestCode == mBackFinish) {
            isScan = true;
        } else if (requestCode == mPacketNoRepeat) {
            isScan = true;
        } else if (requestCode == mPacketFinish) {
            // 不算包数据，重置状态
            isScan = true;
        } else if (requestCode == mPacketObtain) {
            isScan = true;
        } else if (requestCode == mRepealPacketBag) {
            isScan = true;
        } else if (requestCode == mTaskEndScanRequest) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object o) {
        // For the station and temperature prompts, the object is the WaybillModel under check, so
        // confirming resumes the chain at the next step: station → temperature → bag lookup. For
        // the print prompt, the object is the bag number.
        if (requestCode == mStationDisagree) {
            checkTemperatureChange((WaybillModel) o);
        } else if (requestCode == mTemperaturePic) {
            queryBagBySubWaybill((WaybillModel) o);
        } else if (requestCode == mPacketNoRepeat || requestCode == mPacketNoRevocation) {
            // 不做处理
        } else if (requestCode == mPrintBagReq) {
            // 包打印请求
            mCurPrintBagNo = (String) o;
            printBagInfo();
        } else if (requestCode == mFinishPacket) {
            // 集包完成
            collectPacketFinish();
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object o) {
        if (requestCode == mPacketNoRepeat) {
            isScan = true;
        } else if (requestCode == mPacketNoRevocation) {
            isScan = true;
        } else if (requestCode == mPrintBagReq) {
            // 不进行包打印事件关闭
            isScan = true;
        } else if (requestCode == mFinishPacket) {
            // 不结束集包，继续上传当前运单
            uploadScanLoadWaybill((WaybillModel) o);
        }
    }

    /**
     * 针对包号下的子单号获取的信息进行包信息打印
     */
    private void printBagInfo() {
        // 读取已保存的蓝牙打印机
        String blueToothMac = SharedPreUtils.getString(this, "blueToothMac", "");
        // Starts the print chain by connecting to the saved printer. The handler's connect-success
        // message then calls printBagInfoByBagNo. When nothing is saved and no printer was loaded
        // earlier, only a toast is shown.
        if (!TextUtils.isEmpty(blueToothMac)) {
            mBluetoothModel = JsonUtils.toObject(blueToothMac, BluetoothModel.class);
        }
        // 存在蓝牙进行打印机连接，不存在进行提示
        if (mBluetoothModel != null) {
            BluetoothUtils.getInstance().connect(mHandler, mBluetoothModel);
        } else {
            ToastUtil.showToast(this, "请连接蓝牙打印机设备");
        }
    }

    /**
     * Fetches the printable bag record for mCurPrintBagNo, sending a one-key JSON object, and
     * passes the record to printCntByBagNo.
     */
    private void printBagInfoByBagNo() {
        showProgressDialog(getString(R.string.upload_data_title));
        String content;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("bagNo", mCurPrintBagNo);
            content = JsonUtils.toJson(params);
        } catch (Exception e) {
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 根据包号获取包打印信息数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getPrintBagSelectOne,
                content, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<PacketBagPrint>>() {
                            }.getType();
                            ResponseBaseEntity<PacketBagPrint> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                PacketBagPrint packetBagPrint = entity.getResult();
                                printCntByBagNo(packetBagPrint);
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("RealUnloadScanActivity 根据包号获取包打印信息数据请求，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    // 根据对应的包打印信息获取CPCL指令，进行指令数据获取
    private void printCntByBagNo(PacketBagPrint packetBagPrint) {
        showProgressDialog(getString(R.string.upload_data_title));
        String content;
        try {
            // Sends the printer's brand with a one-item bag list. A non-empty CPCL string goes to
            // BluetoothUtils.printPage, and the resulting completion message triggers
            // updatePrintCntByBagNo.
            BagPrintModel bagPrintModel = new BagPrintModel();
            bagPrintModel.setBrandCode(mBluetoothModel.getDeviceBrand());
            List<PacketBagPrint> bagPrints = new ArrayList<>();
            bagPrints.add(packetBagPrint);
            bagPrintModel.setBagList(bagPrints);
            content = JsonUtils.toJson(bagPrintModel);
        } catch (Exception e) {
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 进行获取打印CPCL指令数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getPrintCPCL(),
                content, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType();
                            ResponseBaseEntity<String> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                // 获取到CPCL指令，蓝牙发送数据
                                String data = entity.getResult();
                                if (!TextUtils.isEmpty(data)) {
                                    BluetoothUtils.getInstance().printPage(mHandler, data);
                                } else {
                                    ToastUtil.showToast(RealUnloadScanActivity.this, "未获取到标签打印信息");
                                }
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("RealUnloadScanActivity 进行获取打印CPCL指令数据请求，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    // 根据包号打印后，进行打印次数更新
    private void updatePrintCntByBagNo() {
        showProgressDialog(getString(R.string.upload_data_title));
        String content;
        try {
            // The body is a JSON array holding one object with the bag number, for example
            // [{"bagNo":"B1"}].
            List<Map<String, String>> bagList = new ArrayList<>();
            Map<String, String> bag = new HashMap<>();
            bag.put("bagNo", mCurPrintBagNo);
            bagList.add(bag);
            content = JsonUtils.toJson(bagList);
        } catch (Exception e) {
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 包打印次数更新数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPrintCntByBagNo, content,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            hideProgressDialog();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType();
                            ResponseBaseEntity<String> entity = gson.fromJson(resp, type);
                            // 得到数据
                            if (entity.isSuccess()) {
                                ToastUtil.showToast(RealUnloadScanActivity.this, "包信息打印成功");
                                mCurPrintBagNo = null;
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("RealUnloadScanActivity 包打印次数更新数据请求，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    // 实时卸车请求 提交服务器当前运单信息
    private void uploadScanLoadWaybill(WaybillModel waybillModel) {
        // Copies the waybill's numbers, stations, product, temperature and raw scan into the
        // request, plus the open bag's number, status and type in bag mode. On success, the bag is
        // refreshed from the reply, the scan is recorded in memory and in the local tables, and
        // the list is reordered.
        isScan = false;
        String content;
        DispatchScanReq reqDispatch;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            reqDispatch = new DispatchScanReq();
            reqDispatch.setEwbNo(waybillModel.getSubWaybillNo());
            reqDispatch.setCarLine(mDispatchInfo.getLineName());
            reqDispatch.setDispatchNo(mDispatchInfo.getDispatchNo());
            reqDispatch.setBalconyNo(mDispatchInfo.getBalconyNo());
            reqDispatch.setCurrentOrgCode(mOrgCode);
            reqDispatch.setCurrentOrgName(mOrgName);
            reqDispatch.setNextOrgCode(waybillModel.getNextOrgCode());
            reqDispatch.setNextOrgName(waybillModel.getNextOrgName());
            reqDispatch.setPriorOrgCode(waybillModel.getPriorOrgCode());
            reqDispatch.setPriorOrgName(waybillModel.getPriorOrgName());
            reqDispatch.setScanOperatorName(mLoginName);
            reqDispatch.setScanOperatorNo(mLoginCode);
            reqDispatch.setScanEquipment(mMobileSN);
            reqDispatch.setProductTypeCode(waybillModel.getProductTypeCode());
            reqDispatch.setProductTypeName(waybillModel.getProductTypeName());
            reqDispatch.setTemperatureRangeCode(waybillModel.getTemperatureRangeCode());
            reqDispatch.setTemperatureRangeName(waybillModel.getTemperatureRangeName());
            reqDispatch.setMainEwbNo(waybillModel.getWaybillNo());
            reqDispatch.setScanTime(SystemClockUtils.getInstance().getServerTime());
            // 集包模式下带上当前包号信息
            if (null != mCurrentPacketBag) {
                reqDispatch.setBagNo(mCurrentPacketBag.getBagNo());
                reqDispatch.setBagStatus(mCurrentPacketBag.getBagStatus());
                reqDispatch.setBagType(mCurrentPacketBag.getBagType());
            }
            if (mScanStevedoreList != null && mScanStevedoreList.size() > 0) {
                reqDispatch.setLoaderList(mScanStevedoreList);
            }
            reqDispatch.setScanData(waybillModel.getScanData());
            content = JsonUtils.toJson(reqDispatch);
        } catch (Exception e) {
            isScan = true;
            soundToastError("数据请求异常，请重试");
            hideProgressDialog();
            Log.e(String.format("RealUnloadScanActivity  扫描数据组装，失败:%s", e.getMessage()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadScanWaybill,
                content, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                            }.getType();
                            ResponseBaseEntity<PacketBagModel> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                // 获取返回值信息进行包的更新
                                PacketBagModel bagModel = entity.getResult();
                                // The reply's bag type, status, temperature and orgs overwrite the
                                // local bag. This is how the -1 type set when the bag was created
                                // gets replaced once the server returns one.
                                if (mCurrentPacketBag != null && bagModel != null) {
                                    mCurrentPacketBag.setBagType(bagModel.getBagType());
                                    mCurrentPacketBag.setBagStatus(bagModel.getBagStatus());
                                    mCurrentPacketBag.setTemperatureRangeCode(bagModel.getTemperatureRangeCode());
                                    mCurrentPacketBag.setNextOrgCode(bagModel.getNextOrgCode());
                                    mCurrentPacketBag.setNextOrgName(bagModel.getNextOrgName());
                                    mCurrentPacketBag.setDispOrgCode(bagModel.getDispOrgCode());
                                    mCurrentPacketBag.setDispOrgName(bagModel.getDispOrgName());
                                }
                                // 集包时，若此子单所在主单号不在包内主单号集合中，添加进去
                                if (mCurrentPacketBag != null) {
                                    String waybillNo = waybillModel.getWaybillNo();
                                    if (!mPacketWaybillSet.contains(waybillNo)) {
                                        mPacketWaybillSet.add(waybillNo);
                                    }
                                }
                                // model starts as the scanned object. It is swapped for the map's
                                // instance when the waybill is already known, so the count rises
                                // on the same object the list displays.
                                WaybillModel model = waybillModel;
                                // 用于当前分拨最后扫描数据进行校验唯一性
                                BusinessArrayList.mScanSequenceList.add(model.getSubWaybillNo());
                                // 用于进行温层序列的记录,排除回单
                                if (!ProductType.PRODUCT_TYPE_RETURN.getCode().equals(model.getProductTypeCode())
                                        && !RegexTool.isBackBill(model.getSubWaybillNo(), RealUnloadScanActivity.this)) {
                                    mPreTemperatureRangeCode = model.getTemperatureRangeCode();
                                    // 非回单记录产品类型，用于异构判定
                                    mPreProductTypeCode = model.getProductTypeCode();
                                    mPreNextCode = model.getNextOrgCode();
                                }
                                // An existing local scan row gets its count bumped and the raw
                                // scan stored. A new row is inserted from the same reqDispatch
                                // that was sent.
                                if (PdaDispatchScanDB.queryDispatchScanExist(model.getSubWaybillNo(), mDispatchInfo)) {
                                    PdaDispatchScanDB.updateByDispatch2ScanNum(mDispatchInfo, model.getSubWaybillNo(), 1, model.getScanData());
                                } else {
                                    PdaDispatchScanDB.insertDispatchScan(reqDispatch, 1, 19);
                                }
                                if (!mWaybillNoSet.contains(model.getWaybillNo())) {
                                    PdaDispatchPlanWayBillDB.insertWaybill(model, mDispatchInfo);
                                    mWaybillNoSet.add(model.getWaybillNo());
                                    mWaybillNoMap.put(model.getWaybillNo(), model);
                                } else {
                                    model = mWaybillNoMap.get(model.getWaybillNo());
                                }
                                // 已扫件数加一
                                model.setScanCount(model.getScanCount() + 1);
                                // Waybills with a paper return type are remembered once each for
                                // the return-sheet check at submit.
                                if (!mReturnWaybillNoList.contains(model.getWaybillNo()) && (ReturnType.RETURN_TYPE_PAPER_ELEC.getCode().equals(model.getReturnType())
                                        || ReturnType.RETURN_TYPE_PAPER_PAPER.getCode().equals(model.getReturnType()))) {
                                    mReturnWaybillNoList.add(model.getWaybillNo());
                                }
                                isScan = true;
                                // 刷新列表
                                refreshRecyclerView(model);
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                // 超过集包上限提示，包号
                                if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("包内子单数已超过") && mCurrentPacketBag != null) {
                                    int bagTotal = mCurrentPacketBag.getMaxBagNum();
                                    String totalStr = "";
                                    if (bagTotal > 0) {
                                        totalStr = String.format("%s个", bagTotal);
                                    }
                                    // 包已满不可集包
                                    soundToastError(null);
                                    CustomDialog.showDialogDiyMessage(String.format("超过集包上限%s，不能继续集包", totalStr), getString(R.string.rational_btn),
                                            RealUnloadScanActivity.this, mPacketMaxTotal);
                                } else {
                                    isScan = true;
                                    soundToastError(errorMsg);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(String.format("RealUnloadScanActivity  扫描数据进行提交，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        } finally {
                            hideProgressDialog();
                        }
                    }
                });
    }


    // 进行更新重新排序
    private void refreshRecyclerView(WaybillModel waybillModel) {
        // remove does nothing for a waybill not yet on the list, so a new waybill is simply
        // inserted.
        mShowWaybillList.remove(waybillModel);
        if (waybillModel.getSendScanPiece() == 0 || waybillModel.getDiffPiece() < 0) {
            mShowWaybillList.addFirst(waybillModel);
        } else {
            if (waybillModel.getScanCount() == waybillModel.getSendScanPiece()) {
                mShowWaybillList.addLast(waybillModel);
            } else {
                mShowWaybillList.addFirst(waybillModel);
                showColorSort(mShowWaybillList, false);
            }
        }
        mRealUnloadScanAdapter.notifyDataSetChanged();
        refreshWeightVol();
    }

    /**
     * Sorts each waybill into one of four buckets: unscanned, scanned but unplanned or
     * over-scanned, fully scanned, or partly scanned. It then rewrites mShowWaybillList in the
     * order partly scanned, unplanned, unscanned, complete. The buckets are filled before the list
     * is cleared, so passing mShowWaybillList itself works.
     */
    private void showColorSort(List<WaybillModel> waybillModelList, boolean colorShow) {
        // 按差异，未规划，未扫描，已完成进行排列且标记的置前
        LinkedList<WaybillModel> differentWaybillList = new LinkedList<>();     //异常单子集合
        LinkedList<WaybillModel> waitScanWaybillModel = new LinkedList<>();    //未扫描
        LinkedList<WaybillModel> completeWaybillList = new LinkedList<>();     //已完成
        LinkedList<WaybillModel> noPlanList = new LinkedList<>();               //未规划
        for (WaybillModel waybillModel : waybillModelList) {
            String tag = waybillModel.getTag();
            String markLabel = waybillModel.getProductTypeCode();
            // With colorShow true, tagged or marked waybills go to the front of their bucket
            // through addFirst, which puts them in reverse input order. The others keep their
            // input order.
            boolean isColor = (RegexTool.isTagLabel(tag) || RegexTool.isMarkLabel(markLabel)) && colorShow;
            if (waybillModel.getScanCount() == 0) {
                //未扫描
                if (isColor) {
                    waitScanWaybillModel.addFirst(waybillModel);
                } else {
                    waitScanWaybillModel.add(waybillModel);
                }
            } else {
                //已扫描，存在已规划未规划
                if (waybillModel.getSendScanPiece() == 0 || waybillModel.getDiffPiece() < 0) {
                    if (isColor) {
                        noPlanList.addFirst(waybillModel);
                    } else {
                        noPlanList.add(waybillModel);
                    }
                } else {
                    if (waybillModel.getScanCount() == waybillModel.getSendScanPiece()) {
                        if (isColor) {
                            completeWaybillList.addFirst(waybillModel);
                        } else {
                            completeWaybillList.add(waybillModel);
                        }
                    } else {
                        if (isColor) {
                            differentWaybillList.addFirst(waybillModel);
                        } else {
                            differentWaybillList.add(waybillModel);
                        }
                    }
                }
            }
        }
        //异常单置前 正常单置后
        mShowWaybillList.clear();
        mShowWaybillList.addAll(differentWaybillList);
        mShowWaybillList.addAll(noPlanList);
        mShowWaybillList.addAll(waitScanWaybillModel);
        mShowWaybillList.addAll(completeWaybillList);
    }

    /**
     * Totals count only waybills with scans: the first label shows waybills/pieces scanned, and
     * weight and volume are prorated per piece. The planned label counts waybills with
     * sendScanPiece > 0 and sums their planned pieces.
     */
    private void refreshWeightVol() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 应卸件数与实卸件数
                if (!isFinishing() && !isDestroyed()) {
                    int scanTotal = 0;
                    int waybillTotal = 0;
                    int alreadyScanWaybill = 0;
                    int sendScanPiece = 0;
                    double weightDouble = 0;
                    double volumeDouble = 0;
                    for (WaybillModel waybillModel : mShowWaybillList) {
                        int scanCount = waybillModel.getScanCount();
                        int sendScanTotal = waybillModel.getSendScanPiece();
                        // 已扫描中件数，按件数比例计算重量体积
                        if (scanCount > 0) {
                            scanTotal += waybillModel.getScanCount();
                            waybillTotal += 1;
                            double weight = 0;
                            double volume = 0;
                            // The divisor is the largest of total pieces, planned pieces and
                            // scanned pieces. Example: weight 10, piece 4, planned 5, scanned 2 →
                            // divisor 5, 2 per piece, adding 4 to the total.
                            int piece = Math.max(waybillModel.getPiece(), sendScanTotal);
                            piece = Math.max(piece, scanCount);
                            if (piece != 0) {
                                weight = waybillModel.getWeight() / piece;
                                volume = waybillModel.getVolume() / piece;
                            }
                            weightDouble += weight * scanCount;
                            volumeDouble += volume * scanCount;
                        }
                        if (sendScanTotal > 0) {
                            sendScanPiece += waybillModel.getSendScanPiece();
                            alreadyScanWaybill += 1;
                        }
                    }
                    mUnloadScanPieceTv.setText(String.format("%d/%d", waybillTotal, scanTotal));
                    mSendPieceTv.setText(String.format("%d/%d", alreadyScanWaybill, sendScanPiece));
                    // Weight is shown with 2 decimals and volume with 4.
                    mUnloadScanWeightTv.setText(StringUtils.getBigDecimal(weightDouble, 2));
                    mUnloadScanVolTv.setText(StringUtils.getBigDecimal(volumeDouble, 4));
                } else {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Updates only the planned-count label, using the same rule as refreshWeightVol. It runs on
     * the UI thread and is skipped when the activity is ending.
     */
    private void refreshSendPiece() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 应卸票数与件数
                if (!isFinishing() && !isDestroyed()) {
                    int sumSendScanPiece = 0;
                    int alreadyScanWaybill = 0;
                    for (WaybillModel waybillModel : mShowWaybillList) {
                        if (waybillModel.getSendScanPiece() > 0) {
                            sumSendScanPiece += waybillModel.getSendScanPiece();
                            alreadyScanWaybill += 1;
                        }
                    }
                    mSendPieceTv.setText(String.format("%d/%d", alreadyScanWaybill, sumSendScanPiece));
                } else {
                    isScan = true;
                }
            }
        });
    }

    // 更多选项卡事件通知
    private void morePopupItemClick(String selMenu) {
        if (MoreMenuEnum.TEMPERATURE.getMenuName().equals(selMenu)) {
            // 温层变更
            startTempChange();
        } else if (MoreMenuEnum.MISS.getMenuName().equals(selMenu)) {
            // 漏扫查询
            startMissScan();
        } else if (MoreMenuEnum.PROBLEM.getMenuName().equals(selMenu)) {
            // 异常上报功能
            startProblemScan();
        } else if (MoreMenuEnum.CHANGE.getMenuName().equals(selMenu)) {
            // 更换装卸人员
            startChangePersonnel();
        }
    }


    private void startChangePersonnel(){
        // Opens the multi-select picker with the dispatch and choiceType 1. The chosen employees
        // return in onActivityResult under mChangeStevedore.
        Intent intent = new Intent(this,OperatingPersonnelMultiSelectActivity.class);
        intent.putExtra("changePersonnel", mDispatchInfo);
        intent.putExtra("choiceType", 1);
        startActivityForResult(intent, mChangeStevedore);
    }

    // 温层变更处理类
    private void startTempChange() {
        Intent tempIntent = new Intent(this, ChangeTemperatureActivity.class);
        tempIntent.putExtra("planInfo", mDispatchInfo);
        // An OK result sets photoStatus to 1, which turns off the temperature photo prompt for
        // this task.
        startActivityForResult(tempIntent, mTemperaturePic);
    }

    // 异常上报功能
    private void startProblemScan() {
        Intent problemIntent = new Intent(this, ProblemReportQualityScanActivity.class);
        startActivity(problemIntent);
    }

    // 撤销扫描事件，进行撤销扫描
    private void startRepealScan() {
        Intent repealIntent = new Intent(this, RepealScanActivity.class);
        repealIntent.putExtra("planInfo", mDispatchInfo);
        // An OK result rebuilds the list and the last-scan state from the local table through
        // refreshShowRecyclerView(1).
        startActivityForResult(repealIntent, mRequestRepeal);
    }

    // 提交扫描，确认是否卸车完成
    private void startSubmitScan() {
        // Submission is refused while a bag is open. The confirmation is answered under
        // mTaskEndScanRequest and leads to uploadTaskEndScanTask.
        if (null != mCurrentPacketBag) {
            ToastUtil.showToast(this, "请完成当前集包操作");
            return;
        }
        CustomDialog.showDialogDiyTwoMessage("是否确定卸车完成?", getString(R.string.confirm), getString(R.string.cancel), this, mTaskEndScanRequest);
    }

    // 数据提交服务器，成功后退出
    private void uploadTaskEndScanTask() {
        // Marks the unload as finished on the server, sending an empty photo list and
        // REAL_UNLOAD_FINISH. On success, the local task state is updated and the screen returns
        // to the menu.
        showProgressDialog(getString(R.string.upload_data_title));
        DispatchFileUpload dispatchFileUpload = new DispatchFileUpload();
        dispatchFileUpload.setDispatchNo(mDispatchInfo.getDispatchNo());
        dispatchFileUpload.setOperateNodeCode(mOrgCode);
        dispatchFileUpload.setScanEquipmentNo(mMobileSN);
        dispatchFileUpload.setCarrCargoUrlList(new ArrayList<>());
        dispatchFileUpload.setBusinessType(BusinessType.REAL_UNLOAD_FINISH);
        String content = JsonUtils.toJson(dispatchFileUpload);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPdaUploadFile, content, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                soundToastError(ex.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String resp) {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = gsonBuilder.create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> entity = gson.fromJson(resp, type);
                    if (entity.isSuccess()) {
                        soundToastSucceed("卸车成功");
                        finishActivity();
                    } else {
                        String errorMsg = entity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0)
                            errorMsg = resp;
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskEndScanTakePicActivity  数据上传，数据解析失败:%s", e.getMessage()));
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    private void finishActivity() {
        // The local task state is updated before the menu is opened and this screen finishes.
        PdaDispatchTaskPlanDB.updateDispatchState(mDispatchInfo);
        startActivity(new Intent(RealUnloadScanActivity.this, MenuFragmentActivity.class));
        finish();
    }

    /**
     * 下载当前运单任务信息，后续所有操作都依赖于此
     */
    private void downloadDispatchWaybill() {
        // Scanning stays off until the response arrives. The finally block and onFailure re-enable
        // it.
        isScan = false;
        showProgressDialog("数据下载中...");
        DispatchReq dispatchReq = new DispatchReq();
        dispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
        dispatchReq.setCurrentOrgCode(mOrgCode);
        dispatchReq.setDispatchNo(mDispatchInfo.getDispatchNo());
        // This task's local waybill and scan rows are deleted before the request is sent. A failed
        // download therefore leaves them empty until a retry succeeds, and the failure dialog
        // offers that retry under mDownloadDispatchWaybill.
        PdaDispatchPlanWayBillDB.deleteByDispatch(mDispatchInfo);
        PdaDispatchScanDB.deleteByDispatch(mDispatchInfo);
        String content = JsonUtils.toJson(dispatchReq);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchWaybill, content,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        String message = String.format("%s,是否重新下载？", ex.getErrMsg());
                        CustomDialog.showDialogDiyTwoMessage(message, getString(R.string.confirm),
                                getString(R.string.cancel), RealUnloadScanActivity.this, mDownloadDispatchWaybill);
                        hideProgressDialog();
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            // The in-memory collections are cleared only once a response arrives,
                            // and then rebuilt from it.
                            mShowWaybillList.clear();
                            mWaybillNoMap.clear();
                            mWaybillNoSet.clear();
                            mReturnWaybillNoList.clear();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<DispatchPlanModel>>() {
                            }.getType();
                            ResponseBaseEntity<DispatchPlanModel> entity = gson.fromJson(resp, type);
                            if (entity.isSuccess()) {
                                DispatchPlanModel dispatchPlanModel = entity.getResult();
                                // The front/next org names fill the station label at the top of
                                // the screen.
                                if (dispatchPlanModel != null && dispatchPlanModel.getFrontNextOrgList() != null) {
                                    List<PdaSite> pdaSites = dispatchPlanModel.getFrontNextOrgList();
                                    setStationInfo(pdaSites);
                                }
                                if (dispatchPlanModel != null && dispatchPlanModel.getWaybillTaskList() != null) {
                                    List<WaybillModel> waybillModelList = dispatchPlanModel.getWaybillTaskList();
                                    PdaDispatchPlanWayBillDB.insertBatch(waybillModelList, mDispatchInfo);
                                    PdaDispatchScanDB.insertBatchDispatchScan(waybillModelList, mDispatchInfo);
                                    for (WaybillModel waybillModel : waybillModelList) {
                                        String waybillNo = waybillModel.getWaybillNo();
                                        mWaybillNoMap.put(waybillNo, waybillModel);
                                        mWaybillNoSet.add(waybillNo);
                                        List<SubWaybillModel> subWaybillModelList = waybillModel.getSubWaybillList();
                                        if (subWaybillModelList == null || subWaybillModelList.size() == 0)
                                            continue;
                                        int scanTotal = 0;
                                        // The scan count is the number of sub-waybills whose
                                        // scanStatus is not 0, after which the sub list is dropped
                                        // from the model. Example: statuses 1, 0, 1 give a count
                                        // of 2. A waybill with no sub list keeps the count it
                                        // arrived with and skips the return-type check.
                                        for (SubWaybillModel taskModel : subWaybillModelList) {
                                            if (taskModel.getScanStatus() != 0)
                                                scanTotal += 1;
                                        }
                                        waybillModel.setScanCount(scanTotal);
                                        waybillModel.setSubWaybillList(null);
                                        if (!mReturnWaybillNoList.contains(waybillModel.getWaybillNo()) && (ReturnType.RETURN_TYPE_PAPER_ELEC.getCode().equals(waybillModel.getReturnType())
                                                || ReturnType.RETURN_TYPE_PAPER_PAPER.getCode().equals(waybillModel.getReturnType()))) {
                                            mReturnWaybillNoList.add(waybillModel.getWaybillNo());
                                        }
                                    }
                                    // showColorSort with highlighting on fills mShowWaybillList
                                    // from the downloaded order.
                                    showColorSort(waybillModelList, true);
                                    refreshWeightVol();
                                    refreshSendPiece();
                                }

                                // 添加装卸人员信息
                                if (dispatchPlanModel != null && dispatchPlanModel.getLoadingAndUnloadingManList() != null) {
                                    List<String> loadingAndUnloadingManList = dispatchPlanModel.getLoadingAndUnloadingManList();
                                    mScanStevedoreList.clear();
                                    for (String infoTmp : loadingAndUnloadingManList) {
                                        // Each entry has the form mobile-name and is split on the
                                        // dash. An entry without a dash makes split[1] throw,
                                        // which lands in the catch below.
                                        String[] split = infoTmp.split("-");
                                        ScanEmployee changePerson = new ScanEmployee();
                                        changePerson.setMobilePhone(split[0]);
                                        changePerson.setName(split[1]);
                                        mScanStevedoreList.add(changePerson);
                                    }
                                    // Mirrored into mDispatchInfo, which is the object passed to
                                    // the other screens opened from here.
                                    mDispatchInfo.setScanStevedoreList(mScanStevedoreList);
                                }
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
                            }
                            // The adapter is notified after both success and error responses,
                            // since the lists were cleared first either way.
                            mRealUnloadScanAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e(String.format("RealUnloadScanActivity  根据任务单号进行数据查询，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    // 前面站点信息组
    private void setStationInfo(List<PdaSite> pdaSites) {
        if (pdaSites == null || pdaSites.size() == 0) {
            mPreStationTv.setText("");
            return;
        }
        // Example: sites A, B and C give the label A,B,C. A null or empty list clears the label.
        StringBuffer stringBuffer = new StringBuffer();
        int totalSite = pdaSites.size();
        for (int i = 0; i < totalSite; i++) {
            PdaSite pdaSite = pdaSites.get(i);
            stringBuffer.append(pdaSite.getOrgName());
            if ((i + 1) != totalSite) {
                stringBuffer.append(",");
            }
        }
        mPreStationTv.setText(stringBuffer.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result leaves state unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == mTemperaturePic) {
            mDispatchInfo.setPhotoStatus(1);
        } else if (requestCode == mTaskEndScanRequest) {
            // 重新下载最新的调度任务信息
            downloadDispatchWaybill();
        } else if (requestCode == mRequestRepeal) {
            refreshShowRecyclerView(1);
        } else if (requestCode == mChangeStevedore) {
            // The picker returns a serializable List<PdaEmployee>. Each employee becomes a
            // ScanEmployee with name and login mobile, replacing the previous loaders.
            List<PdaEmployee> result = (List<PdaEmployee>) data.getSerializableExtra("changePersonnel");
            mScanStevedoreList.clear();
            for(PdaEmployee employee:result){
                ScanEmployee changePerson = new ScanEmployee();
                changePerson.setName(employee.getName());
                changePerson.setMobilePhone(employee.getLoginMobile());
                mScanStevedoreList.add(changePerson);
            }
            mDispatchInfo.setScanStevedoreList(mScanStevedoreList);
        }
    }


    /**
     * Rebuilds the list, map and set from the local table after a repeal or a whole-bag unload,
     * recomputes the totals, and derives the last-scan state from the tail of the scan sequence.
     * type 1 also recomputes the product type, and type 0 keeps it. In bag mode the bag's waybill
     * set is cleared and reloaded from the server.
     */
    private void refreshShowRecyclerView(int type) {
        mShowWaybillList.clear();
        showColorSort(PdaDispatchPlanWayBillDB.queryDispatchUnloadWaybill(mDispatchInfo), true);
        refreshWeightVol();
        mRealUnloadScanAdapter.notifyDataSetChanged();
        mPreTemperatureRangeCode = null;
        mPreNextCode = null;
        // 用于记录上一条扫描数据
        if (BusinessArrayList.mScanSequenceList.size() > 0) {
            // These lookups run before the map is rebuilt below, so they read the map as it stood
            // before this refresh.
            mPreTemperatureRangeCode = getTemperature();
            mPreNextCode = getNextRouteCode();
            if (type == 1) {
                // 用于类型保存记录
                mPreProductTypeCode = getProductType();
            }
        }
        mWaybillNoSet.clear();
        mWaybillNoMap.clear();
        for (WaybillModel waybillModel : mShowWaybillList) {
            mWaybillNoMap.put(waybillModel.getWaybillNo(), waybillModel);
            mWaybillNoSet.add(waybillModel.getWaybillNo());
        }
        // 集包中时重新查询包内运单
        if (mCurrentPacketBag != null) {
            mPacketWaybillSet.clear();
            // type 0 sends the reply through checkPacketBagInfo. For a PACKING bag, that rebuilds
            // mCurrentPacketBag and mPacketWaybillSet.
            queryPacketByBagWaybill(mCurrentPacketBag.getBagNo(), 0);
        }
    }

    // 获取最后一笔扫描数据的温层
    private String getTemperature() {
        // Reads the last entry of the scan sequence; callers check that it is non-empty first.
        // Return sheets, unknown waybills and return products give null, which turns the
        // temperature check off for the next scan.
        String content = BusinessArrayList.mScanSequenceList.getLast();
        if (RegexTool.isBackBill(content, this)) {
            return null;
        } else {
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(content);
            WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
            if (waybillModel == null) return null;
            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                // 回单不参与判定
                return null;
            } else {
                // 最后一笔数据获取温层
                return waybillModel.getTemperatureRangeCode();
            }
        }
    }

    // 获取最后一笔扫描数据的产品类型
    private String getProductType() {
        // Same lookup as getTemperature. A null result here turns off the next-station check in
        // checkWaybill, because that check needs a non-empty previous product type.
        String content = BusinessArrayList.mScanSequenceList.getLast();
        if (RegexTool.isBackBill(content, this)) {
            return null;
        } else {
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(content);
            WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);

            if (waybillModel == null) return null;
            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                // 回单不参与判定
                return null;
            } else {
                // 最后一笔数据获取产品类型
                return waybillModel.getProductTypeCode();
            }
        }
    }

    // 获取最后一笔扫描数据的下一站
    private String getNextRouteCode() {
        // Same lookup as getTemperature, returning the next org that the next-station check
        // compares against.
        String content = BusinessArrayList.mScanSequenceList.getLast();
        if (RegexTool.isBackBill(content, this)) {
            return null;
        } else {
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(content);
            WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
            if (waybillModel == null) return null;
            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                // 回单不参与判定
                return null;
            } else {
                // 最后一笔数据获取下一站
                return waybillModel.getNextOrgCode();
            }
        }
    }

    /**
     * The single place where bag mode opens or closes on screen. Both paths re-enable scanning and
     * clear the mPre fields. Example: obtainBagNo passes B1 → the dispatch bagNo becomes B1, B1 is
     * appended to the bag sequence and the button reads "finish bag". collectPacketFinish passes
     * null → the bag is cleared and the button reads "get bag number".
     */
    private void setObtainPacketNo(String bagNo) {
        isScan = true;
        // 包号为空时清空当前集包信息，否则记录当前集包包号
        if (TextUtils.isEmpty(bagNo)) {
            mCurrentPacketBag = null;
            mDispatchInfo.setBagNo(null);
            mObtainBagNoBtn.setText("获取包号");
            mPacketWaybillSet.clear();
        } else {
            mDispatchInfo.setBagNo(bagNo);
            BusinessArrayList.mScanPacketNoSequenceList.add(bagNo);
            mObtainBagNoBtn.setText("集包完成");

        }
        mPreNextCode = null;
        mPreProductTypeCode = null;
        mPreTemperatureRangeCode = null;
    }

    // 进行集包完成
    private void collectPacketFinish() {
        // Posts the bag's end time using the server clock. Failure keeps bag mode on, so the user
        // can try again from the same button.
        if (null == mCurrentPacketBag) {
            ToastUtil.showToast(this, "暂无需集包包号信息");
            return;
        }
        String content;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            LoadBagReq reqBag = new LoadBagReq();
            reqBag.setBagNo(mCurrentPacketBag.getBagNo());
            reqBag.setSetEndTime(SystemClockUtils.getInstance().getServerTime());
            content = JsonUtils.toJson(reqBag);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车集包完成数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadFinishBagDetail,
                content, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType();
                            ResponseBaseEntity<String> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                soundToastSucceed("集包完成");
                                // 进行打印询问
                                CustomDialog.showDialogDiyTwoMessage("是否需要包信息打印？", getString(R.string.yes_title),
                                        getString(R.string.no_title), RealUnloadScanActivity.this, mPrintBagReq, mCurrentPacketBag.getBagNo());
                                // 清空必要的包号等变量信息
                                setObtainPacketNo(null);
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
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

    // 将包号及包内子单进行批量撤销卸车扫描
    private void batchRepealScan(PacketBagModel packetBagModel) {
        String content;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            DispatchScanReq reqDispatch = new DispatchScanReq();
            reqDispatch.setDispatchNo(mDispatchInfo.getDispatchNo());
            reqDispatch.setCarLine(mDispatchInfo.getLineName());
            reqDispatch.setCurrentOrgCode(mOrgCode);
            reqDispatch.setCurrentOrgName(mOrgName);
            reqDispatch.setScanOperatorName(mLoginName);
            reqDispatch.setScanOperatorNo(mLoginCode);
            reqDispatch.setScanEquipment(mMobileSN);
            reqDispatch.setBagNo(packetBagModel.getBagNo());
            reqDispatch.setScanTime(SystemClockUtils.getInstance().getServerTime());
            reqDispatch.setSubWaybillNoList(packetBagModel.getHewbNos());
            content = JsonUtils.toJson(reqDispatch);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车扫包进行批量撤销扫描数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.revokeUnloadScanBatchWaybillInfo,
                content, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String resp) {
                        try {

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                            Gson gson = gsonBuilder.create();
                            Type type = new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType();
                            ResponseBaseEntity<String> entity = gson.fromJson(resp, type);
                            //得到数据
                            if (entity.isSuccess()) {
                                // On success, updateByDispatch2ScanNum is called with 0 for each
                                // sub-waybill. The sub-waybills then leave the scan sequence, the
                                // bag leaves the bag sequence, and the list is rebuilt with type
                                // 1.
                                List<String> hewbNos = packetBagModel.getHewbNos();
                                for (String hewbNo : hewbNos) {
                                    // 数据库撤销扫描
                                    PdaDispatchScanDB.updateByDispatch2ScanNum(mDispatchInfo, hewbNo, 0, null);
                                }
                                BusinessArrayList.mScanSequenceList.removeAll(hewbNos);
                                BusinessArrayList.mScanPacketNoSequenceList.remove(packetBagModel.getBagNo());
                                refreshShowRecyclerView(1);
                            } else {
                                String errorMsg = entity.getMsg();
                                if (errorMsg == null || errorMsg.length() == 0)
                                    errorMsg = resp;
                                soundToastError(errorMsg);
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
     * Checks with the server that the dispatch is still open before submitting. Scan type 18
     * builds a load-direction query from this org to the front/next org; any other type builds an
     * unload query from the front/next org to this org.
     */
    private void queryHistoryDispatch() {
        String entity;
        try {
            isScan = false;
            showProgressDialog("数据请求...");
            PreStowageDispatchReq req = new PreStowageDispatchReq();
            req.setSearchStr(mDispatchInfo.getDispatchNo());
            if (mDispatchInfo.getScanType() == 18) {
                req.setBusinessType(BusinessType.REAL_LOAD_SCAN);
                req.setStartOrgCode(mOrgCode);
                req.setEndOrgCode(mDispatchInfo.getFrontNextOrgCode());
            } else {
                req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
                req.setStartOrgCode(mDispatchInfo.getFrontNextOrgCode());
                req.setEndOrgCode(mOrgCode);
            }
            entity = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("RealUnloadScanActivity 查询调度单状态异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("查询调度单信息异常，请联系管理员");
            isScan = true;
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchPlan, entity, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                soundToastError(ex.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String resp) {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = gsonBuilder.create();
                    Type type = new TypeToken<ResponseBaseEntity<List<DispatchInfoModel>>>() {
                    }.getType();
                    ResponseBaseEntity<List<DispatchInfoModel>> entity = gson.fromJson(resp, type);
                    if (entity.isSuccess()) {
                        List<DispatchInfoModel> list = entity.getResult();
                        if (list == null || list.size() == 0) {
                            // An empty list deletes the local task and reports that unloading is
                            // already finished. The return inside try still runs the finally
                            // block, so isScan and the progress dialog are restored.
                            soundToastError("当前任务已卸车完成，无需操作");
                            PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(mDispatchInfo);
                            return;
                        }
                        checkReturnWaybillScan();
                    } else {
                        String errorMsg = entity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0)
                            errorMsg = resp;
                        // An error about missing login info prompts a re-login. An error
                        // mentioning completion, departure or closure deletes the local task. Any
                        // other message is shown as is.
                        if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("获取登录信息为空")) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，登录信息失效，请重新登录！", getString(R.string.rational_btn),
                                    RealUnloadScanActivity.this, mRestLogin);
                        } else if (!TextUtils.isEmpty(errorMsg) && (errorMsg.contains("卸车完成") || errorMsg.contains("装车完成") ||
                                errorMsg.contains("已发车") || errorMsg.contains("不可再装车") || errorMsg.contains("已完结"))) {
                            PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(mDispatchInfo);
                            soundToastError("当前任务已卸车完成，无需操作");
                        } else {
                            soundToastError(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity  数据查询，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("查询调度单信息异常，请联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }
}
