/*
 * Lets an operator undo earlier unload or load scans of dispatch plans: each code is checked
 * against local scan records and, for some codes, the server, then queued and listed. The scanType
 * extra picks the mode, 23 for unload and anything else for load, and only that mode's pending
 * list is created. onScan classifies the code, rejects repeats via mRepealScanHewbList, and calls
 * unloadScanCheck or loadScanCheck, which queue entries through revokeScanData or
 * revokeMaterialScanData and then refreshRecycler. Submitting, after a confirm dialog, posts the
 * queue as one batch; on success local records and the shared scan sequence are updated and the
 * screen finishes.
 */
package com.valretro.pdaunity.activity.taskRepeal;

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
import com.valretro.pdaunity.activity.taskRepeal.adapter.TaskRepealScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.RepealSubWaybillModel;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.RepealScanBatchReq;
import com.valretro.pdaunity.model.req.TaskLoadRepealReq;
import com.valretro.pdaunity.model.req.TaskLoadRepealScanData;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 撤销扫描
 */
public class TaskRepealScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the leave dialogs. dialogOnclick routes it to backFinish and dialogCancel
     * re-enables scanning. The lost-info dialog in initParam uses it too, so confirming that
     * dialog also leaves the screen.
     */
    private final int mBackFinish = 1001; // 退出到列表页面

    /**
     * Request code for the submit confirmation. dialogOnclick turns it into uploadRepealScan or
     * uploadRepealLoadScan depending on mScanType.
     */
    private final int mSubmitReq = 10002;
    /**
     * Manual entry field. The query button reads and trims its text and feeds it to onScan exactly
     * like a scanned code.
     */
    private EditText mWaybillNoEt;
    /**
     * Shows the number of entries in mRepealScanHewbList and is refreshed only by refreshRecycler.
     */
    private TextView mRepealScanNumTv;
    private RecyclerView mRepealRecyclerView;
    /**
     * 撤销扫描单号集合
     */
    private List<String> mRepealScanHewbList;
    /**
     * Built over mRepealScanHewbList in initView, so refreshRecycler only has to append to that
     * list and notify this adapter.
     */
    private TaskRepealScanAdapter mRepealScanAdapter;
    // 操作类型
    private int mScanType;
    // 撤销扫描子单列表
    private List<RepealSubWaybillModel> mRepealScanWaybillNoList;
    // 撤销装车扫描数据集合
    private List<TaskLoadRepealScanData> mRepealLoadScanWaybillList;

    /**
     * Plans from the planInfo extra, passed to the local scan lookups and to the unload state
     * reset. Stays null if the extra is missing.
     */
    private List<TaskDispatchPlan> mDispatchInfoList;


    @Override
    protected int contentViewId() {
        return R.layout.activity_task_repeal_waybill_scan;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // Order matters: initParam creates mRepealScanHewbList before initView hands it to the
        // adapter, and listeners are attached last once the views have been found.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("scanType")) {
            // 操作类型
            mScanType = intent.getIntExtra("scanType", -1);
        }
        // With -1 the screen has no mode to work in, so a dialog is shown whose confirm, through
        // mBackFinish, closes it. No lists are set up on this path.
        if (mScanType == -1) {
            CustomDialog.showDialogDiyMessage("信息丢失，请重新进行此功能", getString(R.string.confirm), this, mBackFinish);
            return;
        }
        // 23 为卸车撤销，其余为装车撤销
        if (mScanType == 23) {
            mRepealScanWaybillNoList = new ArrayList<>();
        } else {
            mRepealLoadScanWaybillList = new ArrayList<>();
        }
        if (intent.hasExtra("planInfo")) {
            mDispatchInfoList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
        }
        // Holds the displayed numbers for both modes. It also serves as the duplicate check in
        // onScan and as the set removed from the shared scan sequence after a successful upload.
        mRepealScanHewbList = new ArrayList<>();
    }

    private void initView() {
        customTitle(0, 8, null, getString(R.string.repeal_scan));

        mWaybillNoEt = findViewById(R.id.activity_task_repeal_waybill_scan_waybill_no_et);
        mRepealScanNumTv = findViewById(R.id.activity_task_repeal_waybill_scan_show_num_tv);
        mRepealRecyclerView = findViewById(R.id.activity_task_repeal_waybill_scan_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRepealRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRepealRecyclerView.addItemDecoration(divider);
        mRepealScanAdapter = new TaskRepealScanAdapter(mRepealScanHewbList);
        mRepealRecyclerView.setAdapter(mRepealScanAdapter);
    }

    private void initViewListener() {
        // The top back icon goes through checkBackFinish, so pending entries trigger a warning
        // before the screen is left.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_task_repeal_waybill_scan_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_task_repeal_waybill_scan_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_task_repeal_waybill_scan_query_btn:
                // String.valueOf guards against a null Editable, and the trim keeps stray spaces
                // from breaking the format checks in onScan.
                String text = String.valueOf(mWaybillNoEt.getText()).trim();
                onScan(text);
                break;
            case R.id.activity_task_repeal_waybill_scan_submit_btn:
                // Submitting with nothing queued only warns. Otherwise the upload waits for the
                // confirm dialog, whose result arrives in dialogOnclick.
                if (mRepealScanHewbList == null || mRepealScanHewbList.size() == 0) {
                    soundToastError("暂无撤销扫描数据");
                    return;
                }
                CustomDialog.showDialogDiyTwoMessage(
                        "是否确认提交",
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        this, mSubmitReq);
                break;
            case R.id.top_back_iv:
                checkBackFinish();
                break;
        }

    }

    /**
     * 退出前若列表不为空，则提示确认后再退出
     */
    private void checkBackFinish() {
        // Each mode has one list and the other is null, and a null list counts as passing its half
        // of the test. The prompt therefore appears when the active list has entries. Example: in
        // unload mode with two queued subs, the load list is null and the unload list is
        // non-empty, so the dialog shows. With nothing queued, the active list's emptiness fails
        // the test and the screen closes at once. Scanning is disabled while the dialog is open.
        if ((mRepealScanWaybillNoList == null || !mRepealScanWaybillNoList.isEmpty())
                && (mRepealLoadScanWaybillList == null || !mRepealLoadScanWaybillList.isEmpty())) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage(
                    "扫描的数据会自动清除，是否退出？",
                    getString(R.string.confirm),
                    getString(R.string.cancel),
                    this, mBackFinish);
        } else
            backFinish();

    }

    /**
     * 返回操作
     */
    private void backFinish() {
        finish();
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Confirm on either dialog lands here. The submit path picks the upload that matches the
        // mode chosen in initParam.
        if (requestCode == mBackFinish) {
            backFinish();
        } else if (requestCode == mSubmitReq) {
            if (mScanType == 23) {
                uploadRepealScan();
            } else {
                uploadRepealLoadScan();
            }
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Cancelling either dialog only re-enables scanning. Queued entries are kept, so the
        // operator can keep scanning or submit later.
        if (requestCode == mBackFinish) {
            isScan = true;
        } else if (requestCode == mSubmitReq) {
            isScan = true;
        }
    }

    @Override
    protected void onScan(String scanData) {
        // Scanning stays off until a branch below, or a network callback it starts, sets isScan
        // back to true. This stops a second code from being handled mid-check.
        isScan = false;
        // The four format checks are independent, so a code can match more than one. Later
        // branches test combinations such as isTray && !isMaterial to decide how the code is read.
        boolean isTray = RegexTool.isTray(scanData);
        boolean isSonBill = RegexTool.isSonBill(scanData, this);
        boolean isBackBill = RegexTool.isBackBill(scanData, this);
        boolean isMaterial = RegexTool.isMaterial(scanData);

        //若无法识别为托盘码、子单号、回单号或物资码，则提示。
        if (!isTray && !isSonBill && !isBackBill && !isMaterial) {
            isScan = true;
            soundToastError("请扫描正确的子单号、托盘码或物资编号");
            return;
        }

        // Sub-waybill codes are decrypted into the number used for lookups and display. Tray,
        // back-bill and material codes keep their scanned text here.
        String scanNo = scanData;
        if (isSonBill) {

            scanNo = VerifyBarCodeUtils.getScanNoDecrypt(scanData);
        }
        // The duplicate key matches what gets stored later: a pure tray code is reduced by trayNo,
        // as the check methods do before calling refreshRecycler; any other code uses scanNo.
        // Scanning the same tray twice is therefore caught on the second try.
        if (mRepealScanHewbList.contains(isTray && !isMaterial ? RegexTool.trayNo(scanNo) : scanNo)) {
            soundToastError("此单已扫描请勿重复扫描");
            isScan = true;
            return;
        }

        // 23 selects unload handling; any other type goes through the load checks.
        if (mScanType == 23) {
            unloadScanCheck(scanNo, scanData, isTray, isMaterial);
        } else {
            loadScanCheck(scanNo, scanData, isTray, isMaterial);
        }
    }

    /**
     * 验证扫描数据，卸车
     *
     * @param scanNo 解密的数据
     * @param scanData  扫描的数据
     */
    private void unloadScanCheck(String scanNo, String scanData, boolean isTray, boolean isMaterial) {
        // 托盘码或物资编码走物资撤销流程，否则走子单撤销流程
        if (isTray || isMaterial) {
            // 物资撤销扫描
            if (isTray && !isMaterial)
                scanNo = RegexTool.trayNo(scanNo);
            // Looks up pending material scan records for this number within the plans, with an
            // extra argument 1 passed as-is. An empty result means there is nothing local to undo.
            List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchInfoList, scanNo, 1);
            // 未查询到物资扫描记录则提示
            if (materialSuppliesList == null || materialSuppliesList.isEmpty()) {
                soundToastError("该单号未被扫描或已上传，无法撤销扫描");
                isScan = true;
                return;
            }

            // A tray needs a server check for bound sub-waybills before its material records can
            // be queued. A plain material code is queued right away, one entry per matching
            // record.
            if (isTray) {
                queryTrayWaybillInfo(scanNo, scanData, materialSuppliesList);
            } else {
                for (MaterialSupplies materialSupplies : materialSuppliesList) {
                    // 物资进行撤销
                    revokeMaterialScanData(scanNo, materialSupplies);
                }
                // One list row per scanned code, however many records were queued for it.
                refreshRecycler(scanNo);

                isScan = true;
            }
        } else {
            /*
             * 查询子单的卸车扫描记录
             */
            TaskDispatchHewb taskDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryUnloadWaybillScanByTaskDispatchPlan(mDispatchInfoList, scanNo);

            if (taskDispatchHewb == null) {
                soundToastError("该单号未被扫描或已上传，无法撤销扫描");
                isScan = true;
                return;
            }
            // A sub-waybill recorded inside a tray can't be undone on its own. A record with
            // trayNum set is refused, and the tray number is shown in the message.
            String trayNum = taskDispatchHewb.getTrayNum();
            if (!TextUtils.isEmpty(trayNum)) {
                soundToastError(String.format("该单在%s 托内，无法进行撤销扫描", trayNum));
                isScan = true;
                return;
            }

            // Numbers matching the sub-waybill pattern are also checked on the server for
            // membership in another tray, and other numbers are queued without that call. The
            // server query uses the record's sub-waybill number rather than scanNo.
            if (RegexTool.isSonBill(scanNo, this)) {
                queryWaybillTrayInfo(taskDispatchHewb.getSubWaybillNo(), scanData, taskDispatchHewb);
            } else {
                revokeScanData(scanNo, scanData, taskDispatchHewb);
            }

        }
    }

    /**
     * 验证扫描数据，装车
     *
     * @param scanNo 解密的数据
     * @param scanData  扫描的数据
     */
    private void loadScanCheck(String scanNo, String scanData, boolean isTray, boolean isMaterial) {
        // 托盘码或物资编码走物资撤销流程，否则走子单撤销流程
        if (isTray || isMaterial) {
            if (isTray && !isMaterial)
                scanNo = RegexTool.trayNo(scanNo);
            // 物资撤销扫描
            List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchInfoList, scanNo);
            // 未查询到物资扫描记录则提示
            if (materialSuppliesList == null || materialSuppliesList.isEmpty()) {
                soundToastError("该单号未被扫描或已上传，无法撤销扫描");
                isScan = true;
                return;
            }
            for (MaterialSupplies materialSupplies : materialSuppliesList) {
                // 物资进行撤销
                revokeMaterialScanData(scanNo, materialSupplies);
            }
            refreshRecycler(scanNo);
            isScan = true;
        }
        /*
         *  按子单号进行撤单扫描
         */
        else {
            // Load lookup for this number with scan type code 22 at the current org, within the
            // plans.
            TaskDispatchHewb taskDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchListWabyillSub(mDispatchInfoList, scanNo, 22, mOrgCode);

            if (taskDispatchHewb == null) {
                soundToastError("该单号未被扫描或已上传，无法撤销扫描");
                isScan = true;
                return;
            } else {
                // A record alone is not enough: only scan state 1 for type 22 counts as scanned.
                // Any other state is refused with its own message.
                int returnScanState = taskDispatchHewb.getScanState(22);
                if (returnScanState != 1) {
                    soundToastError("该单号未被扫描，无法撤销扫描");
                    isScan = true;
                    return;
                }
            }

            // Same routing as unload, except that the server check here is sent scanNo itself.
            if (RegexTool.isSonBill(scanNo, this)) {
                queryWaybillTrayInfo(scanNo, scanData, taskDispatchHewb);
            } else {
                revokeScanData(scanNo, scanData, taskDispatchHewb);
            }
        }
    }

    /**
     * 根据子单号查询子单在其他托盘内的信息
     *
     * @param hewbNo            子单号/运单号
     * @param scanData          扫描二维码的数据
     * @param taskDispatchHewb 子单号/运单号
     */

    private void queryWaybillTrayInfo(final String hewbNo, final String scanData, final TaskDispatchHewb taskDispatchHewb) {
        final String requestJson;
        try {
            // The progress dialog opens before the request body is built, so the catch below must
            // hide it and restore scanning.
            showProgressDialog(getString(R.string.query_data_title));
            Map<String, String> map = new HashMap<>();
            map.put("hewbNo", hewbNo);
            requestJson = JsonUtils.toJson(map);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TaskRepealScanActivity 获取子单是否在其他托盘中异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }

        // The request runs asynchronously, and isScan stays false until onFailure or onResponse
        // restores it.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryHewbInTrayInfo, requestJson,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(String result) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();
                            // The response is parsed into a generic envelope carrying a
                            // TrayInfoModel. A null result on success means the sub-waybill is in
                            // no tray, so it can be queued.
                            ResponseBaseEntity<TrayInfoModel> rep = gson.fromJson(result, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                            }.getType());
                            if (rep.isSuccess()) {
                                TrayInfoModel trayInfo = rep.getResult();
                                if (trayInfo == null) {
                                    // 如果子单不在其他托盘中，则进行撤销扫描
                                    revokeScanData(hewbNo, scanData, taskDispatchHewb);
                                } else {
                                    // The sub-waybill was found in a tray, so nothing is queued
                                    // and both numbers are shown to the operator.
                                    soundToastError(String.format("%s子单在%s托盘内，无法进行撤销扫描", hewbNo, trayInfo.getTrayNo()));
                                }
                            } else {
                                String msg = rep.getMsg();
                                // An empty server message falls back to the raw response body, so
                                // the operator always sees some text.
                                if (msg == null || msg.length() == 0) {
                                    msg = result;
                                }
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TaskRepealScanActivity 单独集托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Restores scanning after success, refusal or parse failure alike. On
                            // the success path revokeScanData has already done the same.
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 开始撤销扫描数据，改变状态，移除已扫描数据
     *
     * @param scanNo 解密的数据
     * @param scanData  扫描的数据
     */
    private void revokeScanData(String scanNo, String scanData, TaskDispatchHewb taskDispatchHewb) {
        // In unload mode the sub's number fills both subWaybillNo and scanData. Origin, dispatch
        // and line data are copied from the local record, and the time comes from the server
        // clock.
        if (mScanType == 23) {
            RepealSubWaybillModel scanModel = new RepealSubWaybillModel();
            scanModel.setSubWaybillNo(scanNo);
            scanModel.setScanData(scanNo);
            scanModel.setScanTime(SystemClockUtils.getInstance().getServerTime());
            scanModel.setPriorOrgCode(taskDispatchHewb.getFrontOrgCode());
            scanModel.setPriorOrgName(taskDispatchHewb.getFrontOrgName());
            scanModel.setDispatchNo(taskDispatchHewb.getDispatchNo());
            scanModel.setCarLine(taskDispatchHewb.getCarLine());
            String packageTaskNo = taskDispatchHewb.getPackageTaskNo();
            // When the raw scan equals the record's package task number, that raw text, not the
            // decrypted number, is what refreshRecycler shows and tracks in mRepealScanHewbList.
            if (scanData.equals(packageTaskNo)) {
                scanNo = scanData;
            }
            // The package task number is kept on the model. repealSucceed later adds it to
            // mRepealScanHewbList so that it is also removed from the shared scan sequence.
            scanModel.setPackageTaskNo(packageTaskNo);
            mRepealScanWaybillNoList.add(scanModel);
        } else {

            // Load entries carry the waybill number, the scanned number and next-org data. Only
            // material entries get type 1, and that is how repealLoadScanSucceed tells the two
            // kinds apart.
            TaskLoadRepealScanData taskLoadRepealScanData = new TaskLoadRepealScanData();
            taskLoadRepealScanData.setCarLine(taskDispatchHewb.getCarLine());
            taskLoadRepealScanData.setDispatchNo(taskDispatchHewb.getDispatchNo());
            taskLoadRepealScanData.setWaybillNo(taskDispatchHewb.getWaybillNo());
            taskLoadRepealScanData.setScanData(scanNo);
            taskLoadRepealScanData.setNextOrgName(taskDispatchHewb.getNextOrgName());
            taskLoadRepealScanData.setNextOrgCode(taskDispatchHewb.getNextOrgCode());

            mRepealLoadScanWaybillList.add(taskLoadRepealScanData);
        }
        // Adds the possibly replaced number to the list and re-enables scanning for the next code.
        refreshRecycler(scanNo);
        isScan = true;
    }

    /**
     * 撤销物资扫描数据
     *
     * @param scanNo         解密的数据
     * @param materialSupplies 物资信息
     */
    private void revokeMaterialScanData(String scanNo, MaterialSupplies materialSupplies) {
        // Material entries get type 1 in both modes, and the success handlers branch on it. The
        // method runs once per matching record, so one scan may queue several entries, while the
        // caller calls refreshRecycler only once.
        if (mScanType == 23) {
            RepealSubWaybillModel scanModel = new RepealSubWaybillModel();
            scanModel.setSubWaybillNo(scanNo);
            scanModel.setScanData(scanNo);
            scanModel.setScanTime(SystemClockUtils.getInstance().getServerTime());
            scanModel.setDispatchNo(materialSupplies.getDispatchNo());
            scanModel.setCarLine(materialSupplies.getCarLine());
            scanModel.setType(1);

            mRepealScanWaybillNoList.add(scanModel);
        } else {
            TaskLoadRepealScanData taskLoadRepealScanData = new TaskLoadRepealScanData();
            taskLoadRepealScanData.setCarLine(materialSupplies.getCarLine());
            taskLoadRepealScanData.setDispatchNo(materialSupplies.getDispatchNo());
            taskLoadRepealScanData.setScanData(scanNo);
            taskLoadRepealScanData.setType(1);
            mRepealLoadScanWaybillList.add(taskLoadRepealScanData);
        }
    }

    /**
     * Plays the success sound, appends the number, redraws the whole list and updates the count
     * label. Example: after three accepted codes the label reads 3.
     */
    private void refreshRecycler(String scanNo) {
        ToastUtil.soundSuccess();
        mRepealScanHewbList.add(scanNo);
        mRepealScanAdapter.notifyDataSetChanged();
        mRepealScanNumTv.setText(String.valueOf(mRepealScanHewbList.size()));
    }

    /**
     * Sends the whole unload list in one request, together with the org, operator and device
     * fields from inherited state.
     */
    private void uploadRepealScan() {
        final String requestJson;
        try {
            // Scanning is off during the upload and is restored by every exit: the catch,
            // onFailure, and the finally in onResponse.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            RepealScanBatchReq repealScanReq = new RepealScanBatchReq();
            repealScanReq.setCurrentOrgCode(mOrgCode);
            repealScanReq.setCurrentOrgName(mOrgName);
            repealScanReq.setScanOperatorName(mLoginName);
            repealScanReq.setScanOperatorNo(mLoginCode);
            repealScanReq.setScanEquipment(mMobileSN);
            repealScanReq.setRealTimeEnTruckSubList(mRepealScanWaybillNoList);

            requestJson = JsonUtils.toJson(repealScanReq);
        } catch (Exception e) {
            Log.e(String.format("TaskRepealScanActivity 撤销扫描批量提交，数据封装异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        // 发起请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.realUnloadRepealBatchScan, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    ResponseBaseEntity<String> rep = gson.fromJson(result, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());

                    if (rep.isSuccess()) {
                        // Local cleanup, result and closing happen in repealSucceed. The finally
                        // below still runs afterwards.
                        repealSucceed();
                    } else {
                        String msg = rep.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskRepealScanActivity  撤销扫描批量提交，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 撤销成功后，对本地数据操作
     */
    private void repealSucceed() {
        try {
            List<TaskDispatchHewb> taskDispatchHewbList = new ArrayList<>();
            List<String> scanMaterialList = new ArrayList<>();
            // Splits queued entries. Non-material ones become minimal TaskDispatchHewb objects
            // holding only the sub-waybill number, and materials keep their scanned number for the
            // lookup below.
            for (RepealSubWaybillModel item : mRepealScanWaybillNoList) {
                if (item.getType() != 1) {
                    TaskDispatchHewb hewb = new TaskDispatchHewb();
                    hewb.setSubWaybillNo(item.getSubWaybillNo());
                    taskDispatchHewbList.add(hewb);
                    String packageTaskNo = item.getPackageTaskNo();
                    if (!TextUtils.isEmpty(packageTaskNo)) {
                        // Package task numbers join the displayed list, so the removeAll below
                        // also clears them from the shared sequence.
                        mRepealScanHewbList.add(packageTaskNo);
                    }
                } else {
                    scanMaterialList.add(item.getScanData());
                }
            }

            // 卸车时重置子单扫描状态
            if (mScanType == 23) {
                // Sets the unload scan state of the collected sub-waybills back to 0 within the
                // plans.
                PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanStateList(mDispatchInfoList, taskDispatchHewbList, 0);
            }

            for (String item : scanMaterialList) {
                // Each material number is looked up again, this time without the extra argument
                // used during scanning. No records means there is nothing to reset.
                List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchInfoList, item);
                if (materialSuppliesList == null || materialSuppliesList.isEmpty())
                    continue;
                for (MaterialSupplies i : materialSuppliesList) {
                    // A record with a positive send-scan count is reset to state 0, and one with
                    // no send scans is deleted. Example: sendScanPiece 2 keeps the row and resets
                    // it, while 0 removes it.
                    if (i.getSendScanPiece() > 0) {
                        // 重置物资扫描状态
                        PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(i, mOrgCode, 0);
                    } else {
                        // 发件扫描件数为0则删除物资记录
                        PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(i.getDispatchNo(), mOrgCode, i.getScanType(), item);
                    }
                }
            }

            // Removes every repealed number, including the added package task numbers, from the
            // process-wide scan sequence list.
            BusinessArrayList.mScanSequenceList.removeAll(mRepealScanHewbList);
            soundToastSucceed("撤销成功");
            // -1 is Activity.RESULT_OK and tells the caller the repeal went through. If local
            // cleanup throws, 0 (RESULT_CANCELED) is set instead.
            setResult(-1);
            backFinish();
        } catch (Exception e) {
            setResult(0);
            Log.e(String.format("RepealScanActivity  撤销数据本地数据撤销失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
        } finally {
            // The screen closes whether or not local cleanup succeeded, even though the server has
            // already accepted the repeal.
            finish();
        }
    }

    /**
     * Load counterpart of uploadRepealScan. One scan time is stamped on the request instead of per
     * entry, and the list goes to a different endpoint.
     */
    private void uploadRepealLoadScan() {
        final String requestJson;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));

            TaskLoadRepealReq repealScanReq = new TaskLoadRepealReq();
            repealScanReq.setCurrentOrgCode(mOrgCode);
            repealScanReq.setCurrentOrgName(mOrgName);
            repealScanReq.setScanOperatorName(mLoginName);
            repealScanReq.setScanOperatorNo(mLoginCode);
            repealScanReq.setScanEquipmentNo(mMobileSN);
            repealScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            repealScanReq.setScanDataReqList(mRepealLoadScanWaybillList);

            requestJson = JsonUtils.toJson(repealScanReq);
        } catch (Exception e) {
            Log.e(String.format("TaskRepealScanActivity 撤销扫描批量提交，数据封装异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        // 发起请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadLoadRepealBatchRevoke, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    ResponseBaseEntity<String> rep = gson.fromJson(result, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (rep.isSuccess()) {
                        // Local cleanup runs first. If it throws, the catch shows a system error
                        // and the screen stays open, and the sequence removal and result are
                        // skipped.
                        repealLoadScanSucceed();
                        BusinessArrayList.mScanSequenceList.removeAll(mRepealScanHewbList);
                        soundToastSucceed("撤销成功");
                        setResult(-1);
                        backFinish();
                    } else {
                        String msg = rep.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskRepealScanActivity  撤销扫描批量提交，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 装车任务撤销扫描成功后，本地操作
     */
    private void repealLoadScanSucceed() {
        // Waybill entries have their type-22 scan record deleted and their stock updated. Material
        // entries (type 1) have their material record deleted. All changes use the current org.
        for (TaskLoadRepealScanData item : mRepealLoadScanWaybillList) {
            if (item.getType() != 1) {
                // 运单操作
                PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybillScan(item, 22, mOrgCode);
                // 更新库存信息
                PdaTaskDispatchPlanWaybillDB.updateTaskDispatchPlanWaybillStock(true, item, 22, mOrgCode);
            } else {
                // 物资操作
                PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(item, mOrgCode, 22);
            }
        }
    }

    /**
     * Unload-only tray check: asks the server for the tray's bound waybills with operates set to
     * NOT_CALCULATE_NEXT_ORG and the current org. It runs only after local material records were
     * found for the tray.
     */
    private void queryTrayWaybillInfo(final String scanNo, final String scanData, final List<MaterialSupplies> materialSuppliesList) {
        final String requestJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq queryTrayInfoReq = new QueryTrayInfoReq();
            queryTrayInfoReq.setTrayNo(scanNo);
            queryTrayInfoReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            queryTrayInfoReq.setOrgCode(mOrgCode);
            queryTrayInfoReq.setOrgName(mOrgName);
            // 参数json封装
            requestJson = JsonUtils.toJson(queryTrayInfoReq);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TaskRepealScanActivity 获取子单是否在其他托盘中异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        // 发起请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, requestJson,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(String result) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();

                            ResponseBaseEntity<TrayInfoModel> rep = gson.fromJson(result, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                            }.getType());

                            if (rep.isSuccess()) {
                                TrayInfoModel trayInfo = rep.getResult();
                                // 托盘未绑定子单时，才撤销托盘物资扫描
                                if (trayInfo != null && trayInfo.getWaybillNos() != null && trayInfo.getWaybillNos().size() > 0) {
                                    soundToastError(String.format("%s托盘有绑定子单，请先拆托后再撤销扫描托盘。", scanNo));
                                } else {
                                    for (MaterialSupplies materialSupplies : materialSuppliesList) {
                                        // 物资进行撤销
                                        revokeMaterialScanData(scanNo, materialSupplies);
                                    }
                                    // Only one list row is added for the tray, whatever the number
                                    // of material entries queued above.
                                    refreshRecycler(scanNo);
                                }
                            } else {
                                String msg = rep.getMsg();
                                if (msg == null || msg.length() == 0) {
                                    msg = result;
                                }
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TaskRepealScanActivity 单独集托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Restores scanning on every outcome. The success branch here doesn't
                            // set isScan itself, unlike the plain-material branch in
                            // unloadScanCheck.
                            isScan = true;
                        }
                    }
                });
    }
}
