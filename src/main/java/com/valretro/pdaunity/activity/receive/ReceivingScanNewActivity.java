/*
 * Runs a pickup-scanning screen: each scanned or typed number is checked locally, looked up on the
 * server and, if accepted, added to the front of a list of at most 50 entries that is uploaded as
 * one batch. A waybill is added at once, while an order first goes through an order-state check
 * and, for cold-chain orders, a coolant configuration returned by ReceivingCoolantsActivity; once
 * added, a conversion request runs in the background. Three shared collections move together: the
 * scan list, a set of duplicate-check keys, and a map of orders whose conversion has not yet
 * succeeded, which blocks submitting. The flag isScan is cleared while a request or dialog is
 * pending and set again on every completion path, and the query button reads input only while it
 * is set. Submitting uploads the list, reports failed order items in a second request, then drops
 * entries the server accepted, leaving failures on screen.
 */
package com.valretro.pdaunity.activity.receive;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.receive.adapter.ReceivingScanAdapter;
import com.valretro.pdaunity.activity.receive.entity.DirectDeliveryEnum;
import com.valretro.pdaunity.activity.receive.entity.OrderConvertWaybill;
import com.valretro.pdaunity.activity.receive.entity.OrderConvertWaybillResult;
import com.valretro.pdaunity.activity.receive.entity.ReceivingCoolants;
import com.valretro.pdaunity.activity.receive.entity.ReceivingWaybill;
import com.valretro.pdaunity.activity.receive.entity.RefrigerantPackaging;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TemperatureRangeEnum;
import com.valretro.pdaunity.model.receiving.ReceivingUpload;
import com.valretro.pdaunity.model.receiving.ReceivingUploadItemResp;
import com.valretro.pdaunity.model.receiving.ReceivingUploadResp;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 揽收扫描
 */
public class ReceivingScanNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult and flags handed to CustomDialog and returned
     * through dialogOnclick or dialogCancel; the code compares them only with each other, so they
     * just need to be distinct.
     */
    private final int mCoolantsReq = 10001;
    private final int mDelReceivingReq = 10002;
    private final int mSetReceivingCoolants = 10003;
    private final int mSubmitReq = 10004;
    private final int mTotalTitle = 10005;
    private final int mBackFinish = 10006;
    /**
     * Value of isOrderOrWaybill that marks an order rather than a waybill, both on a queried
     * record and on an upload error item.
     */
    private final String mOrder = "ORDER";
    /**
     * Batch limit checked in onScan: with 50 entries already listed, the next scan is refused
     * before any lookup.
     */
    private final int mUploadTotal = 50;

    private RecyclerView mScanRecordRV;
    private TextView mScanPieceTv;

    private EditText mWaybillNoEt;

    /**
     * Newest scan first, because showReceivingRecord uses addFirst; given to the adapter, so each
     * change here is followed by notifyDataSetChanged.
     */
    private LinkedList<ReceivingWaybill> mReceivingScanList;
    /**
     * Duplicate-check keys: the master number when the master itself was scanned, otherwise the
     * displayed child number, as chosen in showReceivingRecord.
     */
    private Set<String> mScanDataSet;
    /**
     * Orders, keyed by ewbNo, that were added to the list but whose conversion has not succeeded
     * yet; while it is not empty, checkSubmit refuses to upload.
     */
    private Map<String, ReceivingWaybill> mOrderConvertWaybillMap;
    private ReceivingScanAdapter mReceivingAdapter;
    /**
     * Stays null until the configuration screen returns RESULT_OK, which decides which branch
     * checkWaybill takes for cold-chain orders.
     */
    private ReceivingCoolants mReceivingCoolants; // 冷冻品配置
    private TextView mRecipientNameTv;
    /**
     * Holds the cold-chain order while the configuration screen is open, so onActivityResult can
     * apply the chosen settings to it and continue.
     */
    private ReceivingWaybill mWaitCoolantsReceivingWaybill;


    @Override
    protected int contentViewId() {
        return R.layout.activity_receiving_scan_new;
    }

    @Override
    protected void afterView() {
        super.afterView();
        initData();
        initView();
        initViewListener();
    }

    private void initData() {
        mReceivingScanList = new LinkedList<>();
        mScanDataSet = new HashSet<>();
        mOrderConvertWaybillMap = new HashMap<>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", getString(R.string.receiving_scan_coolants_title), getResources().getString(R.string.scan_receiving));
        mWaybillNoEt = findViewById(R.id.activity_receiving_scan_new_waybill_no_et);
        mRecipientNameTv = findViewById(R.id.activity_receiving_scan_new_recipient_name_tv);
        mScanPieceTv = findViewById(R.id.activity_receiving_scan_new_piece_tv);
        mScanRecordRV = findViewById(R.id.activity_receiving_scan_new_record_recycler_view);

        mRecipientNameTv.setText(mLoginName);
        // A click on a list row asks to confirm its deletion; the row position travels as the
        // dialog object and comes back in dialogOnclick(int, Object).
        mReceivingAdapter = new ReceivingScanAdapter(this, mReceivingScanList, new ViewClickListener() {
            @Override
            public void onClickListener(int adapterPosition) {
                ReceivingWaybill receivingWaybill = mReceivingAdapter.getItem(adapterPosition);
                if (receivingWaybill == null) {
                    return;
                }
                // Scanning stays off while the delete dialog is open; both the confirm and the
                // cancel handler switch it back on.
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage(String.format("是否确认删除%s扫描信息", receivingWaybill.getShowScanData()),
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        ReceivingScanNewActivity.this, mDelReceivingReq, adapterPosition);
            }
        });
        mScanRecordRV.setAdapter(mReceivingAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_receiving_scan_new_cancel_btn).setOnClickListener(this);
        findViewById(R.id.activity_receiving_scan_new_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_receiving_scan_new_query_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back arrow and cancel button share the exit path, and the title-bar text opens the
        // coolant configuration with the current settings.
        switch (v.getId()) {
            case R.id.top_back_iv:
            case R.id.activity_receiving_scan_new_cancel_btn: {
                backFinish();
                break;
            }
            case R.id.activity_receiving_scan_new_submit_btn: {
                checkSubmit();
                break;
            }
            case R.id.top_right_tv: {
                jumpCoolants(mReceivingCoolants,
                        mCoolantsReq);
                break;
            }
            case R.id.activity_receiving_scan_new_query_btn: {
                // Typed input is ignored while a lookup or dialog is pending, so one number cannot
                // be sent twice.
                if (isScan) {
                    String data = mWaybillNoEt.getText().toString().trim();
                    onScan(data);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 扫描或手工输入扫描条码查询运单
     */
    @Override
    protected void onScan(String data) {
        // Handles scanned or manually entered numbers; every early return below sets isScan back
        // to true, and the path into queryWaybill leaves that to its callbacks.
        super.onScan(data);
        Log.i(String.format("扫描数据：%s", data));
        isScan = false;
        if (mReceivingScanList.size() >= mUploadTotal) {
            soundToastError(String.format("一次最多扫描%d单,请提交后在扫描~", mUploadTotal));
            isScan = true;
            return;
        }
        // A number must match at least one of the master, child or back-bill patterns; only a
        // child number is decoded into the ewbNo used for the duplicate check and the lookup.
        boolean isMasterNo = RegexTool.isMasterBill(data, this);
        boolean isSonNo = RegexTool.isSonBill(data, this);
        boolean isVirtualNo = RegexTool.isBackBill(data, this);

        if (!isMasterNo && !isVirtualNo && !isSonNo) {
            isScan = true;
            soundToastError("请输入或扫描正确的单号");
            return;
        }

        String ewbNo;
        if (isSonNo) {
            ewbNo = VerifyBarCodeUtils.getScanNoDecrypt(data);
        } else {
            ewbNo = data;
        }

        // Early duplicate check on the decoded number before any network call; checkWaybill
        // repeats it with the numbers the server returns.
        if (mScanDataSet.contains(ewbNo)) {
            isScan = true;
            soundToastError(String.format("%s单已扫描，请勿重复扫描", ewbNo));
            return;
        }
        // Both forms go on: ewbNo for the request and the raw input, which later becomes the
        // record's scanData.
        queryWaybill(ewbNo, data);
    }

    /**
     * Builds the lookup body from the number plus operator, organisation and device fields; if
     * building the JSON fails, the scan is dropped and scanning is re-enabled.
     */
    private void queryWaybill(final String ewbNo, final String scanData) {
        String requestJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            JSONObject param = new JSONObject();
            param.put("ewbNo", ewbNo);
            param.put("scanOperatorNo", mLoginCode);
            param.put("scanOperatorName", mLoginName);
            param.put("currentOrgCode", mOrgCode);
            param.put("currentOrgName", mOrgName);
            param.put("scanEquipment", mMobileSN);
            requestJson = param.toString();
        } catch (JSONException e) {
            Log.e(String.format("ReceivingScanNewActivity 获取运单信息 数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        // Asynchronous POST; on failure the server message is shown and scanning resumes, on
        // success the parsed record goes to checkWaybill.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getReceivingWayBill, requestJson, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    // Parsed with the same minute-precision date format used by every response
                    // parser in this class.
                    ResponseBaseEntity<ReceivingWaybill> receivingWaybillResult = gson.fromJson(jsonResult, mReceivingWaybillType);
                    if (receivingWaybillResult.isSuccess()) {
                        ReceivingWaybill receivingWaybill = receivingWaybillResult.getResult();
                        checkWaybill(receivingWaybill, ewbNo, scanData);
                    } else {
                        isScan = true;
                        String errorMsg = receivingWaybillResult.getMsg();
                        // An empty error message falls back to showing the raw response text, so
                        // the user always gets some feedback.
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = jsonResult;
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("ReceivingScanNewActivity 获取运单信息，数据解析失败:%s", e.toString()));
                }
            }
        });

    }

    /**
     * TypeToken keeps the generic ResponseBaseEntity<ReceivingWaybill> type so Gson can fill in
     * getResult; built once per activity.
     */
    private Type mReceivingWaybillType = new TypeToken<ResponseBaseEntity<ReceivingWaybill>>() {
    }.getType();

    /**
     * Validates the server record against the current list, fills in display and scan fields, then
     * picks the path: waybills are added at once, orders go through the state check, and
     * cold-chain orders may first open the configuration screen.
     */
    private void checkWaybill(ReceivingWaybill receivingWaybill, final String ewbNo, final String scanData) {
        if (receivingWaybill == null) {
            isScan = true;
            soundToastError(String.format("%s 暂未查询到运单信息", ewbNo));
            return;
        }

        // scanData is the number as the server reports it (a child number when a child was
        // scanned) and ewbNo is its master.
        String scanDataWaybillNo = receivingWaybill.getScanData();
        String waybillNo = receivingWaybill.getEwbNo();
        // 主单已扫描
        if (mScanDataSet.contains(waybillNo)) {
            isScan = true;
            soundToastError(String.format("%s子单已存在列表主单%s内，请勿重复扫描!", scanDataWaybillNo, waybillNo));
            return;
        }
        // 子单已扫描
        if (mScanDataSet.contains(scanDataWaybillNo)) {
            isScan = true;
            soundToastError(String.format("%s 子单已扫描，请勿重复扫描!", scanDataWaybillNo));
            return;
        }
        // 列表中已存在该主单下的单据
        if (checkWaybillMaster(waybillNo)) {
            isScan = true;
            soundToastError(String.format("%s主单下的子单已扫描，请勿扫描主单!", waybillNo));
            return;
        }
        String productTypeCode = receivingWaybill.getProductTypeCode();
        String refrigerantPackaging = receivingWaybill.getRefrigerantPackaging();
        String isOrderOrWaybill = receivingWaybill.getIsOrderOrWaybill();

        // The packaging field arrives as a JSON string; it is parsed into a list that
        // orderConvertWaybill later sends with the conversion request.
        if (!TextUtils.isEmpty(refrigerantPackaging)) {
            List<RefrigerantPackaging> refrigerantPackagings = JsonUtils.toList(refrigerantPackaging, RefrigerantPackaging.class);
            receivingWaybill.setRefrigerantPackagings(refrigerantPackagings);
        }
        String deliverType = receivingWaybill.getDeliverType();
        // Records that the server already supplied a delivery type.
        if (!TextUtils.isEmpty(deliverType)) {
            receivingWaybill.setInitDeliverType(true);
        }
        // The server's number becomes the display label, while scanData is overwritten with the
        // raw input kept from onScan.
        receivingWaybill.setScanTime(DateUtils.getDateTime(new Date()));
        // 设置扫描运单标签
        receivingWaybill.setShowScanData(receivingWaybill.getScanData());
        // 设置原始扫描单号
        receivingWaybill.setScanData(scanData);
        // Cleared on each scan so a configuration result cannot be applied to an order from an
        // earlier scan.
        mWaitCoolantsReceivingWaybill = null;
        // Only records marked as orders need the state check and conversion; anything else is
        // treated as a waybill.
        if (mOrder.equals(isOrderOrWaybill)) {
            //订单冷冻品揽收
            if (ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(productTypeCode)) {
                // Cold-chain orders start as not converted; orderConvertWaybill's success callback
                // sets this to true.
                receivingWaybill.setConvertState(false);
                if (mReceivingCoolants != null) {
                    // mDirect and mTemperateRange are compared with equals below, so these
                    // settings are expected to be filled whenever a configuration exists.
                    String mDirect = mReceivingCoolants.getDirectDelivery();
                    String mTemperateRange = mReceivingCoolants.getTemperatureRangeCode();
                    // 配置为覆盖时，以当前配置为准
                    if (!TextUtils.isEmpty(mReceivingCoolants.getCoverFlag())) {
                        // Cover mode: the current settings replace whatever the server record
                        // carried, without asking the user again.
                        receivingWaybill.setServiceTags(mDirect);
                        receivingWaybill.setTemperatureRangeCode(mTemperateRange);
                        receivingWaybill.setTemperatureRangeName(mReceivingCoolants.getTemperatureRangeName());
                        // 检测订单状态并转单
                        checkOrderConvertWaybill(receivingWaybill);
                    } else {
                        //判断若分次扫描后与之前配置一致不做过多操作
                        if (mDirect.equals(receivingWaybill.getServiceTags()) && mTemperateRange.equals(receivingWaybill.getTemperatureRangeCode())) {
                            // Settings already match the current configuration, for example when
                            // another piece of the same order is scanned, so no screen is shown.
                            checkOrderConvertWaybill(receivingWaybill);
                        } else {
                            // 跳转冷冻品配置
                            ReceivingCoolants mCoolants = new ReceivingCoolants();
                            mCoolants.setDirectDelivery(receivingWaybill.getServiceTags());
                            mCoolants.setTemperatureRangeCode(receivingWaybill.getTemperatureRangeCode());
                            mWaitCoolantsReceivingWaybill = receivingWaybill;
                            jumpCoolants(mCoolants, mSetReceivingCoolants);
                        }
                    }
                } else {
                    // 跳转冷冻品配置，原单已有部分冷冻配置时作为默认值
                    String temperatureRangeCode = receivingWaybill.getTemperatureRangeCode();
                    String serviceTags = receivingWaybill.getServiceTags();
                    // With both values present the order goes straight to the state check; with
                    // one present it is used as the preset; with both empty null is passed, so
                    // jumpCoolants builds the defaults.
                    if (TextUtils.isEmpty(temperatureRangeCode) || TextUtils.isEmpty(serviceTags)) {
                        ReceivingCoolants mCoolants = null;
                        if (!TextUtils.isEmpty(temperatureRangeCode) || !TextUtils.isEmpty(serviceTags)){
                            mCoolants = new ReceivingCoolants();
                            mCoolants.setDirectDelivery(serviceTags);
                            mCoolants.setTemperatureRangeCode(temperatureRangeCode);
                        }
                        mWaitCoolantsReceivingWaybill = receivingWaybill;
                        jumpCoolants(mCoolants, mSetReceivingCoolants);
                    } else {
                        checkOrderConvertWaybill(receivingWaybill);
                    }
                }
            } else {
                //订单非冷冻品揽收
                checkOrderConvertWaybill(receivingWaybill);
            }
        } else {
            //运单揽收
            receivingWaybill.setConvertState(true);
            showReceivingRecord(receivingWaybill);
        }
    }

    /**
     * 检测列表中是否已存在该运单号的单据
     */
    private boolean checkWaybillMaster(String waybillNo) {
        // Linear search by master number; the list holds at most 50 entries.
        for (ReceivingWaybill mReceiving : mReceivingScanList) {
            if (waybillNo.equals(mReceiving.getEwbNo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds an accepted record at the front, records its duplicate key, re-enables scanning and
     * updates the count label.
     */
    private void showReceivingRecord(ReceivingWaybill mReceiving) {
        mReceivingScanList.addFirst(mReceiving);
        mReceivingAdapter.notifyDataSetChanged();
        soundSucceed();
        String mEwbNo = mReceiving.getEwbNo();
        String mShowScanData = mReceiving.getShowScanData();
        // 母单与扫描单号相同时记录母单，否则记录扫描单号
        if (mEwbNo.equals(mShowScanData)) {
            mScanDataSet.add(mEwbNo);
        } else {
            mScanDataSet.add(mShowScanData);
        }
        isScan = true;
        int total = mReceivingScanList.size();
        mScanPieceTv.setText(String.format("%d", total));
    }

    /**
     * Confirm handler for the flag-only dialogs: submit starts the upload, the failure notice
     * refreshes the list and restores scanning, and the exit dialog closes the screen.
     */
    @Override
    public void dialogOnclick(int flag) {
        if (flag == mSubmitReq) {
            uploadReceivingScanRecord();
        } else if (flag == mTotalTitle) {
            mReceivingAdapter.notifyDataSetChanged();
            isScan = true;
        } else if (flag == mBackFinish) {
            finish();
        }
    }

    @Override
    public void dialogOnclick(int flag, Object obj) {
        // Delete confirmation; the position comes back as the boxed int passed when the dialog was
        // shown.
        if (flag == mDelReceivingReq) {
            int adapterPosition = (int) obj;
            // The entry is read before removal so its duplicate key and pending conversion can be
            // cleared after.
            ReceivingWaybill receivingWaybill = mReceivingAdapter.getItem(adapterPosition);
            mReceivingScanList.remove(adapterPosition);
            mReceivingAdapter.notifyDataSetChanged();
            // Removes the same key showReceivingRecord stored: for a master scan showScanData
            // equals ewbNo, so one remove covers both cases.
            mScanDataSet.remove(receivingWaybill.getShowScanData());
            // Dropping the pending conversion is what lets a failed order stop blocking submit.
            mOrderConvertWaybillMap.remove(receivingWaybill.getEwbNo());
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int flag) {
        if (flag == mSubmitReq) {
            isScan = true;
        } else if (flag == mBackFinish) {
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int flag, Object obj) {
        // Cancelling a delete keeps the row and restores scanning.
        if (flag == mDelReceivingReq) {
            isScan = true;
        }
    }

    // 跳转冷冻品管理
    private void jumpCoolants(ReceivingCoolants mCoolants, int flag) {
        Intent jumpActivity = new Intent(this, ReceivingCoolantsActivity.class);
        // Without a preset, the defaults are cover mode set, completion cleared, freeze
        // temperature range and no direct delivery.
        if (mCoolants == null) {
            mCoolants = new ReceivingCoolants();
            mCoolants.setCoverFlag("coverFlag");
            mCoolants.setCompleteFlag("");
            mCoolants.setTemperatureRangeCode(TemperatureRangeEnum.FREEZE.getValue());
            mCoolants.setTemperatureRangeName(TemperatureRangeEnum.FREEZE.getName());
            mCoolants.setDirectDelivery(DirectDeliveryEnum.NO_DIRECT_DELIVERY.getValue());
        }
        jumpActivity.putExtra("config", mCoolants);
        startActivityForResult(jumpActivity, flag);
        // Scanning is re-enabled right after launching, not when the result arrives.
        isScan = true;
    }

    /**
     * Leaves at once when nothing is listed; otherwise asks first, and the mBackFinish confirm
     * handler then calls finish.
     */
    private void backFinish() {
        isScan = false;
        if (mReceivingScanList.isEmpty()) {
            finish();
        } else {
            CustomDialog.showDialogDiyTwoMessage("存在未提交的扫描数据，确认退出？",
                    getString(R.string.confirm),
                    getString(R.string.cancel),
                    this, mBackFinish);
        }
    }

    /**
     * Refuses an empty list and any list holding an order whose conversion has not succeeded; the
     * user must delete such rows before the confirm dialog is shown.
     */
    private void checkSubmit() {
        isScan = false;
        if (mReceivingScanList.isEmpty()) {
            isScan = true;
            soundToastError("暂无扫描信息");
        } else {
            if (!mOrderConvertWaybillMap.isEmpty()) {
                isScan = true;
                soundToastError("存在转单失败扫描信息，请剔除");
            } else {
                CustomDialog.showDialogDiyTwoMessage("是否确认提交",
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        this,
                        mSubmitReq);
            }
        }
    }

    /**
     * Sends the whole list with operator, organisation and device fields; a serialization failure
     * aborts before any request and re-enables scanning.
     */
    private void uploadReceivingScanRecord() {
        String requestJson;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            ReceivingUpload mResult = new ReceivingUpload();
            mResult.setEwbNoList(mReceivingScanList);
            mResult.setCurrentOrgCode(mOrgCode);
            mResult.setCurrentOrgName(mOrgName);
            mResult.setScanOperatorNo(mLoginCode);
            mResult.setScanOperatorName(mLoginName);
            mResult.setScanEquipment(mMobileSN);
            mResult.setTransferFlag(false);
            requestJson = JsonUtils.toJson(mResult);
        } catch (Exception e) {
            Log.e(String.format("ReceivingScanNewActivity 扫描记录上传，数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        // The response splits items into success and error lists; the local list is only changed
        // after a successful response.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadReceiveScan, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<ReceivingUploadResp> receivingWaybillResult = gson.fromJson(jsonResult, new TypeToken<ResponseBaseEntity<ReceivingUploadResp>>() {
                    }.getType());
                    if (receivingWaybillResult.isSuccess()) {
                       ReceivingUploadResp result = receivingWaybillResult.getResult();
                        List<ReceivingUploadItemResp> errorList = result.getErrorList();
                        // A clean result clears all three collections together, so no duplicate
                        // key or pending order outlives its row.
                        if (errorList == null || errorList.isEmpty()) {
                            mReceivingScanList.clear();
                            mScanDataSet.clear();
                            mOrderConvertWaybillMap.clear();
                            mReceivingAdapter.notifyDataSetChanged();
                            isScan = true;
                            soundSucceed();
                            //更新扫描条数
                            refreshScanDataCount();
                            return;
                        }
                        // Only error items flagged as orders are reported back to the server;
                        // waybill errors simply stay in the list.
                        List<ReceivingUploadItemResp> errorListResult = new ArrayList<>();
                        for (ReceivingUploadItemResp receivingUploadItemResp : errorList) {
                            if (mOrder.equals(receivingUploadItemResp.getIsOrderOrWaybill())) {
                                errorListResult.add(receivingUploadItemResp);
                            }
                        }
                        List<ReceivingUploadItemResp> successList = result.getSuccessList();
                        // When order errors exist, removal of successes waits until the second
                        // request succeeds; otherwise it happens now.
                        if (!errorListResult.isEmpty()) {
                            uploadReceivingOrderScanRecord(errorListResult, successList);
                        } else {
                            filterSuccessWaybill(successList);

                            //更新扫描条数
                            refreshScanDataCount();

                            // Anything still listed is a failed item, so a notice is shown and
                            // scanning resumes only once it is acknowledged through mTotalTitle.
                            if (mReceivingScanList.size() > 0) {
                                isScan = false;
                                soundError();
                                CustomDialog.showDialogDiyMessage("本次收件存在收件失败运单信息",
                                        getString(R.string.rational_btn),
                                        ReceivingScanNewActivity.this,
                                        mTotalTitle);
                            } else {
                                isScan = true;
                            }
                        }
                    } else {
                        // A rejected batch leaves the list untouched, so the user can retry the
                        // same entries.
                        String errorMsg = receivingWaybillResult.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = jsonResult;
                        }
                        soundToastError(errorMsg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("ReceivingScanNewActivity 扫描记录上传，返回数据解析失败:%s", e.toString()));
                }
            }
        });
    }

    /**
     * Posts the failed order items from the upload response; only after it succeeds are the
     * earlier successes removed, followed by the same failure notice as the single-request path.
     */
    private void uploadReceivingOrderScanRecord(List<ReceivingUploadItemResp> receivingUploadItemRespList, List<ReceivingUploadItemResp> successList) {
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            json = JsonUtils.toJson(receivingUploadItemRespList);
        } catch (Exception e) {
            Log.e(String.format("ReceivingScanNewActivity 收件扫描上传失败数据上传，数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        // successList is captured by the callback, so it refers to the first upload's response,
        // not to this request's.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.updateRecordOrderErrorMsg, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Boolean> receivingWaybillResult = gson.fromJson(jsonResult, new TypeToken<ResponseBaseEntity<Boolean>>() {}.getType());
                    if (receivingWaybillResult.isSuccess()) {
                        Boolean result = receivingWaybillResult.getResult();
                        filterSuccessWaybill(successList);

                        //更新扫描条数
                        refreshScanDataCount();

                        if (mReceivingScanList.size() > 0) {
                            isScan = false;
                            soundError();
                            CustomDialog.showDialogDiyMessage("本次收件存在收件失败运单信息",
                                    getString(R.string.rational_btn),
                                    ReceivingScanNewActivity.this,
                                    mTotalTitle);
                        } else {
                            isScan = true;
                        }
                    } else {
                        isScan = true;
                        String errorMsg = receivingWaybillResult.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = jsonResult;
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("ReceivingScanNewActivity 收件扫描上传失败数据上传，返回数据解析失败:%s", e.toString()));
                }
            }
        });
    }

    // 处理上传成功运单信息
    private void filterSuccessWaybill(List<ReceivingUploadItemResp> successList) {
        // For each accepted number, removes every listed entry whose master matches it, along with
        // its duplicate keys. Example: success M removes rows C1 and C2 with master M and drops M,
        // C1 and C2 from the set.
        for (ReceivingUploadItemResp mSuccess : successList) {
            String waybillNo = mSuccess.getWaybillNo();
            // 要删除的单据对应实体
            List<ReceivingWaybill> removeList = new ArrayList<>();
            for (ReceivingWaybill mReceiving : mReceivingScanList) {
                String ewbNo = mReceiving.getEwbNo();
                if (!TextUtils.isEmpty(ewbNo) && ewbNo.equals(waybillNo)) {
                    removeList.add(mReceiving);
                    mScanDataSet.remove(waybillNo);
                    mScanDataSet.remove(mReceiving.getShowScanData());
                }
            }
            mReceivingScanList.removeAll(removeList);
        }
    }

    /**
     * Same count update as showReceivingRecord, used after removals.
     */
    private void refreshScanDataCount() {
        int total = mReceivingScanList.size();
        mScanPieceTv.setText(String.format("%d", total));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == mCoolantsReq) {
            // Title-bar path: only replaces the current configuration used by later cold-chain
            // scans.
            mReceivingCoolants = (ReceivingCoolants) data.getSerializableExtra("source");
        } else if (requestCode == mSetReceivingCoolants) {
            // Scan path: the returned settings become the current configuration and are also
            // written onto the waiting order before it continues to the state check.
            mReceivingCoolants = (ReceivingCoolants) data.getSerializableExtra("source");
            if (mWaitCoolantsReceivingWaybill == null) {
                return;
            }
            String mDirect = mReceivingCoolants.getDirectDelivery();
            String mTemperateRange = mReceivingCoolants.getTemperatureRangeCode();
            String mTemperateName = mReceivingCoolants.getTemperatureRangeName();
            // 设置冷冻品配置
            mWaitCoolantsReceivingWaybill.setServiceTags(mDirect);
            mWaitCoolantsReceivingWaybill.setTemperatureRangeCode(mTemperateRange);
            mWaitCoolantsReceivingWaybill.setTemperatureRangeName(mTemperateName);
            checkOrderConvertWaybill(mWaitCoolantsReceivingWaybill);
        }
    }

    /**
     * Asks the server whether the order may be collected; on success the order is listed and its
     * conversion starts, on refusal an error is shown and nothing is added.
     */
    private void checkOrderConvertWaybill(ReceivingWaybill receivingWaybill) {
        Map<String, Object> requestMap;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            requestMap = new HashMap<>();
            requestMap.put("ewbNo", receivingWaybill.getEwbNo());
        } catch (Exception e) {
            Log.e(String.format("ReceivingScanNewActivity 收件扫描检测订单状态，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        // The finally block below hides the progress dialog and re-enables scanning on both
        // success and refusal paths.
        OkHttpUtils.getInstance().doGetZtoForJsonSync(this, Common.checkOrderState(), requestMap, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    String ewbNo = receivingWaybill.getEwbNo();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Object> receivingWaybillResult = gson.fromJson(jsonResult, mReceivingCheckOrderType);
                    if (receivingWaybillResult.isSuccess()) {
                        // Listing comes before conversion, so the row is already visible when
                        // orderConvertWaybill puts it into the pending map.
                        showReceivingRecord(receivingWaybill);
                        orderConvertWaybill(receivingWaybill);
                    } else {
                        String errorMsg = receivingWaybillResult.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            // Without a server message a default text naming the order number is
                            // shown.
                            errorMsg = String.format("%s 该订单异常，请核对单号", ewbNo);
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("ReceivingScanNewActivity 收件扫描检测订单状态，返回数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }
    /**
     * Body type is Object because only the success flag and message are read.
     */
    private Type mReceivingCheckOrderType = new TypeToken<ResponseBaseEntity<Object>>() {
    }.getType();

    /**
     * Registers the order as pending and requests its conversion; the map entry is removed only
     * when the success callback finds it, so until then submit stays blocked.
     */
    private void orderConvertWaybill(ReceivingWaybill receivingWaybill) {
        String json;
        try {
            String ewbNo = receivingWaybill.getEwbNo();
            // Put into the map before the request is built, so even a serialization failure below
            // leaves the order blocking submit.
            mOrderConvertWaybillMap.put(ewbNo, receivingWaybill);
            OrderConvertWaybill mOrderConvertWaybillRequest = new OrderConvertWaybill();
            mOrderConvertWaybillRequest.setEwbNo(ewbNo);
            // For cold-chain orders the delivery setting comes from serviceTags, which the coolant
            // configuration wrote; other orders send the server's directDelivery.
            mOrderConvertWaybillRequest.setDirectDelivery(ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(receivingWaybill.getProductTypeCode())
                    ? receivingWaybill.getServiceTags() : receivingWaybill.getDirectDelivery());
            mOrderConvertWaybillRequest.setTemperatureRangeCode(receivingWaybill.getTemperatureRangeCode());
            mOrderConvertWaybillRequest.setRefrigerantPackagings(receivingWaybill.getRefrigerantPackagings());
            mOrderConvertWaybillRequest.setDeviceId(mMobileSN);
            json = JsonUtils.toJson(mOrderConvertWaybillRequest);
        } catch (Exception e) {
            Log.e(String.format("ReceivingScanNewActivity 收件扫描转单请求，参数异常:%s", e.toString()));
            return;
        }
        // onFailure does nothing, so a network failure leaves the order pending and the row must
        // be deleted before submitting.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.orderConvertWaybill(), json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {

            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<OrderConvertWaybillResult> receivingWaybillResult = gson.fromJson(jsonResult, mOrderConvertWaybillResultType);
                    if (receivingWaybillResult.isSuccess()) {
                        OrderConvertWaybillResult result = receivingWaybillResult.getResult();
                        // The order is found again by the ewbNo in the response, not by the
                        // captured record, so a row deleted meanwhile is skipped.
                        String ewbNo = result.getEwbNo();
                        ReceivingWaybill waybill = mOrderConvertWaybillMap.get(ewbNo);
                        if (waybill != null) {
                            // 更新单据转单状态
                            waybill.setConvertState(true);
                            mReceivingAdapter.notifyDataSetChanged();
                            mOrderConvertWaybillMap.remove(ewbNo);
                        }
                    } else {
                        // A refused conversion is only logged; the order stays in the map and
                        // still blocks submit.
                        String errorMsg = receivingWaybillResult.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = jsonResult;
                        }
                        Log.e(String.format("ReceivingScanNewActivity 收件扫描转单请求数据上传,转单失败:%s", errorMsg));
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("ReceivingScanNewActivity 收件扫描转单请求数据上传，返回数据解析失败:%s", e.toString()));
                }
            }
        });
    }
    /**
     * Response type for the conversion call, built once like the other TypeToken fields.
     */
    private Type mOrderConvertWaybillResultType = new TypeToken<ResponseBaseEntity<OrderConvertWaybillResult>>() {
    }.getType();
}
