package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.TrayWaybillScanDetailsActivity;
import com.valretro.pdaunity.activity.tray.adapter.DialogChangeDestStationAdapter;
import com.valretro.pdaunity.activity.tray.adapter.TrayUnloadWaybillScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {

    private Type mTrayWaybillToken;
    private Type mScanRecordWaybillToken;
    private Type mScanRecordSubmitToken;
    private EditText mTrayNoEt;
    private TextView mTrayNextStationTv;
    private TextView mMethodTv;
    private TextView mScanWaybillPieceTv;
    private TextView mScanPieceTv;
    private RecyclerView mScanWaybillSubRecycler;
    private volatile List<TaskTrayWaybill> mShowTrayWaybillList;
    private Map<String, TaskTrayWaybill> mShowTrayWaybillMap;
    private List<String> mScanTraySubWaybillList;
    private Map<String, String> mTraySubWaybillMap = null;
    private Map<String, TaskTrayWaybill> mScanTrayWaybillMap;
    private Set<String> mScanTrayWaybillNoSet;
    private volatile List<String> mTrayWaybillSubList;
    private TrayUnloadWaybillScanAdapter mTrayWaybillScanAdapter;
    private DialogChangeDestStationAdapter mDialogStationAdapter;
    private String mTrayNo;
    private String lastOperateId;
    private Set<String> nextCodeSet;
    private int mScanType;

    /**
     * Request codes must stay distinct, because each dialog callback sends work to a branch by
     * matching this value alone.
     */
    private final int mQueryTrayInfo = 10;
    private final int mRepealScan = 1000;
    private final int mBindTrayReq = 10001;
    private final int mTrayManagerReq = 10003;
    private final int mTrayMerge = 10006;
    private final int mNoGoodsArea = 10007;
    private final int mChooseTrayOperate = 10008;
    private final int mTrayMergeManagerReq = 10009;
    private final int mToastReq = 10010;
    private final int mCreateTempTrayNo = 10011;
    private final int mTemperatureRangeChange = 10012;
    private final int mIntercept = 10013;
    private final int mUnBindTray = 10014;
    private final int mTrayOrganReq = 10015;
    private final int mNextOrgMore = 10016;
    private String mPreTemperatureRangeCode = null;
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoTypeToken;
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType;
    private TrayInfoModel mCurrentTrayInfo;
    private List<ScanEmployee> mScanStevedoreList;
    private PdaSite mMethodSite;
    private List<TaskDispatchPlan> mDispatchInfoList;
    private Map<String, TaskDispatchPlan> mTaskDispatchMap;
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;

    private final int mStationRequestCode = 20001;
    private final int mChangeEndOrg = 20002;
    private final int mTrayBack = 20003;
    /**
     * Starts in center consolidation mode; initView applies it through setBindType.
     */
    private boolean mCenterMethodType = true;
    private List<String> mAutomaticSortingList;
    private boolean isSortingLine = false;
    private int mPageSize = 100;
    /**
     * volatile, so a write from one thread is seen by reads on another; reset when the re-download
     * dialog is confirmed.
     */
    private volatile boolean mDownloadTrayFailed = false;
    private final int mTrayReDownload = 20004;

    @Override
    protected void afterView() {
        // Order matters: parameters and lists must exist before initView builds the adapter and
        // may call onScan for a tray number passed in. Tokens must also be ready before that scan
        // can send any request.
        super.afterView();
        initParam();
        initTokenType();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchInfoList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
            // Scan type 25 is set only when a plan list arrives; otherwise it keeps the int
            // default of 0.
            mScanType = 25;
        }
        if (intent.hasExtra("trayNo")) {
            mTrayNo = intent.getStringExtra("trayNo");
        }

        if (intent.hasExtra("TemperatureRangeCode")) {
            mPreTemperatureRangeCode = intent.getStringExtra("TemperatureRangeCode");
        }

        initSortingLine();

        // Shared static list: clearing it here also empties it for every other holder, so each
        // visit starts with no packet scan sequence left over from a prior screen.
        mTrayWaybillSubList = BusinessArrayList.mPacketScanSequenceList;
        mTrayWaybillSubList.clear();

        mAutomaticSortingList = BusinessArrayList.mAutomaticSortingWaybillList;
        mAutomaticSortingList.clear();


        mScanTraySubWaybillList = new ArrayList<>();
        mScanTrayWaybillMap = new HashMap<>();
        mShowTrayWaybillList = new ArrayList<>();
        mShowTrayWaybillMap = new HashMap<>();
        mScanTrayWaybillNoSet = new HashSet<>();
        mScanStevedoreList = new ArrayList<>();
        mTaskDispatchMap = new HashMap<>();
        mTraySubWaybillMap = new HashMap<>();
        nextCodeSet = new HashSet<>();
        List<String> loadingAndUnloadingList = new ArrayList<>();
        // Requires the "planInfo" extra, because this loop reads the list with no null check.
        for (TaskDispatchPlan planTemp : mDispatchInfoList) {
            if (planTemp == null) {
                continue;
            }
            // Keyed by dispatch number, so a later plan with the same number replaces the earlier
            // one.
            mTaskDispatchMap.put(planTemp.getDispatchNo(), planTemp);
            List<String> loadingAndUnloadingManList = planTemp.getLoadingAndUnloadingManList();
            // Plans with no loading or unloading staff add no stevedores, but they still stay in
            // the dispatch map above.
            if (loadingAndUnloadingManList == null || loadingAndUnloadingManList.isEmpty()) {
                continue;
            }
            loadingAndUnloadingList.addAll(loadingAndUnloadingManList);
        }
        // Duplicate staff entries across plans are passed through as they are; nothing here
        // removes them.
        List<ScanEmployee> unloadAndLoad = DispatchUtils.getUnloadAndLoad(loadingAndUnloadingList);

        if (unloadAndLoad != null && !unloadAndLoad.isEmpty()){
            mScanStevedoreList.addAll(unloadAndLoad);
        }

        mTaskDispatchCarLineList = getTaskDispatch();
    }

    private void initSortingLine() {
        Intent intent = getIntent();
        if (intent.hasExtra("dispatch_sorting_line")) {
            isSortingLine = intent.getBooleanExtra("dispatch_sorting_line", false);
        }
    }

    private void initTokenType() {
        // Anonymous subclasses keep the generic type arguments for Gson. The first three keep only
        // the resolved Type, and the last two keep the TypeToken itself.
        mTrayWaybillToken = new TypeToken<ResponseBaseEntity<TaskTrayWaybill>>() {
        }.getType();
        mScanRecordWaybillToken = new TypeToken<ResponseBaseEntity<List<TaskTrayWaybill>>>() {
        }.getType();
        mScanRecordSubmitToken = new TypeToken<ResponseBaseEntity<Object>>() {
        }.getType();
        mTrayInfoTypeToken = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
        mTaskDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
        };
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null
                , "新增", getString(R.string.tray_unload_waybill_scan_title));
        mTrayNoEt = findViewById(R.id.activity_tray_unload_waybill_scan_tray_no_et);
        mTrayNextStationTv = findViewById(R.id.activity_tray_unload_waybill_scan_next_station_tv);
        mMethodTv = findViewById(R.id.activity_tray_unload_waybill_scan_consolidation_method_tv);
        mScanWaybillPieceTv = findViewById(R.id.activity_tray_unload_waybill_scan_waybill_piece_count_tv);
        mScanPieceTv = findViewById(R.id.activity_tray_unload_waybill_scan_piece_count_tv);
        mScanWaybillSubRecycler = findViewById(R.id.activity_tray_unload_waybill_scan_recycler_view);
        mTrayWaybillScanAdapter = new TrayUnloadWaybillScanAdapter(mShowTrayWaybillList);
        mScanWaybillSubRecycler.setAdapter(mTrayWaybillScanAdapter);
        mTrayWaybillScanAdapter.setItemClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                TaskTrayWaybill taskTrayWaybill = mShowTrayWaybillList.get(position);
                List<String> subWaybillNoList = taskTrayWaybill.getSubWaybillNoList();
                // A row with no sub-waybills has nothing to show in detail, so the tap is ignored.
                if (subWaybillNoList == null || subWaybillNoList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(TrayUnloadWaybillScanActivity.this, TrayWaybillScanDetailsActivity.class);
                intent.putExtra("scanData", taskTrayWaybill.getWaybillNo());
                intent.putExtra("target", (Serializable) subWaybillNoList);
                startActivity(intent);
            }
        });
        // No tray is loaded until a tray number is scanned. The method and next-station handlers
        // treat null as a tray that may be edited freely.
        mCurrentTrayInfo = null;
        setBindType(mCenterMethodType);
        // A tray number handed in by the caller is queried at once, as if it had been scanned.
        if (!TextUtils.isEmpty(mTrayNo)) {
            onScan(mTrayNo);
        }
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_tray_unload_waybill_scan_tray_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_unload_waybill_scan_repeal_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_unload_waybill_scan_query_miss_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_unload_waybill_scan_submit_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right_tv:
                checkTempTrayNo();
                break;
            case R.id.top_back_iv: //返回
                if (isSortingLine) {
                    // Leaving a sorting-line session with scanned sub-waybills needs confirmation.
                    // Scanning is paused until the mTrayBack dialog answers: confirm resumes
                    // scanning, cancel finishes.
                    if (mScanTraySubWaybillList != null && !mScanTraySubWaybillList.isEmpty()) {
                        isScan = false;
                        CustomDialog.showDialogDiyTwoMessage("集托未完成，是否继续集托", "集托", "退出", this, mTrayBack);
                        return;
                    }
                }
                backFinish();
                break;
            case R.id.activity_tray_unload_waybill_scan_tray_query_btn: //查询
                checkTrayNo();
                break;
            case R.id.activity_tray_unload_waybill_scan_repeal_btn: //撤销
                repealScan();
                break;
            case R.id.activity_tray_unload_waybill_scan_query_miss_btn: //查漏
                missScan();
                break;
            case R.id.activity_tray_unload_waybill_scan_submit_btn: //提交
                checkSubmitBind();
                break;

            case R.id.activity_tray_unload_waybill_scan_consolidation_method_tv:
                if (mCurrentTrayInfo != null) {
                    String currentTrayNo = mCurrentTrayInfo.getTrayNo();
                    // Only cycle-material trays may change their consolidation method; a tray with
                    // no number is allowed through.
                    if (!TextUtils.isEmpty(currentTrayNo) && !RegexTool.isCycleMaterials(currentTrayNo)) {
                        soundToastError(String.format("物资[%s] 不可修改集货方式", currentTrayNo));
                        return;
                    }
                }

                changeMethodDialog();
                break;
            case R.id.activity_tray_unload_waybill_scan_next_station_tv:
                if (mCurrentTrayInfo != null) {
                    String currentTrayNo = mCurrentTrayInfo.getTrayNo();
                    if (!TextUtils.isEmpty(currentTrayNo) && !RegexTool.isCycleMaterials(currentTrayNo)) {
                        soundToastError(String.format("物资[%s] 不可修改集货方式", currentTrayNo));
                        return;
                    }
                }

                // With no waybills on the tray, any site may be picked. Otherwise the site choice
                // goes through changeSelectSite for the current method.
                if (mShowTrayWaybillMap.size() == 0) {
                    jumpSite();
                } else {
                    changeSelectSite(mCenterMethodType, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Nearly every dialog clears isScan while it is open. Each close path below must set it
        // back to true, or scanning stays blocked.
        if (requestCode == mCreateTempTrayNo) { // 触发创建临时托盘信息
            showCreateMaterials();
        } else if (requestCode == mToastReq) {
            isScan = true;
        } else if (mBindTrayReq == requestCode) {
            backFinish();
        } else if (requestCode == mTemperatureRangeChange) {
            isScan = true;
        } else if (requestCode == mIntercept) {
            isScan = true;
        } else if (requestCode == mTrayOrganReq) {
            isScan = true;
        } else if (requestCode == mTrayBack) {
            isScan = true;
        } else if (requestCode == mTrayReDownload) {
            isScan = true;
            // Clearing the failure flag lets the tray download be tried again.
            mDownloadTrayFailed = false;
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        if (requestCode == mCreateTempTrayNo) {
            isScan = true;
        } else if (mBindTrayReq == requestCode) {
            isScan = true;
        } else if (requestCode == mTemperatureRangeChange) {
            isScan = true;
        } else if (requestCode == mTrayBack) {
            backFinish();
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object object) {
        if (requestCode == mNoGoodsArea) {
            uploadInMoveTray((TrayInfoModel) object);
        } else if (requestCode == mQueryTrayInfo) {
            // Reset first, so waybills from the previous tray do not mix with the newly queried
            // one.
            resetTray();
            queryTrayInfoTaskDispatch((String) object, true, 1);
        } else if (requestCode == mTrayManagerReq) {
            isScan = true;
            startTrayManager((String) object);
        } else if (requestCode == mTrayMerge) {
            trayMerge((TrayInfoModel) object);
        } else if (requestCode == mChooseTrayOperate) {
            TrayInfoModel trayInfoModel = (TrayInfoModel) object;
            String realNumberName = trayInfoModel.getRealNumberName();
            String realNumberCode = trayInfoModel.getRealNumberCode();
            // The chosen tray's real number becomes the scan number on the current tray before
            // upload, so mCurrentTrayInfo must already be set.
            mCurrentTrayInfo.setScanNumberName(realNumberName);
            mCurrentTrayInfo.setScanNumberCode(realNumberCode);
            uploadInMoveTray(mCurrentTrayInfo);
        } else if (requestCode == mTemperatureRangeChange) {
            isScan = true;
            interceptAlert((TaskTrayWaybill) object);
        } else if (requestCode == mUnBindTray) {
            TrayInfoModel trayInfoModel = (TrayInfoModel) object;
            uploadUnbindTray(trayInfoModel.getTrayNo(), trayInfoModel);
        } else if (requestCode == mChangeEndOrg) {
            backFinish();
        } else if (requestCode == mNextOrgMore) {
            submitAssScanRecord((TaskTrayWaybill) object);
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object object) {
        if (requestCode == mNoGoodsArea) {
            isScan = true;
        } else if (requestCode == mQueryTrayInfo) {
            isScan = true;
        } else if (requestCode == mTrayManagerReq) {
            isScan = true;
        } else if (requestCode == mTrayMerge) {
            // Declining a merge falls back to loading the scanned tray on its own.
            queryTrayInfoTaskDispatch(((TrayInfoModel) object).getTrayNo(), true, 1);
            isScan = true;
        } else if (requestCode == mChooseTrayOperate) {
            // Declining the other operation choice goes on with the merge.
            trayMerge((TrayInfoModel) object);
            isScan = true;
        } else if (requestCode == mUnBindTray) {
            isScan = true;
        } else if (requestCode == mChangeEndOrg) {
            // Keeping the current screen when the end org changes switches to non-center binding
            // with the chosen site. Confirming exits instead.
            PdaSite site = (PdaSite) object;
            setBindType(false);
            setTrayDestinationStation(site);
            updateTrayBindTypeSite(site, false, true);
        }
    }

    @Override
    public void dialogHide(int requestCode) {
        if (requestCode == mTemperatureRangeChange) {
            isScan = true;
        } else if (requestCode == mTrayMerge) {
            isScan = true;
        }
    }

    @Override
    public void dialogHide(int requestCode, Object object) {
        if (requestCode == mChooseTrayOperate) {
            isScan = true;
        } else if (requestCode == mTemperatureRangeChange) {
            isScan = true;
        } else if (requestCode == mTrayMerge) {
            isScan = true;
        }
    }
}
