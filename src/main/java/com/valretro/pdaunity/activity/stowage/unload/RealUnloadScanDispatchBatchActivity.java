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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealUnloadScanDispatchBatchActivity extends BaseActivity implements View.OnClickListener {

    private Button mObtainBagNoBtn;
    private PopupWindow mMoreItemPopupWindow;
    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter;
    private List<String> mReturnWaybillNoList;
    private RealUnloadScanAdapter mRealUnloadScanAdapter;
    private String mPreTemperatureRangeCode = null;
    private String mPreProductTypeCode = null;
    private String mPreNextCode = null;
    private List<ScanEmployee> mScanStevedoreList;

    /**
     * volatile covers only the map reference; the HashMap contents are not synchronized.
     */
    private volatile Map<String, PdaSite> mStationMap;

    // 对话框回调请求码
    private int mPromptRequest = 10;
    /**
     * Each request code must stay distinct so a dialog result reaches the right handler.
     * mChangeStevedore uses 29.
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
    private PacketBagModel mCurrentPacketBag;
    private int mPacketObtain = 23;
    private int mPrintBagReq = 24;
    private int mRepealPacketBag = 25;
    private int mRestLogin = 27;
    private int mFinishPacket = 28;
    private CustomCargoDialog mShowPacketInfoDialog;
    private CustomCargoDialog mShowUnloadPacketInfoDialog;
    private CustomCargoDialog mUnPacketDialog;

    private final int mChangeStevedore = 29;
    private volatile Map<String, DispatchInfoModel> mSubWaybillDispatchMap;
    private volatile Map<String, Integer> mWaybillSendPieceMap;

    private String mCurPrintBagNo;


    public RealUnloadScanDispatchBatchActivity() {
        mCurPrintBagNo = null;
    }

    /**
     * 打印机连接及打印结果处理
     */

    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is hidden for every message, including ones with an unhandled
            // code.
            hideProgressDialog();
            switch (msg.what) {
                case 1000:
                    //连接成功
                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "打印机连接成功");
                    // Printing starts only after the printer reports it is connected.
                    printBagInfoByBagNo();
                    break;
                case 1001:
                    //连接失败
                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "打印机连接失败");
                    break;
                case 1003:
                    //打印完成
                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "打印完成");
                    // The print count is updated only once the printer reports the job is done,
                    // not when it is sent.
                    updatePrintCntByBagNo();
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    private Handler mHandler = new WeakRefHandler(mHandlerCallback);

    @Override
    protected void afterView() {
        //进行相关的初始化
        initParam();
        //初始化控件相关操作
        initView();
        //进行控件的监听
        initViewListener();
        // 查询最新调度单
        initDownloadDispatch();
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
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_submit_btn).setOnClickListener(this);
        mPreStationTv.setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_more_btn).setOnClickListener(this);
        findViewById(R.id.activity_real_unload_scan_inventory_btn).setOnClickListener(this);
        mObtainBagNoBtn.setOnClickListener(this);
    }


    private List<DispatchInfoModel> mDispatchInfoList;

    private LinkedList<WaybillModel> mShowWaybillList;

    private volatile Map<String, WaybillModel> mWaybillNoMap;

    private Set<String> mWaybillNoSet;

    private BluetoothModel mBluetoothModel;

    private Set<String> mPacketWaybillSet = null;

    private CustomCargoDialog mShowReturnDialog;

    /**
     * 获取相关参数
     */
    private void initParam() {
        // 获取调度单信息
        Intent intent = getIntent();
        // finish() does not stop this method. The fields below are still created, so initView and
        // the rest of afterView can still use them.
        if (intent.hasExtra("planInfo")) {
            // 获取调度信息，进行保存
            mDispatchInfoList = (List<DispatchInfoModel>) intent.getSerializableExtra("planInfo");
        } else {
            ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "暂无调度单信息");
            // 返回之前的信息
            finish();
        }

        mShowWaybillList = new LinkedList<>();

        mWaybillNoMap = new HashMap<>();

        mWaybillNoSet = new HashSet<>();
        mReturnWaybillNoList = new ArrayList<>();

        // The shared scan sequence list is emptied so entries from an earlier screen do not carry
        // into this one.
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
        // The popup is focusable and closes on an outside touch.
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
        // The change entry exists only for a center, so positions shift. Clicks are therefore
        // handled by item name, not by index.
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
                // Looks up the text at the clicked position, which stays correct whatever entries
                // were added.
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
        // update() is called before showing, so the popup uses its current layout values.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_real_unload_scan_inventory_btn:
                // A new dispatch download is refused while a bag is still open, because
                // mCurrentPacketBag is not null.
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
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("当前扫描数据已保存，是否退出实时卸车扫描操作？", getString(R.string.confirm),
                        getString(R.string.cancel), this, mBackFinish);
                break;
            case R.id.activity_real_unload_scan_obtain_bag_no_btn:
                // 获取包号、完成手动集包
                if (mCurrentPacketBag != null) {
                    // 完成集包、
                    isScan = false;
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
        // Scanning is stopped for the request. Every failure path below turns it back on.
        isScan = false;
        showProgressDialog("包号获取");
        String resultJsonParam = "";
        try {
            BagReq bagReq = new BagReq();
            // Only one bag number is requested per call.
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
                    // Dates in the response are parsed with the "yyyy-MM-dd HH:mm" pattern.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity responseBaseEntity = gson.fromJson(json, new TypeToken<ResponseBaseEntity<BagCreateResp>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        BagCreateResp resp = (BagCreateResp) responseBaseEntity.getResult();
                        // A success reply with no result or an empty bag number is still treated
                        // as a failure.
                        if (resp == null || TextUtils.isEmpty(resp.getBagNo())) {
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                            return;
                        }
                        final String curBagNo = resp.getBagNo();
                        ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, String.format("获取包号成功，包号%s，请开始扫描子单", curBagNo));
                        // The open bag is recorded only after a valid number arrives. From then
                        // on, back and dispatch download are blocked until the bag is finished.
                        mCurrentPacketBag = new PacketBagModel();
                        mCurrentPacketBag.setBagNo(curBagNo);
                        mCurrentPacketBag.setBagStatus(0);
                        mCurrentPacketBag.setBagType(-1);
                        // The bag's piece limit comes from the server reply.
                        mCurrentPacketBag.setMaxBagNum(resp.getMaxBagNum());
                        setObtainPacketNo(curBagNo);
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // The server message is preferred. When it is null or empty, the raw
                        // response body is shown instead.
                        if (msg != null && msg.length() != 0) {
                            json = msg;
                        }
                        isScan = true;
                        soundToastError(json);
                    }
                } catch (Exception e) {
                    // Any parsing error is reported as a general failure, and scanning is turned
                    // back on.
                    Log.e(String.format("RealUnloadScanActivity  在线获取包号，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    private int mPacketMaxTotal = 26;

    private void startMissScan() {
        Intent intent = new Intent(this, QueryMissScanActivity.class);
        // Passes the same dispatch list this screen received, so the other screen works on the
        // same dispatches.
        intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
        intent.putExtra("scanType", 19);
        startActivity(intent);
    }

    /**
     * 检查已扫描运单对应的回单（HD 前缀）是否已交接，未交接时先提示
     */
    private void checkReturnWaybillScan() {
        // With no return waybills there is nothing to check, so submission goes ahead directly.
        if (mReturnWaybillNoList == null || mReturnWaybillNoList.size() == 0) {
            startSubmitScan();
        } else {
            List<String> checkReturnList = new ArrayList<>();
            for (String waybillNo : mReturnWaybillNoList) {
                WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
                // A return waybill is checked when it has send-scanned pieces. Otherwise it is
                // checked only when it has unload scans. Waybills absent from mWaybillNoMap are
                // skipped.
                if (waybillModel != null && waybillModel.getSendScanPiece() > 0) {
                    String curHdWaybillNo = waybillNo;
                    // The HD number is the waybill number with "HD" put in front, unless it
                    // already starts with "HD". For example, "123" becomes "HD123" and "HD123"
                    // stays as is.
                    if (!waybillNo.startsWith("HD")) {
                        curHdWaybillNo = String.format("HD%s", waybillNo);
                    }
                    WaybillModel hdWaybillModel = mWaybillNoMap.get(curHdWaybillNo);
                    // A return waybill is listed only when its HD waybill has no scans here and is
                    // not already in the list, so each HD number appears at most once. For
                    // example, "123" and "HD123" both map to "HD123", which is added once.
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
            // Every HD waybill was already scanned, so submission goes ahead without the dialog.
            if (checkReturnList.size() == 0) {
                startSubmitScan();
                return;
            }
            // Scanning stays off while the dialog is open. Both buttons turn it back on, but only
            // the show button goes on to submit.
            isScan = false;
            // 该任务存在N单随货单未被交接
            View dialogView = LayoutInflater.from(RealUnloadScanDispatchBatchActivity.this)
                    .inflate(R.layout.dialog_return_waybill_info, null);
            TextView titleTv = dialogView.findViewById(R.id.dialog_return_waybill_info_title_tv);
            RecyclerView footHoldRecyclerView = dialogView.findViewById(R.id.dialog_return_waybill_info_recycler_view);
            // The count shown in blue is the number of distinct HD waybills still to be handed
            // over.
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
            // The dialog takes 90% of the screen width and 75% of the height. For example,
            // 1080x1920 gives 972x1440.
            mShowReturnDialog = new CustomCargoDialog(RealUnloadScanDispatchBatchActivity.this, (int) (dm.widthPixels * 0.9),
                    (int) (dm.heightPixels * 0.75), dialogView, R.style.DialogTheme, 1);
            mShowReturnDialog.setCancelable(false);
            mShowReturnDialog.setCanceledOnTouchOutside(true);
            mShowReturnDialog.show();
            dialogView.findViewById(R.id.dialog_return_waybill_info_cancel_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isScan = true;
                    // The field is cleared so a later check builds a fresh dialog.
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

}
