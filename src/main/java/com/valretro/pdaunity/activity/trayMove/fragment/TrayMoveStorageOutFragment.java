/*
 * Drives tray out-moves: it downloads the site's outbound tray tasks, lists their trays in sorted
 * order, and turns scans of tray codes, sub-waybill numbers and platform numbers into one selected
 * tray and an out-move upload. After a successful upload the operator may go on to a one-step
 * load, which pages through the tray's sub-waybills, checks their stations against the dispatch
 * and posts the load. Every step reads the lookup maps built at download time and the single
 * selected tray. Scanning goes off when a request or prompt starts and back on at each of its
 * ends; prompts answer through the dialog callbacks by request code.
 */
package com.valretro.pdaunity.activity.trayMove.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskLoad.LoadTaskScanActivity;
import com.valretro.pdaunity.activity.taskLoad.entity.HewbPackageTaskNo;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.activity.trayMove.TrayMoveStorageFragmentActivity;
import com.valretro.pdaunity.activity.trayMove.TrayWaybillDetailsActivity;
import com.valretro.pdaunity.activity.trayMove.adapter.TrayMoveTaskListAdapter;
import com.valretro.pdaunity.base.BaseScanFragment;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayTransportationEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.LoadTaskTrayUploadReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.req.TaskPlatformNextStationReq;
import com.valretro.pdaunity.model.req.TaskTrayMoveReq;
import com.valretro.pdaunity.model.req.TrayMoveUploadReq;
import com.valretro.pdaunity.model.req.TrayScanWaybillSubReq;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.TaskTrayDetails;
import com.valretro.pdaunity.model.tray.TaskTrayMoveDetails;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayLoadInfo;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.sort.DispatchOutTrayComparator;
import com.valretro.pdaunity.utils.sort.TrayMoveComparator;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.MultitaskViewClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Extends BaseScanFragment: scanner results arrive in onScan, and the four
 * dialogOnclick/dialogCancel overloads receive the answers of CustomDialog prompts shown with this
 * fragment as listener, told apart by the request-code constants below. The two-argument forms
 * also get the extra value, a tray or platform number, that was passed when the prompt was shown.
 */
public class TrayMoveStorageOutFragment extends BaseScanFragment implements View.OnClickListener {

    /**
     * Log tag; only the onScan trace uses it, the other log lines spell the class name out.
     */
    private final String TAG = getClass().getSimpleName();
    private TextView mDurationTitleTv;
    private TextView mTrayNumTv, mPieceNumTv;
    private RecyclerView mTrayRecycler;

    //调度单号任务集合（排好序的）
    private List<TaskTrayMoveDetails> mShowTaskTrayDetailsList;
    //TrayMoveTaskListAdapter adapter
    private TrayMoveTaskListAdapter mTrayMoveTaskListAdapter;
    //托盘实体信息
    private Map<String, TaskTrayMoveDetails> mTrayDetailsMap;
    //后台查询到托盘信息
    private LinkedHashMap<String, TaskTrayDetails> mDispatcherTrayMap;
    /**
     * Dispatch numbers in the order DispatchOutTrayComparator gave them, without duplicates.
     * getMoveTrayDetails and resetTray walk this list to build "dispatchNo_trayNo" keys, so when a
     * tray belongs to several dispatches the one sorted earliest is found first.
     * getDispatcherNoList hands out the list itself, so outside readers see later clears and
     * refills.
     */
    private List<String> mDispatcherNoList;
    //已经选择的托盘
    private TaskTrayMoveDetails mSelectTray;
    //操作任务对应调度单列表
    private Map<String, List<String>> mOperateTaskNoMap = null;
    //重新下载出库任务
    private final int mDownloadDispatchTray = 10001;
    //拆托重置当前托盘
    private final int mResetTray = 10002;
    //无月台进行托盘出库请求
    private final int mNoPlatformNo = 10003;
    //出库成功后产生装车信息
    private final int mLoadTrayReq = 1005;
    //托盘内存在多票子单不一致，拆托后做装车操作
    private final int mNoSameNextOrg = 10006;
    //默认进行月台出库操作
    private final int mMoveOutTray = 10007;
    //温层发生变化
    private final int mTemperatureRangeChange = 10008;
    //托盘存在拦截件
    private final int INTERCEPT = 10009;
    //下一站信息弹框
    private CustomCargoDialog mShowNextStationDialog;
    /**
     * Page size for every sub-waybill query. The first page is always fetched on its own; only
     * when its totalCount exceeds this value does queryTrayBatchExecute fetch the remaining pages.
     * With totalCount 200 the single page is used as is; with 201 a second page is needed.
     */
    private final int mTrayPageSize = 200;
    /**
     * Set by pool threads when any page of a batch fails and read by the coordinator thread and
     * the UI step, hence volatile. queryTrayBatchExecute clears it at start and the failure report
     * clears it again, so the next batch begins without the old failure.
     */
    private volatile boolean mDownloadTrayFailed = false;
    /**
     * Accumulates sub-waybills across the pages of one batch. The tray queries clear it before
     * their first page, pool threads append under a lock on this list, and the UI step copies it
     * into the model and clears it. resetTray and the intercept branch of checkTrayWaybill also
     * clear it.
     */
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList = null;
    /**
     * Gson type tokens built once in initParam and reused by every parse of a tray query or
     * out-move reply, including parses on pool threads.
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;
    private TypeToken<ResponseBaseEntity<String>> mOutMovePlatformType;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_tray_move_out_storage;
    }

    @Override
    protected void afterView(View view) {
        // Order matters: initParam must create mShowTaskTrayDetailsList before initView wraps it
        // in the adapter, and the views and adapter must exist before queryTrayMoveInStorage
        // clears the list and calls notifyDataSetChanged.
        initParam();
        initView(view);
        initViewListener(view);
        queryTrayMoveInStorage();
    }

    private void initParam() {
        // These collections are created once here and afterwards only cleared and refilled, never
        // replaced; the adapter keeps a reference to mShowTaskTrayDetailsList, so assigning a new
        // list would leave the screen showing the old rows.
        mShowTaskTrayDetailsList = new ArrayList<>();
        mTrayDetailsMap = new HashMap<>();
        mDispatcherTrayMap = new LinkedHashMap<>();
        mDispatcherNoList = new ArrayList<>();
        mOperateTaskNoMap = new HashMap<>();
        mTrayInfoModelType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
        mOutMovePlatformType = new TypeToken<ResponseBaseEntity<String>>() {
        };
        mTrayInfoWaybillNoList = new ArrayList<>();
    }

    private void initView(View view) {
        mDurationTitleTv = view.findViewById(R.id.fragment_tray_move_out_storage_duration_title_tv);
        mTrayNumTv = view.findViewById(R.id.fragment_tray_move_out_storage_tray_num_tv);
        mPieceNumTv = view.findViewById(R.id.fragment_tray_move_out_storage_waybill_num_tv);
        mTrayRecycler = view.findViewById(R.id.fragment_tray_move_out_storage_recycler);

        // Header text splits over two lines with an explicit line break.
        mDurationTitleTv.setText("时长\n(h)");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTrayRecycler.setLayoutManager(linearLayoutManager);
        /* 分割线 */
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(getActivity().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTrayRecycler.addItemDecoration(mDividerItemDecoration);

        // Adapter and fragment share one list; sorting, moving the selected tray to the top and
        // removing trays all edit it in place and are followed by notifyDataSetChanged.
        mTrayMoveTaskListAdapter = new TrayMoveTaskListAdapter(mShowTaskTrayDetailsList);
        mTrayRecycler.setAdapter(mTrayMoveTaskListAdapter);
        mTrayMoveTaskListAdapter.setMultitaskViewClickListener(new MultitaskViewClickListener() {
            @Override
            public void onClickListener(int position, int type) {
                // Type 0 opens the waybill detail screen for the row's tray; type 1 opens the
                // loading-scan screen for the row's dispatch through loadTaskDetails. Any other
                // type value does nothing.
                if (type == 0) {
                    TaskTrayMoveDetails moveTrayDetails = mTrayMoveTaskListAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), TrayWaybillDetailsActivity.class);
                    intent.putExtra("trayNo", moveTrayDetails.getTrayNo());
                    startActivity(intent);
                } else if (type == 1) {
                    loadTaskDetails(position);
                }
            }
        });
    }

    private void initViewListener(View view) {
        view.findViewById(R.id.fragment_tray_move_out_storage_refresh_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The refresh button re-downloads everything, which also drops the current selection.
            case R.id.fragment_tray_move_out_storage_refresh_btn:
                queryTrayMoveInStorage();
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // One-argument confirm. Retry after a failed download re-runs it; confirming the loading
        // prompt after a successful out-move starts the sub-waybill query for the one-step load;
        // the remaining known codes only switch scanning back on, because their prompts only
        // inform.
        if (requestCode == mDownloadDispatchTray) {
            queryTrayMoveInStorage();
        } else if (requestCode == mNoPlatformNo) {
            setScanState(true);
        } else if (requestCode == mLoadTrayReq) {
            queryTrayInfoAndNextOrg();
        } else if (requestCode == mNoSameNextOrg) {
            setScanState(true);
        } else if (requestCode == INTERCEPT) {
            setScanState(true);
        } else if (requestCode == mTemperatureRangeChange) {
            setScanState(true);
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // One-argument cancel. Declining the loading prompt still removes the tray, since the
        // out-move upload had already succeeded; resetTray drops it from all maps and from the
        // list before scanning is re-enabled.
        if (requestCode == mDownloadDispatchTray) {
            setScanState(true);
        } else if (requestCode == mLoadTrayReq) {
            resetTray();
            setScanState(true);
        } else if (requestCode == mTemperatureRangeChange) {
            setScanState(true);
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object responData) {
        // For mResetTray the extra is the newly scanned tray number. The selection is cleared
        // before checkTrayDispatch so the new tray takes the no-selection path instead of raising
        // the switch prompt again.
        if (requestCode == mResetTray) {
            resetSelectState();
            String newTrayNo = (String) responData;
            mSelectTray = null;
            checkTrayDispatch(newTrayNo);
        } else if (requestCode == mNoPlatformNo) {
            // For both platform prompts the extra is the platform number that was scanned or
            // found, and confirming uploads the selected tray's out-move to that platform.
            uploadOutMoveTray((String) responData);
        } else if (requestCode == mMoveOutTray) {
            uploadOutMoveTray((String) responData);
        } else if (requestCode == mTemperatureRangeChange) {
            setScanState(true);
        }
    }

    /**
     * 拍照
     *
     * @param moveTrayDetails ScanType 设置为22
     */
    private void tackPicture(TaskTrayDetails moveTrayDetails) {
        // Builds a one-item plan carrying the dispatch number and scan type 22 and passes it as
        // the serializable "planInfo" extra to the picture screen.
        TaskDispatchPlan taskDispatchPlan = new TaskDispatchPlan();
        taskDispatchPlan.setDispatchNo(moveTrayDetails.getDispatchNo());
        taskDispatchPlan.setScanType(22);
        List<TaskDispatchPlan> planInfo = new ArrayList<>();
        planInfo.add(taskDispatchPlan);
        Intent intent = new Intent(getActivity(), TaskPictureActivity.class);
        intent.putExtra("planInfo", (Serializable) planInfo);
        startActivity(intent);
    }

    @Override
    public void dialogCancel(int requestCode, Object responData) {
        // Declining a tray switch or a platform prompt keeps the current selection unchanged and
        // only turns scanning back on.
        if (requestCode == mResetTray
                || requestCode == mNoPlatformNo
                || requestCode == mMoveOutTray) {
            setScanState(true);
        }
    }

    @Override
    public void onScan(String scanResult) {
        Log.d(String.format("%s onScan :%s", TAG, scanResult));
        // Scanning is switched off at once so a second scan cannot start while this one is in
        // flight; every branch below either switches it back on or leaves that to the request or
        // prompt it starts.
        setScanState(false);
        //判断是否为托盘号
        boolean tray = RegexTool.isTray(scanResult);
        //判断是非为子单号
        boolean sonWaybill = RegexTool.isSonBill(scanResult, getActivity());
        //未选择托盘时只接受托盘码或子单号
        if (mSelectTray == null
                && !tray
                && !sonWaybill) {
            soundToastError("请扫描正确的托盘码或子单号");
            setScanState(true);
            return;
        } else if (tray) {
            // The tray test runs before the sub-waybill test, so a code matching both is handled
            // as a tray. Tray scans are accepted with or without a selection; checkTrayDispatch
            // decides between selecting the tray and prompting a switch.
            String trayNo = RegexTool.trayNo(scanResult);
            //操作托盘
            checkTrayDispatch(trayNo);
            return;
        } else if (sonWaybill) {
            // A sub-waybill scan is decoded with VerifyBarCodeUtils first and then looked up by
            // waybill number (queryTrayInfo with isSonBill true) to find the tray holding it.
            String scanData = VerifyBarCodeUtils.getScanNoDecrypt(scanResult);
            queryTrayInfo(scanData, true);
            return;
        } else {
            // Reached only with a tray selected and a code that is neither a tray nor a
            // sub-waybill, so the code must be a platform number.
            boolean regBalconyStr = RegexTool.isBalcony(scanResult);
            if (!regBalconyStr) {
                soundToastError("请扫描符合规则的月台号");
                setScanState(true);
                return;
            }

            //操作月台
            String platformNo = RegexTool.balconyNo(scanResult);
            // The platform matches the one assigned to the selected entry, so the out-move is
            // uploaded at once without a prompt.
            if (platformNo.equals(mSelectTray.getBalconyNo())) {
                uploadOutMoveTray(platformNo);
                return;
            }

            //若存在重复月台则选择当前月台信息
            List<TaskTrayMoveDetails> taskTrayMoveList = getTrayMoveByTrayNo(mSelectTray.getTrayNo());
            // A tray listed under several dispatches has one entry per dispatch, each with its own
            // platform. Example: tray T7 appears as D1_T7 at platform 5 and D2_T7 at platform 8
            // with the D1 entry selected; scanning 8 switches the selection to the D2 entry,
            // carries over the original scan time and uploads to platform 8.
            if (taskTrayMoveList.size() > 1) {
                TaskTrayMoveDetails currentTrayMove = null;
                for (TaskTrayMoveDetails trayMove : taskTrayMoveList) {
                    if (platformNo.equals(trayMove.getBalconyNo())) {
                        currentTrayMove = trayMove;
                        break;
                    }
                }
                //重置当前月台信息
                if (currentTrayMove != null) {
                    currentTrayMove.setScanTrayTime(mSelectTray.getScanTrayTime());
                    mSelectTray = currentTrayMove;
                    uploadOutMoveTray(platformNo);
                    return;
                }
            }
            setScanState(false);
            // No entry of the tray has this platform: the platform's vehicle next stations are
            // fetched and compared with the tray's next station; isBalconyNo true words the prompt
            // as a scanned platform.
            queryNextStationBy(platformNo, true);
        }
    }

    /**
     * 查询调度单
     */
    public void queryTrayMoveInStorage() {
        // Every lookup structure and the selection are cleared before the request is sent, so
        // during the download, and after a failed one, the list is empty and no tray can be
        // operated.
        try {
            setScanState(false);
            dialogShowState(true);
            TaskTrayMoveReq taskTrayMoveReq = new TaskTrayMoveReq();
            taskTrayMoveReq.setCurrentOrgCode(mOrgCode);
            taskTrayMoveReq.setForkliftMan(mLoginCode);
            //月台出库类型
            taskTrayMoveReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            String requestJson = JsonUtils.toJson(taskTrayMoveReq);
            mShowTaskTrayDetailsList.clear();
            mTrayDetailsMap.clear();
            mDispatcherTrayMap.clear();
            mDispatcherNoList.clear();
            mOperateTaskNoMap.clear();
            mSelectTray = null;
            mTrayMoveTaskListAdapter.notifyDataSetChanged();
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.queryTrayMoveStorage,
                    requestJson, new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException exception) {
                            dialogShowState(false);
                            // A failed download leaves scanning off; the retry prompt either
                            // re-runs the download or, on cancel, switches scanning back on
                            // through dialogCancel.
                            CustomDialog.showDialogDiyTwoMessage(String.format("%s,是否重新下载？", exception.getErrMsg()), getString(R.string.confirm), getString(R.string.cancel), TrayMoveStorageOutFragment.this, mDownloadDispatchTray);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                dialogShowState(false);
                                ResponseBaseEntity<List<TaskTrayDetails>> taskTrayDetailsResponseBaseEntity
                                        = GsonUtils.fromJson(response, new TypeToken<ResponseBaseEntity<List<TaskTrayDetails>>>() {
                                });
                                if (taskTrayDetailsResponseBaseEntity.isSuccess()) {
                                    soundToastSucceed("出库任务更新成功");
                                    List<TaskTrayDetails> taskTrayDetailsList = taskTrayDetailsResponseBaseEntity.getResult();
                                    if (taskTrayDetailsList != null && !taskTrayDetailsList.isEmpty()) {
                                        // Each tray item is stamped with its parent's dispatch and
                                        // platform. Example: dispatch D1 at platform 5 with trays
                                        // T7 and T9 gives keys D1_T7 and D1_T9 in mTrayDetailsMap,
                                        // both at platform 5.
                                        for (TaskTrayDetails trayDetails : taskTrayDetailsList) {
                                            String dispatchNo = trayDetails.getDispatchNo();
                                            String balconyNo = trayDetails.getPlatformNo();
                                            List<TaskTrayMoveDetails> trayMoveDetailsList = trayDetails.getItems();
                                            if (trayMoveDetailsList != null && !trayMoveDetailsList.isEmpty()) {
                                                String operateTaskNo = trayDetails.getOperateTaskNo();
                                                for (TaskTrayMoveDetails trayMoveDetails : trayMoveDetailsList) {
                                                    String trayNo = trayMoveDetails.getTrayNo();
                                                    trayMoveDetails.setDispatchNo(dispatchNo);
                                                    trayMoveDetails.setBalconyNo(balconyNo);
                                                    // An empty operate task number falls back to the
                                                    // dispatch number, so such a dispatch forms a group
                                                    // of its own. Once set, the variable keeps that
                                                    // value for the remaining trays of the same
                                                    // dispatch.
                                                    if (TextUtils.isEmpty(operateTaskNo)) {
                                                        operateTaskNo = dispatchNo;
                                                    }
                                                    trayMoveDetails.setOperateTaskNo(operateTaskNo);
                                                    mTrayDetailsMap.put(String.format("%s_%s", dispatchNo, trayNo), trayMoveDetails);
                                                }

                                                //组合operateTaskNo和调度单集合
                                                if (!mOperateTaskNoMap.containsKey(operateTaskNo)) {
                                                    List<String> dispatchNoList = new ArrayList<>();
                                                    mOperateTaskNoMap.put(operateTaskNo, dispatchNoList);
                                                }
                                                List<String> dispatchNoList = mOperateTaskNoMap.get(operateTaskNo);
                                                if (dispatchNoList != null) {
                                                    dispatchNoList.add(dispatchNo);
                                                }
                                            }
                                        }
                                        //排序
                                        sortDispatchArrivalTime(taskTrayDetailsList);
                                    }

                                    // Runs even when nothing came back; sortInTrayTag then returns
                                    // early on the empty map, the already cleared list stays empty
                                    // and the counters show 0.
                                    resetSelectState();
                                    countTrayInfo();
                                    mTrayMoveTaskListAdapter.notifyDataSetChanged();
                                } else {
                                    String errorMsg = taskTrayDetailsResponseBaseEntity.getMsg();
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        // When the server gives no message, the raw response text
                                        // is shown instead.
                                        errorMsg = response;
                                    }
                                    soundToastError(errorMsg);
                                }
                            } catch (Exception exception) {
                                Log.e(String.format("TrayMoveStorageOutFragment 获取出库任务列表，数据解析失败:%s", exception.getMessage()));
                                soundToastError("系统异常，请重试或联系管理员");
                            } finally {
                                // Scanning comes back on whatever the outcome of parsing,
                                // including a parse exception.
                                setScanState(true);
                            }
                        }
                    });
        } catch (Exception exception) {
            // Reached when building or sending the request throws before any callback is
            // registered.
            setScanState(true);
            dialogShowState(false);
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStorageOutFragment 获取出库任务列表:%s", exception));
        }
    }

    /**
     * dispatchTrayList 调度单排序
     */
    private void sortDispatchArrivalTime(List<TaskTrayDetails> dispatchTrayList) {
        //按照调度单时间排序
        Collections.sort(dispatchTrayList, new DispatchOutTrayComparator());
        // Insertion into the LinkedHashMap follows the sorted order, so later iteration in
        // sortInTrayTag walks dispatches in that order. A dispatch number seen twice keeps its
        // first position in both map and list, while the map's value becomes the later object.
        for (TaskTrayDetails taskInfo : dispatchTrayList) {
            String dispatchCode = taskInfo.getDispatchNo();
            mDispatcherTrayMap.put(dispatchCode, taskInfo);
            if (!mDispatcherNoList.contains(dispatchCode)) {
                mDispatcherNoList.add(dispatchCode);
            }
        }
    }

    /**
     * 重置选择状态
     */
    private void resetSelectState() {
        // Rebuilding the list from the maps also undoes any earlier move of a selected tray to the
        // top, so the list is back in sorted order before the flags are cleared.
        sortInTrayTag();
        for (TaskTrayMoveDetails trayDetails : mShowTaskTrayDetailsList) {
            trayDetails.setSelect(false);
        }
    }

    /**
     * 根据托盘号获取托盘出库信息
     *
     * @param trayCode
     */
    private TaskTrayMoveDetails getMoveTrayDetails(String trayCode) {
        // Searches dispatches in sorted order and returns the first entry for the tray. Example:
        // T7 under D2 and D1 with D1 sorted first returns the D1 entry; null when no dispatch
        // lists it.
        TaskTrayMoveDetails moveTrayDetails = null;
        for (String dispatchCode : mDispatcherNoList) {
            String keyTray = String.format("%s_%s", dispatchCode, trayCode);
            if (mTrayDetailsMap.containsKey(keyTray)) {
                moveTrayDetails = mTrayDetailsMap.get(keyTray);
                break;
            }
        }
        return moveTrayDetails;
    }

    /**
     * 根据托盘号和调度单号获取托盘出库信息
     *
     * @param trayCode
     */
    private TaskTrayMoveDetails getMoveTrayDetails(String trayCode, String operateTaskNo) {
        // Callers pass a dispatch number here, matching the "dispatchNo_trayNo" map keys. An empty
        // value falls back to the first-dispatch search; a non-empty one looks up that exact key
        // and yields null when the tray is not under that dispatch.
        if (TextUtils.isEmpty(operateTaskNo)) {
            return getMoveTrayDetails(trayCode);
        }
        String keyTray = String.format("%s_%s", operateTaskNo, trayCode);
        if (mTrayDetailsMap.containsKey(keyTray)) {
            return mTrayDetailsMap.get(keyTray);
        }
        return null;
    }

    /**
     * 排序规则
     * 按标签、冷冻、冷藏、其他温层分组排序
     */
    private void sortInTrayTag() {
        // With no dispatches the method returns without clearing the display list.
        if (mDispatcherTrayMap == null || mDispatcherTrayMap.isEmpty()) {
            return;
        }

        //清空展示数据
        mShowTaskTrayDetailsList.clear();
        //梳理顺序进行排序
        TrayMoveComparator trayMoveComparator = new TrayMoveComparator();
        // Builds the list dispatch by dispatch in map order, so all trays of one dispatch stay
        // together. Inside a dispatch, trays whose tag RegexTool.isTagLabel accepts come first,
        // then trays whose temperature code equals the first entry of levelTypeIdsDong, then those
        // equal to the first entry of levelypeIdsCang, then every other tray; each bucket is
        // ordered by TrayMoveComparator. A tray listed under two dispatches appears once per
        // dispatch.
        for (Map.Entry<String, TaskTrayDetails> entry : mDispatcherTrayMap.entrySet()) {
            TaskTrayDetails taskTrayDetails = entry.getValue();
            if (taskTrayDetails == null) {
                continue;
            }
            List<TaskTrayMoveDetails> taskTrayDetailsList = taskTrayDetails.getItems();
            if (taskTrayDetailsList == null || taskTrayDetailsList.isEmpty()) {
                continue;
            }
            List<TaskTrayMoveDetails> longList = new ArrayList<>();
            List<TaskTrayMoveDetails> shortList = new ArrayList<>();
            List<TaskTrayMoveDetails> coldChainList = new ArrayList<>();
            List<TaskTrayMoveDetails> tagList = new ArrayList<>();
            for (TaskTrayMoveDetails trayDetails : taskTrayDetailsList) {
                //有标签的托盘
                if (RegexTool.isTagLabel(trayDetails.getTag())) {
                    tagList.add(trayDetails);
                    continue;
                }
                String temperatureCode = trayDetails.getTemperatureRangeCode();
                if (BusinessArrayList.levelTypeIdsDong.get(0).equals(temperatureCode)) {
                    shortList.add(trayDetails);
                } else if (BusinessArrayList.levelypeIdsCang.get(0).equals(temperatureCode)) {
                    longList.add(trayDetails);
                } else {
                    coldChainList.add(trayDetails);
                }
            }

            Collections.sort(tagList, trayMoveComparator);
            Collections.sort(longList, trayMoveComparator);
            Collections.sort(shortList, trayMoveComparator);
            Collections.sort(coldChainList, trayMoveComparator);
            //数据归集
            mShowTaskTrayDetailsList.addAll(tagList);
            mShowTaskTrayDetailsList.addAll(shortList);
            mShowTaskTrayDetailsList.addAll(longList);
            mShowTaskTrayDetailsList.addAll(coldChainList);
        }
    }

    /**
     * 计算托盘信息
     */
    private void countTrayInfo() {
        // Example: three trays with pieces "3", "" and "5" show a tray count of 3 and a piece
        // count of 8. An empty piece counts as 0; piece text that is not an integer makes
        // Integer.parseInt throw out of this method.
        int trayCount = mShowTaskTrayDetailsList.size();
        //托盘数量
        mTrayNumTv.setText(String.valueOf(trayCount));
        //托盘内单量数量
        int pieceCount = 0;
        for (TaskTrayMoveDetails taskTrayMoveDetails : mShowTaskTrayDetailsList) {
            String pieceStr = TextUtils.isEmpty(taskTrayMoveDetails.getPiece()) ? "0" : taskTrayMoveDetails.getPiece();
            pieceCount += Integer.parseInt(pieceStr);
        }
        mPieceNumTv.setText(String.valueOf(pieceCount));
    }

    /**
     * 根据托盘进行调度单校验
     * 已有操作中托盘时提示切换，否则按托盘所属调度单选择托盘
     *
     * @param trayNo 托盘号
     */
    private void checkTrayDispatch(String trayNo) {
        //存在操作中托盘，再次操作非当前托盘，走警告提示
        if (mSelectTray != null) {
            //托盘重置警告
            soundSucceed();
            // A selection already exists: scanning a different tray asks before switching, with
            // the new tray number as the prompt's extra, while rescanning the same tray re-marks
            // it, moves it to the top and stamps a fresh server scan time.
            if (!trayNo.equals(mSelectTray.getTrayNo())) {
                setScanState(false);
                CustomDialog.showDialogDiyTwoMessage(String.format("现有%s托盘已扫描，是否切换到%s托盘", mSelectTray.getTrayNo(), trayNo),
                        getString(R.string.confirm), getString(R.string.cancel), this, mResetTray, trayNo);
                return;
            } else {
                //重复扫描当前托盘
                if (mSelectTray != null) {
                    resetSelectState();
                }
                mShowTaskTrayDetailsList.remove(mSelectTray);
                mShowTaskTrayDetailsList.add(0, mSelectTray);
                mSelectTray.setSelect(true);
                mSelectTray.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
                mTrayMoveTaskListAdapter.notifyDataSetChanged();
                mTrayRecycler.scrollToPosition(0);
                setScanState(true);
                return;
            }
        }

        //选择托盘
        TaskTrayMoveDetails moveTrayDetails = getMoveTrayDetails(trayNo);
        // No dispatch lists this tray, so the scan is rejected and scanning resumes.
        if (moveTrayDetails == null) {
            soundToastError(String.format("暂无%s托盘出库任务", trayNo));
            setScanState(true);
            return;
        }

        //获取托盘所属操作任务对应的调度单
        String taskNo = moveTrayDetails.getOperateTaskNo();
        List<String> dispatchNoList = mOperateTaskNoMap.get(taskNo);

        //如果托盘的任务数大于1，就走托盘分配
        if (dispatchNoList != null && !dispatchNoList.isEmpty() && dispatchNoList.size() != 1) {
            //查询托盘所在子单信息
            queryTrayInfoByTrayNo(trayNo, taskNo);
            return;
        }

        // 1.只有一个调度单就直接选择
        if (dispatchNoList != null && !dispatchNoList.isEmpty()) {
            // With one dispatch in the group, that dispatch number becomes the lookup key for
            // selectTrayState; with no group, selectTrayState uses the tray's first entry in
            // sorted order.
            String dispatchNo = dispatchNoList.get(0);
            selectTrayState(trayNo, dispatchNo);
        } else {
            selectTrayState(trayNo, null);
        }
    }

    /**
     * 查询托盘所在地址信息
     *
     * @param scanData      托盘号
     * @param operateTaskNo 操作任务号
     */
    private void queryTrayInfoByTrayNo(String scanData, String operateTaskNo) {
        // The accumulator is cleared before the first page so a later batch cannot mix in pages
        // from an earlier tray. Scanning stays off until traySelect, an error branch or the batch
        // result switches it back on.
        try {
            setScanState(false);
            dialogShowState(true);

            mTrayInfoWaybillNoList.clear();

            QueryTrayInfoPageReq queryTrayInfoPageReq = getQueryTrayInfoPageReq(scanData, true, 1, mTrayPageSize);

            String requestJson = JsonUtils.toJson(queryTrayInfoPageReq);
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.queryTrayHewbListInfo, requestJson, new OkHttpResponseCallback() {
                @Override
                public void onFailure(BusinessException businessException) {
                    setScanState(true);
                    dialogShowState(false);
                    soundToastError(businessException.getErrMsg());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        dialogShowState(false);
                        ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoModelType);
                        if (responseBaseEntity.isSuccess()) {
                            TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                            if (trayInfoModel != null) {
                                int totalCount = trayInfoModel.getTotalCount();
                                // More than one page: the batch fetches the rest and, since
                                // isScanTray is true and the task number is non-empty, ends in
                                // traySelect with the full sub-waybill list. The scan state is
                                // left to the batch.
                                if (totalCount > mTrayPageSize) {
                                    queryTrayBatchExecute(trayInfoModel, totalCount, scanData, operateTaskNo,true, false);
                                } else {
                                    //选择托盘
                                    traySelect(trayInfoModel, scanData, operateTaskNo);
                                    return;
                                }
                            } else {
                                // A null result still goes to traySelect, which reports the tray
                                // as holding no sub-waybills.
                                traySelect(trayInfoModel, scanData, operateTaskNo);
                                return;
                            }
                        } else {
                            setScanState(true);
                            String errorMsg = responseBaseEntity.getMsg();
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = response;
                            }
                            soundToastError(errorMsg);
                        }
                    } catch (Exception exception) {
                        setScanState(true);
                        Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(exception)));
                        soundToastError("系统异常，请重试或联系管理员");
                    }
                }
            });
        } catch (Exception exception) {
            Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(exception)));
            soundToastError("系统异常，请联系管理员");
            setScanState(true);
        }
    }

    /**
     * 托盘选择状态
     *
     * @param scanData
     * @param trayInfo
     */
    private void traySelect(TrayInfoModel trayInfo, String scanData, String taskNo) {
        // Rejects a tray without sub-waybills; a tray state of 0 changes the message to say the
        // tray is unusable. Scanning is switched back on before the toast.
        List<TrayWaybillInfo> trayWaybillList = trayInfo != null ? trayInfo.getWaybillNos() : null;
        if (trayWaybillList == null || trayWaybillList.isEmpty()) {
            setScanState(true);
            String errorMsg = String.format("%s托盘内无子单信息,请逐票扫描托上子单", scanData);
            if (trayInfo != null && trayInfo.getState() == 0) {
                errorMsg = String.format("%s托盘不可用", scanData);
            }
            soundToastError(errorMsg);
            return;
        }

        // Collects distinct, non-empty next-station and end-station codes in order of first
        // appearance; only the first next-station code takes part in matching. If no sub-waybill
        // names a next station, the tray's own next station is used.
        List<String> nextOrgCodeList = new ArrayList<>();
        List<String> endOrgCodeList = new ArrayList<>();
        for (TrayWaybillInfo trayWaybillInfo : trayWaybillList) {
            String nextOrgCode = trayWaybillInfo.getNextOrgCode();
            if (!TextUtils.isEmpty(nextOrgCode) && !nextOrgCodeList.contains(nextOrgCode)) {
                nextOrgCodeList.add(nextOrgCode);
            }
            String endOrgCode = trayWaybillInfo.getEndOrgCode();
            if (!TextUtils.isEmpty(endOrgCode) && !endOrgCodeList.contains(endOrgCode)) {
                endOrgCodeList.add(endOrgCode);
            }
        }
        if (nextOrgCodeList.isEmpty()) {
            //托盘下一站名称
            nextOrgCodeList.add(trayInfo.getNextOrgCode());
        }
        String nextOrgCode = nextOrgCodeList.get(0);

        List<String> dispatchNoList = mOperateTaskNoMap.get(taskNo);

        String dispatchCode = null;
        // No dispatch group for this task: falls back to the first dispatch in sorted order that
        // lists the tray.
        if (dispatchNoList == null || dispatchNoList.isEmpty()) {
            selectTrayState(scanData, null);
            return;
        }
        //获取调度对象集合
        List<TaskTrayDetails> dispatchTrayDetailsList = new ArrayList<>();
        for (String dispatchNo : dispatchNoList) {
            dispatchTrayDetailsList.add(mDispatcherTrayMap.get(dispatchNo));
        }
        //处理地址匹配
        for (TaskTrayDetails taskTrayDetails : dispatchTrayDetailsList) {
            List<TaskFrontNextOrg> nextOrgInfoList = taskTrayDetails.getNextOrgInfoList();
            if (endOrgCodeList.size() == 1) {
                if (RegexTool.flowDispatchOrgExist(nextOrgInfoList, endOrgCodeList.get(0))
                        || RegexTool.flowDispatchOrgExist(nextOrgInfoList, nextOrgCode)) {
                    dispatchCode = taskTrayDetails.getDispatchNo();
                    break;
                }
            } else {
                if (RegexTool.flowDispatchOrgExist(nextOrgInfoList, nextOrgCode)) {
                    dispatchCode = taskTrayDetails.getDispatchNo();
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(dispatchCode)) {
            selectTrayState(scanData, dispatchCode);
            return;
        }

        //通过两级站点信息匹配机构节点
        for (TaskTrayDetails taskTrayDetails : dispatchTrayDetailsList) {
            List<TaskFrontNextOrg> nextOrgInfoList = taskTrayDetails.getTwoLevelSiteOrgList();
            if (endOrgCodeList.size() == 1) {
                if (RegexTool.flowDispatchOrgExist(nextOrgInfoList, endOrgCodeList.get(0))
                        || RegexTool.flowDispatchOrgExist(nextOrgInfoList, nextOrgCode)) {
                    dispatchCode = taskTrayDetails.getDispatchNo();
                    break;
                }
            } else {
                if (RegexTool.flowDispatchOrgExist(nextOrgInfoList, nextOrgCode)) {
                    dispatchCode = taskTrayDetails.getDispatchNo();
                    break;
                }
            }
        }

        // If neither pass matched, dispatchCode is null and selectTrayState falls back to the
        // first dispatch in sorted order that lists the tray.
        selectTrayState(scanData, dispatchCode);
    }

    /**
     * 选择托盘 状态
     *
     * @param trayNo
     */
    private void selectTrayState(String trayNo, String operateTaskNo) {
        //选择托盘
        TaskTrayMoveDetails moveTrayDetails = getMoveTrayDetails(trayNo, operateTaskNo);
        if (moveTrayDetails == null) {
            // No out-task entry, but a tray is already selected: the scanned tray is treated as a
            // location and queried so its platform can serve as the selected tray's out-move
            // target.
            if (mSelectTray != null) {
                //没有当前托盘信息，进行月台出库
                queryTrayInfo(trayNo, false);
                return;
            }
            soundToastError(String.format("暂无%s托盘出库任务", trayNo));
            setScanState(true);
            return;
        }
        soundSucceed();
        // A different tray is already selected: ask before switching; the answer returns as
        // mResetTray with the new tray number.
        if (mSelectTray != null && !trayNo.equals(mSelectTray.getTrayNo())) {
            setScanState(false);
            CustomDialog.showDialogDiyTwoMessage(String.format("现有%s托盘已扫描，是否切换到%s托盘", mSelectTray.getTrayNo(), trayNo),
                    getString(R.string.confirm), getString(R.string.cancel), TrayMoveStorageOutFragment.this, mResetTray, trayNo);
            return;
        } else {
            //重复扫描当前托盘
            if (mSelectTray != null) {
                resetSelectState();
            }
            // Moves the chosen entry to the top, marks it, records the server time as its scan
            // time and scrolls to it; that time is later sent with the out-move upload and carried
            // over when the selection switches between platforms.
            mShowTaskTrayDetailsList.remove(moveTrayDetails);
            mShowTaskTrayDetailsList.add(0, moveTrayDetails);
            moveTrayDetails.setSelect(true);
            moveTrayDetails.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
            mTrayMoveTaskListAdapter.notifyDataSetChanged();
            mTrayRecycler.scrollToPosition(0);
            mSelectTray = moveTrayDetails;
            setScanState(true);
        }
    }

    /**
     * 查询托盘信息
     *
     * @param isSonBill true 为子单，false为托盘
     */
    private void queryTrayInfo(String scanData, boolean isSonBill) {
        try {
            setScanState(false);
            dialogShowState(true);

            mTrayInfoWaybillNoList.clear();

            // isSonBill false queries by tray number and true by sub-waybill number, both with
            // next-station calculation and paging as set in getQueryTrayInfoPageReq.
            QueryTrayInfoPageReq queryTrayInfoPageReq = getQueryTrayInfoPageReq(scanData, !isSonBill, 1, mTrayPageSize);

            String requestJson = JsonUtils.toJson(queryTrayInfoPageReq);
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.queryTrayHewbListInfo, requestJson, new OkHttpResponseCallback() {
                @Override
                public void onFailure(BusinessException businessException) {
                    setScanState(true);
                    dialogShowState(false);
                    soundToastError(businessException.getErrMsg());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        dialogShowState(false);
                        ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoModelType);
                        if (responseBaseEntity.isSuccess()) {
                            TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                            if (trayInfoModel != null) {
                                int totalCount = trayInfoModel.getTotalCount();
                                if (totalCount > mTrayPageSize) {
                                    // More than one page: the batch gets a null task number, so it
                                    // ends in trayOutInfo, and it passes isSonBill as true there
                                    // whatever this call received.
                                    queryTrayBatchExecute(trayInfoModel, totalCount, scanData, null, !isSonBill, false);
                                    return;
                                }
                                // A single page: success tone, then trayOutInfo decides between
                                // selecting the tray and using it as a target platform.
                                soundSucceed();
                                trayOutInfo(trayInfoModel, scanData, isSonBill);
                            } else {
                                setScanState(true);
                                soundToastError(String.format("暂无查询到%s子单所在托盘信息", scanData));
                            }
                        } else {
                            setScanState(true);
                            String errorMsg = responseBaseEntity.getMsg();
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = response;
                            }
                            soundToastError(errorMsg);
                        }
                    } catch (Exception exception) {
                        setScanState(true);
                        Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(exception)));
                        soundToastError("系统异常，请重试或联系管理员");
                    }
                }
            });
        } catch (Exception exception) {
            setScanState(true);
            Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(exception)));
            soundToastError("系统异常，请联系管理员");
        }
    }

    /**
     * 托盘直接进行出库操作
     *
     * @param trayInfo
     * @param scanData
     * @param isSonBill true 为子单扫描 false 为托盘
     */
    private void trayOutInfo(TrayInfoModel trayInfo, String scanData, boolean isSonBill) {
        // The reply names no tray. Only with a tray selected and a sub-waybill scanned does the
        // flow go on, asking at which platform that sub-waybill was loaded; every other case is
        // reported as not found, worded for a tray or for a sub-waybill.
        if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo())) {
            //进行子单操作 直接进行出库月台信息操作
            if (mSelectTray == null || !isSonBill) {
                if (mSelectTray != null && isSonBill) {
                    queryDispatchByWaybillSub(scanData);
                    return;
                }
                String errorMsg = String.format("暂无查询到%s托盘信息", scanData);
                if (isSonBill) {
                    errorMsg = String.format("暂无查询到%s子单对应的托盘信息", scanData);
                }
                setScanState(true);
                soundToastError(errorMsg);
                return;
            }
            queryDispatchByWaybillSub(scanData);
        } else {
            // The reply names a tray. If that tray has an out-task it is selected as in
            // checkTrayDispatch, including station-based allocation when its operate task spans
            // several dispatches.
            String trayCode = trayInfo.getTrayNo();
            //获取托盘号没有操作中托盘 可能存在系统外托盘未扫描或已分配的托盘
            TaskTrayMoveDetails moveTrayDetails = getMoveTrayDetails(trayCode);
            if (moveTrayDetails != null) {
                String operateTaskNo = moveTrayDetails.getOperateTaskNo();
                List<String> dispatchNoList = mOperateTaskNoMap.get(operateTaskNo);
                //如果托盘的任务数大于1，就走托盘分配
                if (dispatchNoList != null && !dispatchNoList.isEmpty() && dispatchNoList.size() != 1) {
                    traySelect(trayInfo, trayCode, operateTaskNo);
                    return;
                }

                // 1.只有一个调度单就直接选择
                if (dispatchNoList != null && !dispatchNoList.isEmpty()) {
                    String dispatchNo = dispatchNoList.get(0);
                    selectTrayState(trayCode, dispatchNo);
                } else {
                    selectTrayState(trayCode, null);
                }
                return;
            }

            // The found tray has no out-task but a tray is selected, so the found tray's platform
            // becomes the target. The literal text "null", in any letter case, is treated like an
            // empty platform.
            if (mSelectTray != null) {
                //没有当前托盘信息，进行月台出库
                String balconyNo = trayInfo.getBalconyNo();
                if (!TextUtils.isEmpty(balconyNo) && !"null".equalsIgnoreCase(balconyNo)) {
                    //直接进月台出库
                    if (mSelectTray.getBalconyNo().equals(balconyNo)) {
                        setScanState(false);
                        CustomDialog.showDialogDiyTwoMessage(String.format("%s托盘是否出库操作", mSelectTray.getTrayNo()),
                                getString(R.string.confirm), getString(R.string.cancel), this, mMoveOutTray, balconyNo);
                        return;
                    }
                    //若存在重复月台则选择当前月台信息
                    List<TaskTrayMoveDetails> taskTrayMoveList = getTrayMoveByTrayNo(mSelectTray.getTrayNo());
                    if (taskTrayMoveList.size() > 1) {
                        TaskTrayMoveDetails currentTrayMove = null;
                        for (TaskTrayMoveDetails trayMove : taskTrayMoveList) {
                            if (balconyNo.equals(trayMove.getBalconyNo())) {
                                currentTrayMove = trayMove;
                                break;
                            }
                        }
                        //重置当前月台信息
                        if (currentTrayMove != null) {
                            currentTrayMove.setScanTrayTime(mSelectTray.getScanTrayTime());
                            mSelectTray = currentTrayMove;
                            uploadOutMoveTray(balconyNo);
                            return;
                        }
                    }
                    // Otherwise the platform's vehicle next stations are compared with the tray's;
                    // isBalconyNo false words the prompt as the cargo's platform.
                    queryNextStationBy(balconyNo, false);
                    return;
                }
                setScanState(true);
                soundToastError(String.format("%s托盘无对应的月台信息", trayInfo.getTrayNo()));
                return;
            }
            // Nothing is selected and the found tray has no out-task.
            setScanState(true);
            soundToastError(String.format("暂无%s托盘出库任务", trayCode));
        }
    }

    /**
     * 根据子单查询 所在月台位置信息
     *
     * @param scanData
     */
    private void queryDispatchByWaybillSub(String scanData) {
        try {
            // Does not switch scanning off itself; it is only called from tray query results,
            // which left scanning off.
            dialogShowState(true);
            TrayScanWaybillSubReq trayScanWaybillSubReq = new TrayScanWaybillSubReq();
            trayScanWaybillSubReq.setSubEwbNo(scanData);
            trayScanWaybillSubReq.setCurrentOrgCode(mOrgCode);
            String requestJson = JsonUtils.toJson(trayScanWaybillSubReq);
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.queryDispatchByWaybillNo, requestJson,
                    new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException businessException) {
                            setScanState(true);
                            soundToastError(businessException.getErrMsg());
                            dialogShowState(false);

                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                // Gson is built with the "yyyy-MM-dd HH:mm" date format so date
                                // fields in the reply parse with that pattern.
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                                ResponseBaseEntity<TrayLoadInfo> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<TrayLoadInfo>>() {
                                }.getType());
                                if (responseBaseEntity.isSuccess()) {
                                    TrayLoadInfo responData = responseBaseEntity.getResult();
                                    // A loading record with a real platform, neither empty nor the
                                    // text "null", is required. Equal to the selected entry's
                                    // platform: confirm the out-move with it. Different: compare
                                    // the record's next stations with the tray's. Either way
                                    // scanning stays off until the prompt is answered.
                                    if (responData != null && !TextUtils.isEmpty(responData.getBalconyNo()) && !"null".equals(responData.getBalconyNo())) {
                                        String platformNo = responData.getBalconyNo();
                                        String selectCode = mSelectTray.getBalconyNo();
                                        //月台相等，直接进行出库操作，
                                        if (!TextUtils.isEmpty(platformNo) && selectCode.equals(platformNo)) {
                                            CustomDialog.showDialogDiyTwoMessage(String.format("%s托盘是否出库操作", mSelectTray.getTrayNo()),
                                                    getString(R.string.confirm), getString(R.string.cancel), TrayMoveStorageOutFragment.this, mMoveOutTray, platformNo);
                                        } else {
                                            showNextStationDialog(responData.getNextOrgList(), responData.getBalconyNo(), false);
                                        }
                                        return;
                                    }
                                    // No loading record, or no platform on it, for this
                                    // sub-waybill.
                                    soundToastError(String.format("%s此单暂无装车扫描记录", scanData));
                                    setScanState(true);
                                } else {
                                    setScanState(true);
                                    String errorMsg = responseBaseEntity.getMsg();
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = response;
                                    }
                                    soundToastError(errorMsg);
                                }
                            } catch (Exception e) {
                                setScanState(true);
                                Log.e(String.format("TrayMoveStorageOutFragment 根据子单获取月台对应的调度单信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                                soundToastError("系统异常，请重试或联系管理员");
                            } finally {
                                // The progress dialog is hidden on every response path.
                                dialogShowState(false);
                            }
                        }
                    });
        } catch (Exception exception) {
            setScanState(true);
            soundToastError("数据异常，请联系管理员");
            Log.e(String.format("TrayMoveStorageOutFragment根据子单获取月台对应的调度单信息 ：%s", exception));
            dialogShowState(false);
        }
    }

    /**
     * 通过月台号查询下一站信息
     *
     * @param balconyNo
     * @param isBalconyNo true 为扫描的月台号，false 为托盘或子单所在月台
     */
    private void queryNextStationBy(String balconyNo, boolean isBalconyNo) {
        try {
            // Scanning stays off through the request and the comparison prompt that follows; every
            // failure path switches it back on.
            setScanState(false);
            dialogShowState(true);
            TaskPlatformNextStationReq taskPlatformNextStationReq = new TaskPlatformNextStationReq();
            taskPlatformNextStationReq.setCurrentOrgCode(mOrgCode);
            taskPlatformNextStationReq.setPlatformNo(balconyNo);
            String requestJson = JsonUtils.toJson(taskPlatformNextStationReq);
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.queryDispatchNextStationByPlatform, requestJson,
                    new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException businessException) {
                            dialogShowState(false);
                            soundToastError(businessException.getErrMsg());
                            setScanState(true);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                dialogShowState(false);
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                                ResponseBaseEntity<List<PdaSite>> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<PdaSite>>>() {
                                }.getType());
                                if (responseBaseEntity.isSuccess()) {
                                    List<PdaSite> nextStationList = responseBaseEntity.getResult();
                                    showNextStationDialog(nextStationList, balconyNo, isBalconyNo);
                                } else {
                                    String errorMsg = responseBaseEntity.getMsg();
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = response;
                                    }
                                    soundToastError(errorMsg);
                                    setScanState(true);
                                }
                            } catch (Exception e) {
                                Log.e(String.format("TrayMoveStorageOutFragment 托盘信息上传，数据解析失败:%s", e));
                                soundToastError("系统异常，请重试或联系管理员");
                                setScanState(true);
                            }
                        }
                    });
        } catch (Exception e) {
            setScanState(true);
            dialogShowState(false);
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStorageOutFragment 根据月台号获取下一站信息:%s", e));
        }
    }


    /**
     * 展示月台下一站与货物下一站的比对结果
     *
     * @param nextStationList
     * @param balconyNo
     * @param isBalconyNo
     */
    private void showNextStationDialog(List<PdaSite> nextStationList, String balconyNo, boolean isBalconyNo) {
        // The platform has no vehicle next stations: a one-button notice with mNoPlatformNo, which
        // the one-argument confirm answers by switching scanning back on.
        if (nextStationList == null || nextStationList.isEmpty()) {
            //月台没有下一站点
            CustomDialog.showDialogDiyMessage("货物下一站跟车辆下一站不符，请核实扫描月台号是否准确。",
                    getString(R.string.rational_btn), this, mNoPlatformNo);
            return;
        }

        // Joins station names with commas, skipping null entries and blank names. Example: names A
        // and B give "A,B".
        StringBuilder builder = new StringBuilder();
        int size = nextStationList.size();
        for (int i = 0; i < size; i++) {
            PdaSite nextOrg = nextStationList.get(i);
            if (nextOrg == null || TextUtils.isEmpty(nextOrg.getOrgName())) {
                continue;
            }
            builder.append(nextOrg.getOrgName());
            int pos = i + 1;
            if (pos < size) {
                builder.append(",");
            }
        }
        String nextStations = builder.toString();
        String cargoNextStation = mSelectTray.getNextOrgName();
        // The cargo's next station counts as matching when it equals the joined text or occurs
        // inside it; then only the platform differs, and the operator may confirm to upload to the
        // given platform through mNoPlatformNo with the platform as extra.
        if (nextStations.equals(cargoNextStation) || nextStations.contains(cargoNextStation)) {
            //下一站一致，月台不一致时确认是否继续
            String nextStatonTip = String.format("扫描月台号:%s 跟系统分配月台:%s  有差异,是否继续操作？", balconyNo, mSelectTray.getBalconyNo());
            if (!isBalconyNo) {
                nextStatonTip = String.format("货物月台号:%s 跟系统分配月台:%s  有差异,是否继续操作？", balconyNo, mSelectTray.getBalconyNo());
            }
            CustomDialog.showDialogDiyTwoMessage(nextStatonTip, getString(R.string.confirm),
                    getString(R.string.cancel), this, mNoPlatformNo, balconyNo);
            return;
        }
        //展示下一站信息
        View currentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tray_move_next_station_layout, null, false);
        TextView trayNextStationTv = currentView.findViewById(R.id.dialog_tray_move_next_station_tray_next_station_tv);
        TextView platformNextStationTv = currentView.findViewById(R.id.dialog_tray_move_next_station_platform_next_station_tv);
        trayNextStationTv.setText(String.format("货物下一站：%s", cargoNextStation));
        platformNextStationTv.setText(String.format("车辆下一站：%s", nextStations));

        // Any dialog left from an earlier comparison is dismissed first, so the field holds at
        // most one.
        if (mShowNextStationDialog != null) {
            mShowNextStationDialog.dismiss();
            mShowNextStationDialog = null;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dialog takes 90% of the screen width and 45% of its height. Example: a 1080 x 1920
        // pixel screen gives 972 x 864.
        double dialogWidth = displayMetrics.widthPixels * 0.9;
        double dialogHeight = displayMetrics.heightPixels * 0.45;
        mShowNextStationDialog = new CustomCargoDialog(getActivity(), (int) dialogWidth, (int) dialogHeight, currentView, R.style.DialogTheme, 1);
        // Back and outside taps cannot close it, so scanning resumes only through its button.
        mShowNextStationDialog.setCancelable(false);
        mShowNextStationDialog.setCanceledOnTouchOutside(false);
        mShowNextStationDialog.show();

        currentView.findViewById(R.id.dialog_tray_move_next_station_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowNextStationDialog.dismiss();
                mShowNextStationDialog = null;
                setScanState(true);
            }
        });
    }

    /**
     * 上传托盘出库信息
     */
    private void uploadOutMoveTray(String platformNo) {
        try {
            // Scanning stays off until the result prompt is answered or an error is shown. The
            // progress dialog opens with the upload title instead of the query title used by
            // dialogShowState, and is hidden through dialogShowState(false).
            setScanState(false);

            ((TrayMoveStorageFragmentActivity) getActivity()).showProgressDialog(getString(R.string.upload_data_title));
            TrayMoveUploadReq trayMoveUploadReq = new TrayMoveUploadReq();
            trayMoveUploadReq.setCurrentOrgCode(mOrgCode);
            trayMoveUploadReq.setCurrentOrgName(mOrgName);
            trayMoveUploadReq.setScanEquipmentNo(mMobileSN);
            trayMoveUploadReq.setScanOperatorName(mLoginName);
            trayMoveUploadReq.setScanOperatorNo(mLoginCode);
            // The platform number must parse as an integer; otherwise Integer.parseInt throws and
            // the outer catch reports a system error.
            trayMoveUploadReq.setBalconyNo(Integer.parseInt(platformNo));
            //操作托盘
            trayMoveUploadReq.setDispatchNo(mSelectTray.getDispatchNo());
            trayMoveUploadReq.setScanTrayTime(mSelectTray.getScanTrayTime());
            List<String> trayNoList = new ArrayList<>();
            trayNoList.add(mSelectTray.getTrayNo());
            trayMoveUploadReq.setTrayNoList(trayNoList);

            String requestJson = JsonUtils.toJson(trayMoveUploadReq);
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.uploadOuMoveTray,
                    requestJson, new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException businessException) {
                            dialogShowState(false);
                            soundToastError(businessException.getErrMsg());
                            setScanState(true);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                dialogShowState(false);
                                ResponseBaseEntity<String> loadTrayPlatformNoResponseBaseEntity
                                        = GsonUtils.fromJson(response, mOutMovePlatformType);
                                if (loadTrayPlatformNoResponseBaseEntity.isSuccess()) {
                                    soundToastSucceed("出库成功");
                                    // On success the operator is asked whether to submit loading
                                    // as well; confirm leads to queryTrayInfoAndNextOrg and cancel
                                    // to resetTray through the one-argument dialog callbacks.
                                    // Scanning stays off until then.
                                    CustomDialog.showDialogDiyTwoMessage("出库成功，是否产生装车信息？",
                                            getString(R.string.confirm), getString(R.string.cancel), TrayMoveStorageOutFragment.this, mLoadTrayReq);
                                } else {
                                    String errorMsg = loadTrayPlatformNoResponseBaseEntity.getMsg();
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = response;
                                    }
                                    soundToastError(errorMsg);
                                    setScanState(true);
                                }
                            } catch (Exception e) {
                                Log.e(String.format("TrayMoveStorageOutFragment 托盘信息上传，数据解析失败:%s", e));
                                soundToastError("系统异常，请重试或联系管理员");
                                setScanState(true);
                            }
                        }
                    });
        } catch (Exception e) {
            setScanState(true);
            dialogShowState(false);
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStorageOutFragment 托盘出库信息上传:%s", ExceptionMessageUtils.errorTrackSpace(e)));
        }
    }


    private QueryTrayInfoPageReq getQueryTrayInfoPageReq(String scanData, boolean isTray, int pageIndex, int pageSize) {
        // isTray chooses whether the value goes in as tray number or as sub-waybill number. Every
        // query asks the server to calculate next stations, returns pages, and leaves the
        // stock-search flag off.
        QueryTrayInfoPageReq queryTrayInfoPageReq = new QueryTrayInfoPageReq();
        if (isTray) {
            queryTrayInfoPageReq.setTrayNo(scanData);
        } else {
            queryTrayInfoPageReq.setHewbNo(scanData);
        }
        queryTrayInfoPageReq.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
        queryTrayInfoPageReq.setOrgCode(mOrgCode);
        queryTrayInfoPageReq.setOrgName(mOrgName);
        queryTrayInfoPageReq.setPageFlag(true);
        queryTrayInfoPageReq.setPageSize(pageSize);
        queryTrayInfoPageReq.setPageIndex(pageIndex);
        queryTrayInfoPageReq.setSearchStockFlag(false);
        return queryTrayInfoPageReq;
    }


    /**
     * 查询托盘内子单
     */
    private void queryTrayInfoAndNextOrg() {
        // The selected tray is captured at entry, and the request reads its tray number.
        TaskTrayMoveDetails trayMoveDetails = mSelectTray;
        try {
            dialogShowState(true);
            String trayNo = trayMoveDetails.getTrayNo();

            QueryTrayInfoPageReq queryTrayInfoPageReq = getQueryTrayInfoPageReq(trayNo, true, 1, mTrayPageSize);

            String requestJson = JsonUtils.toJson(queryTrayInfoPageReq);
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.queryTrayHewbListInfo, requestJson, new OkHttpResponseCallback() {
                @Override
                public void onFailure(BusinessException businessException) {
                    setScanState(true);
                    dialogShowState(false);
                    soundToastError(businessException.getErrMsg());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        dialogShowState(false);
                        ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(response, mTrayInfoModelType);
                        if (responseBaseEntity.isSuccess()) {
                            TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                            if (trayInfoModel != null) {
                                int totalCount = trayInfoModel.getTotalCount();
                                // More than one page: the batch runs with trayLoadOperate true and
                                // ends in checkTrayWaybill with the full list.
                                if (totalCount > mTrayPageSize) {
                                    queryTrayBatchExecute(trayInfoModel, totalCount, mSelectTray.getTrayNo(), null,true, true);
                                } else {
                                    //校验托内子单
                                    checkTrayWaybill(trayInfoModel);
                                }
                            } else {
                                setScanState(true);
                                soundToastError(String.format("暂无查询到%s托盘信息", mSelectTray.getTrayNo()));
                            }
                        } else {
                            String errorMsg = responseBaseEntity.getMsg();
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = response;
                            }
                            soundToastError(errorMsg);
                            setScanState(true);
                        }
                    } catch (Exception exception) {
                        dialogShowState(false);
                        Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(exception)));
                        soundToastError("系统异常，请重试或联系管理员");
                        setScanState(true);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            setScanState(true);
        }
    }

    /**
     * 批量执行
     */
    private void queryTrayBatchExecute(TrayInfoModel trayModel, int totalCount, String currrentNo, String taskNo,
                                       boolean isScanTray, boolean trayLoadOperate) {
        // Called with the first page already fetched; its sub-waybills enter the accumulator here
        // on the calling thread, and trayNo is taken from that page's model.
        dialogShowState(true);
        mDownloadTrayFailed = false;
        //添加第一页数据
        mTrayInfoWaybillNoList.addAll(trayModel.getWaybillNos());
        String trayNo = trayModel.getTrayNo();
        int pageTotal = DecimalUtil.divideCeiling(totalCount, mTrayPageSize);
        // A plain coordinator thread submits one pool task per remaining page and waits on a
        // latch, so the calling thread is never blocked by the paging.
        new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 分页查询剩余托内子单
                 */
                CountDownLatch latch = new CountDownLatch(pageTotal - 1);
                ThreadPoolManager instance = ThreadPoolManager.getInstance();
                final String queryTrayHewbListInfoUrl = Common.queryTrayHewbListInfo;
                // Example: with pageTotal 3 the loop submits pages 2 and 3 and the latch starts at
                // 2; with pageTotal 1 nothing is submitted and the latch starts at 0.
                for (int i = 1; i < pageTotal; i++) {
                    // Page indexes start at 1, so loop value i asks for page i+1; index is a fresh
                    // local each pass, so each task keeps its own page number.
                    int index = i + 1;
                    instance.execute(new Runnable() {
                        @Override
                        public void run() {
                            //进程结束
                            if (mDownloadTrayFailed) {
                                // Once any page has failed, later tasks skip their request but
                                // still count down, so the latch can still reach zero.
                                latch.countDown();
                                return;
                            }
                            String flowDispatchListReqStr = null;
                            try {
                                QueryTrayInfoPageReq queryTrayInfoPageReq = getQueryTrayInfoPageReq(currrentNo,
                                        isScanTray, index, mTrayPageSize);
                                flowDispatchListReqStr = JsonUtils.toJson(queryTrayInfoPageReq);
                            } catch (Exception exception) {
                                latch.countDown();
                                mDownloadTrayFailed = true;
                                Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息:%s",
                                        ExceptionMessageUtils.errorTrackSpace(exception)));
                                return;
                            }
                            // A blocking post on the pool thread; each callback path counts the
                            // latch down once.
                            OkHttpUtils.getInstance().doPostForJsonSync(getActivity(), queryTrayHewbListInfoUrl,
                                    flowDispatchListReqStr, new OkHttpResponseCallback() {
                                        @Override
                                        public void onFailure(BusinessException businessException) {
                                            latch.countDown();
                                            mDownloadTrayFailed = true;
                                            Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息:%s",
                                                    ExceptionMessageUtils.errorTrackSpace(businessException)));
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                // A reply arriving after another page failed is
                                                // dropped; the finally block still counts down.
                                                if (mDownloadTrayFailed) {
                                                    return;
                                                }
                                                ResponseBaseEntity<TrayInfoModel> responseBaseEntity
                                                        = GsonUtils.fromJson(response, mTrayInfoModelType);
                                                if (!responseBaseEntity.isSuccess()) {
                                                    mDownloadTrayFailed = true;
                                                    String errorMsg = responseBaseEntity.getMsg();
                                                    if (TextUtils.isEmpty(errorMsg)) {
                                                        errorMsg = response;
                                                    }
                                                    Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息:%s", errorMsg));
                                                    return;
                                                }
                                                TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                                                if (trayInfoModel == null || trayInfoModel.getWaybillNos() == null
                                                        || trayInfoModel.getWaybillNos().isEmpty()) {
                                                    // An empty page is skipped without marking the batch
                                                    // as failed.
                                                    return;
                                                }
                                                List<TrayWaybillInfo> trayWaybillInfos = trayInfoModel.getWaybillNos();
                                                // Pages from several pool threads land here, so
                                                // appends are serialised on the list; they arrive in
                                                // completion order, not page order.
                                                synchronized (mTrayInfoWaybillNoList) {
                                                    mTrayInfoWaybillNoList.addAll(trayWaybillInfos);
                                                }
                                            } catch (Exception exception) {
                                                mDownloadTrayFailed = true;
                                                Log.e(String.format("TrayMoveStorageOutFragment 查询托盘信息:%s",
                                                        ExceptionMessageUtils.errorTrackSpace(exception)));
                                                return;
                                            } finally {
                                                //无论是否成功都减一
                                                latch.countDown();
                                            }
                                        }
                                    });
                        }
                    });
                }
                try {
                    //线程间同步
                    latch.await(10, TimeUnit.MINUTES);
                    Activity activity = getActivity();
                    // If the fragment is no longer attached there is no activity to post to, and
                    // the result is dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //结束才给值，正常执行
                            if (mDownloadTrayFailed) {
                                // Any failed page fails the whole batch: the message names the
                                // tray or, for sub-waybill queries, the tray holding the scanned
                                // value, and the flag is cleared for the next batch.
                                String errorMsg = String.format("查询%s托盘信息失败", currrentNo);
                                if (!isScanTray) {
                                    errorMsg = String.format("查询%s所在托盘信息失败", currrentNo);
                                }
                                //异常重置  重置数据
                                setScanState(true);
                                mDownloadTrayFailed = false;
                                soundToastError(errorMsg);
                                dialogShowState(false);
                                return;
                            }
                            // The accumulated sub-waybills, first page included, are copied into
                            // the first page's model, which then stands for the whole tray. The
                            // continuation is chosen in order: loading check, station-based tray
                            // allocation for a tray query with a task number, otherwise the
                            // out-move path with isSonBill true.
                            List<TrayWaybillInfo> trayWaybillInfos = new ArrayList<>();
                            if (mTrayInfoWaybillNoList != null && !mTrayInfoWaybillNoList.isEmpty()) {
                                trayWaybillInfos.addAll(mTrayInfoWaybillNoList);
                            }
                            //批量执行集合赋值
                            trayModel.setWaybillNos(trayWaybillInfos);
                            //装车流程
                            if (trayLoadOperate) {
                                checkTrayWaybill(trayModel);
                            } else if (isScanTray && !TextUtils.isEmpty(taskNo)) {
                                traySelect(trayModel, trayNo, taskNo);
                            } else {
                                //直接判断当前操作是否属于托盘所在月台，进行出库操作
                                trayOutInfo(trayModel, currrentNo, true);
                            }
                            //释放集合
                            mTrayInfoWaybillNoList.clear();

                            //关闭状态
                            dialogShowState(false);
                        }
                    });
                } catch (Exception exception) {
                    // The wait was interrupted or posting failed; scanning is switched back on
                    // with a generic failure message.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setScanState(true);
                            mDownloadTrayFailed = false;
                            soundToastError(String.format("查询%s托盘信息失败", currrentNo));
                            //关闭状态
                            dialogShowState(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 校验调度单，扫描子单, 托盘内子单跳转扫描
     *
     * @param trayInfoModel : 当前托盘信息实体
     */
    private void checkTrayWaybill(TrayInfoModel trayInfoModel) {
        List<TrayWaybillInfo> wayBillList = trayInfoModel.getWaybillNos();
        // An empty tray ends the flow; the out-move has already succeeded, so resetTray drops the
        // tray from the list.
        if (wayBillList == null || wayBillList.isEmpty()) {
            setScanState(true);
            soundToastError(String.format("%s托盘内子单为空", mSelectTray.getTrayNo()));
            //子单为空，重置托盘
            resetTray();
            return;
        }

        List<HewbPackageTaskNo> wayBillReqList = new ArrayList<>();
        List<String> nextOrgCodeList = new ArrayList<>();
        Map<String, String> nextOrgNameMap = new HashMap<>();
        List<String> endOrgCodeList = new ArrayList<>();
        Map<String, String> endOrgNameMap = new HashMap<>();
        //拦截子单号集合
        List<String> waybillSubList = new ArrayList<>();
        // One pass over the sub-waybills collects distinct next-station codes (a null code counts
        // as one value) with their names, distinct end-station codes with their names, and, once
        // each, the numbers whose tag RegexTool.isIntercept accepts.
        for (TrayWaybillInfo trayWaybillInfo : wayBillList) {
            String ewbNo = trayWaybillInfo.getEwbNo();
            String nextOrgCode = trayWaybillInfo.getNextOrgCode();
            String nextOrgName = trayWaybillInfo.getNextOrgName();
            if (!nextOrgCodeList.contains(nextOrgCode)) {
                nextOrgCodeList.add(nextOrgCode);
                nextOrgNameMap.put(nextOrgCode, nextOrgName);
            }
            String endOrgCode = trayWaybillInfo.getEndOrgCode();
            String endOrgName = trayWaybillInfo.getEndOrgName();
            if (!endOrgCodeList.contains(endOrgCode)) {
                endOrgCodeList.add(endOrgCode);
                endOrgNameMap.put(endOrgCode, endOrgName);
            }
            if (RegexTool.isIntercept(trayWaybillInfo.getTag()) && !waybillSubList.contains(ewbNo)) {
                waybillSubList.add(ewbNo);
            }
        }
        // Sub-waybills heading to more than one next station cannot be loaded as one tray; the
        // notice asks for a split, its confirm only switches scanning back on, and the tray stays
        // selected.
        if (nextOrgCodeList.size() > 1) {
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            CustomDialog.showDialogDiyMessage("托内子单流向不一致\n请拆托后单独做装车扫描", getString(R.string.rational_btn), this, mNoSameNextOrg);
            return;
        }

        /**
         * 1.获取托盘所在调度调度单信息
         * 2.遍历子单判断当前子单的下一站跟托盘的是否一致
         */
        String dispatchNo = mSelectTray.getDispatchNo();

        //3.按照流向选择调度单信息
        TaskTrayDetails flowDispatch = mDispatcherTrayMap.get(dispatchNo);
        // The station lists come from the selected entry's dispatch; when that dispatch is missing
        // from the map both stay null and null is passed to the station checks below.
        List<TaskFrontNextOrg> nextStationList = null;
        List<TaskFrontNextOrg> otherNextStationList = null;
        if (flowDispatch != null) {
            nextStationList = flowDispatch.getNextOrgInfoList();
            //两级站点信息
            otherNextStationList = flowDispatch.getTwoLevelSiteOrgList();
        }
        if (nextOrgCodeList.isEmpty()) {
            //托盘下一站名称
            nextOrgCodeList.add(mSelectTray.getNextOrgCode());
            nextOrgNameMap.put(mSelectTray.getNextOrgCode(), mSelectTray.getNextOrgName());
        }
        //4.1 托盘下一站信息进行比对
        String trayNextOrgCode = nextOrgCodeList.get(0);
        String trayNextOrgName = nextOrgNameMap.get(trayNextOrgCode);

        // Matching order: finding the first next-station code in the dispatch's next-station list
        // keeps the tray's own next station; finding it in the two-level list replaces the tray's
        // next station with it; otherwise a single shared end station found in either list
        // replaces it. Example: all sub-waybills go next to N1 and end at E1; N1 is in neither
        // list but E1 is in the next-station list, so the tray loads with next station E1.
        if (!RegexTool.flowDispatchOrgExist(nextStationList, trayNextOrgCode)) {
            if (RegexTool.flowDispatchOrgExist(otherNextStationList, trayNextOrgCode)) {
                //属于两级网点
                mSelectTray.setNextOrgCode(trayNextOrgCode);
                mSelectTray.setNextOrgName(trayNextOrgName);
            } else {
                //托内子单目的站唯一时按目的站匹配调度单下一站
                if (endOrgCodeList.size() == 1) {
                    String endOrgCode = endOrgCodeList.get(0);
                    String endOrgName = endOrgNameMap.get(endOrgCode);

                    if (RegexTool.flowDispatchOrgExist(nextStationList, endOrgCode) ||
                            RegexTool.flowDispatchOrgExist(otherNextStationList, endOrgCode)) {
                        mSelectTray.setNextOrgCode(endOrgCode);
                        mSelectTray.setNextOrgName(endOrgName);
                    } else {
                        // Neither station matches the dispatch: a route tone plays with the
                        // message, scanning resumes and the tray stays selected.
                        String tipStr = String.format("调度单下一站中未包含%s，请确认", trayNextOrgName);
                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, tipStr);
                        setScanState(true);
                        return;
                    }
                } else {
                    String tipStr = String.format("调度单下一站中未包含%s，请确认", trayNextOrgName);
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, tipStr);
                    setScanState(true);
                    return;
                }
            }
        }

        //5.是否包含拦截单
        if (!waybillSubList.isEmpty()) {
            // Intercepted sub-waybills block the load; their numbers are listed comma-separated in
            // the message and the tray stays selected.
            String tipMsg = String.format("托内存在拦截件运单：%s，请拆托后单独做装车扫描", String.join(",", waybillSubList));
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT, tipMsg);
            setScanState(true);
            //清空集合
            mTrayInfoWaybillNoList.clear();
            return;
        }

        //6.调用接口-提交托盘装车
        uploadLoadScanTray(wayBillReqList, trayInfoModel);
    }

    /**
     * 上报接口
     *
     * @param wayBillList
     */
    private void uploadLoadScanTray(List<HewbPackageTaskNo> wayBillList, TrayInfoModel trayInfoModel) {
        // The load is submitted against the selected entry's dispatch; when that dispatch is
        // missing from mDispatcherTrayMap the one-step load is refused and the tray is still
        // removed from the list, its out-move having succeeded.
        String dispatchNo = mSelectTray.getDispatchNo();

        TaskTrayDetails flowDispatch = mDispatcherTrayMap.get(dispatchNo);
        try {
            ((TrayMoveStorageFragmentActivity) getActivity()).showProgressDialog(getString(R.string.upload_data_title));
            if (flowDispatch == null) {
                soundToastError("一键装车失败，请在装车任务中操作");
                resetTray();
                dialogShowState(false);
                setScanState(true);
                return;
            }
            LoadTaskTrayUploadReq loadTrayUpload = new LoadTaskTrayUploadReq();
            loadTrayUpload.setTrayNo(mSelectTray.getTrayNo());
            loadTrayUpload.setDispatchNo(flowDispatch.getDispatchNo());
            loadTrayUpload.setBalconyNo(flowDispatch.getPlatformNo());
            loadTrayUpload.setCarLine(flowDispatch.getLineName());
            loadTrayUpload.setLicensePlate(flowDispatch.getLicensePlate());
            //装卸人员跟调度单上数据对应
            loadTrayUpload.setLoaderList(flowDispatch.getLoaderList());
            loadTrayUpload.setScanEquipmentNo(mMobileSN);
            loadTrayUpload.setScanOperatorNo(mLoginCode);
            loadTrayUpload.setScanOperatorName(mLoginName);
            loadTrayUpload.setCurrentOrgCode(mOrgCode);
            loadTrayUpload.setCurrentOrgName(mOrgName);
            //托盘装车，对应的托盘下一站信息
            loadTrayUpload.setNextOrgCode(mSelectTray.getNextOrgCode());
            loadTrayUpload.setNextOrgName(mSelectTray.getNextOrgName());
            //托盘号有跟无托标识
            if (RegexTool.isWithTrayUnBind(mSelectTray.getTrayNo())) {
                loadTrayUpload.setHasStrayType(TrayTransportationEnum.WITH_TRAY.getValue());
            } else {
                loadTrayUpload.setHasStrayType(TrayTransportationEnum.NO_TRAY.getValue());
            }
            //托盘扫描时间
            loadTrayUpload.setScanTime(SystemClockUtils.getInstance().getServerTime());
            //调度单下一站及两级站点信息
            List<TaskFrontNextOrg> nextOrgList = new ArrayList<>();
            // The station list sent is the dispatch's next-station list alone, or that list
            // followed by the two-level site list when the latter is non-empty.
            List<TaskFrontNextOrg> otherOrgList = flowDispatch.getTwoLevelSiteOrgList();
            if (otherOrgList == null || otherOrgList.isEmpty()) {
                loadTrayUpload.setNextOrgList(flowDispatch.getNextOrgInfoList());
            } else {
                nextOrgList.addAll(flowDispatch.getNextOrgInfoList());
                nextOrgList.addAll(otherOrgList);
                loadTrayUpload.setNextOrgList(nextOrgList);
            }
            loadTrayUpload.setSearchWaybillFlag(false);
            String requestJson = JsonUtils.toJson(loadTrayUpload);
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.uploadLoadScanTray, requestJson,
                    new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException businessException) {
                            setScanState(true);
                            soundToastError(businessException.getErrMsg());
                            dialogShowState(false);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                dialogShowState(false);
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                                //解包成实体数据
                                ResponseBaseEntity<TaskLoadScanSubmitResult> loadTrayResponseBaseEntity
                                        = gson.fromJson(response, new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                                }.getType());
                                if (loadTrayResponseBaseEntity.isSuccess()) {
                                    TaskLoadScanSubmitResult loadTrayResult = loadTrayResponseBaseEntity.getResult();

                                    //返回回执温层信息
                                    String trayInfoTemCode = loadTrayResult.getTemperatureRangeCode();
                                    //托盘所在温层信息
                                    String temperatureRangeCode = trayInfoModel.getTemperatureRangeCode();
                                    // A temperature change is flagged only when the reply carries
                                    // a code that differs from the tray model's code. It is
                                    // ignored when both codes lie in levelypeIdsChang or
                                    // levelypeIdsCang, in any combination. Example: reply code in
                                    // levelypeIdsChang and tray code in levelypeIdsCang is not
                                    // flagged; a differing reply code outside both lists always
                                    // is.
                                    boolean differentTemperature = !TextUtils.isEmpty(trayInfoTemCode)
                                            && !temperatureRangeCode.equals(trayInfoTemCode);
                                    if (differentTemperature) {
                                        //两者都属于恒温或冷藏时不提示
                                        if (BusinessArrayList.levelypeIdsChang.contains(trayInfoTemCode)
                                                || BusinessArrayList.levelypeIdsCang.contains(trayInfoTemCode)) {
                                            if (BusinessArrayList.levelypeIdsChang.contains(temperatureRangeCode)
                                                    || BusinessArrayList.levelypeIdsCang.contains(temperatureRangeCode)) {
                                                differentTemperature = false;
                                            }
                                        }
                                    }
                                    String trayNo = mSelectTray.getTrayNo();
                                    //随托解绑托盘进行物资提交
                                    if (RegexTool.isWithTrayUnBind(trayNo)) {
                                        uploadMaterialScan(trayNo, flowDispatch, differentTemperature);
                                        return;
                                    }
                                    // A temperature change still counts as loaded: the tray is
                                    // removed first, then a notice is shown whose confirm switches
                                    // scanning back on.
                                    if (differentTemperature) {
                                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                        resetTray();
                                        //温层发生变化提示
                                        CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), TrayMoveStorageOutFragment.this, mTemperatureRangeChange);
                                        return;
                                    }
                                    //释放托盘信息
                                    setScanState(true);
                                    resetTray();
                                    soundToastSucceed("装车成功");
                                } else {
                                    String errorMsg = loadTrayResponseBaseEntity.getMsg();
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = response;
                                    }
                                    //拦截件处理
                                    String interceptInfo = "拦截";
                                    // A failure message containing the intercept text or the
                                    // return-request text gets the intercept tone and a one-button
                                    // notice; scanning stays off until it is confirmed, and the
                                    // tray stays selected.
                                    if (!TextUtils.isEmpty(errorMsg)
                                            && (errorMsg.contains(interceptInfo)
                                            || errorMsg.contains("退货申请"))) {
                                        setScanState(false);
                                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                                        CustomDialog.showDialogDiyMessage(errorMsg, getString(R.string.rational_btn), TrayMoveStorageOutFragment.this, INTERCEPT);
                                        return;
                                    }
                                    soundToastError(errorMsg);
                                    setScanState(true);
                                }
                            } catch (Exception exception) {
                                setScanState(true);
                                Log.e(String.format("TrayMoveStorageOutFragment 托盘内子单一键装车数据上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(exception)));
                                soundToastError("系统异常，请重试或联系管理员");
                            }
                        }
                    });
        } catch (Exception exception) {
            setScanState(true);
            soundToastError("数据上传异常，请联系管理员");
            Log.e(String.format("TrayMoveStorageOutFragment&托盘内子单批量数据上传异常 ：%s", exception));
            dialogShowState(false);
        }
    }


    /**
     * 重置托盘信息
     */
    private void resetTray() {
        //清空子单集合
        mTrayInfoWaybillNoList.clear();
        //重置当前托盘信息
        if (mSelectTray == null) {
            // With nothing selected, only the sub-waybill accumulator is cleared.
            return;
        }
        // Removes the selected tray's entry under every dispatch, from mTrayDetailsMap, from that
        // dispatch's item list and from the display list; then clears the selection, refreshes the
        // list and counters, and tells the activity through trayMoveOutStorage that the tray has
        // left storage.
        String trayCode = mSelectTray.getTrayNo();
        for (String dispatchCode : mDispatcherNoList) {
            String keyNo = String.format("%s_%s", dispatchCode, trayCode);
            TaskTrayMoveDetails moveTrayDetails = mTrayDetailsMap.get(keyNo);
            if (moveTrayDetails == null) {
                continue;
            }
            //移除托盘信息
            mTrayDetailsMap.remove(keyNo);
            TaskTrayDetails flowTask = mDispatcherTrayMap.get(dispatchCode);
            if (flowTask != null) {
                List<TaskTrayMoveDetails> moveTrayList = flowTask.getItems();
                if (moveTrayList != null && !moveTrayList.isEmpty()) {
                    //移除托盘信息
                    moveTrayList.remove(moveTrayDetails);
                }
            }
            //展示数据移除托盘
            mShowTaskTrayDetailsList.remove(moveTrayDetails);
        }
        mSelectTray = null;
        mTrayMoveTaskListAdapter.notifyDataSetChanged();

        //重置数据统计信息
        countTrayInfo();

        //通知页面托盘已出库
        TrayMoveStorageFragmentActivity trayMoveStorageActivity = (TrayMoveStorageFragmentActivity) getActivity();
        if (trayMoveStorageActivity != null) {
            trayMoveStorageActivity.trayMoveOutStorage(trayCode);
        }
    }

    /**
     * 加载调度任务详情
     *
     * @param position
     */
    private void loadTaskDetails(int position) {
        // Opens the loading-scan screen for the tapped row's dispatch with a one-item plan (scan
        // type 22, site and user codes added); a row without a dispatch number, or whose dispatch
        // is unknown, does nothing.
        TaskTrayMoveDetails moveTrayDetails = mTrayMoveTaskListAdapter.getItem(position);
        if (moveTrayDetails == null) {
            return;
        }
        String dispatchNo = moveTrayDetails.getDispatchNo();
        if (TextUtils.isEmpty(dispatchNo)) {
            return;
        }
        TaskTrayDetails trayDetails = mDispatcherTrayMap.get(dispatchNo);
        if (trayDetails == null) {
            return;
        }
        TaskDispatchPlan taskDetails = new TaskDispatchPlan();
        taskDetails.setDispatchNo(trayDetails.getDispatchNo());
        taskDetails.setPlatformNo(trayDetails.getPlatformNo());
        taskDetails.setLineName(trayDetails.getLineName());
        //装卸人员信息
        taskDetails.setLoadingAndUnloadingManList(trayDetails.getLoadingAndUnloadingManList());
        taskDetails.setNextOrgInfoList(trayDetails.getNextOrgInfoList());
        taskDetails.setLicensePlate(trayDetails.getLicensePlate());
        //装车扫描类型
        taskDetails.setScanType(22);
        taskDetails.setOrgCode(mOrgCode);
        taskDetails.setUserCode(mLoginCode);
        taskDetails.setTwoLevelSiteOrgList(trayDetails.getTwoLevelSiteOrgList());

        List<TaskDispatchPlan> planInfo = new ArrayList<>();
        planInfo.add(taskDetails);
        Intent intent = new Intent(getActivity(), LoadTaskScanActivity.class);
        intent.putExtra("planInfo", (Serializable) planInfo);
        startActivity(intent);
    }

    public List<String> getDispatcherNoList() {
        // Returns the live list, so callers see later downloads and clears.
        return mDispatcherNoList;
    }

    public TaskTrayDetails getDispatcherTray(String dispatchNo) {
        // Null when nothing has been downloaded or the dispatch number is unknown.
        if (mDispatcherTrayMap != null && !mDispatcherTrayMap.isEmpty()) {
            return mDispatcherTrayMap.get(dispatchNo);
        }
        return null;
    }


    /**
     * 根据托盘号获取对应的月台信息
     *
     * @param trayCode
     * @return
     */
    private List<TaskTrayMoveDetails> getTrayMoveByTrayNo(String trayCode) {
        // Collects the tray's entries from every dispatch by key suffix. Example: for T7 the
        // suffix "_T7" matches D1_T7 and D2_T7 but not D1_XT7. The result follows hash map order,
        // not the dispatch sort.
        List<TaskTrayMoveDetails> trayMoveDetailsList = new ArrayList<>();
        Iterator<Map.Entry<String, TaskTrayMoveDetails>> it = mTrayDetailsMap.entrySet().iterator();
        String suffixKey = String.format("_%s", trayCode);
        while (it.hasNext()) {
            Map.Entry<String, TaskTrayMoveDetails> entry = it.next();
            String key = entry.getKey();
            if (key.endsWith(suffixKey)) {
                trayMoveDetailsList.add(entry.getValue());
            }
        }
        return trayMoveDetailsList;
    }


    /**
     * uploadMaterialScan接口请求
     *
     * @param waybillNo
     * @param taskTrayDetails
     * @param differentTemperature
     */
    private void uploadMaterialScan(String waybillNo, TaskTrayDetails taskTrayDetails, boolean differentTemperature) {
        // Sends the tray number as scan data against a single car line built from the dispatch,
        // with the dispatch's loaders and the server time as scan time.
        try {
            ((TrayMoveStorageFragmentActivity) getActivity()).showProgressDialog(getString(R.string.upload_data_title));
            //车次信息
            List<TaskDispatchCarLine> dispatchList = new ArrayList<>();
            TaskDispatchCarLine carLine = new TaskDispatchCarLine();
            carLine.setDispatchNo(taskTrayDetails.getDispatchNo());
            carLine.setCarLine(taskTrayDetails.getLineName());
            carLine.setLicensePlate(taskTrayDetails.getLicensePlate());
            dispatchList.add(carLine);
            DispatchScanReq dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setScanData(waybillNo);
            dispatchScanReq.setCurrentOrgCode(mOrgCode);
            dispatchScanReq.setCurrentOrgName(mOrgName);
            dispatchScanReq.setScanOperatorName(mLoginName);
            dispatchScanReq.setScanOperatorNo(mLoginCode);
            dispatchScanReq.setScanEquipment(mMobileSN);
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            dispatchScanReq.setLoaderList(taskTrayDetails.getLoaderList());
            dispatchScanReq.setDispatchNoList(dispatchList);

            String requestUrl = Common.uploadTaskLoadScanWaybill;
            String requestJson = JsonUtils.toJson(dispatchScanReq);
            OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), requestUrl,
                    requestJson, new OkHttpResponseCallback() {
                        @Override
                        public void onFailure(BusinessException businessException) {
                            setScanState(true);
                            dialogShowState(false);
                            soundToastError(businessException.getErrMsg());
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                                ResponseBaseEntity<TaskLoadScanSubmitResult> scanResult
                                        = gson.fromJson(response, new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                                }.getType());
                                if (scanResult.isSuccess()) {
                                    //温层发生变化时提示
                                    if (differentTemperature) {
                                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                        resetTray();
                                        CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), TrayMoveStorageOutFragment.this, mTemperatureRangeChange);
                                    } else {
                                        resetTray();
                                        soundToastSucceed("装车成功");
                                    }
                                } else {
                                    //服务端业务异常
                                    String errMsg = scanResult.getMsg();
                                    if (TextUtils.isEmpty(errMsg)) {
                                        errMsg = response;
                                    }
                                    soundToastError(errMsg);
                                }
                            } catch (Exception e) {
                                Log.e(String.format("TrayMoveStorageOutFragment  物资数据提交，数据解析失败:%s", e));
                                soundToastError("系统异常，请重试或联系管理员");
                            } finally {
                                dialogShowState(false);
                                //释放读条码视图
                                setScanState(true);
                            }
                        }
                    });
        } catch (Exception e) {
            dialogShowState(false);
            setScanState(true);
            Log.e(String.format("TrayMoveStorageOutFragment  物资数据提交，失败:%s", e.getMessage()));
        }
    }


    //是否开启扫描
    private void setScanState(boolean isScan) {
        // Network replies can arrive after the fragment has left its activity, so a null or
        // destroyed activity is skipped silently. The activity's isScan decides whether scans are
        // delivered.
        TrayMoveStorageFragmentActivity activity = (TrayMoveStorageFragmentActivity) getActivity();
        if (activity != null && !activity.isDestroyed()) {
            ((TrayMoveStorageFragmentActivity) getActivity()).isScan(isScan);
        }
    }

    //显示展示框
    private void dialogShowState(boolean isShow) {
        TrayMoveStorageFragmentActivity activity = (TrayMoveStorageFragmentActivity) getActivity();
        // Shows the progress dialog with the query title or hides it, with the same guard as
        // setScanState.
        if (activity != null && !activity.isDestroyed()) {
            if (isShow) {
                ((TrayMoveStorageFragmentActivity) getActivity()).showProgressDialog(getString(R.string.query_data_title));
            } else {
                ((TrayMoveStorageFragmentActivity) getActivity()).hideProgressDialog();
            }
        }
    }
}
