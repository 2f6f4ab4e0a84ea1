/*
 * Runs the unload scan screen for one tray: it reads the tray number, plan, material and site data
 * from the launching intent, loads the tray's waybills from PdaTrayDB, and lists them with running
 * piece totals. Each valid sub-waybill scan is written through PdaTrayDB and adds one scanned
 * piece to the matching waybill, which moves that row and recomputes the totals. Confirming the
 * one-tap unload posts the tray's sub-waybill numbers, with operator, site and plan-line data, to
 * the server. On success the returned dispatch data is written into the plan waybill, waybill scan
 * and material scan tables, and the screen returns RESULT_OK with a cold-chain waybill count;
 * leaving by back, by success or for lack of plan data deletes the local tray record.
 */
package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskUnload.adapter.TaskUnloadTrayWaybillScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.req.TaskTrayUploadReq;
import com.valretro.pdaunity.model.scan.TaskUnLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.LoadTrayWaybill;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Note：卸货 扫码
 */
public class TaskUnloadTrayDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 本地托内子单数据扫描统计
     */
    private TextView mWaybillPieceTv;
    /**
     * statisticalData is the only writer of these four counters; the field names do not match what
     * each one shows, so check statisticalData before relabelling a view.
     */
    private TextView mWaybillNumTv;
    private TextView mWaybillScanPieceTv;
    private TextView mWaybillScanCountTv;
    private TextView mStationTv;
    private TextView mTrayNoTv;
    /**
     * 托内子单数据显示
     */
    private RecyclerView mTrayWaybillRecyclerView;
    /**
     * 分拨信息
     */
    private LinearLayout mBindLayout;
    private TextView mBindTypeTv;
    private View mSplitLineV;
    /**
     * recycler adapter
     */
    private TaskUnloadTrayWaybillScanAdapter mUnloadTrayWayScanAdapter;

    /**
     * Rows backing the adapter, ordered by waybillScanSort and reordered per scan by
     * waybillScanItemSort; it holds the same objects as mTrayWaybillMap, so a scan that changes a
     * map entry also changes the row on screen.
     */
    private List<LoadTrayWaybill> mTrayWaybillList;

    /**
     * 子单数据扫描map模式
     */
    private Map<String, LoadTrayWaybill> mTrayWaybillMap;

    /**
     * 卸货 上传 请求参数
     */
    private List<String> mTraySubWaybillList;
    /**
     * 当前托盘号
     */
    private String mTrayNo;
    /**
     * 装车计划
     */
    private TaskDispatchPlan mDispatchTask;
    /**
     * 计划上随车材料列表
     */
    private List<TaskDispatchPlan> mDispatchTaskList;
    /**
     * 计划 随车材料 map
     */
    private Map<String, TaskDispatchPlan> mTaskDispatchPlanMap;
    /**
     * 上传数据装卸工人员数据
     */
    private List<ScanEmployee> mScanStevedoreList;
    /**
     * 下一站点
     */
    private PdaSite mNextOrgSite;
    /**
     * 请求服务类型
     */
    private int mBindType;
    /**
     * Target site for the bind type; it is read only when mBindType is non-zero.
     */
    private PdaSite mStationSite;
    /**
     * 写入本地数据或上传时子单集合
     */
    private List<TaskDispatchWaybill> mDispatchWaybillList;
    /**
     * 本地运单数据 map
     */
    private Map<String, TaskDispatchWaybill>  mLocalWaybillMap;
    /**
     * 分拨调度提货信息
     */
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;
    /**
     * Request codes passed to CustomDialog and matched in dialogOnclick and dialogCancel to tell
     * one confirmation from another.
     */
    private static final int mUnloadTray = 100101;
    private static final int mUnloadTrayMoreNext = 100102;
    /**
     * Sent as the unBind flag of the upload request, and later decides whether the saved scan rows
     * keep this tray number.
     */
    private boolean mUnBind = false;
    /**
     * 物资类数据
     */
    private MaterialSupplies mMaterialSupplies;

    @Override
    protected void afterView() {
        // The order matters: initParam supplies mTrayNo, mBindType and the collections that
        // initView reads, and initView creates the adapter that loadTrayWaybill then notifies.
        initParam();
        initView();
        initViewListener();
        loadTrayWaybill();
    }

    /**
     * Reads every intent extra and builds the shared collections; only the material_planInfo extra
     * is required, and without it the screen deletes its tray record and finishes.
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("trayNo")) {
            mTrayNo = intent.getStringExtra("trayNo");
        }
        if (intent.hasExtra("planInfo")) {
            //本车计划信息
            mDispatchTask = (TaskDispatchPlan)intent.getSerializableExtra("planInfo");
        }
        // This is read after trayNo and planInfo because the write below needs both; the same
        // scanned string is passed as the sub-waybill number and as the raw scan data.
        if (intent.hasExtra("scanData")){
            //扫码界面本次扫描数据
            String scanData=intent.getStringExtra("scanData");
            PdaTrayDB.updateTraySubWaybill(mTrayNo, mDispatchTask,scanData,scanData, 1,0);
        }
        if (intent.hasExtra("PdaSite")){
            //本次扫描网点信息
            mNextOrgSite = (PdaSite)intent.getSerializableExtra("PdaSite");
        }
        if (intent.hasExtra("unBind")) {
            mUnBind = intent.getBooleanExtra("unBind", false);
        }
        // The target site is read only together with choiceType, so mStationSite stays null
        // whenever mBindType stays 0.
        if (intent.hasExtra("choiceType")) {
            mBindType = intent.getIntExtra("choiceType", 0);
            mStationSite = (PdaSite)intent.getSerializableExtra("target");
        }
        mTrayWaybillList = new ArrayList<>();
        mTrayWaybillMap = new HashMap<>();
        mScanStevedoreList = new ArrayList<>();
        mTaskDispatchPlanMap = new HashMap<>();
        mTraySubWaybillList = new ArrayList<>();
        mLocalWaybillMap = new HashMap<>();
        // The collections above are created before this branch, so they exist even when the plan
        // list is missing and the screen finishes.
        if (intent.hasExtra("material_planInfo")) {
            //本车物资及计划集合对象
            mDispatchTaskList = (List<TaskDispatchPlan>)intent.getSerializableExtra("material_planInfo");
            mTaskDispatchCarLineList = DispatchUtils.getTaskDispatch(mDispatchTaskList);
            mMaterialSupplies = (MaterialSupplies)intent.getSerializableExtra("source");
            List<String> list = new ArrayList<>();
            // Null plans are skipped; the rest are keyed by dispatch number, which
            // updateDispatchTask uses to match the server's dispatch number, and their loader name
            // lists are merged.
            for (TaskDispatchPlan travel : mDispatchTaskList) {
                if (travel == null){
                    continue;
                }
                mTaskDispatchPlanMap.put(travel.getDispatchNo(),travel);
                List<String> temp = travel.getLoadingAndUnloadingManList();
                if (temp != null && !temp.isEmpty()){
                    list.addAll(temp);
                }
            }

            // Names from all plans are converted together, and a null result leaves the loader
            // list empty rather than failing.
            List<ScanEmployee> tempList = DispatchUtils.getUnloadAndLoad(list);
            if (tempList != null){
                mScanStevedoreList.addAll(tempList);
            }
        } else {
            // With no plan list there is nothing to upload against, so the local tray data is
            // removed and the activity closes.
            backFinish();
        }
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getString(R.string.unload_task_title));
        mTrayNoTv = findViewById(R.id.activity_task_unload_tray_details_tray_no_tv);
        mWaybillPieceTv = findViewById(R.id.activity_task_unload_tray_details_waybill_piece_tv);
        mWaybillNumTv = findViewById(R.id.activity_task_unload_tray_details_sub_waybill_piece_tv);
        mWaybillScanPieceTv = findViewById(R.id.activity_task_unload_tray_details_scan_waybill_piece_tv);
        mWaybillScanCountTv = findViewById(R.id.activity_task_unload_tray_details_scan_sub_waybill_piece_tv);

        mTrayWaybillRecyclerView = findViewById(R.id.activity_task_unload_tray_details_recycler_view);

        mBindLayout = findViewById(R.id.activity_task_unload_tray_details_method_layout);
        mSplitLineV = findViewById(R.id.activity_task_unload_tray_details_line1_view);
        mBindTypeTv = findViewById(R.id.activity_task_unload_tray_details_method_tv);
        mStationTv = findViewById(R.id.activity_task_unload_tray_details_station_tv);

        mTrayNoTv.setText(mTrayNo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTrayWaybillRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTrayWaybillRecyclerView.addItemDecoration(divider);

        mUnloadTrayWayScanAdapter = new TaskUnloadTrayWaybillScanAdapter(mTrayWaybillList);
        mTrayWaybillRecyclerView.setAdapter(mUnloadTrayWayScanAdapter);

        // A non-zero bind type shows its name and the target site; with 0 the whole bind row and
        // its divider are hidden.
        if (mBindType != 0) {
            mBindTypeTv.setText(WaybillUtils.getBindTypeName(mBindType, mStationSite.getOrgName()));
            mStationTv.setText(mStationSite.getOrgName());
        } else {
            mBindLayout.setVisibility(View.GONE);
            mSplitLineV.setVisibility(View.GONE);
        }
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_task_unload_tray_details_unload_btn).setOnClickListener(this);
    }

    private void loadTrayWaybill() {
        //获取本地运单数据（同票集集合数据）
        mDispatchWaybillList =  PdaTrayDB.queryTrayHewListByState(mTrayNo,0,mDispatchTask);
        // The list is cleared before it is refilled, so a reload does not send duplicate
        // sub-waybill numbers; it holds the rows queried with state 0 and becomes the subEwbNoList
        // of the upload.
        mTraySubWaybillList.clear();
        for (TaskDispatchWaybill entity : mDispatchWaybillList) {
            mTraySubWaybillList.add(entity.getSubWaybillNo());
        }
        //查询托盘内运单集合
        List<LoadTrayWaybill> list = PdaTrayDB.queryWaybillByTrayNo(mTrayNo,mDispatchTask);
        // Keying by waybill number lets onScan find the row for a scanned sub-waybill; a second
        // row with the same waybill number would replace the first in the map.
        for (LoadTrayWaybill waybill : list) {
            mTrayWaybillMap.put(waybill.getWaybillNo(), waybill);
        }

        waybillScanSort(list);
        // 统计本地托盘运单数据
        statisticalData();
        // The success tone plays once the tray has loaded, even when the tray holds no waybills.
        soundSucceed();
    }

    /**
     * 方法介绍：托盘内运单已扫排序展示
     */
    private void waybillScanSort(List<LoadTrayWaybill> list) {
        // The display list is cleared first and refilled in three groups; an empty input leaves it
        // empty, but the adapter is still notified.
        mTrayWaybillList.clear();
        if (list.size() > 0) {
            List<LoadTrayWaybill> mScanEdWayBillList = new ArrayList<>();
            List<LoadTrayWaybill> mNotScanEdWayBillList = new ArrayList<>();
            List<LoadTrayWaybill> mScanFinishedWayBillList = new ArrayList<>();
            for (LoadTrayWaybill entity : list) {
                // Example: total 3 with 1 scanned goes to the partly scanned group, total 3 with 3
                // scanned to the finished group, and 0 scanned to the unscanned group; a row with
                // scanned pieces equal to or above its total counts as finished.
                if (entity.getScanPiece() > 0) {
                    if (entity.getTotalPiece() - entity.getScanPiece() > 0) {
                        mScanEdWayBillList.add(entity);
                    } else {
                        mScanFinishedWayBillList.add(entity);
                    }
                } else {
                    mNotScanEdWayBillList.add(entity);
                }
            }
            // Group order on screen is partly scanned, then unscanned, then finished, so the work
            // in progress stays at the top.
            mTrayWaybillList.addAll(mScanEdWayBillList);
            mTrayWaybillList.addAll(mNotScanEdWayBillList);
            mTrayWaybillList.addAll(mScanFinishedWayBillList);
        }
        mUnloadTrayWayScanAdapter.notifyDataSetChanged();
    }

    /**
     * 方法介绍：托盘内所扫描子单信息调整显示状态
     */
    private void waybillScanItemSort(LoadTrayWaybill item) {
        // remove works because the map and the list hold the same instances; the row then goes to
        // the top if pieces remain, or to the bottom once it is complete.
        mTrayWaybillList.remove(item);
        if (item.getTotalPiece() - item.getScanPiece() > 0) {
            mTrayWaybillList.add(0, item);
        } else {
            mTrayWaybillList.add(item);
        }
        mUnloadTrayWayScanAdapter.notifyDataSetChanged();
        statisticalData();
    }

    /**
     * 统计本地托盘运单数据
     */
    private void statisticalData() {
        // Totals are recomputed from the whole list on each call instead of being updated step by
        // step, so they cannot drift from the rows.
        int totalPiece = 0;
        int totalScanWaybill = 0;
        int totalScanPiece = 0;
        // Example: two waybills with totals 3 and 2, scanned 1 and 0, show 2 waybills, 5 pieces, 1
        // waybill with scans and 1 scanned piece.
        mWaybillPieceTv.setText(String.valueOf(mTrayWaybillList.size()));
        for (LoadTrayWaybill entity : mTrayWaybillList) {
            totalPiece = totalPiece + entity.getTotalPiece();
            if (entity.getScanPiece() > 0) {
                totalScanPiece = totalScanPiece + entity.getScanPiece();
                totalScanWaybill++;
            }
        }
        mWaybillNumTv.setText(String.valueOf(totalPiece));
        mWaybillScanPieceTv.setText(String.valueOf(totalScanWaybill));
        mWaybillScanCountTv.setText(String.valueOf(totalScanPiece));
    }

    @Override
    protected void onScan(String val) {
        Log.i(String.format("扫描数据：%s" + "  扫描状态:%b", val, isScan));
        // isScan is cleared while a scan is processed and set back to true on each return path
        // below, so one scan is handled at a time.
        isScan = false;
        // Only codes that pass the sub-waybill rule are decrypted and looked up for this tray and
        // plan; anything else gets an error tone and re-enables scanning.
        if (RegexTool.isSonBill(val, TaskUnloadTrayDetailsActivity.this)) {
            //校验子单合法性，并进行解密处理
            String waybillScanNo = VerifyBarCodeUtils.getScanNoDecrypt(val);
            LoadTrayWaybill trayWaybillScanEntity = PdaTrayDB.queryTrayWaybill(waybillScanNo, mTrayNo,mDispatchTask);
            if (trayWaybillScanEntity == null) {
                soundToastError(String.format("%s"+"此单不在本物资内", waybillScanNo));
                isScan = true;
                return;
            }

            // A scan state of 1 means the sub-waybill was already taken, so a repeat scan is
            // refused before anything is written.
            if (trayWaybillScanEntity.getScanState() == 1) {
                soundToastError(String.format("%s"+"此单已扫描，请勿重复扫描", waybillScanNo));
                isScan = true;
                return;
            }
            //运单扫码写入（活跃）
            PdaTrayDB.updateTraySubWaybill(mTrayNo, mDispatchTask,waybillScanNo,val,1,0);
            // The DB write above happens before this lookup, so a sub-waybill whose waybill is not
            // in the map is still recorded but changes nothing on screen.
            String num = trayWaybillScanEntity.getWaybillNo();
            if (mTrayWaybillMap.containsKey(num)) {
                LoadTrayWaybill waybill = mTrayWaybillMap.get(num);
                waybill.setScanPiece(waybill.getScanPiece() + 1);
                // The tone is chosen from the waybill's temperature range code, so different
                // products give different feedback.
                soundToneByProduct(waybill.getTemperatureRangeCode());
                waybillScanItemSort(waybill);
            }
            isScan = true;
        } else {
            soundToastError("请扫描符合规则的子单号");
            isScan = true;
        }
    }

    /**
     * Used by back, by the missing plan data case and after a successful upload, so the local tray
     * record never outlives the screen.
     */
    private void backFinish() {
        //删除本地托盘信息
        PdaTrayDB.deleteTray(mTrayNo,mDispatchTask, mOrgCode);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_task_unload_tray_details_unload_btn:
                // Scanning is paused while the confirmation dialog is open; dialogCancel or the
                // upload result turns it back on.
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("确认一键卸车", getString(R.string.confirm), getString(R.string.cancel), this, mUnloadTray);
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Confirming the unload uploads with the unBind flag from the intent; the other request
        // code returns RESULT_OK without uploading.
        if (requestCode == mUnloadTray) {
            uploadTrayScan(mUnBind);
        } else if (requestCode == mUnloadTrayMoreNext) {
            setResult(RESULT_OK);
            backFinish();
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Only the unload confirmation paused scanning, so only its cancel resumes it.
        if (requestCode == mUnloadTray) {
            isScan = true;
        }
    }

    /**
     * 方法介绍：监测托盘运单托运下一目的网点是否只包含一个，若包含多个，则按解绑上传
     */
    private void checkNextOrgOnlyOne() {
        List<String> mList = new ArrayList<>();
        for (LoadTrayWaybill entity : mTrayWaybillList) {
            String nextOrgCode = entity.getNextSiteCode();
            if (mList.contains(nextOrgCode)) {
                continue;
            }
            mList.add(nextOrgCode);
        }
        uploadTrayScan(mList.size() > 1);
    }

    /**
     * 方法介绍：托盘批量上传
     */
    private void uploadTrayScan(final boolean unBind) {
        // Any exception while the request is being built shows an error, resumes scanning and
        // returns before a network call is made.
        String data;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TaskTrayUploadReq yhReqModel = new TaskTrayUploadReq();
            yhReqModel.setTrayNo(mTrayNo);
            // The platform number comes from the first plan, so this path needs a non-empty plan
            // list.
            yhReqModel.setBalconyNo(mDispatchTaskList.get(0).getPlatformNo());
            yhReqModel.setDispatchList(mTaskDispatchCarLineList);
            yhReqModel.setLoaderList(mScanStevedoreList);
            yhReqModel.setScanEquipmentNo(mMobileSN);
            //扫描员工信息
            yhReqModel.setScanOperatorNo(mLoginCode);
            yhReqModel.setScanOperatorName(mLoginName);

            yhReqModel.setCurrentOrgCode(mOrgCode);
            yhReqModel.setCurrentOrgName(mOrgName);

            // The next site comes only from the PdaSite extra; the operator, device and
            // organization fields come from the base activity.
            yhReqModel.setNextOrgCode(mNextOrgSite.getOrgCode());
            yhReqModel.setNextOrgName(mNextOrgSite.getOrgName());
            yhReqModel.setScanTime(SystemClockUtils.getInstance().getServerTime());

            yhReqModel.setDataSource("PDA");
            yhReqModel.setUnBind(unBind);

            // The sub-waybill list is the one captured when the tray was loaded, not a list
            // rebuilt from the scans made on this screen.
            yhReqModel.setSubEwbNoList(mTraySubWaybillList);
            yhReqModel.setSearchWaybillFlag(false);
            data = JsonUtils.toJson(yhReqModel);
        } catch (Exception e) {
            Log.e(String.format("TaskUnloadTrayDetailsActivity 托盘批量上传:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        // Both callbacks hide the progress dialog; every failure path re-enables scanning, while
        // success closes the screen.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadTaskDispatchTrayHewbScan(), data, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String data1) {
                try {
                    hideProgressDialog();
                    // The result is parsed with a minute-precision date format into the generic
                    // response wrapper typed for the submit result.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TaskUnLoadScanSubmitResult> yhResponseEntity = gson.fromJson(data1,
                            new TypeToken<ResponseBaseEntity<TaskUnLoadScanSubmitResult>>() {
                            }.getType());
                    // Local tables are written only after the server accepts the upload, so a
                    // refused upload leaves local data unchanged.
                    if (yhResponseEntity.isSuccess()) {
                        soundSucceed();
                        TaskUnLoadScanSubmitResult taskUnLoadScanSubmitResult = yhResponseEntity.getResult();
                        // 运单写入数据  并将子单按照唯一标识保存到task_dispatch_plan_waybill_scan运单已扫表
                        int cnt = updateDispatchTask(mDispatchWaybillList , unBind,taskUnLoadScanSubmitResult);
                        //物资扫描写入
                        updateMaterialTask();
                        // The cold-chain count is put on this activity's own launching intent,
                        // which is returned as the result data.
                        Intent intent = getIntent();
                        intent.putExtra("coldChainCount", cnt);
                        setResult(RESULT_OK, intent);
                        backFinish();
                    } else {
                        String message = yhResponseEntity.getMsg();
                        // An empty or missing server message falls back to the raw response body,
                        // so the user always sees some text.
                        message = (message == null || message.length() == 0) ? data1 : message;
                        soundToastError(message);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadTrayDetailsActivity 拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * task_dispatch_plan_waybill
     * task_dispatch_plan_waybill_scan
     * 以上两表进行数据的写入
     * 子单扫入直接回写task_dispatch_plan_waybill_scan表对象数据
     * @param mWaybillList   本地托盘运单数据
     * @param unBind         分拨状态
     * @param entity         服务返回对象
     */
    private int updateDispatchTask(List<TaskDispatchWaybill> mWaybillList, boolean unBind, TaskUnLoadScanSubmitResult entity) {
        mLocalWaybillMap.clear();
        // With no local rows or no server result, an error tone plays and the count is 0, so the
        // caller still gets a valid number.
        if (mWaybillList == null || entity == null) {
            soundError();
            return 0;
        }
        // Counts distinct cold-chain waybills, not pieces. Example: sub-waybills A-1 and A-2 of a
        // cold-chain waybill A plus B-1 of another product give 1.
        int cnt = 0;
        String primordialOrgName = entity.getPriorOrgName();
        String primordialOrgCode = entity.getPriorOrgCode();
        String dispatchNo = entity.getDispatchNo();

        // Each row takes the server's prior organization and dispatch number before the plan
        // check, so rows are changed even when they are skipped.
        for (TaskDispatchWaybill item : mWaybillList) {

            item.setPriorOrgCode(primordialOrgCode);
            item.setPriorOrgName(primordialOrgName);
            item.setDispatchNo(dispatchNo);

            String waybillNoScanNo = item.getWaybillNo();
            // The dispatch number is the same for every row, so if the server returns one that
            // none of this truck's plans has, no row is written.
            if(!mTaskDispatchPlanMap.containsKey(dispatchNo)){
                //当前单据所属运单 非本计划 直接跳过
                continue;
            }
            TaskDispatchPlan plan = mTaskDispatchPlanMap.get(dispatchNo);
            if (plan == null){
                continue;
            }
            // The map holds waybills already handled in this call, so the waybill row is looked up
            // or saved and counted once per waybill, however many of its sub-waybills appear.
            if (!mLocalWaybillMap.containsKey(waybillNoScanNo)) {
                //第一次扫描 当前运单在本地数据没有找到对应运单信息，进行写入
                TaskDispatchWaybill taskDispatchWaybill = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(plan,waybillNoScanNo);
                if (taskDispatchWaybill == null){
                    //保存运单信息到本地数据库
                    PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(plan,item);
                }
                mLocalWaybillMap.put(waybillNoScanNo, item);
                String productTypeCode = item.getProductTypeCode();
                if (ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(productTypeCode)){
                    cnt++;
                }
            }

            //本次扫描的子单号
            String subScanWaybillNo = item.getSubWaybillNo();
            // A scan record is built per sub-waybill, using the raw sub-waybill number as both
            // scan data and sub-waybill number.
            TaskDispatchHewb saveModel = new TaskDispatchHewb();
            saveModel.setDispatchNo(plan.getDispatchNo());
            saveModel.setCarLine(plan.getLineName());
            // A bound unload keeps this tray number on the record; an unbound unload stores an
            // empty tray number.
            if (!unBind) {
                //已分拨
                saveModel.setTrayNum(mTrayNo);
            } else {
                saveModel.setTrayNum("");
            }
            saveModel.setScanData(subScanWaybillNo);
            saveModel.setSubWaybillNo(subScanWaybillNo);

            saveModel.setFrontOrgCode(item.getPriorOrgCode());
            saveModel.setFrontOrgName(item.getPriorOrgName());

            // An existing scan record for this sub-waybill is updated with state 1; otherwise a
            // new record is inserted with scan status 2.
            TaskDispatchHewb entityScan = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(plan,subScanWaybillNo);
            if (entityScan != null){
                //第二次及之后 更新该子单 调度号 卸车托盘号信息
                PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(plan,saveModel, 1);
            } else {
                saveModel.setScanStatus(2);
                //第一次扫描 则写入 Hewb子单对象表
                PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(plan,item, saveModel);
            }
        }
        return cnt;
    }


    private void updateMaterialTask(){
        // Runs only when the intent carried a material object; it is marked scanned with one
        // arrived piece before it is saved or matched.
        if (mMaterialSupplies != null){
            mMaterialSupplies.setScanState(1);
            mMaterialSupplies.setArriveScanPiece(1);
            List<MaterialSupplies> mSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchTaskList,mTrayNo);
            // With no material scan rows for this tray yet, one row is saved per plan on the
            // truck; otherwise the rows found get status 1 for this organization.
            if (mSuppliesList == null || mSuppliesList.isEmpty()){
                for (TaskDispatchPlan travel : mDispatchTaskList) {
                    PdaTaskDispatchMaterialScanDB.saveMaterialScan(travel, mMaterialSupplies);
                }
            } else {
                PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(mSuppliesList, mOrgCode, 1);
            }
        }
    }

    @Override
    protected int contentViewId() {
        // Layout that supplies every view id looked up in initView.
        return R.layout.activity_task_unload_tray_details;
    }
}
