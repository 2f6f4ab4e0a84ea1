/*
 * Lets an operator confirm a tray before loading it onto a dispatch plan. It lists the tray's
 * waybills from the local tray cache, counts sub-waybill scans against each waybill, and submits
 * the tray to the server. onScan marks each scanned sub-waybill in PdaTrayDB and updates the
 * shared LoadTrayWaybill objects held both in mTrayWaybillList (what the adapter shows) and
 * mTrayWaybillMap (lookup by waybill number). Submission runs from a confirm dialog into
 * uploadLoadScanTray; on success, updateDispatchTask rewrites the plan's local tables and, when a
 * material was passed in, updateMaterialScan posts it before the screen finishes. The inherited
 * isScan flag is cleared while a dialog or request is pending and set again when it ends, and each
 * exit through backFinish deletes the tray's cached rows.
 */
package com.valretro.pdaunity.activity.taskLoad;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadScanTrayAdapter;
import com.valretro.pdaunity.activity.taskLoad.entity.HewbPackageTaskNo;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayTransportationEnum;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.LoadTaskTrayUploadReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.LoadTrayWaybill;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadTrayWaybillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tray number from the trayNo extra; it keys every PdaTrayDB call together with mDispatchTask.
     */
    private String mTrayNo;
    private TaskDispatchPlan mDispatchTask;
    private TaskFrontNextOrg mTrayShowNextOrg;
    /**
     * Next organization sent as nextOrgCode and nextOrgName in the upload request, so the PdaSite
     * extra must be supplied before submitting.
     */
    private PdaSite mNextOrgSite;
    private List<LoadTrayWaybill> mTrayWaybillList; // 托内运单列表

    /**
     * Plans from the material_planInfo extra. updateMaterialScan sends one car-line entry per
     * plan, and on success saves the material scan under each one.
     */
    private List<TaskDispatchPlan> mDispatchTaskList;
    /**
     * Holds the same LoadTrayWaybill instances as mTrayWaybillList, so incrementing a scan count
     * through the map also changes the row the adapter shows.
     */
    private Map<String, LoadTrayWaybill> mTrayWaybillMap; // 本托盘内的运单 key:运单号
    private TextView mTrayNoTv; // 托盘号
    /**
     * Only consulted when the tray number does not match RegexTool.isWithTrayUnBind; matching
     * trays are always sent as WITH_TRAY.
     */
    private CheckBox mTrayCheckBox; // 是否带托

    private TextView mWaybillPieceTv; // 运单数
    private TextView mWaybillNumTv; // 总数

    private TextView mWaybillScanPieceTv; // 已扫运单数
    private TextView mWaybillScanCountTv; // 已扫件数

    private RecyclerView mTrayWaybillRecyclerView;
    private LoadScanTrayAdapter mLoadTaskScanAdapter;

    /**
     * Dialog id whose cancel re-enables scanning in dialogCancel(int, Object).
     */
    private final int mAddTrayReq = 10001;

    /**
     * Dialog id of the submit confirmation: confirm starts uploadLoadScanTray, and cancel
     * re-enables scanning.
     */
    private final int mLoadScanUpload = 10002;

    /**
     * Request code for the tray management screen; a RESULT_OK return reloads the list.
     */
    private final int mTrayRepealReq = 10003;

    /**
     * Dialog id of the intercept notice. Acknowledging it re-enables scanning, since both
     * intercept paths leave isScan false.
     */
    private final int INTERCEPT = 10004;
    /**
     * Set together with mDispatchTaskList from the material extras. When non-null, a successful
     * tray upload is followed by updateMaterialScan instead of finishing directly.
     */
    private MaterialSupplies mMaterialSupplies;


    /**
     * Loaders derived from the plan's loading and unloading staff list; sent as the loader list in
     * both requests.
     */
    private List<ScanEmployee> mScanStevedoreList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_scan_load_tray_details;
    }

    /**
     * Order matters: initParam creates the list and map that initView hands to the adapter and
     * that loadTrayWaybill fills.
     */
    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
        loadTrayWaybill();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("trayNo")) {
            this.mTrayNo = intent.getStringExtra("trayNo");
        }

        if (intent.hasExtra("planInfo")) {
            this.mDispatchTask = (TaskDispatchPlan) intent.getSerializableExtra("planInfo");
        }
        // A scan passed in by the caller is marked scanned (state 1) in the tray cache before the
        // list loads, so it already counts when loadTrayWaybill reads the cache. It relies on
        // trayNo and planInfo having been read above.
        if (intent.hasExtra("scanData")) {
            String scanData = intent.getStringExtra("scanData");
            PdaTrayDB.updateTraySubWaybill(mTrayNo, mDispatchTask, scanData, scanData, 1, 0);
        }
        if (intent.hasExtra("PdaSite")) {
            this.mNextOrgSite = (PdaSite) intent.getSerializableExtra("PdaSite");
        }

        if (intent.hasExtra("PdaShowSite")) {
            mTrayShowNextOrg = (TaskFrontNextOrg) intent.getSerializableExtra("PdaShowSite");
        }
        mTrayWaybillList = new ArrayList<>();
        mTrayWaybillMap = new HashMap<>();
        this.mScanStevedoreList = new ArrayList<>();

        // planInfo is required, because mDispatchTask is dereferenced here without a check.
        List<String> loadingAndUnloadingManList = mDispatchTask.getLoadingAndUnloadingManList();
        List<ScanEmployee> unloadAndLoad = DispatchUtils.getUnloadAndLoad(loadingAndUnloadingManList);
        if (unloadAndLoad != null && !unloadAndLoad.isEmpty()) {
            mScanStevedoreList.addAll(unloadAndLoad);
        }
        //物资扫描
        if (intent.hasExtra("material_planInfo")) {
            // material_planInfo and source are read only together, so mMaterialSupplies is set
            // only when mDispatchTaskList is set too.
            mDispatchTaskList = (List<TaskDispatchPlan>) intent.getSerializableExtra("material_planInfo");
            this.mMaterialSupplies = (MaterialSupplies) intent.getSerializableExtra("source");
        }
    }

    private void initView() {

        customTitle(0, View.GONE, null, getString(R.string.load_task_title));

        this.mTrayNoTv = findViewById(R.id.activity_scan_load_tray_details_tray_no_tv); // 托盘号
        this.mWaybillPieceTv = findViewById(R.id.activity_scan_load_tray_details_waybill_piece_tv);
        this.mWaybillNumTv = findViewById(R.id.activity_scan_load_tray_details_sub_waybill_piece_tv);

        this.mWaybillScanPieceTv = findViewById(R.id.activity_scan_load_tray_details_scan_waybill_piece_tv);
        this.mWaybillScanCountTv = findViewById(R.id.activity_scan_load_tray_details_scan_sub_waybill_piece_tv);

        this.mTrayCheckBox = findViewById(R.id.activity_scan_load_tray_details_check);

        this.mTrayWaybillRecyclerView = findViewById(R.id.activity_scan_load_tray_details_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mTrayWaybillRecyclerView.setLayoutManager(layoutManager);
        // 添加Android自带的分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));

        this.mTrayWaybillRecyclerView.addItemDecoration(itemDecoration);

        // The adapter keeps this list reference, so later code changes mTrayWaybillList in place
        // and calls notifyDataSetChanged rather than replacing it.
        this.mLoadTaskScanAdapter = new LoadScanTrayAdapter(mTrayWaybillList);

        this.mTrayWaybillRecyclerView.setAdapter(mLoadTaskScanAdapter);

        this.mTrayNoTv.setText(mTrayNo);

    }

    private void initViewListener() {

        this.mBackIV.setOnClickListener(this);

        findViewById(R.id.activity_scan_load_tray_details_repeal_btn).setOnClickListener(this);
        findViewById(R.id.activity_scan_load_tray_details_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.top_back_iv:

                backFinish();
                break;

            case R.id.activity_scan_load_tray_details_submit_btn:

                // Scanning is paused while the confirmation is open; confirm leads to the upload,
                // and cancel restores scanning in dialogCancel.
                this.isScan = false;
                CustomDialog.showDialogDiyTwoMessage("确认提交", getString(R.string.confirm), getString(R.string.cancel), this, mLoadScanUpload);
                break;

            case R.id.activity_scan_load_tray_details_repeal_btn:

                // Opens tray management with the same tray and plan; on RESULT_OK,
                // onActivityResult reloads the cached list.
                startTrayManager();
                break;
            default:
                break;
        }

    }

    @Override
    public void dialogOnclick(int dialogId) {
        if (dialogId == mLoadScanUpload) {

            uploadLoadScanTray();
        } else if (dialogId == INTERCEPT) {
            this.isScan = true;
        }

    }

    @Override
    public void dialogOnclick(int dialogId, Object obj) {
    }

    @Override
    public void dialogCancel(int dialogId) {
        if (dialogId == mLoadScanUpload) {
            this.isScan = true;
        }
    }

    @Override
    public void dialogCancel(int dialogId, Object obj) {
        if (dialogId == mAddTrayReq) {
            this.isScan = true;
        }
    }


    /**
     * Opens the repeal screen only when the tray lists at least one waybill; otherwise it plays an
     * error.
     */
    private void startRepeal() {
        if (mTrayWaybillList != null && !mTrayWaybillList.isEmpty()) {
            Intent intent = new Intent(this, LoadTrayRepealWaybillActivity.class);
            intent.putExtra("trayNo", mTrayNo);
            intent.putExtra("planInfo", mDispatchTask);
            startActivityForResult(intent, mTrayRepealReq);
        } else {
            soundToastError("拖内暂无子单信息");
        }

    }

    private void startTrayManager(){
        Intent intent = new Intent(this, TrayManageWaybillScanActivity.class);
        intent.putExtra("trayNo", mTrayNo);
        intent.putExtra("planInfo",mDispatchTask);
        startActivityForResult(intent,mTrayRepealReq);
    }
    /**
     * Handles one sub-waybill scan. It rejects codes failing RegexTool.isSonBill, decrypts the
     * code to a sub-waybill number, and rejects it if it is not cached for this tray or already
     * has scan state 1. Otherwise it marks it scanned in PdaTrayDB, adds one to the parent
     * waybill's scanPiece and re-sorts that row. Every branch sets isScan back to true, so the
     * next scan is accepted.
     */
    @Override
    protected void onScan(String scanData) {
        Log.i(String.format("扫描数据：%s  扫描状态:%b", scanData, isScan));
        this.isScan = false;

        if (!RegexTool.isSonBill(scanData, this)) {
            soundToastError("请扫描符合规则的子单号");
            this.isScan = true;
        } else {
            String mWaybillNo = VerifyBarCodeUtils.getScanNoDecrypt(scanData);

            LoadTrayWaybill subWaybill = PdaTrayDB.queryTrayWaybill(mWaybillNo, mTrayNo, mDispatchTask);
            if (subWaybill == null) {
                soundToastError(String.format("%s此单不在本托盘内", mWaybillNo));
                this.isScan = true;

            } else {
                if (subWaybill.getScanState() == 1) {
                    soundToastError(String.format("%s此单已扫描，请勿重复扫描", mWaybillNo));
                    this.isScan = true;
                } else {
                    //更新拖内子单信息
                    PdaTrayDB.updateTraySubWaybill(mTrayNo, mDispatchTask, mWaybillNo, scanData, 1, 0);
                    // The cache record is found by sub-waybill, but the map is keyed by its parent
                    // waybill number. If the parent is missing from the map, the database is
                    // updated but the screen counts are not.
                    String waybillNo = subWaybill.getWaybillNo();
                    if (mTrayWaybillMap.containsKey(waybillNo)) {
                        LoadTrayWaybill subInfo = mTrayWaybillMap.get(waybillNo);
                        //扫描子单个数增加
                        subInfo.setScanPiece(subInfo.getScanPiece() + 1);
                        //按温层播报不同声音
                        soundToneByProduct(subInfo.getTemperatureRangeCode());
                        waybillScanItemSort(subInfo);
                    }
                    this.isScan = true;
                }
            }
        }
    }

    /**
     * Deletes this tray's cached rows for the plan and organization before closing. Every close in
     * this class goes through here, including after a successful submit.
     */
    private void backFinish() {
        //清除拖内子单缓存信息
        PdaTrayDB.deleteTray(mTrayNo, mDispatchTask, mOrgCode);
        finish();
    }

    /**
     * 查询缓存的托内运单信息
     */
    private void loadTrayWaybill() {
        // Rows with the same waybill number overwrite each other in the map, so the last one read
        // wins; the displayed list is still rebuilt from all rows in waybillScanSort.
        List<LoadTrayWaybill> waybillList = PdaTrayDB.queryWaybillByTrayNo(mTrayNo, mDispatchTask);
        for (LoadTrayWaybill waybill : waybillList) {
            mTrayWaybillMap.put(waybill.getWaybillNo(), waybill);
        }
        waybillScanSort(waybillList);
        statisticalData();
        soundSucceed();
    }


    /**
     * Rebuilds the displayed list in three groups, keeping cache order inside each: partly scanned
     * first, then unscanned, then complete. For example, rows with total/scanned of 3/1, 2/0 and
     * 2/2 land in the partial, unscanned and complete groups. A scan count above the total also
     * counts as complete.
     */
    private void waybillScanSort(List<LoadTrayWaybill> list) {
        //数据分类排序
        mTrayWaybillList.clear();
        if (list.size() > 0) {
            List<LoadTrayWaybill> partList = new ArrayList<LoadTrayWaybill>();
            List<LoadTrayWaybill> noScanList = new ArrayList<LoadTrayWaybill>();
            List<LoadTrayWaybill> okList = new ArrayList<LoadTrayWaybill>();
            for (LoadTrayWaybill waybill : list) {
                if (waybill.getScanPiece() > 0) {
                    if (waybill.getTotalPiece()-waybill.getScanPiece()>0){
                        partList.add(waybill);
                    }else {
                        okList.add(waybill);
                    }
                } else {
                    noScanList.add(waybill);
                }
            }
            mTrayWaybillList.addAll(partList);
            mTrayWaybillList.addAll(noScanList);
            mTrayWaybillList.addAll(okList);
        }

        mLoadTaskScanAdapter.notifyDataSetChanged();
    }

    /**
     * Moves one row after a scan: to the top while pieces remain (total 3, scanned 2), or to the
     * end once complete (total 3, scanned 3), then refreshes the counters. remove relies on the
     * row being the same instance held in the list.
     */
    private void waybillScanItemSort(LoadTrayWaybill subWaybillInfo) {
        mTrayWaybillList.remove(subWaybillInfo);
        if (subWaybillInfo.getTotalPiece() - subWaybillInfo.getScanPiece() > 0) {
            mTrayWaybillList.add(0, subWaybillInfo);
        } else {
            mTrayWaybillList.add(subWaybillInfo);
        }
        mLoadTaskScanAdapter.notifyDataSetChanged();
        statisticalData();
    }

    /**
     * Recomputes the four counters from the displayed list. With rows 3/1, 2/0 and 2/2
     * (total/scanned) it shows 3 waybills, 7 pieces, 2 scanned waybills and 3 scanned pieces.
     */
    private void statisticalData() {
        mWaybillPieceTv.setText(String.valueOf(mTrayWaybillList.size())); // 运单数
        int pieceCount = 0; // 总件数
        int scanPieceCount = 0; // 已扫件数
        int scanWayBillPieceCount = 0;

        for (LoadTrayWaybill waybill : mTrayWaybillList) {
            pieceCount += waybill.getTotalPiece();
            if (waybill.getScanPiece() > 0) {
                scanPieceCount += waybill.getScanPiece();
                scanWayBillPieceCount++;
            }
        }

        mWaybillNumTv.setText(String.valueOf(pieceCount));
        mWaybillScanPieceTv.setText(String.valueOf(scanWayBillPieceCount));
        mWaybillScanCountTv.setText(String.valueOf(scanPieceCount));

    }

    /**
     * Submits the tray in two phases: a guarded build of the request from cached sub-waybills,
     * then an asynchronous POST. Any exception while building restores scanning and shows an error
     * without sending anything.
     */
    private void uploadLoadScanTray() {
        List<TaskDispatchWaybill> trayWaybillInfoList;
        List<HewbPackageTaskNo> hewbPackageTaskNoList;
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            // An empty tray number cannot be submitted, so the screen closes without setting a
            // result.
            if (TextUtils.isEmpty(mTrayNo)) {
                hideProgressDialog();
                soundToastError("托盘号为空,请重新扫描");
                backFinish();
                return;
            }
            // Reads the tray's cached sub-waybills with state 0. An empty result is reported as an
            // empty tray and still returns RESULT_OK to the caller.
            trayWaybillInfoList = PdaTrayDB.queryTrayHewListByState(mTrayNo, 0, mDispatchTask);
            if (trayWaybillInfoList.isEmpty()) {
                this.isScan = true;
                hideProgressDialog();
                soundToastError(String.format("%s托盘中已无集托子单信息", mTrayNo));
                setResult(RESULT_OK, getIntent());
                backFinish();
                return;
            }
            hewbPackageTaskNoList = new ArrayList<>();
            List<String> interceptWaybillNoList = new ArrayList<>();
            for (TaskDispatchWaybill o : trayWaybillInfoList) {
                HewbPackageTaskNo hewbPackageTaskNo = new HewbPackageTaskNo();
                String o_waybillNo = o.getWaybillNo();
                hewbPackageTaskNo.setEwbNo(o_waybillNo);
                hewbPackageTaskNo.setHewbNo(o.getSubWaybillNo());
                hewbPackageTaskNo.setMaterialNo(o.getMaterialNo());
                hewbPackageTaskNo.setPackageTaskNo(o.getPackageTaskNo());
                hewbPackageTaskNoList.add(hewbPackageTaskNo);

                String tag = o.getTag();
                // Each waybill number is collected once, even when several of its sub-waybills
                // carry an intercept tag.
                if (!interceptWaybillNoList.contains(o_waybillNo) && RegexTool.isIntercept(tag)) {
                    interceptWaybillNoList.add(o_waybillNo);
                }
            }

            // Any intercepted waybill blocks the whole upload. The dialog lists their numbers
            // joined by commas, and scanning stays paused until it is acknowledged.
            if (!interceptWaybillNoList.isEmpty()) {
                //判断是否有拦截单
                hideProgressDialog();
                isScan = false;
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                CustomDialog.showDialogDiyMessage(String.format("托内%s为拦截件，请拆托或用托内子单管理剔除后再扫描", String.join(",", interceptWaybillNoList))
                        , getString(R.string.rational_btn), LoadTrayWaybillActivity.this, INTERCEPT);
                return;
            }
            LoadTaskTrayUploadReq req = new LoadTaskTrayUploadReq();

            req.setTrayNo(mTrayNo);
            req.setDispatchNo(mDispatchTask.getDispatchNo());
            req.setBalconyNo(mDispatchTask.getPlatformNo());
            req.setCarLine(mDispatchTask.getLineName());
            req.setLicensePlate(mDispatchTask.getLicensePlate());
            req.setLoaderList(this.mScanStevedoreList);
            req.setScanEquipmentNo(mMobileSN);
            req.setScanOperatorNo(mLoginCode);
            req.setScanOperatorName(mLoginName);
            req.setCurrentOrgCode(mOrgCode);
            req.setCurrentOrgName(mOrgName);
            req.setNextOrgCode(this.mNextOrgSite.getOrgCode());
            req.setNextOrgName(this.mNextOrgSite.getOrgName());
            // Trays matching isWithTrayUnBind are always sent as with-tray; other trays follow the
            // checkbox.
            if (RegexTool.isWithTrayUnBind(mTrayNo)) {
                req.setHasStrayType(TrayTransportationEnum.WITH_TRAY.getValue());
            } else {
                if (mTrayCheckBox.isChecked()) {
                    req.setHasStrayType(TrayTransportationEnum.WITH_TRAY.getValue());
                } else {
                    req.setHasStrayType(TrayTransportationEnum.NO_TRAY.getValue());
                }
            }

            // Scan time comes from SystemClockUtils' server time rather than being read directly
            // from the device.
            req.setScanTime(SystemClockUtils.getInstance().getServerTime());
            //两层站点关系配置
            List<TaskFrontNextOrg> twoLevelSiteOrgList = mDispatchTask.getTwoLevelSiteOrgList();
            // When two-level site relations exist, they are appended after the plan's next
            // organizations in a new list, so the plan's own list is not modified.
            if (twoLevelSiteOrgList != null && !twoLevelSiteOrgList.isEmpty()) {
                List<TaskFrontNextOrg> nextOrgList = new ArrayList<>();
                nextOrgList.addAll(mDispatchTask.getNextOrgInfoList());
                nextOrgList.addAll(twoLevelSiteOrgList);
                req.setNextOrgList(nextOrgList);
            } else {
                req.setNextOrgList(mDispatchTask.getNextOrgInfoList());
            }

            req.setSearchWaybillFlag(false);
            json = JsonUtils.toJson(req);

        } catch (Exception e) {
            this.isScan = true;
            soundToastError("数据上传异常，请联系管理员");
            Log.e(String.format("LoadTrayWaybillActivity&托盘内子单批量数据上传异常 ：%s", e.toString()));
            hideProgressDialog();
            return;
        }

        // The callback captures the two lists built above; the success path reuses them to update
        // the local tables.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadLoadScanTray, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {

                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String dataResult) {
                try {
                    ResponseBaseEntity<TaskLoadScanSubmitResult> info = GsonUtils.fromJson(dataResult, new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                    }.getType());
                    if (info.isSuccess()) {
                        // Local table updates, cache deletion and navigation are all posted to the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                soundSucceed();
                                TaskLoadScanSubmitResult result = info.getResult();
                                Intent intent = getIntent();
                                // Local tables are updated with the next organization returned by
                                // the server before the tray cache is deleted.
                                updateDispatchTask(trayWaybillInfoList, hewbPackageTaskNoList, result.getNextOrgCode(), result.getNextOrgName());
                                PdaTrayDB.deleteTray(mTrayNo, mDispatchTask, mOrgCode);
                                //温层不一致时标记需要拍照
                                String temperatureRangeCode = result.getTemperatureRangeCode();
                                // The tray's temperature range is taken from its first
                                // sub-waybill. A photo is requested only when the server returns a
                                // different non-empty code and the two codes are not both found in
                                // the levelypeIdsChang or levelypeIdsCang lists.
                                String kindValue = trayWaybillInfoList.get(0).getTemperatureRangeCode();

                                if (!TextUtils.isEmpty(temperatureRangeCode)) {
                                    //不相等
                                    if (!kindValue.equals(temperatureRangeCode)) {
                                        //不是同一温层
                                        if ((BusinessArrayList.levelypeIdsChang.contains(temperatureRangeCode) || BusinessArrayList.levelypeIdsCang.contains(temperatureRangeCode))
                                                && ((BusinessArrayList.levelypeIdsChang.contains(kindValue) || BusinessArrayList.levelypeIdsCang.contains(kindValue)))) {
                                            //两者均属常温类，无需拍照
                                        } else {
                                            intent.putExtra("takePicture", true);
                                        }
                                    }
                                }

                                // With a material passed in, finishing is deferred to
                                // updateMaterialScan, which returns this same intent so the
                                // takePicture flag is kept.
                                if (mMaterialSupplies != null) {
                                    updateMaterialScan(intent);
                                } else {
                                    setResult(RESULT_OK, intent);
                                    backFinish();
                                }
                            }
                        });
                    } else {
                        String errorMsg = info.getMsg();
                        // A null or empty message falls back to the raw response body.
                        errorMsg = errorMsg != null && errorMsg.length() != 0 ? errorMsg : dataResult;
                        //非拦截、退货申请时仅提示，否则显示弹框
                        if ((TextUtils.isEmpty(errorMsg) || !errorMsg.contains("拦截")) && !errorMsg.contains("退货申请")) {
                            soundToastError(errorMsg);
                            isScan = true;
                        } else {
                            isScan = false;
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                            CustomDialog.showDialogDiyMessage(errorMsg, getString(R.string.rational_btn), LoadTrayWaybillActivity.this, INTERCEPT);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTrayWaybillActivity&托盘内子单批量数据上传异常 ：%s", e.toString()));
                } finally {
                    hideProgressDialog();
                }
            }
        });

    }

    /**
     * Writes a successful tray upload into the plan's local tables. Each tray waybill gets the
     * server's next organization and is mapped by waybill number. Then, for each sub-waybill, its
     * scan row is set to state 1 or inserted, the parent waybill row is saved or updated, and a
     * material scan is saved when the sub-waybill carries both a package task number and a
     * material number.
     */
    private void updateDispatchTask(List<TaskDispatchWaybill> trayWaybillInfoList, List<HewbPackageTaskNo> hewbPackageTaskNoList
            , String nextOrgCode, String nextOrgName) {
        if (trayWaybillInfoList == null) {
            return;
        }

        Map<String, TaskDispatchWaybill> trayWaybillInfoMap = new HashMap<>();
        for (TaskDispatchWaybill o : trayWaybillInfoList) {
            //修改下一分拨中心
            o.setNextOrgCode(nextOrgCode);
            o.setNextOrgName(nextOrgName);
            trayWaybillInfoMap.put(o.getWaybillNo(), o);
        }
        Map<String, TaskDispatchWaybill> waybillInfoMap = new HashMap<>();
        //更新当前托盘相关缓存信息
        for (HewbPackageTaskNo o : hewbPackageTaskNoList) {
            String hewbNo = o.getHewbNo();
            String ewbNo = o.getEwbNo();
            String packageTaskNo = o.getPackageTaskNo();
            String materialNo = o.getMaterialNo();

            TaskDispatchHewb hewbInfo = new TaskDispatchHewb();
            hewbInfo.setDispatchNo(mDispatchTask.getDispatchNo());
            hewbInfo.setCarLine(mDispatchTask.getLineName());
            hewbInfo.setTrayNum(mTrayNo);
            hewbInfo.setScanData(hewbNo);
            hewbInfo.setSubWaybillNo(hewbNo);
            hewbInfo.setPackageTaskNo(packageTaskNo);
            hewbInfo.setMaterialNo(materialNo);
            TaskDispatchWaybill waybillInfo = trayWaybillInfoMap.get(ewbNo);
            //更新当前计划下的子托表
            TaskDispatchHewb subInfo = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(mDispatchTask, hewbNo);
            // An existing sub-waybill row only has its scan state changed; a new row is inserted
            // only when the parent waybill is known from this tray.
            if (subInfo != null) {
                PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(mDispatchTask, hewbInfo, 1);
            } else {
                hewbInfo.setScanStatus(1);
                if (waybillInfo != null) {
                    PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(mDispatchTask, waybillInfo, hewbInfo);
                }
            }
            //获取当前运单
            TaskDispatchWaybill currentWaybillInfo;
            // waybillInfoMap caches the resolved waybill, so the database is queried once per
            // waybill number however many sub-waybills it has.
            if (waybillInfoMap.containsKey(ewbNo)) {
                currentWaybillInfo = waybillInfoMap.get(ewbNo);
            } else {
                currentWaybillInfo = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(mDispatchTask, ewbNo);
                // A waybill not yet in the plan is saved from the tray data and marked saved, so
                // the final loop skips it.
                if (currentWaybillInfo == null) {
                    if (waybillInfo != null) {
                        PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(mDispatchTask, waybillInfo);
                        waybillInfoMap.put(ewbNo, waybillInfo);
                        waybillInfo.setSave(true);
                        currentWaybillInfo = waybillInfo;
                    }
                } else {
                    if (waybillInfo != null) {
                        waybillInfo.setSave(true);
                    }
                    waybillInfoMap.put(ewbNo, currentWaybillInfo);
                }
            }

            if (currentWaybillInfo != null) {
                PdaTaskDispatchPlanWaybillDB.updateTaskDispatchPlanWaybill(false, waybillInfo, mDispatchTask);
            } else {
                //库存件数减一
                if (waybillInfo != null) {
                    waybillInfo.setStockPiece(waybillInfo.getStockPiece() - 1);
                    PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(mDispatchTask, waybillInfo);
                }
            }

            if (!TextUtils.isEmpty(packageTaskNo)
                    && !TextUtils.isEmpty(materialNo)) {
                MaterialSupplies materialSuppliesInfo = new MaterialSupplies();
                materialSuppliesInfo.setMaterialNo(materialNo);
                // The first two characters of the material number select the material type, so the
                // number must have at least two characters.
                MaterialDict materialDictInfo = PdaMaterialTypeDB.queryMaterialTypeByCode(materialNo.substring(0, 2));
                if (materialDictInfo != null) {
                    materialSuppliesInfo.setTypeCode(materialDictInfo.getCode());
                    materialSuppliesInfo.setTypeName(materialDictInfo.getName());
                }
                materialSuppliesInfo.setScanState(1);
                PdaTaskDispatchMaterialScanDB.saveMaterialScan(mDispatchTask, materialSuppliesInfo);
            }
        }

        // Tray records that were never marked saved get their stock piece count reduced by one,
        // and are saved only if the plan lacks that waybill. This includes records that share a
        // waybill number with a later record, since only the later one is the map's instance.
        for (TaskDispatchWaybill o : trayWaybillInfoList) {
            if (!o.isSave()) {
                o.setStockPiece(o.getStockPiece() - 1);
                String waybillNo = o.getWaybillNo();

                TaskDispatchWaybill bean = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(mDispatchTask, waybillNo);
                if (bean == null) {
                    PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(mDispatchTask, o);
                }
            }
        }
    }


    /**
     * Only a RESULT_OK from tray management reloads the list, which also re-puts every cached
     * waybill into mTrayWaybillMap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == mTrayRepealReq) {
            loadTrayWaybill(); // 重新加载托内运单列表
        }
    }

    /**
     * Posts the material passed in with the tray, listing every plan from mDispatchTaskList as a
     * car line. On success it saves the material scan under each plan and returns RESULT_OK with
     * the intent from the tray upload. Scanning is re-enabled whatever the outcome.
     */
    private void updateMaterialScan(Intent data) {
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            DispatchScanReq request = new DispatchScanReq();

            request.setScanData(mMaterialSupplies.getMaterialNo());
            request.setCurrentOrgCode(mOrgCode);
            request.setCurrentOrgName(mOrgName);
            request.setScanOperatorName(mLoginName);
            request.setScanOperatorNo(mLoginCode);
            request.setScanEquipment(mMobileSN);
            request.setScanTime(SystemClockUtils.getInstance().getServerTime());
            request.setLoaderList(this.mScanStevedoreList);

            List<TaskDispatchCarLine> list = new ArrayList<>();

            for (TaskDispatchPlan info : this.mDispatchTaskList) {
                TaskDispatchCarLine taskInfo = new TaskDispatchCarLine();
                String dispatchNo = info.getDispatchNo();
                String carLine = info.getLineName();
                String licensePlate = info.getLicensePlate();
                taskInfo.setDispatchNo(dispatchNo);
                taskInfo.setCarLine(carLine);
                taskInfo.setLicensePlate(licensePlate);
                list.add(taskInfo);
            }
            request.setDispatchNoList(list);

            json = JsonUtils.toJson(request);
        } catch (Exception e) {
            hideProgressDialog();
            this.isScan = true;
            Log.e(String.format("LoadTrayWaybillActivity  物资扫描数据提交，失败:%s", e.getMessage()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.uploadTaskLoadScanWaybill,
                json, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String dataResult) {

                        try {
                            // Uses its own Gson with a minute-precision date pattern rather than
                            // GsonUtils.
                            ResponseBaseEntity<TaskLoadScanSubmitResult> info = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm").create()
                                    .fromJson(dataResult, new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                                    }.getType());
                            if (info.isSuccess()) {
                                for (TaskDispatchPlan dispatchTask : mDispatchTaskList) {
                                    PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchTask, mMaterialSupplies);
                                }

                                soundSucceed();
                                // data is the intent built after the tray upload, so a takePicture
                                // extra set there reaches the caller.
                                setResult(RESULT_OK, data);
                                backFinish();
                            } else {
                                String errorMsg = info.getMsg();
                                errorMsg = errorMsg != null && errorMsg.length() != 0 ? errorMsg : dataResult;
                                soundToastError(errorMsg);

                            }
                        } catch (Exception e) {
                            Log.e(String.format("LoadTrayWaybillActivity  物资扫描数据提交，数据解析失败:%s", e.toString()));
                            soundToastError("系统异常，请重试或联系管理员");

                        } finally {
                            hideProgressDialog();
                            isScan = true;
                        }
                    }
                });
    }
}
