/*
 * Collects waybills for a next-station change request. Each scanned or typed number goes through
 * up to three chained server checks, and an accepted entry is written to the local store and shown
 * in the list until the batch is uploaded. A target station must be picked first. Without a
 * "planInfo" extra any station may be chosen; with one, the choices come from the server for the
 * given dispatch plans, and the upload result is handed back to the caller. isScan is set false
 * while a request or dialog is pending and restored on each outcome, and mTransferList and
 * mScanWaybillList are kept in step.
 */
package com.valretro.pdaunity.activity.transfer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.station.StationAllChooseActivity;
import com.valretro.pdaunity.activity.transfer.adapter.DepotTransferAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDepotTransferDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.CheckWaybillModel;
import com.valretro.pdaunity.model.center.DepotTransferModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.WaybillStateEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.DepotTransferReq;
import com.valretro.pdaunity.model.req.OnlineWaybillStockReq;
import com.valretro.pdaunity.model.resp.CheckWaybillResp;
import com.valretro.pdaunity.model.task.TaskDispatchOrgInfo;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 货调申请界面
 */
public class DepotTransferActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mChangeNextSiteTv shows the chosen target station. onScan treats its empty text as "no
     * station chosen", and it is only filled when a non-null site comes back from the chooser.
     */
    private TextView mChangeNextSiteTv, mNextSiteTv;
    private EditText mWaybillTv;
    private RecyclerView mDepotTransferRecyclerView;
    private DepotTransferAdapter mDepotTransferAdapter;
    /**
     * Entries shown by the adapter and sent on upload. The adapter holds this same list object, so
     * it is cleared and refilled in place and never reassigned after initParam.
     */
    private List<DepotTransferModel> mTransferList = null;
    private List<TaskDispatchPlan> mDispatchTaskList;//任务派车计划数据
    private List<String> mTaskDispatchNoList;//任务派车计划单号
    /**
     * Waybill numbers of mTransferList, used for duplicate checks. Every add to or reload of
     * mTransferList updates this list too.
     */
    private List<String> mScanWaybillList = null;//已扫描的运单号
    /**
     * Request codes for the station chooser and the undo screen, matched in onActivityResult.
     */
    private int mChooseSiteRequest = 1001;//选择下一站
    private int mRepealScanRequest = 1002;//撤销扫描
    /**
     * Dialog id for the upload prompt shown on back: confirm uploads, cancel drops the local rows
     * and closes.
     */
    private int mBackUpFinish = 12;
    private final int mCleanScan = 10003;//清空扫描记录
    private final int mSubmitCode = 10004; //提交扫描数据
    /**
     * Set only from the station chooser result. onScan refuses to go on until a station name is
     * shown, so checkDepotTransfer reads it without a null check.
     */
    private PdaSite mChangePdaSite = null;//要修改的下一站
    /**
     * Cached choices for plan mode, built by nextSiteFiltration. Once non-null, changeNextOrg
     * reopens the chooser without querying again.
     */
    private List<PdaSite> mPdaSiteList;//下一站列表
    /**
     * Stations already on the dispatch plans passed in, keyed by org code, with the first entry
     * kept. Built only in plan mode.
     */
    private Map<String, TaskFrontNextOrg> mNextOrgMap;//任务派车计划的下一站
    /**
     * Org code to the dispatch numbers whose server station list contains it. Rebuilt by
     * nextSiteFiltration and read when saving entries and building the upload result.
     */
    private Map<String, List<String>> mNextOrg2DispatchMap;//下一站对应的派车单号

    @Override
    protected int contentViewId() {
        return R.layout.activity_depot_transfer_layout;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // The order matters. initParam creates the lists the adapter wraps, initView finds the
        // views refreshDepotTransferList writes to, and initIntentParam runs last because the
        // refresh clears the waybill field it fills.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
        refreshDepotTransferList();
        initIntentParam();
    }

    private void initView() {
        // The right title text is the clear action, handled in onClick under top_right_tv.
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, "清空", getString(R.string.depot_transfer_title));
        mChangeNextSiteTv = findViewById(R.id.activity_depot_transfer_change_next_site_choose_tv);
        mWaybillTv = findViewById(R.id.activity_depot_transfer_waybill_tv);
        mNextSiteTv = findViewById(R.id.activity_depot_transfer_next_site_tv);
        mDepotTransferRecyclerView = findViewById(R.id.activity_depot_transfer_recycler_view);
    }


    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_depot_transfer_change_next_site_layout).setOnClickListener(this);
        findViewById(R.id.activity_depot_transfer_waybill_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_depot_transfer_revocation_btn).setOnClickListener(this);
        findViewById(R.id.activity_depot_transfer_submit_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    /**
     * Reads the dispatch plans passed in. Every next station and second-level station of all plans
     * is gathered into mNextOrgMap by org code, so a station listed by two plans appears once, and
     * each plan's dispatch number is recorded for the later station query.
     */
    private void initParam() {
        mTransferList = new ArrayList<>();
        mScanWaybillList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchTaskList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
            // A present but null extra leaves mDispatchTaskList null, so the screen runs in
            // standalone mode and the plan maps are never built.
            if (mDispatchTaskList == null) {
                return;
            }
            mTaskDispatchNoList = new ArrayList<>();
            mNextOrgMap = new HashMap<>();
            for (TaskDispatchPlan plan : mDispatchTaskList) {
                List<TaskFrontNextOrg> nextOrgInfoList = plan.getNextOrgInfoList();
                if (null != nextOrgInfoList && !nextOrgInfoList.isEmpty()) {
                    for (TaskFrontNextOrg taskFrontNextOrg : nextOrgInfoList) {
                        String nextOrgCode = taskFrontNextOrg.getOrgCode();
                        if (!mNextOrgMap.containsKey(nextOrgCode)) {
                            mNextOrgMap.put(nextOrgCode, taskFrontNextOrg);
                        }
                    }

                }
                //二级场数据
                List<TaskFrontNextOrg> twoLevelSiteOrgList = plan.getTwoLevelSiteOrgList();
                if (null != twoLevelSiteOrgList && !twoLevelSiteOrgList.isEmpty()) {
                    for (TaskFrontNextOrg taskFrontNextOrg : twoLevelSiteOrgList) {
                        String nextOrgCode = taskFrontNextOrg.getOrgCode();
                        if (!mNextOrgMap.containsKey(nextOrgCode)) {
                            mNextOrgMap.put(nextOrgCode, taskFrontNextOrg);
                        }
                    }
                }
                // Added even when a plan has no stations, so changeNextOrg still asks the server
                // about it.
                mTaskDispatchNoList.add(plan.getDispatchNo());
            }
        }
    }

    /**
     * 解析参数数据
     */
    private void initIntentParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("waybillNo")) {
            String waybillNo = intent.getStringExtra("waybillNo");
            mWaybillTv.setText(waybillNo);
        }
    }

    /**
     * 刷新列表数据
     */
    private void refreshDepotTransferList() {
        //初始化数据
        mTransferList.clear();
        mScanWaybillList.clear();
        //重置数据显示
        mNextSiteTv.setText("");
        // Clearing the field here is why initIntentParam must run after the first refresh.
        mWaybillTv.setText("");
        // Reloads the entries saved for the current org from the local store and rebuilds the
        // duplicate list from them, so both lists match what is persisted.
        mTransferList.addAll(PdaDepotTransferDB.queryDepotTransfer(mOrgCode));
        for (DepotTransferModel model : mTransferList) {
            mScanWaybillList.add(model.getWaybillNo());
        }
        mDepotTransferAdapter.notifyDataSetChanged();
    }

    /**
     * 下方的数据显示，货调申请列表显示
     */
    private void initRecyclerView() {
        mDepotTransferAdapter = new DepotTransferAdapter(mTransferList);
        mDepotTransferRecyclerView.setAdapter(mDepotTransferAdapter);
        // Called once per screen open, before the first refreshDepotTransferList reads the local
        // table.
        PdaDepotTransferDB.deleteAllWaybill();
    }

    /**
     * @param scanData 扫描结果
     * @description: 扫描回调函数
     */
    @Override
    protected void onScan(String scanData) {
        // The chosen station is read from the label; empty text means no station has been picked
        // yet.
        String scanNo = mChangeNextSiteTv.getText().toString();
        Log.d(String.format("DepotTransferActivity 扫描数据:%s 当前控制位:%b 要修改的下一站：%s",
                scanData, isScan, scanNo));
        //修改下一站保存
        if (TextUtils.isEmpty(scanNo)) {
            soundToastError("请选择要修改路由下一站信息");
            return;
        }
        // Only sub-bill, master-bill and back-bill patterns pass.
        if (!RegexTool.isSonBill(scanData, this) && !RegexTool.isMasterBill(scanData, this) && !RegexTool.isBackBill(scanData, this)) {
            soundToastError("请扫描或输入符合运单/子单规则的单号");
            return;
        }
        String waybillNo;
        String scanBillNo = scanData;
        // A sub-bill scan is decoded first. Its parent waybill number is used for the duplicate
        // checks, while the decoded sub-bill number goes on to checkWaybill and is later stored as
        // the entry's scan data.
        if (RegexTool.isSonBill(scanData, this)) {
            scanBillNo = VerifyBarCodeUtils.getScanNoDecrypt(scanData);
            waybillNo = VerifyBarCodeUtils.getWaybillNo(scanBillNo);
        } else {
            waybillNo = scanData;
        }
        // Checked both in memory and in the local store for this org, so a waybill that is saved
        // but missing from the list is still rejected.
        if (mScanWaybillList.contains(waybillNo)) {
            soundToastError("此运单已扫描，请勿重复扫描");
            return;
        }
        if (null != PdaDepotTransferDB.queryByWaybill2OrgCode(waybillNo, mOrgCode)) {
            soundToastError("此运单已扫描，请勿重复扫描");
            return;
        }
        // Caps the batch at 200. With 199 entries the check passes and the 200th can be added;
        // with 200, 200 > 199 rejects the next scan.
        if (mScanWaybillList.size() > 199) {
            soundToastError("货调申请运单件数不能超过200单");
            return;
        }
        // Scanning is paused here, and each end of the checkWaybill chain sets isScan back to
        // true.
        isScan = false;
        checkWaybill(scanBillNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_depot_transfer_waybill_query_btn:
                inputQueryCheck();
                break;
            case R.id.activity_depot_transfer_submit_btn:
                checkSubmit();
                break;
            case R.id.activity_depot_transfer_revocation_btn:
                repealScan();
                break;
            // Asks before clearing; the answer arrives in dialogOnclick or dialogCancel under
            // mCleanScan.
            case R.id.top_right_tv:
                if (null != mTransferList && !mTransferList.isEmpty()) {
                    isScan = false;
                    CustomDialog.showDialogDiyTwoMessage("是否清空当前记录", "确定", "取消", this, mCleanScan);
                } else {
                    soundToastError("暂无货调申请信息");
                }
                break;
            case R.id.top_back_iv:
                backFinish();
                break;
            // Standalone mode opens the full station chooser; plan mode first loads the stations
            // for the plans.
            case R.id.activity_depot_transfer_change_next_site_layout:
                if (mDispatchTaskList == null) {
                    startChooseSiteNext(null);
                } else {
                    changeNextOrg();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Typed input is trimmed and then goes through the same onScan path as a scan.
     */
    private void inputQueryCheck() {
        hideInputWindow(mWaybillTv);
        String waybillNo = mWaybillTv.getText().toString().trim();
        if (!TextUtils.isEmpty(waybillNo)) {
            onScan(waybillNo);
        } else {
            soundToastError("请扫描或输入符合运单/子单规则的单号");
        }
    }

    /**
     * 验证单号
     */
    private void checkWaybill(String waybillNo) {
        // Master and back bills go straight to the stock query. Any other number reaching here is
        // a decoded sub-bill and is first validated by the checkWaybill endpoint with bill type
        // SUB.
        if (RegexTool.isMasterBill(waybillNo, this) || RegexTool.isBackBill(waybillNo, this)) {
            queryStockWayBill(waybillNo);
        } else {
            String param;
            try {
                showProgressDialog(getString(R.string.query_data_title));
                CheckWaybillModel model = new CheckWaybillModel();
                List<String> waybillList = new ArrayList<>();
                waybillList.add(waybillNo);
                model.setBillNos(waybillList);
                model.setBillType(WaybillStateEnum.SUB.getValue());
                param = JsonUtils.toJson(model);
            } catch (Exception e) {
                Log.e(ExceptionMessageUtils.errorTrackSpace(e));
                hideProgressDialog();
                isScan = true;
                ToastUtil.showToast(this, "数据异常，请重试");
                return;
            }
            // On failure, scanning is restored and the server's error message is shown.
            OkHttpUtils.getInstance().doPostZtoForJson(this, Common.checkWaybill, param, new OkHttpResponseCallback() {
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
                        // Dates in the reply are parsed with the pattern yyyy-MM-dd HH:mm.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        ResponseBaseEntity<List<CheckWaybillResp>> responseBaseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<List<CheckWaybillResp>>>() {
                        }.getType());
                        if (responseBaseEntity.isSuccess()) {
                            List<CheckWaybillResp> resultList = responseBaseEntity.getResult();
                            if (resultList == null || resultList.size() == 0) {
                                soundToastError("系统异常，请重试或联系管理员");
                                isScan = true;
                                return;
                            }
                            // Only the first result is read, since one number was sent. Any code
                            // other than the literal "WAYBILL_100" rejects the scan with the
                            // server's message.
                            CheckWaybillResp waybillResp = resultList.get(0);
                            if (!"WAYBILL_100".equals(waybillResp.getCode())) {
                                soundToastError(waybillResp.getMsg());
                                isScan = true;
                                return;
                            }
                            // Passes the sub-bill number on, so the stock query looks it up as
                            // scanned.
                            queryStockWayBill(waybillNo);
                        } else {
                            // An empty server message falls back to the raw reply text; the other
                            // callbacks do the same.
                            String errorMessage = responseBaseEntity.getMsg();
                            if (errorMessage == null || errorMessage.length() == 0) {
                                errorMessage = result;
                            }
                            soundToastError(errorMessage);
                            isScan = true;
                        }
                    } catch (Exception e) {
                        isScan = true;
                        Log.e(String.format("DepotTransferActivity 判断子单是否为中通冷链子单返回值，数据解析失败:%s",
                                e.getMessage()));
                        soundToastError("系统异常，请重试或联系管理员");
                    }
                }
            });
        }
    }

    /**
     * 在线查询库存
     */
    private void queryStockWayBill(String waybillNo) {
        // Asks the server for the stock record of the number at mOrgCode. A usable reply must
        // carry a waybill number.
        String param;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            OnlineWaybillStockReq onlineWaybillStockReq = new OnlineWaybillStockReq();
            onlineWaybillStockReq.setWaybillNo(waybillNo);
            onlineWaybillStockReq.setIsContainsTransit("0");
            onlineWaybillStockReq.setOrgCode(mOrgCode);
            onlineWaybillStockReq.setQueryType("1");
            param = JsonUtils.toJson(onlineWaybillStockReq);
        } catch (Exception e) {
            Log.e(ExceptionMessageUtils.errorTrackSpace(e));
            hideProgressDialog();
            isScan = true;
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getStockWaybillInfo, param, new OkHttpResponseCallback() {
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
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<WaybillModel> responseBaseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<WaybillModel>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        WaybillModel waybillModel = responseBaseEntity.getResult();
                        if (null == waybillModel || TextUtils.isEmpty(waybillModel.getWaybillNo())) {
                            isScan = true;
                            soundToastError("暂未获取到运单信息，请稍后操作");
                            return;
                        }
                        final String waybill = waybillModel.getWaybillNo();
                        // Repeats the duplicate check against the waybill number returned by the
                        // server rather than the one derived in onScan.
                        if (mScanWaybillList.contains(waybill)) {
                            soundToastError("此运单已扫描，请勿重复扫描");
                            isScan = true;
                            return;
                        }
                        // The sound played depends on the returned temperature range code.
                        // checkDepotTransferEx then continues with the originally scanned number.
                        soundToneByProduct(waybillModel.getTemperatureRangeCode());
                        checkDepotTransferEx(waybillModel, waybillNo);
                    } else {
                        String errorMessage = responseBaseEntity.getMsg();
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = result;
                        }
                        isScan = true;
                        // A server message saying the stock is not at this org for loading is
                        // reworded to refer to transfers instead; other messages pass through
                        // unchanged.
                        if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("当前子单库存不在当前操作机构，不可装车")) {
                            errorMessage = "当前子单库存不在当前操作机构,不可做货调";
                        }
                        soundToastError(errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("DepotTransferActivity  在线查询运单信息，数据解析失败:%s",
                            e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 验证货调信息
     */
    private void checkDepotTransferEx(WaybillModel waybillModel, String waybillNo) {
        // Third call: fetches any existing transfer record for the waybill at this site. The reply
        // model, which may be null, goes to checkDepotTransfer.
        String param;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            String waybill = waybillModel.getWaybillNo();
            DepotTransferReq depotTransferReq = new DepotTransferReq();
            depotTransferReq.setWaybillNo(waybill);
            depotTransferReq.setSiteCode(mOrgCode);
            param = JsonUtils.toJson(depotTransferReq);
        } catch (Exception e) {
            Log.e(ExceptionMessageUtils.errorTrackSpace(e));
            hideProgressDialog();
            isScan = true;
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDepotTransfer, param, new OkHttpResponseCallback() {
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
                    ResponseBaseEntity<DepotTransferModel> responseBaseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<DepotTransferModel>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        DepotTransferModel transferEntity = responseBaseEntity.getResult();
                        checkDepotTransfer(transferEntity, waybillNo, waybillModel);
                    } else {
                        String errorMessage = responseBaseEntity.getMsg();
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = result;
                        }
                        isScan = true;
                        soundToastError(errorMessage);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("DepotTransferActivity  在线查询货调信息，数据解析失败:%s",
                            e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Hidden in finally, after checkDepotTransfer has run synchronously, so the
                    // dialog also closes on the parse-error path.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 校验货调的数据返回、保存数据
     */
    private void checkDepotTransfer(DepotTransferModel depotTransferModel, String waybillNo, WaybillModel waybillModel) {
        // Works out the entry's current next station and rejects cases that cannot be declared. It
        // then stamps the chosen station, site code, mLoginCode and scanned number, and saves and
        // shows the entry.
        if (null == depotTransferModel) {
            soundToastError("未获到运单信息，请重试");
            isScan = true;
            return;
        }
        //存在审核状态时，使用修改后的下一站编码和名称
        if (!TextUtils.isEmpty(depotTransferModel.getCargoAuditStatus())) {
            depotTransferModel.setNextCode(depotTransferModel.getChangeNextCode());
            depotTransferModel.setNextName(depotTransferModel.getChangeNextName());
        }
        // Precedence is the changed station when an audit status exists, else the record's own
        // next code, else the waybill's next org from the stock query. For example, a record with
        // no next code and a waybill next org "X" ends up with next code "X" and the waybill's
        // next name.
        String nextCode = depotTransferModel.getNextCode();
        if (TextUtils.isEmpty(nextCode)) {
            nextCode = waybillModel.getNextOrgCode();
            depotTransferModel.setNextCode(waybillModel.getNextOrgCode());
            depotTransferModel.setNextName(waybillModel.getNextOrgName());
        }
        // Still empty after both sources means no route is known, so the scan is rejected.
        if (TextUtils.isEmpty(nextCode)) {
            soundToastError("此单暂未获取到路由下一站，不能申报");
            isScan = true;
            return;
        }
        // Both checks below apply only in standalone mode. In plan mode a waybill may be declared
        // to any plan station, including its current next one.
        if (mDispatchTaskList == null) {
            //验证当前修改后下一站是否已申报过
            String changeCode = depotTransferModel.getChangeNextCode();
            // mChangePdaSite is non-null here because onScan required a chosen station.
            if (!TextUtils.isEmpty(changeCode) && mChangePdaSite.getOrgCode().equals(changeCode)) {
                soundToastError("当前运单在当前分拨已申报，不可重复提交");
                isScan = true;
                return;
            }
            //验证下一站和修改项是否一样
            if (!TextUtils.isEmpty(nextCode) && nextCode.equals(mChangePdaSite.getOrgCode())) {
                // isScan stays false until the user dismisses this dialog. Its id 0 makes
                // dialogOnclick restore scanning.
                isScan = false;
                CustomDialog.showDialogDiyMessage(String.format("当前运单下一站和修改后的下一站相同:%s，不能申报",
                        depotTransferModel.getNextName()),
                        getString(R.string.rational_btn), this, 0);
                return;
            }
        }
        String changeCode = mChangePdaSite.getOrgCode();
        //验证通过，则保存数据
        depotTransferModel.setChangeNextName(mChangePdaSite.getOrgName());
        depotTransferModel.setChangeNextCode(changeCode);

        // In plan mode, a target station not already on the plans gets the dispatch numbers that
        // list it in the server's station data. getAddChangeNextOrg later picks out exactly these
        // entries.
        if (mDispatchTaskList != null) {
            //校验下一站是否在任务派车单的下一站中
            //不在任务派车的下一站，则需验证下一站对应的路由数据，把对应的单号绑定到数据上
            if (!mNextOrgMap.containsKey(changeCode)) {
                //获取绑定的派车计划单
                List<String> dispatchNoList = getTaskDispatchNoList(changeCode);
                // A station absent from mNextOrg2DispatchMap leaves the entry's dispatch list
                // unset.
                if (null != dispatchNoList) {
                    depotTransferModel.setDispatchNoList(dispatchNoList);
                }
            }
        }

        depotTransferModel.setSiteCode(mOrgCode);
        depotTransferModel.setUserMobile(mLoginCode);
        depotTransferModel.setScanData(waybillNo);
        // The in-memory lists and views change only when the local insert succeeds, keeping the
        // screen in step with the store; scanning resumes either way.
        if (PdaDepotTransferDB.insertDepotTransfer(depotTransferModel)) {
            mScanWaybillList.add(depotTransferModel.getWaybillNo());
            mTransferList.add(depotTransferModel);
            mDepotTransferAdapter.notifyDataSetChanged();
            // The fields show the last accepted waybill and its next station before the change.
            mWaybillTv.setText(depotTransferModel.getWaybillNo());
            mNextSiteTv.setText(depotTransferModel.getNextName());
        }
        isScan = true;
    }


    /**
     * 检查提交数据
     */
    private void checkSubmit() {
        // Submit asks first; confirming runs batchUploadDepotTransfer through dialogOnclick with
        // mSubmitCode.
        if (mTransferList.size() == 0) {
            soundToastError("请扫描或输入符合运单/子单规则的单号进行货调申请");
            return;
        }
        isScan = false;
        CustomDialog.showDialogDiyTwoMessage("是否提交扫描数据", getString(R.string.submit), getString(R.string.cancel), this, mSubmitCode);

    }

    /**
     * 批量上传申报数据
     */
    private void batchUploadDepotTransfer() {
        // Sends all of mTransferList in one request, after setting each entry's scan equipment
        // number to mMobileSN.
        String param;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            for (DepotTransferModel model : mTransferList) {
                model.setScanEquipmentNo(mMobileSN);
            }
            param = JsonUtils.toJson(mTransferList);
        } catch (Exception e) {
            isScan = true;
            Log.e(ExceptionMessageUtils.errorTrackSpace(e));
            hideProgressDialog();
            isScan = true;
            ToastUtil.showToast(this, "提交数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadDepotTransfer, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<String> responseBaseEntity = GsonUtils.fromJson(result, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // On success the local rows are removed first. getAddChangeNextOrg must
                        // read mTransferList before refreshDepotTransferList clears and reloads
                        // it; otherwise the result would be built from the reloaded list.
                        PdaDepotTransferDB.deleteBatchByWaybill(mTransferList);
                        List<TaskDispatchOrgInfo> addChangeList = null;
                        if (null != mDispatchTaskList) {
                            addChangeList = getAddChangeNextOrg();
                        }
                        refreshDepotTransferList();
                        // In plan mode the screen closes with RESULT_OK and returns the launching
                        // intent, carrying the new stations per dispatch number when there are
                        // any. In standalone mode it stays open with the refreshed list.
                        if (null != mDispatchTaskList) {
                            Intent intent = getIntent();
                            if (null != addChangeList) {
                                intent.putExtra("dispatch_change_site", (Serializable) addChangeList);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // On a server rejection nothing local is removed, so the same batch can be
                        // submitted again.
                        String errorMessage = responseBaseEntity.getMsg();
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = result;
                        }
                        soundToastError(errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("DepotTransferActivity 货调申请数据上传，数据解析失败:%s",
                            e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    @Override
    public void dialogOnclick(int dialogId) {
        // Id 0 belongs to the information dialog shown when the target equals the waybill's next
        // station; it only restores scanning.
        if (dialogId == 0) {
            isScan = true;
        }
        // Confirming either the back prompt or the submit prompt uploads the batch. Confirming
        // clear deletes the listed rows from the local store and reloads.
        if (dialogId == mBackUpFinish) {
            batchUploadDepotTransfer();
        } else if (dialogId == mCleanScan) {
            isScan = true;
            PdaDepotTransferDB.deleteBatchByWaybill(mTransferList);
            refreshDepotTransferList();
        } else if (dialogId == mSubmitCode) {
            batchUploadDepotTransfer();
        }
    }

    @Override
    public void dialogCancel(int dialogId) {
        if (dialogId == mBackUpFinish) {
            // Declining the upload on back discards the local rows for the listed waybills before
            // closing.
            PdaDepotTransferDB.deleteBatchByWaybill(mTransferList);
            finish();
        } else if (dialogId == mCleanScan) {
            isScan = true;
        } else if (dialogId == mSubmitCode) {
            isScan = true;
        }
    }

    /**
     * 下一站选择
     */
    private void startChooseSiteNext(List<PdaSite> pdaShowSite) {
        // With a list, the chooser gets it under "PdaShowSite"; with null it gets no list. The
        // pick returns in onActivityResult under mChooseSiteRequest.
        Intent intent = new Intent(this, StationAllChooseActivity.class);
        if (null != pdaShowSite) {
            intent.putExtra("PdaShowSite", (Serializable) pdaShowSite);
        }
        startActivityForResult(intent, mChooseSiteRequest);
    }

    /**
     * 撤销扫描
     */
    private void repealScan() {
        // Opened for a result; when it returns with RESULT_OK the list is reloaded from the local
        // store.
        Intent intent = new Intent(this, RepealDepotTransferActivity.class);
        startActivityForResult(intent, mRepealScanRequest);
    }

    /**
     * 返回按钮，判断是否需要上传
     */
    private void backFinish() {
        // With unsent entries the user is asked to upload, and the answer is handled under
        // mBackUpFinish.
        if (mTransferList.size() > 0) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("当前存在货调申请未上传,是否上传", getString(R.string.upload), getString(R.string.cancel), this, mBackUpFinish);
        } else {
            finish();
        }
    }


    /**
     * 页面跳转返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so backing out of the chooser keeps the
        // previous station.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The picked site becomes the target station, and its name fills the label that onScan
        // checks.
        if (requestCode == mChooseSiteRequest && null != data && data.hasExtra("pdaSite")) {
            PdaSite site = (PdaSite) data.getSerializableExtra("pdaSite");
            mChangePdaSite = site;
            if (null != mChangePdaSite) {
                mChangeNextSiteTv.setText(site.getOrgName());
            }
        }
        if (requestCode == mRepealScanRequest) {
            refreshDepotTransferList();
        }

    }

    private List<String> getTaskDispatchNoList(String scanNext) {
        // Returns null when the station was not linked to any dispatch number in the last server
        // query.
        return mNextOrg2DispatchMap.containsKey(scanNext) ? mNextOrg2DispatchMap.get(scanNext) : null;
    }

    /**
     * 换一下路由
     */
    private void changeNextOrg() {
        // The station list is fetched once per screen; later taps reuse the cache and its dispatch
        // mapping.
        if (mPdaSiteList != null) {
            startChooseSiteNext(mPdaSiteList);
            return;
        }
        String param;
        try {
            // Scanning is paused during the query and restored in finally or on failure.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            Map<String, Object> queryMap = new HashMap<>();
            queryMap.put("currentOrgCode", mOrgCode);
            queryMap.put("currentOrgName", mOrgName);
            //获取登录的机构和单号
            queryMap.put("dispatchNoList", mTaskDispatchNoList);
            param = JsonUtils.toJson(queryMap);
        } catch (Exception e) {
            isScan = true;
            Log.e(ExceptionMessageUtils.errorTrackSpace(e));
            hideProgressDialog();
            ToastUtil.showToast(this, "查询下一站数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTaskDispatchPlanSite, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<List<TaskDispatchOrgInfo>> responseBaseEntity = GsonUtils.fromJson(result, new TypeToken<ResponseBaseEntity<List<TaskDispatchOrgInfo>>>() {
                    });
                    if (responseBaseEntity.isSuccess()) {
                        List<TaskDispatchOrgInfo> taskOrgInfoList = responseBaseEntity.getResult();
                        nextSiteFiltration(taskOrgInfoList);
                        // The chooser opens only after a successful query, with the filtered list.
                        startChooseSiteNext(mPdaSiteList);
                    } else {
                        String errorMessage = responseBaseEntity.getMsg();
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = result;
                        }
                        soundToastError(errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("DepotTransferActivity 获取下一站信息，数据解析失败:%s",
                            e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });

    }

    /**
     * 获取下一站的列表并过滤数据
     */
    private void nextSiteFiltration(List<TaskDispatchOrgInfo> taskOrgInfoList) {
        // Turns the server's per-dispatch station lists into a unique station list for the chooser
        // and a map from station code to dispatch numbers. For example, D1 listing A and B and D2
        // listing B give A→[D1] and B→[D1, D2], plus a chooser list with A and B once each, in
        // HashMap order.
        if (null == mPdaSiteList) {
            mPdaSiteList = new ArrayList<>();
        }
        if (null == mNextOrg2DispatchMap) {
            mNextOrg2DispatchMap = new HashMap<>();
        }
        mPdaSiteList.clear();
        mNextOrg2DispatchMap.clear();
        Map<String, TaskFrontNextOrg> mNextOrgTempMap = new HashMap<>();
        for (TaskDispatchOrgInfo dispatchOrgInfo : taskOrgInfoList) {
            String dispatchNo = dispatchOrgInfo.getDispatchNo();
            List<TaskFrontNextOrg> orgList = dispatchOrgInfo.getOrgInfoList();
            // Dispatch entries without stations add nothing to either structure.
            if (null == orgList || orgList.isEmpty()) {
                continue;
            }
            for (TaskFrontNextOrg taskFrontNextOrg : orgList) {
                String orgCode = taskFrontNextOrg.getOrgCode();
                if (!mNextOrgTempMap.containsKey(orgCode)) {
                    mNextOrgTempMap.put(orgCode, taskFrontNextOrg);
                }
                //数据重新绑定任务派送计划
                if (mNextOrg2DispatchMap.containsKey(orgCode)) {
                    List<String> dispatchList = mNextOrg2DispatchMap.get(orgCode);
                    // A key present with a null list gets a new list before the dispatch number is
                    // appended.
                    if (null == dispatchList) {
                        dispatchList = new ArrayList<>();
                        mNextOrg2DispatchMap.put(orgCode, dispatchList);
                    }
                    dispatchList.add(dispatchNo);
                } else {
                    List<String> dispatchList = new ArrayList<>();
                    mNextOrg2DispatchMap.put(orgCode, dispatchList);
                    dispatchList.add(dispatchNo);
                }
            }
        }
        // Only the code and name are copied into each chooser site.
        for (Map.Entry<String, TaskFrontNextOrg> entry : mNextOrgTempMap.entrySet()) {
            TaskFrontNextOrg frontNextOrg = entry.getValue();
            PdaSite site = new PdaSite();
            site.setOrgCode(frontNextOrg.getOrgCode());
            site.setOrgName(frontNextOrg.getOrgName());
            mPdaSiteList.add(site);
        }
    }

    /**
     * 跳转返回数据封装
     */
    private List<TaskDispatchOrgInfo> getAddChangeNextOrg() {
        // Builds the result for plan mode. Each target station introduced by this batch and not
        // already on the plans is added to every dispatch number linked to it, grouped by dispatch
        // number. For example, two entries changed to C, with C→[D1, D2], give D1:[C] and D2:[C];
        // a station is added once however many entries use it.
        Map<String, TaskDispatchOrgInfo> dispatchOrgInfoMap = new HashMap<>();
        Map<String, TaskFrontNextOrg> addChangeNextOrgMap = new HashMap<>();
        for (DepotTransferModel transferModel : mTransferList) {
            // Only entries that were given a dispatch list in checkDepotTransfer qualify.
            if (null == transferModel.getDispatchNoList()) {
                continue;
            }
            String changeNextCode = transferModel.getChangeNextCode();
            String changeNextName = transferModel.getChangeNextName();
            if (mNextOrgMap.containsKey(changeNextCode) || addChangeNextOrgMap.containsKey(changeNextCode)) {
                continue;
            }
            TaskFrontNextOrg frontNextOrg = new TaskFrontNextOrg();
            frontNextOrg.setOrgCode(changeNextCode);
            frontNextOrg.setOrgName(changeNextName);
            addChangeNextOrgMap.put(changeNextCode, frontNextOrg);
        }
        for (Map.Entry<String, TaskFrontNextOrg> entry : addChangeNextOrgMap.entrySet()) {
            TaskFrontNextOrg frontNextOrg = entry.getValue();
            String orgCode = frontNextOrg.getOrgCode();
            if (mNextOrgMap.containsKey(orgCode)) {
                continue;
            }
            List<String> dispatchNoList = mNextOrg2DispatchMap.get(orgCode);
            if (null == dispatchNoList || dispatchNoList.isEmpty()) {
                continue;
            }
            for (String dispatchNo : dispatchNoList) {
                TaskDispatchOrgInfo orgInfo = dispatchOrgInfoMap.get(dispatchNo);
                if (null == orgInfo) {
                    orgInfo = new TaskDispatchOrgInfo();
                    orgInfo.setDispatchNo(dispatchNo);
                    List<TaskFrontNextOrg> orgList = new ArrayList<>();
                    orgInfo.setOrgInfoList(orgList);
                    dispatchOrgInfoMap.put(dispatchNo, orgInfo);
                }
                orgInfo.getOrgInfoList().add(frontNextOrg);
            }
        }
        // Returns null rather than an empty list, and the caller then adds no extra to the intent.
        if (!dispatchOrgInfoMap.isEmpty()) {
            List<TaskDispatchOrgInfo> dispatchOrgInfoList = new ArrayList<>();
            for (TaskDispatchOrgInfo orgInfo : dispatchOrgInfoMap.values()) {
                dispatchOrgInfoList.add(orgInfo);
            }
            return dispatchOrgInfoList;
        }
        return null;
    }


}
