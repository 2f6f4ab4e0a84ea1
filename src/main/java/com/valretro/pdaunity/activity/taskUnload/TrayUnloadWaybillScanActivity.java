/*
 * Runs the unloading screen that gathers scanned sub-waybills onto a tray or material code for the
 * dispatch plans passed in the launching intent. A tray scan loads what the server already has on
 * that tray, and fetches further pages in parallel when the total is larger than the page size. In
 * the normal flow, each sub-waybill scan fetches waybill and route data and checks the temperature
 * range and destination against the tray. It then looks up the previous station and checks any
 * tray that already holds the sub-waybill before uploading the binding and writing it to the local
 * dispatch tables. On a sorting line, scans first go through a chute lookup and a batched merge
 * submission, and fall back to the normal flow when no chute applies. Dialog buttons and child
 * screens report back through request codes, and the inherited isScan flag is cleared while a
 * request or dialog is pending and set back when it ends.
 */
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
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RadioButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.activity.taskMissScan.TaskMissScanActivity;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.activity.tray.TrayMergeScanActivity;
import com.valretro.pdaunity.activity.tray.TrayRepealWaybillScanActivity;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.model.autoSort.AssScanRecordReq;
import com.valretro.pdaunity.model.autoSort.AssScanRecordSub;
import com.valretro.pdaunity.model.autoSort.ChuteTypeEnum;
import com.valretro.pdaunity.model.autoSort.ScanWaybill;
import com.valretro.pdaunity.model.autoSort.SubWaybillInfo;
import com.valretro.pdaunity.model.enums.MaterialEnum;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TransportStatus;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.req.MaterialTempReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TaskDispatchSubEwbNoReq;
import com.valretro.pdaunity.model.req.TaskDispatchTrayUploadReq;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.req.TrayMoveUploadReq;
import com.valretro.pdaunity.model.req.TrayRouteReq;
import com.valretro.pdaunity.model.req.TraySaveRouteBindTypeReq;
import com.valretro.pdaunity.model.req.TrayUnloadReq;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.TrayRouteSite;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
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
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;
import org.bson.types.ObjectId;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * isScan, mOrgCode, mOrgName, mLoginName, mLoginCode, mMobileSN, mBackIV, mRightTv and the sound
 * and toast helpers are not declared here, so they come from the superclass chain. This class
 * reads them on every request and dialog path.
 */
public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reflected Gson type for the sorting-line lookup of one sub-waybill. It is built once in
     * initTokenType so every response is parsed with the same generic type.
     */
    private Type mTrayWaybillToken;
    /**
     * Reflected Gson type for the list of chute scan records returned by queryAssScanRecord.
     */
    private Type mScanRecordWaybillToken;
    /**
     * Reflected Gson type for the merge-tray submit reply. Only its success flag and message are
     * read, so the result is typed as Object.
     */
    private Type mScanRecordSubmitToken;
    private EditText mTrayNoEt;
    private TextView mTrayNextStationTv;
    private TextView mMethodTv;
    private TextView mScanWaybillPieceTv;
    private TextView mScanPieceTv;
    private RecyclerView mScanWaybillSubRecycler;
    /**
     * Rows shown by the adapter. The adapter receives this same list instance in initView, so
     * changes show after notifyDataSetChanged. It is volatile because batch download threads
     * append to it while holding the activity's lock.
     */
    private volatile List<TaskTrayWaybill> mShowTrayWaybillList;
    /**
     * Index from waybill number to the row object in mShowTrayWaybillList. Every path that adds or
     * removes rows has to update both, or duplicate checks and row moves stop finding the right
     * entry.
     */
    private Map<String, TaskTrayWaybill> mShowTrayWaybillMap;
    /**
     * Sub-waybills scanned during this session, as opposed to those loaded from the server with
     * the tray. getAddBindTray returns this list, so only these entries can be repealed.
     */
    private List<String> mScanTraySubWaybillList;
    /**
     * Sorting-line map from sub-waybill to parent waybill number. refreshTrayScanRecord fills it,
     * a repeated scan uses it to move the parent row to the top, and the sorting repeal result
     * uses it to find the row to shrink.
     */
    private Map<String, String> mTraySubWaybillMap = null;
    /**
     * Waybill data fetched during this session, keyed by waybill number. It lets a later scan of
     * another sub of the same waybill skip the route query in onScan.
     */
    private Map<String, TaskTrayWaybill> mScanTrayWaybillMap;
    /**
     * Waybill numbers that have at least one sub uploaded in this session. In onScan, membership
     * here decides whether the cached entry in mScanTrayWaybillMap is trusted.
     */
    private Set<String> mScanTrayWaybillNoSet;
    /**
     * Aliases the shared static list BusinessArrayList.mPacketScanSequenceList. It holds every
     * sub-waybill on the tray, both loaded and scanned, and drives the duplicate check and the
     * piece counter. Clearing it also clears it for any other user of that static list.
     */
    private volatile List<String> mTrayWaybillSubList;
    private TrayUnloadWaybillScanAdapter mTrayWaybillScanAdapter;
    private DialogChangeDestStationAdapter mDialogStationAdapter;
    /**
     * Tray number passed in the intent. initView feeds it to onScan so the tray loads as if it had
     * been scanned.
     */
    private String mTrayNo;
    /**
     * Operate id of the last chute record batch accepted on the sorting line. New lookups compare
     * their id with it to decide whether the chute's records must be fetched again.
     */
    private String lastOperateId;
    /**
     * Distinct next-station codes seen in the last chute record query. More than one entry blocks
     * the batch merge.
     */
    private Set<String> nextCodeSet;
    /**
     * Set to 25 only when planInfo is present. It is passed to the repeal screen and used as the
     * row type when resetTray deletes local tray rows.
     */
    private int mScanType;

    /**
     * Request codes for CustomDialog and startActivityForResult; the dialog callbacks and
     * onActivityResult branch on them. The value 10 of mQueryTrayInfo is also passed as a literal
     * when the switch-tray dialogs are shown.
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
    /**
     * Temperature range code of the previous upload, seeded from the intent. When a new upload
     * differs from it, a warning dialog is shown, and the field then takes the new code.
     */
    private String mPreTemperatureRangeCode = null;
    /**
     * Kept as TypeToken objects rather than Type because GsonUtils.fromJson is called with the
     * token itself.
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoTypeToken;
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType;
    /**
     * Tray currently being filled; it is null until a tray load, a temp-code creation or a switch
     * succeeds. Many methods below dereference it without a check, so they can only be reached
     * after a tray is set.
     */
    private TrayInfoModel mCurrentTrayInfo;
    /**
     * Loaders collected from the plans in initParam. They are sent as the loader list with every
     * sub-waybill upload.
     */
    private List<ScanEmployee> mScanStevedoreList;
    /**
     * Destination station of the tray. A null value means none is chosen yet, and
     * uploadScanSubWaybill then derives one from the waybill's routes before uploading.
     */
    private PdaSite mMethodSite;
    /**
     * Dispatch plans from the planInfo extra. Local database queries and request fields take this
     * list as their scope.
     */
    private List<TaskDispatchPlan> mDispatchInfoList;
    /**
     * Plans keyed by dispatch number. It resolves the plan of a sub that is already recorded, and
     * the plan named on a waybill.
     */
    private Map<String, TaskDispatchPlan> mTaskDispatchMap;
    /**
     * One car-line entry per plan, built by getTaskDispatch. It is sent when no single plan is
     * known, for example in the prior-station query and the unbind request.
     */
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;

    private final int mStationRequestCode = 20001;
    private final int mChangeEndOrg = 20002;
    private final int mTrayBack = 20003;
    /**
     * True means center sorting: a waybill matches when the station is in its next-route list.
     * False means site binding: the station code is compared with the waybill's next or end org.
     */
    private boolean mCenterMethodType = true;
    /**
     * Aliases the shared static list BusinessArrayList.mAutomaticSortingWaybillList. The
     * sorting-line merge adds the sub-waybills it submits here.
     */
    private List<String> mAutomaticSortingList;
    /**
     * True when the intent flag dispatch_sorting_line is set. Sub-waybill scans then go through
     * the chute lookup, and leaving with session scans asks for confirmation first.
     */
    private boolean isSortingLine = false;
    /**
     * Page size for tray contents. A tray whose total count is above it triggers
     * queryTrayInfoTaskDispatchBatch for the remaining pages.
     */
    private int mPageSize = 100;
    /**
     * Failure flag shared by the batch download tasks. Any failed page sets it, later pages then
     * skip their request, and the waiting thread reads it once all pages have counted down.
     */
    private volatile boolean mDownloadTrayFailed = false;
    private final int mTrayReDownload = 20004;
    /**
     * Has the same value as mTrayReDownload, so the batch-failure dialog shown with this code is
     * answered by the mTrayReDownload branch of dialogOnclick.
     */
    private static final int DIALOG_REQUEST_NO = 20004;

    /**
     * The order matters: initParam must create the collections and plan maps before initView,
     * because initView may call onScan with the intent's tray number. initTokenType must run
     * before any response is parsed.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initTokenType();
        initView();
        initViewListener();
    }

    /**
     * Reads the intent extras, creates the per-session collections and builds the plan and loader
     * data from mDispatchInfoList. The plan loop has no null check on the list itself, so the
     * screen expects the planInfo extra.
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchInfoList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
            mScanType = 25;
        }
        if (intent.hasExtra("trayNo")) {
            mTrayNo = intent.getStringExtra("trayNo");
        }

        if (intent.hasExtra("TemperatureRangeCode")) {
            mPreTemperatureRangeCode = intent.getStringExtra("TemperatureRangeCode");
        }

        initSortingLine();

        // Both shared static lists are cleared so that entries left by an earlier screen do not
        // count as duplicates or scanned pieces here.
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
        // Indexes each non-null plan by dispatch number and gathers the loader names of all plans
        // into one list. Plans with no loaders add nothing, and a repeated dispatch number keeps
        // the last plan.
        for (TaskDispatchPlan planTemp : mDispatchInfoList) {
            if (planTemp == null) {
                continue;
            }
            mTaskDispatchMap.put(planTemp.getDispatchNo(), planTemp);
            List<String> loadingAndUnloadingManList = planTemp.getLoadingAndUnloadingManList();
            if (loadingAndUnloadingManList == null || loadingAndUnloadingManList.isEmpty()) {
                continue;
            }
            loadingAndUnloadingList.addAll(loadingAndUnloadingManList);
        }
        // DispatchUtils turns the collected names into ScanEmployee entries. A null or empty
        // result leaves mScanStevedoreList empty, and uploads then send an empty loader list.
        List<ScanEmployee> unloadAndLoad = DispatchUtils.getUnloadAndLoad(loadingAndUnloadingList);

        if (unloadAndLoad != null && !unloadAndLoad.isEmpty()){
            mScanStevedoreList.addAll(unloadAndLoad);
        }

        // Car lines are built last because they read the same plan list.
        mTaskDispatchCarLineList = getTaskDispatch();
    }

    /**
     * Reads only the intent flag. onActivityResult calls it again when no scanned waybill remains,
     * which simply sets the same value again.
     */
    private void initSortingLine() {
        Intent intent = getIntent();
        if (intent.hasExtra("dispatch_sorting_line")) {
            isSortingLine = intent.getBooleanExtra("dispatch_sorting_line", false);
        }
    }

    /**
     * Each anonymous TypeToken subclass keeps its full generic type, such as ResponseBaseEntity of
     * a List of TaskTrayWaybill, which a plain class literal cannot express for Gson.
     */
    private void initTokenType() {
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

    /**
     * Binds the views, attaches the adapter to the shared row list and sets the initial state. The
     * title's right text view becomes the add-temp-code button through mRightTv in
     * initViewListener.
     */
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
        // A row tap opens the detail screen with the waybill number and its sub-waybill list. Rows
        // without subs ignore the tap.
        mTrayWaybillScanAdapter.setItemClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                TaskTrayWaybill taskTrayWaybill = mShowTrayWaybillList.get(position);
                List<String> subWaybillNoList = taskTrayWaybill.getSubWaybillNoList();
                if (subWaybillNoList == null || subWaybillNoList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(TrayUnloadWaybillScanActivity.this, TrayWaybillScanDetailsActivity.class);
                intent.putExtra("scanData", taskTrayWaybill.getWaybillNo());
                intent.putExtra("target", (Serializable) subWaybillNoList);
                startActivity(intent);
            }
        });
        // The screen starts with no tray and the center method. An intent tray number is then
        // processed through onScan, exactly like a scanned one.
        mCurrentTrayInfo = null;
        setBindType(mCenterMethodType);
        if (!TextUtils.isEmpty(mTrayNo)) {
            onScan(mTrayNo);
        }
    }

    private void initViewListener() {
        // mBackIV and mRightTv are the title views from the superclass; both are routed into
        // onClick.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_tray_unload_waybill_scan_tray_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_unload_waybill_scan_repeal_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_unload_waybill_scan_query_miss_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_unload_waybill_scan_submit_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    /**
     * Dispatches button taps. Each branch either opens a dialog or screen, or starts a flow that
     * manages isScan itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right_tv:
                checkTempTrayNo();
                break;
            case R.id.top_back_iv: //返回
                // On a sorting line with session scans, leaving asks whether to keep gathering.
                // Confirming reaches the mTrayBack branch of dialogOnclick and resumes scanning,
                // while cancelling reaches dialogCancel and exits.
                if (isSortingLine) {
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
                // Only trays that RegexTool treats as cycle materials may change the gathering
                // method. Any other non-empty tray number is refused, while an empty number
                // passes.
                if (mCurrentTrayInfo != null) {
                    String currentTrayNo = mCurrentTrayInfo.getTrayNo();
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

                // With no rows yet, a station is picked from the station screen. Once rows exist,
                // changeSelectSite asks the server for the routes all rows share under the current
                // method.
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

    /**
     * Handles the first button of dialogs shown without an attached object. Most branches only
     * turn scanning back on after an acknowledgement.
     */
    @Override
    public void dialogOnclick(int requestCode) {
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
            mDownloadTrayFailed = false;
        }
    }

    /**
     * Handles the second button of dialogs shown without an object. For mTrayBack, the second
     * button is the exit choice, so it finishes the screen.
     */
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

    /**
     * Handles the first button of dialogs that carry an object. The object's type depends on the
     * request code, so each cast must match what the dialog was shown with.
     */
    @Override
    public void dialogOnclick(int requestCode, Object object) {
        // The object is the tray to store at the scanned goods area.
        if (requestCode == mNoGoodsArea) {
            uploadInMoveTray((TrayInfoModel) object);
        } else if (requestCode == mQueryTrayInfo) {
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

    /**
     * Handles the second button of dialogs that carry an object.
     */
    @Override
    public void dialogCancel(int requestCode, Object object) {
        if (requestCode == mNoGoodsArea) {
            isScan = true;
        } else if (requestCode == mQueryTrayInfo) {
            isScan = true;
        } else if (requestCode == mTrayManagerReq) {
            isScan = true;
        } else if (requestCode == mTrayMerge) {
            queryTrayInfoTaskDispatch(((TrayInfoModel) object).getTrayNo(), true, 1);
            isScan = true;
        } else if (requestCode == mChooseTrayOperate) {
            trayMerge((TrayInfoModel) object);
            isScan = true;
        } else if (requestCode == mUnBindTray) {
            isScan = true;
        } else if (requestCode == mChangeEndOrg) {
            PdaSite site = (PdaSite) object;
            setBindType(false);
            setTrayDestinationStation(site);
            updateTrayBindTypeSite(site, false, true);
        }
    }

    /**
     * Dialog dismissal without a button re-enables scanning for the codes that disabled it.
     */
    @Override
    public void dialogHide(int requestCode) {
        if (requestCode == mTemperatureRangeChange) {
            isScan = true;
        } else if (requestCode == mTrayMerge) {
            isScan = true;
        }
    }

    /**
     * Same as the variant above for dialogs that carry an object.
     */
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

	/**
	 * Returns RESULT_OK only when rows were shown, which tells the caller the tray changed.
	 * resetTray then deletes local tray rows and clears the shared lists before the activity ends.
	 */
	private void backFinish() {
		if (mShowTrayWaybillList != null && !mShowTrayWaybillList.isEmpty()) {
			setResult(RESULT_OK);
		}
		resetTray();
		finish();
	}

	/**
	 * Opens the tray management screen for the given tray; it does not wait for a result.
	 */
	private void startTrayManager(String trayNo) {
		Intent intent = new Intent(this, TrayManageWaybillScanActivity.class);
		intent.putExtra("trayNo", trayNo);
		startActivity(intent);
	}

	/**
	 * Merges the current tray as the source into the optional target. An OK result under
	 * mTrayMergeManagerReq closes this screen, because the tray contents changed elsewhere.
	 */
	private void trayMerge(TrayInfoModel trayInfo) {
		Intent intent = new Intent(TrayUnloadWaybillScanActivity.this, TrayMergeScanActivity.class);
		intent.putExtra("source", mCurrentTrayInfo.getTrayNo());
		if (trayInfo != null) {
			intent.putExtra("target", trayInfo.getTrayNo());
		}
		startActivityForResult(intent, mTrayMergeManagerReq);
	}

	/**
	 * The local PdaTrayDB rows are deleted using the sub list before that list is cleared;
	 * reversing the order would delete nothing. Everything else returns to the initial state: no
	 * tray, center method and no station. The counters are redrawn at zero.
	 */
	private void resetTray() {
		PdaTrayDB.deleteTrayByScanDataListAndType(mTrayWaybillSubList, mOrgCode, mScanType);
		mCurrentTrayInfo = null;
		mTrayWaybillSubList.clear();
		mScanTrayWaybillMap.clear();
		mShowTrayWaybillList.clear();
		mShowTrayWaybillMap.clear();
		mScanTrayWaybillNoSet.clear();
		mScanTraySubWaybillList.clear();
		mTraySubWaybillMap.clear();
		mAutomaticSortingList.clear();
		mTrayNoEt.setText("");
		lastOperateId = null;
		statsScanPiece();
		setBindType(true);
		setTrayDestinationStation(null);
	}

	/**
	 * Stores the method and shows its label; WaybillUtils maps the flag to the text.
	 */
	private void setBindType(boolean isCenter) {
		mCenterMethodType = isCenter;
		mMethodTv.setText(WaybillUtils.getBindTypeName(isCenter));
	}

	/**
	 * A null site clears both the field and the label.
	 */
	private void setTrayDestinationStation(PdaSite pdaSite) {
		mMethodSite = pdaSite;
		String name = pdaSite == null ? "" : pdaSite.getOrgName();
		mTrayNextStationTv.setText(name);
	}

	/**
	 * Posts to the UI thread because the batch download calls it from a worker thread. The piece
	 * count is the size of the whole tray sub list; the waybill count is the number of rows. The
	 * list scrolls to its last row.
	 */
	private void statsScanPiece() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTrayWaybillScanAdapter.notifyDataSetChanged();
				int dataSize = mTrayWaybillScanAdapter.getItemCount();
				if (dataSize > 0) {
					//滚动到tail
					mScanWaybillSubRecycler.scrollToPosition(dataSize - 1);
				}
				mScanPieceTv.setText(String.valueOf(mTrayWaybillSubList.size()));
				mScanWaybillPieceTv.setText(String.valueOf(dataSize));
			}
		});
	}

	/**
	 * Classifies the scan in a fixed order: tray code, then sub-waybill code, then goods-area
	 * code. A goods-area code is accepted only when a tray with subs is loaded.
	 */
	@Override
	protected void onScan(String data) {
		Log.i(String.format("%s  %s  %b", TAG, data, isScan));
		//过滤扫描连续性
		isScan = false;
		boolean trayCode = RegexTool.isTray(data);
		boolean waybillSubCode = RegexTool.isSonBill(data, this);
		if (!trayCode && !waybillSubCode) {
			// A goods-area scan stores the loaded tray: queryTrayInfo with isTray false and no
			// waybill looks the tray up by number and then calls trayMoveInStock.
			if (mCurrentTrayInfo != null && !mTrayWaybillSubList.isEmpty() && RegexTool.isGoodsArea(data)) {
				String[] goodsArea = RegexTool.goodsArea(data);
				if (goodsArea == null) {
					soundToastError("请扫描正确的货区码");
					isScan = true;
					return;
				}
				//绑定货区码
				queryTrayInfo(mCurrentTrayInfo.getTrayNo(), false, null, data);
				return;
			}
			soundToastError("请扫描正确的子单号或物资编码");
			isScan = true;
			return;
		}
		// Scanning the current tray again, or any tray when none is loaded, reloads it in full. A
		// different tray goes through queryTrayInfo so that trayInfo can offer a switch, merge or
		// store.
		if (trayCode) {
			String tempTrayNo = RegexTool.trayNo(data);
			if (mCurrentTrayInfo == null || tempTrayNo.equals(mCurrentTrayInfo.getTrayNo())) {
				queryTrayInfoTaskDispatch(tempTrayNo, true, 1);
			} else {
				//查询物资托盘信息
				queryTrayInfo(tempTrayNo, true, null, null);
			}
			return;
		}
		// A sub-waybill needs a loaded tray and a tray number in the field; otherwise the user is
		// asked to scan the tray first.
		if (TextUtils.isEmpty(mTrayNoEt.getText().toString().trim()) || mCurrentTrayInfo == null) {
			soundToastError("请先扫描物资编码或查询物资信息");
			isScan = true;
			return;
		}
		// From here on the decrypted sub number is used for checks, while the raw scan is passed
		// along as scan data.
		String scanNo = VerifyBarCodeUtils.getScanNoDecrypt(data);
		//查询是否已扫描
		if (mTrayWaybillSubList.contains(scanNo)) {
			if (isSortingLine) {
				// 获取子单所属运单
				String wayBill = mTraySubWaybillMap.get(scanNo);
				if (!TextUtils.isEmpty(wayBill) && mShowTrayWaybillMap.containsKey(wayBill)) {
					TaskTrayWaybill trayWaybill = mShowTrayWaybillMap.get(wayBill);
					mShowTrayWaybillList.remove(trayWaybill);
					//展示在第一条
					mShowTrayWaybillList.add(0, trayWaybill);
					mTrayWaybillScanAdapter.notifyDataSetChanged();
				}
			}
			soundToastError(String.format("%s已扫描，请勿重复扫描", scanNo));
			isScan = true;
			return;
		}
		if (isSortingLine) {
			queryAssWaybillAndRouteInfo(scanNo, data);
		} else {
			// In the normal flow, a waybill with a cached entry and at least one scanned piece
			// skips the route query and goes straight to checkWaybill. For example, a second sub
			// of waybill W, after the first was uploaded, reuses W's cached data.
			String scanWaybillNo = VerifyBarCodeUtils.getWaybillNo(data);
			if (mScanTrayWaybillNoSet.contains(scanWaybillNo)) {
				//查询已存在的运单
				TaskTrayWaybill dispatchWaybill = mScanTrayWaybillMap.get(scanWaybillNo);
				if (dispatchWaybill == null || dispatchWaybill.getScannedNumber() <= 0) {
					// Waybills in the shared problem list are refused before any request.
					if (BusinessArrayList.mUnloadProblemWaybillList.contains(scanWaybillNo)) {
						isScan = true;
						soundToastError(String.format("%s运单已删除，请确认运单信息", scanWaybillNo));
						return;
					}
					// 查询子运单信息及运单路由信息
					queryWaybillAndRouteInfo(scanNo, data);
				} else {
					checkWaybill(dispatchWaybill, scanNo, data);
				}
			} else {
				if (BusinessArrayList.mUnloadProblemWaybillList.contains(scanWaybillNo)) {
					isScan = true;
					soundToastError(String.format("%s运单已删除，请确认运单信息", scanWaybillNo));
					return;
				}
				// 查询子运单信息及运单路由信息
				queryWaybillAndRouteInfo(scanNo, data);
			}
		}
	}

	/**
	 * Checks a waybill against the tray before the prior-station step: it must have a number and
	 * must not be the return product type. When the tray has a temperature it must match, and when
	 * a station is set the destination must match. Failures show a dialog under mToastReq.
	 */
	private void checkWaybill(TaskTrayWaybill dispatchWaybill, String waybillSubNo, String data) {
		if (dispatchWaybill == null || TextUtils.isEmpty(dispatchWaybill.getWaybillNo())) {
			isScan = true;
			soundToastError("未查询到此单信息,请确认单号是否是远帆物流子单号");
			return;
		}
		if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(dispatchWaybill.getProductTypeCode())) {
			isScan = true;
			soundToastError("回单不可集入物资");
			return;
		}
		if (mCurrentTrayInfo != null) {
			// 校验温层
			String trayTemp = mCurrentTrayInfo.getTemperatureRangeCode();
			String scanTemp = dispatchWaybill.getTemperatureRangeCode();
			// A tray without a temperature yet accepts any temperature; the first upload then
			// gives the tray its temperature.
			if (!TextUtils.isEmpty(trayTemp)) {
				if (!RegexTool.isSameTemperature(trayTemp, scanTemp)) {
					soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
					CustomDialog.showDialogDiyMessage("温层不一致：子单温层与当前温层不一致；无法加入", getString(R.string.rational_btn),
							this, mToastReq);
					return;
				}
			}
			// 校验目的站或者循环物资关联站
			if (mMethodSite != null) {
				String orgCode = mMethodSite.getOrgCode();
				boolean isMatching = true;
				if (!TextUtils.isEmpty(orgCode)) {
					// Center method: the station code must appear in the waybill's next-route
					// list.
					if (mCenterMethodType) {
						//中心分拣
						if (!WaybillUtils.isNextRouteOrgExist(orgCode, dispatchWaybill.getNextRouteList())) {
							isMatching = false;
						}
					} else {
						//非中心轻处理；与终到站进行比对
						String cycMaterialsOrgCode = RegexTool.isCycleMaterials(mCurrentTrayInfo.getTrayNo()) ? dispatchWaybill.getEndOrgCode() : dispatchWaybill.getNextOrgCode();
						if (!orgCode.equals(cycMaterialsOrgCode)) {
							isMatching = false;
						}
					}
				} else {
					//目的站无编码，视为不一致
					isMatching = false;
				}
				if (!isMatching) {
					String orgName = mMethodSite.getOrgName();
					String tip;
					tip = "目的站不一致：子单目的站并非[%s]，无法加入";
					soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
					CustomDialog.showDialogDiyMessage(String.format(tip, orgName),
							getString(R.string.rational_btn), this, mToastReq);
					return;
				}
			}
		}
		//查询调度单号
		TaskDispatchHewb dispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchInfoList, waybillSubNo);
		if (dispatchHewb != null) {
			dispatchWaybill.setDispatchNo(dispatchHewb.getDispatchNo());
		}
		//再包信息
		queryWaybillSubPrevious(waybillSubNo, data, dispatchWaybill);
	}

	/**
	 * Any result other than OK just re-enables scanning. For repeals, the returned list removes
	 * subs from rows and lists, and rows left without subs are dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			isScan = true;
			return;
		}
		if (requestCode == mTrayMergeManagerReq) {
			backFinish();
		} else if (requestCode == mStationRequestCode) {
			setTrayDestinationStation((PdaSite) data.getSerializableExtra("pdaSite"));
		} else if (requestCode == mRepealScan) {
			if (data == null)
				return;
			// Sorting-line repeal: each repealed sub is removed from its parent row's sub list and
			// from the row's chute record list, then from the map and both lists.
			if (data.hasExtra("repeal_scan_sorting")) {//分拣线撤销扫描
				List<String> scanSortingRepealList = (List<String>) data.getSerializableExtra("repeal_scan_sorting");
				//更新托盘返回数据
				if (scanSortingRepealList != null && !scanSortingRepealList.isEmpty()) {
					//从数据集合删除数据
					for (String subWaybillNo : scanSortingRepealList) {
						//移除运单子单
						String waybillNo = mTraySubWaybillMap.get(subWaybillNo);
						if (!TextUtils.isEmpty(waybillNo) && mShowTrayWaybillMap.containsKey(waybillNo)) {
							TaskTrayWaybill hewbInfo = mShowTrayWaybillMap.get(waybillNo);
							if (hewbInfo == null) {
								continue;
							}
							List<String> itemSubWaybillList = hewbInfo.getSubWaybillNoList();
							if (itemSubWaybillList == null || itemSubWaybillList.isEmpty()) {
								continue;
							}
							itemSubWaybillList.remove(subWaybillNo);

							List<AssScanRecordSub> waybillList = hewbInfo.getWaybillList();
							if (waybillList == null || waybillList.isEmpty()) {
								continue;
							}
							AssScanRecordSub recordSub = null;
							for (AssScanRecordSub sub : waybillList) {
								if (sub == null || TextUtils.isEmpty(sub.getSubWaybillNo())) {
									continue;
								}
								if (sub.getSubWaybillNo().equals(subWaybillNo)) {
									recordSub = sub;
									break;
								}
							}
							if (recordSub != null) {
								waybillList.remove(recordSub);
							}
						}
						mTraySubWaybillMap.remove(subWaybillNo);
						mScanTraySubWaybillList.remove(subWaybillNo);
						mTrayWaybillSubList.remove(subWaybillNo);
					}
					//移除物资子单数量为0的运单
					List<TaskTrayWaybill> existTrayWaybillList = new ArrayList<>();
					List<TaskTrayWaybill> notExistTrayWaybillList = new ArrayList<>();

					for (TaskTrayWaybill wayBill : mShowTrayWaybillList) {
						if (wayBill == null) {
							continue;
						}
						List<String> wayBillNoList = wayBill.getSubWaybillNoList();
						if (wayBillNoList == null || wayBillNoList.isEmpty()) {
							existTrayWaybillList.add(wayBill);
						}

						List<AssScanRecordSub> waybillList = wayBill.getWaybillList();
						if (waybillList == null || waybillList.isEmpty()) {
							notExistTrayWaybillList.add(wayBill);
						}
					}
					if (!existTrayWaybillList.isEmpty()) {
						for (TaskTrayWaybill trayWaybill : existTrayWaybillList) {
							mShowTrayWaybillList.remove(trayWaybill);
							if (trayWaybill == null) {
								continue;
							}
							String wayBill = trayWaybill.getWaybillNo();
							mScanTrayWaybillMap.remove(wayBill);
							mScanTrayWaybillNoSet.remove(wayBill);
							mShowTrayWaybillMap.remove(wayBill);
						}
					}
					if (!notExistTrayWaybillList.isEmpty()) {
						for (TaskTrayWaybill trayWaybill : notExistTrayWaybillList) {
							String wayBill = trayWaybill.getWaybillNo();
							mScanTrayWaybillMap.remove(wayBill);
							mScanTrayWaybillNoSet.remove(wayBill);
						}
					}

					// When no rows remain, the tray's temperature and next station are cleared, so
					// the next scan can set them again. The method returns to center with no
					// station.
					if (mShowTrayWaybillList == null || mShowTrayWaybillList.isEmpty()) {
						if (mCurrentTrayInfo != null) {
							mCurrentTrayInfo.setTemperatureRangeName("");
							mCurrentTrayInfo.setTemperatureRangeCode("");
							mCurrentTrayInfo.setNextOrgName("");
							mCurrentTrayInfo.setNextOrgCode("");
							setBindType(true);
							setTrayDestinationStation(null);
						}
					}
					if (mScanTrayWaybillNoSet.isEmpty()) {
						initSortingLine();
					}
					statsScanPiece();
				}
			} else {//撤销扫描
				// Normal repeal: the parent waybill is resolved from the barcode, or through the
				// local tables when the barcode is not a shown waybill's. For example, a scanned
				// package task code P whose row holds sub S of waybill W removes S from W's row.
				List<String> scanRepealList = (List<String>) data.getSerializableExtra("repealScan");
				List<String> existList = new ArrayList<>();
				if (scanRepealList != null && !scanRepealList.isEmpty()) {
					mScanTraySubWaybillList.removeAll(scanRepealList);
					String waybillNo;
					String subWaybillNo;
					TaskDispatchHewb dispatchValue = null;
					for (String scanBillNo : scanRepealList) {
						subWaybillNo = scanBillNo;
						waybillNo = VerifyBarCodeUtils.getWaybillNo(scanBillNo);
						if (!mShowTrayWaybillMap.containsKey(waybillNo)) {
							dispatchValue = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchInfoList, scanBillNo);
							if (dispatchValue != null) {
								String packageNo = dispatchValue.getPackageTaskNo();
								String hewbSubWaybillNo = dispatchValue.getSubWaybillNo();
								if (!TextUtils.isEmpty(packageNo)) {
									if (packageNo.equals(scanBillNo)) {
										if (!TextUtils.isEmpty(hewbSubWaybillNo)) {
											subWaybillNo = hewbSubWaybillNo;
										}
									}
								}
								waybillNo = dispatchValue.getWaybillNo();
							}
						}
						//数量减少
						TaskTrayWaybill hewbInfo = mShowTrayWaybillMap.get(waybillNo);
						if (hewbInfo != null) {
							List<String> itemSubWaybillList = hewbInfo.getSubWaybillNoList();
							if (itemSubWaybillList != null && !itemSubWaybillList.isEmpty()) {
								itemSubWaybillList.remove(subWaybillNo);
							}
						}
						// The scanned count is read from the local tables once per waybill,
						// however many of its subs were repealed.
						if (!existList.contains(waybillNo)) {
							existList.add(waybillNo);
							int scanCount = PdaTaskDispatchPlanWaybillScanDB.queryWaybillScanByTaskDispatchPlan(mDispatchInfoList, waybillNo);
							//存在更新展示数量
							if (hewbInfo != null) {
								hewbInfo.setScannedNumber(scanCount);
							}
						}
					}
				}
				// The set of scanned waybills is rebuilt from the remaining session scans,
				// resolving package codes through the local tables in the same way.
				mScanTrayWaybillNoSet.clear();
				List<String> scanTrayBillNoList = getAddBindTray();
				for (String scanBillNo : scanTrayBillNoList) {
					String waybillNo = VerifyBarCodeUtils.getWaybillNo(scanBillNo);
					if (!mShowTrayWaybillMap.containsKey(waybillNo)) {
						TaskDispatchHewb dispatchValue = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchInfoList, scanBillNo);
						if (dispatchValue != null) {
							waybillNo = dispatchValue.getWaybillNo();
						}
					}
					mScanTrayWaybillNoSet.add(waybillNo);
				}
				//移除物资子单数量为0的运单
				List<TaskTrayWaybill> existWaybillList = new ArrayList<>();
				for (TaskTrayWaybill trayWaybill : mShowTrayWaybillList) {
					List<String> itemSubWaybillList = trayWaybill.getSubWaybillNoList();
					if (itemSubWaybillList == null || itemSubWaybillList.isEmpty()) {
						existWaybillList.add(trayWaybill);
					}
				}
				mShowTrayWaybillList.removeAll(existWaybillList);
				//重建展示运单索引
				mShowTrayWaybillMap.clear();
				for (TaskTrayWaybill trayWaybill : mShowTrayWaybillList) {
					mShowTrayWaybillMap.put(trayWaybill.getWaybillNo(), trayWaybill);
				}

				if (mShowTrayWaybillList == null || mShowTrayWaybillList.isEmpty()) {
					if (mCurrentTrayInfo != null) {
						mCurrentTrayInfo.setTemperatureRangeName("");
						mCurrentTrayInfo.setTemperatureRangeCode("");
						mCurrentTrayInfo.setNextOrgName("");
						mCurrentTrayInfo.setNextOrgCode("");
						setBindType(true);
						setTrayDestinationStation(null);
					}
				}
				if (mScanTrayWaybillNoSet.isEmpty()) {
					initSortingLine();
				}
				statsScanPiece();
			}
		}
	}

	/**
	 * Asks before replacing an existing tray number. Confirming leads to showCreateMaterials
	 * through dialogOnclick; cancelling only re-enables scanning.
	 */
	private void checkTempTrayNo() {
		String trayNo = String.valueOf(mTrayNoEt.getText()).trim();
		if (!TextUtils.isEmpty(trayNo)) {
			isScan = false;
			//已存在物资编码，确认是否切换
			CustomDialog.showDialogDiyTwoMessage(String.format("当前已存在物资编码[%s]是否切换物资编码?", trayNo),
					getString(R.string.confirm), getString(R.string.cancel), this, mCreateTempTrayNo);
			return;
		}
		isScan = false;
		showCreateMaterials();
	}

	/**
	 * 撤销扫描信息
	 */
	private void repealScan() {

		// Only subs scanned during this session can be repealed; subs loaded with the tray are not
		// offered. The current tray model travels as the trayNo extra, and the result comes back
		// under mRepealScan.
		if (mTrayWaybillSubList == null || mTrayWaybillSubList.size() == 0) {
			soundToastError("暂无需撤销扫描子单信息");
			return;
		}

		List<String> addBindTray = getAddBindTray();

		if (addBindTray.isEmpty()) {
			soundToastError("暂无需撤销扫描子单信息");
			return;
		}

		Intent intent = new Intent(this, TrayRepealWaybillScanActivity.class);
		intent.putExtra("scanType", mScanType);
		intent.putExtra("trayNo", mCurrentTrayInfo);
		if (null != mDispatchInfoList) {
			intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
			intent.putExtra("source", (Serializable) addBindTray);
		}
		intent.putExtra("dispatch_sorting_line", isSortingLine);
		// The result returns under request code mRepealScan.
		startActivityForResult(intent, mRepealScan);
	}

	/**
	 * 当前可撤销扫描的数据
	 */
	private List<String> getAddBindTray() {
		// Returns the session list itself, not a copy, so callers see later changes to it.
		return mScanTraySubWaybillList;
	}

	/**
	 * Submitting needs a tray and at least one sub on it; confirming only closes the screen.
	 */
	private void checkSubmitBind() {
		if (mCurrentTrayInfo == null || TextUtils.isEmpty(mCurrentTrayInfo.getTrayNo())) {
			soundToastError("请扫描或输入物资码");
			return;
		}
		if (mTrayWaybillSubList == null || mTrayWaybillSubList.size() == 0) {
			soundToastError("请扫描或输入需集货子单号");
			return;
		}
		isScan = false;
		CustomDialog.showDialogDiyTwoMessage(String.format("确认物资%s集货完成？", mCurrentTrayInfo.getTrayNo()), getString(R.string.confirm),
				getString(R.string.cancel), this, mBindTrayReq);
	}

	/**
	 * 跳转到漏扫界面
	 */
	public void missScan() {

		// Opens the missed-scan screen for the same plans; no result is expected.
		Intent intent = new Intent(this, TaskMissScanActivity.class);
		intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
		intent.putExtra("scanType", 23);
		startActivity(intent);
	}

	/**
	 * 校验物资码
	 */
	private void checkTrayNo() {
		// Validates the typed tray number. A different tray while one is loaded asks to switch
		// with code 10, which is mQueryTrayInfo; otherwise the tray is loaded in full.
		String trayNo = String.valueOf(mTrayNoEt.getText()).trim();
		if (!RegexTool.isTray(trayNo)) {
			soundToastError("请扫描或输入正确的物资码");
			return;
		}
		if (mCurrentTrayInfo != null && !TextUtils.isEmpty(mCurrentTrayInfo.getTrayNo())
				&& !trayNo.equals(mCurrentTrayInfo.getTrayNo())) {
			isScan = false;
			CustomDialog.showDialogDiyTwoMessage(
					String.format("已扫描物资：%s，是否需要更换物资:%s", mCurrentTrayInfo.getTrayNo(), trayNo),
					getString(R.string.confirm), getString(R.string.cancel), this, 10, trayNo);
			return;
		}
		if (mCurrentTrayInfo != null && mTrayWaybillSubList.size() != 0 && !trayNo.equals(mCurrentTrayInfo.getTrayNo())) {
			queryTrayInfo(trayNo, true, null, null);
		} else {
			queryTrayInfoTaskDispatch(trayNo, true, 1);
		}
	}

	/**
	 * @param isBag true 创建集包临时码 false 创建物资临时码
	 */
	private void getCreateTempTrayNo(boolean isBag) {
		// Requests one new temporary code, either bag or tray, for this org. On success the screen
		// is reset and a new empty tray model holding only that code is created, so the first sub
		// uploaded sets its temperature and destination.
		String jsonParam;
		try {
			isScan = false;
			showProgressDialog(getString(R.string.query_data_title));
			MaterialTempReq req = new MaterialTempReq();
			req.setNum(1);
			req.setOrgCode(mOrgCode);
			req.setOrgName(mOrgName);
			if (isBag) {
				req.setMaterialCode(MaterialEnum.TEMP_BAG.getCode());
			} else {
				req.setMaterialCode(MaterialEnum.TEMP_TRAY.getCode());
			}
			jsonParam = JsonUtils.toJson(req);
		} catch (Exception e) {
			Log.e(String.format("TrayUnloadWaybillScanActivity " + "获取临时物资码信息异常:%s",
					ExceptionMessageUtils.errorTrackSpace(e)));
			isScan = true;
			return;
		}
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.createMaterial, jsonParam, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String jsonStr) {
				try {
					Gson gsons = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					Type type = new TypeToken<ResponseBaseEntity<List<String>>>() {
					}.getType();
					ResponseBaseEntity<List<String>> response = gsons.fromJson(jsonStr, type);
					if (response.isSuccess()) {
						List<String> trayNoList = response.getResult();
						resetTray();
						if (mCurrentTrayInfo == null) {
							mCurrentTrayInfo = new TrayInfoModel();
						}
						// One code was requested, so the first element of the returned list is
						// used.
						String trayNo = trayNoList.get(0);
						mCurrentTrayInfo.setTrayNo(trayNo);
						mTrayNoEt.setText(trayNo);
						soundSucceed();

					} else {
						String msg = response.getMsg();
						if (msg == null || msg.length() == 0) {
							msg = jsonStr;
						}
						soundToastError(msg);
					}
				} catch (Exception e) {
					Log.e(String.format("TrayUnloadWaybillScanActivity " + "获取临时物资码信息异常，数据解析失败:%s",
							ExceptionMessageUtils.errorTrackSpace(e)));
					soundToastError("系统异常，请重试或联系管理员");
				} finally {
					hideProgressDialog();
					isScan = true;
				}
			}
		});
	}

	/**
	 * 查询物资信息
	 */
	private void queryTrayInfo(String scanData, final boolean isTray, final TaskTrayWaybill waybillModel, final String data) {
		// Has three modes. isTray true looks up a tray by number. isTray false with no waybill is
		// the goods-area store and also looks up by tray number. isTray false with a waybill looks
		// up which tray holds that sub-waybill.
		String jsonParam;
		try {
			isScan = false;
			showProgressDialog(getString(R.string.query_data_title));
			QueryTrayInfoPageReq req = new QueryTrayInfoPageReq();
			if (!isTray && waybillModel == null) {
				req.setTrayNo(scanData);
			} else {
				if (isTray) {
					req.setTrayNo(scanData);
				} else {
					req.setHewbNo(scanData);
				}
			}

			req.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());

			req.setOrgCode(mOrgCode);
			req.setOrgName(mOrgName);
			// The flag is sent only when a tray is already loaded.
			if (mCurrentTrayInfo != null) {
				req.setFlag(true);
			}
			req.setPageFlag(true);
			req.setPageSize(mPageSize);
			req.setPageIndex(1);
			jsonParam = JsonUtils.toJson(req);
		} catch (Exception e) {
			hideProgressDialog();
			Log.e(String.format("TrayUnloadWaybillScanActivity " + "查询物资信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
			isScan = true;
			return;
		}
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, jsonParam, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String jsonStr) {
				try {
					hideProgressDialog();

					ResponseBaseEntity<TrayInfoModel> response = GsonUtils.fromJson(jsonStr, mTrayInfoTypeToken);
					if (response.isSuccess()) {
						TrayInfoModel trayInfo = response.getResult();
						// No tray found. In the sub-waybill mode this means the sub is free, so it
						// is uploaded once the tray field is filled; in the other modes it is an
						// error.
						if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo())) {
							if (isTray) {
								soundToastError(String.format("暂无查询到%s物资信息", scanData));
								isScan = true;
							} else {
								if (waybillModel == null) {
									soundToastError(String.format("暂无查询到%s物资信息", scanData));
									isScan = true;
									return;
								}
								if (TextUtils.isEmpty(mTrayNoEt.getText().toString())) {
									soundToastError("请先扫描物资码");
									isScan = true;
								} else {
									uploadScanSubWaybill(waybillModel, scanData, data);
								}
							}
							return;
						}
						String trayNo = trayInfo.getTrayNo();
						int state = trayInfo.getState();
						String allowOrgCode = trayInfo.getOrgCode();
						// Trays bound to waybills only, and unused cycle-material trays, must
						// belong to an org this PDA may use, as judged by RegexTool.isCanUsedTray.
						if ((RegexTool.isTrayOnlyBindWaybill(trayNo) || (RegexTool.isCycleMaterials(trayNo)
								&& state == TrayStateEnum.UNUSED.getValue()))
								&& !RegexTool.isCanUsedTray(allowOrgCode, mOrgCode)) {
							CustomDialog.showDialogDiyMessage(
									isTray ? String.format("物资[%s]和PDA所属机构不一致,无法扫描", trayNo)
											: String.format("子单[%s]在物资[%s]和PDA所属机构不一致,无法扫描。", scanData, trayNo),
									getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, mTrayOrganReq);
							soundError();
							return;
						}
						// A tray in use or in transit at another org cannot be scanned. When the
						// sub sits in such a tray, the user is offered to unbind it with
						// mUnBindTray.
						if (!RegexTool.isCanUsedTrayByOrg(trayInfo.getCurrentOrgCode(), mOrgCode)
								&& (state == TrayStateEnum.IN_USE.getValue() || state == TrayStateEnum.TURING.getValue())) {
							if (isTray) {
								isScan = true;
								soundToastError(String.format("[%s]物资不在当前机构,无法扫描", trayInfo.getTrayNo()));
							} else {
								soundError();
								CustomDialog.showDialogDiyTwoMessage(
										String.format("子单[%s]在物资[%s]内，请先解绑再集货。", scanData, trayInfo.getTrayNo()),
										"拆绑", "返回", TrayUnloadWaybillScanActivity.this, mUnBindTray, trayInfo);
							}
							return;
						}

						// Tray and sub-waybill lookups continue in trayInfo; the goods-area lookup
						// continues in trayMoveInStock.
						if (isTray || waybillModel != null) {
							trayInfo(isTray, trayInfo, scanData, waybillModel, data);
						} else {
							trayMoveInStock(trayInfo, data);
						}
					} else {
						String msg = response.getMsg();
						if (msg == null || msg.length() == 0) {
							msg = jsonStr;
						}
						soundToastError(msg);
						isScan = true;
					}
				} catch (Exception e) {
					hideProgressDialog();
					Log.e(String.format("TrayUnloadWaybillScanActivity " + "查询物资信息，数据解析失败:%s",
							ExceptionMessageUtils.errorTrackSpace(e)));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}

	/**
	 * 上传扫描的子单信息
	 */
	private void uploadScanSubWaybill(final TaskTrayWaybill waybillModel, String subWaybillNo, String data) {

		// With a station set, the upload goes ahead. Otherwise a station is derived from the
		// waybill. Cycle trays on center take the first next route, or fall back to the next org
		// with site binding; cycle trays on site take the next org. Other trays take the first
		// next route with center, or the next org with site.
		if (mMethodSite != null) {
			uploadDispatchTray(waybillModel, subWaybillNo, data);
			return;
		}
		List<PdaSite> methodSiteList;

		if (RegexTool.isCycleMaterials(mCurrentTrayInfo.getTrayNo())) {
			if (mCenterMethodType) {
				methodSiteList = waybillModel.getNextRouteList();
				if (methodSiteList == null) {
					methodSiteList = new ArrayList<>();
				}
				if (methodSiteList.isEmpty()) {
					setBindType(false);
					String orgName = waybillModel.getNextOrgName();
					String orgCode = waybillModel.getNextOrgCode();
					PdaSite pdaSite = new PdaSite();
					pdaSite.setOrgName(orgName);
					pdaSite.setOrgCode(orgCode);
					methodSiteList.add(pdaSite);
				}
			} else {
				methodSiteList = new ArrayList<>();
				String orgName = waybillModel.getNextOrgName();
				String orgCode = waybillModel.getNextOrgCode();
				PdaSite pdaSite = new PdaSite();
				pdaSite.setOrgName(orgName);
				pdaSite.setOrgCode(orgCode);
				methodSiteList.add(pdaSite);
				setBindType(false);
			}
		} else {
			methodSiteList = new ArrayList<>();
			List<PdaSite> siteList = waybillModel.getNextRouteList();
			PdaSite pdaSite;
			if (siteList == null || siteList.isEmpty()) {
				setBindType(false);
				String orgName = waybillModel.getNextOrgName();
				String orgCode = waybillModel.getNextOrgCode();
				pdaSite = new PdaSite();
				pdaSite.setOrgName(orgName);
				pdaSite.setOrgCode(orgCode);
			} else {
				pdaSite = siteList.get(0);//取转运的第一个
				setBindType(true);
			}
			methodSiteList.add(pdaSite);
		}

		if (methodSiteList.size() == 0) {
			soundToastError("运单列表中无目的网点，不可进行切换集货方式");
			isScan = true;
			return;
		}
		// The local name shadows the field; setTrayDestinationStation stores the chosen site into
		// the field.
		PdaSite mMethodSite = methodSiteList.get(0);
		setTrayDestinationStation(mMethodSite);

		uploadDispatchTray(waybillModel, subWaybillNo, data);

	}

    /**
     * 进行查询托盘包含的运单物资任务调度流程
     * @param scanData     托盘码
     * @param isTray       是否为托盘
     * @param pageIndex    页码
     */
    private void queryTrayInfoTaskDispatch(String scanData, boolean isTray, int pageIndex){
        // Loads page 1 of a tray's contents. resetTray runs first, so earlier state is gone even
        // if the request then fails.
        String requestJson;
        try {
            this.isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            Log.i("TrayUnloadWaybillScanActivity 进行查询物资信息开始下载");
            resetTray();
            //查询运单的Tray申请对象
            TrayUnloadReq trayWaybillReq = new TrayUnloadReq();
            trayWaybillReq.setTrayNo(scanData);
            trayWaybillReq.setCurrentOrgCode(this.mOrgCode);
            trayWaybillReq.setPageFlag(true);
            trayWaybillReq.setPageIndex(pageIndex);
            trayWaybillReq.setPageSize(this.mPageSize);
            requestJson = JsonUtils.toJson(trayWaybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询物资信息%s 异常:%s", scanData, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        //进行请求查询物资信息
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayWaybillByTrayNo,
                requestJson,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        TrayUnloadWaybillScanActivity.this.hideProgressDialog();
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            TrayUnloadWaybillScanActivity.this.hideProgressDialog();
                            //将请求结果转化为ResponseBaseEntity实体
                            ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoTypeToken);
                            // isScan is restored before the branches, and a branch clears it again
                            // when it opens a dialog or starts paging.
                            isScan = true;
                            if (responseBaseEntity.isSuccess()) {
                                TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                                if (trayInfoModel != null) {
                                    String trayNo = trayInfoModel.getTrayNo();

                                    //轻循环或循环物资 且所属机构不为空  则判断机构是否能用,不可用则不可以作业
                                    if((RegexTool.isTrayOnlyBindWaybill(trayNo) || RegexTool.isCycleMaterials(trayNo))
                                            && !TextUtils.isEmpty(trayInfoModel.getOrgCode())
                                    ){
                                        if (!RegexTool.isCanUsedTray(trayInfoModel.getOrgCode(), mOrgCode)) {
                                            isScan = false;
                                            CustomDialog.showDialogDiyMessage(String.format("%s物资和PDA所属机构不一致,无法扫描", trayInfoModel.getTrayNo()),
                                                    TrayUnloadWaybillScanActivity.this.getString(R.string.rational_btn),
                                                    TrayUnloadWaybillScanActivity.this, mTrayOrganReq);
                                            soundError();
                                            return;
                                        }

                                    }

                                    int state = trayInfoModel.getState();
                                    // An in-use tray becomes the current tray, its rows and subs
                                    // are loaded, and the destination is taken from its end org,
                                    // or from its next org when the end org is empty. The method
                                    // comes from its bind type and that station name.
                                    if (state == TrayStateEnum.IN_USE.getValue()) {
                                        mCurrentTrayInfo = trayInfoModel;
                                        List<TaskTrayWaybill> itemList = trayInfoModel.getItems();
                                        if (itemList != null && !itemList.isEmpty()) {
                                            mShowTrayWaybillList.addAll(itemList);
                                            for (TaskTrayWaybill wayBill : itemList) {
                                                if (wayBill.getSubWaybillNoList() != null) {
                                                    mTrayWaybillSubList.addAll(wayBill.getSubWaybillNoList());
                                                }
                                                mShowTrayWaybillMap.put(wayBill.getWaybillNo(), wayBill);
                                            }
                                        }
                                        String currentTrayNo = mCurrentTrayInfo.getTrayNo();
                                        if (!TextUtils.isEmpty(currentTrayNo)) {
                                            mTrayNoEt.setText(currentTrayNo);
                                        }
                                        String orgCode = mCurrentTrayInfo.getEndOrgCode();
                                        String orgName = mCurrentTrayInfo.getEndOrgName();
                                        if (TextUtils.isEmpty(orgCode)) {
                                            orgCode = mCurrentTrayInfo.getNextOrgCode();
                                            orgName = mCurrentTrayInfo.getNextOrgName();
                                        }

                                        PdaSite site = null;
                                        if (!TextUtils.isEmpty(orgCode)) {
                                            site = new PdaSite();
                                            site.setOrgCode(orgCode);
                                            site.setOrgName(orgName);
                                        }
                                        setTrayDestinationStation(site);
                                        boolean methodType = WaybillUtils.getBindType(TrayUnloadWaybillScanActivity.this.mCurrentTrayInfo.getBindType(), orgName);
                                        setBindType(methodType);

                                        // A total above the page size hands the rest to the batch
                                        // loader; for example, a total of 250 with 100 per page
                                        // leads the batch loader to fetch pages 2 and 3.
                                        int totalCount = mCurrentTrayInfo.getTotalCount();
                                        if(totalCount > mPageSize){
                                            isScan = false;
                                            //需要分页
                                            queryTrayInfoTaskDispatchBatch(scanData, isTray, totalCount);
                                        }else {
                                            //无需分页
                                            soundSucceed();
                                            statsScanPiece();
                                        }
                                    } else if (state == TrayStateEnum.UNUSED.getValue()) {
                                        // 如果是可用的托盘，则按照托盘处理
                                        mCurrentTrayInfo = new TrayInfoModel();
                                        mCurrentTrayInfo.setBindType(2);
                                        mCurrentTrayInfo.setTrayNo(scanData);
                                        String currentTrayNo = mCurrentTrayInfo.getTrayNo();
                                        if (!TextUtils.isEmpty(currentTrayNo)) {
                                            mTrayNoEt.setText(currentTrayNo);
                                        }
                                        //判断当前托盘目的地
                                        String orgCode = mCurrentTrayInfo.getEndOrgCode();
                                        String orgName = mCurrentTrayInfo.getEndOrgName();
                                        if (TextUtils.isEmpty(orgCode)) {
                                            orgCode = mCurrentTrayInfo.getNextOrgCode();
                                            orgName = mCurrentTrayInfo.getNextOrgName();
                                        }
                                        PdaSite site = null;
                                        if (!TextUtils.isEmpty(orgCode)) {
                                            site = new PdaSite();
                                            site.setOrgCode(orgCode);
                                            site.setOrgName(orgName);
                                        }
                                        setTrayDestinationStation(site);
                                        boolean methodType = WaybillUtils.getBindType(TrayUnloadWaybillScanActivity.this.mCurrentTrayInfo.getBindType(), orgName);
                                        setBindType(methodType);

                                        int totalCount = mCurrentTrayInfo.getTotalCount();
                                        if(totalCount > mPageSize){
                                            isScan = false;
                                            //需要分页
                                            queryTrayInfoTaskDispatchBatch(scanData, isTray, totalCount);
                                        }else {
                                            //无需分页
                                            soundSucceed();
                                            statsScanPiece();
                                        }

                                    } else {
                                        // Trays in any other state are refused.
                                        soundToastError(String.format("%s物资状态%s,不可进行集货操作",
                                                trayNo,
                                                TrayStateEnum.getStateName(state)));
                                        isScan = true;
                                    }
                                } else {
                                    soundToastError(String.format("暂无查询到%s物资信息,不可进行集货操作",
                                            scanData));
                                    isScan = true;
                                }
                            } else {
                                // isScan was already restored above, so an error reply only shows
                                // its message, or the raw body when the message is empty.
                                String errorMsg = responseBaseEntity.getMsg();
                                errorMsg = errorMsg == null || errorMsg.length() == 0 ? response : errorMsg;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询物资信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                }
        );
    }

    /**
     * 查询托盘批次方式
     * @param scanData     托盘码
     * @param isTray       是否为托盘
     * @param totalCount   运单总数
     */
    private void queryTrayInfoTaskDispatchBatch(String scanData, boolean isTray,int totalCount){
        // Fetches pages 2 to pageCount in parallel on the shared pool, from a separate thread that
        // waits on a latch. With 250 items and 100 per page, pageCount is 3, the latch starts at
        // 2, and pages 2 and 3 are requested.
        showProgressDialog(getString(R.string.query_data_title));
        mDownloadTrayFailed = false;
        this.isScan = false;

        final int pageCount = DecimalUtil.divideCeiling(totalCount, mPageSize);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch 下载开始 ");
                final CountDownLatch latch = new CountDownLatch(pageCount - 1);
                ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
                final String queryTrayWaybillByTrayNo = Common.queryTrayWaybillByTrayNo;
                //第一页已查询，从第二页开始并行下载
                for (int i = 1; i < pageCount; i++) {
                    final int pageNo = i + 1;
                    threadPoolManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Once a page has failed, later tasks skip their request but still
                            // count down, so the waiting thread is not held up.
                            if (mDownloadTrayFailed) {
                                latch.countDown();
                                return;
                            }
                            String body = null;
                            try {
                                //查询运单的Tray申请对象
                                TrayUnloadReq trayWaybillReq = new TrayUnloadReq();
                                trayWaybillReq.setTrayNo(scanData);
                                trayWaybillReq.setCurrentOrgCode(mOrgCode);
                                trayWaybillReq.setPageFlag(true);
                                trayWaybillReq.setPageIndex(pageNo);
                                trayWaybillReq.setPageSize(mPageSize);
                                body = JsonUtils.toJson(trayWaybillReq);
                            } catch (Exception e) {
                                latch.countDown();
                                mDownloadTrayFailed = true;
                                Log.e(String.format("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch" +
                                        "进行查询物资信息%s 异常:%s", scanData, ExceptionMessageUtils.errorTrackSpace(e)));
                                return;
                            }

                            OkHttpUtils.getInstance().doPostForJsonSync(TrayUnloadWaybillScanActivity.this, queryTrayWaybillByTrayNo, body, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException e) {
                                    latch.countDown();
                                    mDownloadTrayFailed = true;
                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The return inside try still runs the finally block, so a
                                        // page that finishes after a failure counts down exactly
                                        // once.
                                        if (mDownloadTrayFailed) {
                                            return;
                                        }
                                        //将请求结果转化为ResponseBaseEntity实体
                                        ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoTypeToken);
                                        if (responseBaseEntity.isSuccess()) {
                                            List<TaskTrayWaybill> itemList = responseBaseEntity.getResult().getItems();
                                            if (itemList != null && !itemList.isEmpty()) {
                                                // The lock on the activity keeps concurrent pages
                                                // from interleaving their appends. Row order across
                                                // pages follows completion, not page number.
                                                synchronized (TrayUnloadWaybillScanActivity.this) {
                                                    mShowTrayWaybillList.addAll(itemList);
                                                    for (TaskTrayWaybill wayBill : itemList) {
                                                        if (wayBill.getSubWaybillNoList() != null) {
                                                            mTrayWaybillSubList.addAll(wayBill.getSubWaybillNoList());
                                                        }
                                                        mShowTrayWaybillMap.put(wayBill.getWaybillNo(), wayBill);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        mDownloadTrayFailed = true;
                                        Log.e(String.format("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch 进行查询物资信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                                    } finally {
                                        latch.countDown();
                                    }
                                }
                            });

                        }
                    });
                }
                try {
                    // Waits at most ten minutes for all pages, then decides from the failure flag.
                    latch.await(10, TimeUnit.MINUTES);
                    // statsScanPiece posts itself to the UI thread; the success sound and isScan
                    // are set there as well.
                    if (!mDownloadTrayFailed) {
                        //统计扫描件数
                        statsScanPiece();
                        TrayUnloadWaybillScanActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //恢复进行扫描的标志位
                                TrayUnloadWaybillScanActivity.this.soundSucceed();
                                isScan = true;
                            }
                        });

                    } else {
                        //下载失败
                        TrayUnloadWaybillScanActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TrayUnloadWaybillScanActivity.this.hideProgressDialog();
                                String notice = String.format("查询%s所在托盘信息失败", scanData);
                                CustomDialog.showDialogDiyMessage(isTray ? String.format("查询%s托盘信息失败", scanData) : notice, TrayUnloadWaybillScanActivity.this.getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, DIALOG_REQUEST_NO);
                                soundError();
                                mDownloadTrayFailed = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch 进行查询物资信息：%s 异常信息：%s", scanData, ExceptionMessageUtils.errorTrackSpace(e)));
                } finally {
                    Log.i("TrayUnloadWaybillScanActivity$queryTrayInfoTaskDispatchBatch 下载结束 ");
                    TrayUnloadWaybillScanActivity.this.hideProgressDialog();
                }
            }
        }).start();
    }

    /**
     * 查询运单信息以及路由
     */
    private void queryWaybillAndRouteInfo(String waybillNo, String scanData) {

        // The first argument is the decrypted sub number and the second is the raw scan. The
        // request skips the waybill-existence check and stock data.
        String params;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq waybillReq = new TaskWaybillReq();
            waybillReq.setCurrentOrgCode(mOrgCode);
            waybillReq.setEwbNo(waybillNo);
            waybillReq.setShowStock(false);
            //是否需要运单存在校验
            waybillReq.setWaybillExistCheckFlag(false);
            params = JsonUtils.toJson(waybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询运单信息%s 异常:%s",
                    waybillNo, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillAndRouteInfo, params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonPacket) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TaskDispatchWaybill> waybillEntity = GsonUtils.<ResponseBaseEntity<TaskDispatchWaybill>>fromJson(jsonPacket,
                            mTaskDispatchWaybillType);
                    if (waybillEntity.isSuccess()) {
                        TaskDispatchWaybill taskDispatchWaybill = waybillEntity.getResult();
                        if (taskDispatchWaybill != null) {
                            String ewbNoOfWaybill = taskDispatchWaybill.getWaybillNo();
                            String packageTaskNoOfWaybill = taskDispatchWaybill.getPackageTaskNo();
                            String materialNoOfWaybill = taskDispatchWaybill.getMaterialNo();
                            //运单不存在，任务编码存在
                            if (TextUtils.isEmpty(ewbNoOfWaybill) && !TextUtils.isEmpty(packageTaskNoOfWaybill)) {
                                if (scanData.equals(packageTaskNoOfWaybill)) {
                                    soundError();
                                    CustomDialog.showDialogDiyMessage(String.format("请在卸车任务扫描%s，%s物资不允许集托", waybillNo, materialNoOfWaybill),
                                            getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, mToastReq);
                                    return;
                                }
                            }
                        }

                        // Without a next-station code and name the waybill cannot be checked, so
                        // the scan is refused.
                        if (taskDispatchWaybill == null || TextUtils.isEmpty(taskDispatchWaybill.getNextOrgCode())
                                || TextUtils.isEmpty(taskDispatchWaybill.getNextOrgName())) {
                            soundError();
                            CustomDialog.showDialogDiyMessage(String.format("%s 未获取到下一站路由信息，请重新扫描", waybillNo),
                                    getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, mToastReq);
                            return;
                        }


                        //运单已取消
                        if (TransportStatus.TRANSPORT_STATUS_AL_CANCEL.getCode()
                                .equals(taskDispatchWaybill.getTransportStatus())) {
                            isScan = true;
                            starTaskUnloadProblemShipment(taskDispatchWaybill);
                            return;
                        }

                        String ewbNo = taskDispatchWaybill.getWaybillNo();
                        String tag = taskDispatchWaybill.getTag();
                        // Intercepted waybills are refused. The message depends on whether the tag
                        // is a return intercept or a wait-for-release intercept.
                        if (RegexTool.isIntercept(tag)) {
                            soundError();
                            isScan = false;
                            String tagMsg = RegexTool.isInterceptReturn(tag) ?
                                    String.format("%s为退件拦截件，不可集货操作", ewbNo) : "";
                            tagMsg = RegexTool.isInterceptNotice(tag) ? String.format("%s为等通知放货拦截件，不可集货操作", ewbNo) : tagMsg;
                            CustomDialog.showDialogDiyMessage(tagMsg, getString(R.string.rational_btn),
                                    TrayUnloadWaybillScanActivity.this, mToastReq);
                            return;
                        }

                        //检查是不是已经扫描过的运单
                        TaskTrayWaybill taskTrayWaybill = mScanTrayWaybillMap.get(ewbNo);
                        if (taskTrayWaybill == null) { //不是扫描过的运单，新建并复制运单信息
                            taskTrayWaybill = new TaskTrayWaybill();
                            taskDispatchWaybillCopyTaskTrayWaybill(taskDispatchWaybill, taskTrayWaybill);
                        } else { //是扫描过的运单，进行数据信息修改
                            taskTrayWaybill.setNextRouteList(taskDispatchWaybill.getNextRouteList());
                            taskTrayWaybill.setNextOrgType(taskDispatchWaybill.getNextOrgType());
                            taskTrayWaybill.setNextOrgCode(taskDispatchWaybill.getNextOrgCode());
                            taskTrayWaybill.setNextOrgName(taskDispatchWaybill.getNextOrgName());
                            //温层信息更新
                            taskTrayWaybill.setTemperatureRangeName(taskDispatchWaybill.getTemperatureRangeName());
                            taskTrayWaybill.setTemperatureRangeCode(taskDispatchWaybill.getTemperatureRangeCode());
                            taskTrayWaybill.setProductTypeName(taskDispatchWaybill.getProductTypeName());
                            taskTrayWaybill.setProductTypeCode(taskDispatchWaybill.getProductTypeCode());

                            taskTrayWaybill.setTag(taskDispatchWaybill.getTag());
                            taskTrayWaybill.setWeight(taskDispatchWaybill.getWeight());
                            taskTrayWaybill.setVolume(taskDispatchWaybill.getVolume());
                            taskTrayWaybill.setOpenWaybillNumber(taskDispatchWaybill.getTotalPiece());
                            taskTrayWaybill.setPackageTaskNo(taskDispatchWaybill.getPackageTaskNo());
                            taskTrayWaybill.setMaterialNo(taskDispatchWaybill.getMaterialNo());
                        }


                        //更新卸车交接件数和已扫描件子单数量
                        TaskDispatchWaybill taskDispatchWaybillTemp = PdaTaskDispatchPlanWaybillDB.
                                queryDispatchWaybillByDispatchList(mDispatchInfoList, ewbNo);
                        if (taskDispatchWaybillTemp != null) {
                            taskTrayWaybill.setDeliverNumber(taskDispatchWaybillTemp.getUnloadingHandoverPiece());
                            taskTrayWaybill.setScannedNumber(PdaTaskDispatchPlanWaybillScanDB
                                    .queryWaybillScanByTaskDispatchPlan(mDispatchInfoList, ewbNo));
                        }

                        mScanTrayWaybillMap.put(ewbNo, taskTrayWaybill);

                        // When the raw scan is the package task code, the package's sub number is
                        // checked instead; if that sub is already on the tray, the scan is
                        // refused. For example, scanning P whose package sub is S checks S.
                        String subWaybillCheckNumber = waybillNo;
                        String packageTaskNo = taskDispatchWaybill.getPackageTaskNo();
                        if (!TextUtils.isEmpty(packageTaskNo)) {
                            if (scanData.equals(packageTaskNo)) {
                                String packageSubNo = taskDispatchWaybill.getPackageSubWaybillNo();
                                if (!TextUtils.isEmpty(packageSubNo)) {
                                    if (mTrayWaybillSubList.contains(packageSubNo)) {
                                        soundToastError(String.format("%s中的%s子单已扫描，请勿重复扫描", packageTaskNo, packageSubNo));
                                        isScan = true;
                                        return;
                                    }
                                    subWaybillCheckNumber = packageSubNo;
                                }
                            }
                        }
                        checkWaybill(taskTrayWaybill, subWaybillCheckNumber, scanData);
                        return;
                    }


                    String errMsg = waybillEntity.getMsg();
                    if (errMsg == null || errMsg.length() == 0) {
                        errMsg = jsonPacket;
                    }
                    soundToastError(errMsg);
                    isScan = true;
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询运单信息，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 查询子单上一站信息
     */
    private void queryWaybillSubPrevious(String subNo, String scanData, TaskTrayWaybill taskTrayWaybill) {
        // The sub must fit the waybill's numbering rule, checked by RegexTool.validateSubWaybill
        // with the opened piece count. Package scans, whole-waybill scans and two product types
        // skip that rule.
        String params;
        try {
            String productTypeCode = taskTrayWaybill.getProductTypeCode();
            String ewbNoOfWaybill = taskTrayWaybill.getWaybillNo();
            String packageTaskNoOfWaybill = taskTrayWaybill.getPackageTaskNo();

            if (!scanData.equals(packageTaskNoOfWaybill) && !ewbNoOfWaybill.equals(subNo) &&
                    !ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(productTypeCode) &&
                    !ProductType.PRODUCT_TYPE_JXB.getCode().equals(productTypeCode) &&
                    !RegexTool.validateSubWaybill(ewbNoOfWaybill, taskTrayWaybill.getOpenWaybillNumber(), subNo)) {
                soundToastError("请扫描符合规则的子单号");
                isScan = true;
                return;
            }

            // The number chosen here is stored on the waybill object, and the tray lookup and the
            // upload read it from there.
            String packageSubNo = taskTrayWaybill.getPackageSubWaybillNo();
            if (!TextUtils.isEmpty(packageTaskNoOfWaybill) && !TextUtils.isEmpty(packageSubNo)) {
                taskTrayWaybill.setSubWaybillNo(packageSubNo);
            } else {
                taskTrayWaybill.setSubWaybillNo(subNo);
            }

            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq waybillReq = new TaskWaybillReq();
            waybillReq.setCurrentOrgCode(mOrgCode);
            waybillReq.setSubEwbNo(taskTrayWaybill.getSubWaybillNo());
            waybillReq.setShowEwbInfo(false);
            // With a known plan, only that plan's front and next orgs are sent; otherwise all car
            // lines are.
            String dispatchNo = taskTrayWaybill.getDispatchNo();
            TaskDispatchPlan taskDispatchPlan = mTaskDispatchMap.get(dispatchNo);
            if (taskDispatchPlan != null) {
                waybillReq.setFrontNextOrgList(taskDispatchPlan.getFrontNextOrgList());
            } else {
                waybillReq.setDispatchList(mTaskDispatchCarLineList);
            }
            params = JsonUtils.toJson(waybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询子单%s上一站信息异常:%s",
                    subNo, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillSubPreviousStation, params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonPacket) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TaskDispatchWaybill> waybillEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create()
                            .fromJson(jsonPacket, new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
                            }.getType());
                    if (waybillEntity.isSuccess()) {
                        TaskDispatchWaybill taskDispatchWaybill = waybillEntity.getResult();
                        if (taskDispatchWaybill != null) {
                            String priorOrgName = taskDispatchWaybill.getPriorOrgName();
                            String priorOrgCode = taskDispatchWaybill.getPriorOrgCode();
                            String ewbNoOfWaybill = taskTrayWaybill.getSubWaybillNo();
                            // A prior station was found: it is recorded on the waybill, and the
                            // next step checks which tray, if any, holds the sub.
                            if (!TextUtils.isEmpty(priorOrgCode) && !TextUtils.isEmpty(priorOrgName)) {
                                taskTrayWaybill.setHewbPriorOrgCode(priorOrgCode);
                                taskTrayWaybill.setHewbPriorOrgName(priorOrgName);

                                queryTrayInfo(ewbNoOfWaybill, false, taskTrayWaybill, scanData);
                                return;
                            }


                            // No prior station: the message names the package code when that was
                            // scanned, otherwise the sub number.
                            String packageTaskNoOfWaybill = taskTrayWaybill.getPackageTaskNo();
                            if (!TextUtils.isEmpty(packageTaskNoOfWaybill) && scanData.equals(packageTaskNoOfWaybill)) {
                                soundToastError(String.format("%s暂未查询到上一站信息", packageTaskNoOfWaybill));
                            } else {
                                soundToastError(String.format("%s暂未查询到上一站信息", ewbNoOfWaybill));
                            }
                            isScan = true;
                            return;
                        }

                        soundToastError(String.format("%s暂未查询到上一站信息", subNo));
                        isScan = true;
                        return;
                    }

                    String errMsg = waybillEntity.getMsg();
                    if (errMsg == null || errMsg.length() == 0) {
                        errMsg = jsonPacket;
                    }
                    soundToastError(errMsg);
                    isScan = true;
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询运单信息，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 托盘集货入库
     */
    private void trayMoveInStock(TrayInfoModel trayInfoModel, String scanData) {

        // Stores a tray at the scanned goods area. As used here, the parsed parts are temperature
        // code, temperature name, number name and number code, in that order.
        String[] goodsAreaItems;
        if ((goodsAreaItems = RegexTool.goodsArea(scanData)) == null) {
            soundToastError("请扫描正确的货区码");
            isScan = true;
            return;
        }

        int state = trayInfoModel.getState();
        //如果托盘为未用或作业完成状态，则不允许集货操作
        if (state == TrayStateEnum.UNUSED.getValue() || state == TrayStateEnum.FINISH.getValue()) {
            String trayNo = trayInfoModel.getTrayNo();
            String stateName = TrayStateEnum.getStateName(state);
            String tray = String.format("%s 此物资%s，请重新集货", trayNo, stateName);
            soundToastError(tray);
            backFinish();
            isScan = true;
            return;
        }

        String goodAreaTemperatureCode = goodsAreaItems[0];
        String goodAreaTemperatureName = goodsAreaItems[1];
        String trayInfoTempCode = trayInfoModel.getTemperatureRangeCode();
        String trayInfoTempName = trayInfoModel.getTemperatureRangeName();

        // The goods area matches when its code equals the tray's, when its name contains the
        // tray's temperature name, or when RegexTool treats the two codes as the same temperature.
        boolean isFlag = false;
        if (goodAreaTemperatureCode.equals(trayInfoTempCode)
                || goodAreaTemperatureName.contains(trayInfoTempName)) {
            isFlag = true;
        } else { //如果货区码和物资不匹配，则判断温层是否一致
            if (RegexTool.isSameTemperature(trayInfoTempCode, goodAreaTemperatureCode)) {
                isFlag = true;
            }
        }
        if (!isFlag) { //如果货区码和物资不匹配，则提示修改后重新进行扫描
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            CustomDialog.showDialogDiyMessage("温层不一致无法入库",
                    getString(R.string.rational_btn), this, mToastReq);
            return;
        }

        isScan = false;
        String scanNumberName = goodsAreaItems[2];
        String scanNumberCode = goodsAreaItems[3];
        trayInfoModel.setScanNumberName(scanNumberName);
        trayInfoModel.setScanNumberCode(scanNumberCode);
        uploadInMoveTray(trayInfoModel);
    }

    /**
     * 类功能描述: 物资信息上传
     */
    private void uploadInMoveTray(TrayInfoModel trayInfo) {
        // Uploads a store of one tray at the goods-area number carried on the model. Success
        // closes the screen.
        String httpReq;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TrayMoveUploadReq trayMoveUploadReq = new TrayMoveUploadReq();

            trayMoveUploadReq.setCurrentOrgCode(mOrgCode);
            trayMoveUploadReq.setCurrentOrgName(mOrgName);
            trayMoveUploadReq.setScanEquipmentNo(mMobileSN);
            trayMoveUploadReq.setScanOperatorName(mLoginName);
            trayMoveUploadReq.setScanOperatorNo(mLoginCode);
            trayMoveUploadReq.setNextOrgName(trayInfo.getNextOrgName());
            trayMoveUploadReq.setNextOrgCode(trayInfo.getNextOrgCode());
            trayMoveUploadReq.setNumberName(trayInfo.getScanNumberName());
            trayMoveUploadReq.setNumberCode(trayInfo.getScanNumberCode());
            List<String> trayNoList = new ArrayList<>();
            trayNoList.add(trayInfo.getTrayNo());
            trayMoveUploadReq.setTrayNoList(trayNoList);
            httpReq = JsonUtils.toJson(trayMoveUploadReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity 物资信息上传:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadInMoveTray, httpReq, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException error) {
                hideProgressDialog();
                soundToastError(error.getErrMsg());
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<Object>>() {
                    }.getType();
                    ResponseBaseEntity<Object> responseEntity = gson.fromJson(response, type);
                    if (responseEntity.isSuccess()) {
                        mCurrentTrayInfo = null;
                        soundToastSucceed("入库成功");
                        backFinish();
                    } else {
                        String errorMsg = responseEntity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 物资信息上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                }
            }
        });
    }


    /**
     * 类功能描述: 物资信息
     */
    private void trayInfo(boolean isMergeOrMove, TrayInfoModel trayInfo, String subEwbNo, TaskTrayWaybill trayWaybill, String waybillNo) {
        // isMergeOrMove is true when a tray was scanned and false when the tray was found as
        // holder of a scanned sub. The last argument is the raw scan.
        int state = trayInfo.getState();
        // When the current tray has no subs yet and the other tray is usable, the user may switch
        // to it, using code 10 (mQueryTrayInfo).
        if (mTrayWaybillSubList.isEmpty() && !mCurrentTrayInfo.getTrayNo().equals(trayInfo.getTrayNo()) && state != TrayStateEnum.DISABLE.getValue() && state != TrayStateEnum.SCRAPPING.getValue() && state != TrayStateEnum.FINISH.getValue()) {
            soundError();
            String messageStr = String.format("已扫描[%s]物资，是否需要更换[%s]物资", mCurrentTrayInfo.getTrayNo(), trayInfo.getTrayNo());
            if (!isMergeOrMove) {
                messageStr = String.format("已扫子单[%s]在物资[%s]中，是否需要更换物资[%s]", subEwbNo, trayInfo.getTrayNo(), mCurrentTrayInfo.getTrayNo());
            }
            CustomDialog.showDialogDiyTwoMessage(messageStr, getString(R.string.confirm), getString(R.string.cancel), this, 10, trayInfo.getTrayNo());
            return;
        }
        // A disabled, scrapped or finished tray refuses a tray scan. For a sub it is treated as
        // not holding it, and the sub is uploaded.
        if (state == TrayStateEnum.DISABLE.getValue() || state == TrayStateEnum.SCRAPPING.getValue() || state == TrayStateEnum.FINISH.getValue()) {
            if (isMergeOrMove) {
                soundToastError(String.format("%s物资状态:%s 不可进行集货操作", subEwbNo, TrayStateEnum.getStateName(state)));
                isScan = true;
            } else {
                uploadScanSubWaybill(trayWaybill, subEwbNo, waybillNo);
            }
            return;
        }

        // An in-use tray can only be merged when both trays share a temperature and a destination,
        // each taken from the end org or else the next org. An empty destination on the current
        // tray counts as a mismatch.
        if (state == TrayStateEnum.IN_USE.getValue()) {
            String temperatureRangeCode = mCurrentTrayInfo.getTemperatureRangeCode();
            if (!RegexTool.isSameTemperature(temperatureRangeCode, trayInfo.getTemperatureRangeCode())) {
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                CustomDialog.showDialogDiyMessage("温层不一致,不允许扫描", getString(R.string.rational_btn), this, mToastReq);
                return;
            }
            String endOrgCode = mCurrentTrayInfo.getEndOrgCode();
            if (TextUtils.isEmpty(endOrgCode)) {
                endOrgCode = mCurrentTrayInfo.getNextOrgCode();
            }
            String resultOrgCode = trayInfo.getEndOrgCode();
            if (TextUtils.isEmpty(resultOrgCode)) {
                resultOrgCode = trayInfo.getNextOrgCode();
            }
            if (TextUtils.isEmpty(endOrgCode) || !resultOrgCode.equals(endOrgCode)) {
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                String messageTitle = String.format("此单所在物资[%s]与当前物资[%s]目的站不一致,无法集货", trayInfo.getTrayNo(), mCurrentTrayInfo.getTrayNo());
                CustomDialog.showDialogDiyMessage(messageTitle, getString(R.string.rational_btn), this, mToastReq);
                return;
            }
        } else if (state == TrayStateEnum.UNUSED.getValue()) {
            if (!isMergeOrMove) {
                // 空闲物资直接上传子单扫描
                uploadScanSubWaybill(trayWaybill, subEwbNo, waybillNo);
                return;
            }
        }
        // When the reply's flag is set, the user chooses between storing and merging through
        // mChooseTrayOperate.
        if (state != TrayStateEnum.UNUSED.getValue() && trayInfo.isFlag()) {
            isScan = false;
            soundError();
            CustomDialog.showDialogDiyThreeMessage("请选择合并或入库操作", getString(R.string.tray_move_in_title), getString(R.string.tray_merge_title), this, mChooseTrayOperate, trayInfo);
            return;
        }
        // Otherwise the user chooses between merging and replacing through mTrayMerge.
        String headMsg = String.format("%s在%s物资内，是否需要物资合并", waybillNo, trayInfo.getTrayNo());
        if (isMergeOrMove) {
            headMsg = "是否需要物资合并或更换？";
        }
        soundError();
        CustomDialog.showDialogDiyThreeMessage(headMsg, getString(R.string.tray_merge_title), getString(R.string.tray_replace_title), this, mTrayMerge, trayInfo);
    }


    /**
     * Uploads one sub onto the current tray. mMethodSite and mCurrentTrayInfo must both be set,
     * since both are dereferenced while building the request.
     */
    private void uploadDispatchTray(TaskTrayWaybill trayWaybill, String subWaybillNo, String waybillNo) {
        String httpReq;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            TaskDispatchTrayUploadReq taskDispatchTrayUpload = new TaskDispatchTrayUploadReq();
            // 物资编号
            taskDispatchTrayUpload.setTrayNo(mCurrentTrayInfo.getTrayNo());
            taskDispatchTrayUpload.setTargetTrayNo(mCurrentTrayInfo.getTrayNo());
            // The plan is chosen from the local record, then from the prior org, then the first
            // plan. Its dispatch number is also written onto the waybill for updateDispatchTask.
            TaskDispatchPlan taskDispatchPlan = getTaskDispatchPlanByPreviousStation(trayWaybill, subWaybillNo);
            // 封装卸车货物信息
            taskDispatchTrayUpload.setBalconyNo(taskDispatchPlan.getPlatformNo());       // 月台编号
            taskDispatchTrayUpload.setDispatchNo(taskDispatchPlan.getDispatchNo());      // 调车单号
            taskDispatchTrayUpload.setCarLine(taskDispatchPlan.getLineName());           // 调车班车
            taskDispatchTrayUpload.setLicensePlate(taskDispatchPlan.getLicensePlate());  // 车牌号
            trayWaybill.setDispatchNo(taskDispatchPlan.getDispatchNo());  //调车单号
            // 集货员工
            taskDispatchTrayUpload.setLoaderList(mScanStevedoreList);
            taskDispatchTrayUpload.setScanEquipmentNo(mMobileSN);       // pda设备号
            taskDispatchTrayUpload.setScanOperatorNo(mLoginCode);       // 扫描人工号
            taskDispatchTrayUpload.setScanOperatorName(mLoginName);
            taskDispatchTrayUpload.setCurrentOrgCode(mOrgCode);
            taskDispatchTrayUpload.setCurrentOrgName(mOrgName);
            taskDispatchTrayUpload.setEndOrgCode(mMethodSite.getOrgCode()); // 操作网点在哪里就是哪里
            taskDispatchTrayUpload.setEndOrgName(mMethodSite.getOrgName());
            // 码头集货 师傅集货状态
            taskDispatchTrayUpload.setBindType(WaybillUtils.getBindTypeState(mCenterMethodType));
            // The tray's next station takes priority; the waybill's next station is used only when
            // the tray has none.
            String nextOrgCode = mCurrentTrayInfo.getNextOrgCode();
            nextOrgCode = TextUtils.isEmpty(nextOrgCode) ? trayWaybill.getNextOrgCode() : nextOrgCode;
            String nextOrgName = mCurrentTrayInfo.getNextOrgName();
            nextOrgName = TextUtils.isEmpty(nextOrgName) ? trayWaybill.getNextOrgName() : nextOrgName;
            taskDispatchTrayUpload.setNextOrgCode(nextOrgCode);
            taskDispatchTrayUpload.setNextOrgName(nextOrgName);
            taskDispatchTrayUpload.setScanTime(SystemClockUtils.getInstance().getServerTime());
            taskDispatchTrayUpload.setDataSource("PDA");
            // 卸车信息
            TaskDispatchSubEwbNoReq taskDispatchWaybill = new TaskDispatchSubEwbNoReq();
            taskDispatchWaybill.setSubEwbNo(subWaybillNo);
            taskDispatchWaybill.setPriorOrgName(trayWaybill.getHewbPriorOrgName());
            taskDispatchWaybill.setPriorOrgCode(trayWaybill.getHewbPriorOrgCode());
            taskDispatchWaybill.setScanData(waybillNo);
            taskDispatchWaybill.setPackageTaskNo(trayWaybill.getPackageTaskNo());
            taskDispatchWaybill.setMaterialNo(trayWaybill.getMaterialNo());
            taskDispatchTrayUpload.setSubEwbDetail(taskDispatchWaybill);
            // 卸车物资上传
            httpReq = JsonUtils.toJson(taskDispatchTrayUpload);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayUnloadWaybillScanActivity 卸车集货异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayMergeDispatch, httpReq, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException error) {
                isScan = true;
                hideProgressDialog();
                soundToastError(error.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> responseEntity = gson.fromJson(response, type);
                    // The local record is written first. Then the scanned token is added to the
                    // global scan sequence, the tray list and the session list: the package code
                    // when the raw scan equals it, otherwise the sub number.
                    if (responseEntity.isSuccess()) {
                        String waybillParentNo = trayWaybill.getWaybillNo();
                        updateDispatchTask(trayWaybill, subWaybillNo, waybillNo);
                        String packageTaskNo = trayWaybill.getPackageTaskNo();
                        if (!TextUtils.isEmpty(packageTaskNo) && waybillNo.equals(packageTaskNo)) {
                            BusinessArrayList.mScanSequenceList.add(packageTaskNo);
                            mTrayWaybillSubList.add(packageTaskNo);
                            mScanTraySubWaybillList.add(packageTaskNo);
                        } else {
                            BusinessArrayList.mScanSequenceList.add(subWaybillNo);
                            mTrayWaybillSubList.add(subWaybillNo);
                            mScanTraySubWaybillList.add(subWaybillNo);
                        }
                        mScanTrayWaybillNoSet.add(waybillParentNo);


                        // A new waybill becomes the top row, with its scanned count from the local
                        // tables and its first sub.
                        if (!mShowTrayWaybillMap.containsKey(waybillParentNo)) {
                            mShowTrayWaybillMap.put(waybillParentNo, trayWaybill);
                            mShowTrayWaybillList.add(0, trayWaybill);
                            // 存储当前已经扫描的母单数量
                            int scanNumber = PdaTaskDispatchPlanWaybillScanDB.queryWaybillScanByTaskDispatchPlan(mDispatchInfoList, waybillParentNo);
                            trayWaybill.setScannedNumber(scanNumber);
                            List<String> subWaybillNoList = trayWaybill.getSubWaybillNoList();
                            if (subWaybillNoList == null) {
                                subWaybillNoList = new ArrayList<>();
                                trayWaybill.setSubWaybillNoList(subWaybillNoList);
                            }
                            subWaybillNoList.add(subWaybillNo);
                        } else {
                            // An existing waybill gets a fresh scanned count and the new sub, and
                            // its row moves to the top.
                            TaskTrayWaybill totalTaskTrayWaybill = mShowTrayWaybillMap.get(waybillParentNo);
                            if (totalTaskTrayWaybill != null) {
                                int scanNumber = PdaTaskDispatchPlanWaybillScanDB.queryWaybillScanByTaskDispatchPlan(mDispatchInfoList, waybillParentNo);
                                totalTaskTrayWaybill.setScannedNumber(scanNumber);
                                List<String> subWaybillNoList = totalTaskTrayWaybill.getSubWaybillNoList();
                                if (subWaybillNoList == null) {
                                    subWaybillNoList = new ArrayList<>();
                                    trayWaybill.setSubWaybillNoList(subWaybillNoList);
                                }
                                subWaybillNoList.add(subWaybillNo);
                            }
                            // 将扫描过的列表移出并且添加到首位
                            mShowTrayWaybillList.remove(totalTaskTrayWaybill);
                            mShowTrayWaybillList.add(0, totalTaskTrayWaybill);
                        }
                        statsScanPiece();
                        // The first upload fills the tray's empty fields: next station from the
                        // waybill, destination from the chosen station, temperature from the
                        // waybill.
                        if (TextUtils.isEmpty(mCurrentTrayInfo.getNextOrgCode())) {
                            mCurrentTrayInfo.setNextOrgCode(trayWaybill.getNextOrgCode());
                        }
                        if (TextUtils.isEmpty(mCurrentTrayInfo.getNextOrgName())) {
                            mCurrentTrayInfo.setNextOrgName(trayWaybill.getNextOrgName());
                        }
                        if (TextUtils.isEmpty(mCurrentTrayInfo.getEndOrgCode())) {
                            // 存储本次物资的目的站点给物资,物资做校验使用
                            mCurrentTrayInfo.setEndOrgName(mMethodSite.getOrgName());
                            mCurrentTrayInfo.setEndOrgCode(mMethodSite.getOrgCode());
                        }
                        if (TextUtils.isEmpty(mCurrentTrayInfo.getTemperatureRangeCode())) {
                            mCurrentTrayInfo.setTemperatureRangeCode(trayWaybill.getTemperatureRangeCode());
                            mCurrentTrayInfo.setTemperatureRangeName(trayWaybill.getTemperatureRangeName());
                        }
                        // If this waybill's temperature differs from the previous upload's, a
                        // warning is shown, and the intercept check runs after it is acknowledged.
                        // Otherwise the intercept check runs at once.
                        String temperatureRangeCode = trayWaybill.getTemperatureRangeCode();
                        isScan = true;
                        if (!TextUtils.isEmpty(mPreTemperatureRangeCode) && !RegexTool.isSameTemperature(mPreTemperatureRangeCode, temperatureRangeCode)) {
                            isScan = false;
                            mPreTemperatureRangeCode = temperatureRangeCode;
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                            CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, mTemperatureRangeChange, trayWaybill);
                            return;
                        }
                        mPreTemperatureRangeCode = temperatureRangeCode;
                        interceptAlert(trayWaybill);
                    } else {
                        isScan = true;
                        String errorMsg = responseEntity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 单独集货，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * Records an uploaded sub in the local tables of its plan. An existing row has its scan state
     * updated, a new row is inserted with status 2, and the waybill row is saved if missing.
     */
    private void updateDispatchTask(TaskTrayWaybill item, String barcode, String inputData) {
        String waybillNo = item.getWaybillNo();
        TaskDispatchHewb task = new TaskDispatchHewb();
        task.setWaybillNo(waybillNo);
        task.setSubWaybillNo(barcode);
        task.setScanData(inputData);
        task.setTemperatureRangeName(item.getTemperatureRangeName());
        task.setTemperatureRangeCode(item.getTemperatureRangeCode());

        task.setFrontOrgCode(item.getHewbPriorOrgCode());
        task.setFrontOrgName(item.getHewbPriorOrgName());
        task.setNextOrgCode(item.getNextOrgCode());
        task.setNextOrgName(item.getNextOrgName());
        task.setDispatchNo(item.getDispatchNo());
        task.setCarLine(item.getCarLine());
        task.setTrayNum(mCurrentTrayInfo.getTrayNo());

        task.setPackageTaskNo(item.getPackageTaskNo());
        task.setMaterialNo(item.getMaterialNo());

        TaskTrayWaybill taskTrayWaybill = mScanTrayWaybillMap.get(waybillNo);
        TaskDispatchPlan taskDispatchPlan = mTaskDispatchMap.get(item.getDispatchNo());

        TaskDispatchHewb emptyTaskDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(taskDispatchPlan, task.getSubWaybillNo());
        if (emptyTaskDispatchHewb != null) {
            PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(taskDispatchPlan, task, 1);
        } else {
            task.setScanStatus(2);
            PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(taskDispatchPlan, taskTrayWaybill, task);
        }

        TaskDispatchWaybill taskWaybill = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(taskDispatchPlan, waybillNo);
        if (taskWaybill == null) {
            PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(taskDispatchPlan, taskTrayWaybill);
        }

        // For package scans with a material number, a material arrival is recorded. The type is
        // looked up by the first two characters, so the number needs at least two.
        String packageTaskNo = item.getPackageTaskNo();
        String materialNo = item.getMaterialNo();
        if (!TextUtils.isEmpty(packageTaskNo) && !TextUtils.isEmpty(materialNo)) {
            MaterialSupplies supplies = new MaterialSupplies();
            supplies.setScanState(1);
            supplies.setArriveScanPiece(1);
            supplies.setMaterialNo(materialNo);
            String materialCode = materialNo.substring(0, 2);
            MaterialDict materialDict = PdaMaterialTypeDB.queryMaterialTypeByCode(materialCode);
            if (materialDict != null) {
                supplies.setTypeCode(materialDict.getCode());
                supplies.setTypeName(materialDict.getName());
            }

            List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchInfoList, materialNo);

            if (materialSuppliesList == null || materialSuppliesList.isEmpty()) {
                PdaTaskDispatchMaterialScanDB.saveMaterialScan(taskDispatchPlan, supplies);
            } else {
                PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(materialSuppliesList, mOrgCode, 1);
            }
        }


    }


    /**
     * Copies the fields the checks and uploads need. Counts and the sub list are not copied and
     * are filled in later by the caller.
     */
    private void taskDispatchWaybillCopyTaskTrayWaybill(TaskDispatchWaybill from, TaskTrayWaybill to) {
        to.setWaybillNo(from.getWaybillNo());
        to.setProductTypeCode(from.getProductTypeCode());
        to.setProductTypeName(from.getProductTypeName());
        to.setTemperatureRangeCode(from.getTemperatureRangeCode());
        to.setTemperatureRangeName(from.getTemperatureRangeName());
        to.setOpenWaybillNumber(from.getTotalPiece());
        to.setNextOrgCode(from.getNextOrgCode());
        to.setNextOrgName(from.getNextOrgName());
        to.setTag(from.getTag());
        to.setWeight(from.getWeight());
        to.setVolume(from.getVolume());
        to.setEndOrgCode(from.getEndOrgCode());
        to.setEndOrgName(from.getEndOrgName());
        to.setNextRouteList(from.getNextRouteList());

        to.setPackageTaskNo(from.getPackageTaskNo());
        to.setMaterialNo(from.getMaterialNo());
        to.setPackageSubWaybillNo(from.getPackageSubWaybillNo());
    }

    /**
     * 通过托盘编号查询托盘绑定的运单或交接单
     */
    private void queryTrayInfoByTrayNo(String trayNo, TrayInfoModel prevTrayInfoModel) {
        // Looks up a tray by number, checks org ownership for waybill-only trays and then stores
        // it using the goods-area numbers of prevTrayInfoModel.
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq queryTrayInfoReq = new QueryTrayInfoReq();
            queryTrayInfoReq.setTrayNo(trayNo);
            queryTrayInfoReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            queryTrayInfoReq.setOrgCode(mOrgCode);
            queryTrayInfoReq.setOrgName(mOrgName);
            json = JsonUtils.toJson(queryTrayInfoReq);
        } catch (Exception e) {
            Log.e(String.format("TrayUnloadWaybillScanActivity 查询物资信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(TrayUnloadWaybillScanActivity.this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = gsonBuilder.create();
                    ResponseBaseEntity<TrayInfoModel> result = gson.fromJson(response, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        TrayInfoModel trayInfoModel = result.getResult();
                        if (trayInfoModel == null || TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
                            soundToastError(String.format("暂无查询到%s物资信息", trayNo));
                            isScan = true;
                            return;
                        }

                        //托盘和PDA所属机构是否一致
                        if (RegexTool.isTrayOnlyBindWaybill(trayInfoModel.getTrayNo()) && !RegexTool.isCanUsedTray(trayInfoModel.getOrgCode(), mOrgCode)) {
                            CustomDialog.showDialogDiyMessage(String.format("%s物资和PDA所属机构不一致，无法扫描", trayInfoModel.getTrayNo()), getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, mTrayOrganReq);
                            soundError();
                            return;
                        }

                        soundSucceed();
                        String scanNumberName = prevTrayInfoModel.getRealNumberName();
                        String scanNumberCode = prevTrayInfoModel.getRealNumberCode();
                        trayInfoModel.setScanNumberName(scanNumberName);
                        trayInfoModel.setScanNumberCode(scanNumberCode);
                        uploadInMoveTray(trayInfoModel);
                        return;
                    } else {
                        String msg = result.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                        return;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 查询物资信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                    return;
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Opens the picture screen for the same plans with source 1.
     */
    private void tackPicture() {
        Intent it = new Intent(TrayUnloadWaybillScanActivity.this, TaskPictureActivity.class);
        it.putExtra("planInfo", (Serializable) mDispatchInfoList);
        it.putExtra("source", 1);
        startActivity(it);
    }


    /**
     * 运单扫描处理拦件。
     */
    private void interceptAlert(TaskTrayWaybill task) {
        // Shows the intercept alert at most once per waybill object, tracked through scanSon.
        // Other waybills get the sound for their temperature range.
        if (task == null) {
            return;
        }

        String prodTag = task.getTag();
        if (RegexTool.isIntercept(prodTag) && !task.isScanSon()) {
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
            task.setScanSon(true);

            //默认值
            String alertMessage = String.format("寄件网点已发起退货申请，请将%s发往分拨自提部进行签收", task.getWaybillNo());
            // A wait-for-release intercept replaces the default return message.
            if (RegexTool.isInterceptNotice(prodTag)) {
                alertMessage = String.format("寄件网点发起了拦截，%s请等待放货通知再进行操作", task.getWaybillNo());
            }
            isScan = false;
            CustomDialog.showDialogDiyMessage(alertMessage, getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, mIntercept);
        } else {
            soundToneByProduct(task.getTemperatureRangeCode());
        }
    }


    /**
     * 根据上一站机构获取当前主运单Plan
     *
     * @param trayWaybill 查询出的整托运单数据
     * @param barcode     扫描单号
     * @return 任务单
     */
    private TaskDispatchPlan getTaskDispatchPlanByPreviousStation(TaskTrayWaybill trayWaybill, String barcode) {
        // Picks the plan for an upload. A plan already holding the sub in the local tables comes
        // first, then a plan whose front or next orgs include the sub's prior org. The plan list
        // must not be empty for the final fallback.
        TaskDispatchHewb existTaskDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchInfoList, barcode);
        if (existTaskDispatchHewb != null) {
            String dispatchNo = existTaskDispatchHewb.getDispatchNo();
            TaskDispatchPlan taskDispatchPlan = mTaskDispatchMap.get(dispatchNo);
            if (taskDispatchPlan != null) {
                return taskDispatchPlan;
            }
        }

        //按上一站机构查找任务
        String prevOrgCode = trayWaybill.getHewbPriorOrgCode();
        if (!TextUtils.isEmpty(prevOrgCode)) {
            TaskDispatchPlan taskDispatchPlan = getDispatchPlan(prevOrgCode);
            if (taskDispatchPlan != null) {
                return taskDispatchPlan;
            }
        }

        String hewbPriorOrgCode = trayWaybill.getHewbPriorOrgCode();
        if (!TextUtils.isEmpty(hewbPriorOrgCode)) {
            TaskDispatchPlan taskDispatchPlan = getDispatchPlan(hewbPriorOrgCode);
            if (taskDispatchPlan != null) {
                return taskDispatchPlan;
            }
        }

        // With no match, the first plan is used.
        return mDispatchInfoList.get(0);
    }

    /**
     * Returns the first plan, in list order, whose front or next org list contains the code, or
     * null when none does.
     */
    private TaskDispatchPlan getDispatchPlan(String orgCode) {
        for (TaskDispatchPlan item : mDispatchInfoList) {
            if (item == null || item.getFrontNextOrgList() == null || item.getFrontNextOrgList().size() == 0) {
                continue;
            }

            for (TaskFrontNextOrg taskFrontNextOrg : item.getFrontNextOrgList()) {
                if (taskFrontNextOrg != null && orgCode.equals(taskFrontNextOrg.getOrgCode())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 由派车任务列表生成车线任务
     *
     * @return 所有整托任务
     */
    private List<TaskDispatchCarLine> getTaskDispatch() {
        // Builds one car-line entry per plan, in plan order, carrying the line name, dispatch
        // number and front or next orgs.
        List<TaskDispatchCarLine> taskDispatches = new ArrayList<>();

        for (TaskDispatchPlan plan : mDispatchInfoList) {
            TaskDispatchCarLine task = new TaskDispatchCarLine();
            task.setCarLine(plan.getLineName());
            task.setDispatchNo(plan.getDispatchNo());
            task.setFrontNextOrgList(plan.getFrontNextOrgList());
            taskDispatches.add(task);
        }
        return taskDispatches;
    }


    /**
     * 上交解绑的托编号
     */
    private void uploadUnbindTray(String oldTrayNo, TrayInfoModel trayInfoModel) {
        // Unbinds the tray that holds a scanned sub, stamped with server time, creator and device.
        // Success records the tray's arrival as a material; the user then scans the sub again.
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            QueryTrayInfoReq req = new QueryTrayInfoReq();
            req.setTrayNo(oldTrayNo);
            req.setOrgCode(mOrgCode);
            req.setOrgName(mOrgName);
            req.setTime(SystemClockUtils.getInstance().getServerTime());
            req.setCreator(mLoginName);
            req.setGenerateMaterialScan(true);
            req.setDispatchList(mTaskDispatchCarLineList);
            req.setScanEquipmentNo(mMobileSN);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("TrayUnloadWaybillScanActivity 拆托:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(TrayUnloadWaybillScanActivity.this, Common.unbindTrayDetail, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = gsonBuilder.create();
                    ResponseBaseEntity<String> uploadResult = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (uploadResult.isSuccess()) {
                        soundSucceed();
                        updateMaterialTask(trayInfoModel);
                    } else {
                        String msg = uploadResult.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 拆托，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * A tray number not yet recorded is saved as scanned under every plan; an existing record only
     * has its scan status set to 1.
     */
    private void updateMaterialTask(TrayInfoModel trayInfoModel) {
        String trayNo = trayInfoModel.getTrayNo();

        MaterialSupplies materialSupplies = new MaterialSupplies();
        materialSupplies.setMaterialNo(trayNo);
        materialSupplies.setTypeName(trayInfoModel.getTypeName());
        materialSupplies.setTypeCode(trayInfoModel.getTypeCode());
        materialSupplies.setSupplierName(trayInfoModel.getSupplierName());
        materialSupplies.setScanState(1);
        materialSupplies.setArriveScanPiece(1);

        List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchInfoList, trayNo);

        if (materialSuppliesList == null || materialSuppliesList.isEmpty()) {
            for (TaskDispatchPlan dispatchPlan : mDispatchInfoList) {
                PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchPlan, materialSupplies);
            }
        } else {
            PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(materialSuppliesList, mOrgCode, 1);
        }
    }

    /**
     * The cancelled waybill is passed as the problem extra.
     */
    private void starTaskUnloadProblemShipment(TaskDispatchWaybill problem) {
        Intent intent = new Intent(TrayUnloadWaybillScanActivity.this, TaskUnloadProblemShipmentActivity.class);
        intent.putExtra("problem", problem);
        startActivity(intent);
    }

    // 集货材料弹框提示
    private void showCreateMaterials() {
        // The choice dialog for a new temporary code has its bag row hidden. The two rows act as
        // exclusive toggles, and submitting requires one, then requests a bag code when the bag is
        // checked or a tray code otherwise.
        DialogFragmentProvider instance = DialogFragmentProvider.getInstance(this);
        instance.layoutId(R.layout.dialog_add_materials_layout).position(1).canceledOnTouchOutside(false);
        instance.show(getSupportFragmentManager(), "materialsDialogFragment");

        View contentView = instance.contentView();
        RadioButton radioBtnBag = contentView.findViewById(R.id.rb_materials_bg);//袋子
        RadioButton radioBtnTray = contentView.findViewById(R.id.rb_materials_tray);//地勤托
        View layoutBag = contentView.findViewById(R.id.layout_materials_bg);

        layoutBag.setVisibility(View.GONE);

        //返回操作
        contentView.findViewById(R.id.tv_back).setOnClickListener(v -> {
            instance.dismiss();
            isScan = true;
        });
        layoutBag.setOnClickListener(v -> {
            if (radioBtnBag.isChecked()) radioBtnBag.setChecked(false);
            else {
                radioBtnBag.setChecked(true);
                radioBtnTray.setChecked(false);
            }
        });
        contentView.findViewById(R.id.layout_materials_tray).setOnClickListener(v -> {
            if (radioBtnTray.isChecked()) radioBtnTray.setChecked(false);
            else {
                radioBtnBag.setChecked(false);
                radioBtnTray.setChecked(true);
            }
        });
        contentView.findViewById(R.id.dialog_add_materials_submit_btn).setOnClickListener(v -> {
            if (!radioBtnTray.isChecked() && !radioBtnBag.isChecked()) {
                soundToastError("请选择新增物资编码类型");
                return;
            }
            getCreateTempTrayNo(radioBtnBag.isChecked());
            instance.dismiss();
        });
    }

    //集货方式录入
    private void changeMethodDialog() {
        // Lets the user pick center or site binding. The rows toggle exclusively, and the choice
        // goes to changeSelectSite with isShowBack false.
        DialogFragmentProvider instance = DialogFragmentProvider.getInstance(this);
        instance.layoutId(R.layout.dialog_change_method_layout).position(1)
                .canceledOnTouchOutside(false);
        instance.show(getSupportFragmentManager(), "methodDialogFragment");

        View view = instance.contentView();

        RadioButton radioBtnSite = view.findViewById(R.id.rb_method_site);
        RadioButton radioBtnMethodCenter = view.findViewById(R.id.rb_method_center);
        //返回操作
        view.findViewById(R.id.tv_back).setOnClickListener(v -> {
            instance.dismiss();
            isScan = true;
        });

        view.findViewById(R.id.layout_method_site).setOnClickListener(v -> {
            if (radioBtnSite.isChecked()) {
                radioBtnSite.setChecked(false);
            } else {
                radioBtnSite.setChecked(true);
                radioBtnMethodCenter.setChecked(false);
            }

        });
        view.findViewById(R.id.layout_method_center).setOnClickListener(v -> {
            if (radioBtnMethodCenter.isChecked()) {
                radioBtnMethodCenter.setChecked(false);
            } else {
                radioBtnSite.setChecked(false);
                radioBtnMethodCenter.setChecked(true);
            }
        });

        view.findViewById(R.id.dialog_method_submit_btn).setOnClickListener(v -> {
            if (!radioBtnMethodCenter.isChecked() && !radioBtnSite.isChecked()) {
                soundToastError("请选择集货方式");
                return;
            }
            changeSelectSite(radioBtnMethodCenter.isChecked(), false);
            instance.dismiss();
        });
    }

    /**
     * 选择集货方式
     */
    private void changeSelectSite(boolean isCenter, boolean isShowBack) {
        // With no rows, the method is just switched and the station cleared. Otherwise the server
        // is asked for the stations all rows share under that method. Site binding needs exactly
        // one, while center offers the whole list, such as three stations to choose from.
        if (mShowTrayWaybillList.isEmpty()) {
            if (isShowBack) backFinish();
            setBindType(isCenter);
            isScan = true;
            setTrayDestinationStation(null);
            return;
        }
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TrayRouteReq routeReq = new TrayRouteReq();
            routeReq.setTrayNo(mCurrentTrayInfo.getTrayNo());
            routeReq.setBindType(WaybillUtils.getBindTypeState(isCenter));
            routeReq.setOrgCode(mOrgCode);
            json = JsonUtils.toJson(routeReq);
        } catch (Exception ex) {
            hideProgressDialog();
            Log.e(String.format("TrayUnloadWaybillScanActivity 查询目的站信息:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
            isScan = true;
            return;
        }
        //请求网络
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryRouteIntersection,
                json,
                new OkHttpResponseCallback() {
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
                            Type type = new TypeToken<ResponseBaseEntity<TrayRouteSite>>() {
                            }.getType();
                            ResponseBaseEntity<TrayRouteSite> responseBaseEntity = gson.fromJson(result, type);
                            if (responseBaseEntity.isSuccess()) {
                                TrayRouteSite trayRouteSite = responseBaseEntity.getResult();
                                if (trayRouteSite == null || trayRouteSite.getNextRouteList() == null
                                        || trayRouteSite.getNextRouteList().isEmpty()) {
                                    soundToastError("暂无中心站点信息");
                                    isScan = true;
                                    return;
                                }
                                List<PdaSite> nextRouteList = trayRouteSite.getNextRouteList();
                                if (!isCenter) {
                                    int size = nextRouteList.size();
                                    // With isShowBack, more than one station only asks to confirm
                                    // completion; exactly one asks whether to switch to site
                                    // binding with mChangeEndOrg.
                                    if (isShowBack) {
                                        if (size != 1) {
                                            CustomDialog.showDialogDiyTwoMessage(String.format("确认物资%s集货完成？",
                                                    mCurrentTrayInfo.getTrayNo()),
                                                    getString(R.string.confirm), getString(R.string.cancel),
                                                    TrayUnloadWaybillScanActivity.this, mBindTrayReq);
                                            return;
                                        }
                                        PdaSite pdaSite = nextRouteList.get(0);
                                        CustomDialog.showDialogDiyTwoMessage("所有子单目的网点一致,是否修改为按目的网点集货",
                                                "保持原样", "确认修改", TrayUnloadWaybillScanActivity.this,
                                                mChangeEndOrg, pdaSite);//提示弹框
                                        return;
                                    }
                                    if (size > 1) {
                                        soundToastError("所有子单目的网点不一致，集货方式不可以按网点集货");
                                        isScan = true;
                                        return;
                                    }
                                }
                                showCenterStationDialog(nextRouteList, isCenter, null, null, null);
                            } else {
                                String msg = responseBaseEntity.getMsg();
                                if (msg == null || msg.length() == 0) msg = result;
                                soundToastError(msg);
                                isScan = true;
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayUnloadWaybillScanActivity 获取目的站信息，数据解析失败:%s", e.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 显示变更目的站弹框
     */
    private void showCenterStationDialog(List<PdaSite> stationList, boolean isCenter,
                                         TaskTrayWaybill waybillModel, String subWaybillNo, String scanData) {
        // Shows the station list at 70% of the screen height with single selection; tapping a
        // checked row unchecks it. With rows, submit saves the choice on the server; with none, it
        // applies locally and uploads the pending sub if one was passed.
        isScan = false;
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int height = (int) (dm.heightPixels * 0.7);

        DialogFragmentProvider dialogFragmentProvider = DialogFragmentProvider.getInstance(this);
        dialogFragmentProvider.layoutId(R.layout.dialog_change_destination_station_layout).position(1)
                .layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                .canceledOnTouchOutside(false);
        dialogFragmentProvider.show(getSupportFragmentManager(), "methodDialogFragment");

        View contentView = dialogFragmentProvider.contentView();
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_destination_station);
        mDialogStationAdapter = new DialogChangeDestStationAdapter(this, stationList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                PdaSite clickSite = stationList.get(position);
                boolean checked = clickSite.isChecked();
                for (PdaSite pdaSite : stationList) pdaSite.setChecked(false);
                if (!checked) clickSite.setChecked(true);
                mDialogStationAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(mDialogStationAdapter);
        contentView.findViewById(R.id.tv_back).setOnClickListener(v -> {
            dialogFragmentProvider.dismiss();
            isScan = true;
        });
        contentView.findViewById(R.id.dialog_method_submit_btn).setOnClickListener(v -> {
            PdaSite tcPdaSite = null;
            for (PdaSite pdaSite : stationList) {
                boolean checked = pdaSite.isChecked();
                if (checked) {
                    tcPdaSite = pdaSite;
                    break;
                }
            }
            if (tcPdaSite == null) {
                isScan = true;
                soundToastError("请选择目的站信息");
                return;
            }
            //修改绑定按目的网点
            if (!mShowTrayWaybillList.isEmpty()) updateTrayBindTypeSite(tcPdaSite, isCenter, false);
            else {
                setBindType(isCenter);
                setTrayDestinationStation(tcPdaSite);
                if (waybillModel != null) uploadDispatchTray(waybillModel, subWaybillNo, scanData);
                else isScan = true;
            }
            dialogFragmentProvider.dismiss();
        });
    }

    /**
     * Station type 2 is sent for center and 3 for site binding; the result returns under
     * mStationRequestCode.
     */
    private void jumpSite() {
        Intent intent = new Intent(this, StationChooseActivity.class);
        if (mCenterMethodType) intent.putExtra("stationType", 2);
        else intent.putExtra("stationType", 3);
        intent.putExtra("dataSource", 2);
        startActivityForResult(intent, mStationRequestCode);
    }

    /**
     * 更新物资绑定集货方式
     * 物资添加子单后，更改物资绑定类型接口
     */

    private void updateTrayBindTypeSite(PdaSite pdaSite, boolean isCenter, boolean isFinish) {
        // Saves the tray's destination and method on the server. isFinish false applies them
        // locally and onto the tray model; isFinish true closes the screen.
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TraySaveRouteBindTypeReq routeReq = new TraySaveRouteBindTypeReq();
            routeReq.setTrayNo(mCurrentTrayInfo.getTrayNo());
            routeReq.setScanEquipmentNo(mMobileSN);
            routeReq.setEndOrgCode(pdaSite.getOrgCode());
            routeReq.setEndOrgName(pdaSite.getOrgName());
            routeReq.setBindType(WaybillUtils.getBindTypeState(isCenter));
            json = JsonUtils.toJson(routeReq);
        } catch (Exception ex) {
            hideProgressDialog();
            Log.e(String.format("TrayUnloadWaybillScanActivity 更新物资集货方式及目的站信息:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
            isScan = true;
            return;
        }
        //请求网络
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.updateTrayDetail,
                json,
                new OkHttpResponseCallback() {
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
                            Type type = new TypeToken<ResponseBaseEntity<Object>>() {
                            }.getType();
                            ResponseBaseEntity<Object> responseBaseEntity = gson.fromJson(result, type);
                            if (responseBaseEntity.isSuccess()) {
                                soundSucceed();
                                if (!isFinish) {
                                    //设置绑定方式
                                    setBindType(isCenter);
                                    //设置目的网点信息
                                    setTrayDestinationStation(pdaSite);
                                    if (mCurrentTrayInfo != null) {
                                        mCurrentTrayInfo.setEndOrgName(mMethodSite.getOrgName());
                                        mCurrentTrayInfo.setEndOrgCode(mMethodSite.getOrgCode());
                                    }
                                } else backFinish();
                            } else {
                                String msg = responseBaseEntity.getMsg();
                                if (msg == null || msg.length() == 0) msg = result;
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayUnloadWaybillScanActivity 更新物资集货方式及目的站信息，数据解析失败:%s", e.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        } finally {
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 筛选子单中所有不同的目的站点，重复则剔除
     */
    private List<PdaSite> filterDestination() {
        // Lists distinct end orgs of the rows in display order, keeping the first row's name for
        // each code. A null code is collected once as well.
        List<PdaSite> pdaSites = new ArrayList<>();
        Set<String> mSet = new HashSet<>();
        for (TaskTrayWaybill trayWaybill : mShowTrayWaybillList) {
            String endOrgCode = trayWaybill.getEndOrgCode();
            if (mSet.contains(endOrgCode)) continue;
            mSet.add(endOrgCode);
            String endOrgName = trayWaybill.getEndOrgName();
            PdaSite pdaSite = new PdaSite();
            pdaSite.setOrgName(endOrgName);
            pdaSite.setOrgCode(endOrgCode);
            pdaSites.add(pdaSite);
        }
        return pdaSites;
    }

    /**
     * 按子单号查询运单及分拣信息
     */
    private void queryAssWaybillAndRouteInfo(String taskTrayNumber, String canQueryCode) {
        // Sorting-line lookup of a sub. With no chute or an exception chute, or a message
        // containing the already-bound phrase, the scan falls back to queryWaybillAndRouteInfo.
        String data;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            SubWaybillInfo subWaybillInfo = new SubWaybillInfo();
            subWaybillInfo.setOrgCode(mOrgCode);
            subWaybillInfo.setSubWaybillNo(taskTrayNumber);
            data = JsonUtils.toJson(subWaybillInfo);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssWaybillAndRouteInfo 进行查询运单信息%s 异常:%s",
                    taskTrayNumber, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryWaybillInfo(),
                data,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String responseInfo) {
                        try {
                            hideProgressDialog();

                            ResponseBaseEntity responseEntity = GsonUtils.fromJson(responseInfo, mTrayWaybillToken);
                            if (responseEntity != null && responseEntity.isSuccess()) {
                                TaskTrayWaybill resultObject = (TaskTrayWaybill) responseEntity.getResult();
                                if (resultObject == null || TextUtils.isEmpty(resultObject.getChuteCode()) || ChuteTypeEnum.EXCEPTION.getCode().equals(resultObject.getChuteType())) {
                                    queryWaybillAndRouteInfo(taskTrayNumber, canQueryCode);
                                    return;
                                }

                                // 温层信息缺失时直接提示
                                String waybillTempCode = resultObject.getTemperatureRangeCode();
                                if (TextUtils.isEmpty(waybillTempCode)) {
                                    isScan = true;
                                    soundToastError("此单暂未查询到温层信息");
                                    return;
                                }

                                String subWaybillNextOrgCode = resultObject.getNextOrgCode();
                                if (TextUtils.isEmpty(subWaybillNextOrgCode)) {
                                    isScan = true;
                                    soundToastError("此单暂未查询到下一站信息");
                                    return;
                                }

                                // 校验是否是同一的温区分拣规则
                                String temperatureRangeCode = mCurrentTrayInfo.getTemperatureRangeCode();
                                if (!TextUtils.isEmpty(temperatureRangeCode) && !RegexTool.isSameTemperature(temperatureRangeCode, waybillTempCode)) {
                                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                    CustomDialog.showDialogDiyMessage("温层不一致：子单温层与当前温层不一致；无法加入",
                                            getString(R.string.rational_btn),
                                            TrayUnloadWaybillScanActivity.this,
                                            mToastReq);
                                    return;
                                }

                                resultObject.getNextOrgName();

                                // 校验集团目的站
                                if (mMethodSite != null && !TextUtils.isEmpty(subWaybillNextOrgCode)) {
                                    String methodOrgCode = mMethodSite.getOrgCode();
                                    String methodOrgName = mMethodSite.getOrgName();
                                    if (!subWaybillNextOrgCode.equals(methodOrgCode)) {
                                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                        CustomDialog.showDialogDiyMessage(String.format("目的站不一致：子单目的站并非[%s]，无法加入", methodOrgName),
                                                getString(R.string.rational_btn),
                                                TrayUnloadWaybillScanActivity.this,
                                                mToastReq);
                                        return;
                                    }
                                }

                                // Chute records are fetched again when there is no previous
                                // operate id or this one orders after it as a BSON ObjectId;
                                // ObjectIds order by their leading timestamp. Otherwise only this
                                // waybill is submitted.
                                String operateId = resultObject.getOperateId();
                                String chuteCode = resultObject.getChuteCode();
                                // 首次扫描或操作记录更新时，先查询该格口的扫描记录
                                if (!TextUtils.isEmpty(operateId) && !TextUtils.isEmpty(chuteCode)) {
                                    if (TextUtils.isEmpty(lastOperateId)) {
                                        queryAssScanRecord(resultObject);
                                    } else {
                                        ObjectId lastOperateObjectId = new ObjectId(lastOperateId);
                                        ObjectId destOperateObjectId = new ObjectId(operateId);
                                        if (destOperateObjectId.compareTo(lastOperateObjectId) > 0) {
                                            queryAssScanRecord(resultObject);
                                        } else {
                                            submitAssScanRecord(resultObject);
                                        }
                                    }
                                } else {
                                    submitAssScanRecord(resultObject);
                                }
                                return;
                            }

                            isScan = true;
                            String message = "";
                            if (responseEntity != null) {
                                message = responseEntity.getMsg();
                            }
                            if (message != null && message.length() != 0) {
                                responseInfo = message;
                            }

                            if (!responseInfo.isEmpty() && responseInfo.contains("已绑定托盘")) {
                                queryWaybillAndRouteInfo(taskTrayNumber, canQueryCode);
                                return;
                            }

                            soundToastError(responseInfo);
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssWaybillAndRouteInfo 进行查询运单信息，数据解析失败:%s",
                                    ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                }
        );
    }

    /**
     * 提交T状态的扫描数据
     */
    private void submitAssScanRecord(TaskTrayWaybill taskTrayWaybill) {
        // Submits a single sorting waybill. The first waybill on an empty tray sets the tray's
        // station, method, temperature, next and end org and platform number; the sub is appended
        // to the waybill's record list.
        if (TextUtils.isEmpty(lastOperateId)) {
            lastOperateId = taskTrayWaybill.getOperateId();
        }

        String balconyNo = taskTrayWaybill.getBalconyNo();
        if (mShowTrayWaybillList.isEmpty()) {
            String nextOrgName = taskTrayWaybill.getNextOrgName();
            String nextOrgCode = taskTrayWaybill.getNextOrgCode();

            PdaSite sortDest = new PdaSite();
            sortDest.setOrgCode(nextOrgCode);
            sortDest.setOrgName(nextOrgName);
            setTrayDestinationStation(sortDest);

            setBindType(WaybillUtils.getBindType(mCurrentTrayInfo.getBindType(), nextOrgName));

            mCurrentTrayInfo.setTemperatureRangeCode(taskTrayWaybill.getTemperatureRangeCode());
            mCurrentTrayInfo.setTemperatureRangeName(taskTrayWaybill.getTemperatureRangeName());
            mCurrentTrayInfo.setNextOrgName(nextOrgName);
            mCurrentTrayInfo.setNextOrgCode(nextOrgCode);
            // 目的站
            mCurrentTrayInfo.setEndOrgCode(nextOrgCode);
            mCurrentTrayInfo.setEndOrgName(nextOrgName);
            // 把格口赋值上
            mCurrentTrayInfo.setBalconyNo(balconyNo);
        }

        // The platform number is kept from the first waybill that had one.
        if (TextUtils.isEmpty(mCurrentTrayInfo.getBalconyNo())) {
            mCurrentTrayInfo.setBalconyNo(balconyNo);
        }

        List<AssScanRecordSub> assScanRecordSubList = taskTrayWaybill.getWaybillList();
        if (assScanRecordSubList == null) {
            assScanRecordSubList = new ArrayList<>();
            taskTrayWaybill.setWaybillList(assScanRecordSubList);
        }

        AssScanRecordSub assScanRecordSub = new AssScanRecordSub();
        assScanRecordSub.setWaybillNo(taskTrayWaybill.getWaybillNo());
        assScanRecordSub.setSubWaybillNo(taskTrayWaybill.getSubWaybillNo());
        assScanRecordSub.setDispatchNo(taskTrayWaybill.getDispatchNo());
        assScanRecordSub.setOperateId(taskTrayWaybill.getOperateId());
        assScanRecordSubList.add(assScanRecordSub);
        taskTrayWaybill.setWaybillList(assScanRecordSubList);

        List<TaskTrayWaybill> scanWaybillRecordList = new ArrayList<>();
        scanWaybillRecordList.add(taskTrayWaybill);

        submitAssTrayMerge(taskTrayWaybill, scanWaybillRecordList);
    }

    /**
     * T状态的扫描记录
     * 1、请求查询 — 建立一个对象：请求查询体
     * 2、进行数据的请求
     * 3、根据进行结果的校验
     */
    private void queryAssScanRecord(TaskTrayWaybill taskTrayWaybill) {
        // Fetches the chute's scan records for this operate id. An empty result submits just this
        // waybill; records with more than one next station are refused with mNextOrgMore, whose
        // acknowledgement submits this waybill alone.
        String data;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            ScanWaybill scanWaybill = new ScanWaybill();
            scanWaybill.setOrgCode(mOrgCode);
            scanWaybill.setStrategyConfigId(taskTrayWaybill.getStrategyConfigId());
            scanWaybill.setOperateId(taskTrayWaybill.getOperateId());
            scanWaybill.setNextOrgCode(taskTrayWaybill.getNextOrgCode());
            scanWaybill.setScanEquipmentNo(taskTrayWaybill.getScanEquipmentNo());
            scanWaybill.setChuteCode(taskTrayWaybill.getChuteCode());
            scanWaybill.setDispatchNo(taskTrayWaybill.getDispatchNo());
            if (mDispatchInfoList != null && !mDispatchInfoList.isEmpty()) {
                scanWaybill.setCurrentDispatchNo(mDispatchInfoList.get(0).getDispatchNo());
            }
            scanWaybill.setTemperatureRangeCode(taskTrayWaybill.getTemperatureRangeCode());
            scanWaybill.setSubWaybillNo(taskTrayWaybill.getSubWaybillNo());
            data = JsonUtils.toJson(scanWaybill);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssScanRecord 进行查询扫描信息%s 异常:%s",
                    JsonUtils.toJson(taskTrayWaybill), ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryScanRecordList(),
                data,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String responseInfo) {
                        try {
                            hideProgressDialog();

                            ResponseBaseEntity responseEntity = GsonUtils.fromJson(responseInfo, mScanRecordWaybillToken);
                            if (responseEntity != null && responseEntity.isSuccess()) {
                                List<TaskTrayWaybill> resultObjectList = (List<TaskTrayWaybill>) responseEntity.getResult();
                                if (resultObjectList == null || resultObjectList.isEmpty()) {
                                    Log.e("TrayUnloadWaybillScanActivity$queryAssScanRecord 暂未获取到相应的扫描集合");
                                    submitAssScanRecord(taskTrayWaybill);
                                    return;
                                }

                                nextCodeSet.clear();
                                String tempNextCode;
                                // The loop variable shadows the parameter only inside the loop;
                                // afterwards the name refers to the parameter again.
                                for (TaskTrayWaybill taskTrayWaybill : resultObjectList) {
                                    tempNextCode = taskTrayWaybill.getNextOrgCode();
                                    if (TextUtils.isEmpty(tempNextCode)) {
                                        continue;
                                    }
                                    nextCodeSet.add(tempNextCode);
                                }
                                // 校验下一站是否存在多流向的情况
                                if (nextCodeSet.size() > 1) {
                                    isScan = false;
                                    CustomDialog.showDialogDiyMessage("该格口下一站存在多流向,请逐个扫描",
                                            getString(R.string.rational_btn),
                                            TrayUnloadWaybillScanActivity.this,
                                            mNextOrgMore,
                                            taskTrayWaybill);
                                    soundError();
                                    return;
                                }

                                // The accepted operate id becomes the baseline for later lookups.
                                lastOperateId = taskTrayWaybill.getOperateId();
                                String balconyNo = taskTrayWaybill.getBalconyNo();
                                if (mShowTrayWaybillList.isEmpty()) {
                                    String nextOrgName = taskTrayWaybill.getNextOrgName();
                                    String nextOrgCode = taskTrayWaybill.getNextOrgCode();

                                    PdaSite sortDest = new PdaSite();
                                    sortDest.setOrgCode(nextOrgCode);
                                    sortDest.setOrgName(nextOrgName);
                                    setTrayDestinationStation(sortDest);

                                    setBindType(WaybillUtils.getBindType(mCurrentTrayInfo.getBindType(), nextOrgName));

                                    mCurrentTrayInfo.setTemperatureRangeCode(taskTrayWaybill.getTemperatureRangeCode());
                                    mCurrentTrayInfo.setTemperatureRangeName(taskTrayWaybill.getTemperatureRangeName());
                                    mCurrentTrayInfo.setNextOrgName(nextOrgName);
                                    mCurrentTrayInfo.setNextOrgCode(nextOrgCode);
                                    // 目的站
                                    mCurrentTrayInfo.setEndOrgCode(nextOrgCode);
                                    mCurrentTrayInfo.setEndOrgName(nextOrgName);
                                    // 把格口赋值上
                                    mCurrentTrayInfo.setBalconyNo(balconyNo);
                                }

                                if (TextUtils.isEmpty(mCurrentTrayInfo.getBalconyNo())) {
                                    mCurrentTrayInfo.setBalconyNo(balconyNo);
                                }
                                // All fetched records are submitted together as one merge.
                                submitAssTrayMerge(taskTrayWaybill, resultObjectList);
                                return;
                            }

                            isScan = true;
                            String message = "";
                            if (responseEntity != null) {
                                message = responseEntity.getMsg();
                            }
                            if (message != null && message.length() != 0) {
                                responseInfo = message;
                            }

                            soundToastError(responseInfo);
                        } catch (Exception e) {
                            hideProgressDialog();
                            isScan = true;
                            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssScanRecord 进行查询扫描信息，数据解析失败:%s",
                                    ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                }
        );
    }

    /**
     * Layout for this screen.
     */
    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_unload_waybill_scan;
    }

    /**
     * 上传当前托盘上所有运单的集托数据，成功后重置托盘并退出
     */
    private void submitAssTrayMerge() {
        // Submits every record list of every row as one merge for the tray. When no records exist
        // the screen resets and closes without a request; success also resets and closes.
        String submitJson = null;

        try {
            showProgressDialog(getString(R.string.query_data_title));

            AssScanRecordReq assScanRecordReq = new AssScanRecordReq();
            assScanRecordReq.setOrgCode(mOrgCode);
            assScanRecordReq.setOrgName(mOrgName);
            assScanRecordReq.setCreator(mLoginName);
            assScanRecordReq.setScanEquipmentNo(mMobileSN);
            assScanRecordReq.setNextOrgCode(mMethodSite.getOrgCode());
            assScanRecordReq.setNextOrgName(mMethodSite.getOrgName());

            assScanRecordReq.setTrayNo(mCurrentTrayInfo.getTrayNo());
            assScanRecordReq.setTemperatureRangeCode(mCurrentTrayInfo.getTemperatureRangeCode());
            assScanRecordReq.setTemperatureRangeName(mCurrentTrayInfo.getTemperatureRangeName());
            assScanRecordReq.setBalconyNo(mCurrentTrayInfo.getBalconyNo());

            List<AssScanRecordSub> waybillSubList = new ArrayList<>();
            for (TaskTrayWaybill scanWaybillRecord : mShowTrayWaybillList) {
                List<AssScanRecordSub> assScanRecordSubList = scanWaybillRecord.getWaybillList();
                if (assScanRecordSubList != null && !assScanRecordSubList.isEmpty()) {
                    waybillSubList.addAll(assScanRecordSubList);
                }
            }

            if (waybillSubList.isEmpty()) {
                resetTray();
                finish();
                return;
            }
            assScanRecordReq.setWaybillList(waybillSubList);

            submitJson = JsonUtils.toJson(assScanRecordReq);
        } catch (final Exception e) {
            hideProgressDialog();
            // 异常错误
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssScanRecord 进行查询扫描信息 异常:%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.submitMergeTray(), submitJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    hideProgressDialog();
                    final ResponseBaseEntity resultEntity = GsonUtils.fromJson(jsonResult, mScanRecordSubmitToken);

                    if (resultEntity != null && resultEntity.isSuccess()) {
                        resetTray();
                        finish();
                    } else {
                        String msg = "";
                        if (resultEntity != null) {
                            msg = resultEntity.getMsg();
                        }
                        if (msg == null || msg.length() == 0) {
                            msg = jsonResult;
                        }
                        soundToastError(msg);
                    }
                } catch (final Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssScanRecord 进行查询扫描信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * 进行自动集托，多件流水线集托
     */
    private void submitAssTrayMerge(final TaskTrayWaybill lastWaybill, final List<TaskTrayWaybill> scanWaybillRecordList) {
        // Submits the records of the given waybills, skipping subs already on the tray and
        // stamping each record with its waybill number. Success merges them into the rows;
        // lastWaybill only chooses the sound.
        String submitJson = null;

        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));

            List<AssScanRecordSub> waybillSubList = new ArrayList<>();
            for (TaskTrayWaybill scanWaybillRecord : scanWaybillRecordList) {
                if (scanWaybillRecord == null) {
                    continue;
                }
                List<AssScanRecordSub> assScanRecordSubList = scanWaybillRecord.getWaybillList();
                if (assScanRecordSubList == null || assScanRecordSubList.isEmpty()) {
                    continue;
                }

                String waybillNo = scanWaybillRecord.getWaybillNo();
                for (AssScanRecordSub scanRecordSub : assScanRecordSubList) {
                    scanRecordSub.setWaybillNo(waybillNo);

                    String subWaybillNo = scanRecordSub.getSubWaybillNo();
                    // 过滤已经集托的单号
                    if (mTrayWaybillSubList.contains(subWaybillNo)) {
                        continue;
                    }

                    waybillSubList.add(scanRecordSub);
                    // Subs are added to the shared automatic-sorting list before the server
                    // replies.
                    mAutomaticSortingList.add(subWaybillNo);
                }
            }

            if (waybillSubList.isEmpty()) {
                hideProgressDialog();
                soundToastError("暂未查询到集托运单信息");
                isScan = true;
                return;
            }

            AssScanRecordReq assScanRecordReq = new AssScanRecordReq();
            assScanRecordReq.setOrgCode(mOrgCode);
            assScanRecordReq.setOrgName(mOrgName);
            assScanRecordReq.setCreator(mLoginName);
            assScanRecordReq.setScanEquipmentNo(mMobileSN);
            assScanRecordReq.setNextOrgCode(mMethodSite.getOrgCode());
            assScanRecordReq.setNextOrgName(mMethodSite.getOrgName());

            assScanRecordReq.setTrayNo(mCurrentTrayInfo.getTrayNo());
            assScanRecordReq.setTemperatureRangeCode(mCurrentTrayInfo.getTemperatureRangeCode());
            assScanRecordReq.setTemperatureRangeName(mCurrentTrayInfo.getTemperatureRangeName());
            assScanRecordReq.setWaybillList(waybillSubList);

            submitJson = JsonUtils.toJson(assScanRecordReq);
        } catch (final Exception e) {
            hideProgressDialog();
            // 异常错误
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");

            Log.e(String.format("submitAssTrayMerge 进行流水线分拣 集托数据上传 异常:%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.submitMergeTray(), submitJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    hideProgressDialog();
                    final ResponseBaseEntity resultEntity = GsonUtils.fromJson(jsonResult, mScanRecordSubmitToken);

                    if (resultEntity != null && resultEntity.isSuccess()) {
                        refreshTrayScanRecord(scanWaybillRecordList);
                        statsScanPiece();

                        soundToneByProduct(lastWaybill.getTemperatureRangeCode(), "集托成功");
                    } else {
                        String msg = "";
                        if (resultEntity != null) {
                            msg = resultEntity.getMsg();
                        }
                        if (msg == null || msg.length() == 0) {
                            msg = jsonResult;
                        }
                        soundToastError(msg);
                    }
                } catch (final Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity$submitAssTrayMerge 进行实时集托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Merges submitted waybills into the rows. New waybills are appended, with counts from the
     * opened pieces and the local tables. Existing ones add only subs not yet listed, capped at
     * the opened count: with 5 opened, 4 scanned and 2 new, the count becomes 5.
     */
    private void refreshTrayScanRecord(List<TaskTrayWaybill> scanWaybillRecordList) {
        for (TaskTrayWaybill waybill : scanWaybillRecordList) {
            if (waybill == null) {
                continue;
            }
            String waybillNo = waybill.getWaybillNo();
            if (TextUtils.isEmpty(waybillNo)) {
                continue;
            }

            mScanTrayWaybillNoSet.add(waybillNo);

            if (!mShowTrayWaybillMap.containsKey(waybillNo)) {
                // 没有，添加
                mShowTrayWaybillMap.put(waybillNo, waybill);
                mScanTrayWaybillMap.put(waybillNo, waybill);

                mShowTrayWaybillList.add(waybill);

                // 开单数量
                int openWaybillNumber = waybill.getTotalCargoCount();
                waybill.setOpenWaybillNumber(openWaybillNumber);

                // 交货数量
                TaskDispatchWaybill taskDispatchWaybill = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybillByDispatchList(mDispatchInfoList, waybillNo);
                if (taskDispatchWaybill != null) {
                    waybill.setDeliverNumber(taskDispatchWaybill.getUnloadingHandoverPiece());
                }

                // 扫描数量
                List<TaskDispatchHewb> taskDispatchHewbList = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchSubWaybillByDispatchPlanAndWaybillNo(mDispatchInfoList, waybillNo);
                if (!taskDispatchHewbList.isEmpty()) {
                    waybill.setScannedNumber(taskDispatchHewbList.size());
                }
            } else {
                // 原来已经有，更新
                TaskTrayWaybill assScanRecordFunc = mShowTrayWaybillMap.get(waybillNo);
                if (assScanRecordFunc == null) {
                    continue;
                }
                // 开单数量
                int openWaybillNumber = assScanRecordFunc.getOpenWaybillNumber();
                // 扫描数量不超过开单数量
                List<String> existSubList = assScanRecordFunc.getSubWaybillNoList();
                int addedCount = 0;
                if (waybill.getWaybillList() != null) {
                    for (AssScanRecordSub newSub : waybill.getWaybillList()) {
                        if (newSub != null && (existSubList == null || !existSubList.contains(newSub.getSubWaybillNo()))) {
                            addedCount++;
                        }
                    }
                }
                int current = addedCount + assScanRecordFunc.getScannedNumber();
                if (current > openWaybillNumber) {
                    assScanRecordFunc.setScannedNumber(openWaybillNumber);
                } else {
                    assScanRecordFunc.setScannedNumber(current);
                }
            }

            List<AssScanRecordSub> waybillSubList = waybill.getWaybillList();
            if (waybillSubList == null || waybillSubList.isEmpty()) {
                continue;
            }
            // 子母集合
            TaskTrayWaybill taskTrayWaybill = mShowTrayWaybillMap.get(waybillNo);
            if (taskTrayWaybill == null) {
                continue;
            }

            List<String> subWaybillList = taskTrayWaybill.getSubWaybillNoList();
            if (subWaybillList == null) {
                subWaybillList = new ArrayList<>();
                waybill.setSubWaybillNoList(subWaybillList);
            }

            // Each sub is linked to its parent and added once to the row, the session list and the
            // tray list, so repeated submissions do not double count.
            for (AssScanRecordSub scanRecordSub : waybillSubList) {
                scanRecordSub.setWaybillNo(waybillNo);
                String subWaybillNo = scanRecordSub.getSubWaybillNo();
                if (!subWaybillList.contains(subWaybillNo)) {
                    subWaybillList.add(subWaybillNo);
                }
                // 子母关系
                mTraySubWaybillMap.put(subWaybillNo, waybillNo);

                // 确认集托成功后，记录扫描记录
                if (!mScanTraySubWaybillList.contains(subWaybillNo)) {
                    mScanTraySubWaybillList.add(subWaybillNo);
                }
                if (!mTrayWaybillSubList.contains(subWaybillNo)) {
                    mTrayWaybillSubList.add(subWaybillNo);
                }
            }
        }
    }
}
