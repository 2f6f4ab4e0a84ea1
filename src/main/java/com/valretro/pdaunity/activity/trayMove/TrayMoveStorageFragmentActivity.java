/*
 * Hosts two tabs for tray moves, inbound and outbound storage, and keeps one fragment per tab that
 * is created on first use and then hidden or shown. On start it either opens the tab given by the
 * "choiceType" extra or asks the server which tab to show. It queries inbound tasks first and
 * falls back to outbound tasks only when the inbound list has no items. Scans go to whichever
 * fragment `mShowFragment` points at. The top-right text, shown only on the outbound tab, opens a
 * load-task screen built from the outbound fragment's dispatch numbers.
 */
package com.valretro.pdaunity.activity.trayMove;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskLoad.LoadTaskActivity;
import com.valretro.pdaunity.activity.taskLoad.LoadTaskScanActivity;
import com.valretro.pdaunity.activity.trayMove.fragment.TrayMoveStorageInFragment;
import com.valretro.pdaunity.activity.trayMove.fragment.TrayMoveStorageOutFragment;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayMoveTypeEnum;
import com.valretro.pdaunity.model.req.TaskTrayMoveReq;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.tray.TaskTrayDetails;
import com.valretro.pdaunity.model.tray.TaskTrayMoveDetails;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrayMoveStorageFragmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab buttons; the selected one gets the green background and the other gets the plain one.
     */
    private Button mStorageInBtn;
    private Button mStorageOutBtn;
    /**
     * Tab fragments stay null until their tab is first selected, then are reused through hide/show
     * so their state survives tab switches.
     */
    private TrayMoveStorageInFragment mTrayMoveStorageInFragment;
    private TrayMoveStorageOutFragment mTrayMoveStorageOutFragment;
    private TextView mTitleTv;
    /**
     * Fragment most recently chosen by selectMoveTaskType; onStart and onScan use it to route
     * refreshes and scans.
     */
    private Fragment mShowFragment;
    /**
     * 0 means no tab was requested, so the server query decides; otherwise it holds a
     * TrayMoveTypeEnum value. Once read from the intent it keeps that value for later onStart
     * calls.
     */
    private int mTabType = 0;
    private ImageView mTopRightIv;
    private TextView mTopRightTv;

    @Override
    protected void afterView() {
        super.afterView();
        initView();
        initViewListener();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_move_storage_fragment;
    }

    private void initView() {
        // Falls back to the default title string only when the base class left `mTopTitle` empty.
        if (TextUtils.isEmpty(mTopTitle)) mTopTitle = getString(R.string.tray_move_title);
        mBackIV = findViewById(R.id.top_back_iv);
        mStorageInBtn = findViewById(R.id.activity_tray_move_storage_fragment_in_btn);
        mStorageOutBtn = findViewById(R.id.activity_tray_move_storage_fragment_out_btn);
        mTitleTv = findViewById(R.id.top_title_tv);
        mTopRightTv = findViewById(R.id.top_right_tv);
        mTopRightIv = findViewById(R.id.top_right_iv);
        customTopTitle(mTopTitle, null);
        // Selects the inbound tab right away so a fragment is shown and `mShowFragment` is set
        // before any query result arrives.
        selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
        mTopRightIv.setVisibility(View.GONE);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mStorageInBtn.setOnClickListener(this);
        mStorageOutBtn.setOnClickListener(this);
        mTopRightTv.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the extra on every start, so a tab requested by the launching intent overrides the
        // automatic choice.
        initParam();
        // With no requested tab the choice is asynchronous: queryTrayMoveInStorage switches tabs
        // later from its callback, possibly through queryTrayMoveOutStorage. A value matching
        // neither enum constant leaves the current tab unchanged.
        if (mTabType == 0) {
            queryTrayMoveInStorage();
        } else if (mTabType == TrayMoveTypeEnum.TRAY_MOVE_OUT.getValue()) {
            selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_OUT);
        } else if (mTabType == TrayMoveTypeEnum.TRAY_MOVE_IN.getValue()) {
            selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
        }
        // Refreshes the fragment shown at this moment. In the automatic case that is still the tab
        // selected earlier, because the server answer has not arrived yet.
        if (mShowFragment instanceof TrayMoveStorageInFragment){
            mTrayMoveStorageInFragment.queryTrayMoveInStorage();
        } else if (mShowFragment instanceof TrayMoveStorageOutFragment){
            mTrayMoveStorageOutFragment.queryTrayMoveInStorage();
        }
    }

    private void initParam(){
        Intent intent = getIntent();
        // Only overwrites `mTabType` when the extra is present, so a missing extra keeps the
        // previous value.
        if (intent.hasExtra("choiceType")) mTabType = intent.getIntExtra("choiceType", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_tray_move_storage_fragment_in_btn:
                // 选择入库任务
                selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
                break;
            case R.id.activity_tray_move_storage_fragment_out_btn:
                // 选择出库任务
                selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_OUT);
                break;
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv:
                startLoadTask();
                break;
        }
    }

    /**
     * Every call builds a new transaction that hides both existing fragments and then adds or
     * shows the requested one. This keeps at most one visible at a time and adds each fragment to
     * the container only once.
     */
    private void selectMoveTaskType(TrayMoveTypeEnum trayMoveTypeEnum) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideFragments(fragmentTransaction);
        mStorageInBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        mStorageOutBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        if (trayMoveTypeEnum == TrayMoveTypeEnum.TRAY_MOVE_IN) {
            mStorageInBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
            // The inbound tab passes no right title, which hides the top-right text. That is why
            // startLoadTask can only be reached from the outbound tab.
            customTopTitle(mTopTitle, null);
            if (this.mTrayMoveStorageInFragment == null) {
                this.mTrayMoveStorageInFragment = new TrayMoveStorageInFragment();
                fragmentTransaction.add(R.id.activity_tray_move_storage_fragment_content, this.mTrayMoveStorageInFragment);
            } else fragmentTransaction.show(this.mTrayMoveStorageInFragment);
            mShowFragment = this.mTrayMoveStorageInFragment;
        } else {
            mStorageOutBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
            // Shows the top-right load-task label that triggers startLoadTask.
            customTopTitle(mTopTitle, "装车任务");
            if (this.mTrayMoveStorageOutFragment == null) {
                this.mTrayMoveStorageOutFragment = new TrayMoveStorageOutFragment();
                fragmentTransaction.add(R.id.activity_tray_move_storage_fragment_content, this.mTrayMoveStorageOutFragment);
            } else fragmentTransaction.show(this.mTrayMoveStorageOutFragment);
            mShowFragment = this.mTrayMoveStorageOutFragment;
        }
        // Allowing state loss lets this run from network callbacks even after the activity state
        // has been saved. A commit made in that window may be lost on recreation.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (this.mTrayMoveStorageInFragment != null) fragmentTransaction.hide(this.mTrayMoveStorageInFragment);
        if (this.mTrayMoveStorageOutFragment != null) fragmentTransaction.hide(this.mTrayMoveStorageOutFragment);
    }

    /**
     * An empty or null rightTitle hides the top-right text; any other value shows it with that
     * text.
     */
    private void customTopTitle(String topTitle, String rightTitle) {
        mTitleTv.setText(topTitle);
        if (TextUtils.isEmpty(rightTitle)) {
            mTopRightTv.setVisibility(View.GONE);
        } else {
            mTopRightTv.setVisibility(View.VISIBLE);
            mTopRightTv.setText(rightTitle);
        }
    }

    /**
     * Dereferences the outbound fragment without a null check. This relies on the top-right text
     * being visible only after the outbound tab has been selected, which creates that fragment.
     */
    private void startLoadTask() {
        List<String> dispatcherNoList = this.mTrayMoveStorageOutFragment.getDispatcherNoList();
        Intent intent = new Intent(this, LoadTaskActivity.class);
        // With no dispatch numbers the intent stays on LoadTaskActivity with no extras.
        if (dispatcherNoList != null && !dispatcherNoList.isEmpty()) {
            // Groups plans by operate task number, or by the dispatch number when that is empty.
            // For example, D1 with task T1 and D2 with none give keys T1 and D2, so two groups.
            Map<String, List<TaskDispatchPlan>> submitData = new HashMap<>();
            for (String dispatcherNo : dispatcherNoList) {
                TaskTrayDetails details = this.mTrayMoveStorageOutFragment.getDispatcherTray(dispatcherNo);
                // Dispatch numbers the fragment has no tray details for are skipped and add no
                // plan.
                if (details == null) continue;
                String orderNo = dispatcherNo;
                if (!TextUtils.isEmpty(details.getOperateTaskNo())) orderNo = details.getOperateTaskNo();
                if (!submitData.containsKey(orderNo)) {
                    submitData.put(orderNo, new ArrayList<>());
                }
                List<TaskDispatchPlan> planList = submitData.get(orderNo);
                if (planList == null) {
                    planList = new ArrayList<>();
                    submitData.put(orderNo, planList);
                }
                TaskDispatchPlan planInfo = new TaskDispatchPlan();
                planInfo.setDispatchNo(details.getDispatchNo());
                planInfo.setPlatformNo(details.getPlatformNo());
                planInfo.setLineName(details.getLineName());
                planInfo.setLoadingAndUnloadingManList(details.getLoadingAndUnloadingManList());
                planInfo.setNextOrgInfoList(details.getNextOrgInfoList());
                planInfo.setLicensePlate(details.getLicensePlate());
                // Fixed scan type sent with each plan, together with the current org and login
                // codes from the base class.
                planInfo.setScanType(22);
                planInfo.setOrgCode(mOrgCode);
                planInfo.setUserCode(mLoginCode);
                planList.add(planInfo);
            }
            // Exactly one group, such as D1 and D2 both under T1, switches to LoadTaskScanActivity
            // carrying both plans. Two or more groups keep the LoadTaskActivity intent, which gets
            // no plan data.
            if (submitData.size() == 1) {
                List<TaskDispatchPlan> data = new ArrayList<>();
                for (List<TaskDispatchPlan> list : submitData.values()) {
                    if (list == null || list.isEmpty()) continue;
                    data.addAll(list);
                }
                intent = new Intent(this, LoadTaskScanActivity.class);
                // The cast relies on ArrayList being Serializable; the receiver reads it under the
                // key "planInfo".
                intent.putExtra("planInfo", (Serializable) data);
            }
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the first non-null fragment the fragment manager reports as visible, or null when
     * none is.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    protected void onScan(String scanCode) {
        // The scan is handed to the base class first, then forwarded to the fragment
        // `mShowFragment` points at, if it is one of the two tab types.
        super.onScan(scanCode);
        if (this.mShowFragment instanceof TrayMoveStorageInFragment) {
            mTrayMoveStorageInFragment.onScan(scanCode);
        } else if (this.mShowFragment instanceof TrayMoveStorageOutFragment) {
            mTrayMoveStorageOutFragment.onScan(scanCode);
        }
    }

    /**
     * Forwards a tray number to the inbound fragment; does nothing if that fragment has not been
     * created yet.
     */
    public void trayMoveOutStorage(String trayNo) {
        if (this.mTrayMoveStorageInFragment != null) this.mTrayMoveStorageInFragment.trayMoveOutStorageChange(trayNo);
    }

    /**
     * Asks the server for inbound tray-move tasks, using the unload-scan business type on the
     * shared storage query endpoint. Only the item count is used here, to pick the starting tab.
     */
    private void queryTrayMoveInStorage() {
        String json;
        try {
            // `isScan` is cleared while the request is pending and set back on every exit path,
            // including failure, the early return and the finally block.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TaskTrayMoveReq taskTrayMoveReq = new TaskTrayMoveReq();
            taskTrayMoveReq.setCurrentOrgCode(mOrgCode);
            taskTrayMoveReq.setForkliftMan(mLoginCode);
            taskTrayMoveReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            json = JsonUtils.toJson(taskTrayMoveReq);
        } catch (Exception ex) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("获取入库任务列表:%s", ex.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayMoveStorage, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                isScan = true;
                // A network failure falls back to the inbound tab.
                selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
            }

            @Override
            public void onResponse(String json) {
                try {
                    hideProgressDialog();
                    // Dates in the response are parsed in the "yyyy-MM-dd HH:mm" pattern.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    Type type = new TypeToken<ResponseBaseEntity<List<TaskTrayDetails>>>() {
                    }.getType();
                    ResponseBaseEntity<List<TaskTrayDetails>> detailsList = gson.fromJson(json, type);
                    if (!detailsList.isSuccess()) {
                        String msg = detailsList.getMsg();
                        // An unsuccessful response with an empty message shows the raw response
                        // body instead.
                        if (msg == null || msg.length() == 0) msg = json;
                        soundToastError(msg);
                        selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
                        return;
                    }
                    // Counts items across all task details; details with null or empty item lists
                    // add nothing. For example, two entries with 3 and 0 items give 3, which
                    // selects the inbound tab.
                    int count = 0;
                    List<TaskTrayDetails> data = detailsList.getResult();
                    if (data != null && data.size() > 0) {
                        for (TaskTrayDetails details : data) {
                            List<TaskTrayMoveDetails> items = details.getItems();
                            if (items == null || items.isEmpty()) continue;
                            count += items.size();
                        }
                    }
                    // 无入库任务时查询出库任务
                    if (count > 0) {
                        selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
                    } else {
                        // The second query makes the final tab choice, so the inbound tab is
                        // replaced only when inbound work is empty.
                        queryTrayMoveOutStorage();
                    }
                } catch (Exception ex) {
                    Log.e(String.format("TrayMoveStorageInFragment 获取入库任务列表，数据解析失败:%s", ex.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Same request as the inbound query but with the load-scan business type. Every outcome other
     * than a positive item count falls back to the inbound tab.
     */
    private void queryTrayMoveOutStorage() {
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TaskTrayMoveReq taskTrayMoveReq = new TaskTrayMoveReq();
            taskTrayMoveReq.setCurrentOrgCode(mOrgCode);
            taskTrayMoveReq.setForkliftMan(mLoginCode);
            taskTrayMoveReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            json = JsonUtils.toJson(taskTrayMoveReq);
        } catch (Exception ex) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStorageOutFragment 获取出库任务列表:%s", ex.toString()));
            // Unlike the inbound query, a request-building failure here still selects the inbound
            // tab. That switches away from nothing, since this is only reached after inbound
            // returned no items.
            selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayMoveStorage, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                isScan = true;
                selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
            }

            @Override
            public void onResponse(String json) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    Type type = new TypeToken<ResponseBaseEntity<List<TaskTrayDetails>>>() {
                    }.getType();
                    ResponseBaseEntity<List<TaskTrayDetails>> detailsList = gson.fromJson(json, type);
                    if (!detailsList.isSuccess()) {
                        String msg = detailsList.getMsg();
                        if (msg == null || msg.length() == 0) msg = json;
                        soundToastError(msg);
                        selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
                        return;
                    }
                    List<TaskTrayDetails> data = detailsList.getResult();
                    data = detailsList.getResult();
                    int count = 0;
                    if (data != null && data.size() > 0) {
                        for (TaskTrayDetails details : data) {
                            List<TaskTrayMoveDetails> items = details.getItems();
                            if (items == null || items.isEmpty()) continue;
                            count += items.size();
                        }
                    }
                    // Outbound items exist, so the outbound tab is shown along with its top-right
                    // load-task label. With zero outbound items the inbound tab is shown even
                    // though it is also empty.
                    if (count > 0) {
                        selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_OUT);
                    } else {
                        selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
                    }
                } catch (Exception ex) {
                    Log.e(String.format("TrayMoveStorageOutFragment 获取出库任务列表，数据解析失败:%s", ex.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Public setter that lets other code turn `isScan` on or off directly.
     */
    public void isScan(boolean isScan) {
        this.isScan = isScan;
    }

}
