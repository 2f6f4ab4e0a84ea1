package com.valretro.pdaunity.activity.taskLoad;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskMaterialAdapter;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskScanAdapter;
import com.valretro.pdaunity.activity.taskMissScan.TaskLoadMissScanActivity;
import com.valretro.pdaunity.activity.taskRepeal.TaskRepealScanActivity;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.MoreMenuEnum;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanSubWaybillResp;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanWaybillPageResp;
import com.valretro.pdaunity.model.resp.TaskDispatchTrayPageResp;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.BranchTypeEnum;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskLoadDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 装车扫描页面
 */
public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mTaskLoadWaybillRecycler;

    private TextView mScanPieceTv, mScanWeightTv, mScanVolTv;

    private List<TaskDispatchCarLine> mDispatchCarLineList;
    private List<TaskDispatchWaybill> mTaskLoadScanWaybillList;
    private LinkedList<TaskDispatchWaybill> mShowLoadTaskScanWaybillList;
    private Map<String, String> mTaskPreLoadingWaybillMap;

    private LoadTaskScanAdapter mLoadTaskScanAdapter;
    /**
     * Request and dialog codes share one numbering, so every value here and below must stay
     * unique. mRepealScanReq serves both as a dialog type and as an activity request code.
     */
    private final int mRestLogin = 10001;
    private final int mNoDispatch = 10002;
    private final int mRepealScanReq = 10003;
    private final int mTrayScanReq = 10004;
    private final int mDepotTransfer = 10005;
    private final int mNoSameNextOrg = 10006;
    private final int mLoadScanFinish = 10007;
    private final int mBackFinish = 10008;

    private TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>> mTaskDispatchPlanSubWaybillRespType;
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType;
    private TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>> mScanSubmitType;
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;
    private TypeToken<ResponseBaseEntity<TaskLoadDispatchWaybill>> mTaskLoadDispatchWaybillType;
    private TypeToken<ResponseBaseEntity<List<MaterialSupplies>>> mTaskLoadDispatchMaterialsType;
    //物料
    private TypeToken<ResponseBaseEntity<MaterialSupplies>> mMaterialSuppliesType;

    private List<TaskDispatchPlan> mDispatchTaskList;
    //调度计划<调度单号：调度计划>
    private Map<String, TaskDispatchPlan> mDispatchTaskMap;
    private List<MaterialSupplies> mScanMaterialInfoList;
    private Map<String, MaterialSupplies> mMaterialDetailsMap;
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;
    private RelativeLayout mScanWaybillLayout, mScanMaterialLayout;
    private Button mScanWaybillPieceBtn, mScanMaterialPieceBtn;
    private RecyclerView mMaterialRecyclerView;
    private LoadTaskMaterialAdapter mMaterialAdapter;

    /**
     * volatile makes a write on one thread visible to reads on another. It does not make add or
     * remove on the collection atomic.
     */
    private volatile Set<String> mDownloadWaybillSet;
    private CustomCargoDialog mShowWaybillInterceptDialog;

    private PopupWindow mMoreItemPopupWindow;
    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter;

    //上传运单的人员列表
    private List<ScanEmployee> mScanStevedoreList;

    //扫描任务取件网点
    private String mPickupOrgCode;

    private volatile List<TrayInfoModel> mTrayInfoList;
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList;

    //运单拦截
    private final int mIntercept = 10009;
    //托内温度范围变更
    private final int mTemperatureRangeChange = 10010;

    //下载运单
    private final int mDownloadDispatchWaybill = 10011;

    //解开托绑定
    private final int mRepealBindTray = 10012;

    //托运单分页大小
    private final int mPageSize = 500;
    private final int mTrayPageSize = 200;
    //一次下载的托信息
    private final int mDownloadTraySize = 100;

    private volatile boolean mDownloadTrayFailed = false;
    //托重新下载
    private final int mTrayReDownload = 10013;
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillPageResp>> mDispatchWaybillType;
    private TypeToken<ResponseBaseEntity<TaskDispatchTrayPageResp>> mDispatchTrayType;
    private TypeToken<ResponseBaseEntity<List<TaskDispatchWaybill>>> mDispatchTrayWaybillType;
    //判断当前调度计划班次是否是本网点自提

    private boolean isSelfPickupTask = true;

    //运单下载是否失败
    private volatile boolean mDownloadFailed = false;
    @Override
    public void dialogOnclick(int dialogBtnType, Object data) {
        // Dispatches on the code the dialog was opened with; the type of data depends on that
        // code: a TrayInfoModel for mRepealScanReq, a next-site code String for mDepotTransfer, a
        // TaskDispatchWaybill for mIntercept.
        if (dialogBtnType == mRepealScanReq) {//撤销扫描
            TrayInfoModel receipt = (TrayInfoModel) data;
            uploadTrayRepealScan(receipt);
        } else if (dialogBtnType == mDepotTransfer) {//仓库转运
            String nextSiteCode = (String) data;
            // Answering the transfer dialog restores scanning and re-enters dispatcher with the
            // chosen next-site code, not null as the menu does.
            isScan = true;
            dispatcher(nextSiteCode);
        } else if (dialogBtnType == mIntercept) {//运单拦截
            TaskDispatchWaybill receipt = (TaskDispatchWaybill) data;
            String text = receipt.getWaybillNo();
            uploadInterceptReport(receipt);
        }
    }

    @Override
    public void dialogOnclick(int dialogBtnType) {
        // Codes for dialogs that carry no data. Several only restore isScan, which the step that
        // opened the dialog had cleared.
        if (dialogBtnType == mNoDispatch) {
            //暂无调度计划
            finish();
        } else if (dialogBtnType == mNoSameNextOrg) {
            //与当前运输计划下一站信息不一致
            isScan = true;
        } else if (dialogBtnType == mLoadScanFinish) {
            //装车完成
            loadScanFinish();
        } else if (dialogBtnType == mBackFinish) {
            //退出，请选择保存或直接退出
            finish();
        } else if (dialogBtnType == mTemperatureRangeChange) {
            isScan = true;
        } else if (dialogBtnType == mDownloadDispatchWaybill) {
            //再次重新下载运单
            mDownloadFailed = false;
            // mDownloadFailed is cleared first so the retried download does not start in the
            // failed state of the last attempt.
            initDownloadDispatchPlanWaybill();
        } else if (dialogBtnType == mTrayReDownload) {
            //托重新下载
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int dialogBtnType, Object data) {
        if (dialogBtnType == mRepealScanReq) {
            isScan = true;
        } else if (dialogBtnType == mDepotTransfer) {
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int dialogBtnType) {
        // Cancelling the waybill re-download closes the screen, so there is no path that leaves
        // the user scanning without downloaded waybills.
        if (dialogBtnType == mLoadScanFinish) {
            isScan = true;
        } else if (dialogBtnType == mBackFinish) {
            //退出，请选择保存或直接退出
            isScan = true;
        } else if (dialogBtnType == mTemperatureRangeChange) {
            isScan = true;
        } else if (dialogBtnType == mDownloadDispatchWaybill) {
            //取消重新下载运单，退出
            finish();
        }
    }

    /**
     * Order matters: initParam fills mDispatchTaskList, which initView reads for the title, and
     * the parse types must exist before the waybill download starts.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initParseType();
        initView();
        initViewListener();
        initDownloadDispatchPlanWaybill();
    }

    private void initParam() {
        mShowLoadTaskScanWaybillList = new LinkedList<>();
        mDispatchTaskMap = new HashMap<>();
        mWaybillNoMap = new HashMap<>();
        mTaskLoadScanWaybillList = new ArrayList<>();
        mScanMaterialInfoList = new ArrayList<>();
        mMaterialDetailsMap = new HashMap<>();
        mDispatchCarLineList = new ArrayList<>();
        mTaskPreLoadingWaybillMap = new HashMap<>();
        mTrayInfoWaybillNoList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            // The extra is cast unchecked; every element is used as a TaskDispatchPlan.
            mDispatchTaskList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
            List<String> unloadAndLoadList = new ArrayList<>();
            for (TaskDispatchPlan item : mDispatchTaskList) {
                // Keyed by dispatch number, so a repeated number keeps only the last plan in the
                // map. mDispatchCarLineList still gets one entry per plan.
                mDispatchTaskMap.put(item.getDispatchNo(), item);
                List<String> loadAndLoadList = item.getLoadingAndUnloadingManList();
                if (loadAndLoadList != null && !loadAndLoadList.isEmpty()) {
                    unloadAndLoadList.addAll(loadAndLoadList);
                }

                String dispatchNo = item.getDispatchNo();
                String lineName = item.getLineName();
                String carNo = item.getLicensePlate();
                TaskDispatchCarLine taskDispatchCarLine = new TaskDispatchCarLine();
                taskDispatchCarLine.setDispatchNo(dispatchNo);
                taskDispatchCarLine.setCarLine(lineName);
                taskDispatchCarLine.setLicensePlate(carNo);
                mDispatchCarLineList.add(taskDispatchCarLine);

                String branchType = item.getBranchType();
                // isSelfPickupTask starts true and turns false on the first plan that is neither
                // centre nor site self-picking. It stays true only if every plan is self-pickup,
                // or if there are no plans.
                if (!BranchTypeEnum.CENTER_SELF_PICKING.getValue().equals(branchType)
                        && !BranchTypeEnum.SITE_SELF_PICKING.getValue().equals(branchType)) {
                    if (isSelfPickupTask) {
                        isSelfPickupTask = false;
                    }
                }
            }

            //处理得到装车人员信息
            mScanStevedoreList = new ArrayList<>();
            // Loading and unloading staff are gathered from all plans first, then converted in one
            // call. A null or empty result leaves mScanStevedoreList empty, not null.
            List<ScanEmployee> take = DispatchUtils.getUnloadAndLoad(unloadAndLoadList);
            if (take != null && !take.isEmpty()) {
                mScanStevedoreList.addAll(take);
            }
            // Falls back to an empty string when no pickup org code is stored.
            mPickupOrgCode = SharedPreUtils.getString(LoadTaskScanActivity.this, "pick_up_org_code", "");

            // These two collections are created only when planInfo is present; in the no-plan
            // branch they stay null.
            mDownloadWaybillSet = new HashSet<>();
            mTrayInfoList = new ArrayList<>();
        } else {
            CustomDialog.showDialogDiyMessage("暂无运单信息", getString(R.string.rational_btn),
                    LoadTaskScanActivity.this, mNoDispatch);
        }
    }

    private void initParseType() {
        // Each TypeToken is an anonymous subclass, so Gson can read the full generic type that
        // erasure would otherwise drop.
        mTaskDispatchPlanSubWaybillRespType = new TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>>() {
        };
        mTrayInfoModelType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
        mMaterialSuppliesType = new TypeToken<ResponseBaseEntity<MaterialSupplies>>() {
        };
        mTaskDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
        };
        mScanSubmitType = new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
        };
        mTaskLoadDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskLoadDispatchWaybill>>() {
        };
        mTaskLoadDispatchMaterialsType = new TypeToken<ResponseBaseEntity<List<MaterialSupplies>>>() {
        };
        mDispatchTrayWaybillType = new TypeToken<ResponseBaseEntity<List<TaskDispatchWaybill>>>() {
        };
        mDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchPlanWaybillPageResp>>() {
        };
        mDispatchTrayType = new TypeToken<ResponseBaseEntity<TaskDispatchTrayPageResp>>() {
        };
    }

    private void initView() {
        String titleText = getString(R.string.load_task_title);
        // The title uses only the first plan's platform number. For example, platform "5" gives
        // "5号月台" followed by the base title.
        if (mDispatchTaskList.get(0) != null) {
            String platformNo = mDispatchTaskList.get(0).getPlatformNo();
            if (!TextUtils.isEmpty(platformNo)) {
                //5号月台装车扫描
                titleText = platformNo + "号月台" + titleText;
            }
        }
        customTitle(View.VISIBLE, View.GONE, null, titleText);
        mTaskLoadWaybillRecycler = (RecyclerView) findViewById(R.id.activity_load_task_scan_recycler_view);
        mScanPieceTv = (TextView) findViewById(R.id.activity_load_task_scan_piece_tv);
        mScanWeightTv = (TextView) findViewById(R.id.activity_load_task_scan_weight_tv);
        mScanVolTv = (TextView) findViewById(R.id.activity_load_task_scan_vol_tv);

        mScanWaybillLayout = (RelativeLayout) findViewById(R.id.activity_load_task_scan_waybill_layout);
        mScanMaterialLayout = (RelativeLayout) findViewById(R.id.activity_load_task_scan_material_layout);

        mScanWaybillPieceBtn = (Button) findViewById(R.id.activity_load_task_scan_waybill_piece_btn);
        mScanMaterialPieceBtn = (Button) findViewById(R.id.activity_load_task_scan_material_piece_btn);

        mMaterialRecyclerView = (RecyclerView) findViewById(R.id.activity_load_task_scan_material_recycler_view);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTaskLoadWaybillRecycler.setLayoutManager(mLinearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTaskLoadWaybillRecycler.addItemDecoration(dividerItemDecoration);
        mLoadTaskScanAdapter = new LoadTaskScanAdapter(mShowLoadTaskScanWaybillList);
        mTaskLoadWaybillRecycler.setAdapter(mLoadTaskScanAdapter);

        initMorePopupWindowDialog();

        LinearLayoutManager mMaterialTaskLinearLayoutManager = new LinearLayoutManager(this);
        mMaterialTaskLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMaterialRecyclerView.setLayoutManager(mMaterialTaskLinearLayoutManager);
        DividerItemDecoration mMaterialDividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mMaterialDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mMaterialRecyclerView.addItemDecoration(mMaterialDividerItemDecoration);
        mMaterialAdapter = new LoadTaskMaterialAdapter(mScanMaterialInfoList);
        mMaterialRecyclerView.setAdapter(mMaterialAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_inventory_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_repeal_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_miss_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_task_scan_more_btn).setOnClickListener(this);
        mScanWaybillPieceBtn.setOnClickListener(this);
        mScanMaterialPieceBtn.setOnClickListener(this);
    }

    /**
     * 初始化更多按钮弹窗
     */
    private void initMorePopupWindowDialog() {
        View popupWindowLayoutView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView mPopupWindowLayoutListView = (RecyclerView) popupWindowLayoutView.findViewById(R.id.popup_window_layout_list_view);

        //更多菜单弹窗
        mMoreItemPopupWindow = new PopupWindow(popupWindowLayoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMoreItemPopupWindow.setOutsideTouchable(true);
        mMoreItemPopupWindow.setTouchable(true);
        mMoreItemPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mPopupWindowLayoutListView.setLayoutManager(mLinearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mPopupWindowLayoutListView.addItemDecoration(dividerItemDecoration);

        // Click handling maps position back through moreItemList, so this list and the adapter
        // data must stay in the same order.
        List<String> moreItemList = new ArrayList<>();
        moreItemList.add(MoreMenuEnum.TRAY_MANAGE.getMenuName());
        moreItemList.add(MoreMenuEnum.TRAY_UNBIND.getMenuName());
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName());
        moreItemList.add(MoreMenuEnum.REPEAL_BIND.getMenuName());
        moreItemList.add(MoreMenuEnum.DISPATCH.getMenuName());

        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);

        mPopupWindowLayoutListView.setAdapter(mMoreItemRecyclerAdapter);

        mMoreItemRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The menu is hidden after the action runs, so an action that opens a dialog or
                // activity does so while the popup is still showing.
                morePopupItemClick(moreItemList.get(position));
                hideMorePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 展示更多菜单
     */
    private void showMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.update();
            // Anchored to the decor view at the bottom, full width given MATCH_PARENT. update() is
            // called before showing.
            mMoreItemPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 隐藏更多菜单
     */
    private void hideMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.dismiss();
        }
    }

    /**
     * 更多弹窗点击
     *
     * @param menuName
     */
    private void morePopupItemClick(String menuName) {
        // Matching is by display name, so two menu entries must never share a name.
        if (MoreMenuEnum.TRAY_MANAGE.getMenuName().equals(menuName)) {
            //托单管理
            manageTrayWaybill(menuName);
        } else if (MoreMenuEnum.TRAY_UNBIND.getMenuName().equals(menuName)) {
            //托绑定管理
            trayBindManage(menuName);
        } else if (MoreMenuEnum.TEMPERATURE.getMenuName().equals(menuName)) {
            //温度调整
            tackPicture();
        } else if (MoreMenuEnum.REPEAL.getMenuName().equals(menuName)) {
            //撤销
            repealScan();
        } else if (MoreMenuEnum.PROBLEM.getMenuName().equals(menuName)) {
            //问题件
        } else if (MoreMenuEnum.DISPATCH.getMenuName().equals(menuName)) {
            //仓库转运
            dispatcher(null);
        } else if (MoreMenuEnum.REPEAL_BIND.getMenuName().equals(menuName)) {
            //解绑托
            repealBindTray();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_load_task_scan_submit_btn:
                //提交
                isScan = false;
                queryWaybillIntercept();
                break;
            case R.id.activity_load_task_scan_repeal_btn:
                //撤销扫描
                repealScan();
                break;
            case R.id.activity_load_task_scan_miss_btn:
                //装车差异报告
                queryMissScan();
                break;
            case R.id.activity_load_task_scan_waybill_piece_btn:
                //运单扫描切换
                showTabScan(0);
                break;
            case R.id.activity_load_task_scan_more_btn:
                //更多菜单
                showMorePopupWindow();
                break;
            case R.id.top_back_iv:
                // The back arrow always reports RESULT_OK, whether or not anything was submitted.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.activity_load_task_scan_inventory_btn:
                //点击当前班次已扫运单盘点
                initDownloadDispatchPlanWaybill();
                break;
            case R.id.activity_load_task_scan_material_piece_btn:
                //辅料扫描切换
                showTabScan(1);
                break;
        }
    }

    /**
     * 查询MissScan
     */
    private void queryMissScan() {
        Intent intent = new Intent(LoadTaskScanActivity.this, TaskLoadMissScanActivity.class);
        // The same scanType value and planInfo list are sent to both the miss-scan and repeal
        // screens.
        intent.putExtra("scanType", 22);
        // The list is cast to Serializable for the extra, so its runtime class must be
        // serializable. It arrives from getSerializableExtra, so here it is.
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        startActivity(intent);
    }

    /**
     * 撤销扫描
     */
    private void repealScan() {
        Intent intent = new Intent(LoadTaskScanActivity.this, TaskRepealScanActivity.class);
        intent.putExtra("scanType", 22);
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        // Started for a result, with mRepealScanReq as the request code.
        startActivityForResult(intent, mRepealScanReq);
    }

    /**
     * 托单管理
     */
    private void manageTrayWaybill(String menuName) {
        Intent intentTray = new Intent(this, TrayManageWaybillScanActivity.class);
        // The title extra is set only when a non-empty menu name is given.
        if (!TextUtils.isEmpty(menuName)) {
            intentTray.putExtra("menuTitle", menuName);
        }
        startActivity(intentTray);
    }

}
