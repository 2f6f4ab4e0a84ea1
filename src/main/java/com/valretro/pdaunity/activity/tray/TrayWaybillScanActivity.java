/*
 * Runs the screen where a device operator loads a tray or other material by its code, then scans
 * sub-waybill or transfer-box codes into it. Each accepted code is uploaded to the server as soon
 * as it passes its checks. A tray scan goes through onScan to queryTrayInfo and trayInfo;
 * queryTrayInfoBatchExecutor fetches any extra pages on worker threads. A sub scan passes through
 * queryWaybillAndRouteInfo, checkWaybill, queryStockWayBillSubExist and queryWaybillTrayInfo, and
 * ends in uploadTraySubWaybill and showTrayDetails. The current tray, destination, gathering mode,
 * scan list, waybill set, maps and display list are shared state: resetTray clears it, and
 * waybillFilterGroup, showTrayDetails and the repeal result rebuild it. The inherited isScan flag
 * is cleared while a request or dialog is pending and set again when it ends, and each dialog or
 * child screen reports back by its request code.
 */
package com.valretro.pdaunity.activity.tray;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.activity.taskMissScan.TaskMissScanActivity;
import com.valretro.pdaunity.activity.tray.adapter.DialogChangeDestStationAdapter;
import com.valretro.pdaunity.activity.tray.adapter.TrayWaybillScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.MaterialEnum;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TransportStatus;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.MaterialTempReq;
import com.valretro.pdaunity.model.req.OnlineWaybillSubStockReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TaskDispatchSubEwbNoReq;
import com.valretro.pdaunity.model.req.TaskDispatchTrayUploadReq;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.req.TrayMergeUploadReq;
import com.valretro.pdaunity.model.req.TrayMoveUploadReq;
import com.valretro.pdaunity.model.req.TrayRouteReq;
import com.valretro.pdaunity.model.req.TraySaveRouteBindTypeReq;
import com.valretro.pdaunity.model.resp.WaybillSubStockResp;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayRouteSite;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.model.tray.UploadTrayDetails;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @Description 扫描子单（中转箱）
 */
public class TrayWaybillScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to CustomDialog or startActivityForResult and matched again in
     * dialogOnclick, dialogCancel, dialogHide and onActivityResult to tell which prompt or child
     * screen answered. The values must stay distinct among the handlers that test them, or one
     * answer would run another prompt's action.
     */
    private final int mQueryTrayInfo = 10;
    private final int mRepealScan = 1000;
    private final int mBindTrayReq = 10001;
    private final int mBackReq = 10002;
    private final int mTrayManagerReq = 10003;
    private final int mNoGoodsArea = 10007;
    private final int mTrayMergeManagerReq = 10009;
    private final int mToastReq = 10010;
    /**
     * Scan type tag sent to the repeal screen and used in the local tray table deletes. It starts
     * at 24 and is switched to 25 in initParam when a dispatch plan is passed in, which is why it
     * is not final.
     */
    private int mScanType = 24;
    private final int mCreateTempTrayNo = 10011;
    private final int mTrayOrganReq = 10012;
    private final int mStationRequestCode = 20001;
    private final int mReplaceTrayNo = 300002;
    private final int mChangeEndOrg = 300003;
    private final int mRepealOrMerge = 300004;
    private final int mUnBindTray = 300005;
    private final int mFinishTray = 300006;
    private final int mTrayReDownload = 300007;

    /**
     * 任务计划信息
     */
    private TaskDispatchPlan mDispatchInfo;
    /**
     * 启动时传入的物资编码
     */
    private String mTrayNo;
    /**
     * 物资号
     */
    private EditText mTrayNoEt;
    /**
     * 所选目的站点
     */
    private TextView mNextStationTv;
    /**
     * 已扫描子单数
     */
    private TextView mScanPieceTv;
    /**
     * 已扫描运单数
     */
    private TextView mWaybillPieceTv;
    /**
     * 扫描子运单列表
     */
    private RecyclerView mScanWaybillSubRecycler;
    /**
     * 运单列表适配器
     */
    private TrayWaybillScanAdapter mTrayWaybillScanAdapter;
    /**
     * Ordered scan entries for the current tray: a sub-waybill number, or a transfer-box number
     * when the box itself was scanned or downloaded. It is the same list object as
     * BusinessArrayList.mPacketScanSequenceList, not a copy, so duplicate checks, the piece count,
     * merge uploads and local deletes all read these entries.
     */
    private List<String> mTrayWaybillSubList;
    /**
     * 查询漏件按钮
     */
    private Button mQueryMissBtn;
    /**
     * 是否按中心站集货（默认是）
     */
    private boolean mCenterMethodType = true;
    /**
     * 集货方式
     */
    private TextView mMethodTv;
    /**
     * 目的站点
     */
    private PdaSite mMethodSite;
    /**
     * 当前物资信息
     */
    private TrayInfoModel mTrayInfo;
    /**
     * 分页下载的物资运单信息
     */
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList;
    /**
     * Waybills backing the recycler adapter, one TaskTrayWaybill per waybill. The adapter holds
     * this same list, so it is only edited in place and each change is followed by statsScanPiece
     * to refresh the view.
     */
    private List<TaskTrayWaybill> mShowWaybillList;
    /**
     * Gson type for the tray query response, shared by the UI callback in queryTrayInfo and by the
     * paging tasks in queryTrayInfoBatchExecutor.
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoType;
    /**
     * 子运单转换为主运单
     */
    private Map<String, String> mWaybillSubToWaybillMap;
    /**
     * 子运单号转换为中转箱
     */
    private Map<String, String> mSubWaybillPackageTaskNoMap;
    /**
     * Reverse of mSubWaybillPackageTaskNoMap: it maps a transfer-box number to the sub inside it.
     * onScan uses it to refuse a box whose inner sub was already scanned on its own.
     */
    private Map<String, String> mPackageTaskNoSubWaybillMap;
    /**
     * 当前托盘集合
     */
    private Map<String, TaskTrayWaybill> mTrayWaybillMap;
    /**
     * Distinct waybill numbers on the tray. Its size is the waybill count shown on screen. Whether
     * it is empty decides if the destination can be picked freely through jumpSite or must come
     * from the route intersection through changeSelectSite.
     */
    private Set<String> mTrayWaybillNoSet;
    /**
     * Gson type for the waybill-and-route response parsed in queryWaybillAndRouteInfo.
     */
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mWaybillType;
    /**
     * 子单库存查询
     */
    private TypeToken<ResponseBaseEntity<List<WaybillSubStockResp>>> mWaybillStockType;
    /**
     * 子单信息查询所在物资
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mHewbNoInTrayType;
    /**
     * 提交上传
     */
    private TypeToken<ResponseBaseEntity<String>> mUploadSubmitType;
    /**
     * 查询到的目的站信息
     */
    private DialogChangeDestStationAdapter mDialogStationAdapter;
    /**
     * 温层
     */
    private TextView mTemperatureTv;
    /**
     * 为 true 时表示当前分页下载失败
     */
    private volatile boolean mDownloadTrayFailed = Boolean.FALSE;
    /**
     * Rows per tray page. A tray whose totalCount exceeds this is completed by
     * queryTrayInfoBatchExecutor. For example, 300 rows fit in the first response, while 301 rows
     * need a second page.
     */
    private final int mPageSize = 300;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_waybill_scan;
    }

    @Override
    protected void afterView() {
        // The order matters. initParam creates the lists and maps and reads the extras that
        // initView needs, and initView may already call onScan for a passed tray number before the
        // listeners are attached.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        // A dispatch plan extra switches the screen to its plan variant: scan type 25 here, and a
        // visible missing-scan button in initView.
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (TaskDispatchPlan) intent.getSerializableExtra("planInfo");
            mScanType = 25;
        }
        if (intent.hasExtra("trayNo")) {
            mTrayNo = intent.getStringExtra("trayNo");
        }
        // The shared scan list is taken and emptied at once, so entries left by an earlier screen
        // are not seen as already scanned here.
        mTrayWaybillSubList = BusinessArrayList.mPacketScanSequenceList;
        mTrayWaybillSubList.clear();
        mTrayWaybillMap = new HashMap<>();
        mTrayWaybillNoSet = new HashSet<>();
        mWaybillSubToWaybillMap = new HashMap<>();
        mShowWaybillList = new ArrayList<>();
        mPackageTaskNoSubWaybillMap = new HashMap<>();
        mSubWaybillPackageTaskNoMap = new HashMap<>();
        mTrayInfoWaybillNoList = new ArrayList<>();
        // Anonymous TypeToken subclasses keep the full generic type at runtime, which Gson needs
        // in order to parse the wrapped result. They are built once here and reused for every
        // response.
        mTrayInfoType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
        mWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
        };
        mWaybillStockType = new TypeToken<ResponseBaseEntity<List<WaybillSubStockResp>>>() {
        };
        mHewbNoInTrayType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
        mUploadSubmitType = new TypeToken<ResponseBaseEntity<String>>() {
        };
    }

    private void initView() {
        // The right-hand title text is the add action; initViewListener routes its click, as
        // top_right_tv, to checkTempTrayNo.
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, "新增", getString(R.string.tray_scan_title));
        mTrayNoEt = findViewById(R.id.activity_tray_waybill_scan_tray_no_et);
        mNextStationTv = findViewById(R.id.activity_tray_waybill_scan_next_station_tv);
        mWaybillPieceTv = findViewById(R.id.activity_tray_waybill_scan_waybill_piece_count_tv);
        mScanPieceTv = findViewById(R.id.activity_tray_waybill_scan_piece_count_tv);
        mScanWaybillSubRecycler = findViewById(R.id.activity_tray_waybill_scan_recycler_view);
        mQueryMissBtn = findViewById(R.id.activity_tray_waybill_scan_query_miss_btn);
        mMethodTv = findViewById(R.id.activity_tray_waybill_scan_consolidation_method_tv);
        mTemperatureTv = findViewById(R.id.activity_tray_waybill_scan_waybill_temperature_tv);
        // The missing-scan button is shown only with a dispatch plan, because missScan forwards
        // mDispatchInfo to the next screen.
        if (mDispatchInfo != null) {
            mQueryMissBtn.setVisibility(View.VISIBLE);
        }
        // Tapping a row opens the detail screen for that waybill. The adapter reads
        // mShowWaybillList, the list that grouping, upload and repeal all edit.
        mTrayWaybillScanAdapter = new TrayWaybillScanAdapter(mShowWaybillList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                TaskTrayWaybill scanWaybill = mTrayWaybillScanAdapter.getItem(position);
                Intent intent = new Intent(TrayWaybillScanActivity.this, TrayWaybillScanDetailsActivity.class);
                intent.putExtra("source", scanWaybill);
                startActivity(intent);
            }
        });
        mScanWaybillSubRecycler.setAdapter(mTrayWaybillScanAdapter);
        // A tray number given at launch is put in the field and handled exactly like a scan, so it
        // passes the same ownership and state checks.
        if (!TextUtils.isEmpty(mTrayNo)) {
            mTrayNoEt.setText(mTrayNo);
            onScan(mTrayNo);
        }
    }

    private void initViewListener() {
        // Every click goes to onClick, including the back icon and right text that come from
        // BaseActivity.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_tray_waybill_scan_repeal_btn).setOnClickListener(this);
        mQueryMissBtn.setOnClickListener(this);
        findViewById(R.id.activity_tray_waybill_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_waybill_scan_tray_query_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mMethodTv.setOnClickListener(this);
        mNextStationTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each view id maps to one handler. The gathering-method text and the station text are
        // both locked for codes that RegexTool.isCycleMaterials rejects, so only those materials
        // can change mode or destination from here.
        switch (view.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_tray_waybill_scan_query_miss_btn:
                missScan();
                break;
            case R.id.activity_tray_waybill_scan_tray_query_btn:
                checkTrayNo();
                break;
            case R.id.activity_tray_waybill_scan_submit_btn:
                checkSubmitBind();
                break;
            case R.id.activity_tray_waybill_scan_repeal_btn:
                repealScan();
                break;
            case R.id.activity_tray_waybill_scan_consolidation_method_tv:
                if (mTrayInfo != null) {
                    String trayNo = mTrayInfo.getTrayNo();
                    if (!TextUtils.isEmpty(trayNo) && !RegexTool.isCycleMaterials(trayNo)) {
                        soundToastError(String.format("物资[%s] 不可修改集货方式", trayNo));
                        return;
                    }
                }
                changeMethodDialog();
                break;
            case R.id.activity_tray_waybill_scan_next_station_tv:
                if (mTrayInfo != null) {
                    String trayNo = mTrayInfo.getTrayNo();
                    if (!TextUtils.isEmpty(trayNo) && !RegexTool.isCycleMaterials(trayNo)) {
                        soundToastError(String.format("物资[%s] 不可修改集货方式", trayNo));
                        return;
                    }
                }
                // With no waybills yet, any station may be chosen from the station list. Once
                // waybills exist, the destination must be one the server finds common to their
                // routes, so changeSelectSite is called with the current mode.
                if (mTrayWaybillNoSet.size() == 0) {
                    jumpSite();
                } else {
                    changeSelectSite(mCenterMethodType);
                }
                break;
            case R.id.top_right_tv:
                checkTempTrayNo();
                break;
        }
    }

    private void checkTempTrayNo() {
        // When a code is already in the field, the user first confirms the switch under
        // mCreateTempTrayNo, and dialogOnclick then opens the same create dialog. Scanning stays
        // paused in both paths until a dialog closes.
        String trayNo = String.valueOf(mTrayNoEt.getText()).trim();
        if (!TextUtils.isEmpty(trayNo)) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage(
                    String.format("当前已存在物资编码[%s]是否切换物资编码?", trayNo),
                    getString(R.string.confirm),
                    getString(R.string.cancel),
                    this,
                    mCreateTempTrayNo);
        } else {
            isScan = false;
            showCreateMaterials();
        }
    }

    private void checkTrayNo() {
        String trayNo = String.valueOf(mTrayNoEt.getText()).trim();
        // The query button accepts only text that matches the tray pattern, whereas onScan also
        // accepts sub codes.
        if (RegexTool.isTray(trayNo)) {
            onScan(trayNo);
        } else {
            soundToastError("请扫描或输入正确的托盘码");
        }
    }

    private void checkSubmitBind() {
        // Finishing needs a loaded tray and at least one scan entry. Nothing is uploaded here,
        // because each entry was uploaded when it was scanned; confirming only closes the screen
        // through backFinish.
        if (mTrayInfo == null || TextUtils.isEmpty(mTrayInfo.getTrayNo())) {
            soundToastError("请扫描或输入物资编码");
        } else if (mTrayWaybillSubList == null || mTrayWaybillSubList.size() == 0) {
            soundToastError("请扫描或输入需集货子单号");
        } else {
            isScan = false;
            String trayNo = mTrayInfo.getTrayNo();
            // For a cycle material in center mode whose shown waybills share exactly one end org,
            // the user is offered end-org mode. The confirm button reads keep-as-is and reaches
            // dialogOnclick(mChangeEndOrg), which just closes the screen. The cancel button reads
            // confirm-change and reaches dialogCancel(mChangeEndOrg), which saves that site and
            // closes the screen on success.
            if (mCenterMethodType && RegexTool.isCycleMaterials(trayNo)) {
                List<PdaSite> siteList = filterPdaSite();
                if (siteList.size() == 1) {
                    CustomDialog.showDialogDiyTwoMessage("所有子单目的网点一致,是否修改为按目的网点集货",
                            "保持原样", "确认修改", this, mChangeEndOrg, siteList.get(0));
                } else {
                    CustomDialog.showDialogDiyTwoMessage(
                            String.format("确认物资%s集货完成？", mTrayInfo.getTrayNo()),
                            getString(R.string.confirm),
                            getString(R.string.cancel),
                            this,
                            mFinishTray
                    );
                }
            } else {
                CustomDialog.showDialogDiyTwoMessage(
                        String.format("确认物资%s集货完成？", trayNo),
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        this,
                        mFinishTray
                );
            }
        }
    }

    private void backFinish() {
        // The caller gets RESULT_OK whether the screen is left by the back icon, by finishing, or
        // by a completed merge or move.
        setResult(RESULT_OK);
        finish();
    }

    private void repealScan() {
        // Repeal needs entries to undo. The child screen receives the scan type and the tray
        // number, and its RESULT_OK is handled under mRepealScan, which rebuilds the display from
        // whatever is then in the scan list.
        if (mTrayWaybillSubList == null || mTrayWaybillSubList.size() == 0) {
            soundToastError("暂无需撤销扫描子单信息");
        } else {
            Intent intent = new Intent(this, TrayRepealWaybillScanActivity.class);
            intent.putExtra("scanType", mScanType);
            intent.putExtra("target", mTrayInfo.getTrayNo());
            startActivityForResult(intent, mRepealScan);
        }
    }

    private List<String> getAddBindTray() {
        // Returns the scan entries that the downloaded tray did not already hold, by checking each
        // entry against the sub numbers in mTrayInfo.getWaybillNos(). With no downloaded list,
        // every entry counts as new. For example, downloaded [S1, S2] and scan list [S1, S2, S3]
        // give [S3]. mTrayInfo must be set before this is called.
        List<String> bindWaybillList = new ArrayList<>();
        List<TrayWaybillInfo> waybillInfoList = mTrayInfo.getWaybillNos();
        if (waybillInfoList != null) {
            ArrayList<String> hewbNoList = new ArrayList<>();
            for (TrayWaybillInfo waybillInfo : waybillInfoList) {
                hewbNoList.add(waybillInfo.getHewbNo());
            }
            for (String elem : mTrayWaybillSubList) {
                if (!hewbNoList.contains(elem)) {
                    bindWaybillList.add(elem);
                }
            }
        } else {
            bindWaybillList.addAll(mTrayWaybillSubList);
        }
        return bindWaybillList;
    }

    public void missScan() {
        // Opens the missing-scan screen for the plan with scan type 23, without waiting for a
        // result.
        Intent intent = new Intent(this, TaskMissScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        intent.putExtra("scanType", 23);
        startActivity(intent);
    }

    @Override
    protected void onScan(String scanData) {
        // Scanning is paused on entry. Every branch that ends without starting a request or a
        // dialog sets isScan back to true itself.
        Log.i(String.format("扫描数据：%s  扫描状态：%b", scanData, isScan));
        isScan = false;
        // A code is tested as a tray first and then as a sub-waybill; a code that matches neither
        // is refused. Tray codes are normalised by RegexTool.trayNo before the lookup.
        boolean isTrayNo = RegexTool.isTray(scanData);
        boolean isWaybill = RegexTool.isSonBill(scanData, this);
        if (isTrayNo || isWaybill) {
            if (isTrayNo) {
                queryTrayInfo(RegexTool.trayNo(scanData), true, null, null);
            } else {
                if (mTrayInfo == null || TextUtils.isEmpty(mTrayInfo.getTrayNo())) {
                    soundToastError("请先扫描或查询物资信息");
                    isScan = true;
                } else {
                    // Sub codes may arrive encoded, so the decoded number is the one compared and
                    // stored.
                    String subWaybillNo = VerifyBarCodeUtils.getScanNoDecrypt(scanData);
                    // Three duplicate checks run here: the number itself, a box whose inner sub is
                    // already listed, and a sub whose box is already listed. For example, after
                    // box P holding S1 was scanned, scanning S1 finds P through
                    // mSubWaybillPackageTaskNoMap and is refused.
                    if (mTrayWaybillSubList.contains(subWaybillNo)) {
                        soundToastError(String.format("%s已扫描，请勿重复扫描", subWaybillNo));
                        isScan = true;
                        return;
                    }
                    if (mPackageTaskNoSubWaybillMap.containsKey(subWaybillNo)) {
                        String packageSubWaybillNo = mPackageTaskNoSubWaybillMap.get(subWaybillNo);
                        if (mTrayWaybillSubList.contains(packageSubWaybillNo)) {
                            soundToastError(String.format("%s在%s中已扫描，请勿重复扫描", packageSubWaybillNo, subWaybillNo));
                            isScan = true;
                            return;
                        }
                    }
                    if (mSubWaybillPackageTaskNoMap.containsKey(subWaybillNo)) {
                        String packageTaskNo = mSubWaybillPackageTaskNoMap.get(subWaybillNo);
                        if (mTrayWaybillSubList.contains(packageTaskNo)) {
                            soundToastError(String.format("%s在%s中已扫描，请勿重复扫描", subWaybillNo, packageTaskNo));
                            isScan = true;
                            return;
                        }
                    }
                    // A cached waybill is reused only when it carries a non-zero next-org type. An
                    // unknown waybill, or one with type 0, is fetched again with its route details
                    // before the checks run.
                    String waybillNo = VerifyBarCodeUtils.getWaybillNo(subWaybillNo);
                    if (mTrayWaybillMap.containsKey(waybillNo)) {
                        TaskTrayWaybill waybill = mTrayWaybillMap.get(waybillNo);
                        if (waybill == null || waybill.getNextOrgType() == 0) {
                            queryWaybillAndRouteInfo(subWaybillNo, scanData);
                        } else {
                            checkWaybill(waybill, subWaybillNo, scanData);
                        }
                    } else {
                        queryWaybillAndRouteInfo(subWaybillNo, scanData);
                    }
                }
            }
        } else {
            soundToastError("请扫描正确的子单号或物资编码");
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object data) {
        // Confirm handlers for dialogs that carry data. mQueryTrayInfo reloads from scratch.
        // mReplaceTrayNo resets and loads the new tray. mRepealOrMerge's first button opens the
        // merge screen. mUnBindTray and mTrayManagerReq open the tray manager for the tray that
        // holds the sub. mNoGoodsArea uploads the move after an area mismatch was accepted.
        if (mQueryTrayInfo == requestCode) {
            mTrayInfo = null;
            String scanData = (String) data;
            queryTrayInfo(scanData, true, null, null);
        } else if (requestCode == mTrayManagerReq) {
            isScan = true;
            String trayNo = (String) data;
            startTrayManager(trayNo);
        } else if (requestCode == mNoGoodsArea) {
            TrayInfoModel trayInfoModel = (TrayInfoModel) data;
            uploadInMoveTray(trayInfoModel);
        } else if (requestCode == mReplaceTrayNo) {
            // Replacing clears all local state before the query, so trayInfo sees no current tray
            // and loads the new one.
            resetTray();
            String scanData = (String) data;
            queryTrayInfo(scanData, true, null, null);
        } else if (requestCode == mChangeEndOrg) {
            isScan = true;
            backFinish();
        } else if (requestCode == mRepealOrMerge) {
            String trayNo = (String) data;
            trayMerge(trayNo);
            isScan = true;
        } else if (requestCode == mUnBindTray) {
            String trayNo = (String) data;
            startTrayManager(trayNo);
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object data) {
        // Most cancel handlers here just resume scanning, but two do work. mChangeEndOrg's cancel
        // button is the change-to-end-org choice. mRepealOrMerge's second button is replace, which
        // resets and loads the new tray.
        if (mQueryTrayInfo == requestCode) {
            isScan = true;
        } else if (requestCode == mTrayManagerReq) {
            isScan = true;
        } else if (requestCode == mNoGoodsArea) {
            isScan = true;
        } else if (requestCode == mReplaceTrayNo) {
            isScan = true;
        } else if (requestCode == mChangeEndOrg) {
            PdaSite pdaSite = (PdaSite) data;
            updateTrayBindTypeSite(pdaSite, false, true);
        } else if (requestCode == mRepealOrMerge) {
            resetTray();
            String scanData = (String) data;
            queryTrayInfo(scanData, true, null, null);
        } else if (requestCode == mUnBindTray) {
            isScan = true;
        }
    }

    @Override
    public void dialogHide(int requestCode, Object data) {
        // A dismissed merge-or-replace dialog must still resume scanning, because neither button
        // handler ran.
        if (requestCode == mRepealOrMerge) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Confirm handlers for dialogs without data. mBackReq removes local tray rows only when no
        // tray was loaded, then closes without setting a result. mFinishTray closes with
        // RESULT_OK.
        if (mBindTrayReq == requestCode) {
            checkSubmitBind();
        } else if (requestCode == mBackReq) {
            if (mTrayInfo == null || TextUtils.isEmpty(mTrayInfo.getTrayNo())) {
                // The delete reads mTrayWaybillSubList, so it has to run before anything clears
                // that list.
                PdaTrayDB.deleteTrayByScanDataListAndType(mTrayWaybillSubList, mOrgCode, mScanType);
            }
            finish();
        } else if (mToastReq == requestCode) {
            isScan = true;
        } else if (requestCode == mCreateTempTrayNo) {
            showCreateMaterials();
        } else if (requestCode == mTrayOrganReq) {
            isScan = true;
        } else if (requestCode == mFinishTray) {
            backFinish();
        } else if (requestCode == mTrayReDownload) {
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Each cancel listed here only resumes scanning; a code that is not listed leaves isScan
        // unchanged.
        if (mQueryTrayInfo == requestCode) {
            isScan = true;
        } else if (mBindTrayReq == requestCode) {
            isScan = true;
        } else if (requestCode == mBackReq) {
            isScan = true;
        } else if (requestCode == mCreateTempTrayNo) {
            isScan = true;
        } else if (requestCode == mFinishTray) {
            isScan = true;
        }
    }

    private void startTrayManager(String trayNo) {
        // Opens the tray manager for the tray that currently holds a sub, so the user can unbind
        // it there. No result is awaited, so the sub has to be scanned again afterwards.
        Intent intent = new Intent(this, TrayManageWaybillScanActivity.class);
        intent.putExtra("trayNo", trayNo);
        startActivity(intent);
    }

    /**
     * 根据物资编码/子单查询物资信息
     *
     * @param scanData        原始扫描单号
     * @param isTray          区分物资编码
     * @param dispatchWaybill 运单信息
     * @param taskPlan        附加数据
     */
    private void queryTrayInfo(String scanData, boolean isTray, TaskDispatchWaybill dispatchWaybill, String taskPlan) {
        // Becomes true when a tray was already loaded at query time. It is set as the request flag
        // here and is passed on, so later pages are queried with the same flag.
        boolean onlyTraySubWaybill = Boolean.FALSE;
        String req = "";
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoPageReq queryTrayHewbListInfo = new QueryTrayInfoPageReq();
            // The request carries a tray number unless a waybill was given with isTray false; in
            // that case the scanned text is sent as hewbNo.
            if (!isTray && dispatchWaybill == null) {
                queryTrayHewbListInfo.setTrayNo(scanData);
            } else {
                if (isTray) {
                    queryTrayHewbListInfo.setTrayNo(scanData);
                } else {
                    queryTrayHewbListInfo.setHewbNo(scanData);
                }
            }
            queryTrayHewbListInfo.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
            queryTrayHewbListInfo.setOrgCode(mOrgCode);
            queryTrayHewbListInfo.setOrgName(mOrgName);
            if (mTrayInfo != null) {
                queryTrayHewbListInfo.setFlag(Boolean.TRUE);
                onlyTraySubWaybill = Boolean.TRUE;
            }
            // Only page 1 of mPageSize rows is requested here. The response's totalCount tells
            // trayInfo whether more pages are needed.
            queryTrayHewbListInfo.setPageFlag(Boolean.TRUE);
            queryTrayHewbListInfo.setPageIndex(1);
            queryTrayHewbListInfo.setPageSize(mPageSize);
            req = JsonUtils.toJson(queryTrayHewbListInfo);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayWaybillScanActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }

        // Copied into an effectively final local so the anonymous callback can read it.
        boolean finalOnlyTraySubWaybill = onlyTraySubWaybill;
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, req,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            hideProgressDialog();
                            ResponseBaseEntity<TrayInfoModel> response = GsonUtils.fromJson(responseBody, mTrayInfoType);
                            if (response.isSuccess()) {
                                TrayInfoModel result = response.getResult();
                                // A successful response without a tray number is treated as not
                                // found, whether a tray or a sub was queried.
                                if (result == null || TextUtils.isEmpty(result.getTrayNo())){
                                    if (isTray) {
                                        soundToastError(String.format("暂无查询到%s物资信息", scanData));
                                        isScan = true;
                                    } else {
                                        soundToastError(String.format("暂无查询到%s物资信息", scanData));
                                        isScan = true;
                                    }
                                } else {
                                    String trayNo = result.getTrayNo();
                                    // Scanning the tray that is already loaded resets all local
                                    // state. The tray is then reloaded fresh and its contents are
                                    // regrouped from the server, instead of being added a second
                                    // time.
                                    if (mTrayInfo != null) {
                                        if (trayNo.equals(mTrayInfo.getTrayNo())) {
                                            resetTray();
                                        }
                                    }
                                    // 物资状态
                                    int trayState = result.getState();
                                    boolean isTrayOnlyBindWaybill = RegexTool.isTrayOnlyBindWaybill(trayNo);
                                    // 周转物资
                                    boolean isCycleMaterials = RegexTool.isCycleMaterials(trayNo);
                                    // Ownership gate. A code that RegexTool.isTrayOnlyBindWaybill
                                    // accepts, or an unused cycle material, must belong to an org
                                    // that RegexTool.isCanUsedTray allows for this device.
                                    // Otherwise a blocking dialog is shown, and scanning stays
                                    // paused until it is acknowledged through mTrayOrganReq.
                                    if ((isTrayOnlyBindWaybill || (isCycleMaterials && trayState == TrayStateEnum.UNUSED.getValue())) &&
                                            !RegexTool.isCanUsedTray(result.getOrgCode(), mOrgCode)) {
                                        CustomDialog.showDialogDiyMessage(
                                                isTray ? String.format("物资[%s]和PDA所属机构不一致,无法扫描", scanData) :
                                                        String.format("子单[%s]在物资[%s]和PDA所属机构不一致,无法扫描。", scanData, trayNo),
                                                getString(R.string.rational_btn),
                                                TrayWaybillScanActivity.this,
                                                mTrayOrganReq);
                                        soundError();
                                    } else if (!RegexTool.isCanUsedTrayByOrg(result.getCurrentOrgCode(), mOrgCode) &&
                                            (trayState == TrayStateEnum.IN_USE.getValue() || trayState == TrayStateEnum.TURING.getValue())) {
                                        // 物资使用中或转运中时，其当前所在机构须与当前机构一致
                                        if (isTray) {
                                            isScan = true;
                                            soundToastError(String.format("[%s]物资不在当前机构,无法扫描", result.getTrayNo()));
                                        } else {
                                            isScan = true;
                                            soundToastError(
                                                    String.format("子单[%s]所在物资[%s]不在当前机构,请先解绑", scanData, result.getTrayNo()));
                                        }
                                    } else {
                                        // Passing both gates hands the result to trayInfo,
                                        // together with the flag saved before the request.
                                        trayInfo(isTray, result, scanData, dispatchWaybill, taskPlan, finalOnlyTraySubWaybill);
                                    }
                                }
                            } else {
                                // On a failed response the server message is shown, or the raw
                                // body when the message is empty. Most callbacks in this screen
                                // use the same fallback.
                                String message = response.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = responseBody;
                                }
                                soundToastError(message);
                                isScan = true;
                            }
                        } catch (Exception e) {
                            hideProgressDialog();
                            Log.e(String.format("TrayWaybillScanActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 物资信息
     *
     * @param isTray             isTray
     * @param result             返回数据
     * @param scanData           扫描数据
     * @param dispatchWaybill    运单信息
     * @param taskPlan           附加数据
     * @param onlyTraySubWaybill 查询时是否已有物资信息
     */
    private void trayInfo(boolean isTray, TrayInfoModel result, String scanData, TaskDispatchWaybill dispatchWaybill,
                          String taskPlan, boolean onlyTraySubWaybill) {

        // The main branch runs unless this same tray is already loaded and still unused. In that
        // case the fresh result simply replaces mTrayInfo.
        int trayState = result.getState();
        if (mTrayInfo == null || TextUtils.isEmpty(mTrayInfo.getTrayNo())
                || !mTrayInfo.getTrayNo().equals(result.getTrayNo())
                || trayState != TrayStateEnum.UNUSED.getValue()) {

            // Only unused, in-use or in-transit trays can be gathered into. Any other state
            // deletes the local tray row and is refused with its state name.
            if (trayState == TrayStateEnum.UNUSED.getValue() || trayState == TrayStateEnum.IN_USE.getValue()
                    || trayState == TrayStateEnum.TURING.getValue()) {
                // 物资可使用：已有物资时询问更换或合并，否则载入该物资
                if (mTrayInfo != null) {
                    isScan = false;
                    String trayNo = result.getTrayNo();
                    String content = String.format("已扫描物资[%s] 是否需要更换物资[%s]", mTrayInfo.getTrayNo(), trayNo);
                    soundError();
                    // With nothing scanned yet there is nothing to merge, so only replacement is
                    // offered.
                    if (mShowWaybillList.isEmpty()) {
                        CustomDialog.showDialogDiyTwoMessage(
                                content,
                                getString(R.string.confirm),
                                getString(R.string.cancel),
                                this,
                                mReplaceTrayNo,
                                trayNo
                        );
                    } else {
                        // 温层与目的站一致（或新物资未使用）时可合并，否则只可更换
                        boolean isReplace = false;
                        // Merging is offered when the new tray is unused, or when its temperature
                        // is empty or matches and both trays share the same end org. Otherwise
                        // only replacement is offered. For example, an in-use tray with
                        // temperature T and end org A, scanned over a current tray with T and A,
                        // gets the merge-or-replace dialog; with end org B it gets replace only.
                        if (trayState == TrayStateEnum.UNUSED.getValue()) {
                            isReplace = true;
                        } else {
                            String temperatureCode = mTrayInfo.getTemperatureRangeCode();
                            String scanTemperatureCode = result.getTemperatureRangeCode();
                            if (TextUtils.isEmpty(result.getTemperatureRangeCode()) || RegexTool.isSameTemperature(temperatureCode, scanTemperatureCode)) {
                                if (mTrayInfo.getEndOrgCode().equals(result.getEndOrgCode())) {
                                    isReplace = true;
                                } else {
                                    isReplace = false;
                                }
                            } else {
                                isReplace = false;
                            }
                        }
                        if (!isReplace) {
                            CustomDialog.showDialogDiyTwoMessage(
                                    content,
                                    getString(R.string.confirm),
                                    getString(R.string.cancel),
                                    this,
                                    mReplaceTrayNo,
                                    trayNo
                            );
                            return;
                        }
                        // The first button merges, because dialogOnclick opens the merge screen.
                        // The second button replaces, because dialogCancel resets and loads the
                        // scanned tray.
                        CustomDialog.showDialogDiyThreeMessage(
                                String.format("已扫描物资[%s]是否需要更换或合并物资[%s]", mTrayInfo.getTrayNo(), trayNo),
                                getString(R.string.tray_merge_title),
                                getString(R.string.tray_replace_title),
                                this,
                                mRepealOrMerge,
                                trayNo
                        );
                    }
                    return;
                } else {
                    // mTrayInfo and result are the same object, so clearing fields on mTrayInfo
                    // for an unused tray also clears them on result. The destination read below
                    // from result is therefore empty for an unused tray, and the station field
                    // shows nothing.
                    mTrayInfo = result;
                    if (trayState == TrayStateEnum.UNUSED.getValue()) {
                        mTrayInfo.setBindType(0);
                        mTrayInfo.setTemperatureRangeName("");
                        mTrayInfo.setTemperatureRangeCode("");
                        mTrayInfo.setNextOrgCode("");
                        mTrayInfo.setNextOrgName("");
                        mTrayInfo.setEndOrgCode("");
                        mTrayInfo.setEndOrgName("");
                    }
                    isScan = true;
                    // The destination takes the end org first and falls back to the next org. If
                    // neither is set, setDestinationOrg(null) clears the station.
                    String orgNameMethod = result.getEndOrgName();
                    String orgCodeMethod = result.getEndOrgCode();
                    if (TextUtils.isEmpty(orgCodeMethod)) {
                        orgNameMethod = result.getNextOrgName();
                        orgCodeMethod = result.getNextOrgCode();
                    }
                    PdaSite orgData = null;
                    if (!TextUtils.isEmpty(orgCodeMethod)) {
                        orgData = new PdaSite();
                        orgData.setOrgCode(orgCodeMethod);
                        orgData.setOrgName(orgNameMethod);
                    }
                    setDestinationOrg(orgData);
                    // The mode shown comes from the stored bind type through
                    // WaybillUtils.getBindType, which is also given the destination name.
                    boolean bindTypeState = WaybillUtils.getBindType(result.getBindType(), orgNameMethod);
                    setChangeMethod(bindTypeState);

                    String trayNo = mTrayInfo.getTrayNo();
                    if (!TextUtils.isEmpty(trayNo)) {
                        mTrayNoEt.setText(trayNo);
                    }
                    String temperatureName = mTrayInfo.getTemperatureRangeName();
                    if (!TextUtils.isEmpty(temperatureName)) {
                        mTemperatureTv.setText(temperatureName);
                    }
                    // More rows than one page keeps scanning paused while the remaining pages load
                    // in the background; grouping, counts and the success tone then happen there.
                    // For example, a totalCount of 301 goes to the executor, while 300 is grouped
                    // at once.
                    int totalCount = mTrayInfo.getTotalCount();
                    if (totalCount > mPageSize) {
                        isScan = false;
                        queryTrayInfoBatchExecutor(totalCount, result, isTray, scanData, onlyTraySubWaybill);
                    } else {
                        if (result.getWaybillNos() != null) {
                            waybillFilterGroup(result.getWaybillNos());
                        }
                        statsScanPiece();
                        soundSucceed();
                    }
                }
            } else {
                // 物资状态不可用，删除本地物资数据
                isScan = true;
                // The local delete is keyed by the scanned text, the plan and the org.
                PdaTrayDB.deleteTray(scanData, mDispatchInfo, mOrgCode);
                soundToastError(String.format("物资[%s]状态:%s 不可进行集货操作", scanData, TrayStateEnum.getStateName(trayState)));
            }
        } else {
            // 同一未使用物资再次查询，以最新信息为准
            this.mTrayInfo = result;
            isScan = true;
        }
    }

    /**
     * 分页查询物资运单信息
     *
     * @param totalCount         运单总数
     * @param result             物资基本数据
     * @param isTray             是否按物资编码查询
     * @param scanData           扫描数据
     * @param onlyTraySubWaybill 查询时是否已有物资信息
     */
    private void queryTrayInfoBatchExecutor(int totalCount, TrayInfoModel result, boolean isTray, String scanData, boolean onlyTraySubWaybill) {
        Log.i("TrayWaybillScanActivity&queryTrayInfoBatchExecutor 开始");
        showProgressDialog(getString(R.string.query_data_title));
        // Shared download state is reset: the failure flag starts false, and the collected list
        // starts with page 1's rows taken from result.
        mDownloadTrayFailed = Boolean.FALSE;
        mTrayInfoWaybillNoList.clear();
        mTrayInfoWaybillNoList.addAll(result.getWaybillNos());
        String trayNo = result.getTrayNo();
        // Number of pages for totalCount rows. Page 1 is already in result, so batchSize - 1 more
        // requests are made.
        int batchSize = DecimalUtil.divideCeiling(totalCount, mPageSize);
        // A plain thread submits the page requests and waits on the latch, which keeps the UI
        // thread free. UI work is handed back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 分页批量下载
                CountDownLatch countDownLatch = new CountDownLatch(batchSize - 1);
                ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
                String queryTrayHewbListInfo = Common.queryTrayHewbListInfo;
                // pageNo is advanced inside the body, so finalPageNo runs from 2 to batchSize and
                // each task captures its own page number.
                for (int pageNo = 1; pageNo < batchSize; ) {
                    int finalPageNo = ++pageNo;
                    threadPoolManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Once any page has failed, the remaining tasks skip their request but
                            // still count down, so the waiting thread is released promptly.
                            if (mDownloadTrayFailed) {
                                countDownLatch.countDown();
                                return;
                            }
                            String req;
                            try {
                                QueryTrayInfoPageReq queryTrayHewbListInfo = new QueryTrayInfoPageReq();
                                queryTrayHewbListInfo.setTrayNo(trayNo);
                                queryTrayHewbListInfo.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
                                queryTrayHewbListInfo.setOrgCode(mOrgCode);
                                queryTrayHewbListInfo.setOrgName(mOrgName);
                                if (onlyTraySubWaybill) {
                                    queryTrayHewbListInfo.setFlag(Boolean.TRUE);
                                }
                                queryTrayHewbListInfo.setPageFlag(Boolean.TRUE);
                                queryTrayHewbListInfo.setPageIndex(finalPageNo);
                                queryTrayHewbListInfo.setPageSize(mPageSize);
                                req = JsonUtils.toJson(queryTrayHewbListInfo);
                            } catch (Exception e) {
                                mDownloadTrayFailed = true;
                                Log.e(String.format("TrayWaybillScanActivity&queryTrayInfoBatchExecutor 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                                countDownLatch.countDown();
                                return;
                            }
                            // The synchronous post runs on the pool thread. Each exit of the task
                            // and of its callbacks counts the latch down once.
                            OkHttpUtils.getInstance().doPostForJsonSync(TrayWaybillScanActivity.this, queryTrayHewbListInfo, req,
                                    new OkHttpResponseCallback() {

                                        @Override
                                        public void onFailure(BusinessException e) {
                                            mDownloadTrayFailed = Boolean.TRUE;
                                            countDownLatch.countDown();
                                        }

                                        @Override
                                        public void onResponse(String responseBody) {
                                            try {
                                                // A response that arrives after a failure is
                                                // ignored. An unsuccessful response marks the
                                                // download as failed. An empty tray or an empty page
                                                // adds nothing but is not a failure.
                                                if (!mDownloadTrayFailed) {
                                                    ResponseBaseEntity<TrayInfoModel> responseTrayInfoModel = GsonUtils.fromJson(responseBody, mTrayInfoType);
                                                    if (!responseTrayInfoModel.isSuccess()) {
                                                        String messager = responseTrayInfoModel.getMsg();
                                                        if (messager == null || messager.length() == 0) {
                                                            messager = responseBody;
                                                        }
                                                        Log.e(String.format("TrayWaybillScanActivity&queryTrayInfoBatchExecutor托盘信息下载：%s 异常信息：%s", trayNo, messager));
                                                        mDownloadTrayFailed = true;
                                                        return;
                                                    }
                                                    TrayInfoModel trayInfoModel = responseTrayInfoModel.getResult();
                                                    if (trayInfoModel == null || TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
                                                        return;
                                                    }
                                                    List<TrayWaybillInfo> tempTrayWaybillList = trayInfoModel.getWaybillNos();
                                                    if (tempTrayWaybillList == null || tempTrayWaybillList.isEmpty()) {
                                                        return;
                                                    }
                                                    // Pages finish in any order and on several threads,
                                                    // so additions are synchronized on the list. Rows
                                                    // end up in completion order, not page order.
                                                    synchronized (mTrayInfoWaybillNoList) {
                                                        mTrayInfoWaybillNoList.addAll(tempTrayWaybillList);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Log.e(String.format("TrayWaybillScanActivity&queryTrayInfoBatchExecutor托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                                                mDownloadTrayFailed = true;
                                            } finally {
                                                countDownLatch.countDown();
                                            }
                                        }
                                    });
                        }
                    });
                }
                try {
                    // Waits up to ten minutes for the pages, then decides the outcome from the
                    // failure flag.
                    countDownLatch.await(10, TimeUnit.MINUTES);
                    if (!mDownloadTrayFailed) {
                        // On success, the UI thread groups all collected rows, updates the counts,
                        // plays the success tone, resumes scanning and empties the shared list for
                        // the next download.
                        runOnUiThread((new Runnable() {
                            @Override
                            public void run() {
                                if (mTrayInfoWaybillNoList != null && !mTrayInfoWaybillNoList.isEmpty()) {
                                    waybillFilterGroup(mTrayInfoWaybillNoList);
                                }
                                statsScanPiece();
                                soundSucceed();
                                isScan = true;
                                mTrayInfoWaybillNoList.clear();
                            }
                        }));
                    } else {
                        // On failure nothing is grouped. The list is emptied, and a dialog names
                        // the tray or sub that failed and keeps scanning paused until
                        // mTrayReDownload is acknowledged. The flag is then reset for the next
                        // run.
                        mTrayInfoWaybillNoList.clear();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                String message = String.format("查询%s所在托盘信息失败", scanData);
                                CustomDialog.showDialogDiyMessage(
                                        isTray ? String.format("查询%s托盘信息失败", scanData) : message,
                                        getString(R.string.rational_btn),
                                        TrayWaybillScanActivity.this,
                                        mTrayReDownload);
                                soundError();
                            }
                        });
                        mDownloadTrayFailed = false;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayWaybillScanActivity&queryTrayInfoBatchExecutor托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                } finally {
                    // The progress dialog is hidden whether the wait ended normally, by a failure
                    // or by an exception.
                    hideProgressDialog();
                    Log.i("TrayWaybillScanActivity&queryTrayInfoBatchExecutor 结束");
                }
            }
        }).start();

    }


    /**
     * 按照运单维度分组（批量下载）
     *
     * @param waybillInfoList 运单信息
     */
    private void waybillFilterGroup(List<TrayWaybillInfo> waybillInfoList) {
        // Folds downloaded rows into per-waybill entries and the scan list. The first row of a
        // waybill creates its TaskTrayWaybill and registers it in the map, the waybill set and the
        // display list. Every row then appends its sub number to that waybill.
        if (waybillInfoList != null && !waybillInfoList.isEmpty()) {
            for (TrayWaybillInfo waybillInfo : waybillInfoList) {
                String waybillNo = waybillInfo.getEwbNo();
                String subNo = waybillInfo.getHewbNo();
                String endOrgCode = waybillInfo.getEndOrgCode();
                String endOrgName = waybillInfo.getEndOrgName();
                String nextOrgCode = waybillInfo.getNextOrgCode();
                String nextOrgName = waybillInfo.getNextOrgName();
                String productTypeCode = waybillInfo.getProductTypeCode();
                String productTypeName = waybillInfo.getProductTypeName();
                String temperatureCode = waybillInfo.getTemperatureRangeCode();
                String temperatureName = waybillInfo.getTemperatureRangeName();
                int totalCount = waybillInfo.getOpenWaybillNumber();
                String packageTaskNo = waybillInfo.getPackageTaskNo();
                String materialNo = waybillInfo.getMaterialNo();

                TaskTrayWaybill waybill = mTrayWaybillMap.get(waybillNo);
                if (waybill == null) {
                    waybill = new TaskTrayWaybill();
                    waybill.setWaybillNo(waybillNo);
                    waybill.setProductTypeCode(productTypeCode);
                    waybill.setProductTypeName(productTypeName);
                    waybill.setTemperatureRangeCode(temperatureCode);
                    waybill.setTemperatureRangeName(temperatureName);
                    waybill.setOpenWaybillNumber(totalCount);
                    waybill.setNextOrgCode(nextOrgCode);
                    waybill.setNextOrgName(nextOrgName);
                    waybill.setEndOrgCode(endOrgCode);
                    waybill.setEndOrgName(endOrgName);
                    waybill.setSubWaybillNoList(new ArrayList<String>());
                    // Box and material numbers are kept on the waybill only when it has exactly
                    // one open piece.
                    if (totalCount == 1) {
                        waybill.setPackageTaskNo(packageTaskNo);
                        waybill.setMaterialNo(materialNo);
                    }

                    mTrayWaybillMap.put(waybillNo, waybill);
                    mTrayWaybillNoSet.add(waybillNo);
                    mShowWaybillList.add(waybill);
                }
                List<String> subWaybillNoList = waybill.getSubWaybillNoList();
                subWaybillNoList.add(subNo);

                // A row inside a transfer box adds the box number to the scan list and links box
                // and sub in both directions; any other row adds its sub number. For example, rows
                // (W, S1) and (W, S2, box P) give one waybill W with subs [S1, S2] and scan
                // entries [S1, P], with P mapped to S2 and to W.
                if (TextUtils.isEmpty(packageTaskNo)) {
                    mTrayWaybillSubList.add(subNo);
                    mWaybillSubToWaybillMap.put(subNo, waybillNo);
                } else {
                    mTrayWaybillSubList.add(packageTaskNo);
                    mWaybillSubToWaybillMap.put(packageTaskNo, waybillNo);
                    mPackageTaskNoSubWaybillMap.put(packageTaskNo, subNo);
                    mSubWaybillPackageTaskNoMap.put(subNo, packageTaskNo);
                }
            }
        }
    }

    private void queryWaybillAndRouteInfo(String subEwbNo, String scanData) {
        // Fetches waybill and route data for one sub number at the current org, without stock,
        // before the sub is checked against the tray.
        String reqStr = "";
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
            taskWaybillReq.setCurrentOrgCode(mOrgCode);
            taskWaybillReq.setEwbNo(subEwbNo);
            taskWaybillReq.setShowStock(Boolean.FALSE);
            reqStr = JsonUtils.toJson(taskWaybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayWaybillScanActivity 进行查询运单信息%s 异常:%s", subEwbNo, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillAndRouteInfo, reqStr,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            hideProgressDialog();
                            ResponseBaseEntity<TaskDispatchWaybill> response = GsonUtils.fromJson(responseBody, mWaybillType);
                            if (response.isSuccess()) {
                                TaskDispatchWaybill taskDispatchWaybill = response.getResult();
                                // A waybill without a next-org code or name cannot be routed, so
                                // the user is asked to scan again.
                                if (taskDispatchWaybill == null || TextUtils.isEmpty(taskDispatchWaybill.getNextOrgCode())
                                        || TextUtils.isEmpty(taskDispatchWaybill.getNextOrgName())
                                ) {
                                    CustomDialog.showDialogDiyMessage(String.format("%s 未获取到下一站路由信息，请重新扫描", subEwbNo),
                                            getString(R.string.rational_btn), TrayWaybillScanActivity.this, mToastReq);
                                } else {
                                    // Cancelled waybills are refused with a blocking dialog, and
                                    // scanning resumes when it is acknowledged through mToastReq.
                                    if (TransportStatus.TRANSPORT_STATUS_AL_CANCEL.getCode().equals(taskDispatchWaybill.getTransportStatus())) {
                                        isScan = false;
                                        soundError();
                                        CustomDialog.showDialogDiyMessage(
                                                "当前运单已取消,不允许进行扫描",
                                                getString(R.string.rational_btn),
                                                TrayWaybillScanActivity.this,
                                                mToastReq);
                                    } else {
                                        String waybillNo = taskDispatchWaybill.getWaybillNo();
                                        // An unknown waybill gets a new entry with an empty sub
                                        // list. A cached waybill is refreshed in place, so the
                                        // object already on display keeps its sub list.
                                        TaskTrayWaybill waybill = mTrayWaybillMap.get(waybillNo);
                                        if (waybill == null) {
                                            waybill = new TaskTrayWaybill();
                                            taskDispatchWaybillCopyTaskTrayWaybill(taskDispatchWaybill, waybill);
                                        } else {
                                            waybill.setTemperatureRangeCode(taskDispatchWaybill.getTemperatureRangeCode());
                                            waybill.setTemperatureRangeName(taskDispatchWaybill.getTemperatureRangeName());
                                            waybill.setProductTypeCode(taskDispatchWaybill.getProductTypeCode());
                                            waybill.setProductTypeName(taskDispatchWaybill.getProductTypeName());
                                            waybill.setOpenWaybillNumber(taskDispatchWaybill.getTotalPiece());
                                            waybill.setTag(taskDispatchWaybill.getTag());
                                            waybill.setEndOrgName(taskDispatchWaybill.getEndOrgName());
                                            waybill.setEndOrgCode(taskDispatchWaybill.getEndOrgCode());
                                            waybill.setNextOrgName(taskDispatchWaybill.getNextOrgName());
                                            waybill.setNextOrgCode(taskDispatchWaybill.getNextOrgCode());
                                            waybill.setNextOrgType(taskDispatchWaybill.getNextOrgType());
                                            waybill.setNextRouteList(taskDispatchWaybill.getNextRouteList());
                                            waybill.setPackageTaskNo(taskDispatchWaybill.getPackageTaskNo());
                                            waybill.setPackageSubWaybillNo(taskDispatchWaybill.getPackageSubWaybillNo());
                                            waybill.setMaterialNo(taskDispatchWaybill.getMaterialNo());
                                        }
                                        checkWaybill(waybill, subEwbNo, scanData);
                                    }
                                }
                            } else {
                                String messager = response.getMsg();
                                if (messager == null || messager.length() == 0) {
                                    messager = responseBody;
                                }
                                soundToastError(messager);
                                isScan = true;
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillScanActivity 进行查询运单信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }

                    }
                });
    }

    /**
     * 校验子单库存是否在本站点
     *
     * @param subEwbNo 子单号
     * @param scanData 原始数据
     * @param waybill  运单信息
     */
    private void queryStockWayBillSubExist(String subEwbNo, String scanData, TaskTrayWaybill waybill) {
        // Asks whether this org holds stock for this one sub number. The box number on the waybill
        // is used only to word the messages.
        String json = "";
        try {
            showProgressDialog(getString(R.string.query_data_title));
            List<String> hewbNoList = new ArrayList<>();
            hewbNoList.add(subEwbNo);
            OnlineWaybillSubStockReq onlineWaybillSubStockReq = new OnlineWaybillSubStockReq();
            onlineWaybillSubStockReq.setCurrentOrgCode(mOrgCode);
            onlineWaybillSubStockReq.setSubWaybillNoList(hewbNoList);
            json = JsonUtils.toJson(onlineWaybillSubStockReq);
        } catch (Exception exception) {
            hideProgressDialog();
            Log.e(String.format("TrayWaybillScanActivity 校验子单是否存在异常:%s", ExceptionMessageUtils.errorTrackSpace(exception)));
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryStockWaybill, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            hideProgressDialog();
                            String packageTaskNo = waybill.getPackageTaskNo();
                            ResponseBaseEntity<List<WaybillSubStockResp>> response = GsonUtils.fromJson(responseBody, mWaybillStockType);
                            if (response.isSuccess()) {
                                List<WaybillSubStockResp> stockRespList = response.getResult();
                                if (stockRespList == null || stockRespList.size() == 0) {
                                    isScan = true;
                                    if (TextUtils.isEmpty(packageTaskNo)) {
                                        soundToastError(String.format("暂无查询到子单[%s]信息,请确认此子单是否存在", subEwbNo));
                                    } else {
                                        soundToastError(String.format("暂无查询到中转箱%s中子单[%s]信息,请确认此子单是否存在", packageTaskNo, subEwbNo));
                                    }
                                } else {
                                    // Only the first stock entry is read. When it has stock, the
                                    // sub number returned by the server is used from here on, and
                                    // it must yield a waybill number.
                                    WaybillSubStockResp stockResp = stockRespList.get(0);
                                    if (!stockResp.isHaveStockFlag()) {
                                        isScan = true;
                                        if (TextUtils.isEmpty(packageTaskNo)) {
                                            soundToastError(String.format("子单[%s]库存不在本站点", subEwbNo));
                                        } else {
                                            soundToastError(String.format("中转箱%s中的子单[%s]库存不在本站点", packageTaskNo, subEwbNo));
                                        }
                                    } else {
                                        String packageSubWaybillNo = stockResp.getSubWaybillNo();
                                        String waybillNo = null;
                                        if (!TextUtils.isEmpty(packageSubWaybillNo)) {
                                            waybillNo = VerifyBarCodeUtils.getWaybillNo(packageSubWaybillNo);
                                        }
                                        if (!TextUtils.isEmpty(waybillNo)) {
                                            queryWaybillTrayInfo(waybill, packageSubWaybillNo, scanData);
                                        } else{
                                            isScan = true;
                                            soundToastError(String.format("暂无查询到[%s]子单信息,请确认此子单是否存在", packageSubWaybillNo));
                                        }
                                    }
                                }
                            } else {
                                String messager = response.getMsg();
                                if (messager == null || messager.length() == 0) {
                                    messager = responseBody;
                                }
                                isScan = true;
                                // This particular server message is replaced by a shorter one that
                                // says the sub cannot be put on the tray.
                                if (messager.contains("当前子单库存不在当前操作机构")) {
                                    soundToastError("当前子单库存不在当前操作机构,不可集托");
                                } else {
                                    soundToastError(messager);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillScanActivity 校验子单是否存在，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }

    private void checkWaybill(TaskTrayWaybill waybill, String subEwbNo, String scanData) {
        // Runs the local checks for a sub or a box and, if they all pass, starts the stock query.
        // The scanned text is stored on the waybill first.
        if (waybill != null && !TextUtils.isEmpty(waybill.getWaybillNo())) {
            String waybillNo = waybill.getWaybillNo();
            String packageTaskNo = waybill.getPackageTaskNo();
            waybill.setScanData(scanData);
            // When the box itself was scanned, neither the box nor its inner sub may already be in
            // the list.
            if (!TextUtils.isEmpty(packageTaskNo) && packageTaskNo.equals(VerifyBarCodeUtils.getScanNoDecrypt(scanData))) {
                // 扫描的是中转箱号时，校验中转箱及其子单是否已扫描
                if (mTrayWaybillSubList.contains(packageTaskNo)) {
                    soundToastError(String.format("%s已扫描，请勿重复扫描", packageTaskNo));
                    isScan = true;
                    return;
                } else {
                    String packageSubWaybillNo = waybill.getPackageSubWaybillNo();
                    if (!TextUtils.isEmpty(packageSubWaybillNo) && mTrayWaybillSubList.contains(packageSubWaybillNo)) {
                        soundToastError(String.format("%s中%s已扫描，请勿重复扫描", packageTaskNo, packageSubWaybillNo));
                        isScan = true;
                        return;
                    }
                }
            }
            String tag = waybill.getTag();
            // Intercepted waybills are refused with a blocking dialog that names the intercept
            // type and, when present, the box.
            if (RegexTool.isIntercept(tag)) {
                // 检查是否是（退件拦截单）
                soundError();
                isScan = false;
                String mesToast = "";
                if (RegexTool.isInterceptReturn(tag)) {
                    mesToast = String.format("%s为退件拦截件，不可集货操作", waybillNo);
                    if (!TextUtils.isEmpty(packageTaskNo)) {
                        mesToast = String.format("中转箱%s中%s运单为退件拦截件，不可集货操作", packageTaskNo, waybillNo);
                    }
                }
                // 检查是否是 （等通知拦截）
                if (RegexTool.isInterceptNotice(tag)) {
                    mesToast = String.format("%s为等通知放货拦截件，不可集货操作", waybillNo);
                    if (!TextUtils.isEmpty(packageTaskNo)) {
                        mesToast = String.format("中转箱%s中%s运单为等通知放货拦截件，不可集货操作", packageTaskNo, waybillNo);
                    }
                }
                // 提示异常
                CustomDialog.showDialogDiyMessage(
                        mesToast,
                        getString(R.string.rational_btn),
                        TrayWaybillScanActivity.this,
                        mToastReq);
                return;
            }
            // The waybill is cached under its number and under its box number, keeping the first
            // entry for each key. This happens before the return-receipt, temperature and
            // destination checks, so a waybill refused by them stays cached; a later scan of it
            // with a non-zero next-org type then skips the server lookup.
            if (!mTrayWaybillMap.containsKey(waybillNo)) {
                mTrayWaybillMap.put(waybillNo, waybill);
            }

            if (!TextUtils.isEmpty(packageTaskNo) && !mTrayWaybillMap.containsKey(packageTaskNo)) {
                mTrayWaybillMap.put(packageTaskNo, waybill);
            }
            // 回单
            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybill.getProductTypeCode())) {
                isScan = true;
                soundToastError("回单不可集入托盘内");
                return;
            }
            // 检查温层
            if (mTrayInfo != null) {
                String trayTemperatureType = mTrayInfo.getTemperatureRangeCode();
                String waybillTemperatureType = waybill.getTemperatureRangeCode();
                // Temperature is enforced only once the tray has one. The first accepted entry
                // sets it, in showTrayDetails.
                if (!TextUtils.isEmpty(trayTemperatureType) && !RegexTool.isSameTemperature(trayTemperatureType, waybillTemperatureType)) {
                    isScan = false;
                    CustomDialog.showDialogDiyMessage("温层不一致：子单温层与当前温层不一致,无法加入",
                            getString(R.string.rational_btn), this, mToastReq);
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                    return;
                }
            }
            // 检查目的站是否相符
            boolean isCheckRouteOrg = false;
            // With a destination chosen, center mode requires that site to be among the waybill's
            // next routes. End-org mode compares the site with the waybill's end org for cycle
            // materials, and with its next org otherwise. With no destination yet, any route
            // passes.
            if (mMethodSite != null) {
                String siteCode = mMethodSite.getOrgCode();
                if (mCenterMethodType) {
                    List<PdaSite> routeNextList = waybill.getNextRouteList();
                    isCheckRouteOrg = WaybillUtils.isNextRouteOrgExist(siteCode, routeNextList);
                } else {
                    String cycleRouteEndOrgCode = waybill.getEndOrgCode();
                    String normalRouteEndOrg = waybill.getNextOrgCode();
                    String endOrg = RegexTool.isCycleMaterials(mTrayInfo.getTrayNo()) ? cycleRouteEndOrgCode : normalRouteEndOrg;
                    if (siteCode.equals(endOrg)) {
                        isCheckRouteOrg = true;
                    } else {
                        isCheckRouteOrg = false;
                    }
                }
            } else {
                isCheckRouteOrg = true;
            }
            if (!isCheckRouteOrg) {
                soundToastError(String.format("目的站不一致：子单目的站并非[%s]，无法加入", mMethodSite.getOrgName()));
                isScan = true;
                return;
            }
            // For a box with a known inner sub, the stock check and the later upload use that sub
            // number instead of the scanned one.
            String packageSubWaybillNo = waybill.getPackageSubWaybillNo();
            if (!TextUtils.isEmpty(packageTaskNo) && !TextUtils.isEmpty(packageSubWaybillNo)) {
                subEwbNo = packageSubWaybillNo;
            }
            queryStockWayBillSubExist(subEwbNo, scanData, waybill);
        } else {
            isScan = true;
            soundToastError("未查询到此单信息,请确认单号是否是中通冷链子单号");
        }
    }

    private void queryWaybillTrayInfo(TaskTrayWaybill waybill, String subWaybillNo, String scanData) {
        // Asks which tray, if any, already holds the sub, then refuses it, offers to unbind it, or
        // adds it to this tray.
        String queryHewbInTrayInfo = Common.queryHewbInTrayInfo;
        String json = "";
        try {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("hewbNo", subWaybillNo);
            json = JsonUtils.toJson(hashMap);
        } catch (Exception exception) {
            Log.e(String.format("TrayWaybillScanActivity 获取子单是否在其他托盘中异常:%s", ExceptionMessageUtils.errorTrackSpace(exception)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, queryHewbInTrayInfo, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            hideProgressDialog();
                            ResponseBaseEntity<TrayInfoModel> querySubWaybillTrayInfoResp = GsonUtils.fromJson(responseBody, mHewbNoInTrayType);
                            if (querySubWaybillTrayInfoResp.isSuccess()) {
                                isScan = true;
                                TrayInfoModel querySubWaybillTrayInfo = querySubWaybillTrayInfoResp.getResult();
                                if (querySubWaybillTrayInfo != null) {
                                    int trayState = querySubWaybillTrayInfo.getState();
                                    String trayNo = querySubWaybillTrayInfo.getTrayNo();
                                    String orgCode = querySubWaybillTrayInfo.getOrgCode();
                                    String packageTaskNo = waybill.getPackageTaskNo();
                                    boolean isTrayOnlyBindWaybill = RegexTool.isTrayOnlyBindWaybill(trayNo);
                                    // A sub inside an in-use tray whose code
                                    // RegexTool.isTrayOnlyBindWaybill accepts, and which is owned
                                    // by an org this device may not use, is refused with a
                                    // blocking dialog.
                                    if (isTrayOnlyBindWaybill && !RegexTool.isCanUsedTray(orgCode, mOrgCode) && trayState == TrayStateEnum.IN_USE.getValue()) {
                                        isScan = false;
                                        String errorMessage = String.format("子单[%s]在物资[%s]内,物资所属机构和巴枪所属机构不一致", subWaybillNo, querySubWaybillTrayInfo.getTrayNo());
                                        CustomDialog.showDialogDiyMessage(
                                                !TextUtils.isEmpty(packageTaskNo) ? String.format("中转箱%s中的子单[%s]在物资[%s]内,物资所属机构和巴枪所属机构不一致", packageTaskNo
                                                        , subWaybillNo, querySubWaybillTrayInfo.getTrayNo()) : errorMessage,
                                                getString(R.string.rational_btn),
                                                TrayWaybillScanActivity.this,
                                                mTrayOrganReq);
                                        soundError();
                                    } else if (trayState == TrayStateEnum.IN_USE.getValue() || trayState == TrayStateEnum.TURING.getValue()) {
                                        // A sub inside another in-use or in-transit tray has its
                                        // local row deleted, and the user is asked whether to
                                        // unbind it through the tray manager.
                                        PdaTrayDB.deleteTrayByScanDataType(subWaybillNo, mOrgCode, mScanType);
                                        isScan = false;
                                        String errorMessage = String.format("子单[%s]在物资[%s]内,是否需要与物资解绑", subWaybillNo, trayNo);
                                        CustomDialog.showDialogDiyTwoMessage(
                                                !TextUtils.isEmpty(packageTaskNo) ? String.format("中转箱%s中的子单[%s]在物资[%s]内,是否需要与物资解绑", packageTaskNo
                                                        , subWaybillNo, trayNo) : errorMessage,
                                                getString(R.string.confirm),
                                                getString(R.string.cancel),
                                                TrayWaybillScanActivity.this,
                                                mUnBindTray,
                                                trayNo
                                        );
                                    } else {
                                        // 子单所在物资不在使用中时，直接加入。
                                        soundToneByProduct(waybill.getTemperatureRangeCode());
                                        // This applies only to the first item, with no destination
                                        // chosen yet. A cycle material lets the user pick the
                                        // destination: in center mode from the waybill's next
                                        // routes, falling back to end-org mode and its end org
                                        // when there are none; in end-org mode from its end org.
                                        // The upload then waits for the picker.
                                        if (mShowWaybillList.isEmpty() && mMethodSite == null) {
                                            if (RegexTool.isCycleMaterials(mTrayInfo.getTrayNo())) {
                                                List<PdaSite> nextSiteList = new ArrayList<>();
                                                if (mCenterMethodType) {
                                                    List<PdaSite> nextRouteList = waybill.getNextRouteList();
                                                    if (nextRouteList == null || nextRouteList.isEmpty()) {
                                                        setChangeMethod(Boolean.FALSE);
                                                        PdaSite site = new PdaSite();
                                                        site.setOrgCode(waybill.getEndOrgCode());
                                                        site.setOrgName(waybill.getEndOrgName());
                                                        nextSiteList.add(site);
                                                    } else {
                                                        nextSiteList.addAll(nextRouteList);
                                                    }
                                                } else {
                                                    PdaSite site = new PdaSite();
                                                    site.setOrgCode(waybill.getEndOrgCode());
                                                    site.setOrgName(waybill.getEndOrgName());
                                                    nextSiteList.add(site);
                                                }
                                                showCenterStationDialog(nextSiteList, mCenterMethodType, waybill, subWaybillNo, scanData);
                                                return;
                                            }
                                            // Other materials take the destination from the
                                            // waybill itself. A next-org type of 2 selects center
                                            // mode and any other value selects end-org mode, and
                                            // the next org becomes the destination.
                                            int routeType = waybill.getNextOrgType();
                                            boolean bindType = routeType == 2;
                                            setChangeMethod(bindType);
                                            String methodName = waybill.getNextOrgName();
                                            String methodCode = waybill.getNextOrgCode();
                                            PdaSite pdaSite = new PdaSite();
                                            pdaSite.setOrgCode(methodCode);
                                            pdaSite.setOrgName(methodName);
                                            setDestinationOrg(pdaSite);
                                        }
                                        uploadTraySubWaybill(waybill, subWaybillNo, scanData);
                                    }
                                } else {
                                    // No tray holds the sub, so the same first-item handling
                                    // applies as above, followed by the upload.
                                    soundToneByProduct(waybill.getTemperatureRangeCode());
                                    if (mShowWaybillList.isEmpty() && mMethodSite == null) {
                                        if (RegexTool.isCycleMaterials(mTrayInfo.getTrayNo())) {
                                            List<PdaSite> nextSiteList = new ArrayList<>();
                                            if (mCenterMethodType) {
                                                List<PdaSite> nextRouteList = waybill.getNextRouteList();
                                                if (nextRouteList == null || nextRouteList.isEmpty()) {
                                                    setChangeMethod(Boolean.FALSE);
                                                    PdaSite site = new PdaSite();
                                                    site.setOrgCode(waybill.getEndOrgCode());
                                                    site.setOrgName(waybill.getEndOrgName());
                                                    nextSiteList.add(site);
                                                } else {
                                                    nextSiteList.addAll(nextRouteList);
                                                }
                                            } else {
                                                PdaSite site = new PdaSite();
                                                site.setOrgCode(waybill.getEndOrgCode());
                                                site.setOrgName(waybill.getEndOrgName());
                                                nextSiteList.add(site);
                                            }
                                            showCenterStationDialog(nextSiteList, mCenterMethodType, waybill, subWaybillNo, scanData);
                                        } else {
                                            int routeType = waybill.getNextOrgType();
                                            boolean bindType = routeType == 2;
                                            setChangeMethod(bindType);
                                            String methodName = waybill.getNextOrgName();
                                            String methodCode = waybill.getNextOrgCode();
                                            PdaSite pdaSite = new PdaSite();
                                            pdaSite.setOrgCode(methodCode);
                                            pdaSite.setOrgName(methodName);
                                            setDestinationOrg(pdaSite);
                                            uploadTraySubWaybill(waybill, subWaybillNo, scanData);
                                        }
                                    } else {
                                        uploadTraySubWaybill(waybill, subWaybillNo, scanData);
                                    }
                                }
                            } else {
                                isScan = true;
                                String messager = querySubWaybillTrayInfoResp.getMsg();
                                if (messager == null || messager.length() == 0) {
                                    messager = responseBody;
                                }
                                soundToastError(messager);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("TrayWaybillScanActivity 单独集货，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 运单信息展示
     *
     * @param waybill     运单信息
     * @param subEwbNo    子单号
     * @param orginScanNo 原始数据
     */
    private void showTrayDetails(TaskTrayWaybill waybill, String subEwbNo, String orginScanNo) {
        // Records an uploaded sub in local state. The scan list gets the box number when the box
        // was scanned and the sub otherwise, and box and sub are linked both ways whenever a box
        // exists.
        String waybillNo = waybill.getWaybillNo();
        String packageTaskNo = waybill.getPackageTaskNo();
        if (TextUtils.isEmpty(packageTaskNo)) {
            mTrayWaybillSubList.add(subEwbNo);
        } else {
            if (packageTaskNo.equals(VerifyBarCodeUtils.getScanNoDecrypt(orginScanNo))) {
                mTrayWaybillSubList.add(packageTaskNo);
                mWaybillSubToWaybillMap.put(packageTaskNo, waybillNo);
            } else {
                mTrayWaybillSubList.add(subEwbNo);
            }
            mPackageTaskNoSubWaybillMap.put(packageTaskNo, subEwbNo);
            mSubWaybillPackageTaskNoMap.put(subEwbNo, packageTaskNo);
        }
        List<String> subEwbNoList = waybill.getSubWaybillNoList();
        // A waybill not yet in the set starts with an emptied sub list, so subs left over from a
        // repealed scan are not shown again.
        if (!mTrayWaybillNoSet.contains(waybillNo)) {
            if (subEwbNoList == null) {
                ArrayList<String> emptyList = new ArrayList<>();
                waybill.setSubWaybillNoList(emptyList);
            }
            subEwbNoList = waybill.getSubWaybillNoList();
            subEwbNoList.clear();
        }
        if (!mShowWaybillList.contains(waybill)) {
            mShowWaybillList.add(waybill);
        }
        if (!subEwbNoList.contains(subEwbNo)) {
            subEwbNoList.add(subEwbNo);
        }
        mTrayWaybillNoSet.add(waybillNo);
        mWaybillSubToWaybillMap.put(subEwbNo, waybillNo);
        isScan = true;
        statsScanPiece();
        // The first entry defines the tray: its next org and temperature come from the waybill,
        // and its end org from the chosen destination. For example, a first sub S1 of a waybill
        // with temperature T sets the tray's temperature to T, which checkWaybill then enforces on
        // later scans.
        if (mTrayWaybillSubList.size() == 1) {
            String methodName = waybill.getNextOrgName();
            String methodCode = waybill.getNextOrgCode();
            String waybillTemperatureCode = waybill.getTemperatureRangeCode();
            mTrayInfo.setNextOrgName(methodName);
            mTrayInfo.setNextOrgCode(methodCode);
            mTrayInfo.setTemperatureRangeCode(waybillTemperatureCode);
            mTrayInfo.setTemperatureRangeName(waybill.getTemperatureRangeName());
            String temperatureName = waybill.getTemperatureRangeName();
            mTemperatureTv.setText(temperatureName);
            mTrayInfo.setEndOrgCode(mMethodSite.getOrgCode());
            mTrayInfo.setEndOrgName(mMethodSite.getOrgName());
        }
    }

    /**
     * 初始化当前扫描数据
     */
    private void statsScanPiece() {
        // Refreshes the list and the counters. The piece count is the scan list size, so a box
        // counts as one entry; the waybill count is the size of mTrayWaybillNoSet.
        mTrayWaybillScanAdapter.notifyDataSetChanged();
        int size = mTrayWaybillSubList.size();
        if (size > 0) {
            mScanWaybillSubRecycler.scrollToPosition(size - 1);
        }
        mScanPieceTv.setText(String.valueOf(size));
        mWaybillPieceTv.setText(String.valueOf(mTrayWaybillNoSet.size()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result code leaves the state unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == mRepealScan) {
            // After a repeal, the display is rebuilt from what remains in the scan list. Each
            // entry is mapped to its waybill through the stored map, or failing that from the
            // number itself. A waybill seen for the first time has its sub list cleared and is
            // shown again, and entries whose waybill is not cached are skipped. For example, [S1,
            // S3], with S1 belonging to W and S3 to V, gives W [S1] and V [S3].
            this.mTrayWaybillNoSet.clear();
            mShowWaybillList.clear();
            for (String subWaybillNo : mTrayWaybillSubList) {
                String waybillNo = mWaybillSubToWaybillMap.get(subWaybillNo);
                if (TextUtils.isEmpty(waybillNo)) {
                    waybillNo = VerifyBarCodeUtils.getWaybillNo(subWaybillNo);
                }
                // 添加运单，初始化子单列表
                if (!mTrayWaybillNoSet.contains(waybillNo)) {
                    TaskTrayWaybill waybill = mTrayWaybillMap.get(waybillNo);
                    if (waybill == null) {
                        continue;
                    }
                    if (waybill.getSubWaybillNoList() == null) {
                        waybill.setSubWaybillNoList(new ArrayList<String>());
                    }
                    List<String> waybillNoList = waybill.getSubWaybillNoList();
                    waybillNoList.clear();
                    mShowWaybillList.add(waybill);
                }
                mTrayWaybillNoSet.add(waybillNo);
                TaskTrayWaybill waybill = mTrayWaybillMap.get(waybillNo);
                if (waybill == null) {
                    continue;
                }
                List<String> subWaybillNoList = waybill.getSubWaybillNoList();
                if (!subWaybillNoList.contains(subWaybillNo)) {
                    subWaybillNoList.add(subWaybillNo);
                }
            }

            // An emptied tray drops its temperature and destination and returns to center mode, so
            // the next scan can set them afresh.
            if (mTrayWaybillNoSet == null || mTrayWaybillNoSet.isEmpty()) {
                if (mTrayInfo != null) {
                    mTrayInfo.setTemperatureRangeName("");
                    mTrayInfo.setTemperatureRangeCode("");
                    mTrayInfo.setNextOrgName("");
                    mTrayInfo.setNextOrgCode("");
                    mTrayInfo.setEndOrgName("");
                    mTrayInfo.setEndOrgCode("");
                }
                mNextStationTv.setText("");
                mMethodSite = null;
                setChangeMethod(Boolean.TRUE);
                mTemperatureTv.setText("");
            }
            statsScanPiece();
        } else if (requestCode == mTrayMergeManagerReq) {
            backFinish();
        } else if (requestCode == mStationRequestCode) {
            // The chosen station becomes the destination, while the mode stays as it was.
            PdaSite methodOrgInfo = (PdaSite) data.getSerializableExtra("pdaSite");
            if (methodOrgInfo != null) {
                mMethodSite = methodOrgInfo;
                String methodName = methodOrgInfo.getOrgName();
                mNextStationTv.setText(methodName);
            }
        }
    }

    /**
     * 单独集托上传
     *
     * @param waybillDetail 当前运单信息
     * @param subEwbNo      子单号
     * @param scanInfo      原始扫描数据
     */
    private void uploadTraySubWaybill(TaskTrayWaybill waybillDetail, String subEwbNo, String scanInfo) {
        String json = "";
        try {
            // Uploads one sub to the tray with the waybill's next org and the chosen destination
            // and mode. mMethodSite is dereferenced here, so a destination must be chosen before
            // this is called.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            UploadTrayDetails uploadTrayDetail = new UploadTrayDetails();
            uploadTrayDetail.setTime(SystemClockUtils.getInstance().getServerTime());
            uploadTrayDetail.setOrgCode(mOrgCode);
            uploadTrayDetail.setOrgName(mOrgName);
            uploadTrayDetail.setTrayNo(mTrayInfo.getTrayNo());
            uploadTrayDetail.setCreator(mLoginName);
            uploadTrayDetail.setNextOrgCode(waybillDetail.getNextOrgCode());
            uploadTrayDetail.setNextOrgName(waybillDetail.getNextOrgName());
            uploadTrayDetail.setEndOrgCode(mMethodSite.getOrgCode());
            uploadTrayDetail.setEndOrgName(mMethodSite.getOrgName());
            uploadTrayDetail.setBindType(WaybillUtils.getBindTypeState(mCenterMethodType));
            uploadTrayDetail.setHewbNo(subEwbNo);
            uploadTrayDetail.setScanData(scanInfo);
            String packageTaskNo = waybillDetail.getPackageTaskNo();
            // Box and material numbers are sent only when the box itself was scanned.
            if (!TextUtils.isEmpty(packageTaskNo) && packageTaskNo.equals(VerifyBarCodeUtils.getScanNoDecrypt(scanInfo))) {
                uploadTrayDetail.setPackageTaskNo(packageTaskNo);
                uploadTrayDetail.setMaterialNo(waybillDetail.getMaterialNo());
            }
            json = JsonUtils.toJson(uploadTrayDetail);
        } catch (Exception e) {
            Log.e(String.format("TrayWaybillScanActivity 单独集托异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayScanSubWaybill, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            hideProgressDialog();
                            ResponseBaseEntity<String> repsonse = GsonUtils.fromJson(responseBody, mUploadSubmitType);
                            if (repsonse.isSuccess()) {
                                // Local state changes only after the server accepts the upload.
                                soundSucceed();
                                showTrayDetails(waybillDetail, subEwbNo, scanInfo);
                            } else {
                                String messager = repsonse.getMsg();
                                if (messager == null || messager.length() == 0) {
                                    messager = responseBody;
                                }
                                soundToastError(messager);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillScanActivity 单独集托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Scanning resumes whatever the outcome of the response.
                            isScan = true;
                        }
                    }
                });
    }

    private void uploadDispatchTray(TaskDispatchWaybill waybillDetail, String subEwbNo, String scanInfo) {
        String json = "";
        try {
            // Plan variant of the upload. The tray is both source and target, and plan, device and
            // operator fields are added, so mDispatchInfo must be set.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            TaskDispatchTrayUploadReq taskDispatchTrayUploadReq = new TaskDispatchTrayUploadReq();
            taskDispatchTrayUploadReq.setTrayNo(mTrayInfo.getTrayNo());
            taskDispatchTrayUploadReq.setTargetTrayNo(mTrayInfo.getTrayNo());
            taskDispatchTrayUploadReq.setBalconyNo(mDispatchInfo.getPlatformNo());
            taskDispatchTrayUploadReq.setDispatchNo(mDispatchInfo.getDispatchNo());
            taskDispatchTrayUploadReq.setCarLine(mDispatchInfo.getLineName());
            taskDispatchTrayUploadReq.setScanEquipmentNo(mMobileSN);
            taskDispatchTrayUploadReq.setScanOperatorNo(mLoginCode);
            taskDispatchTrayUploadReq.setScanOperatorName(mLoginName);
            taskDispatchTrayUploadReq.setCurrentOrgCode(mOrgCode);
            taskDispatchTrayUploadReq.setCurrentOrgName(mOrgName);

            // The next org is taken from the tray, and from the waybill while the tray has none.
            String nextOrgCode = mTrayInfo.getNextOrgCode();
            if (TextUtils.isEmpty(nextOrgCode)) {
                nextOrgCode = waybillDetail.getNextOrgCode();
            }
            String nextOrgName = mTrayInfo.getNextOrgName();
            if (TextUtils.isEmpty(nextOrgName)) {
                nextOrgName = waybillDetail.getNextOrgName();
            }
            taskDispatchTrayUploadReq.setNextOrgCode(nextOrgCode);
            taskDispatchTrayUploadReq.setNextOrgName(nextOrgName);
            taskDispatchTrayUploadReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            taskDispatchTrayUploadReq.setDataSource("PDA");
            TaskDispatchSubEwbNoReq taskDispatchSubEwbNoReq = new TaskDispatchSubEwbNoReq();
            taskDispatchSubEwbNoReq.setSubEwbNo(subEwbNo);
            taskDispatchSubEwbNoReq.setPriorOrgName(waybillDetail.getHewbPriorOrgName());
            taskDispatchSubEwbNoReq.setPriorOrgCode(waybillDetail.getHewbPriorOrgCode());
            taskDispatchSubEwbNoReq.setScanData(scanInfo);
            taskDispatchTrayUploadReq.setSubEwbDetail(taskDispatchSubEwbNoReq);
            json = JsonUtils.toJson(taskDispatchTrayUploadReq);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayWaybillScanActivity 卸车集托异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayMergeDispatch, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            hideProgressDialog();
                            // A local Gson with a fixed date format parses this response instead
                            // of GsonUtils.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<String> response = gson.fromJson(responseBody,
                                    new TypeToken<ResponseBaseEntity<String>>() {
                                    }.getType());
                            if (response.isSuccess()) {
                                // On success, the sub is written to the plan's local tables and
                                // added to the global scan sequence and to the front of this scan
                                // list. The tray then takes the waybill's next org and temperature
                                // wherever it has none.
                                updateDispatchTask(waybillDetail, subEwbNo, scanInfo);
                                BusinessArrayList.mScanSequenceList.add(subEwbNo);
                                mTrayWaybillSubList.add(0, subEwbNo);
                                mTrayWaybillNoSet.add(waybillDetail.getWaybillNo());
                                statsScanPiece();
                                if (TextUtils.isEmpty(mTrayInfo.getNextOrgCode())) {
                                    mTrayInfo.setNextOrgCode(waybillDetail.getNextOrgCode());
                                }
                                if (TextUtils.isEmpty(mTrayInfo.getNextOrgName())) {
                                    mTrayInfo.setNextOrgName(waybillDetail.getNextOrgName());
                                }
                                if (TextUtils.isEmpty(mNextStationTv.getText())) {
                                    mNextStationTv.setText(mTrayInfo.getNextOrgName());
                                }
                                if (TextUtils.isEmpty(mTrayInfo.getTemperatureRangeCode())) {
                                    mTrayInfo.setTemperatureRangeCode(waybillDetail.getTemperatureRangeCode());
                                    mTrayInfo.setTemperatureRangeName(waybillDetail.getTemperatureRangeName());
                                }
                                soundToneByProduct(waybillDetail.getTemperatureRangeCode());
                            } else {
                                String messager = response.getMsg();
                                if (messager == null || messager.length() == 0) {
                                    messager = responseBody;
                                }
                                soundToastError(messager);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillScanActivity 单独集托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 重置当前托盘绑定信息
     */
    private void resetTray() {
        // Local rows are deleted before the scan list is cleared, because the delete reads that
        // list.
        PdaTrayDB.deleteTrayByScanDataListAndType(mTrayWaybillSubList, mOrgCode, mScanType);
        mTrayInfo = null;
        mMethodSite = null;
        mTrayWaybillNoSet.clear();
        mTrayWaybillSubList.clear();
        mTrayWaybillMap.clear();
        mWaybillSubToWaybillMap.clear();
        mShowWaybillList.clear();
        mPackageTaskNoSubWaybillMap.clear();
        mSubWaybillPackageTaskNoMap.clear();
        mTrayNoEt.setText("");
        mNextStationTv.setText("");
        // With the waybill set now empty, changeSelectSite only restores center mode and clears
        // the station, without sending a request.
        changeSelectSite(Boolean.TRUE);
        statsScanPiece();
        mTemperatureTv.setText("");
    }

    private void updateDispatchTask(TaskDispatchWaybill taskDispatchWaybill, String subEwbNo, String scanInfo) {
        // Writes one scanned sub to the plan's local tables, using the TaskTrayWaybill cached in
        // mTrayWaybillMap.
        String waybillNo = taskDispatchWaybill.getWaybillNo();
        TaskDispatchHewb taskDispatchHewb = new TaskDispatchHewb();
        taskDispatchHewb.setWaybillNo(waybillNo);
        taskDispatchHewb.setSubWaybillNo(subEwbNo);
        taskDispatchHewb.setScanData(scanInfo);
        taskDispatchHewb.setTemperatureRangeName(taskDispatchWaybill.getTemperatureRangeName());
        taskDispatchHewb.setTemperatureRangeCode(taskDispatchWaybill.getTemperatureRangeCode());
        taskDispatchHewb.setFrontOrgCode(taskDispatchWaybill.getHewbPriorOrgCode());
        taskDispatchHewb.setFrontOrgName(taskDispatchWaybill.getPriorOrgName());
        taskDispatchHewb.setNextOrgCode(taskDispatchWaybill.getNextOrgCode());
        taskDispatchHewb.setNextOrgName(taskDispatchWaybill.getNextOrgName());
        taskDispatchHewb.setDispatchNo(mDispatchInfo.getDispatchNo());
        taskDispatchHewb.setCarLine(mDispatchInfo.getLineName());
        taskDispatchHewb.setTrayNum(mTrayInfo.getTrayNo());
        TaskTrayWaybill waybill = mTrayWaybillMap.get(taskDispatchHewb.getWaybillNo());
        // An existing sub row is updated with scan state 1; otherwise the row is inserted with
        // scan status 2. The plan waybill row is saved only if it is missing.
        if (PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(mDispatchInfo, taskDispatchHewb.getSubWaybillNo()) != null) {
            PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(mDispatchInfo, taskDispatchHewb, 1);
        } else {
            taskDispatchHewb.setScanStatus(2);
            PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(mDispatchInfo, waybill, taskDispatchHewb);
        }
        if (PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(mDispatchInfo, waybillNo) == null) {
            PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(mDispatchInfo, waybill);
        }
    }

    /**
     * 上传合托
     */
    private void uploadTrayMerge(String targetTrayNo) {
        String json = "";
        try {
            // Moves every scan entry from this tray to the target tray in one request with
            // allMerge true, and closes the screen on success.
            showProgressDialog(getString(R.string.upload_data_title));
            TrayMergeUploadReq trayMergeUploadReq = new TrayMergeUploadReq();
            trayMergeUploadReq.setCreator(mLoginName);
            trayMergeUploadReq.setOrgCode(mOrgCode);
            trayMergeUploadReq.setOrgName(mOrgName);
            trayMergeUploadReq.setSourceTrayNo(mTrayInfo.getTrayNo());
            trayMergeUploadReq.setTargetTrayNo(targetTrayNo);
            trayMergeUploadReq.setHewbNos(mTrayWaybillSubList);
            trayMergeUploadReq.setAllMerge(Boolean.TRUE);
            trayMergeUploadReq.setTime(SystemClockUtils.getInstance().getServerTime());
            json = JsonUtils.toJson(trayMergeUploadReq);
        } catch (Exception e) {
            Log.e(String.format("TrayWaybillScanActivity 合托数据上传异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayMerge, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<String> reponse = gson.fromJson(responseBody,
                                    new TypeToken<ResponseBaseEntity<String>>() {
                                    }.getType());
                            if (reponse.isSuccess()) {
                                soundToastSucceed("合托成功");
                                backFinish();
                            } else {
                                String messager = reponse.getMsg();
                                if (messager == null || messager.length() == 0) {
                                    messager = responseBody;
                                }
                                soundToastError(messager);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillScanActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        } finally {
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    private void trayMoveInStock(TrayInfoModel trayInfoModel, String goodsAreaCode) {
        // The area code is split by RegexTool.goodsArea, and null means the text is not an area
        // code. Indexes 0 and 1 are compared with the tray's temperature, and indexes 2 and 3
        // become the scanned area name and code.
        String[] goodsAreaCodeArray = RegexTool.goodsArea(goodsAreaCode);
        if (goodsAreaCodeArray == null) {
            soundToastError("请扫描正确的货区码");
            isScan = true;
            return;
        }
        String scanAreaCode = goodsAreaCodeArray[0];
        String scanAreaName = goodsAreaCodeArray[1];
        // The temperature check passes if the area code equals the tray's code, if the area name
        // contains the tray's temperature name, or if RegexTool.isSameTemperature accepts the
        // pair.
        String temperatureCode = trayInfoModel.getTemperatureRangeCode();
        String temperatureName = trayInfoModel.getTemperatureRangeName();
        // 温层效验
        if (scanAreaCode.equals(temperatureCode) || scanAreaName.contains(temperatureName) || RegexTool.isSameTemperature(temperatureCode, scanAreaCode)) {
            isScan = false;
            String trayNo = goodsAreaCodeArray[2];
            String toastMessager = goodsAreaCodeArray[3];
            // An area different from the assigned one asks for confirmation first; the confirm
            // under mNoGoodsArea then uploads the move.
            if (!trayNo.equals(trayInfoModel.getRealNumberName())) {
                trayInfoModel.setScanNumberName(trayNo);
                trayInfoModel.setScanNumberCode(toastMessager);
                CustomDialog.showDialogDiyTwoMessage(
                        String.format("扫描库区:%s 跟系统分配库区:%s有差异,是否继续操作？", goodsAreaCodeArray[2], trayInfoModel.getRealNumberName()),
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        this,
                        mNoGoodsArea,
                        trayInfoModel);
                return;
            }
            trayInfoModel.setScanNumberName(trayNo);
            trayInfoModel.setScanNumberCode(toastMessager);
            uploadInMoveTray(trayInfoModel);
        } else {
            // Acknowledging this mismatch dialog through mToastReq resumes scanning.
            String messager = "温层不一致无法入库";
            CustomDialog.showDialogDiyMessage(messager, getString(R.string.rational_btn), this, mToastReq);
        }
    }

    /**
     * 物资托盘信息上传（移库方法）
     *
     * @param trayInfoModel infoModel
     */
    private void uploadInMoveTray(TrayInfoModel trayInfoModel) {
        String json = "";
        try {
            // Moves one tray to the scanned area and closes the screen on success.
            showProgressDialog(getString(R.string.upload_data_title));
            TrayMoveUploadReq req = new TrayMoveUploadReq();
            req.setCurrentOrgCode(mOrgCode);
            req.setCurrentOrgName(mOrgName);
            req.setScanEquipmentNo(mMobileSN);
            req.setScanOperatorName(mLoginName);
            req.setScanOperatorNo(mLoginCode);
            req.setNextOrgName(trayInfoModel.getNextOrgName());
            req.setNextOrgCode(trayInfoModel.getNextOrgCode());
            req.setNumberName(trayInfoModel.getScanNumberName());
            req.setNumberCode(trayInfoModel.getScanNumberCode());
            List<String> trayNoList = new ArrayList<>();
            trayNoList.add(trayInfoModel.getTrayNo());
            req.setTrayNoList(trayNoList);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayWaybillScanActivity 托盘信息上传:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadInMoveTray, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                soundToastError(e.getErrMsg());
                isScan = true;
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> response = gson.fromJson(responseBody,
                            new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                    if (response.isSuccess()) {
                        soundToastSucceed("入库成功");
                        backFinish();
                    } else {
                        String messager = response.getMsg();
                        if (messager == null || messager.length() == 0) {
                            messager = responseBody;
                        }
                        soundToastError(messager);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayWaybillScanActivity 托盘信息上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                }
            }
        });
    }

    private void queryTrayInfoByTrayNo(String trayNo, TrayInfoModel trayInfoModel) {
        // Fetches a tray without next-org calculation, then compares the area name held by
        // trayInfoModel with the fetched one. Equal names upload the move directly; different
        // names ask for confirmation first.
        String req;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq queryTrayHewbListInfo = new QueryTrayInfoReq();
            queryTrayHewbListInfo.setTrayNo(trayNo);
            queryTrayHewbListInfo.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            queryTrayHewbListInfo.setOrgCode(mOrgCode);
            queryTrayHewbListInfo.setOrgName(mOrgName);
            req = JsonUtils.toJson(queryTrayHewbListInfo);
        } catch (Exception e) {
            Log.e(String.format("TrayWaybillScanActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, req,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<TrayInfoModel> reponse = gson.fromJson(responseBody,
                                    new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                                    }.getType());
                            if (reponse.isSuccess()) {
                                TrayInfoModel queryInTrayModel = reponse.getResult();
                                if (queryInTrayModel == null || TextUtils.isEmpty(queryInTrayModel.getTrayNo())) {
                                    soundToastError(String.format("暂无查询到%s托盘信息", trayNo));
                                    isScan = true;
                                } else {
                                    soundSucceed();
                                    // This local trayNo shadows the parameter and holds the area
                                    // name from trayInfoModel.
                                    String trayNo = trayInfoModel.getRealNumberName();
                                    if (trayNo.equals(queryInTrayModel.getRealNumberName())) {
                                        queryInTrayModel.setScanNumberName(trayNo);
                                        uploadInMoveTray(queryInTrayModel);
                                    } else {
                                        queryInTrayModel.setScanNumberName(trayNo);
                                        CustomDialog.showDialogDiyTwoMessage(
                                                String.format("扫描库区:%s 跟系统分配库区:%s有差异,是否继续操作？", trayNo, queryInTrayModel.getRealNumberName()),
                                                getString(R.string.confirm),
                                                getString(R.string.cancel),
                                                TrayWaybillScanActivity.this,
                                                mNoGoodsArea,
                                                queryInTrayModel);
                                    }
                                }
                            } else {
                                String messager = reponse.getMsg();
                                if (messager == null || messager.length() == 0) {
                                    messager = responseBody;
                                }
                                soundToastError(messager);
                                isScan = true;
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillScanActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        } finally {
                            hideProgressDialog();
                        }
                    }
                });
    }

    private void trayMerge(String trayNo) {
        // The merge screen gets this tray as source and the scanned tray as target. Its RESULT_OK
        // closes this screen through mTrayMergeManagerReq.
        Intent intent = new Intent(this, TrayMergeScanActivity.class);
        intent.putExtra("source", mTrayInfo.getTrayNo());
        intent.putExtra("target", trayNo);
        startActivityForResult(intent, mTrayMergeManagerReq);
    }

    private void getCreateTempTrayNo(boolean isBagMaterials, boolean isTrayMaterials) {
        String materialTempReq = "";
        try {
            // 创建并获取一个临时物资号
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            MaterialTempReq materialTemp = new MaterialTempReq();
            materialTemp.setNum(1);
            // Only the bag flag chooses the material code: true gives TEMP_BAG and false gives
            // TEMP_TRAY. Exactly one number is requested.
            if (isBagMaterials) {
                materialTemp.setMaterialCode(MaterialEnum.TEMP_BAG.getCode());
            } else {
                materialTemp.setMaterialCode(MaterialEnum.TEMP_TRAY.getCode());
            }
            materialTemp.setOrgCode(mOrgCode);
            materialTemp.setOrgName(mOrgName);
            materialTempReq = JsonUtils.toJson(materialTemp);
        } catch (Exception e) {
            Log.e(String.format("TrayWaybillScanActivity 获取临时托盘码信息异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.createMaterial, materialTempReq,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<List<String>> reponse = gson.fromJson(responseBody,
                                    new TypeToken<ResponseBaseEntity<List<String>>>() {
                                    }.getType());
                            if (reponse.isSuccess()) {
                                // The new number replaces the current tray. State is reset first,
                                // then the first returned number is loaded as if it had been
                                // scanned.
                                List<String> tempTrayNoList = reponse.getResult();
                                resetTray();
                                String tempTrayNo = tempTrayNoList.get(0);
                                queryTrayInfo(tempTrayNo, true, null, null);
                            } else {
                                String messager = reponse.getMsg();
                                if (messager == null || messager.length() == 0) {
                                    messager = responseBody;
                                }
                                soundToastError(messager);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillScanActivity 获取临时托盘码信息异常，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            hideProgressDialog();
                            isScan = true;
                        }
                    }
                });
    }

    private void showCreateMaterials() {
        // A dialog that tapping outside does not close; its back button closes it and resumes
        // scanning.
        DialogFragmentProvider provider = DialogFragmentProvider.getInstance(this)
                .layoutId(R.layout.dialog_add_materials_layout)
                .position(1)
                .canceledOnTouchOutside(false);
        provider.show(getSupportFragmentManager(), "materialsDialogFragment");

        View contentView = provider.contentView();

        RadioButton bgRb = contentView.findViewById(R.id.rb_materials_bg);
        RadioButton sxRb = contentView.findViewById(R.id.rb_materials_tray);

        View back = contentView.findViewById(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.dismiss();
                isScan = true;
            }
        });

        // The two rows toggle as a pair. Tapping a checked row unchecks it, and tapping the other
        // row checks that one and unchecks the first, so a tap never leaves both checked.
        contentView.findViewById(R.id.layout_materials_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bgRb.isChecked()) {
                    bgRb.setChecked(false);
                } else {
                    bgRb.setChecked(true);
                    sxRb.setChecked(false);
                }
            }
        });
        contentView.findViewById(R.id.layout_materials_tray).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sxRb.isChecked()) {
                    sxRb.setChecked(false);
                } else {
                    bgRb.setChecked(false);
                    sxRb.setChecked(true);
                }
            }
        });
        contentView.findViewById(R.id.dialog_add_materials_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit requires one type to be selected before the number is created.
                if (!sxRb.isChecked() && !bgRb.isChecked()) {
                    soundToastError("请选择新增物资编码类型");
                } else {
                    if (mTrayInfo != null) {
                        mTrayInfo.getTrayNo();
                    }
                    getCreateTempTrayNo(bgRb.isChecked(), sxRb.isChecked());
                    provider.dismiss();
                }
            }
        });
    }

    private void changeMethodDialog() {
        // Uses the same paired-toggle pattern to choose site or center mode. Submit passes the
        // choice to changeSelectSite, which switches mode directly when the tray has no waybills
        // and otherwise asks the server for a destination.
        isScan = false;
        DialogFragmentProvider provider = DialogFragmentProvider.getInstance(this)
                .layoutId(R.layout.dialog_change_method_layout)
                .position(1)
                .canceledOnTouchOutside(false);
        provider.show(getSupportFragmentManager(), "methodDialogFragment");

        View contentView = provider.contentView();

        RadioButton siteRb = contentView.findViewById(R.id.rb_method_site);
        RadioButton centerRb = contentView.findViewById(R.id.rb_method_center);

        View back = contentView.findViewById(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.dismiss();
                isScan = true;
            }
        });

        contentView.findViewById(R.id.layout_method_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (siteRb.isChecked()) {
                    siteRb.setChecked(false);
                } else {
                    siteRb.setChecked(true);
                    centerRb.setChecked(false);
                }
            }
        });
        contentView.findViewById(R.id.layout_method_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerRb.isChecked()) {
                    centerRb.setChecked(false);
                } else {
                    siteRb.setChecked(false);
                    centerRb.setChecked(true);
                }
            }
        });
        contentView.findViewById(R.id.dialog_method_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!centerRb.isChecked() && !siteRb.isChecked()) {
                    soundToastError("请选择集货方式");
                } else {
                    boolean changeMethod = centerRb.isChecked() ? Boolean.TRUE : Boolean.FALSE;
                    changeSelectSite(changeMethod);
                    provider.dismiss();
                }
            }
        });
    }

    /**
     * 中心站目的站数据面板
     *
     * @param siteList      站点信息
     * @param changeMethod  是否是按中心站集货
     * @param waybillDetail 运单信息
     * @param subEwbNo      子单号
     * @param orginScanNo   原始数据
     */
    private void showCenterStationDialog(List<PdaSite> siteList, final boolean changeMethod,
                                         TaskTrayWaybill waybillDetail, String subEwbNo, String orginScanNo) {
        isScan = false;
        // The dialog is 70 percent of the screen height; for example, a 1280-pixel screen gives
        // 896 pixels.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int height = (int) (screenHeight * 0.7);

        DialogFragmentProvider provider = DialogFragmentProvider.getInstance(this)
                .layoutId(R.layout.dialog_change_destination_station_layout)
                .position(1)
                .layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
                .canceledOnTouchOutside(false);
        provider.show(getSupportFragmentManager(), "methodDialogFragment");

        View contentView = provider.contentView();

        RecyclerView recyclerView = contentView.findViewById(R.id.rv_destination_station);
        mDialogStationAdapter = new DialogChangeDestStationAdapter(this,
                siteList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                // Single selection that can be cleared: all items are unchecked, then the tapped
                // one is checked again only if it was not checked before.
                PdaSite pdaSite = siteList.get(position);
                boolean checkedBox = pdaSite.isChecked();
                for (PdaSite pdaSite1 : siteList) {
                    pdaSite1.setChecked(false);
                }
                if (!checkedBox) {
                    pdaSite.setChecked(true);
                }
                mDialogStationAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(mDialogStationAdapter);

        View back = contentView.findViewById(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScan = true;
                provider.dismiss();
            }

        });

        contentView.findViewById(R.id.dialog_method_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdaSite methodOrgInfo = null;
                for (PdaSite pdaSite1 : siteList) {
                    if (pdaSite1.isChecked()) {
                        methodOrgInfo = pdaSite1;
                        break;
                    }
                }
                if (methodOrgInfo == null) {
                    soundToastError("请选择目的站信息");
                } else {
                    // With waybills on the tray, the choice is saved on the server and applied
                    // locally on success. With none, it is applied locally at once and the pending
                    // sub, if any, is uploaded.
                    if (!mShowWaybillList.isEmpty()) {
                        updateTrayBindTypeSite(methodOrgInfo, changeMethod, false);
                    } else {
                        setChangeMethod(changeMethod);
                        setDestinationOrg(methodOrgInfo);
                        if (waybillDetail != null) {
                            uploadTraySubWaybill(waybillDetail, subEwbNo, orginScanNo);
                        } else {
                            isScan = true;
                        }
                    }
                    provider.dismiss();
                }
            }
        });
    }

    /**
     * 选择目的站
     */
    private void jumpSite() {
        Intent intent = new Intent(this, StationChooseActivity.class);
        // The station list is opened with type 2 in center mode and type 3 otherwise, and the pick
        // comes back under mStationRequestCode.
        if (mCenterMethodType) {
            intent.putExtra("stationType", 2);
        } else {
            intent.putExtra("stationType", 3);
        }
        intent.putExtra("dataSource", 2);
        startActivityForResult(intent, mStationRequestCode);
    }

    /**
     * 更换托盘集货方式及其目的站
     *
     * @param changeMethod 是否按中心站集货
     */
    private void changeSelectSite(boolean changeMethod) {
        isScan = false;
        // An empty tray just switches mode and clears the station. Otherwise the server returns
        // the routes common to the tray's waybills for the requested mode.
        if (mTrayWaybillNoSet.size() == 0) {
            setChangeMethod(changeMethod);
            mMethodSite = null;
            mNextStationTv.setText("");
            isScan = true;
        } else {
            String req;
            try {
                isScan = false;
                showProgressDialog(getString(R.string.query_data_title));
                TrayRouteReq trayRouteReq = new TrayRouteReq();
                trayRouteReq.setTrayNo(mTrayInfo.getTrayNo());
                trayRouteReq.setBindType(WaybillUtils.getBindTypeState(changeMethod));
                trayRouteReq.setOrgCode(mOrgCode);
                req = JsonUtils.toJson(trayRouteReq);
            } catch (Exception e) {
                hideProgressDialog();
                Log.e(String.format("TrayWaybillScanActivity 查询目的站信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                isScan = true;
                return;
            }
            OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryRouteIntersection, req,
                    new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException e) {
                            isScan = true;
                            hideProgressDialog();
                            soundToastError(e.getErrMsg());
                        }

                        @Override
                        public void onResponse(String responseBody) {
                            try {
                                hideProgressDialog();
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                                ResponseBaseEntity<TrayRouteSite> response = gson.fromJson(responseBody,
                                        new TypeToken<ResponseBaseEntity<TrayRouteSite>>() {
                                        }.getType());
                                if (response.isSuccess()) {
                                    TrayRouteSite resp = response.getResult();
                                    if (resp == null || resp.getNextRouteList() == null || resp.getNextRouteList().isEmpty()) {
                                        soundToastError("暂无中心站点信息");
                                        isScan = true;
                                    } else {
                                        List<PdaSite> nextRouteList = resp.getNextRouteList();
                                        // End-org mode needs a single common route, so more than
                                        // one is refused. Center mode lets the user pick from all
                                        // of them.
                                        if (!changeMethod) {
                                            if (nextRouteList.size() > 1) {
                                                soundToastError("所有子单目的网点不一致，集货方式不可以按网点集货");
                                                isScan = true;
                                            } else {
                                                showCenterStationDialog(nextRouteList, changeMethod,
                                                        null, null, null);
                                            }
                                        } else {
                                            showCenterStationDialog(nextRouteList, changeMethod,
                                                    null, null, null);
                                        }
                                    }
                                } else {
                                    String messager = response.getMsg();
                                    if (messager == null || messager.length() == 0) {
                                        messager = responseBody;
                                    }
                                    soundToastError(messager);
                                    isScan = true;
                                }
                            } catch (Exception e) {
                                Log.e(String.format("TrayWaybillScanActivity 获取目的站信息，数据解析失败:%s", e.toString()));
                                soundToastError("系统异常，请重试或联系管理员");
                                isScan = true;
                            }
                        }
                    });
        }
    }

    private List<PdaSite> filterPdaSite() {
        // Collects the distinct, non-empty end orgs of the shown waybills in the order they are
        // first seen. For example, end orgs A, A, B give [A, B]; checkSubmitBind offers a mode
        // change only when exactly one remains.
        List<PdaSite> pdaSiteList = new ArrayList<>();
        Set<String> pdaCheckSet = new HashSet<>();
        for (TaskTrayWaybill wabyillInfo : mShowWaybillList) {
            String endOrgNameCode = wabyillInfo.getEndOrgCode();
            if (!TextUtils.isEmpty(endOrgNameCode) && !pdaCheckSet.contains(endOrgNameCode)) {
                String endOrgName = wabyillInfo.getEndOrgName();
                PdaSite site = new PdaSite();
                site.setOrgCode(endOrgNameCode);
                site.setOrgName(endOrgName);
                pdaSiteList.add(site);
                pdaCheckSet.add(endOrgNameCode);
            }
        }
        return pdaSiteList;
    }

    private void setChangeMethod(boolean changeMethod) {
        // Keeps the label and mCenterMethodType in step: true shows the center title and false the
        // end-org title.
        String message = getString(changeMethod ? R.string.bind_type_center_org_title : R.string.bind_type_end_org_title);
        mMethodTv.setText(message);
        mCenterMethodType = changeMethod;
    }

    private void setDestinationOrg(PdaSite methodOrgInfo) {
        // Passing null clears both the destination and the station field.
        mMethodSite = methodOrgInfo;
        String siteName = methodOrgInfo == null ? "" : methodOrgInfo.getOrgName();
        mNextStationTv.setText(siteName);
    }

    private void taskDispatchWaybillCopyTaskTrayWaybill(TaskDispatchWaybill dispatchWaybill, TaskTrayWaybill waybill) {
        // Copies the fields used by the checks and uploads into a fresh tray entry. Unlike the
        // in-place refresh in queryWaybillAndRouteInfo, it also sets the waybill number, weight,
        // volume and a new empty sub list.
        waybill.setWaybillNo(dispatchWaybill.getWaybillNo());
        waybill.setProductTypeCode(dispatchWaybill.getProductTypeCode());
        waybill.setProductTypeName(dispatchWaybill.getProductTypeName());
        waybill.setTemperatureRangeCode(dispatchWaybill.getTemperatureRangeCode());
        waybill.setTemperatureRangeName(dispatchWaybill.getTemperatureRangeName());
        waybill.setOpenWaybillNumber(dispatchWaybill.getTotalPiece());
        waybill.setNextOrgCode(dispatchWaybill.getNextOrgCode());
        waybill.setNextOrgName(dispatchWaybill.getNextOrgName());
        waybill.setNextOrgType(dispatchWaybill.getNextOrgType());
        waybill.setTag(dispatchWaybill.getTag());
        waybill.setWeight(dispatchWaybill.getWeight());
        waybill.setVolume(dispatchWaybill.getVolume());
        waybill.setEndOrgCode(dispatchWaybill.getEndOrgCode());
        waybill.setEndOrgName(dispatchWaybill.getEndOrgName());
        waybill.setNextRouteList(dispatchWaybill.getNextRouteList());
        waybill.setSubWaybillNoList(new ArrayList<String>());
        waybill.setPackageSubWaybillNo(dispatchWaybill.getPackageSubWaybillNo());
        waybill.setPackageTaskNo(dispatchWaybill.getPackageTaskNo());
        waybill.setMaterialNo(dispatchWaybill.getMaterialNo());
    }

    /**
     * 更新物资集货方式及目的站
     *
     * @param stationModel 目的站信息
     * @param changeMethod 集货方式
     * @param isMethodJump 更新成功后是否结束页面
     */
    private void updateTrayBindTypeSite(PdaSite stationModel, final boolean changeMethod, final boolean isMethodJump) {
        String req = "";
        try {
            // Saves the mode and end org for the tray on the server. With isMethodJump false, a
            // success applies them locally and writes the end org into mTrayInfo; with true, a
            // success just closes the screen.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            TraySaveRouteBindTypeReq traySaveRouteBindTypeReq = new TraySaveRouteBindTypeReq();
            traySaveRouteBindTypeReq.setTrayNo(mTrayInfo.getTrayNo());
            traySaveRouteBindTypeReq.setScanEquipmentNo(mMobileSN);
            traySaveRouteBindTypeReq.setEndOrgCode(stationModel.getOrgCode());
            traySaveRouteBindTypeReq.setEndOrgName(stationModel.getOrgName());
            traySaveRouteBindTypeReq.setBindType(WaybillUtils.getBindTypeState(changeMethod));
            req = JsonUtils.toJson(traySaveRouteBindTypeReq);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayWaybillScanActivity 更新物资集货方式及目的站信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.updateTrayDetail, req,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<Object> reponse = gson.fromJson(responseBody,
                                    new TypeToken<ResponseBaseEntity<Object>>() {
                                    }.getType());
                            if (reponse.isSuccess()) {
                                soundSucceed();
                                if (!isMethodJump) {
                                    setChangeMethod(changeMethod);
                                    setDestinationOrg(stationModel);
                                    if (mTrayInfo != null) {
                                        mTrayInfo.setEndOrgName(mMethodSite.getOrgName());
                                        mTrayInfo.setEndOrgCode(mMethodSite.getOrgCode());
                                    }
                                } else {
                                    backFinish();
                                }
                            } else {
                                String message = reponse.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = responseBody;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillScanActivity 更新物资集货方式及目的站信息，数据解析失败:%s", e.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        } finally {
                            // Scanning resumes on any response, successful or not.
                            isScan = true;
                        }
                    }
                });
    }
}
