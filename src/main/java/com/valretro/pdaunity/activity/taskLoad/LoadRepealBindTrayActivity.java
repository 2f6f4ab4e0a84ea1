/*
 * Lets an operator undo load scans for a set of dispatch plans and bind the undone sub-waybills to
 * a tray. A tray scan asks the server for the tray and its current contents, and checkTray and
 * showTrayWaybill then accept it as mCurrentTray. Each later sub-waybill scan is checked against
 * the local scan tables, the duplicate map and the tray's temperature and next station. The server
 * then confirms the sub-waybill is in no other tray before revokeScanData adds it to both
 * collections. Submit sends the map in one request, and repealLoadScanSucceed then cleans the
 * local tables; material and return-waybill scans skip the tray and are revoked at once by
 * uploadRepealLoadScan. The inherited isScan flag is cleared while a scan, request or dialog is
 * pending and set back when it ends.
 */
package com.valretro.pdaunity.activity.taskLoad;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadRepealBindTrayAdapter;
import com.valretro.pdaunity.activity.trayMove.TrayMoveStorageFragmentActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TaskLoadRepealReq;
import com.valretro.pdaunity.model.req.TaskLoadRepealScanData;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.tray.LoadTaskRepealTray;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The query, submit and back buttons come in through onClick, and dialog answers come back through
 * the dialogOnclick and dialogCancel overrides, keyed by the request codes below.
 */
public class LoadRepealBindTrayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 退出界面
     **/
    private final int mBackFinish = 10001;
    /**
     * 托盘机构不一致提示
     **/
    private final int mTrayOriginReq = 10002;
    /**
     * Request code for plain message dialogs, such as a temperature or next-station mismatch;
     * acknowledging one only re-enables scanning.
     */
    private final int mToastReq = 10003;
    /**
     * 更换托盘
     **/
    private final int mReplacementTray = 10004;
    /**
     * 删除扫描记录
     **/
    private final int mDelScanReq = 10005;
    /**
     * 入库
     **/
    private final int mEnteringStorage = 10006;
    /**
     * 提交撤销绑定托盘
     **/
    private final int mSubmitRepealBindTray = 10007;
    /**
     * 撤销物资
     **/
    private final int mRepealMaterials = 10008;
    /**
     * 撤销回单
     **/
    private final int mRepealReturnWaybill = 10009;
    private EditText mTrayNoEt;
    private TextView mNextStationEt;
    private TextView mTrayPieceCountTv;
    private TextView mScanPieceCountTv;
    private RecyclerView mScanRecordRv;
    /**
     * Built directly over mRepealLoadScanWaybillList, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    private LoadRepealBindTrayAdapter mAdapter;
    /**
     * Comes from the "planInfo" extra and scopes every local DB lookup; it stays null when the
     * extra is absent.
     */
    private List<TaskDispatchPlan> mDispatchTaskList;
    /**
     * Holds only the entries revoked on this screen for the current tray, keyed by the decrypted
     * scan value. Submit sends its values, duplicate checks read it, and the scan count shows its
     * size.
     */
    private Map<String, TaskLoadRepealScanData> mRepealScanHewMap;
    /**
     * Rows shown in the list, with the newest revokes first. It also holds the tray's existing
     * contents, which carry only scanData and no dispatchNo, so it can be longer than the map.
     */
    private LinkedList<TaskLoadRepealScanData> mRepealLoadScanWaybillList;
    /**
     * Becomes true after any immediate material or return-waybill revoke succeeds, so leaving the
     * screen reports RESULT_OK to the caller.
     */
    private boolean isRepealDialogShow = false;
    /**
     * The tray accepted by checkTray. It is null until then and again after resetScanRecord, and
     * normal sub-waybill scans are refused while it is null.
     */
    private TrayInfoModel mCurrentTray;
    /**
     * Reused for every queryWaybillTrayInfo response instead of building a new token for each
     * call.
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;

    @Override
    protected int contentViewId() {
        return R.layout.activity_repeal_bind_tray;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // initParam must run before initView, because the adapter is built over the list that
        // initParam creates.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            // Unchecked cast from the serialized extra; a different list type would only fail
            // later, when the DB helpers read it.
            mDispatchTaskList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
        }
        mRepealScanHewMap = new HashMap<>();
        mRepealLoadScanWaybillList = new LinkedList<>();
        mTrayInfoModelType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
    }

    private void initView() {
        customTitle(0, View.GONE, null, getString(R.string.repeal_scan));
        mTrayNoEt = (EditText) findViewById(R.id.activity_repeal_bind_scan_tray_no_et);
        mNextStationEt = (TextView) findViewById(R.id.activity_repeal_bind_tray_next_station_tv);
        mTrayPieceCountTv = (TextView) findViewById(R.id.activity_repeal_bind_tray_scan_waybill_piece_count_tv);
        mScanPieceCountTv = (TextView) findViewById(R.id.activity_repeal_bind_tray_scan_piece_count_tv);
        mScanRecordRv = (RecyclerView) findViewById(R.id.activity_repeal_bind_tray_scan_record_rv);
        /**初始化适配器**/
        mAdapter = new LoadRepealBindTrayAdapter(mRepealLoadScanWaybillList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                isScan = false;
                TaskLoadRepealScanData item = mAdapter.getItem(position);
                CustomDialog.showDialogDiyTwoMessage("是否确认删除", getString(R.string.confirm), getString(R.string.cancel), LoadRepealBindTrayActivity.this, mDelScanReq, item);
            }
        });
        mScanRecordRv.setAdapter(mAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_repeal_bind_tray_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_repeal_bind_tray_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_repeal_bind_tray_query_btn:
                // Text typed into the tray field goes through the same onScan path as a hardware
                // scan, so it may also be a sub-waybill or material code.
                onScan(mTrayNoEt.getText().toString().trim());
                break;
            case R.id.activity_repeal_bind_tray_submit_btn:
                checkLoadScanRecord();
                break;
            case R.id.top_back_iv:
                backFinish();
                break;
        }
    }

    private void backFinish() {
        // Only rows that carry a dispatch number count. A tray that shows only its existing
        // contents therefore exits without the warning.
        boolean repealScanRecord = isRepealScanRecord();
        if (repealScanRecord) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("扫描的数据会自动清除，是否退出？", getString(R.string.yes_title), getString(R.string.no_title), this, mBackFinish);
            return;
        }
        if (isRepealDialogShow) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * @return 是否存在扫描记录
     */
    private boolean isRepealScanRecord() {
        // Stops at the first row with a non-empty dispatchNo. For example, three preloaded tray
        // rows plus one revoked row give true, while the three preloaded rows alone give false.
        boolean repealScanRecord = false;
        for (TaskLoadRepealScanData data : mRepealLoadScanWaybillList) {
            String dispatchNo = data.getDispatchNo();
            if (TextUtils.isEmpty(dispatchNo)) {
                continue;
            }
            repealScanRecord = true;
            break;
        }
        return repealScanRecord;
    }

    @Override
    public void dialogOnclick(int requestType) {
        if (requestType == mBackFinish) {
            if (isRepealDialogShow) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (requestType == mTrayOriginReq) {
            isScan = true;
        } else if (requestType == mToastReq) {
            isScan = true;
        } else if (requestType == mEnteringStorage) {
            // Reuses the launching intent, so the caller gets its original extras back together
            // with the trayTask flag.
            Intent intent = getIntent();
            intent.putExtra("trayTask", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestType == mSubmitRepealBindTray) {
            submitRepealBindTray();
        }
    }

    @Override
    public void dialogOnclick(int requestType, Object info) {
        if (requestType == mReplacementTray) {
            // Clears the old tray and every record before checkTray looks at the new tray. The old
            // records are gone even if the new tray then fails its checks.
            resetScanRecord();
            TrayInfoModel trayInfo = (TrayInfoModel) info;
            checkTray(trayInfo, trayInfo.getTrayNo());
        } else if (requestType == mDelScanReq) {
            TaskLoadRepealScanData info1 = (TaskLoadRepealScanData) info;
            if (info1 != null) {
                String scanData = info1.getScanData();
                // The key is scanData, the same value revokeScanData used as the map key, so the
                // map and the list stay in step.
                mRepealScanHewMap.remove(scanData);
            }
            mRepealLoadScanWaybillList.remove(info1);
            mAdapter.notifyDataSetChanged();
            isScan = true;
        } else if (requestType == mRepealMaterials) {
            List<MaterialSupplies> mMaterialSuppliesList = (List<MaterialSupplies>) info;
            // An empty payload has nothing to revoke, so only scanning is restored.
            if (mMaterialSuppliesList == null || mMaterialSuppliesList.isEmpty()) {
                isScan = true;
                return;
            }
            List<TaskLoadRepealScanData> repealScanDataList = new ArrayList<>();
            for (MaterialSupplies info1 : mMaterialSuppliesList) {
                TaskLoadRepealScanData data = new TaskLoadRepealScanData();
                data.setCarLine(info1.getCarLine());
                data.setDispatchNo(info1.getDispatchNo());
                data.setScanData(info1.getMaterialNo());
                // Type 1 marks a material entry; on success this routes it to the material table
                // deletion instead of the waybill scan and stock updates.
                data.setType(1);
                repealScanDataList.add(data);
            }
            uploadRepealLoadScan(repealScanDataList);
        } else if (requestType == mRepealReturnWaybill) {
            TaskDispatchHewb info1 = (TaskDispatchHewb) info;
            TaskLoadRepealScanData data = new TaskLoadRepealScanData();
            data.setCarLine(info1.getCarLine());
            data.setDispatchNo(info1.getDispatchNo());
            data.setWaybillNo(info1.getWaybillNo());
            // For a return waybill the sub-waybill number from the record is sent as scanData, not
            // the raw scan. The type is not set to 1, so success handling treats it as a waybill.
            data.setScanData(info1.getSubWaybillNo());
            data.setNextOrgName(info1.getNextOrgName());
            data.setNextOrgCode(info1.getNextOrgCode());
            List<TaskLoadRepealScanData> repealScanDataList = new ArrayList<>();
            repealScanDataList.add(data);
            uploadRepealLoadScan(repealScanDataList);
        }
    }


    @Override
    public void dialogCancel(int requestType) {
        // Cancelling the exit dialog only resumes scanning, and the records are kept.
        if (requestType == mBackFinish) {
            isScan = true;
        } else if (requestType == mEnteringStorage) {
            // Declining to go into storage still closes the screen with RESULT_OK, because the
            // submit has already succeeded.
            setResult(RESULT_OK);
            finish();
        } else if (requestType == mSubmitRepealBindTray) {
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int requestType, Object info) {
        if (requestType == mReplacementTray) {
            isScan = true;
        } else if (requestType == mDelScanReq) {
            isScan = true;
        } else if (requestType == mRepealMaterials) {
            isScan = true;
        } else if (requestType == mRepealReturnWaybill) {
            isScan = true;
        }
    }

    @Override
    protected void onScan(String scanData) {
        Log.i(String.format("扫描数据：%s", scanData));
        // Scanning stays off until every branch below either re-enables it or hands control to a
        // dialog or request that does.
        isScan = false;
        // All four patterns are tested, but the tray check runs first, so a code that matches both
        // tray and material takes the tray path.
        boolean tray = RegexTool.isTray(scanData);
        boolean sonWaybill = RegexTool.isSonBill(scanData, this);
        boolean returnWaybill = RegexTool.isBackBill(scanData, this);
        boolean material = RegexTool.isMaterial(scanData);
        // 预校验条码类型
        if (!tray && !sonWaybill && !returnWaybill && !material) {
            soundToastError("请扫描正确的子单号或物资编码");
            isScan = true;
            return;
        }
        // 托盘号
        if (tray) {
            String trayNo = RegexTool.trayNo(scanData);
            // 如果托盘已经使用物资装车则需要判断是否需要撤销由物资装车
            List<MaterialSupplies> mMaterialSuppliesList = checkMaterialScan(trayNo);
            if (mMaterialSuppliesList != null) {
                CustomDialog.showDialogDiyTwoMessage(String.format("%s已装车扫描，是否需要撤销扫描 ", trayNo),
                        getString(R.string.yes_title),
                        getString(R.string.no_title),
                        this,
                        mRepealMaterials,
                        mMaterialSuppliesList);
                soundError();
                return;
            }
            // 物资
            queryTrayInfo(trayNo);
            return;
        } else if (material) {
            // Materials are revoked without a tray; a code absent from the dispatch material scans
            // is refused.
            List<MaterialSupplies> mMaterialSuppliesList = checkMaterialScan(scanData);
            if (mMaterialSuppliesList == null || mMaterialSuppliesList.isEmpty()) {
                isScan = true;
                soundToastError(String.format("%s未在本次装车任务中", scanData));
                return;
            }
            CustomDialog.showDialogDiyTwoMessage(String.format("%s已装车扫描，是否需要撤销扫描 ", scanData),
                    getString(R.string.yes_title),
                    getString(R.string.no_title),
                    this,
                    mRepealMaterials,
                    mMaterialSuppliesList);
            soundError();
            return;
        }
        // 子单号
        String subWaybillNo = VerifyBarCodeUtils.getScanNoDecrypt(scanData);
        if (mRepealScanHewMap.containsKey(subWaybillNo)) {
            soundToastError(String.format("%s此单已扫描，请勿重复扫描", subWaybillNo));
            isScan = true;
            return;
        }
        // Looks up the sub-waybill in the local records of these dispatch plans, using code 22 and
        // the PDA organisation; null means the task does not contain it.
        TaskDispatchHewb waybill = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchListWabyillSub(
                mDispatchTaskList,
                subWaybillNo,
                22,
                mOrgCode);
        // 待装车扫描记录中无此运单
        if (waybill == null) {
            soundToastError(String.format("%s未在本次装车任务中", subWaybillNo));
            isScan = true;
            return;
        }
        // 有大小单概念--判断子单号扫描、合包号扫描
        String packageTaskNo = waybill.getPackageTaskNo();
        // When the record belongs to a package, the scan is refused if either the package number
        // or the record's own sub-waybill is already in the map. For example, after sub-waybill S
        // of package P was revoked, scanning P is refused, and the reverse also holds.
        if (!TextUtils.isEmpty(packageTaskNo)) {
            if (mRepealScanHewMap.containsKey(packageTaskNo)) {
                soundToastError(String.format("%s此单所在%s已扫描，请勿重复扫描", subWaybillNo, packageTaskNo));
                isScan = true;
                return;
            }
            String sonWaybillNo = waybill.getSubWaybillNo();
            if (mRepealScanHewMap.containsKey(sonWaybillNo)) {
                soundToastError(String.format("%s中%s子单已扫描，请勿重复扫描", subWaybillNo, sonWaybillNo));
                isScan = true;
                return;
            }
        }
        // 运单已撤销扫描装车
        int scanState = waybill.getScanState(22);
        // Only a record whose scan state for code 22 equals 1 can be revoked; any other state is
        // refused.
        if (scanState != 1) {
            soundToastError(String.format("%s此单未做装车扫描或已撤销装车", subWaybillNo));
            isScan = true;
            return;
        }
        // 回单
        if (returnWaybill
                || ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybill.getProductTypeCode())) {
            waybill.setScanData(scanData);
            CustomDialog.showDialogDiyTwoMessage(
                    String.format("%s为回单，是否需要撤销扫描 ", subWaybillNo),
                    getString(R.string.yes_title),
                    getString(R.string.no_title),
                    this,
                    mRepealReturnWaybill,
                    waybill);
            soundError();
            return;

        }
        // The tray check comes after the return-waybill branch, so return waybills can be revoked
        // without a tray.
        if (mCurrentTray == null) {
            isScan = true;
            soundToastError("请先扫描托盘号");
            return;
        }
        // 同温区校验
        String temperatureRangeCode = mCurrentTray.getTemperatureRangeCode();
        // The checks run only when the tray has a temperature code. An unused tray has it cleared
        // by showTrayWaybill, and revokeScanData fills it from the first revoked waybill, so later
        // scans must match that first one.
        if (!TextUtils.isEmpty(temperatureRangeCode)) {
            boolean isSameTemperature = RegexTool.isSameTemperature(
                    temperatureRangeCode,
                    waybill.getTemperatureRangeCode());
            if (!isSameTemperature) {
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                CustomDialog.showDialogDiyMessage(
                        "温层不一致：子单温层与当前温层不一致；无法加入",
                        getString(R.string.rational_btn),
                        this,
                        mToastReq);
                return;
            }
            // 下一站校验
            String nextOrgCode = mCurrentTray.getNextOrgCode();
            // When the tray has no next station, its end organisation stands in for it.
            nextOrgCode = TextUtils.isEmpty(nextOrgCode) ? mCurrentTray.getEndOrgCode() : nextOrgCode;
            String nextOrgCode1 = waybill.getNextOrgCode();
            // TextUtils.equals treats two nulls as equal, so a tray and a waybill that both lack a
            // next station pass this check.
            if (!TextUtils.equals(nextOrgCode, nextOrgCode1)) {
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                CustomDialog.showDialogDiyMessage(
                        "下一站不一致，无法加入",
                        getString(R.string.rational_btn),
                        this,
                        mToastReq);
                return;
            }
        }
        // 扫描合包号时按子单号查询托盘
        String hewbNo = subWaybillNo;
        // For a package scan the server is asked about the sub-waybill held in the record, but the
        // map key stays the scanned value. For example, scanning P whose record holds S queries S
        // and stores the entry under P.
        if (!TextUtils.isEmpty(packageTaskNo) && subWaybillNo.equals(packageTaskNo)) {
            hewbNo = waybill.getSubWaybillNo();
        }
        queryWaybillTrayInfo(hewbNo, subWaybillNo, waybill);
    }

    /**
     * 查询托盘已装车物资信息
     *
     * @param scanData 扫描数据
     */
    private void queryTrayInfo(String scanData) {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq trayInfoReq = new QueryTrayInfoReq();
            trayInfoReq.setTrayNo(scanData);
            // The operate flag tells the server not to work out the next organisation, so the
            // route fields come back as stored for the tray.
            trayInfoReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            trayInfoReq.setOrgCode(mOrgCode);
            trayInfoReq.setOrgName(mOrgName);
            json = JsonUtils.toJson(trayInfoReq);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("LoadRepealBindTrayActivity 查询托盘信息:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Builds a Gson with a minute-precision date pattern for each response.
                    ResponseBaseEntity<TrayInfoModel> trayInfoModelResponse = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                    }.getType());
                    if (trayInfoModelResponse.isSuccess()) {
                        TrayInfoModel result = trayInfoModelResponse.getResult();
                        if (result != null) {
                            // 多种条码类型下，只有温层和线路以及状态或为空-未绑定拼包，可以绑定拼包
                            if (RegexTool.isNoBindWaybill(result.getTypeCode())) {
                                soundToastError("请扫描正确的子单号或物资编码");
                                isScan = true;
                                return;
                            }
                            boolean repealScanRecord = isRepealScanRecord();
                            // Replacing a tray that already has revoked rows needs confirmation,
                            // and the new tray goes with the dialog. Without such rows, or when
                            // the result is null, checkTray runs directly and reports a missing
                            // tray itself.
                            if (repealScanRecord) {
                                CustomDialog.showDialogDiyTwoMessage("更换托盘将清空当前扫描数据，是否继续？",
                                        getString(R.string.confirm),
                                        getString(R.string.cancel),
                                        LoadRepealBindTrayActivity.this,
                                        mReplacementTray,
                                        result);
                                return;
                            }
                        }
                        checkTray(result, scanData);
                        return;
                    }
                    String info = trayInfoModelResponse.getMsg();
                    if (info == null || info.length() == 0) {
                        // Falls back to the raw response body so the toast is never empty.
                        info = response;
                    }
                    soundToastError(info);
                    isScan = true;
                } catch (Exception e) {
                    Log.e(String.format("LoadRepealBindTrayActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Runs on every path, including the one that leaves the replacement dialog
                    // open.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 校验托盘是否能够使用
     *
     * @param trayInfo  返回的托盘信息
     * @param trayScanNo 扫描的托盘号
     */
    private void checkTray(TrayInfoModel trayInfo, String trayScanNo) {
        // A missing result or a tray with no number both mean the tray is unknown.
        if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo())) {
            soundToastError(String.format("暂未查询到%s物资信息", trayScanNo));
            isScan = true;
            return;
        }
        /* 判断托盘是否能装绑定拼包 */
        int state = trayInfo.getState();
        String trayNo = trayInfo.getTrayNo();
        String trayOrgCode = trayInfo.getOrgCode();
        // The rule on the owning organisation covers trays that can only bind waybills, and cycle
        // materials that are still UNUSED. For these, the tray's orgCode must be usable by the
        // PDA's organisation.
        if (RegexTool.isTrayOnlyBindWaybill(trayNo)
                || (RegexTool.isCycleMaterials(trayNo) && state == TrayStateEnum.UNUSED.getValue())) {
            if (!RegexTool.isCanUsedTray(trayOrgCode, this.mOrgCode)) {
                CustomDialog.showDialogDiyMessage(
                        String.format("物资[%s]和PDA所属机构不一致,无法扫描", trayNo),
                        getString(R.string.rational_btn),
                        this,
                        mTrayOriginReq);
                soundError();
                return;
            }
        }
        /* 机构校验 --机构不一致不可使用*/
        if (!RegexTool.isCanUsedTrayByOrg(trayInfo.getCurrentOrgCode(), this.mOrgCode)) {
            if (state == TrayStateEnum.IN_USE.getValue() || state == TrayStateEnum.TURING.getValue()) {
                isScan = true;
                soundToastError(String.format("[%s]物资不在当前机构,无法扫描", trayNo));
                return;
            }
        }
        /* 绑定拼包 */
        showTrayWaybill(trayInfo);
    }

    /**
     * 校验当前子单是否需要进行撤销扫描和绑定拼包
     *
     * @param subWaybillNo 子单号
     * @param scanData     扫描的数据
     * @param info         子单信息
     */
    private void queryWaybillTrayInfo(String subWaybillNo, String scanData, TaskDispatchHewb info) {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            Map<String, String> map = new HashMap<>();
            // The server is asked only whether this sub-waybill sits in some tray.
            map.put("hewbNo", subWaybillNo);
            json = JsonUtils.toJson(map);
        } catch (Exception e) {
            this.hideProgressDialog();
            Log.e(String.format("LoadRepealBindTrayActivity 获取子单是否在其他托盘中异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryHewbInTrayInfo, json, new OkHttpResponseCallback() {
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
                    // The shared token yields a raw ResponseBaseEntity, so the result below is
                    // cast to TrayInfoModel.
                    ResponseBaseEntity responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoModelType);
                    if (!responseBaseEntity.isSuccess()) {
                        String msg = responseBaseEntity.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = response;
                        }
                        soundToastError(msg);
                        return;
                    }
                    TrayInfoModel result = (TrayInfoModel) responseBaseEntity.getResult();
                    // No tray found means the sub-waybill is free, so it is revoked locally. A
                    // found tray means the scan is refused with that tray's number.
                    if (result == null) {
                        revokeScanData(subWaybillNo, scanData, info);
                        return;
                    }
                    soundToastError(String.format("%s子单在%s托盘内，无法进行撤销扫描", subWaybillNo, result.getTrayNo()));
                } catch (Exception e) {
                    Log.e(String.format("LoadRepealBindTrayActivity 单独集托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Re-enables scanning on every path, including the error paths that do not do
                    // it themselves.
                    isScan = true;
                }
            }
        });
    }

    /**
     * 检查物资是否已装车扫描
     *
     * @param scanData 扫描数据
     * @return 返回物资列表
     */
    private List<MaterialSupplies> checkMaterialScan(String scanData) {
        // Empty results become null, so the tray branch of onScan only tests for null.
        List<MaterialSupplies> mMaterialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchTaskList, scanData);
        if (mMaterialSuppliesList == null || mMaterialSuppliesList.isEmpty()) {
            return null;
        }
        return mMaterialSuppliesList;
    }

    /**
     * 撤销扫描数据并绑定拼包按钮
     *
     * @param subWaybillNo 子单号
     * @param scanData     扫描的数据
     * @param info         子单信息
     */
    private void revokeScanData(String subWaybillNo, String scanData, TaskDispatchHewb info) {
        // The first revoke onto an empty tray copies the waybill's temperature and next station
        // into mCurrentTray, using the next station as the end organisation as well. A waybill
        // without a next-station name is refused.
        if (mRepealLoadScanWaybillList.isEmpty() && mRepealScanHewMap.isEmpty()) {
            String nextOrgName = info.getNextOrgName();
            String nextOrgCode = info.getNextOrgCode();
            if (TextUtils.isEmpty(nextOrgName)) {
                soundToastError(String.format("%s子单未下一站信息，无法进行撤销扫描", subWaybillNo));
                return;
            }
            mCurrentTray.setTemperatureRangeCode(info.getTemperatureRangeCode());
            mCurrentTray.setTemperatureRangeName(info.getTemperatureRangeName());
            mCurrentTray.setNextOrgName(nextOrgName);
            mCurrentTray.setNextOrgCode(nextOrgCode);
            mCurrentTray.setEndOrgName(nextOrgName);
            mCurrentTray.setEndOrgCode(nextOrgCode);
            // The bind type is derived by WaybillUtils from the next-station name, and
            // submitRepealBindTray later sends it.
            mCurrentTray.setBindType(WaybillUtils.getBindTypeState(nextOrgName));
            mNextStationEt.setText(nextOrgName);
        }
        TaskLoadRepealScanData repealScanData = new TaskLoadRepealScanData();
        repealScanData.setCarLine(info.getCarLine());
        repealScanData.setDispatchNo(info.getDispatchNo());
        repealScanData.setWaybillNo(info.getWaybillNo());
        repealScanData.setScanData(scanData);
        repealScanData.setSubWaybillNo(info.getSubWaybillNo());
        repealScanData.setNextOrgName(info.getNextOrgName());
        repealScanData.setNextOrgCode(info.getNextOrgCode());
        repealScanData.setMaterialNo(info.getMaterialNo());
        repealScanData.setPackageTaskNo(info.getPackageTaskNo());
        // New rows go to the top of the list, and the map key is the scanned value checked in
        // onScan.
        mRepealLoadScanWaybillList.addFirst(repealScanData);
        mRepealScanHewMap.put(scanData, repealScanData);
        mAdapter.notifyDataSetChanged();
        isScan = true;
        // The scan count is the map size, while the tray count also includes preloaded rows. For
        // example, a tray with 3 existing waybills and 2 revokes shows 2 and 5.
        mScanPieceCountTv.setText(String.valueOf(mRepealScanHewMap.size()));
        mTrayPieceCountTv.setText(String.valueOf(mRepealLoadScanWaybillList.size()));
    }

    /**
     * 展示托盘拼包数据
     *
     * @param trayInfo 托盘拼包数据
     */
    private void showTrayWaybill(TrayInfoModel trayInfo) {
        // Clears the previous tray's state first, so rows never mix across trays.
        resetScanRecord();
        /* 如果存在扫描记录 */
        List<TrayWaybillInfo> waybillNos = trayInfo.getWaybillNos();
        if (waybillNos != null && !waybillNos.isEmpty()) {
            for (TrayWaybillInfo hewbInfo : waybillNos) {
                if (hewbInfo == null) {
                    continue;
                }
                String scanData = hewbInfo.getHewbNo();
                if (TextUtils.isEmpty(scanData)) {
                    continue;
                }
                // Existing tray contents become rows that carry only scanData. They stay out of
                // the map, so they are neither submitted nor counted as scans.
                TaskLoadRepealScanData repealScanData = new TaskLoadRepealScanData();
                repealScanData.setScanData(scanData);
                mRepealLoadScanWaybillList.add(repealScanData);
            }
        }
        mAdapter.notifyDataSetChanged();
        // 当前托盘数据
        mCurrentTray = trayInfo;
        mTrayNoEt.setText(trayInfo.getTrayNo());
        int state = trayInfo.getState();
        // A tray in use shows its next station, or its end organisation when the next station is
        // empty. An UNUSED tray has its route and temperature blanked so that the first revoked
        // waybill defines them.
        if (state != TrayStateEnum.UNUSED.getValue()) {
            String nextOrgName = trayInfo.getNextOrgName();
            nextOrgName = TextUtils.isEmpty(nextOrgName) ? trayInfo.getEndOrgName() : nextOrgName;
            mNextStationEt.setText(nextOrgName);
        } else {
            mCurrentTray.setNextOrgCode("");
            mCurrentTray.setNextOrgName("");

            mCurrentTray.setEndOrgCode("");
            mCurrentTray.setEndOrgName("");

            mCurrentTray.setTemperatureRangeName("");
            mCurrentTray.setTemperatureRangeCode("");
        }
        mScanPieceCountTv.setText("0");
        mTrayPieceCountTv.setText(String.valueOf(mRepealLoadScanWaybillList.size()));
        soundSucceed();
        isScan = true;
    }

    /**
     * 集托单扫描校验
     */
    private void checkLoadScanRecord() {
        isScan = false;
        // Only revoked entries count, so a tray that shows only its existing contents cannot be
        // submitted.
        if (mRepealScanHewMap.isEmpty()) {
            soundToastError("暂无扫描信息");
            isScan = true;
            return;
        }
        CustomDialog.showDialogDiyTwoMessage("确认提交", getString(R.string.confirm), getString(R.string.cancel), this, mSubmitRepealBindTray);
    }

    /**
     * 撤销扫描并集托数据提交
     */
    private void submitRepealBindTray() {
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            LoadTaskRepealTray loadTask = new LoadTaskRepealTray();
            // The tray's route, temperature and bind type, as set by showTrayWaybill or
            // revokeScanData, go into the request together with the operator and device identity.
            loadTask.setTrayNo(mCurrentTray.getTrayNo());
            loadTask.setTemperatureRangeCode(mCurrentTray.getTemperatureRangeCode());
            loadTask.setTemperatureRangeName(mCurrentTray.getTemperatureRangeName());
            loadTask.setCurrentOrgCode(mOrgCode);
            loadTask.setCurrentOrgName(mOrgName);
            loadTask.setNextOrgCode(mCurrentTray.getNextOrgCode());
            loadTask.setNextOrgName(mCurrentTray.getNextOrgName());
            loadTask.setEndOrgCode(mCurrentTray.getEndOrgCode());
            loadTask.setEndOrgName(mCurrentTray.getEndOrgName());
            loadTask.setBindType(mCurrentTray.getBindType());
            loadTask.setScanOperatorName(mLoginName);
            loadTask.setScanOperatorNo(mLoginCode);
            loadTask.setScanTime(SystemClockUtils.getInstance().getServerTime());
            loadTask.setScanEquipmentNo(mMobileSN);

            // Only map entries are sent; preloaded tray rows are left out.
            Collection<TaskLoadRepealScanData> repealLoadScanData = mRepealScanHewMap.values();
            List<TaskLoadRepealScanData> dataReqList = new ArrayList<>();
            if (!repealLoadScanData.isEmpty()) {
                dataReqList.addAll(repealLoadScanData);
            }
            loadTask.setScanDataReqList(dataReqList);
            // The balcony number is taken from the platform number of the first dispatch plan,
            // when one is present.
            TaskDispatchPlan taskDispatchPlan = mDispatchTaskList.get(0);
            if (taskDispatchPlan != null && !TextUtils.isEmpty(taskDispatchPlan.getPlatformNo())) {
                loadTask.setBalconyNo(taskDispatchPlan.getPlatformNo());
            }
            json = JsonUtils.toJson(loadTask);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("LoadRepealBindTrayActivity 撤销扫描并集托数据提交异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadLoadTaskRepealBindTray, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    /* 撤销成功则对数据库数据进行清理工作 */
                    hideProgressDialog();
                    ResponseBaseEntity<String> responseBaseEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // Local cleanup runs only after the server accepts the submit; on failure
                        // the map is kept, so the operator can resubmit.
                        repealLoadScanSucceed();
                        return;
                    }
                    String info = responseBaseEntity.getMsg();
                    if (info == null || info.length() == 0) {
                        info = response;
                    }
                    soundToastError(info);
                    isScan = true;
                } catch (Exception e) {
                    Log.e(String.format("LoadRepealBindTrayActivity 撤销扫描并集托数据提交，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 撤销之后数据删除及清除
     */
    private void repealLoadScanSucceed() {
        // Waybill entries lose their local scan record and get their stock restored, and material
        // entries lose their material scan. A waybill that also carries a material number then has
        // that material deleted too.
        for (TaskLoadRepealScanData data : mRepealScanHewMap.values()) {
            if (data.getType() != 1) {
                // 删除已扫描数据缓存
                PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybillScan(data, 22, mOrgCode);
                // 恢复库存
                PdaTaskDispatchPlanWaybillDB.updateTaskDispatchPlanWaybillStock(true, data, 22, mOrgCode);
            } else {
                PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(data, mOrgCode, 22);
            }
            String materialNo = data.getMaterialNo();
            if (!TextUtils.isEmpty(materialNo)) {
                // Overwrites scanData only after the waybill deletions above have used the
                // original value.
                data.setScanData(materialNo);
                PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(data, mOrgCode, 22);
            }
        }
        // 清理数据
        Set<String> strings = mRepealScanHewMap.keySet();
        // Also removes the submitted scan values from the shared scan sequence list, so they are
        // no longer tracked as scanned.
        BusinessArrayList.mScanSequenceList.removeAll(strings);
        // The map is emptied but the displayed rows stay, so another submit reports that there is
        // nothing to send.
        mRepealScanHewMap.clear();
        CustomDialog.showDialogDiyTwoMessage("撤销成功,是否直接入库？", getString(R.string.yes_title), getString(R.string.no_title), this, mEnteringStorage);
    }

    /**
     * 重置扫描记录数据
     */
    private void resetScanRecord() {
        // Also used before a tray replacement; nulling the tray makes sub-waybill scans require a
        // new tray scan.
        mCurrentTray = null;
        mRepealLoadScanWaybillList.clear();
        mRepealScanHewMap.clear();
        mTrayNoEt.setText("");
        mNextStationEt.setText("");
        mScanPieceCountTv.setText("0");
        // The list is already empty here, so this always shows 0.
        mTrayPieceCountTv.setText(String.valueOf(mRepealLoadScanWaybillList.size()));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 跳转托盘接驳
     */
    private void jumpTrayMove() {
        // Opens the tray move storage screen and closes this one.
        startActivity(new Intent(this, TrayMoveStorageFragmentActivity.class));
        finish();
    }

    /**
     * 撤销数据提交
     *
     * @param scanDataReqList 撤销运单和物资任务
     */
    private void uploadRepealLoadScan(List<TaskLoadRepealScanData> scanDataReqList) {
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            // A standalone revoke request with operator and device data only, with no tray fields,
            // used for materials and return waybills.
            TaskLoadRepealReq loadRepealReq = new TaskLoadRepealReq();
            loadRepealReq.setCurrentOrgCode(mOrgCode);
            loadRepealReq.setCurrentOrgName(mOrgName);
            loadRepealReq.setScanOperatorName(mLoginName);
            loadRepealReq.setScanOperatorNo(mLoginCode);
            loadRepealReq.setScanEquipmentNo(mMobileSN);
            loadRepealReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            loadRepealReq.setScanDataReqList(scanDataReqList);
            json = JsonUtils.toJson(loadRepealReq);
        } catch (Exception e) {
            Log.e(String.format("LoadRepealBindTrayActivity 撤销并集托扫描提交，数据封装异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadLoadRepealBatchRevoke, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    /* 撤销成功则对数据库数据进行清理工作 */
                    ResponseBaseEntity<String> responseBaseEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // Marks that a revoke succeeded, so exiting returns RESULT_OK even with no
                        // tray submit.
                        isRepealDialogShow = true;
                        for (TaskLoadRepealScanData data : scanDataReqList) {
                            // The same routing as repealLoadScanSucceed: type 1 deletes the
                            // material scan, and any other type deletes the waybill scan and
                            // restores stock.
                            if (data.getType() != 1) {
                                // 删除已扫描数据缓存
                                PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybillScan(data, 22, mOrgCode);
                                // 恢复库存
                                PdaTaskDispatchPlanWaybillDB.updateTaskDispatchPlanWaybillStock(true, data, 22, mOrgCode);
                            } else {
                                PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(data, mOrgCode, 22);
                            }
                            // Drops each revoked value from the shared scan sequence list.
                            BusinessArrayList.mScanSequenceList.remove(data.getScanData());
                        }
                        soundToastSucceed("撤销成功");
                    } else {
                        String info = responseBaseEntity.getMsg();
                        if (info == null || info.length() == 0) {
                            info = response;
                        }
                        soundToastError(info);
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadRepealBindTrayActivity  撤销并集托提交，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Always restores scanning and hides the progress dialog, whatever the
                    // outcome.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

}
