/*
 * Manages the sub-waybills inside a finished bag on a handheld scanner, in one of two modes chosen
 * by whether the Intent carries a dispatch plan. A bag barcode loads the bag's server record and
 * its original sub-waybill list. Each later sub-waybill scan becomes a local ADD or DEL entry in
 * the shared BusinessArrayList.mPacketWaybillList, and adds must first pass two server checks. The
 * execute button sends the whole list, either as bag add/delete operations or, in dispatch mode,
 * as a batch revocation of load scans, and clears everything on success. isScan is cleared when a
 * scan starts and set again on each completion path, while mWaybillSet holds the parent waybill
 * numbers the bag should end up with.
 */
package com.valretro.pdaunity.activity.packet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.packet.adapter.PacketWaybillAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchPlanWayBillDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.BagManageItemModel;
import com.valretro.pdaunity.model.center.BagManageOperatesModel;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.PacketWaybillModel;
import com.valretro.pdaunity.model.enums.PacketBagState;
import com.valretro.pdaunity.model.enums.PacketWaybillOperateType;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.req.CheckPackagingBagReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.OnlineWaybillSubStockReq;
import com.valretro.pdaunity.model.resp.WaybillSubStockResp;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ScanSoundUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 包内子单管理
 */
public class PacketWaybillActivity extends BaseActivity implements View.OnClickListener {
    /***包号****/
    EditText mPacketNoEt;
    /****下一站点***/
    TextView mNextStationTv;
    /****目的站点***/
    TextView mDestinationStationTv;
    /***包类型****/
    TextView mPacketTypeTv;
    /****删值****/
    TextView mScanDelNumTv;
    /**添加值**/
    TextView mScanAddNumTv;
    /****添加Label**/
    TextView mAddNumLabelTv;
    /****子单*****/
    RecyclerView mRecyclerView;
    /****包内子单Adpter******/
    private PacketWaybillAdapter mPacketWaybillAdapter = null;
    /***包内子单控制实体*****/
    private PacketBagModel mPacketBagModel = null;
    /****内存中包子单数据****/
    private List<PacketWaybillModel> mWaybillInPacketBagList = null;
    /***撤销扫描****/
    private int mRepealScan = 1001;
    /**重新扫描****/
    private int mResScan = 1002;
    /***超过包的最大子单数提示*****/
    private int mFinishPacket_placeholder_unused;
    /**
     * Dialog type for the bag-full message. dialogOnclick(int) re-enables scanning only when it
     * receives this value, so it must stay distinct from 1002 and 17, the literals the dialog
     * switches use for mResScan and mFinishPacket.
     */
    private int mPacketMaxTotal = 16;
    /***是否结束包内子单管理*****/
    private int mFinishPacket = 17;
    /***调度单对象*****/
    private DispatchInfoModel mDispatchInfo;
    /***下一站点列表****/
    private List<PdaSite> mNextStiteList;
    /********是否包内操作******/
    private boolean isOperationFlag = false;
    /**********记录本地包内子单的运单号*************/
    private Set<String> mWaybillSet = null;

    /**
     * Order matters here. initParam hides the add counter views found by initView and assigns the
     * shared list, and initRecyclerView hands that same list to the adapter, so it must run after
     * initParam.
     */
    @Override
    protected void afterView() {
        initView();
        initParam();
        initViewListener();
        initRecyclerView();
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.GONE, null, null,
                getString(R.string.packet_waybill_title));
        mPacketNoEt = findViewById(R.id.activity_packet_waybill_no_et);
        mNextStationTv = findViewById(R.id.activity_packet_waybill_next_station_tv);
        mDestinationStationTv = findViewById(R.id.activity_packet_waybill_destination_station_tv);
        mPacketTypeTv = findViewById(R.id.activity_packet_waybill_type_tv);
        mScanDelNumTv = findViewById(R.id.activity_packet_waybill_scan_delete_num_tv);
        mScanAddNumTv = findViewById(R.id.activity_packet_waybill_scan_add_num_tv);
        mAddNumLabelTv = findViewById(R.id.activity_packet_waybill_scan_add_label);
        mRecyclerView = findViewById(R.id.activity_packet_waybill_recycler_view);
    }

    private void initParam() {
        // The field refers to the app-wide list object itself, so this screen and its adapter work
        // on the same entries as any other holder of BusinessArrayList.mPacketWaybillList.
        // Clearing it here drops entries left from an earlier session.
        mWaybillInPacketBagList = BusinessArrayList.mPacketWaybillList;
        mWaybillInPacketBagList.clear();
        mWaybillSet = new HashSet<>();
        Intent intent = getIntent();
        // A dispatch plan in the Intent puts the screen in removal-only mode. onScan then refuses
        // adds, so the add counter and its label are hidden, and the execute button calls
        // uploadBatchRemoveHewb instead of uploadBatchHewb.
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("planInfo");
            mNextStiteList = (List<PdaSite>) intent.getSerializableExtra("nextList");
            mScanAddNumTv.setVisibility(View.GONE);
            mAddNumLabelTv.setVisibility(View.GONE);
        }
    }

    private void initViewListener() {
        // Only the title-bar back icon goes through onClick, and that is where a successful
        // dispatch removal is reported back with RESULT_OK.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_packet_waybill_repeal_btn).setOnClickListener(this);
        findViewById(R.id.activity_packet_waybill_confirm_btn).setOnClickListener(this);
        findViewById(R.id.activity_packet_waybill_execute_btn).setOnClickListener(this);
    }

    private void initRecyclerView() {
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置为垂直布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        //设置分隔条
        divider.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRecyclerView.addItemDecoration(divider);
        // The adapter is built on the same list object that scans append to, so changes appear
        // after notifyDataSetChanged without creating a new adapter.
        mPacketWaybillAdapter = new PacketWaybillAdapter(mWaybillInPacketBagList);
        mRecyclerView.setAdapter(mPacketWaybillAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                // isOperationFlag is set only after a successful dispatch removal, which tells the
                // caller that its dispatch data changed. Otherwise finish leaves the default
                // result.
                if (isOperationFlag) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.activity_packet_waybill_repeal_btn:
                startRepealScan();
                break;
            case R.id.activity_packet_waybill_confirm_btn:
                // Typed text goes through the same onScan path as a hardware scan, so a typed bag
                // or sub-waybill number is validated and routed the same way.
                String barCode = mPacketNoEt.getText().toString();
                if (TextUtils.isEmpty(barCode)) {
                    soundToastError("请先扫描包号");
                    return;
                }
                onScan(barCode);
                break;
            case R.id.activity_packet_waybill_execute_btn:
                // The upload target depends only on the mode fixed in initParam: bag add/delete
                // operations without a plan, and revocation of dispatch load scans with one.
                if (mDispatchInfo == null) {
                    uploadBatchHewb();
                } else {
                    uploadBatchRemoveHewb();
                }
                break;
        }
    }

    private void uploadBatchHewb() {
        // There is nothing to send without at least one ADD or DEL entry.
        if (mWaybillInPacketBagList == null || mWaybillInPacketBagList.size() == 0) {
            ToastUtil.showToast(this, "请扫描相应的子单");
            return;
        }
        String paramsInfo;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            // Scanning stays locked for the whole upload. It is unlocked on a parameter failure,
            // on a network failure, or in the response's finally block.
            isScan = false;
            BagManageOperatesModel bagManageOperatesModel = new BagManageOperatesModel();
            bagManageOperatesModel.setBagNo(mPacketBagModel.getBagNo());
            bagManageOperatesModel.setBagStatus(mPacketBagModel.getBagStatus());
            bagManageOperatesModel.setBagType(mPacketBagModel.getBagType());
            bagManageOperatesModel.setSetByOrgCode(mOrgCode);
            bagManageOperatesModel.setSetByOrgName(mOrgName);
            bagManageOperatesModel.setSetByName(mLoginName);
            // Uses the clock from SystemClockUtils' getServerTime rather than the device clock,
            // the same source used for each entry's scan time.
            bagManageOperatesModel.setSetStartTime(SystemClockUtils.getInstance().getServerTime());
            List<BagManageItemModel> operatesList = new ArrayList<>();
            BagManageItemModel itemModel;
            for (PacketWaybillModel packetWaybillModel : mWaybillInPacketBagList) {
                itemModel = new BagManageItemModel();
                itemModel.setHewbNo(packetWaybillModel.getSubWaybillNo());
                // Any operate type other than ADD is sent as DEL. Entries created on this screen
                // carry one of these two values.
                PacketWaybillOperateType packetWaybillOperateType = packetWaybillModel.getOperateType() == PacketWaybillOperateType.ADD.getValue() ? PacketWaybillOperateType.ADD :
                        PacketWaybillOperateType.DEL;
                itemModel.setOperateType(packetWaybillOperateType.getName());
                // ScanData carries the raw scanned barcode, while HewbNo carries the decoded or
                // server-returned sub-waybill number.
                itemModel.setScanData(packetWaybillModel.getScanData());
                operatesList.add(itemModel);
            }
            bagManageOperatesModel.setOperateHewbNos(operatesList);
            paramsInfo = JsonUtils.toJson(bagManageOperatesModel);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PacketWaybillActivity 包内子单管理 数据上传数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadBagManageOperates, paramsInfo, new OkHttpResponseCallback() {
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
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // On success resetPacket clears the bag, the entries, the counters and the
                    // waybill set, so the next scan must be a new bag barcode.
                    if (responseBaseEntity.isSuccess()) {
                        soundToastSucceed("包内子单管理成功");
                        resetPacket();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // An empty server message falls back to the raw response body, so the
                        // operator still sees the server's reply.
                        if (msg == null || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("PacketWaybillActivity 包内子单管理数据上传数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });

    }


    /****
     * 剔除调度单内已扫描的包内子单
     ****/
    private void uploadBatchRemoveHewb() {
        // In this mode onScan rejects any sub-waybill not in the bag's original list, so every
        // entry is a DEL. The whole list is sent as the sub-waybills to revoke from the dispatch.
        if (mWaybillInPacketBagList == null || mWaybillInPacketBagList.size() == 0) {
            ToastUtil.showToast(this, "请扫描包内子单");
            return;
        }
        String paramsInfo;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            DispatchScanReq dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setDispatchNo(mDispatchInfo.getDispatchNo());
            dispatchScanReq.setCarLine(mDispatchInfo.getLineName());
            dispatchScanReq.setCurrentOrgCode(mOrgCode);
            dispatchScanReq.setCurrentOrgName(mOrgName);
            dispatchScanReq.setScanOperatorName(mLoginName);
            dispatchScanReq.setScanOperatorNo(mLoginCode);
            dispatchScanReq.setScanEquipment(mMobileSN);
            dispatchScanReq.setBagNo(mPacketBagModel.getBagNo());
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            // mNextStiteList is passed through unchanged from the Intent that opened this screen.
            dispatchScanReq.setNextOrgList(mNextStiteList);
            dispatchScanReq.setRevoked(1);
            dispatchScanReq.setBagType(mPacketBagModel.getBagType());
            dispatchScanReq.setBagStatus(mPacketBagModel.getBagStatus());
            List<String> waybillNoList = new ArrayList<>();
            for (PacketWaybillModel packetWaybillModel : mWaybillInPacketBagList) {
                waybillNoList.add(packetWaybillModel.getSubWaybillNo());
            }
            dispatchScanReq.setSubWaybillNoList(waybillNoList);
            paramsInfo = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PacketWaybillActivity 包内子单管理 剔除扫描数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.revokeLoadScanBatchWaybillInfo, paramsInfo, new OkHttpResponseCallback() {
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
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        soundToastSucceed("包内子单管理成功");
                        // The list built for the request was local to the try block, so the
                        // numbers are gathered again from the same entries. This must happen
                        // before resetPacket clears them.
                        List<String> waybillNoList = new ArrayList<>();
                        for (PacketWaybillModel packetWaybillModel : mWaybillInPacketBagList) {
                            waybillNoList.add(packetWaybillModel.getSubWaybillNo());
                        }
                        for (String waybillNo : waybillNoList) {
                            // For each sub-waybill this removes the local scan record for this
                            // dispatch and its place in the scan sequence, then updates its stock
                            // through PdaDispatchPlanWayBillDB, so local dispatch data matches the
                            // server's revocation.
                            PdaDispatchScanDB.deleteByDispatch2ScanNum(mDispatchInfo, waybillNo);
                        }
                        BusinessArrayList.mScanSequenceList.removeAll(waybillNoList);
                        // Records that dispatch data changed, so the back icon will return
                        // RESULT_OK.
                        isOperationFlag = true;
                        PdaDispatchPlanWayBillDB.updateBatchWaybillStock(waybillNoList,
                                mDispatchInfo, true, PacketWaybillActivity.this);
                        resetPacket();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("PacketWaybillActivity 包内子单管理 剔除扫描，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally { //按钮解锁
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });

    }


    /***
     * 重置包管理
     ****/
    private void resetPacket() {
        // With mPacketBagModel null, later sub-waybill scans demand a bag scan first.
        // refreshShowData(null) also zeroes both counters and empties mWaybillSet.
        mPacketBagModel = null;
        mWaybillInPacketBagList.clear();
        refreshShowData(null);
        mPacketWaybillAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onScan(String barCode) {
        try {
            // isScan is cleared here. Each branch then sets it back before returning, leaves that
            // to an asynchronous request's callback, or leaves it to a dialog handler.
            isScan = false;
            ScanSoundUtils.getInstance(this).playSound(ScanSound.SOUND_TYPE_SUCCESS);
            //解析扫描二维码
            if (RegexTool.isCollectBag(barCode)) {//判断是否为包条码
                //扫描包号
                if (mPacketBagModel != null && !mPacketBagModel.getBagNo().equals(barCode)) {
                    // A different bag while one is loaded is confirmed first, and the new barcode
                    // is the dialog payload so that dialogOnclick(1002) can load it. Rescanning
                    // the same bag skips the dialog, fetches its record again and keeps the local
                    // entries.
                    CustomDialog.showDialogDiyTwoMessage("当前包内子单管理未完成,切换后已扫数据无效，是否需要切换",
                            getString(R.string.confirm), getString(R.string.cancel), this, mResScan,
                            barCode);
                } else {
                    if (mDispatchInfo != null) {
                        // In dispatch mode only bags already scanned into this dispatch, as listed
                        // in BusinessArrayList.mScanPacketNoSequenceList, may be opened.
                        if (!BusinessArrayList.mScanPacketNoSequenceList.contains(barCode)) {
                            isScan = true;
                            ToastUtil.showToast(PacketWaybillActivity.this,
                                    String.format("%s 包号 在调度单内未有操作，请扫描与此调度单扫描过的包号",
                                            barCode));
                            return;
                        }
                    }
                    collectBagInfo(barCode);
                }
            } else if (RegexTool.isSonBill(barCode, this)) {//判断是否为子单条码
                if (mPacketBagModel == null) {
                    soundToastError("请先扫描包号");
                    isScan = true;
                    return;
                }
                // The duplicate check and the original-bag lookup both use the decoded number,
                // while the raw barcode is kept as the entry's scan data.
                String scanNoDecrypt = VerifyBarCodeUtils.getScanNoDecrypt(barCode);
                // Any local entry for this number, whether ADD or DEL, blocks a repeat. A
                // sub-waybill therefore cannot be both removed and re-added in one session from
                // here.
                if (isExist(scanNoDecrypt)) {
                    soundToastError("此子单已扫描，请勿重复扫描");
                    isScan = true;
                    return;
                }
                // A sub-waybill already in the bag's original list can only be a removal, and it
                // is recorded without a server check. Anything else is a candidate add.
                if (isExistInPacket(scanNoDecrypt)) {
                    operateWaybill(PacketWaybillOperateType.DEL.getValue(), scanNoDecrypt, barCode);
                } else {
                    // The capacity check runs before any add request, so a full bag never reaches
                    // the server. isScan stays false until the message is dismissed and
                    // dialogOnclick(int) receives mPacketMaxTotal.
                    if (checkMaxBagNum()) {
                        CustomDialog.showDialogDiyMessage(String.format("包内子单数已超过:%d，无法继续集包",
                                mPacketBagModel.getMaxBagNum()), getString(R.string.rational_btn), this
                                , mPacketMaxTotal);
                        soundToastError(null);
                        return;
                    }
                    // Dispatch mode only removes sub-waybills, so a number outside the original
                    // bag is refused instead of being queried.
                    if (mDispatchInfo != null) {
                        soundToastError(String.format("%s包内无此子单，不可做剔除操作",
                                mPacketBagModel.getBagNo()));
                        isScan = true;
                    } else {
                        queryStockWayBillSubExist(scanNoDecrypt, barCode);
                    }
                }
            } else {
                soundToastError("请输入或扫描正确的包号/子单号");
                isScan = true;
            }
        } catch (Exception e) {
            // Any unexpected error is logged and scanning is unlocked, so the scanner does not
            // stay stuck after a bad barcode.
            isScan = true;
            Log.e(String.format("PacketWaybillActivity 包内子单管理，扫描异常:%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
        }
    }


    //校验子单可集包
    private void queryStockWayBillSubExist(String waybillNo, String originWaybill) {
        String params;
        try {
            // This is the first of two chained server checks for an add. It confirms that the
            // sub-waybill exists and that its stock sits at the current organisation, and
            // checkCollectHewbInToBag then asks whether it may join this bag.
            showProgressDialog(getString(R.string.query_data_title));
            List<String> waybillNoList = new ArrayList<>();
            waybillNoList.add(waybillNo);
            OnlineWaybillSubStockReq onlineWaybillSubStockReq = new OnlineWaybillSubStockReq();
            onlineWaybillSubStockReq.setCurrentOrgCode(mOrgCode);
            onlineWaybillSubStockReq.setSubWaybillNoList(waybillNoList);
            params = JsonUtils.toJson(onlineWaybillSubStockReq);
        } catch (Exception e) {
            Log.e(String.format("PacketWaybillActivity 校验子单是否存在异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryStockWaybill,
                params, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            // The progress dialog is closed first because the chained
                            // checkCollectHewbInToBag opens its own.
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<List<WaybillSubStockResp>> responseBaseEntity =
                                    gson.fromJson(result, new TypeToken<ResponseBaseEntity<List<WaybillSubStockResp>>>() {
                                    }.getType());
                            if (responseBaseEntity.isSuccess()) {
                                List<WaybillSubStockResp> waybillSubStockRespList =
                                        responseBaseEntity.getResult();
                                if (waybillSubStockRespList == null || waybillSubStockRespList.size() == 0) {
                                    isScan = true;
                                    soundToastError(String.format("暂无查询到%s子单信息,请确认此子单是否存在", waybillNo));
                                } else {
                                    // Only the first element is read, since the request carried a
                                    // single number.
                                    WaybillSubStockResp waybillSubStockResp = waybillSubStockRespList.get(0);
                                    if (waybillSubStockResp.isHaveStockFlag()) {
                                        // From here on the server's sub-waybill number is used,
                                        // not the locally decoded one. It must resolve to a parent
                                        // waybill number, which operateWaybill needs for its
                                        // mWaybillSet check.
                                        String subWaybillNo = waybillSubStockResp.getSubWaybillNo();
                                        String actualWaybillNo = null;
                                        if (!TextUtils.isEmpty(subWaybillNo)) {
                                            actualWaybillNo = VerifyBarCodeUtils.getWaybillNo(subWaybillNo);
                                        }
                                        if (TextUtils.isEmpty(actualWaybillNo)) {
                                            isScan = true;
                                            soundToastError(String.format("暂无查询到%s子单信息,请确认此子单是否存在", subWaybillNo));
                                            return;
                                        }
                                        checkCollectHewbInToBag(subWaybillNo, originWaybill);
                                    } else {
                                        isScan = true;
                                        soundToastError(String.format("%s 子单的库存不在本操作站点", waybillNo));
                                    }
                                }
                            } else {
                                String msg = responseBaseEntity.getMsg();
                                if (msg == null || msg.length() == 0) {
                                    msg = result;
                                }
                                isScan = true;
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("PacketWaybillActivity 校验子单是否存在，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }

    private void checkCollectHewbInToBag(String waybillNo, String originWaybill) {
        String params;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            CheckPackagingBagReq checkPackagingBagReq = new CheckPackagingBagReq();
            // The server judges the add against this bag's number, status and type, together with
            // the sub-waybill and the operating organisation.
            checkPackagingBagReq.setBagNo(mPacketBagModel.getBagNo());
            checkPackagingBagReq.setBagStatus(mPacketBagModel.getBagStatus());
            checkPackagingBagReq.setBagType(mPacketBagModel.getBagType());
            checkPackagingBagReq.setHewbNo(waybillNo);
            checkPackagingBagReq.setSetByOrgCode(mOrgCode);
            checkPackagingBagReq.setOperateType(1);
            params = JsonUtils.toJson(checkPackagingBagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PacketWaybillActivity 包内子单管理，是否可集入包中 数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getCheckPackaging, params, new OkHttpResponseCallback() {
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
                    ResponseBaseEntity<Boolean> responseBaseEntity =
                            gson.fromJson(result, new TypeToken<ResponseBaseEntity<Boolean>>() {
                            }.getType());
                    if (responseBaseEntity.isSuccess()) { //子单可集入包中，做新增操作
                        // Scanning is unlocked before operateWaybill runs. It therefore stays
                        // unlocked even when operateWaybill opens the waybill-change dialog
                        // instead of adding.
                        isScan = true;
                        operateWaybill(PacketWaybillOperateType.ADD.getValue(), waybillNo, originWaybill);
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = result;
                        }
                        // A server-side capacity refusal is recognised by its message text and
                        // handled like the local check: the bag-full dialog is shown, and scanning
                        // stays locked until it is dismissed.
                        if (!TextUtils.isEmpty(msg) && msg.contains("包内子单数已超过")) {
                            soundToastError(null);
                            CustomDialog.showDialogDiyMessage(msg, getString(R.string.rational_btn), PacketWaybillActivity.this
                                    , mPacketMaxTotal);
                        } else {
                            soundToastError(msg);
                            isScan = true;
                        }
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("PacketWaybillActivity  包内子单管理是否可集入包中，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    //获取包信息
    private void collectBagInfo(String barCode) {
        showProgressDialog(getString(R.string.query_data_title));
        String paramsInfo;
        try {
            // Redraws the list before the lookup, so a clear made just before this call, as in
            // dialogOnclick(1002), is already visible while the request runs.
            mPacketWaybillAdapter.notifyDataSetChanged();
            BagReq bagReq = new BagReq();
            bagReq.setBagNo(barCode);
            paramsInfo = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PacketWaybillActivity 包内子单管理 数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInWaybillNoList, paramsInfo, new OkHttpResponseCallback() {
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
                    ResponseBaseEntity<PacketBagModel> responseBaseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        PacketBagModel packetBagModel = responseBaseEntity.getResult();
                        // Only a bag that passes checkPacketInfo replaces mPacketBagModel. A
                        // refused status leaves any previously loaded bag in place.
                        checkPacketInfo(packetBagModel);
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                        // A failed lookup drops the current bag and all local entries.
                        resetPacket();
                    }
                } catch (Exception e) {
                    Log.e(String.format("PacketWaybillActivity  包内子单管理根据包号在线获取包信息，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {  //按钮解锁
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }


    /**
     * 校验包是否可管理
     **/
    private void checkPacketInfo(PacketBagModel packetBagModel) {
        // Only PACK_FINISH is accepted. Unpacked, to-pack and packing bags get a message, and a
        // status matching none of the four leaves the screen unchanged without any message.
        if (PacketBagState.UN_PACK.getStatus() == packetBagModel.getBagStatus()) {
            soundToastError(String.format("当前包:%s,已拆包，不可管理包内子单", packetBagModel.getBagNo()));
            return;
        } else if (PacketBagState.PACK.getStatus() == packetBagModel.getBagStatus()) {
            ToastUtil.showToast(this, String.format("当前包号：%s,待集包，不可管理包内子单", packetBagModel.getBagNo()));
            return;
        } else if (PacketBagState.PACKING.getStatus() == packetBagModel.getBagStatus()) {
            ToastUtil.showToast(this, String.format("当前包号：%s,集包中，不可管理包内子单", packetBagModel.getBagNo()));
            return;
        } else if (PacketBagState.PACK_FINISH.getStatus() == packetBagModel.getBagStatus()) {
            mPacketBagModel = packetBagModel;
            refreshShowData(packetBagModel);
        }
    }


    /**
     * The parameter shadows the field of the same name, so this method reads only what it is
     * passed and never assigns mPacketBagModel. The non-null branch leaves the counters alone.
     */
    private void refreshShowData(PacketBagModel mPacketBagModel) {
        if (mPacketBagModel != null) {
            mPacketNoEt.setText(mPacketBagModel.getBagNo());
            mNextStationTv.setText(mPacketBagModel.getNextOrgName());
            mDestinationStationTv.setText(mPacketBagModel.getDispOrgName());
            mPacketTypeTv.setText(Common.getPacketTypeNameByValue(mPacketBagModel.getBagType()));
            // Recomputes mWaybillSet from the new bag's list and the current local entries.
            refreshWaybillNo(mPacketBagModel.getHewbNos());
        } else {
            mPacketNoEt.setText("");
            mNextStationTv.setText("");
            mDestinationStationTv.setText("");
            mPacketTypeTv.setText("");
            mScanAddNumTv.setText("0");
            mScanDelNumTv.setText("0");
            mWaybillSet.clear();
        }
    }


    /***
     * 刷新包关联运单
     ***/
    private void refreshWaybillNo(List<String> hewbNos) {
        // Builds the set of parent waybills the bag will hold once local entries apply: original
        // sub-waybills minus those marked DEL, plus those marked ADD. Example: with original A-1,
        // A-2, B-1, where getWaybillNo gives A, A and B, a DEL of B-1 plus an ADD of A-3 leaves
        // A-1 and A-2, so the set is {A}.
        List<String> waybillNoList = new ArrayList<>();
        if (hewbNos != null) {
            waybillNoList.addAll(hewbNos);
        }
        mWaybillSet.clear();
        // If the bag's original list is empty or null, the set stays empty even when ADD entries
        // exist, so operateWaybill accepts the next add from any waybill.
        if (waybillNoList.size() > 0) {
            for (PacketWaybillModel packetWaybillModel : mWaybillInPacketBagList) {
                String subWaybillNo = packetWaybillModel.getSubWaybillNo();
                if (packetWaybillModel.getOperateType() == PacketWaybillOperateType.DEL.getValue()) {
                    // Removes the first matching occurrence; original sub-waybills marked for
                    // deletion contribute no parent waybill.
                    waybillNoList.remove(subWaybillNo);
                } else {
                    String waybillNo = VerifyBarCodeUtils.getWaybillNo(subWaybillNo);
                    if (!mWaybillSet.contains(waybillNo)) {
                        mWaybillSet.add(waybillNo);
                    }
                }
            }
            //除去新增除任务内包内子单的剩余包内子单
            for (String waybill : waybillNoList) {
                String waybillNo = VerifyBarCodeUtils.getWaybillNo(waybill);
                if (!mWaybillSet.contains(waybillNo)) {
                    mWaybillSet.add(waybillNo);
                }
            }
        }
    }

    //判断是否存在本地操作过程中
    private boolean isExist(String waybillNo) {
        // Linear scan of every local entry, ADD and DEL alike, comparing sub-waybill numbers
        // exactly.
        boolean result = false;
        for (PacketWaybillModel packetWaybillModel : mWaybillInPacketBagList) {
            if (waybillNo.equals(packetWaybillModel.getSubWaybillNo())) {
                result = true;
                break;
            }
        }
        return result;
    }

    //判断是否是原包内子单
    private boolean isExistInPacket(String waybillNo) {
        // Reads mPacketBagModel without a null check. onScan calls this only after confirming a
        // bag is loaded.
        List<String> hewbNos = mPacketBagModel.getHewbNos();
        if (hewbNos != null && hewbNos.size() > 0) {
            boolean result = false;
            for (String hewbNo : hewbNos) {
                if (waybillNo.equals(hewbNo)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
        return false;
    }


    //操作运单
    private void operateWaybill(int operateType, String waybillNo, String originWaybill) {
        // For adds, the parent waybill must match one the bag already holds. When the set is
        // empty, the first add defines it. A mismatch asks whether to finish: yes uploads the
        // existing entries without this scan, and no adds it anyway through dialogCancel(17).
        if (operateType == PacketWaybillOperateType.ADD.getValue()) {
            String actualWaybillNo = VerifyBarCodeUtils.getWaybillNo(waybillNo);
            if (mWaybillSet.size() > 0 && !mWaybillSet.contains(actualWaybillNo)) {
                CustomDialog.showDialogDiyTwoMessage("扫描运单发生变更，是否结束包内子单管理?",
                        getString(R.string.yes_title), getString(R.string.no_title), this,
                        mFinishPacket, originWaybill);
                return;
            } else {
                if (!mWaybillSet.contains(actualWaybillNo)) {
                    mWaybillSet.add(actualWaybillNo);
                }
            }
        }
        showPacketWaybill(operateType, waybillNo, originWaybill);
        if (operateType == PacketWaybillOperateType.DEL.getValue()) {
            // A removal may take out the last sub-waybill of a parent waybill, so the set is
            // rebuilt after the entry is appended.
            refreshWaybillNo(mPacketBagModel.getHewbNos());
        }
    }

    private void showPacketWaybill(int operateType, String waybillNo, String originWaybill) {
        // Appends one local entry with the server-clock time and the raw scan, then unlocks
        // scanning and recounts, so both the ADD and DEL paths end here.
        PacketWaybillModel packetWaybillModel = new PacketWaybillModel();
        packetWaybillModel.setSubWaybillNo(waybillNo);
        packetWaybillModel.setOperateType(operateType);
        packetWaybillModel.setScanTime(SystemClockUtils.getInstance().getServerTime());
        packetWaybillModel.setScanData(originWaybill);
        mWaybillInPacketBagList.add(packetWaybillModel);
        mPacketWaybillAdapter.notifyDataSetChanged();
        isScan = true;
        refreshScanCount();
    }

    /***刷新扫描数据****/
    private void refreshScanCount() {
        // Counts are rebuilt from the whole list on each call rather than adjusted incrementally.
        // An entry whose type is neither ADD nor DEL is counted in neither.
        int addNum = 0;
        int delNum = 0;
        for (PacketWaybillModel packetWaybillModel : mWaybillInPacketBagList) {
            if (packetWaybillModel.getOperateType() == PacketWaybillOperateType.ADD.getValue()) {
                addNum++;
            } else if (packetWaybillModel.getOperateType() == PacketWaybillOperateType.DEL.getValue()) {
                delNum++;
            }
        }
        mScanDelNumTv.setText(String.valueOf(delNum));
        mScanAddNumTv.setText(String.valueOf(addNum));
    }

    @Override
    public void dialogCancel(int type, Object obj) {
        switch (type) {
            // The literal matches mResScan. Cancelling the bag switch keeps the current bag and
            // its entries and only unlocks scanning.
            case 1002:
                isScan = true;
                break;
            case 17:
                // The user chose to continue, so the raw barcode is decoded again with
                // getScanNoDecrypt. The entry therefore holds the locally decoded number rather
                // than the server-returned one used on the normal add path. Its waybill joins
                // mWaybillSet, so further scans from it pass the check.
                String originWaybill = (String) obj;
                String barCode = VerifyBarCodeUtils.getScanNoDecrypt(originWaybill);
                String actualWaybillNo = VerifyBarCodeUtils.getWaybillNo(barCode);
                if (!mWaybillSet.contains(actualWaybillNo)) {
                    mWaybillSet.add(actualWaybillNo);
                }
                showPacketWaybill(PacketWaybillOperateType.ADD.getValue(), barCode, originWaybill);
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int type, Object obj) {
        switch (type) {
            case 1002: //重新扫描
                // The same dispatch-membership rule as in onScan is applied again. The set and the
                // list are cleared before loading, while mPacketBagModel is replaced only if the
                // new bag passes checkPacketInfo.
                String barCode = (String) obj;
                if (mDispatchInfo != null) {
                    if (!BusinessArrayList.mScanPacketNoSequenceList.contains(barCode)) {
                        isScan = true;
                        ToastUtil.showToast(PacketWaybillActivity.this,
                                String.format("%s 包号 在调度单内未有操作，请扫描与此调度单扫描过的包号",
                                        barCode));
                        return;
                    }
                }
                mWaybillSet.clear();
                mWaybillInPacketBagList.clear();
                mPacketWaybillAdapter.notifyDataSetChanged();
                collectBagInfo(barCode);
                break;
            case 17: //是否结束包内子单管理
                // The literal matches mFinishPacket. Finishing uploads the entries already
                // collected, so the scan that triggered the dialog is not included.
                if (mDispatchInfo == null) {
                    uploadBatchHewb();
                } else {
                    uploadBatchRemoveHewb();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int type) {
        // mPacketMaxTotal is the only single-argument dialog type that unlocks scanning here,
        // ending the lock left by the bag-full paths in onScan and checkCollectHewbInToBag.
        super.dialogOnclick(type);
        if (type == mPacketMaxTotal) {
            isScan = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // On return from the repeal screen, counters, list view and waybill set are recomputed
            // from the shared list. The result Intent's data is not read.
            if (requestCode == mRepealScan) { //撤销扫描返回
                refreshScanCount();
                mPacketWaybillAdapter.notifyDataSetChanged();
                if (mPacketBagModel != null) {
                    refreshWaybillNo(mPacketBagModel.getHewbNos());
                }
            }
        }
    }

    /**
     * 校验包内子单数不能超过最大值
     **/
    private boolean checkMaxBagNum() {
        // Every non-ADD entry counts as a removal. Example: maximum 10, original 8, adds 3,
        // removals 1 gives 8 + 3 - 1 = 10, which reaches the maximum, so the next add is refused.
        int addNum = 0, delNum = 0;
        for (PacketWaybillModel packetWaybillModel : mWaybillInPacketBagList) {
            if (packetWaybillModel.getOperateType() == PacketWaybillOperateType.ADD.getValue()) {
                addNum++;
            } else {
                delNum++;
            }
        }
        List<String> hwbNos = mPacketBagModel.getHewbNos();
        return addNum + (hwbNos != null ? hwbNos.size() : 0) - delNum >= mPacketBagModel.getMaxBagNum();
    }

    /***
     * 开启撤销扫描界面
     ******/
    private void startRepealScan() {
        // In bag mode mDispatchInfo is null, so "planInfo" is put as null. The request code
        // mRepealScan is matched in onActivityResult.
        Intent intent = new Intent(this, RepealPacketScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivityForResult(intent, mRepealScan);
    }


    @Override
    protected int contentViewId() {
        // Layout that supplies every view id looked up in initView and initViewListener.
        return R.layout.activity_packet_waybill;
    }


}
