/*
 * Runs live truck-loading scans for one dispatch plan received through the intent. On start it
 * clears this dispatch's local tables and downloads the plan's waybills, next stations, vehicle
 * limits and loaders, then shows the waybills in a sorted list. Each scan is routed by its pattern
 * either to a bag lookup, which loads or revokes all sub-waybills of a finished bag in one
 * request, or to a single-piece path that checks duplicates, route, bag membership, temperature
 * change and vehicle load before uploading. Accepted scans update the local scan tables, the
 * shared sequence lists in BusinessArrayList, the in-memory waybill map and set, and the weight
 * and volume totals. Dialog and child-screen results return through the request codes, and isScan
 * is cleared while a step is pending and set again when it ends.
 */
package com.valretro.pdaunity.activity.stowage.load;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.packet.PacketWaybillActivity;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelMultiSelectActivity;
import com.valretro.pdaunity.activity.stowage.backWaybill.BackWaybillAdapter;
import com.valretro.pdaunity.activity.stowage.end.TaskEndScanTakePicActivity;
import com.valretro.pdaunity.activity.stowage.miss.QueryMissScanActivity;
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanActivity;
import com.valretro.pdaunity.activity.stowage.temperature.ChangeTemperatureActivity;
import com.valretro.pdaunity.activity.transfer.DepotTransferActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchPlanWayBillDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.CarInfoModel;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.DispatchPlanModel;
import com.valretro.pdaunity.model.center.ScanWaybillSubModel;
import com.valretro.pdaunity.model.center.SubWaybillModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.MoreMenuEnum;
import com.valretro.pdaunity.model.enums.PacketBagState;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.ReturnType;
import com.valretro.pdaunity.model.intercept.InterceptReport;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.OnlineWaybillStockReq;
import com.valretro.pdaunity.model.req.PreStowageDispatchReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.UnloadBagReq;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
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

/**
 * Every button and the title views register this activity as their click listener, so onClick
 * switches on the view id. Scanning, station picking and the more-menu all read and write the same
 * in-memory state: the displayed waybill list, the waybill map and set keyed by waybill number,
 * the selected next station and the previous temperature code.
 */
public class RealLoadScanActivity extends BaseActivity implements View.OnClickListener {

    private TextView mNextStationTv; // 下一站名称
    private RecyclerView mScanWaybillRecyclerView;
    // 实时装车扫描 下载运单网络请求回传数据
    private List<PdaSite> mStationList;
    /**
     * Secondary next-station list taken from the download response. A waybill whose next org is
     * found only here is accepted in checkWaybill and relabelled with the first entry of the
     * station list. It is reassigned only when the response carries a front next-org list, so
     * otherwise it keeps its previous value, which is null before the first successful download.
     */
    private List<PdaSite> mTwoLevelSiteOrgList;
    /**
     * Next station the loader is working against. It is set by tapping an entry in the station
     * popup, or on the first successful upload while it is still null. A download does not reset
     * it. Once set, checkWaybill refuses a directly matched waybill whose next org differs from
     * it.
     */
    private PdaSite mSelectSite;
    /**
     * Popup listing the names from mStationList. Item positions map one-to-one to mStationList
     * indexes, which holds because the name list is built from mStationList in the same loop of
     * the download response.
     */
    private PopupWindow mStationPopupWindow;
    private PopupWindowRecyclerAdapter mStationRecyclerAdapter;

    /**
     * Popup for the more-menu. Its entries are plain menu names, and the click handler maps the
     * chosen name back through MoreMenuEnum rather than through its position.
     */
    private PopupWindow mMoreItemPopupWindow;
    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter;

    private TextView mCarWeightTv; // 车辆信息重量
    private TextView mCarVolTv; // 车辆信息体积
    /**
     * The text of these two views is parsed back by checkWeightVol as the running load, so
     * whatever StringUtils.getBigDecimal writes here has to stay parseable as a double once commas
     * are removed.
     */
    private TextView mWeightTv; // 累计扫描信息重量
    private TextView mVolTv; // 累计扫描信息体积

    /**
     * Temperature code of the last uploaded ordinary piece. While it is null, the temperature
     * checks always report no change. Back bills and return products do not update it, and
     * resetLoadRecycler recomputes it from the last entry of the shared scan sequence.
     */
    private String mPreTemperatureRangeCode = null; // 上一次扫描信息温层编码
    private String mPreProductTypeCode = null; // 上一次扫描产品类型编码

    // 调度计划基础信息
    private DispatchInfoModel mDispatchInfo;

    //网点区域编码
    private String mPickupOrgCode;

    /**
     * The adapter is built around the same mShowWaybillList instance that initView creates. That
     * list is only cleared and refilled in place, never reassigned, so every change must be
     * followed by notifyDataSetChanged to redraw.
     */
    private RealLoadScanAdapter mRealLoadScanAdapter;
    // 扫描数据结构
    private volatile LinkedList<WaybillModel> mShowWaybillList;

    /**
     * These dialogs are kept as fields so their button listeners can dismiss them and then set the
     * field back to null.
     */
    private CustomCargoDialog mUnPacketDialog; // 子单所在包的装包/拆包提示
    private CustomCargoDialog mShowPacketInfoDialog; // 展示统计信息
    private CustomCargoDialog mShowReturnDialog; // 展示回单未交接信息

    // 车辆信息
    private CarInfoModel mCarInfo;

    //是否有重量提示过
    private boolean isToastWeight=false;

    //返回运单集合
    private List<String> mReturnWaybillList;

    // 标识
    private int mDownloadDispatchWaybill = 11; // 下载装车运单信息
    /**
     * Request codes passed to CustomDialog and to startActivityForResult. dialogOnclick,
     * dialogCancel and onActivityResult compare against them with ==, so every value has to be
     * distinct for the handlers to tell the flows apart.
     */
    private int mStationDisagree = 12;// 下一站和当前调度单不符合
    private int mBackFinish = 13; // 退出确认
    private int mRequestRepeal = 14; // 撤销扫描界面请求 回传
    private int mOnlineQueryWaybill = 15; // 查询运单信息界面
    /**
     * This code is used twice. As a dialog code it marks the single-piece temperature prompt, and
     * confirming that prompt uploads the piece. As an activity request code it marks the
     * temperature-change screen, whose OK result sets photoStatus to 1 so later temperature checks
     * report no change.
     */
    private int mTemperaturePic = 16; // 温层变更拍照
    private int mTaskEndScanRequest = 17; // 提交装车 拍照
    private int mOverLoadRequest = 18; // 超载
    private int mPacketWaybill = 19; // 集包装车
    private int mBatchRepeal = 20; // 批量撤销包内子单
    private int mToastTitle = 21; // 查询扫描到的运单信息 提示框
    private int mPacketTemperaturePic = 22; // 集包温层拍照
    private int mDepotTransfer = 23; // 发起仓调
    private int mRestLogin = 24; // 重新登录
    private final int mChangeStevedore = 25; //改变搬运工
    /**
     * Raised when the server refuses an upload with an intercept message. The single-piece path
     * passes the waybill with the dialog, so the handler that takes an object can report the
     * intercept. The bag path shows the dialog without an object.
     */
    private final int mIntercept =26;//拦截件上报



    /**
     * Lookup of every known waybill by its number. It is filled from the download, from online
     * lookups and from bag uploads, and it is rebuilt from the displayed list in
     * resetLoadRecycler. When a response repeats a waybill number, the last model wins.
     */
    private Map<String, WaybillModel> mWaybillNoMap; // 调度单下载运单号对应运单信息
    /**
     * Key set kept alongside mWaybillNoMap for membership tests. In this class the two are
     * cleared, filled and rebuilt together at every write.
     */
    private Set<String> mWaybillNoSet;

    // 扫描装车搬运工
    private List<ScanEmployee> mScanStevedoreList;


    @Override
    protected int contentViewId() {
        return R.layout.activity_real_load_scan;
    }

    /**
     * The order of these steps matters. initParam reads the plan before the download uses its
     * dispatch number. initView creates the lists before the adapter wraps mShowWaybillList. Both
     * popups and their adapters exist before the download response fills the station adapter.
     */
    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
        initWayBillRecyclerView();
        initStationPopuWindow();
        initMorePopuWindow();
        downloadDispatchWaybill();
    }


    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", getString(R.string.repeal_scan), getString(R.string.real_load_scan));
        mNextStationTv = findViewById(R.id.activity_real_load_scan_next_station_tv);
        mScanWaybillRecyclerView = findViewById(R.id.activity_real_load_scan_waybill_recycler_view);
        mCarWeightTv = findViewById(R.id.activity_real_load_scan_car_weight_tv);
        mCarVolTv = findViewById(R.id.activity_real_load_scan_car_vol_tv);
        mWeightTv = findViewById(R.id.activity_real_load_scan_weight_tv);
        mVolTv = findViewById(R.id.activity_real_load_scan_vol_tv);

        // 初始化扫描运单排序列表
        mShowWaybillList = new LinkedList<>();
        mStationList = new ArrayList<>();
        mWaybillNoMap = new HashMap<>();
        mWaybillNoSet = new HashSet<>();
        mReturnWaybillList = new ArrayList<>();
        // The two scan sequence lists are static and shared, so they are emptied at the start of
        // every session. Otherwise sub-waybills or bag numbers from an earlier screen would count
        // as already scanned here.
        BusinessArrayList.mScanSequenceList.clear();
        BusinessArrayList.mScanPacketNoSequenceList.clear();
        mScanStevedoreList = new ArrayList<>();
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_real_load_scan_leave_out_scan_btn).setOnClickListener(this); // 漏扫
        findViewById(R.id.activity_real_load_scan_inventory_btn).setOnClickListener(this); // 盘点
        findViewById(R.id.activity_real_load_scan_more_btn).setOnClickListener(this); // 更多
        findViewById(R.id.activity_real_load_scan_submit_btn).setOnClickListener(this); // 提交
        mRightTv.setOnClickListener(this);
        mNextStationTv.setOnClickListener(this);
    }

    private void initParam() {
        // 获取传递参数 调度单基础数据
        Intent intent = getIntent();
        // The dispatch plan arrives as a Serializable extra under planInfo. Without it the screen
        // reports an error and finishes.
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("planInfo");
        } else {
            soundToastError("暂无调度单信息");
            finish();
        }
        mPickupOrgCode = SharedPreUtils.getString(this, "pick_up_org_code", "");
    }

    private void initWayBillRecyclerView() {
        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.VERTICAL);
        mScanWaybillRecyclerView.setLayoutManager(ms);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanWaybillRecyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter holds a reference to mShowWaybillList itself, not a copy, so the later
        // in-place sorting is what it displays.
        mRealLoadScanAdapter = new RealLoadScanAdapter(mShowWaybillList);
        mScanWaybillRecyclerView.setAdapter(mRealLoadScanAdapter);
    }

    // 初始化下一站选择弹出框
    private void initStationPopuWindow() {
        View popupWindowLayout = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView stationRecyclerView = popupWindowLayout.findViewById(R.id.popup_window_layout_list_view);
        // The popup is focusable and as wide as the screen. showStationPopupWindow anchors it at
        // the bottom of the decor view.
        mStationPopupWindow = new PopupWindow(popupWindowLayout, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mStationPopupWindow.setOutsideTouchable(true);
        mStationPopupWindow.setTouchable(true);
        mStationPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.VERTICAL);
        stationRecyclerView.setLayoutManager(ms);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        stationRecyclerView.addItemDecoration(dividerItemDecoration);
        mStationRecyclerAdapter = new PopupWindowRecyclerAdapter();
        stationRecyclerView.setAdapter(mStationRecyclerAdapter);
        mStationRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The position indexes mStationList directly. This is valid because the adapter's
                // name list was built from mStationList in the same order.
                mSelectSite = mStationList.get(position);
                mNextStationTv.setText(mSelectSite.getOrgName());
                hideStationPopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    // 初始化更多选择弹出框
    private void initMorePopuWindow() {
        View popupWindowLayout = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView stationRecyclerView = popupWindowLayout.findViewById(R.id.popup_window_layout_list_view);
        mMoreItemPopupWindow = new PopupWindow(popupWindowLayout, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMoreItemPopupWindow.setOutsideTouchable(true);
        mMoreItemPopupWindow.setTouchable(true);
        mMoreItemPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.VERTICAL);
        stationRecyclerView.setLayoutManager(ms);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        stationRecyclerView.addItemDecoration(dividerItemDecoration);

        List<String> moreItemList = new ArrayList<>();
        // The personnel-change entry is added only when isCenter is true. Because clicks are
        // matched by name in morePopupItemClick, the differing menu positions between modes do not
        // matter.
        if (isCenter) {
            moreItemList.add(MoreMenuEnum.CHANGE.getMenuName());
        }
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName()); // 温层变更
        moreItemList.add(MoreMenuEnum.BAG.getMenuName()); // 集包装车
        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);
        stationRecyclerView.setAdapter(mMoreItemRecyclerAdapter);
        mMoreItemRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // moreItemList is captured by the listener, so positions resolve against the same
                // list that was given to the adapter.
                morePopupItemClick(moreItemList.get(position));
                hideMorePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }


    private void showStationPopupWindow() {
        if (mStationPopupWindow != null) {
            mStationPopupWindow.update();
            mStationPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideStationPopupWindow() {
        if (mStationPopupWindow != null) {
            mStationPopupWindow.dismiss();
        }
    }

    private void showMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.update();
            mMoreItemPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.dismiss();
        }
    }


    /**
     * 根据调度单号下载运单信息
     */
    private void downloadDispatchWaybill() {
        // Scanning is blocked for the whole download. The failure callback and the finally block
        // of the response callback both set isScan back.
        isScan = false;
        showProgressDialog("数据下载中...");
        DispatchReq dispatchReq = new DispatchReq();
        dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        dispatchReq.setCurrentOrgCode(mOrgCode);
        dispatchReq.setDispatchNo(mDispatchInfo.getDispatchNo()); // 调度单号
        // 根据调度单号删除本地对应数据表信息
        PdaDispatchPlanWayBillDB.deleteByDispatch(mDispatchInfo);
        // 根据调度单号删除本地对应数据表信息
        PdaDispatchScanDB.deleteByDispatch(mDispatchInfo);
        String dispatchReqJson = JsonUtils.toJson(dispatchReq);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getLoadDispatchWaybill, dispatchReqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                // A failure offers a retry. Confirming re-runs this method through dialogOnclick,
                // and cancelling finishes the activity through dialogCancel.
                String message = String.format("%s,是否重新下载？", errorResult.getErrMsg());
                String isMsgConfirm = RealLoadScanActivity.this.getString(R.string.confirm);
                String isMsgCancel = RealLoadScanActivity.this.getString(R.string.cancel);
                CustomDialog.showDialogDiyTwoMessage(message, isMsgConfirm, isMsgCancel, RealLoadScanActivity.this, mDownloadDispatchWaybill);
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    // All in-memory collections are cleared before the response is parsed. A reply
                    // flagged as unsuccessful therefore leaves empty lists on screen rather than
                    // the previous session's data.
                    mStationList.clear();
                    mShowWaybillList.clear();
                    mWaybillNoMap.clear();
                    mWaybillNoSet.clear();
                    mReturnWaybillList.clear();
                    // Dates in the response are parsed with the minute-precision pattern shown.
                    // The same Gson setup is repeated in every response callback of this class.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<DispatchPlanModel> responseBaseEntity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<DispatchPlanModel>>() {
                            }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        DispatchPlanModel t = responseBaseEntity.getResult();
                        // Stations and their names are copied in one loop, which keeps popup
                        // positions aligned with mStationList indexes.
                        if (t != null && t.getFrontNextOrgList() != null) {
                            mStationList.addAll(t.getFrontNextOrgList());
                            mTwoLevelSiteOrgList = t.getTwoLevelSiteOrgList();
                            List<String> orgNames = new ArrayList<>();
                            for (PdaSite pdaSite : mStationList) {
                                orgNames.add(pdaSite.getOrgName());
                            }
                            mStationRecyclerAdapter.setRefreshDataList(orgNames);
                        }
                        if (t != null && t.getWaybillTaskList() != null) {
                            List<WaybillModel> waybillList = t.getWaybillTaskList();
                            // 建立运单号与运单信息的对应关系，方便校验
                            for (WaybillModel waybillModel : waybillList) {
                                // Each waybill is indexed by number in both the map and the set. A
                                // later duplicate number replaces the earlier model in the map.
                                mWaybillNoMap.put(waybillModel.getWaybillNo(), waybillModel);
                                mWaybillNoSet.add(waybillModel.getWaybillNo());

                                List<SubWaybillModel> subWaybillList = waybillModel.getSubWaybillList();
                                if (subWaybillList != null) {
                                    // The starting scanCount is the size of the downloaded
                                    // sub-waybill list, which is taken as the pieces already
                                    // scanned for this dispatch. A waybill with a null list keeps
                                    // whatever count its model carried.
                                    waybillModel.setScanCount(subWaybillList.size());
                                }
                                // Waybills with either paper return type are remembered so that
                                // checkReturnWaybillScan can require their HD documents before
                                // submit. The contains test keeps each number once.
                                if (!mReturnWaybillList.contains(waybillModel.getWaybillNo())
                                        && (ReturnType.RETURN_TYPE_PAPER_ELEC.getCode().equals(waybillModel.getReturnType()) || ReturnType.RETURN_TYPE_PAPER_PAPER.getCode().equals(waybillModel.getReturnType()))) {
                                    mReturnWaybillList.add(waybillModel.getWaybillNo());
                                }

                                if (subWaybillList != null) {
                                    for (SubWaybillModel subWaybillModel : subWaybillList) {
                                        String bagNo = subWaybillModel.getBagNo();
                                        // Bag numbers found on downloaded sub-waybills seed the
                                        // shared bag list. That list gates the bag-loading menu
                                        // entry, and blank numbers and repeats are skipped.
                                        if (!TextUtils.isEmpty(bagNo) && !BusinessArrayList.mScanPacketNoSequenceList.contains(bagNo)) {
                                            BusinessArrayList.mScanPacketNoSequenceList.add(bagNo);
                                        }
                                    }
                                }
                            }
                            // The batch inserts rebuild the local tables that were wiped before
                            // the request. They run before the list is sorted, so later reads by
                            // resetLoadRecycler see the same data.
                            PdaDispatchPlanWayBillDB.insertBatch(waybillList, mDispatchInfo); // 保存运单信息
                            PdaDispatchScanDB.insertBatchDispatchScan(waybillList, mDispatchInfo); // 保存扫描信息
                            RealLoadScanActivity.this.refreshShowColorSort(waybillList); // 通知运单列表刷新
                        }
                        if (t != null && t.getCarInfo() != null) {
                            mCarInfo = t.getCarInfo();
                        }
                        if (t != null && t.getLoadingAndUnloadingManList() != null) {
                            List<String> loadingAndUnloadingManList = t.getLoadingAndUnloadingManList();
                            mScanStevedoreList.clear();
                            for (String loadingAndUnloadingMan : loadingAndUnloadingManList) {
                                // Each loader entry is split on '-': the first part becomes the
                                // mobile phone and the second the name. For example, A-B gives
                                // phone A and name B, and any further parts are ignored.
                                String[] splitStr = loadingAndUnloadingMan.split("-");
                                ScanEmployee scanEmployee = new ScanEmployee();
                                scanEmployee.setMobilePhone(splitStr[0]);
                                scanEmployee.setName(splitStr[1]);
                                mScanStevedoreList.add(scanEmployee);
                            }
                            // The loaders are stored on the plan as well, so child screens that
                            // receive planInfo see the same list.
                            mDispatchInfo.setScanStevedoreList(mScanStevedoreList);
                        }
                    } else {
                        // An empty server message falls back to the raw response text, so the user
                        // always sees something. Every response callback in this class repeats
                        // this fallback.
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                    // The list, the running totals and the vehicle limits are redrawn on every
                    // parsed response, including one flagged as a failure.
                    mRealLoadScanAdapter.notifyDataSetChanged();
                    refreshWeightVol();
                    refreshCarWeightVol();
                } catch (Exception e) {
                    Log.e(String.format("RealLoadScanActivity  根据任务单号进行数据查询，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // The finally block reopens scanning even when parsing throws, so a bad reply
                    // cannot leave the screen locked.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void dialogCancel(int requestId) {
        super.dialogCancel(requestId);
        // Cancelling the download-retry prompt leaves the screen. Cancelling the exit prompt only
        // reopens scanning, because the back button cleared it.
        if (requestId == mDownloadDispatchWaybill) {
            finish();
        } else if (requestId == mBackFinish) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestId) {
        // Most branches here close an informational prompt and only set isScan again, since the
        // flow that raised the prompt had cleared it. The re-login branch starts LoginActivity
        // with CLEAR_TOP.
        super.dialogOnclick(requestId);
        if (requestId == mDownloadDispatchWaybill) {
            downloadDispatchWaybill();
        } else if (requestId == mStationDisagree) {
            isScan = true;
        } else if (requestId == mBackFinish) {
            // 返回主页
            backMenuFragment();
        } else if (requestId == mOnlineQueryWaybill) {
            isScan = true;
        } else if (requestId == mToastTitle) {
            isScan = true;
        } else if (requestId == mRestLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (requestId == mIntercept) {
            isScan = true;
        }
    }

    /**
     * 返回主页
     */
    private void backMenuFragment() {
        int totalNum = 0;
        int totalPiece = 0;
        // Counts waybills that have at least one scanned piece and sums their pieces. For example,
        // counts of 2, 0 and 3 give totalNum 2 and totalPiece 5. The totals are written to the
        // task-plan table before returning to the menu.
        for (WaybillModel waybillModel : mShowWaybillList) {
            if (waybillModel.getScanCount() > 0) {
                totalNum++;
                totalPiece += waybillModel.getScanCount();
            }
        }
        // 更新调度单扫描统计
        mDispatchInfo.setTotalNum(totalNum);
        mDispatchInfo.setTotalPiece(totalPiece);
        PdaDispatchTaskPlanDB.updateDispatchPlanScan(mDispatchInfo);
        // 返回主页
        Intent intent = new Intent(this, MenuFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void dialogCancel(int requestId, Object object) {
        // Declining the overload, bag-revoke or transfer prompt drops the pending item and only
        // reopens scanning.
        super.dialogCancel(requestId, object);
        if (requestId == mOverLoadRequest) {
            isScan = true;
        } else if (requestId == mBatchRepeal) {
            isScan = true;
        } else if (requestId == mDepotTransfer) {
            isScan = true;
        }


    }

    @Override
    public void dialogOnclick(int requestId, Object object) {
        super.dialogOnclick(requestId, object);
        if (requestId == mTemperaturePic) {
            // 温层变化提示确认后上传扫描数据
            WaybillModel waybillModel = (WaybillModel) object;
            // Confirming the temperature prompt uploads the piece directly. The overload check
            // sits in the other branch of checkTemperatureChangeVol, so it is not applied to this
            // piece.
            uploadScanLoadWaybill(waybillModel);
        } else if (requestId == mOverLoadRequest) {
            WaybillModel waybillModel = (WaybillModel) object;
            uploadScanLoadWaybill(waybillModel);
            // Accepting one overload sets isToastWeight, and nothing in this class clears it. From
            // then on, checkTemperatureChangeVol skips the overload prompt for the rest of the
            // session.
            isToastWeight=true;
        } else if (requestId == mBatchRepeal) {
            // 确认后批量撤销包内子单
            PacketBagModel packetBagModel = (PacketBagModel) object;
            batchRepealScan(packetBagModel);
        } else if (requestId == mPacketTemperaturePic) {
            // 集包温层变化提示确认后提交包内子单
            uploadBatchScan((PacketBagModel) object);
        } else if (requestId == mDepotTransfer) {
            isScan = true;
            Intent intent = new Intent(this, DepotTransferActivity.class);
            // The transfer screen receives the waybill number that checkWaybill passed as the
            // dialog object when the route did not match.
            intent.putExtra("waybillNo", (String) object);
            startActivity(intent);
        }else if(mIntercept==requestId){
            uploadInterceptReport((WaybillModel) object);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_real_load_scan_next_station_tv: // 进入更改下一站选择界面
                // The station popup opens only after a download has produced at least one next
                // station.
                if (mStationList.size() > 0) {
                    showStationPopupWindow();
                } else {
                    soundToastError("暂无下一站信息");
                }
                break;
            case R.id.activity_real_load_scan_inventory_btn: // 重新从服务器查询运单信息
                // An inventory check is a full re-download, which also wipes and rebuilds this
                // dispatch's local tables.
                downloadDispatchWaybill();
                break;
            case R.id.activity_real_load_scan_leave_out_scan_btn: // 界面漏扫界面跳转
                startMissScan();
                break;
            case R.id.activity_real_load_scan_more_btn: // 更多功能
                showMorePopupWindow();
                break;
            case R.id.activity_real_load_scan_submit_btn: // 校验调度单状态与回单交接,进入装车完结界面
                // Submitting runs in three steps: queryHistoryDispatch checks the plan is still
                // open, checkReturnWaybillScan checks the HD documents, and submitScanWaybill
                // opens the end-of-load photo screen.
                queryHistoryDispatch();
                break;
            case R.id.top_back_iv:
                isScan = false;
                // Scanning stays blocked while the exit prompt is showing. Confirming updates the
                // plan totals and returns to the menu, and cancelling reopens scanning.
                CustomDialog.showDialogDiyTwoMessage("当前扫描数据已保存，是否退出实时装车扫描操作？", getString(R.string.confirm), getString(R.string.cancel), this, mBackFinish);
                break;
            case R.id.top_right_tv:
                startRepealScan();
                break;
            default:
                break; // 暂无操作
        }
    }

    // 点击提交按钮后判定是否存在对应扫描信息
    private void checkReturnWaybillScan() {
        // Only remembered paper-return waybills that have at least one scanned piece are checked.
        // For each of them, the number with an HD prefix must also be known and scanned. For
        // example, waybill 123 scanned with HD123 missing or at count 0 lists HD123, while HD123
        // at count 1 lists nothing.
        if (mReturnWaybillList == null || mReturnWaybillList.size() == 0) { // 此运单列表无"回单"运单
            submitScanWaybill();
            return;
        }
        List<String> returnWaybillList = new ArrayList<>(); // 存放未扫描到的回单运单号
        for (String waybillNo : mReturnWaybillList) {
            WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
            if (waybillModel == null || waybillModel.getScanCount() <= 0) { // 无需判定
                continue;
            }
            // A number that already starts with HD is looked up unchanged, so such an entry is
            // compared against itself.
            if (!waybillNo.startsWith("HD")) {
                waybillNo = String.format("HD%s", waybillNo);
            }
            WaybillModel hdWaybillModel = mWaybillNoMap.get(waybillNo);
            // A missing document is listed at most once, even if its number could be derived from
            // more than one entry.
            if ((hdWaybillModel == null || hdWaybillModel.getScanCount() == 0) && !returnWaybillList.contains(waybillNo)) {
                returnWaybillList.add(waybillNo);
            }
        }
        // With nothing missing, the flow goes straight to the photo screen without showing the
        // dialog.
        if (returnWaybillList.size() == 0) {
            submitScanWaybill();
            return;
        }
        // Scanning is blocked while the list dialog shows. The close icon, the continue button and
        // an outside touch each set it back: the first two directly, the last through the dismiss
        // listener.
        isScan = false;
        View returnWaybillLayout = LayoutInflater.from(this).inflate(R.layout.dialog_return_waybill_info, null);
        TextView titleTv = returnWaybillLayout.findViewById(R.id.dialog_return_waybill_info_title_tv);
        RecyclerView returnWaybillRecyclerView = returnWaybillLayout.findViewById(R.id.dialog_return_waybill_info_recycler_view);
        // The title embeds the count of missing documents, rendered in blue through Html.fromHtml.
        titleTv.setText(Html.fromHtml(String.format("此调度单存在<font color=\"blue\">%d</font>单随货单未被交接，请及时交接，具体回单列表如下：", returnWaybillList.size())));
        BackWaybillAdapter backWaybillAdapter = new BackWaybillAdapter(returnWaybillList);
        returnWaybillRecyclerView.setAdapter(backWaybillAdapter);
        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.VERTICAL);
        returnWaybillRecyclerView.setLayoutManager(ms);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency));
        returnWaybillRecyclerView.addItemDecoration(dividerItemDecoration);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog is 90% of the screen width and 75% of its height. For example, a 1080x1920
        // screen gives 972x1440.
        mShowReturnDialog = new CustomCargoDialog(this, (int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.75), returnWaybillLayout, R.style.DialogTheme, 1);
        // setCancelable(false) blocks the back key, but outside touches still dismiss the dialog.
        // That is why the dismiss listener also reopens scanning and clears the field.
        mShowReturnDialog.setCancelable(false);
        mShowReturnDialog.setCanceledOnTouchOutside(true);
        mShowReturnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RealLoadScanActivity.this.isScan = true;
                mShowReturnDialog = null;
            }
        });
        mShowReturnDialog.show();
        View cancelIv = returnWaybillLayout.findViewById(R.id.dialog_return_waybill_info_cancel_iv);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealLoadScanActivity.this.isScan = true;
                mShowReturnDialog.dismiss();
                mShowReturnDialog = null;
            }
        });
        View submitBtn = returnWaybillLayout.findViewById(R.id.dialog_return_waybill_info_show_btn);
        // Continuing opens the photo screen despite the missing documents, so the list works as a
        // warning, not a block.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealLoadScanActivity.this.isScan = true;
                mShowReturnDialog.dismiss();
                mShowReturnDialog = null;
                // 进入装车完结拍照界面
                RealLoadScanActivity.this.submitScanWaybill();
            }
        });
    }

    // 更多选择 选择项
    private void morePopupItemClick(String itemName) {
        if (MoreMenuEnum.TEMPERATURE.getMenuName().equals(itemName)) {
            startTempChange();
        } else if (MoreMenuEnum.BAG.getMenuName().equals(itemName)) {
            // Bag loading is offered only when at least one bag number is recorded, either from
            // the download or from an earlier bag upload.
            if (BusinessArrayList.mScanPacketNoSequenceList.size() > 0) {
                startPacketWaybill();
            } else {
                soundToastError("本次装车暂无包装车，暂无包需管理");
            }
        } else if (MoreMenuEnum.CHANGE.getMenuName().equals(itemName)) {
            startChangePersonnel();
        }

    }

    /**
     * 变更装卸人员
     */
    private void startChangePersonnel() {
        Intent intent=new Intent(this, OperatingPersonnelMultiSelectActivity.class);
        // The plan is passed under changePersonnel, with choiceType 1. The returned list arrives
        // as mChangeStevedore in onActivityResult, which replaces the loader list.
        intent.putExtra("changePersonnel",mDispatchInfo);
        intent.putExtra("choiceType",1);
        startActivityForResult(intent,mChangeStevedore);
    }

    // 进入集包装车界面
    private void startPacketWaybill() {
        Intent intent = new Intent(this, PacketWaybillActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        // The station list is passed as Serializable. This works because it is always created as
        // an ArrayList.
        intent.putExtra("nextList", (Serializable) mStationList);
        startActivityForResult(intent, mPacketWaybill);
    }

    /**
     * 进入装车完结拍照界面
     */
    private void submitScanWaybill() {
        Intent intent = new Intent(this, TaskEndScanTakePicActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        // An OK result from the photo screen triggers a full re-download of the dispatch.
        startActivityForResult(intent, mTaskEndScanRequest);
    }

    // 撤销扫描
    private void startRepealScan() {
        Intent intent = new Intent(this, RepealScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        // An OK result from the revoke screen rebuilds the list from the local tables through
        // resetLoadRecycler.
        startActivityForResult(intent, mRequestRepeal);
    }

    // 漏扫
    private void startMissScan() {
        Intent intent = new Intent(this, QueryMissScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        // This screen is started without a result request, so nothing here refreshes when it
        // returns.
        startActivity(intent);
    }

    // 温层变更
    private void startTempChange() {
        Intent intent = new Intent(this, ChangeTemperatureActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        // An OK result sets photoStatus to 1 on the plan, after which neither temperature check
        // reports a change.
        startActivityForResult(intent, mTemperaturePic);
    }

    @Override
    protected void onScan(String scanData) {
        Log.d(String.format("RealLoadScanActivity onScan 扫描数据：%s 当前状态:%b", scanData, isScan));
        // Scanning is blocked before the scan is dispatched. Every branch below must end by
        // setting isScan again, through its callbacks or dialogs.
        isScan = false;
        // Bag codes are tested first. Sub-waybill and back-bill patterns go to scanSonWaybill, and
        // anything else is rejected at once.
        if (RegexTool.isCollectBag(scanData)) {
            queryWaybillInPacketByBag(scanData);
        } else if (RegexTool.isSonBill(scanData, RealLoadScanActivity.this) || RegexTool.isBackBill(scanData, RealLoadScanActivity.this)) {
            scanSonWaybill(scanData);
        } else {
            soundToastError("请扫描符合规则的子单号");
            isScan = true;
        }
    }

    /**
     * 根据包号查询包内运单号
     *
     * @param bagNo 预扫描包号
     */
    private void queryWaybillInPacketByBag(String bagNo) {
        // The request is built inside try so that a serialization failure hides the progress
        // dialog and reopens scanning before any network call.
        String requestJson;
        try {
            showProgressDialog(RealLoadScanActivity.this.getString(R.string.query_data_title));
            BagReq bagReq = new BagReq();
            bagReq.setBagNo(bagNo);
            requestJson = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            RealLoadScanActivity.this.isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInWaybillNoList, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.isScan = true;
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PacketBagModel> responseBaseEntity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                            }.getType());
                    // A successful reply with a bag goes on to the status check. A null result
                    // only informs the user and reopens scanning.
                    if (responseBaseEntity.isSuccess()) {
                        PacketBagModel packetBagModel = responseBaseEntity.getResult();
                        if (packetBagModel != null) {
                            checkPacketBagInfo(packetBagModel);
                        } else {
                            soundToastSucceed(String.format("暂未查询到此包：%s", bagNo));
                            RealLoadScanActivity.this.isScan = true;
                        }
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        RealLoadScanActivity.this.soundToastError(msg);
                        RealLoadScanActivity.this.isScan = true;
                    }
                } catch (Exception e) {
                    RealLoadScanActivity.this.isScan = true;
                    Log.e(String.format("RealLoadScanActivity 实时装车根据包号查询包信息数据返回值，数据解析失败:%s", e.getMessage()));
                    RealLoadScanActivity.this.soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 校验集包信息
     *
     * @param packetBagModel 包信息
     */
    private void checkPacketBagInfo(PacketBagModel packetBagModel) {
        // Only a bag in the PACK_FINISH state proceeds. Packed, packing and unpacked bags are
        // refused with a message, and any other status just reopens scanning.
        if (packetBagModel.getBagStatus() == PacketBagState.PACK.getStatus()) { //已装车状态
            soundToastError("装车不可集包，请卸车/单独集包");
            isScan = true;
        } else if (packetBagModel.getBagStatus() == PacketBagState.PACKING.getStatus()) { //集包中
            isScan = true;
            soundToastError(String.format("当前包号%s 集包中，不可装车", packetBagModel.getBagNo()));
        } else if (packetBagModel.getBagStatus() == PacketBagState.UN_PACK.getStatus()) { //已拆包
            isScan = true;
            soundToastError(String.format("当前包号%s 已拆包，不可装车", packetBagModel.getBagNo()));
        } else if (packetBagModel.getBagStatus() == PacketBagState.PACK_FINISH.getStatus()) { //标记为集包完成，进行批量扫描操作
            List<String> subWaybillNoList = packetBagModel.getHewbNos();
            if (subWaybillNoList == null || subWaybillNoList.size() == 0) {
                isScan = true;
                soundToastError("此包无子单信息");
                return;
            }
            // Whether the whole bag is already loaded is judged by its first sub-waybill alone,
            // looked up in the shared sequence or the local scan table. If it is loaded, the user
            // is asked to revoke the bag and all its sub-waybills. If not, the bag goes through
            // the temperature check.
            String ewbNo = subWaybillNoList.get(0);
            if (BusinessArrayList.mScanSequenceList.contains(ewbNo) || PdaDispatchScanDB.queryDispatchScan(ewbNo, mDispatchInfo)) { //当前包已装车，询问是否撤销包号及对应子单
                soundToastError(null);
                CustomDialog.showDialogDiyTwoMessage("当前包号及子单已存在当前列表，是否要撤销包号及对应子单", this.getString(R.string.yes_title), this.getString(R.string.no_title), this, mBatchRepeal, packetBagModel);
            } else { //未装车的包进行温层校验
                checkPacketBagTemperatureChange(packetBagModel);
            }
        } else {
            isScan = true;
        }
    }

    /**
     * 校验子单扫描
     *
     * @param scanData 当前扫描子单
     */
    private void scanSonWaybill(String scanData) {
        // The same pattern test as in onScan, repeated here so that direct calls also reject other
        // input.
        if (!RegexTool.isSonBill(scanData, this) && !RegexTool.isBackBill(scanData, this)) {
            soundToastError("请扫描正确的子单号");
            isScan = true;
            return;
        }

        String scanOrigin = null;
        // For the sub-waybill pattern, the raw scan is kept as scanOrigin and its decrypted number
        // replaces scanData. A back bill keeps its text, and scanOrigin stays null. The raw form
        // is later sent as the upload's scanData.
        if (RegexTool.isSonBill(scanData, this)) {
            scanOrigin = scanData;
            scanData = VerifyBarCodeUtils.getScanNoDecrypt(scanOrigin);
        }

        // 判断当前单是否已经被扫描，若存在则语音播报重复扫描
        if (BusinessArrayList.mScanSequenceList.contains(scanData) || PdaDispatchScanDB.queryDispatchScan(scanData, mDispatchInfo)) {
            soundToastError("子单号已扫描");
            isScan = true;
            return;
        }

        String waybillNo;
        // The decrypted number is tested against the sub-waybill pattern again to derive the
        // waybill number. A back bill is used as its own waybill number.
        if (RegexTool.isSonBill(scanData, this)) {
            waybillNo = VerifyBarCodeUtils.getWaybillNo(scanData);
        } else { // 随货单与母单号正规则一致
            waybillNo = scanData;
        }

        // Known waybills skip the network. Unknown ones are looked up through queryStockWayBill,
        // which also ends in checkWaybill.
        if (mWaybillNoSet.contains(waybillNo)) { // 如果包含当前运单信息则直接进行
            WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
            if (waybillModel != null) {
                // scanOrigin is stored on the shared model held in the map, so each new scan of
                // that waybill overwrites it.
                waybillModel.setScanData(scanOrigin);
            }
            checkWaybill(waybillModel, scanData);
        } else {
            queryStockWayBill(scanData, scanOrigin); // 线上查询运单信息
        }
    }

    /**
     * 获取温层变化情况
     *
     * @param waybillModel 当前运单信息
     * @return true:温层变化了，需要拍照上传 false:温层未发生变化，不需要拍照上传
     */
    private boolean getTemperatureChange(WaybillModel waybillModel) {
        // Returns false until a first temperature has been recorded.
        if (mPreTemperatureRangeCode == null) {
            return false;
        }
        String tempTypeCode = waybillModel.getTemperatureRangeCode();
        // Returns false whenever photoStatus is 1. Otherwise any difference counts: previous A
        // with current B gives true, and a null current code also gives true.
        return (mDispatchInfo.getPhotoStatus() != 1) && (!mPreTemperatureRangeCode.equals(tempTypeCode));
    }

    /**
     * 获取温层变化情况
     *
     * @param packetBagModel 包运单信息
     * @return true:温层变化了，需要拍照上传 false:温层未发生变化，不需要拍照上传
     */
    private boolean getPacketBagTemperatureChange(PacketBagModel packetBagModel) {
        // Same rule as getTemperatureChange, applied to the bag's own temperature code.
        if (mPreTemperatureRangeCode == null) {
            return false;
        }
        String tempTypeCode = packetBagModel.getTemperatureRangeCode();
        return (mDispatchInfo.getPhotoStatus() != 1) && (!mPreTemperatureRangeCode.equals(tempTypeCode));
    }

    /**
     * 获取最后一票
     *
     * @return 最后一票的温层值
     */
    private String getTemperature() {
        // With no scans there is nothing to compare, so the previous temperature stays null.
        if (BusinessArrayList.mScanSequenceList.isEmpty()) {
            return null;
        }
        // Only the tail of the shared sequence matters. After a bag upload, that is the bag's last
        // sub-waybill.
        String scanData = BusinessArrayList.mScanSequenceList.getLast();
        // 判断如果是HD单，直接返回
        if (RegexTool.isBackBill(scanData, this)) {
            return null;
        }

        String waybillNo = VerifyBarCodeUtils.getWaybillNo(scanData);
        WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
        if (waybillModel == null) {
            // When the derived waybill number is not in the map, the code falls back to the stored
            // scan row and retries the map with the waybill number that row carries. Any miss
            // returns null.
            ScanWaybillSubModel scanWaybillSubModel = PdaDispatchScanDB.queryDispatchScanWaybillInfo(scanData, mDispatchInfo);
            if (scanWaybillSubModel == null) {
                return null;
            }
            waybillModel = mWaybillNoMap.get(scanWaybillSubModel.getWaybillNo());
            if (waybillModel == null) {
                return null;
            }
        }
        // 如果是返单
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
            // Return products never set the previous temperature, which matches the rule in
            // uploadScanLoadWaybill.
            return null;
        }
        return waybillModel.getTemperatureRangeCode();
    }


    /**
     * 在线查询运单信息
     *
     * @param ewbNo 电子面单信息
     */
    private void queryStockWayBill(String ewbNo, String scanOrigin) {
        // The request flags are fixed strings sent as they are. A successful reply goes on to
        // checkWaybill even when its result is null, and checkWaybill handles that case with a
        // dialog.
        showProgressDialog(this.getString(R.string.query_data_title));

        OnlineWaybillStockReq onlineWaybillStockReq = new OnlineWaybillStockReq();
        onlineWaybillStockReq.setWaybillNo(ewbNo);
        onlineWaybillStockReq.setIsContainsTransit("0");
        onlineWaybillStockReq.setOrgCode(mOrgCode);
        // The lookup is scoped to the current org code taken from the base activity.
        onlineWaybillStockReq.setQueryType("1");

        String requestJson = JsonUtils.toJson(onlineWaybillStockReq);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getStockWaybillInfo, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.isScan = true;
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    RealLoadScanActivity.this.hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<WaybillModel> responseBaseEntity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<WaybillModel>>() {
                            }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        WaybillModel onlineWayBillModel = responseBaseEntity.getResult();
                        // The raw scan text is attached to the fetched model so the upload can
                        // send it, just as for downloaded waybills.
                        if (onlineWayBillModel != null) {
                            onlineWayBillModel.setScanData(scanOrigin);
                        }
                        checkWaybill(onlineWayBillModel, ewbNo);
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        RealLoadScanActivity.this.isScan = true;
                        RealLoadScanActivity.this.soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealLoadScanActivity  在线查询运单信息，数据解析失败:%s", e.getMessage()));
                    RealLoadScanActivity.this.soundToastError("系统异常，请重试或联系管理员");
                    RealLoadScanActivity.this.isScan = true;
                }
            }
        });
    }

    /**
     * 校验运单
     *
     * @param waybillModel 运单信息
     * @param ewbNo        电子面单号
     */
    private void checkWaybill(WaybillModel waybillModel, String ewbNo) { // 下载到调度单中的运单信息或到线上查询的数据
        // 网络数据无结果
        if (waybillModel == null || waybillModel.getWaybillNo() == null) {
            // A missing model or waybill number shows an info dialog. Confirming it reopens
            // scanning through the mOnlineQueryWaybill branch.
            Log.e(String.format("RealLoadScanActivity checkWaybill 未找到运单信息:%s", ewbNo));
            String msg = String.format("未查询到此单信息,单号:%s 请确认是否已出库、改单或删单", ewbNo);
            CustomDialog.showDialogDiyMessage(msg, RealLoadScanActivity.this.getString(R.string.rational_btn), this, mOnlineQueryWaybill);
        } else {
            // The scanned number, either the decrypted sub-waybill or the back bill, is stored as
            // subWaybillNo. Later checks, the bag lookup and the upload all read it from there.
            waybillModel.setSubWaybillNo(ewbNo);

            // HD numbers and return products play the generic success sound. Other pieces play a
            // tone chosen by their temperature code before any further check.
            if (ewbNo.startsWith("HD") || ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) { // 属于随货单或者回单
                // 播放成功音频
                soundSucceed();
            } else {
                // 播放温层语音
                soundToneByProduct(waybillModel.getTemperatureRangeCode());
            }
            // With no next stations the dispatch only unloads, so loading is refused before any
            // route check.
            if (mStationList == null || mStationList.size() == 0) {
                isScan = false;
                CustomDialog.showDialogDiyMessage("当前调度单为只卸不装模式，不允许装车。", this.getString(R.string.rational_btn), this, mOnlineQueryWaybill);
                return;
            }


            String nextOrgCode = waybillModel.getNextOrgCode();
            waybillModel.getTag();
            // 直接比对下一站是否符合
            boolean isNext = isExistNextOrgCode(nextOrgCode);
            boolean isTwoLevelOrg = isExistTwoLevel(nextOrgCode);
            boolean isEndOrgCodeNext = false; // 尾端单校验
            if (!isNext && !isTwoLevelOrg) {
                isEndOrgCodeNext = isExistNextOrgCode(waybillModel.getEndOrgCode());
                if (!isEndOrgCodeNext) {
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                    Log.e(String.format("请装载路由下一站是界面下一站内的数据流向:%s 运单流向:%s", JsonUtils.toJson(mStationList), nextOrgCode));
                    CustomDialog.showDialogDiyTwoMessage("该单下一站与调度单下一站不符合，是否发起货调？", "发起货调", getString(R.string.cancel), this, mDepotTransfer, waybillModel.getWaybillNo());
                    return;
                }
            }
            // An end-org match rewrites the model's next org and name, and it sets isTwoLevelOrg
            // so the selected-station comparison below is skipped.
            if (isEndOrgCodeNext) {
                // 以目的网点作为下一站
                waybillModel.setNextOrgCode(waybillModel.getEndOrgCode());
                waybillModel.setNextOrgName(waybillModel.getEndOrgName());
                isTwoLevelOrg = true;
            } else if (isTwoLevelOrg) {
                // A secondary match is relabelled with the first station, regardless of which
                // station the user selected.
                PdaSite pdaSite = mStationList.get(0);
                waybillModel.setNextOrgName(pdaSite.getOrgName());
                waybillModel.setNextOrgCode(pdaSite.getOrgCode());
            }

            // The selected-station check applies only to direct matches, and only once a station
            // has been chosen. Before that, any listed station is accepted and the first upload
            // fixes the choice.
            if ((!isTwoLevelOrg && mSelectSite != null) && !mSelectSite.getOrgCode().equals(waybillModel.getNextOrgCode())) {
                Log.e(String.format("请装载路由下一站是界面下一站内的数据流向:%s 运单流向:%s", mSelectSite.getOrgCode(), nextOrgCode));
                CustomDialog.showDialogDiyMessage("当前子单和调度单的下一站不相同不可装车，请切换下一站",
                        RealLoadScanActivity.this.getString(R.string.rational_btn), this, mStationDisagree);
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                return;
            }

            // 存在电子面单,才需要进行校验数据
            if (RegexTool.isSonBill(ewbNo, this) && !ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                // Sub-waybills of non-return products go through the bag lookup and then the
                // temperature and weight checks. Back bills and return products skip these and
                // upload at once.
                queryBagBySubWaybillNo(waybillModel);
            } else if (RegexTool.isBackBill(ewbNo, this) || ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                uploadScanLoadWaybill(waybillModel);
            }
        }
    }

    /**
     * 当前运单的下一站在下一站列表内
     *
     * @param nextOrgCode 下一站编码
     * @return true:当前运单的下一站在下一站列表内 false:下一站不存在
     */
    private boolean isExistNextOrgCode(String nextOrgCode) {
        // A linear scan by org code that skips null entries. A null code never matches, because
        // equals(null) is false.
        for (PdaSite pdaSite : mStationList) {
            if (pdaSite != null && pdaSite.getOrgCode().equals(nextOrgCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判定界面综合下一站
     *
     * @param nextOrg 当前下一站编码
     * @return true:存在综合下一站 false:不存在综合下一站
     */
    private boolean isExistTwoLevel(String nextOrg) {
        // Returns false when the secondary list is null or empty.
        if (mTwoLevelSiteOrgList != null && mTwoLevelSiteOrgList.size() > 0) {
            for (PdaSite pdaSite : mTwoLevelSiteOrgList) {
                if (pdaSite != null && pdaSite.getOrgCode().equals(nextOrg)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 根据子单号查询所在包号
     *
     * @param waybillModel 运单基础信息
     */
    private void queryBagBySubWaybillNo(WaybillModel waybillModel) {
        // Asks which bag holds the scanned sub-waybill. No bag, shown by a null result, goes
        // straight to the temperature and weight checks; a bag goes through checkPacketInfo first.
        String requestJson;
        try {
            showProgressDialog(this.getString(R.string.query_data_title));
            BagReq bagReq = new BagReq();
            bagReq.setHewbNo(waybillModel.getSubWaybillNo());
            requestJson = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            RealLoadScanActivity.this.isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagNoInHewbNoByHewbNo, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.isScan = true;
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PacketBagModel> responseBaseEntity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                            }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        PacketBagModel packetBagModel = responseBaseEntity.getResult();
                        if (packetBagModel != null) {
                            checkPacketInfo(waybillModel, packetBagModel);
                        } else {
                            checkTemperatureChangeVol(waybillModel);
                        }

                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        RealLoadScanActivity.this.isScan = true;
                        RealLoadScanActivity.this.soundToastError(msg);
                    }
                } catch (Exception e) {
                    RealLoadScanActivity.this.isScan = true;
                    Log.e(String.format("RealLoadScanActivity 实时装车根据子单号查询包信息数据返回值，数据解析失败:%s", e.getMessage()));
                    RealLoadScanActivity.this.soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 校验包内信息
     *
     * @param waybillModel   运单信息
     * @param packetBagModel 包裹信息
     */
    private void checkPacketInfo(WaybillModel waybillModel, PacketBagModel packetBagModel) {
        // 子单所在包已集包完成
        if (packetBagModel.getBagStatus() == PacketBagState.PACK_FINISH.getStatus()) {
            // A finished bag prompts the user to load the whole bag or open it. A bag still being
            // packed blocks loading. Any other state lets the piece continue as a single scan.
            showUnPacket(packetBagModel);
        } else if (packetBagModel.getBagStatus() == PacketBagState.PACKING.getStatus()) { // 集包中
            soundToastError(String.format("当前子单存在%s 集包中的包号内，不可装车", packetBagModel.getBagNo()));
            isScan = true;
        } else {
            checkTemperatureChangeVol(waybillModel);
        }
    }

    /**
     * 提示子单所在包进行装包或拆包
     *
     * @param packetBagModel 包信息参数
     */
    private void showUnPacket(final PacketBagModel packetBagModel) {
        // 弹出自定义dialog 显示装包/拆包选择
        RealLoadScanActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is posted to the UI thread. If the activity is finishing or
                // destroyed, it gives up and reopens scanning, since no dialog can be shown then.
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }

                View showPacketDialogView = LayoutInflater.from(RealLoadScanActivity.this).inflate(R.layout.dialog_un_packet_layout, null, false);
                TextView titleTv = showPacketDialogView.findViewById(R.id.dialog_un_packet_layout_title_tv);
                ImageView cancelIv = showPacketDialogView.findViewById(R.id.dialog_un_packet_layout_cancel_iv);
                TextView messageTv = showPacketDialogView.findViewById(R.id.dialog_un_packet_layout_message_tv);
                Button noBtn = showPacketDialogView.findViewById(R.id.dialog_un_packet_layout_no_btn);
                Button yesBtn = showPacketDialogView.findViewById(R.id.dialog_un_packet_layout_yes_btn);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The prompt is 90% of the screen width and 40% of its height, and it cannot be
                // cancelled with back.
                mUnPacketDialog = new CustomCargoDialog(RealLoadScanActivity.this, (int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.4), showPacketDialogView, R.style.DialogTheme, 1);
                mUnPacketDialog.setCancelable(false);
                mUnPacketDialog.show();

                titleTv.setText("温馨提示");
                // The no button is relabelled as load-bag and the yes button as open-bag. The
                // listeners below follow these labels, not the button ids.
                noBtn.setText("一键装包");
                yesBtn.setText("一键拆包");
                messageTv.setText(String.format("当前子单存在%s包内，是否装包/拆包", packetBagModel.getBagNo()));
                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                        RealLoadScanActivity.this.isScan = true;
                    }
                });
                // Loading runs the bag temperature check, which ends in uploadBatchScan. Scanning
                // stays blocked until that path reopens it.
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击装包按钮检查此包温层是否变化
                        checkPacketBagTemperatureChange(packetBagModel);
                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                    }
                });
                // Opening the bag calls unPacketBag, which asks the user to rescan afterwards. The
                // scanned piece itself is not uploaded here.
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 请求拆包接口，并注销自定义dialog
                        unPacketBag(packetBagModel);
                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                    }
                });
            }
        });
    }

    /**
     * 校验包裹温层变化
     *
     * @param packetBagModel 包裹信息
     */
    private void checkPacketBagTemperatureChange(PacketBagModel packetBagModel) {
        // 温层变化时提示拍照,否则直接提交包内子单
        if (getPacketBagTemperatureChange(packetBagModel)) {
            // The bag's temperature is compared with the last single piece. The photo prompt's
            // confirmation comes back as mPacketTemperaturePic and uploads the bag. No overload
            // check is made for bags.
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            CustomDialog.showDialogDiyMessage("温层变化，请拍照上传", RealLoadScanActivity.this.getString(R.string.rational_btn), RealLoadScanActivity.this, mPacketTemperaturePic, packetBagModel);
        } else {
            uploadBatchScan(packetBagModel);
        }
    }

    /**
     * 包型数据信息提交
     */
    private void uploadBatchScan(final PacketBagModel packetBagModel) {
        // The whole bag is sent in one request. The same request object is reused afterwards as
        // the template for each local scan row, so its shared dispatch fields set here appear in
        // every row.
        isScan = false;
        DispatchScanReq dispatchScanReq;
        String requestJson;
        try {
            showProgressDialog(this.getString(R.string.upload_data_title));
            dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setCarLine(mDispatchInfo.getLineName());
            dispatchScanReq.setDispatchNo(mDispatchInfo.getDispatchNo());
            dispatchScanReq.setBalconyNo(mDispatchInfo.getBalconyNo());
            dispatchScanReq.setCurrentOrgCode(mOrgCode);
            dispatchScanReq.setCurrentOrgName(mOrgName);
            dispatchScanReq.setScanOperatorName(mLoginName); // 扫描操作人名称
            dispatchScanReq.setScanOperatorNo(mLoginCode); // 扫描操作人工号
            dispatchScanReq.setScanEquipment(mMobileSN); // 扫描设备序列号

            // The bag-level fields are the bag number, target dispatch org, every sub-waybill
            // number, status and type. Per-piece fields are left empty for the server call.
            dispatchScanReq.setBagNo(packetBagModel.getBagNo());
            dispatchScanReq.setTargetDisOrgCode(packetBagModel.getDispOrgCode());
            dispatchScanReq.setSubWaybillNoList(packetBagModel.getHewbNos());
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime()); //扫描时间
            dispatchScanReq.setBagStatus(packetBagModel.getBagStatus()); //包号状态
            dispatchScanReq.setBagType(packetBagModel.getBagType()); //包属性
            dispatchScanReq.setNextOrgList(mStationList); //下一站集合

            // 存在装卸人员时一并上传
            if (mScanStevedoreList != null && mScanStevedoreList.size() > 0) {
                // Loaders are attached only when the list is non-empty.
                dispatchScanReq.setLoaderList(mScanStevedoreList);
            }

            requestJson = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception e) {
            RealLoadScanActivity.this.isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealLoadScanActivity 实时装车一键装包数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadLoadScanBatchWaybill, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.isScan = true;
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<WaybillModel>> responseBaseEntity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<List<WaybillModel>>>() {
                            }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        List<WaybillModel> waybillModelList = responseBaseEntity.getResult(); // 下载到的运单信息

                        // When no station has been selected yet, the next org of the first
                        // returned waybill becomes the selected station.
                        if (waybillModelList != null && waybillModelList.size() > 0) {
                            WaybillModel firstWaybillModel = waybillModelList.get(0);
                            if (mSelectSite == null) { // 尚未选择下一站时以首票运单的下一站为准
                                mSelectSite = new PdaSite();
                                mSelectSite.setOrgCode(firstWaybillModel.getNextOrgCode());
                                mSelectSite.setOrgName(firstWaybillModel.getNextOrgName());
                                mNextStationTv.setText(mSelectSite.getOrgName());
                            }
                        }
                        // Returned waybills not yet known are stored locally and added to the map
                        // and set, so the per-sub-waybill step below can find them.
                        for (WaybillModel waybillModel : waybillModelList) {
                            String waybillNo = waybillModel.getWaybillNo();
                            if (!mWaybillNoSet.contains(waybillNo)) { // 运单不在当前列表中则保存
                                PdaDispatchPlanWayBillDB.insertWaybill(waybillModel, mDispatchInfo);
                                mWaybillNoMap.put(waybillNo, waybillModel);
                                mWaybillNoSet.add(waybillNo);
                            }
                        }

                        //批量包内子单封装
                        List<String> hewbNos = packetBagModel.getHewbNos();
                        if (hewbNos != null) {
                            for (String hewbNo : hewbNos) {
                                // A sub-waybill that already has a local scan row is updated
                                // instead of inserted. For new ones, the per-waybill fields of the
                                // reused request are overwritten before each insert. Sub-waybills
                                // whose waybill is still unknown get no row.
                                if (PdaDispatchScanDB.queryDispatchScanExist(hewbNo, mDispatchInfo)) {
                                    PdaDispatchScanDB.updateByDispatch2ScanNum(mDispatchInfo, hewbNo, 1, null);
                                    continue;
                                }
                                String waybillNo = VerifyBarCodeUtils.getWaybillNo(hewbNo);
                                WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
                                if (waybillModel != null) {
                                    dispatchScanReq.setEwbNo(hewbNo);
                                    dispatchScanReq.setMainEwbNo(waybillNo);
                                    dispatchScanReq.setProductTypeCode(waybillModel.getProductTypeCode());
                                    dispatchScanReq.setProductTypeName(waybillModel.getProductTypeName());
                                    dispatchScanReq.setTemperatureRangeCode(waybillModel.getTemperatureRangeCode());
                                    dispatchScanReq.setTemperatureRangeName(waybillModel.getTemperatureRangeName());
                                    dispatchScanReq.setNextOrgCode(waybillModel.getNextOrgCode());
                                    dispatchScanReq.setNextOrgName(waybillModel.getNextOrgName());
                                    dispatchScanReq.setPriorOrgCode(waybillModel.getPriorOrgCode());
                                    dispatchScanReq.setPriorOrgName(waybillModel.getPriorOrgName());
                                    PdaDispatchScanDB.insertDispatchScan(dispatchScanReq, 1, 18);
                                }
                            }
                            // All of the bag's sub-waybills join the shared sequence, including
                            // any that got no local row, so later scans of them count as
                            // duplicates.
                            BusinessArrayList.mScanSequenceList.addAll(hewbNos);
                        }

                        RealLoadScanActivity.this.soundToastSucceed("包内子单装车完成");
                        // The bag number is appended so the bag menu entry and the later revoke
                        // step can find it.
                        BusinessArrayList.mScanPacketNoSequenceList.add(packetBagModel.getBagNo());

                        // Stock is adjusted with false here and with true in batchRepealScan. The
                        // effect of that flag lies in the helper.
                        PdaDispatchPlanWayBillDB.updateBatchWaybillStock(hewbNos,
                                mDispatchInfo, false, RealLoadScanActivity.this); // 批量修改运单信息

                        // 重置运单列表
                        RealLoadScanActivity.this.resetLoadRecycler();

                        // The summary dialog is shown after the list reset, and its OK button is
                        // what reopens scanning on this path.
                        showPacketBag(waybillModelList, packetBagModel);
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // An intercept refusal keeps scanning blocked and shows a dialog under
                        // mIntercept, returning before the generic error path. The finally block
                        // still hides the progress dialog.
                        if (!TextUtils.isEmpty(msg) && msg.contains("拦截")) {
                            isScan = false;
                            CustomDialog.showDialogDiyMessage(msg,getString(R.string.rational_btn),RealLoadScanActivity.this,mIntercept);
                            return;
                        }
                        RealLoadScanActivity.this.isScan = true;
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        RealLoadScanActivity.this.soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealLoadScanActivity 实时装车 一键装包数据返回值，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    RealLoadScanActivity.this.soundToastError("系统异常，请重试或联系管理员");
                    RealLoadScanActivity.this.isScan = true;
                } finally {
                    RealLoadScanActivity.this.hideProgressDialog();
                }
            }
        });
    }

    /**
     * 展示当前包的包装车信息
     */
    private void showPacketBag(final List<WaybillModel> waybillModelList, final PacketBagModel packetBagModel) {
        RealLoadScanActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }

                View packetInfo = LayoutInflater.from(RealLoadScanActivity.this).inflate(R.layout.dialog_packet_info, null);
                TextView bagNoTv = packetInfo.findViewById(R.id.dialog_packet_info_bag_no_tv); // 包号
                TextView hewbNumTv = packetInfo.findViewById(R.id.dialog_packet_info_total_subWaybill_tv); // 子单
                TextView wayBillNumTv = packetInfo.findViewById(R.id.dialog_packet_info_total_waybill_tv); // 运单
                RecyclerView showWaybillRecyclerView = packetInfo.findViewById(R.id.dialog_packet_info_bag_waybill_recycler_view); // 包装车运单 显示

                bagNoTv.setText(packetBagModel.getBagNo()); // 获取当前扫描子单对应的包号

                // Returned waybills are grouped by number, so the waybill count counts distinct
                // numbers.
                Map<String, WaybillModel> waybillModelMap = new HashMap<>();
                for (WaybillModel waybillModel : waybillModelList) {
                    waybillModelMap.put(waybillModel.getWaybillNo(), waybillModel);
                }
                // For example, a bag of three sub-waybills from two waybills shows 2 waybills and
                // 3 sub-waybills.
                wayBillNumTv.setText(String.format("%d", waybillModelMap.size()));

                // 子单统计
                if (packetBagModel.getHewbNos() != null) {
                    List<String> subWaybillNoList = packetBagModel.getHewbNos();
                    hewbNumTv.setText(String.format("%d", subWaybillNoList.size()));
                    for (String subWaybillNo : subWaybillNoList) {
                        // Each sub-waybill raises the scanCount of its grouped waybill by one; in
                        // the example above the counts rise by 2 and by 1. These increments apply
                        // to the response models shown in this dialog.
                        WaybillModel waybillModel = waybillModelMap.get(VerifyBarCodeUtils.getWaybillNo(subWaybillNo));
                        if (waybillModel != null) {
                            waybillModel.setScanCount(waybillModel.getScanCount() + 1); // 包内子单计入运单扫描数量
                        }
                    }
                }

                List<WaybillModel> waybillModels = new ArrayList<>();
                waybillModels.addAll(waybillModelMap.values());
                PacketBagWaybillAdapter showWaybillAdapter = new PacketBagWaybillAdapter(waybillModels);
                showWaybillRecyclerView.setAdapter(showWaybillAdapter);
                LinearLayoutManager ms = new LinearLayoutManager(RealLoadScanActivity.this);
                ms.setOrientation(LinearLayoutManager.VERTICAL);
                showWaybillRecyclerView.setLayoutManager(ms);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(RealLoadScanActivity.this, DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency));
                showWaybillRecyclerView.addItemDecoration(dividerItemDecoration);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                mShowPacketInfoDialog = new CustomCargoDialog(RealLoadScanActivity.this, (int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.75), packetInfo, R.style.DialogTheme, 1);
                mShowPacketInfoDialog.setCancelable(false);
                mShowPacketInfoDialog.setCanceledOnTouchOutside(true);
                // The state is checked again just before show, since the summary is built inside a
                // posted runnable.
                if (!isFinishing() && !isDestroyed()) {
                    mShowPacketInfoDialog.show();
                }
                View submitBtn = packetInfo.findViewById(R.id.dialog_packet_info_show_btn);
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RealLoadScanActivity.this.isScan = true;
                        mShowPacketInfoDialog.dismiss();
                        mShowPacketInfoDialog = null;
                    }
                });
            }
        });
    }

    /**
     * 拆包 清空包内信息
     *
     * @param packetBagModel 包信息
     */
    private void unPacketBag(final PacketBagModel packetBagModel) {
        isScan = false;
        String requestJson;
        try {
            // Opening a bag sends its number with the current time, org and login name. Nothing is
            // loaded by this call.
            showProgressDialog(RealLoadScanActivity.this.getString(R.string.upload_data_title));
            UnloadBagReq unloadBagReq = new UnloadBagReq();
            unloadBagReq.setBagNo(packetBagModel.getBagNo()); // 包号
            unloadBagReq.setUnpackTime(SystemClockUtils.getInstance().getServerTime()); // 拆包时间
            unloadBagReq.setUnpackOrgCode(mOrgCode); // 拆包机构编码
            unloadBagReq.setUnpackOrgName(mOrgName); // 拆包机构名称
            unloadBagReq.setUnPackByName(mLoginName); // 拆包人
            requestJson = JsonUtils.toJson(unloadBagReq);
        } catch (Exception e) {
            RealLoadScanActivity.this.isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealLoadScanActivity 实时装车 拆包数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.finishUnpacked, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.isScan = true;
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> t = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                    // On success the user is told the bag was opened and asked to scan the
                    // sub-waybill again.
                    if (t.isSuccess()) {
                        soundToastSucceed(String.format("当前子单对应的包:%s 已拆包，请重新扫描子单", packetBagModel.getBagNo()));
                    } else {
                        String msg = t.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        RealLoadScanActivity.this.soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RRealLoadScanActivity 实时装车 拆包数据返回值，数据解析失败:%s", e.getMessage()));
                    RealLoadScanActivity.this.soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    // The finally block reopens scanning on every outcome of the open request.
                    RealLoadScanActivity.this.isScan = true;
                }
            }
        });
    }

    /**
     * 校验温层变化
     *
     * @param waybillModel 当前运单
     */
    private void checkTemperatureChangeVol(WaybillModel waybillModel) {
        // The checks run in order: temperature change first, then overload (only until one
        // overload has been accepted), then the upload. Each prompt carries the waybill so that
        // its confirmation can upload it.
        if (getTemperatureChange(waybillModel)) { // 温层变化时提示拍照上传
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            CustomDialog.showDialogDiyMessage("温层变化，请拍照上传",
                    RealLoadScanActivity.this.getString(R.string.rational_btn), RealLoadScanActivity.this,
                    mTemperaturePic, waybillModel);
        } else if (!isToastWeight && checkWeightVol(waybillModel)) {
            // The overload prompt offers confirm or cancel. Confirming uploads the piece and sets
            // isToastWeight.
            CustomDialog.showDialogDiyTwoMessage("装载已超过车辆核定体积或重量，是否装载", RealLoadScanActivity.this.getString(R.string.confirm), RealLoadScanActivity.this.getString(R.string.cancel), RealLoadScanActivity.this, mOverLoadRequest, waybillModel);
        } else {
            uploadScanLoadWaybill(waybillModel);
        }
    }

    /**
     * 校验装入当前运单一件后是否超过车辆核定重量或体积
     *
     * @param waybillModel 当前运单
     * @return true:装载已经超过车辆核定体积或重量  false:未超标
     */
    private boolean checkWeightVol(WaybillModel waybillModel) {
        // The running totals are read back from the on-screen text rather than recomputed from the
        // list.
        String weightTv = mWeightTv.getText().toString().trim();
        String volTv = mVolTv.getText().toString().trim();
        // 去除千分位分隔符
        if (weightTv.contains(",")) {
            weightTv = weightTv.replace(",", "");
        }
        if (volTv.contains(",")) {
            volTv = volTv.replace(",", "");
        }
        // An empty label counts as zero.
        double weight = 0;
        double vol = 0;
        if (!TextUtils.isEmpty(weightTv)) {
            weight = Double.parseDouble(weightTv);
        }
        if (!TextUtils.isEmpty(volTv)) {
            vol = Double.parseDouble(volTv);
        }

        String subWaybillNo = waybillModel.getSubWaybillNo();
        // Back bills and return products never trigger the overload check.
        if ((!RegexTool.isBackBill(subWaybillNo, RealLoadScanActivity.this))
                && (!ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode()))) {
            // One piece's share is added to the running total. For example, a displayed 1,200.50
            // with waybill weight 30 over 3 pieces gives 1210.5, which exceeds a rated weight of
            // 1210. A piece count of 0 makes the share infinite, or NaN when the weight is also 0.
            double packetWeight = weight + waybillModel.getWeight() / ((waybillModel.getPiece() * 1.0));
            double packetVol = vol + waybillModel.getVolume() / ((waybillModel.getPiece()) * 1.0);
            // Without vehicle info the result is false, so no prompt appears.
            return mCarInfo != null && (packetWeight > mCarInfo.getRatedWeight() || packetVol > mCarInfo.getRatedVolume());
        }
        return false;
    }

    /**
     * 上传单票装车扫描数据,成功后刷新数据展示
     *
     * @param waybillModel 当前运单信息
     */
    private void uploadScanLoadWaybill(final WaybillModel waybillModel) {
        DispatchScanReq dispatchScanReq;
        String requestJson;
        try {
            showProgressDialog(this.getString(R.string.upload_data_title));
            dispatchScanReq = new DispatchScanReq();
            // The upload's ewbNo is the decrypted sub-waybill or back bill that checkWaybill
            // stored. The next org is the one checkWaybill may have rewritten.
            dispatchScanReq.setEwbNo(waybillModel.getSubWaybillNo());
            dispatchScanReq.setCarLine(mDispatchInfo.getLineName());
            dispatchScanReq.setDispatchNo(mDispatchInfo.getDispatchNo());
            dispatchScanReq.setBalconyNo(mDispatchInfo.getBalconyNo());
            dispatchScanReq.setCurrentOrgCode(mOrgCode);
            dispatchScanReq.setCurrentOrgName(mOrgName);
            dispatchScanReq.setNextOrgCode(waybillModel.getNextOrgCode());
            dispatchScanReq.setNextOrgName(waybillModel.getNextOrgName());
            dispatchScanReq.setScanOperatorName(mLoginName); // 扫描操作人名称
            dispatchScanReq.setScanOperatorNo(mLoginCode); // 扫描操作人工号
            dispatchScanReq.setScanEquipment(mMobileSN); // 扫描设备序列号

            dispatchScanReq.setProductTypeCode(waybillModel.getProductTypeCode()); // 产品类型编码
            dispatchScanReq.setProductTypeName(waybillModel.getProductTypeName()); // 产品类型名称

            dispatchScanReq.setTemperatureRangeCode(waybillModel.getTemperatureRangeCode());
            dispatchScanReq.setTemperatureRangeName(waybillModel.getTemperatureRangeName());
            dispatchScanReq.setMainEwbNo(waybillModel.getWaybillNo());
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime()); //扫描时间

            // 存在装卸人员时一并上传
            if (mScanStevedoreList != null && mScanStevedoreList.size() > 0) {
                dispatchScanReq.setLoaderList(mScanStevedoreList);
            }

            // The raw scan text, which is null for back bills, is sent alongside the decrypted
            // number.
            dispatchScanReq.setScanData(waybillModel.getScanData());

            requestJson = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception e) {
            hideProgressDialog();
            RealLoadScanActivity.this.isScan = true;
            Log.e(String.format("RealLoadScanActivity  扫描数据组装，失败:%s", e.getMessage()));
            return;
        }
        // On success, the callback fixes the selected station if it is still unset, records the
        // piece in the shared sequence, the local tables and the in-memory counts, and then moves
        // its row in the list.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadLoadScanWaybill, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.isScan = true;
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        String nextCode = waybillModel.getNextOrgCode();
                        // A piece accepted through the secondary list makes the first station the
                        // selected one. Otherwise the next branch makes the waybill's own next org
                        // the selected station.
                        if (mSelectSite == null && isExistTwoLevel(nextCode)) {
                            mSelectSite = mStationList.get(0);
                            mNextStationTv.setText(mSelectSite != null ? mSelectSite.getOrgName() : "");
                        }

                        if (mSelectSite == null) { // 尚未选择下一站时以当前运单的下一站为准
                            mSelectSite = new PdaSite();
                            mSelectSite.setOrgCode(nextCode);
                            mSelectSite.setOrgName(waybillModel.getNextOrgName());
                            mNextStationTv.setText(mSelectSite.getOrgName());
                        }
                        // Recording the piece in the shared sequence is what makes scanSonWaybill
                        // treat a repeat scan as a duplicate.
                        BusinessArrayList.mScanSequenceList.add(waybillModel.getSubWaybillNo());
                        // Only ordinary pieces become the new previous temperature; back bills and
                        // return products leave it as it was.
                        if (!RegexTool.isBackBill(waybillModel.getSubWaybillNo(), RealLoadScanActivity.this)
                                && (!ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode()))) {
                            mPreTemperatureRangeCode = waybillModel.getTemperatureRangeCode();
                        }

                        // 插入扫描数据
                        PdaDispatchScanDB.insertDispatchScan(dispatchScanReq, 1, 18);
                        // 修改waybillList运单装车数量
                        String waybillNo = waybillModel.getWaybillNo();
                        // The local scan row reuses the request object with the same two extra
                        // values as bag rows. A waybill first seen through an online lookup is
                        // stored locally and added to the map and set here.
                        if (!mWaybillNoSet.contains(waybillNo)) { // 运单不在当前列表中则保存
                            PdaDispatchPlanWayBillDB.insertWaybill(waybillModel, mDispatchInfo);
                            mWaybillNoSet.add(waybillNo);
                            mWaybillNoMap.put(waybillNo, waybillModel);
                        }
                        // The counts are applied to the model held in the map, which may be a
                        // different instance from the one passed in, falling back to the passed
                        // model.
                        WaybillModel waybillModelInfo = mWaybillNoMap.get(waybillNo);
                        if (waybillModelInfo == null) {
                            waybillModelInfo = waybillModel;
                        }
                        // 更新本地运单装车信息
                        PdaDispatchPlanWayBillDB.updateWaybill(waybillNo, mDispatchInfo, false);
                        // A newly seen paper-return waybill joins the list checked before submit.
                        if (!mReturnWaybillList.contains(waybillNo)
                                && (ReturnType.RETURN_TYPE_PAPER_ELEC.getCode().equals(waybillModelInfo.getReturnType()) || ReturnType.RETURN_TYPE_PAPER_PAPER.getCode().equals(waybillModelInfo.getReturnType()))) {
                            mReturnWaybillList.add(waybillModelInfo.getWaybillNo());
                        }
                        // Scanned count goes up by one and stock piece down by one; for example,
                        // count 2 and stock 3 become 3 and 2.
                        waybillModelInfo.setScanCount(waybillModelInfo.getScanCount() + 1); // 扫描++操作
                        waybillModelInfo.setStockPiece(waybillModelInfo.getStockPiece() - 1);
                        // 通知重置列表信息
                        RealLoadScanActivity.this.refreshRecyclerView(waybillModelInfo);
                        RealLoadScanActivity.this.isScan = true;
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        // Messages that mention an intercept or a return request play the
                        // intercept sound and show a dialog carrying the waybill. Confirming it
                        // reports the intercept, and scanning stays blocked until then.
                        if (!TextUtils.isEmpty(msg) && (msg.contains("拦截") || msg.contains("退货申请"))) {
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                            RealLoadScanActivity.this.isScan = false;
                            CustomDialog.showDialogDiyMessage(msg, RealLoadScanActivity.this.getString(R.string.rational_btn), RealLoadScanActivity.this,mIntercept,waybillModel);
                        } else {
                            RealLoadScanActivity.this.soundToastError(msg);
                            RealLoadScanActivity.this.isScan = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealLoadScanActivity  扫描数据进行提交，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    RealLoadScanActivity.this.soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 进行当前单状态变化,运单扫描数量变化与背景颜色变换
     *
     * @param waybillModel 当前单进行通知
     */
    private void refreshRecyclerView(WaybillModel waybillModel) {
        // LinkedList.remove matches by equals. An item that is absent, such as one from an online
        // lookup, is simply added.
        mShowWaybillList.remove(waybillModel);
        // 此单是否存在应装与实装diff
        int stockDiffScanCount = waybillModel.getStockScanCountDiffPiece();
        // A positive difference between expected and scanned pieces keeps the waybill at the top;
        // otherwise it moves to the bottom.
        if (stockDiffScanCount > 0) {
            mShowWaybillList.addFirst(waybillModel);
        } else {
            mShowWaybillList.addLast(waybillModel);
        }
        mRealLoadScanAdapter.notifyDataSetChanged();
        refreshWeightVol(); // 重量重置
    }

    /**
     * 刷新车辆重量与体积
     */
    private void refreshCarWeightVol() {
        // Both labels reset to 0 first, so a download without vehicle info shows zero limits.
        mCarWeightTv.setText("0");
        mCarVolTv.setText("0");

        // Rated weight is shown to 2 decimals and rated volume to 4, the same precision
        // refreshWeightVol uses for the running totals.
        if (mCarInfo != null) {
            mCarWeightTv.setText(StringUtils.getBigDecimal(mCarInfo.getRatedWeight(), 2));
            mCarVolTv.setText(StringUtils.getBigDecimal(mCarInfo.getRatedVolume(), 4));
        }

    }

    /**
     * 按已扫描件数刷新累计装载重量与体积
     */
    private void refreshWeightVol() {
        // The work is posted to the UI thread, so it can be called from any thread. It skips the
        // work once the activity is finishing or destroyed.
        RealLoadScanActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                double totalWeight = 0;
                double totalVol = 0;
                for (WaybillModel waybillModel : mShowWaybillList) {
                    int scanCount = waybillModel.getScanCount(); // 扫描装车数量
                    if (scanCount <= 0) { // 不存在扫描直接跳过
                        continue;
                    }
                    // Each scanned waybill contributes weight / piece × scanCount, with piece
                    // raised to scanCount when more pieces were scanned than declared. For
                    // example, weight 90, 3 pieces and 2 scanned gives 60, and 4 scanned of 3
                    // gives 90 rather than 120.
                    int piece = Math.max(waybillModel.getPiece(), scanCount);
                    if (piece > 0) {
                        totalWeight += waybillModel.getWeight() / (double) piece * scanCount;
                        totalVol += waybillModel.getVolume() / (double) piece * scanCount;
                    }
                }

                mWeightTv.setText(StringUtils.getBigDecimal(totalWeight, 2));
                mVolTv.setText(StringUtils.getBigDecimal(totalVol, 4));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; child screens that return any other result change nothing
        // here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mRequestRepeal) { // 撤销界面返回 刷新运单列表
                resetLoadRecycler();
            } else if (requestCode == mTaskEndScanRequest) { // 装车完结操作后重新下载当前调度单信息
                // 重新下载当前调度单信息
                downloadDispatchWaybill();
            } else if (requestCode == mTemperaturePic) { // 拍照
                // Marking the photo as taken makes both temperature checks return false for the
                // rest of the session.
                mDispatchInfo.setPhotoStatus(1);
            } else if (requestCode == mPacketWaybill) { // 集包保存,直接进行运单列表数据刷新
                resetLoadRecycler();
            } else if (requestCode == mChangeStevedore) {
                // The loader list is replaced entirely by the returned employees, using each one's
                // login mobile as the phone, and the new list is copied onto the plan.
                List<PdaEmployee> changePersonnel=(List<PdaEmployee>)data.getSerializableExtra("changePersonnel");
                mScanStevedoreList.clear();
                for(PdaEmployee pdaEmployee:changePersonnel){
                    ScanEmployee scanEmployee=new ScanEmployee();
                    scanEmployee.setName(pdaEmployee.getName());
                    scanEmployee.setMobilePhone(pdaEmployee.getLoginMobile());
                    mScanStevedoreList.add(scanEmployee);
                }
                mDispatchInfo.setScanStevedoreList(mScanStevedoreList);
            }
        }
    }

    /**
     * 重置运单数据排序状态
     */
    private void resetLoadRecycler() {
        // The display is rebuilt from the local plan-waybill table, the totals are refreshed, the
        // previous temperature is recomputed, and only then are the map and set rebuilt from the
        // new list.
        mShowWaybillList.clear();
        refreshShowColorSort(PdaDispatchPlanWayBillDB.queryDispatchWaybill(mDispatchInfo));
        refreshWeightVol();
        mRealLoadScanAdapter.notifyDataSetChanged();

        mPreTemperatureRangeCode = null;
        if (BusinessArrayList.mScanSequenceList.size() > 0) {
            // getTemperature reads mWaybillNoMap, which at this point still holds the models from
            // before the rebuild below.
            mPreTemperatureRangeCode = getTemperature();
        }

        // 注销/清空 运单内信息进行新增
        mWaybillNoSet.clear();
        // After the rebuild, the map and set hold exactly the waybills now displayed.
        mWaybillNoMap.clear();
        for (WaybillModel waybillModel : mShowWaybillList) {
            mWaybillNoMap.put(waybillModel.getWaybillNo(), waybillModel);
            mWaybillNoSet.add(waybillModel.getWaybillNo());
        }
    }

    /**
     * 刷新展示列表状态
     *
     * @param waybillModelList 运单排序信息
     */
    private void refreshShowColorSort(List<WaybillModel> waybillModelList) {
        // The result is three groups in order: scanned with a shortfall, not scanned, and fully
        // scanned. An empty input leaves the display empty.
        mShowWaybillList.clear();
        if (waybillModelList.size() > 0) {
            LinkedList<WaybillModel> hasScanDiffList = new LinkedList<>(); // 存在扫描,但存在实装与应装不符合
            LinkedList<WaybillModel> noScanList = new LinkedList<>(); // 未扫描数组
            LinkedList<WaybillModel> hasScanNoDiffList = new LinkedList<>(); // 存在扫描,且已完成装车的

            // 根据运单扫描状态归集
            for (WaybillModel waybillModel : waybillModelList) {
                // Within each group, items with an irregular-shape tag or marked product type are
                // put in front with addFirst, so several of them end up in reverse input order.
                // For example, A (tagged), B and C (tagged), all unscanned, give C, A, B.
                String tag = waybillModel.getTag(); // 异形件标签
                String productTypeCode = waybillModel.getProductTypeCode();
                // 判定异性件
                boolean isTagLabel = RegexTool.isTagLabel(tag) || RegexTool.isMarkLabel(productTypeCode);

                // 判定存在扫描
                if (waybillModel.getScanCount() > 0) {
                    if (waybillModel.getStockScanCountDiffPiece() > 0) { // 此时大于0,说明存在应装与实装不符合
                        if (isTagLabel) { // 存在异形件
                            hasScanDiffList.addFirst(waybillModel);
                        } else {
                            hasScanDiffList.add(waybillModel);
                        }
                    } else { // 如有异形件,异形件还是需要置顶
                        if (isTagLabel) { // 存在异形件
                            hasScanNoDiffList.addFirst(waybillModel);
                        } else {
                            hasScanNoDiffList.add(waybillModel);
                        }
                    }
                } else { // 不存在扫描
                    if (isTagLabel) { // 存在异形件
                        noScanList.addFirst(waybillModel);
                    } else {
                        noScanList.add(waybillModel);
                    }
                }
            }

            //顺序进行封装到list列表信息中
            mShowWaybillList.addAll(hasScanDiffList);
            // The groups are appended in this fixed order, so pieces still missing always appear
            // above untouched and completed waybills.
            mShowWaybillList.addAll(noScanList);
            mShowWaybillList.addAll(hasScanNoDiffList);
        }
    }

    /**
     * 批量撤销包内子单的装车扫描,成功后删除本地扫描记录并刷新列表
     *
     * @param packetBagModel 包信息
     */
    private void batchRepealScan(final PacketBagModel packetBagModel) {
        String requestJson;
        try {
            // The revoke request carries the bag number, all its sub-waybills and the station
            // list, but no per-piece fields.
            showProgressDialog(this.getString(R.string.upload_data_title));
            DispatchScanReq dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setDispatchNo(mDispatchInfo.getDispatchNo());
            dispatchScanReq.setCarLine(mDispatchInfo.getLineName());
            dispatchScanReq.setCurrentOrgCode(mOrgCode);
            dispatchScanReq.setCurrentOrgName(mOrgName);
            dispatchScanReq.setScanOperatorName(mLoginName); // 扫描操作人名称
            dispatchScanReq.setScanOperatorNo(mLoginCode); // 扫描操作人工号
            dispatchScanReq.setScanEquipment(mMobileSN); // 扫描设备序列号
            dispatchScanReq.setBagNo(packetBagModel.getBagNo());
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime()); //扫描时间
            dispatchScanReq.setSubWaybillNoList(packetBagModel.getHewbNos());// 子单集合
            dispatchScanReq.setNextOrgList(mStationList); // 下一站集合
            requestJson = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception e) {
            RealLoadScanActivity.this.isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealLoadScanActivity 实时装车扫包进行批量撤销扫描数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.revokeLoadScanBatchWaybillInfo, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.isScan = true;
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // On success, each sub-waybill's local scan row is deleted, the
                        // sub-waybills leave the shared sequence, the bag number leaves the bag
                        // list, and stock is restored before the list is rebuilt.
                        List<String> subWaybillNoList = packetBagModel.getHewbNos(); // 包内子单集合
                        for (String subWaybillNo : subWaybillNoList) {
                            PdaDispatchScanDB.deleteByDispatch2ScanNum(mDispatchInfo, subWaybillNo);
                        }
                        // removeAll drops every occurrence, so a sub-waybill recorded twice is
                        // fully cleared.
                        BusinessArrayList.mScanSequenceList.removeAll(subWaybillNoList);
                        // 完结之后,从包集合中删除当前包号
                        BusinessArrayList.mScanPacketNoSequenceList.remove(packetBagModel.getBagNo());
                        PdaDispatchPlanWayBillDB.updateBatchWaybillStock(subWaybillNoList,
                                mDispatchInfo, true, RealLoadScanActivity.this); // 批量修改运单信息

                        // The rebuild also recomputes the previous temperature from whatever scan
                        // is now last.
                        RealLoadScanActivity.this.resetLoadRecycler();
                        RealLoadScanActivity.this.soundToastSucceed("撤销成功");
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        RealLoadScanActivity.this.soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealLoadScanActivity 实时装车批量撤销，数据解析失败:%s", e.getMessage()));
                    RealLoadScanActivity.this.soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    RealLoadScanActivity.this.isScan = true;
                }
            }
        });
    }

    /**
     * 提交前查询调度单状态
     */
    private void queryHistoryDispatch() {
        String requestJson;
        try {
            // Scanning is blocked while the plan's status is checked before submit.
            isScan = false;
            showProgressDialog("数据请求...");
            PreStowageDispatchReq preStowageDispatchReq = new PreStowageDispatchReq();
            preStowageDispatchReq.setSearchStr(mDispatchInfo.getDispatchNo());
            // A scanType of 18 queries as loading, from this org to the plan's front next org. Any
            // other value queries as unloading, in the opposite direction.
            if (mDispatchInfo.getScanType() == 18) {
                preStowageDispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
                preStowageDispatchReq.setStartOrgCode(mOrgCode);
                preStowageDispatchReq.setEndOrgCode(mDispatchInfo.getFrontNextOrgCode());
            } else {
                preStowageDispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
                preStowageDispatchReq.setStartOrgCode(mDispatchInfo.getFrontNextOrgCode());
                preStowageDispatchReq.setEndOrgCode(mOrgCode);
            }
            requestJson = JsonUtils.toJson(preStowageDispatchReq);
        } catch (Exception e) {
            Log.e(String.format("RealLoadScanActivity 查询调度单状态异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("查询调度单信息异常，请联系管理员");
            isScan = true;
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchPlan, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<DispatchInfoModel>> resp =
                            gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<DispatchInfoModel>>>() {
                            }.getType());
                    if (resp.isSuccess()) {
                        List<DispatchInfoModel> dispatchInfoModelList = resp.getResult();
                        // An empty result means the task is no longer open: the local task row is
                        // deleted and nothing is submitted.
                        if (dispatchInfoModelList == null || dispatchInfoModelList.size() == 0) {
                            soundToastError("当前任务已装车完成，无需操作");
                            PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(mDispatchInfo);
                        } else {
                            checkReturnWaybillScan();
                        }
                    } else { //服务状态为false 弹出失败信息
                        String msg = resp.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        // Refusals are sorted by message text. A lost-login message asks the user
                        // to log in again. Completion or departure messages delete the local task,
                        // as in the empty case. Anything else is shown as it is.
                        if (!TextUtils.isEmpty(msg) && msg.contains("获取登录信息为空")) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，登录信息失效，请重新登录！",
                                    RealLoadScanActivity.this.getString(R.string.rational_btn),
                                    RealLoadScanActivity.this, mRestLogin);
                        } else if (!TextUtils.isEmpty(msg) && (msg.contains("卸车完成") || msg.contains("装车完成") || msg.contains("已发车") || msg.contains("不可再装车") || msg.contains("已完结"))) {
                            PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(mDispatchInfo);
                            soundToastError("当前任务已装车完成，无需操作");
                        } else {
                            soundToastError(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealLoadScanActivity  查询调度状态，数据解析失败:%s", e.getMessage()));
                    soundToastError("查询调度单信息异常，请联系管理员");
                } finally {
                    // The finally block reopens scanning and hides progress on every outcome of
                    // the status query.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 拦截上传
     *
     * @param waybillModel 运单号
     */
    private void uploadInterceptReport(WaybillModel waybillModel) {
        String requestJson;
        try {
            showProgressDialog(this.getString(R.string.upload_data_title));
            InterceptReport interceptReport = new InterceptReport();
            interceptReport.setWaybillNo(waybillModel.getWaybillNo());
            interceptReport.setOrgCode(mOrgCode);
            interceptReport.setCreator(mLoginName);
            // The report sends the waybill number, current org and login name with the fixed
            // action INTERCEPTED.
            interceptReport.setAction("INTERCEPTED");
            requestJson = JsonUtils.toJson(interceptReport);
        } catch (Exception e) {
            Log.e(String.format("RealLoadScanActivity 拦截件上报:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadInterceptAction, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException errorResult) {
                RealLoadScanActivity.this.isScan = true;
                RealLoadScanActivity.this.hideProgressDialog();
                RealLoadScanActivity.this.soundToastError(errorResult.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    RealLoadScanActivity.this.hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                    // The result only plays a sound or shows the message. Both callbacks set
                    // isScan back, ending the block that began with the intercept dialog.
                    if (responseBaseEntity.isSuccess()) {
                        RealLoadScanActivity.this.soundSucceed();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        RealLoadScanActivity.this.soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealLoadScanActivity 拦截件上报，数据解析失败:%s", e.toString()));
                    RealLoadScanActivity.this.soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    RealLoadScanActivity.this.isScan = true;
                }
            }
        });
    }
}
