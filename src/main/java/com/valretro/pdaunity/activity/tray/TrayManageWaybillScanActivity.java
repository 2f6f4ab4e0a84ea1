/*
 * Loads a tray (called a material here) from the server, records which sub-waybills and transfer
 * boxes it already holds, and lets the operator scan sub-waybill numbers to mark them for removal
 * or addition. A sub-waybill already in the tray is marked DEL at once. Any other sub-waybill goes
 * through a waybill and route lookup, then intercept, return-receipt, temperature and destination
 * checks, then a stock lookup and an other-tray lookup before it is marked ADD. Pending operations
 * live in the shared list BusinessArrayList.mTrayWaybillList, which backs the RecyclerView and the
 * repeal screen. Submitting uploads them; a screen opened for a fixed tray then also writes them
 * to PdaTrayDB and closes. The inherited isScan flag is cleared while a request or blocking dialog
 * is pending and set again when it settles.
 */
package com.valretro.pdaunity.activity.tray;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.adapter.DialogChangeDestStationAdapter;
import com.valretro.pdaunity.activity.tray.adapter.TrayWaybillManageAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.PacketWaybillOperateType;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.OnlineWaybillSubStockReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.req.TrayManageWaybillReq;
import com.valretro.pdaunity.model.req.TrayRouteReq;
import com.valretro.pdaunity.model.req.TraySaveRouteBindTypeReq;
import com.valretro.pdaunity.model.resp.WaybillSubStockResp;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.LoadTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayManageWaybillModel;
import com.valretro.pdaunity.model.tray.TrayRouteSite;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 物资子单管理功能
 */
public class TrayManageWaybillScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes tell dialogOnclick, dialogCancel and onActivityResult which dialog or child
     * screen a callback belongs to. mTrayChooseReq and mTrayReDownload are shown with the tray
     * number as the extra object, so they arrive in the two-argument callbacks. mTrayRepealReq is
     * only used with startActivityForResult.
     */
    private final int mTrayChooseReq = 10001;
    private final int mTrayRepealReq = 10002;
    private final int mTraySubmit = 10003;
    private final int mBackFinishReq = 10004;
    private final int mTrayOrganReq = 10005;
    private final int mToastReq = 10006;
    private final int mTrayReDownload = 10013;

    /**
     * Set only by trayInfo, and only for a tray in the IN_USE state; null means no tray is loaded.
     * While it is null, sub-waybill scans and both the bind-type and station rows are refused.
     */
    private TrayInfoModel mTrayInfo;
    private EditText mTrayNoEt;
    private TextView mBindMethodTv, mNextStationTv, mTotalTv, mAddTv, mDelTv, mThermalLayerTv;       // 绑定方式/下一到达站/总数量/新增数量/删除数量/温层
    private RecyclerView mManageRecyclerView;

    private DialogChangeDestStationAdapter mDialogStationAdapter;
    private TrayWaybillManageAdapter mTrayWaybillAdapter;
    /**
     * Taken from the "trayNo" intent extra. When present, the screen is tied to this tray: tray
     * barcodes are refused in onScan, the tray field is not focusable, and after a successful
     * upload trayWaybillManager saves the result locally and closes the screen instead of
     * resetting it. resetTray never clears it.
     */
    private String mTrayNo;
    /**
     * Last destination shown on screen; after a successful update it is also copied into
     * mTrayInfo.
     */
    private PdaSite mTrayPdaSite;
    /**
     * True means consolidation by center, as the note in checkWaybill says. It decides which route
     * rule checkWaybill applies to cycle trays and which mode the station row asks the server for.
     */
    private boolean mTrayBindType;
    /**
     * One key per pending operation: the transfer-box number when the operation's waybill has one,
     * otherwise the sub-waybill number. Keying boxed entries by box number makes a second scan
     * from the same box a duplicate. It is rebuilt from the shared list after a repeal.
     */
    private List<String> mOperateWaybillSubNoList;       // 记录已扫描的数据
    private TaskDispatchPlan mDispatchTask;
    /**
     * Both maps are filled from the tray contents in refreshTrayInfo and from added operations in
     * showOperateTray, so onScan can link a scanned number to its box in either direction.
     */
    private Map<String, String> mSubWaybillPackageTaskNoMap, mPackageTaskNoSubWaybillMap;        // 子单-转箱的映射关系集合 / 转箱-子单的映射关系集合
    /**
     * Waybill details keyed by waybill number. A later sub-waybill of an already looked-up waybill
     * goes straight to checkWaybill without the waybill and route request.
     */
    private Map<String, TaskDispatchWaybill> mTrayWaybillMap;
    /**
     * Refers to the static shared list, not a copy. TrayRepealWaybillScanActivity works on the
     * same list, which is why onActivityResult can rebuild the keys and counters from it.
     */
    private List<TrayManageWaybillModel> mTrayWaybillOperateList;
    /**
     * Current tray contents: the box number for boxed entries, else the sub-waybill number. A
     * scanned number found here is treated as a removal.
     */
    private List<String> mTrayWaybillSubList;

    /* 物资托盘内子单并发下载相关变量 */
    private final int mTrayPageSize = 300;      // 分页查询时的分页单位
    /**
     * Written by pool threads and read by the coordinating thread, hence volatile. Any failed page
     * sets it; later responses are then not parsed, and the whole download is reported as failed.
     */
    private volatile boolean mDownloadTrayFailed = false;

    /**
     * Built once in initParam and reused for every response of the matching shape.
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoType;
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mWaybillType;
    private TypeToken<ResponseBaseEntity<List<WaybillSubStockResp>>> mWaybillStockType;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_waybill_manage_scan;
    }

    @Override
    protected void afterView() {
        // initParam must run before initView, because the adapter is built around the list that
        // initParam assigns. When a tray number was passed in, the tray is queried straight away.
        initParam();
        initView();
        initViewListener();
        if (!TextUtils.isEmpty(mTrayNo)) {
            mTrayNoEt.setFocusable(false);
            queryTrayInfo(mTrayNo);
        }
    }

    // 初始化数据
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("trayNo")) {
            mTrayNo = intent.getStringExtra("trayNo");
        }
        if (intent.hasExtra("planInfo")) {
            mDispatchTask = (TaskDispatchPlan) intent.getSerializableExtra("planInfo");
        }

        // The static list may still hold another screen's operations, so it is emptied before the
        // adapter is attached.
        mTrayWaybillOperateList = BusinessArrayList.mTrayWaybillList;
        mTrayWaybillOperateList.clear();

        mTrayWaybillMap = new HashMap<>();
        mTrayWaybillSubList = new ArrayList<>();
        mOperateWaybillSubNoList = new ArrayList<>();
        mSubWaybillPackageTaskNoMap = new HashMap<>();
        mPackageTaskNoSubWaybillMap = new HashMap<>();
        // Anonymous subclasses keep the full generic response type for Gson parsing.
        mTrayInfoType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
        mWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
        };
        mWaybillStockType = new TypeToken<ResponseBaseEntity<List<WaybillSubStockResp>>>() {
        };
    }

    private void initView() {
        customTitle(0, 8, null, getString(R.string.tray_waybill_manage_title));

        mTrayNoEt = findViewById(R.id.activity_tray_waybill_manage_scan_tray_no_et);
        mBindMethodTv = findViewById(R.id.activity_tray_waybill_scan_consolidation_method_tv);
        mNextStationTv = findViewById(R.id.activity_tray_waybill_manage_scan_next_station_tv);
        mManageRecyclerView = findViewById(R.id.activity_tray_waybill_manage_scan_recycler_view);
        mTotalTv = findViewById(R.id.activity_tray_waybill_manage_scan_total_tv);
        mAddTv = findViewById(R.id.activity_tray_waybill_manage_scan_add_tv);
        mDelTv = findViewById(R.id.activity_tray_waybill_manage_scan_del_tv);
        mThermalLayerTv = findViewById(R.id.activity_tray_waybill_manage_scan_thermal_layer_tv);

        // The adapter holds the same list reference, so every change to mTrayWaybillOperateList is
        // followed by notifyDataSetChanged.
        mTrayWaybillAdapter = new TrayWaybillManageAdapter(mTrayWaybillOperateList);
        mManageRecyclerView.setAdapter(mTrayWaybillAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_tray_waybill_manage_scan_repeal_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_waybill_manage_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_waybill_manage_scan_tray_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_waybill_manage_scan_bind_type_layout).setOnClickListener(this);
        findViewById(R.id.activity_tray_waybill_manage_scan_station_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The bind-type and station rows need a loaded tray whose number is empty or matches the
        // cycle-materials pattern; any other tray gets an error. The station row keeps the current
        // bind type, while the bind-type row first lets the operator pick a new one.
        switch (v.getId()) {
            case R.id.top_back_iv:
                checkBackFinish();
                break;
            case R.id.activity_tray_waybill_manage_scan_tray_query_btn:
                checkInputTray();
                break;
            case R.id.activity_tray_waybill_manage_scan_repeal_btn:
                repealScan();
                break;
            case R.id.activity_tray_waybill_manage_scan_submit_btn:
                checkUploadWaybillScan();
                break;
            case R.id.activity_tray_waybill_manage_scan_bind_type_layout:
                if (mTrayInfo != null) {
                    String trayNo = mTrayInfo.getTrayNo();
                    if (TextUtils.isEmpty(trayNo) || RegexTool.isCycleMaterials(trayNo)) {
                        changeMethodDialog();
                    } else {
                        soundToastError(String.format("物资[%s] 不可修改集货方式", trayNo));
                    }
                } else {
                    soundToastError("请先扫描物资,查询物资信息");
                }
                break;
            case R.id.activity_tray_waybill_manage_scan_station_layout:
                if (mTrayInfo != null) {
                    String trayNo = mTrayInfo.getTrayNo();
                    if (TextUtils.isEmpty(trayNo) || RegexTool.isCycleMaterials(trayNo)) {
                        changeSelectSite(mTrayBindType);
                    } else {
                        soundToastError(String.format("物资[%s] 不可修改集货方式", trayNo));
                    }
                } else {
                    soundToastError("请先扫描物资,查询物资信息");
                }
                break;
            default:
                break;
        }
    }

    // 返回请求
    private void checkBackFinish() {
        // With nothing pending the screen closes at once. Otherwise scanning is paused and a
        // confirmation is shown; confirming arrives as mBackFinishReq and finishes, cancelling
        // re-enables scanning.
        if (mTrayWaybillOperateList.isEmpty()) {
            finish();
            return;
        }
        isScan = false;
        CustomDialog.showDialogDiyTwoMessage("扫描的数据会自动清除，是否退出？", getString(R.string.confirm),
                getString(R.string.cancel), this, mBackFinishReq);
    }

    // 查询物资时 对相应的数据进行校验
    private void checkInputTray() {
        String content = String.valueOf(mTrayNoEt.getText()).trim();
        // Typed input must match the tray pattern before any request is made; the field text is
        // trimmed first.
        if (!RegexTool.isTray(content)) {
            soundToastError("请扫描或输入正确的物资");
            isScan = true;
            return;
        }
        queryTrayInfo(content);
    }

    // 操作撤销
    private void repealScan() {
        // Emptiness is judged on the key list, which grows in step with the shared list. The
        // repeal screen edits the shared list directly, and its RESULT_OK is handled in
        // onActivityResult.
        if (mOperateWaybillSubNoList.size() == 0) {
            soundToastError("暂无需要撤销扫描的数据");
            return;
        }

        Intent repealIntent = new Intent(this, TrayRepealWaybillScanActivity.class);
        repealIntent.putExtra("packetBag", 1);
        startActivityForResult(repealIntent, mTrayRepealReq);
    }

    // 提交请求
    private void checkUploadWaybillScan() {
        // Submitting needs at least one pending operation and a confirmation; the upload runs only
        // when the dialog returns mTraySubmit.
        if (mOperateWaybillSubNoList.size() == 0) {
            soundToastError("暂无需要提交的数据");
            return;
        }
        isScan = false;
        CustomDialog.showDialogDiyTwoMessage("提交后物资与子单绑定关系将会发生变化", getString(R.string.confirm),
                getString(R.string.cancel), this, mTraySubmit);
    }

    /*
     * 数据上传
     */
    private void uploadTrayManageWaybillScanData() {
        // Sends the tray number, org, operator, server time and the full operation list. mTrayInfo
        // is non-null here, because operations can only be recorded after a tray is loaded and
        // loading another tray clears them.
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TrayManageWaybillReq waybillReq = new TrayManageWaybillReq();
            waybillReq.setTrayNo(mTrayInfo.getTrayNo());
            waybillReq.setOrgCode(mOrgCode);
            waybillReq.setOrgName(mOrgName);
            waybillReq.setCreator(mLoginName);
            waybillReq.setTime(SystemClockUtils.getInstance().getServerTime());
            waybillReq.setOperateHewbNos(mTrayWaybillOperateList);

            json = JsonUtils.toJson(waybillReq);
        } catch (Exception e) {
            Log.e(String.format("TrayManageWaybillScanActivity 物资操作内容上传异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayManageOperates, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                isScan = true;
                hideProgressDialog();
                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<String> resultEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(result, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // On success a free screen resets for the next tray, while a screen tied to a
                    // tray number hands off to trayWaybillManager, which saves locally and
                    // finishes.
                    if (resultEntity.isSuccess()) {
                        if (TextUtils.isEmpty(mTrayNo)) {
                            resetTray();
                            soundToastSucceed("数据上传成功");
                        } else {
                            trayWaybillManager();
                        }
                    } else {
                        String msg = resultEntity.getMsg();
                        // An empty server message falls back to the raw response body so the
                        // operator still sees something.
                        msg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayManageWaybillScanActivity 物资操作内容上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Scanning is re-enabled and the progress dialog hidden on every response
                    // path, including parse failures.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    protected void onScan(String msg) {
        Log.d(String.format("扫描状态：%b  扫描数据:%s", isScan, msg));
        // Scanning stays paused until the branch taken below either rejects the scan or finishes
        // its requests.
        isScan = false;
        boolean isTray = RegexTool.isTray(msg);
        // A screen tied to one tray accepts only sub-waybill numbers.
        if (!TextUtils.isEmpty(mTrayNo) && isTray) {
            soundToastError("请扫描子单号");
            isScan = true;
            return;
        }
        boolean isSonBill = RegexTool.isSonBill(msg, this);
        if (!isTray && !isSonBill) {
            soundToastError("请扫描或输入正确的物资/子单号");
            isScan = true;
            return;
        }
        if (isTray) {
            final String trayNo = RegexTool.trayNo(msg);
            // Switching trays with pending work asks first. The new tray number rides along as the
            // dialog object, and dialogOnclick resets the screen and queries that tray.
            if (mTrayWaybillOperateList != null && mTrayWaybillOperateList.size() > 0) {
                CustomDialog.showDialogDiyTwoMessage("现有为完成子单操作，是否放弃已扫描数据",
                        getString(R.string.confirm), getString(R.string.cancel), this, mTrayChooseReq, trayNo);
            } else {
                queryTrayInfo(trayNo);
            }
        } else {
            if (mTrayInfo == null) {
                soundToastError("请先扫描物资,查询物资信息");
                isScan = true;
                return;
            }
            // Sub-waybill scans are decoded by VerifyBarCodeUtils before any comparison, so keys
            // and lookups use the decoded number.
            final String subWaybillNo = VerifyBarCodeUtils.getScanNoDecrypt(msg);
            // First duplicate test: the decoded number is itself already a pending key.
            if (mOperateWaybillSubNoList.contains(subWaybillNo)) {          // 在已操作的运单集合中判断 此单是否已扫描
                soundToastError(String.format("%s此单已扫描，请勿重复扫描", subWaybillNo));
                isScan = true;
                return;
            }
            // The number is already in the tray, so the scan becomes a removal. Boxed entries are
            // listed by box number, so scanning a box number matches here too.
            if (mTrayWaybillSubList.contains(subWaybillNo)) {               // 判断是否在物资内 / 判断是否在物资中转箱内
                /* 判断转箱是否已操作 */
                if (mPackageTaskNoSubWaybillMap.containsKey(subWaybillNo)) {        // 这是一个转箱号 判断转箱是否已操作
                    // The number maps to another number in the box-to-sub-waybill map, and the
                    // scan is refused if that mapped number is already a pending key.
                    String packageTaskNo = mPackageTaskNoSubWaybillMap.get(subWaybillNo);
                    if (mOperateWaybillSubNoList.contains(packageTaskNo)) {
                        soundToastError(String.format("%s中转箱%s此单已扫描，请勿重复扫描", subWaybillNo, packageTaskNo));
                        isScan = true;
                        return;
                    }
                }
                /* 判断子单对应的转箱是否已操作 */
                if (mSubWaybillPackageTaskNoMap.containsKey(subWaybillNo)) {        // 没有转箱号 判断子单对应的转箱是否已操作
                    // The number belongs to a box; if that box already has a pending operation,
                    // the scan is refused as a duplicate.
                    String packageTaskNo = mSubWaybillPackageTaskNoMap.get(subWaybillNo);
                    if (mOperateWaybillSubNoList.contains(packageTaskNo)) {
                        soundToastError(String.format("%s此单已扫描，请勿重复扫描", subWaybillNo));
                        isScan = true;
                        return;
                    }
                }
                /* 之后将数据标识为删除状态 */
                soundSucceed();
                // No waybill details are passed, so the pending key is the scanned number itself.
                showOperateTray(subWaybillNo, PacketWaybillOperateType.DEL, null);
            } else {
                // Not in the tray, so this is an addition. A cached waybill goes straight to
                // validation; anything else needs the waybill and route request first.
                String waybillNo = VerifyBarCodeUtils.getWaybillNo(subWaybillNo);
                if (mTrayWaybillMap.containsKey(waybillNo)) {
                    TaskDispatchWaybill model = mTrayWaybillMap.get(waybillNo);
                    if (model != null) {
                        checkWaybill(model, subWaybillNo, msg);
                        return;
                    }
                }
                queryWaybillAndRouteInfo(subWaybillNo, msg);         // 查询运单信息和路由信息
            }
        }
    }

    /**
     * 将操作数据进行加入物资内 / 并在页面上显示
     *
     * @param subNo             子单
     * @param operateType       操作状态
     * @param taskDispatchWaybill
     */
    private void showOperateTray(String subNo, PacketWaybillOperateType operateType, TaskDispatchWaybill taskDispatchWaybill) {
        // Called from network callbacks, so all list, map and view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrayManageWaybillModel trayManageWaybillModel = new TrayManageWaybillModel();
                trayManageWaybillModel.setHewbNo(subNo);
                trayManageWaybillModel.setOperateType(operateType.getName());
                if (taskDispatchWaybill != null) {
                    trayManageWaybillModel.setMaterialNo(taskDispatchWaybill.getMaterialNo());
                    String packageTaskNo = taskDispatchWaybill.getPackageTaskNo();
                    trayManageWaybillModel.setPackageTaskNo(packageTaskNo);
                    // A boxed waybill is keyed by its box number, and both maps record the pair,
                    // so later scans of either the box or its sub-waybills are caught as
                    // duplicates.
                    if (TextUtils.isEmpty(packageTaskNo)) {
                        mOperateWaybillSubNoList.add(subNo);
                    } else {
                        mOperateWaybillSubNoList.add(packageTaskNo);
                        mPackageTaskNoSubWaybillMap.put(packageTaskNo, subNo);      // 存入键值对
                        mSubWaybillPackageTaskNoMap.put(subNo, packageTaskNo);
                    }
                } else {
                    mOperateWaybillSubNoList.add(subNo);
                }
                mTrayWaybillOperateList.add(trayManageWaybillModel);

                mTrayWaybillAdapter.notifyDataSetChanged();
                isScan = true;

                // Scrolls to the newest row so the last scan is visible.
                int count = mTrayWaybillAdapter.getItemCount();
                if (count > 0) {
                    mManageRecyclerView.scrollToPosition(count - 1);
                }

                // The add and delete counters are read back from their TextViews, with empty text
                // counted as 0, then incremented; for example "3" becomes "4". The total counter
                // is not touched.
                String numberTimes = "0";
                if (operateType == PacketWaybillOperateType.DEL) {
                    String str = mDelTv.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        numberTimes = str;
                    }
                    int num = Integer.parseInt(numberTimes);
                    mDelTv.setText(String.valueOf(++num));
                } else if (operateType == PacketWaybillOperateType.ADD) {
                    String str = mAddTv.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        numberTimes = str;
                    }
                    int num = Integer.parseInt(numberTimes);
                    mAddTv.setText(String.valueOf(++num));
                }
            }
        });
    }

    @Override
    public void dialogOnclick(int requestCode, Object obj) {
        // Confirming a tray switch discards the pending operations and loads the scanned tray.
        // Confirming after a failed paged download clears the screen, and a screen opened for a
        // given tray queries that tray again.
        if (requestCode == mTrayChooseReq) {
            resetTray();
            queryTrayInfo((String) obj);
        } else if (requestCode == mTrayReDownload) {
            resetTray();
            isScan = true;
            if (!TextUtils.isEmpty(mTrayNo)) {
                queryTrayInfo(mTrayNo);
            }
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object obj) {
        // Declining the tray switch keeps the pending work and only re-enables scanning.
        if (requestCode == mTrayChooseReq) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // mTraySubmit and mBackFinishReq come from the confirmation dialogs; mTrayOrganReq and
        // mToastReq are single-button notices whose confirmation only re-enables scanning.
        if (requestCode == mTraySubmit) {
            uploadTrayManageWaybillScanData();
        } else if (requestCode == mBackFinishReq) {
            finish();
        } else if (requestCode == mTrayOrganReq) {
            isScan = true;
        } else if (requestCode == mToastReq) {
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Cancelling a submit or exit leaves everything pending and only re-enables scanning.
        if (requestCode == mTraySubmit) {
            isScan = true;
        } else if (requestCode == mBackFinishReq) {
            isScan = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a repeal, the scanned-number list and both counters are recomputed from the
        // operations still in the shared list, using each entry's box number, else its hewbNo.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mTrayRepealReq) {
                mOperateWaybillSubNoList.clear();
                int delCount = 0, addCount = 0;
                for (TrayManageWaybillModel operateWaybillModel : mTrayWaybillOperateList) {
                    String packageTaskNo = operateWaybillModel.getPackageTaskNo();
                    mOperateWaybillSubNoList.add(TextUtils.isEmpty(packageTaskNo) ? operateWaybillModel.getHewbNo() : packageTaskNo);
                    // Types are compared by name, so an entry of any other type adds a key but
                    // changes neither counter. Example: entries ADD with box B1 and DEL of H2
                    // rebuild the keys as [B1, H2] with one add and one delete.
                    if (PacketWaybillOperateType.DEL.getName().equals(operateWaybillModel.getOperateType())) {
                        delCount += 1;
                    } else if (PacketWaybillOperateType.ADD.getName().equals(operateWaybillModel.getOperateType())) {
                        addCount += 1;
                    }
                }

                mTrayWaybillAdapter.notifyDataSetChanged();
                mDelTv.setText(String.valueOf(delCount));
                mAddTv.setText(String.valueOf(addCount));
            }
        }
    }

    /**
     * 查询物资内运单详情 请求体
     *
     * @param scanNo
     * @return
     */
    private QueryTrayInfoPageReq getQueryTrayInfoPageReq(String scanNo, boolean isTray, int pageIndex, int pageSize) {
        // Builds the paged tray-contents query. Every call in this class passes isTray true, so
        // the number always goes into the tray field. Next-org calculation and stock search are
        // switched off through the request flags.
        QueryTrayInfoPageReq mReq = new QueryTrayInfoPageReq();
        if (isTray) {
            mReq.setTrayNo(scanNo);
        } else {
            mReq.setHewbNo(scanNo);
        }

        mReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
        mReq.setOrgCode(mOrgCode);
        mReq.setOrgName(mOrgName);
        mReq.setPageFlag(true);
        mReq.setPageSize(pageSize);
        mReq.setPageIndex(pageIndex);
        mReq.setSearchStockFlag(false);
        return mReq;
    }

    /**
     * 根据物资号获取托盘基础信息
     *
     * @param scanNo 待查询条码
     */
    private void queryTrayInfo(final String scanNo) {
        String json;
        try {
            // Scanning stays off from here until the response is handled or the batch download
            // ends.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            // The screen, including the shared list, is cleared before the query, so data from a
            // previous tray can never mix with the new one.
            resetTray();

            // Only the first page is requested here; its totalCount decides whether more pages are
            // fetched.
            QueryTrayInfoPageReq mReq = getQueryTrayInfoPageReq(scanNo, true, 1, mTrayPageSize);
            json = JsonUtils.toJson(mReq);
        } catch (Exception e) {
            Log.e(String.format("TrayManageWaybillScanActivity 查询物资信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                isScan = true;
                hideProgressDialog();
                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<TrayInfoModel> resultEntity = GsonUtils.fromJson(result, mTrayInfoType);
                    if (resultEntity.isSuccess()) {
                        isScan = true;
                        TrayInfoModel data = resultEntity.getResult();
                        // A successful response without a tray number is treated as "tray not
                        // found".
                        if (data == null || TextUtils.isEmpty(data.getTrayNo())) {
                            soundToastError(String.format("暂无查询到%s物资信息", scanNo));
                        } else {
                            String tempTrayNo = data.getTrayNo();
                            // Trays matching the only-bind-waybill or cycle-materials patterns
                            // must pass isCanUsedTray for this device's org. Otherwise a notice
                            // keeps scanning off until the operator acknowledges it as
                            // mTrayOrganReq.
                            if ((RegexTool.isTrayOnlyBindWaybill(tempTrayNo) || RegexTool.isCycleMaterials(tempTrayNo))
                                    && !RegexTool.isCanUsedTray(data.getOrgCode(), mOrgCode)) {
                                isScan = false;
                                CustomDialog.showDialogDiyMessage(String.format("%s物资和PDA所属机构不一致,无法扫描", data.getTrayNo()), getString(R.string.rational_btn), TrayManageWaybillScanActivity.this, mTrayOrganReq);
                                soundError();
                            } else {
                                trayInfo(data, scanNo);
                            }
                        }
                    } else {
                        isScan = true;
                        String msg = resultEntity.getMsg();
                        msg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayManageWaybillScanActivity 查询物资信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Returns the screen to its empty state. mTrayNo is left as is, so a screen tied to a tray
     * stays tied. The bind-type label goes back to its default text.
     */
    private void resetTray() {
        mTrayNoEt.setText("");
        mNextStationTv.setText("");
        mBindMethodTv.setText("按中心集货");
        mTrayInfo = null;
        mOperateWaybillSubNoList.clear();
        mTrayWaybillSubList.clear();
        mSubWaybillPackageTaskNoMap.clear();
        mPackageTaskNoSubWaybillMap.clear();
        mTrayWaybillOperateList.clear();
        mTrayWaybillMap.clear();
        mTrayWaybillAdapter.notifyDataSetChanged();

        mTotalTv.setText("0");
        mAddTv.setText("0");
        mDelTv.setText("0");

        mThermalLayerTv.setText("");
    }

    // 获取托盘内信息
    private void trayInfo(TrayInfoModel data, String scan) {
        // Only an IN_USE tray is loaded into mTrayInfo. UNUSED and other states only produce an
        // error, and the screen stays empty from the reset in queryTrayInfo.
        if (TextUtils.isEmpty(data.getTrayNo())) {
            soundToastError(String.format("暂无查询到%s物资信息", scan));
        } else {
            int state = data.getState();
            String trayNo = TextUtils.isEmpty(data.getTrayNo()) ? "" : data.getTrayNo();
            if (state == TrayStateEnum.IN_USE.getValue()) {
                mTrayInfo = data;
                mTrayNoEt.setText(trayNo);
                /* 获取目的站点信息 */
                String endOrgName, endOrgCode;
                // The destination is the tray's end org when it has a name, otherwise its next
                // org; checkWaybill applies the same end-then-next rule.
                endOrgName = data.getEndOrgName();
                endOrgCode = data.getEndOrgCode();
                if (TextUtils.isEmpty(endOrgName)) {
                    endOrgName = data.getNextOrgName();
                    endOrgCode = data.getNextOrgCode();
                }
                PdaSite pdaSite = new PdaSite();
                pdaSite.setOrgCode(endOrgCode);
                pdaSite.setOrgName(endOrgName);
                setTrayDestinationStation(pdaSite);

                // The displayed bind type comes from WaybillUtils, given the server's bind type
                // and the chosen destination name.
                setBindType(WaybillUtils.getBindType(data.getBindType(), endOrgName));
                /* 获取需要操作子单的总和 */
                int totalCount = data.getTotalCount();
                mTotalTv.setText(String.valueOf(totalCount));
                /* 设置温层 */
                String thermalName = data.getTemperatureRangeName();
                if (!TextUtils.isEmpty(thermalName)) {
                    mThermalLayerTv.setText(String.format("温层:%s", thermalName));
                }

                // With the page size of 300, a tray of 300 sub-waybills is fully covered by the
                // first page, while 301 needs the batch download for the rest.
                if (totalCount > mTrayPageSize) {
                    queryTrayInfoBatch(totalCount, data, true, scan);
                } else {
                    refreshTrayInfo(data.getWaybillNos());
                    soundSucceed();
                }
            } else if (state == TrayStateEnum.UNUSED.getValue()) {
                soundToastError(String.format("%s当前物资内无绑定单号，如需集托请去集货功能操作", trayNo));
            } else {
                soundToastError(String.format("%s物资状态%s 不可进行子单管理操作", trayNo, TrayStateEnum.getStateName(state)));
            }
        }
    }

    // 物资内大批量单子的二次查询功能
    private void queryTrayInfoBatch(final int totalCount,
                                    final TrayInfoModel trayInfoModel,
                                    final boolean isTray,
                                    final String data) {

        // The first page's entries are recorded on the calling thread; pages 2 and up are fetched
        // in the background. Scanning stays off until they all finish.
        showProgressDialog(getString(R.string.query_data_title));
        mDownloadTrayFailed = false;
        isScan = false;
        refreshTrayInfo(trayInfoModel.getWaybillNos());
        final String trayNo = trayInfoModel.getTrayNo();
        // pageCount is the page count reported by DecimalUtil.divideCeiling. For example, if 750
        // items give 3 pages, pages 2 and 3 are fetched and the latch waits for two countdowns.
        final int pageCount = DecimalUtil.divideCeiling(totalCount, mTrayPageSize);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("TrayManageWaybillScanActivity$queryTrayInfoBatch 下载开始 ");
                // The latch count equals the number of pages submitted to the pool. Each page
                // counts down in its failure path or in the finally block of its response.
                final CountDownLatch latch = new CountDownLatch(pageCount - 1);
                final ThreadPoolManager pool = ThreadPoolManager.getInstance();

                for (int pageNo = 2; pageNo <= pageCount; pageNo++) {
                    final String loadUrl = Common.queryTrayHewbListInfo;
                    final int finalPageNo = pageNo;
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mDownloadTrayFailed) {
                                latch.countDown();
                            }

                            String json;
                            try {
                                QueryTrayInfoPageReq mReq = getQueryTrayInfoPageReq(trayNo, true, finalPageNo, mTrayPageSize);
                                json = JsonUtils.toJson(mReq);
                            } catch (Exception e) {
                                mDownloadTrayFailed = true;
                                latch.countDown();
                                Log.e(String.format("TrayManageWaybillScanActivity$queryTrayInfoBatch 托盘信息下载 异常信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                                return;
                            }

                            // The synchronous post runs its callback on the pool thread. Several
                            // pages can therefore reach refreshTrayInfo at once, which is why that
                            // method is synchronized.
                            OkHttpUtils.getInstance().doPostForJsonSync(TrayManageWaybillScanActivity.this, loadUrl, json, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException ex) {
                                    mDownloadTrayFailed = true;
                                    latch.countDown();
                                }

                                @Override
                                public void onResponse(String result) {
                                    try {
                                        // Once any page has failed, later responses are not
                                        // parsed, since the whole download will be reported as
                                        // failed anyway.
                                        if (!mDownloadTrayFailed) {
                                            ResponseBaseEntity<TrayInfoModel> resultEntity = GsonUtils.fromJson(result, mTrayInfoType);
                                            if (resultEntity.isSuccess()) {
                                                TrayInfoModel trayInfo = resultEntity.getResult();
                                                if (trayInfo != null && !TextUtils.isEmpty(trayInfo.getTrayNo())) {
                                                    List<TrayWaybillInfo> infos = trayInfo.getWaybillNos();
                                                    if (infos != null && !infos.isEmpty()) {
                                                        refreshTrayInfo(infos);
                                                    }
                                                }
                                            } else {
                                                String rspMsg = resultEntity.getMsg();
                                                rspMsg = (rspMsg == null || rspMsg.length() == 0) ? result : rspMsg;
                                                Log.e(String.format("TrayManageWaybillScanActivity$queryTrayInfoBatch托盘信息下载：%s 异常信息：%s", trayNo, rspMsg));
                                                // An unsuccessful server answer marks the whole
                                                // download as failed; the message is only logged.
                                                mDownloadTrayFailed = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(String.format("TrayManageWaybillScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                                        mDownloadTrayFailed = true;
                                    } finally {
                                        latch.countDown();
                                    }
                                }
                            });
                        }
                    });
                }

                try {
                    // Waits up to ten minutes. The outcome is judged only by mDownloadTrayFailed.
                    latch.await(10, TimeUnit.MINUTES);
                    if (!mDownloadTrayFailed) {
                        isScan = true;
                        soundSucceed();
                    } else {
                        // On failure a notice is shown with mTrayReDownload. Confirming it resets
                        // the screen and, on a screen tied to a tray, queries that tray again. The
                        // flag is cleared for the next attempt.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String defaultMessage = String.format("查询%s所在托盘信息失败", data);
                                if (isTray) {
                                    defaultMessage = String.format("查询%s托盘信息失败", data);
                                }
                                CustomDialog.showDialogDiyMessage(defaultMessage, getString(R.string.rational_btn), TrayManageWaybillScanActivity.this, mTrayReDownload, trayNo);
                                soundError();
                                mDownloadTrayFailed = false;
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.e(String.format("TrayManageWaybillScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String defaultMessage = String.format("查询%s所在托盘信息失败", data);
                            if (isTray) {
                                defaultMessage = String.format("查询%s托盘信息失败", data);
                            }
                            CustomDialog.showDialogDiyMessage(defaultMessage, getString(R.string.rational_btn), TrayManageWaybillScanActivity.this, mTrayReDownload, trayNo);
                            soundError();
                            mDownloadTrayFailed = false;
                        }
                    });
                } finally {
                    // Runs after success, failure and interruption alike, so the progress dialog
                    // shown at the start of the batch is always dismissed.
                    hideProgressDialog();
                    Log.i("TaskUnloadScanActivity$queryTrayInfoBatch 托盘中的子单加载结束");
                }
            }
        }).start();
    }

    // 记录物资内的子单及中转箱
    private synchronized void refreshTrayInfo(List<TrayWaybillInfo> infos) {
        // Entries whose sub-waybill number is already listed are skipped. For example, entry {H1,
        // box B1} lists B1 and records B1→H1 and H1→B1, while an unboxed H2 is listed as H2.
        if (infos != null && !infos.isEmpty()) {
            for (TrayWaybillInfo trayWaybillInfo : infos) {
                String hewbNo = trayWaybillInfo.getHewbNo();
                if (mTrayWaybillSubList.contains(hewbNo)) {
                    continue;
                }
                String packageTaskNo = trayWaybillInfo.getPackageTaskNo();
                if (TextUtils.isEmpty(packageTaskNo)) {
                    mTrayWaybillSubList.add(hewbNo);
                } else {
                    mTrayWaybillSubList.add(packageTaskNo);
                    mPackageTaskNoSubWaybillMap.put(packageTaskNo, hewbNo);     // 添加 转箱-子单的 键值对
                    mSubWaybillPackageTaskNoMap.put(hewbNo, packageTaskNo);     // 添加 子单-转箱的 键值对
                }
            }
        }
    }

    /**
     * 获取运单信息和计算下一站路由
     *
     * @param data
     */
    private void queryWaybillAndRouteInfo(final String data, final String baseData) {
        // Asks for the waybill together with its next-stop route for the current org, without
        // stock data. Both the next org code and name must be present before the waybill is
        // validated; otherwise a notice keeps scanning off until it is acknowledged.
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq req = new TaskWaybillReq();
            req.setCurrentOrgCode(mOrgCode);
            req.setEwbNo(data);
            req.setShowStock(false);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayManageWaybillScanActivity 进行查询运单信息%s 异常:%s", data, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillAndRouteInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                soundToastError(ex.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TaskDispatchWaybill> resultEntity = GsonUtils.fromJson(result, mWaybillType);
                    if (resultEntity.isSuccess()) {
                        TaskDispatchWaybill waybillModel = resultEntity.getResult();
                        if (waybillModel != null && !TextUtils.isEmpty(waybillModel.getNextOrgCode()) && !TextUtils.isEmpty(waybillModel.getNextOrgName())) {
                            // The decoded sub-waybill number and the raw scan text are both passed
                            // on; the raw text is stored on the model as scan data.
                            checkWaybill(waybillModel, data, baseData);
                        } else {
                            CustomDialog.showDialogDiyMessage(String.format("%s 未获取到下一站路由信息，请重新扫描", data), getString(R.string.rational_btn), TrayManageWaybillScanActivity.this, mToastReq);
                        }
                    } else {
                        String msg = resultEntity.getMsg();
                        msg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(msg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayManageWaybillScanActivity 进行查询运单信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 获取子单库存是否存在
     *
     * @param subWaybillNo      子单号
     * @param baseData          扫描数据
     * @param taskDispatchWaybill 运单信息
     */
    private void queryStockWayBillSubExist(String subWaybillNo, final String baseData, final TaskDispatchWaybill taskDispatchWaybill, final String packageTaskNo) {
        // Checks stock for one sub-waybill at the current org. Only the first result entry is
        // examined. When stock is present and the returned number yields a waybill number, the
        // other-tray check follows, and queryWaybillTrayInfo hides the progress dialog shown here.
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            List<String> subWaybillNoList = new ArrayList<>();
            subWaybillNoList.add(subWaybillNo);
            OnlineWaybillSubStockReq req = new OnlineWaybillSubStockReq();
            req.setCurrentOrgCode(mOrgCode);
            req.setSubWaybillNoList(subWaybillNoList);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("TrayManageWaybillScanActivity 校验子单是否存在异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryStockWaybill, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                isScan = true;
                hideProgressDialog();
                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<List<WaybillSubStockResp>> resultEntity = GsonUtils.fromJson(result, mWaybillStockType);
                    if (resultEntity.isSuccess()) {
                        List<WaybillSubStockResp> respList = resultEntity.getResult();
                        // An empty result means the sub-waybill is unknown, so the scan is
                        // rejected.
                        if (respList == null || respList.size() == 0) {
                            isScan = true;
                            soundToastError(String.format("暂无查询到%s子单信息,请确认此子单是否存在", subWaybillNo));
                        } else {
                            WaybillSubStockResp stockResp = respList.get(0);
                            if (stockResp.isHaveStockFlag()) {
                                String hewbNo = stockResp.getSubWaybillNo();
                                String waybillNo = null;
                                if (!TextUtils.isEmpty(hewbNo)) {
                                    waybillNo = VerifyBarCodeUtils.getWaybillNo(hewbNo);
                                }
                                if (!TextUtils.isEmpty(waybillNo)) {
                                    queryWaybillTrayInfo(taskDispatchWaybill, hewbNo, baseData);
                                } else {
                                    isScan = true;
                                    soundToastError(String.format("暂无查询到%s子单信息,请确认此子单是否存在", hewbNo));
                                }
                            } else {
                                isScan = true;
                                soundToastError(String.format("%s 子单的库存不在本操作站点", subWaybillNo));
                            }
                        }
                    } else {
                        String msg = resultEntity.getMsg();
                        msg = (msg == null || msg.length() == 0) ? result : msg;
                        isScan = true;
                        // A server message containing this stock phrase is replaced by a fixed
                        // message that adds that the item cannot be consolidated; any other
                        // message is shown as received.
                        if (msg.contains("当前子单库存不在当前操作机构")) {
                            soundToastError("当前子单库存不在当前操作机构,不可集托");
                        } else {
                            soundToastError(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayManageWaybillScanActivity 校验子单是否存在，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }


    // 对子单进行拦截/回单/温层/目的站验证
    private void checkWaybill(TaskDispatchWaybill model, String subWaybillNo, String baseData) {
        // Validation runs in a fixed order: waybill present, box not already pending, not
        // intercepted, not a return receipt, same temperature, same destination. Only then is
        // stock queried. Each rejection re-enables scanning, except the intercept notice, which
        // waits for acknowledgment.
        if (model == null || TextUtils.isEmpty(model.getWaybillNo())) {
            isScan = true;
            soundToastError("未查询到此单信息,请确认单号是否是中通冷链子单号");
            return;
        }
        String waybillNo = model.getWaybillNo();
        String packageTaskNo = model.getPackageTaskNo();
        String packageSubWaybillNo = model.getPackageSubWaybillNo();            // 如果是转箱中的运单  获取转箱单号

        // If this box's number is already among the operated entries, the scan is refused as
        // a duplicate.
        if (!TextUtils.isEmpty(packageTaskNo) && mOperateWaybillSubNoList.contains(packageTaskNo)) {
            soundToastError(String.format("%s中转箱中%s此单已扫描，请勿重复扫描", packageTaskNo, packageSubWaybillNo));
            isScan = true;
            return;
        }

        String intercept = model.getTag();
        // Intercepted waybills get a blocking notice. A return intercept or a wait-for-notice
        // intercept gets a matching message that names the box when there is one; the notice
        // message wins when both match.
        if (RegexTool.isIntercept(intercept)) {
            soundError();
            isScan = false;
            String message = "";
            if (RegexTool.isInterceptReturn(intercept)) {
                message = String.format("%s为退件拦截件，不可集货操作", waybillNo);
                if (!TextUtils.isEmpty(packageTaskNo)) {
                    message = String.format("中转箱%s中%s为退件拦截件，不可集货操作", packageTaskNo, waybillNo);
                }
            }

            if (RegexTool.isInterceptNotice(intercept)) {
                message = String.format("%s为等通知放货拦截件，不可集货操作", waybillNo);
                if (!TextUtils.isEmpty(packageTaskNo)) {
                    message = String.format("中转箱%s中%s为等通知放货拦截件，不可集货操作", packageTaskNo, waybillNo);
                }
            }
            CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), TrayManageWaybillScanActivity.this, mToastReq);
            return;
        }


        // 如果单号不在缓存集合中 则进行数据放置
        if (!mTrayWaybillMap.containsKey(waybillNo)) {
            // Only the first model for a waybill is cached. setSubWaybillNo and setScanData then
            // change that cached instance, so it carries the most recently scanned sub-waybill.
            mTrayWaybillMap.put(waybillNo, model);
        }
        model.setSubWaybillNo(subWaybillNo);
        model.setScanData(baseData);

        String nextOrgCode = model.getNextOrgCode();

        // Return-receipt products are refused before any tray comparison.
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(model.getProductTypeCode())) {
            isScan = true;
            soundToastError("回单不可集入物资内");
            return;
        }

        if (mTrayInfo != null) {
            String trayTemperature = mTrayInfo.getTemperatureRangeCode();
            String baseTemperature = model.getTemperatureRangeCode();
            // Temperatures are compared only when the tray has a temperature code;
            // RegexTool.isSameTemperature decides the match.
            if (!TextUtils.isEmpty(trayTemperature)) {
                if (!RegexTool.isSameTemperature(trayTemperature, baseTemperature)) {
                    isScan = true;
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "当前子单温层与物资温层不相同，不可集入物资内");
                    return;
                }
            }

            String trayNo = mTrayInfo.getTrayNo();
            // The tray's end org is used as its destination, with a fallback to its next org when
            // the end code is empty; the name is used only in messages.
            String stayOrgCode = mTrayInfo.getEndOrgCode();
            String stayOrgName = mTrayInfo.getEndOrgName();
            if (TextUtils.isEmpty(stayOrgCode)) {
                stayOrgCode = mTrayInfo.getNextOrgCode();
                stayOrgName = mTrayInfo.getNextOrgName();
            }

            // For a non-cycle tray, the waybill's next org must equal the tray's next org when the
            // tray has one. For a cycle tray, the rule depends on the bind type.
            if (!RegexTool.isCycleMaterials(trayNo)) {
                String trayNextOrgCode = mTrayInfo.getNextOrgCode();
                if (!TextUtils.isEmpty(trayNextOrgCode) && !trayNextOrgCode.equals(nextOrgCode)) {
                    isScan = true;
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, String.format("目的站不一致：子单目的站并非[%s]，无法加入", stayOrgName));
                    return;
                }
            } else {
                // 往循环物资中加入
                boolean sameTarget = true;
                if (mTrayBindType) {        // 集货方式按中心集货
                    List<PdaSite> temList = model.getNextRouteList();
                    if (temList == null || temList.isEmpty()) {
                        isScan = true;
                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, String.format("目的站不一致：子单目的站并非[%s]，无法加入", stayOrgName));
                        return;
                    }
                    // In center mode, the tray's destination must appear in the waybill's
                    // next-route list, and an empty list is refused outright.
                    sameTarget = WaybillUtils.isNextRouteOrgExist(stayOrgCode, temList);
                } else {
                    // In site mode, the waybill's end org, or its next org when the end org is
                    // empty, must equal the tray's destination.
                    String endOrgCode = model.getEndOrgCode();
                    if (TextUtils.isEmpty(endOrgCode)) {
                        endOrgCode = model.getNextOrgCode();
                    }
                    sameTarget = endOrgCode.equals(stayOrgCode);
                }

                if (!sameTarget) {
                    isScan = true;
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, String.format("目的站不一致：子单目的站并非[%s]，无法加入", stayOrgName));
                    return;
                }
            }
        }

        // A boxed waybill is stock-checked under its box's sub-waybill number; otherwise the
        // scanned sub-waybill number is used.
        String scanModel = TextUtils.isEmpty(packageSubWaybillNo) ? subWaybillNo : packageSubWaybillNo;
        // 校验子单库存
        queryStockWayBillSubExist(scanModel, baseData, model, packageTaskNo);
    }

    /**
     * 判断此单是否在其他托盘中 不在则加入操作集合
     *
     * @param taskDispatchWaybill
     * @param scanData
     */
    private void queryWaybillTrayInfo(final TaskDispatchWaybill taskDispatchWaybill, final String subWaybillNo, final String scanData) {
        // Asks whether the sub-waybill already sits in a tray. A null result means it does not, so
        // an ADD is recorded with the waybill details; any returned tray is named in the error,
        // and the sub-waybill must be unbound there first.
        String json;
        try {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("hewbNo", subWaybillNo);
            json = JsonUtils.toJson(hashMap);
        } catch (Exception e) {
            Log.e(String.format("TrayManageWaybillScanActivity 获取子单是否在其他物资中异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryHewbInTrayInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                isScan = true;
                hideProgressDialog();
                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TrayInfoModel> resultEntity = GsonUtils.fromJson(result, mTrayInfoType);
                    if (resultEntity.isSuccess()) {
                        TrayInfoModel trayInfoModel = resultEntity.getResult();
                        if (trayInfoModel == null) {
                            // The success sound is chosen from the waybill's temperature code
                            // before the operation is recorded.
                            soundToneByProduct(taskDispatchWaybill.getTemperatureRangeCode());
                            showOperateTray(subWaybillNo, PacketWaybillOperateType.ADD, taskDispatchWaybill);
                        } else {
                            soundToastError(String.format("子单[%s]在物资[%s]内，请先解绑再集货", subWaybillNo, trayInfoModel.getTrayNo()));
                        }
                    } else {
                        String msg = resultEntity.getMsg();
                        msg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayManageWaybillScanActivity 子单管理功能，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Scanning is re-enabled here on every path; on the success path
                    // showOperateTray also re-enables it on the UI thread.
                    isScan = true;
                }
            }
        });
    }

    // 将操作结果保存到本地数据库并返回
    private void trayWaybillManager() {
        // Runs only after a successful upload on a screen tied to a tray number. It mirrors the
        // operations into PdaTrayDB and closes with RESULT_OK.
        List<LoadTrayWaybill> loadList = new ArrayList<>();
        List<String> unloadList = new ArrayList<>();

        for (TrayManageWaybillModel model : mTrayWaybillOperateList) {
            String hewbNo = model.getHewbNo();
            // ADD entries become load records with the waybill number derived from the
            // sub-waybill; every other type goes to the unload list.
            if (model.getOperateType().equals(PacketWaybillOperateType.ADD.getName())) {
                LoadTrayWaybill trayWaybillModel = new LoadTrayWaybill();
                trayWaybillModel.setSubWaybillNo(hewbNo);
                trayWaybillModel.setWaybillNo(VerifyBarCodeUtils.getWaybillNo(hewbNo));
                loadList.add(trayWaybillModel);
            } else {
                unloadList.add(hewbNo);
            }
        }

        // Each table call happens only when its list is non-empty. Saving uses the loaded
        // mTrayInfo, while deleting uses the tray number passed in.
        if (!loadList.isEmpty()) {
            PdaTrayDB.saveTrayManager(mTrayInfo, loadList, mDispatchTask);
        }
        if (!unloadList.isEmpty()) {
            PdaTrayDB.deleteTrayByList(this.mTrayNo, this.mDispatchTask, unloadList);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    // 更改集货方式
    private void changeMethodDialog() {
        // The two rows act as a toggle group: tapping a checked row unchecks it, and tapping the
        // other row moves the check. Nothing is saved here; the chosen mode is only passed to the
        // station query, and the bind type is stored with the chosen station.
        DialogFragmentProvider provider = DialogFragmentProvider.getInstance(this)
                .layoutId(R.layout.dialog_change_method_layout)
                .position(1)
                .canceledOnTouchOutside(false);
        provider.show(getSupportFragmentManager(), "methodDialogFragment");
        View view = provider.contentView();

        final RadioButton siteMethodRb = view.findViewById(R.id.rb_method_site);
        final RadioButton centerMethodRb = view.findViewById(R.id.rb_method_center);

        view.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.dismiss();
                // Closing the dialog without choosing re-enables scanning.
                isScan = true;
            }
        });
        view.findViewById(R.id.layout_method_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (siteMethodRb.isChecked()) {
                    siteMethodRb.setChecked(false);
                } else {
                    siteMethodRb.setChecked(true);
                    centerMethodRb.setChecked(false);
                }
            }
        });
        view.findViewById(R.id.layout_method_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerMethodRb.isChecked()) {
                    centerMethodRb.setChecked(false);
                } else {
                    siteMethodRb.setChecked(false);
                    centerMethodRb.setChecked(true);
                }
            }
        });
        view.findViewById(R.id.dialog_method_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One option must be checked. The center flag is true only when the center option
                // is checked.
                if (centerMethodRb.isChecked() || siteMethodRb.isChecked()) {
                    changeSelectSite(centerMethodRb.isChecked());
                    provider.dismiss();
                } else {
                    soundToastError("请选择集货方式");
                }
            }
        });
    }

    // 按所选集货方式查询可选目的站
    private void changeSelectSite(final boolean centerFlag) {

        // Asks the server for the destinations this tray can take under the given bind type.
        // Center mode shows any non-empty list. Site mode is allowed only when the list has at
        // most one station; for example, two stations in site mode are refused.
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TrayRouteReq routeReq = new TrayRouteReq();
            routeReq.setTrayNo(mTrayInfo.getTrayNo());
            routeReq.setBindType(WaybillUtils.getBindTypeState(centerFlag));
            routeReq.setOrgCode(mOrgCode);
            json = JsonUtils.toJson(routeReq);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayManageWaybillScanActivity 查询目的站信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryRouteIntersection, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                isScan = true;
                hideProgressDialog();
                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TrayRouteSite> entity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(result, new TypeToken<ResponseBaseEntity<TrayRouteSite>>() {
                    }.getType());
                    if (entity.isSuccess()) {
                        TrayRouteSite routeSite = entity.getResult();
                        if (routeSite != null && routeSite.getNextRouteList() != null && !routeSite.getNextRouteList().isEmpty()) {
                            List<PdaSite> stationList = routeSite.getNextRouteList();
                            // Site consolidation is refused when the tray's sub-waybills lead to
                            // more than one station.
                            if (centerFlag || stationList.size() <= 1) {
                                showCenterStationDialog(stationList, centerFlag);
                            } else {
                                soundToastError("子单目的网点不一致，集货方式不可以按网点集货");
                                isScan = true;
                            }
                        } else {
                            soundToastError("暂无中心站点信息");
                            isScan = true;
                        }
                    } else {
                        String msg = entity.getMsg();
                        msg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(msg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayManageWaybillScanActivity 获取目的站信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    // 展示中心站点弹框
    private void showCenterStationDialog(final List<PdaSite> siteList, final boolean bindType) {
        // The station dialog is 70% of the screen height. Tapping a station clears every check and
        // then checks the tapped station unless it was already checked, so at most one station is
        // ever selected.
        isScan = false;
        int screenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.70);

        DialogFragmentProvider provider = DialogFragmentProvider.getInstance(this)
                .layoutId(R.layout.dialog_change_destination_station_layout)
                .position(1)
                .layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
                .canceledOnTouchOutside(false);
        provider.show(getSupportFragmentManager(), "methodDialogFragment");

        View view = provider.contentView();
        RecyclerView recyclerView = view.findViewById(R.id.rv_destination_station);
        mDialogStationAdapter = new DialogChangeDestStationAdapter(this, siteList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                PdaSite temSite = siteList.get(position);
                boolean siteFlag = temSite.isChecked();
                for (PdaSite site : siteList) {
                    site.setChecked(false);
                }
                if (!siteFlag) {
                    temSite.setChecked(true);
                }
                mDialogStationAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(mDialogStationAdapter);
        view.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.dismiss();
                isScan = true;
            }
        });
        view.findViewById(R.id.dialog_method_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first checked station is submitted; with none checked the dialog stays open
                // and an error is shown.
                PdaSite result = null;
                for (PdaSite site : siteList) {
                    if (site.isChecked()) {
                        result = site;
                        break;
                    }
                }

                if (result == null) {
                    isScan = true;
                    soundToastError("请选择目的站信息");
                    return;
                }

                updateTrayBindTypeSite(result, bindType);
                provider.dismiss();
            }
        });
    }

    // 更新物资集货方式/目的站信息
    private void updateTrayBindTypeSite(final PdaSite pdaSite, final boolean bindType) {
        // Saves the new end org and bind type for the tray, together with the device serial.
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TraySaveRouteBindTypeReq req = new TraySaveRouteBindTypeReq();
            req.setTrayNo(mTrayInfo.getTrayNo());
            req.setScanEquipmentNo(mMobileSN);
            req.setEndOrgCode(pdaSite.getOrgCode());
            req.setEndOrgName(pdaSite.getOrgName());
            req.setBindType(WaybillUtils.getBindTypeState(bindType));
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayManageWaybillScanActivity 更新物资集货方式及目的站信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.updateTrayDetail, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                isScan = true;
                hideProgressDialog();
                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<Object> entity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(result, new TypeToken<ResponseBaseEntity<Object>>() {
                    }.getType());
                    if (entity.isSuccess()) {
                        soundSucceed();
                        // On success the label, the flag and the shown station change together,
                        // and the new end org is copied into mTrayInfo. Later destination checks
                        // in checkWaybill therefore compare against the saved station.
                        setBindType(bindType);
                        setTrayDestinationStation(pdaSite);

                        if (mTrayInfo != null) {
                            mTrayInfo.setEndOrgName(mTrayPdaSite.getOrgName());
                            mTrayInfo.setEndOrgCode(mTrayPdaSite.getOrgCode());
                        }
                    } else {
                        String msg = entity.getMsg();
                        msg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayManageWaybillScanActivity 更新物资集货方式及目的站信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Keeps the flag and its label in step; the flag drives the station row and the cycle-tray
     * route rule.
     */
    private void setBindType(boolean b) {
        mTrayBindType = b;
        mBindMethodTv.setText(WaybillUtils.getBindTypeName(b));
    }

    /**
     * A null site clears the station label.
     */
    private void setTrayDestinationStation(PdaSite site) {
        mTrayPdaSite = site;
        if (site == null) {
            mNextStationTv.setText("");
        } else {
            mNextStationTv.setText(site.getOrgName());
        }
    }
}
