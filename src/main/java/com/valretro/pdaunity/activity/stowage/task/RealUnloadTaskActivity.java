/*
 * Finds dispatch plans for real-time unloading at the current organization (mOrgCode), by a
 * scanned or typed dispatch number or licence plate, optionally narrowed by a starting site picked
 * on another screen. The operator selects several compatible plans and then moves on to the screen
 * that fits their task status. Startup purges old local plans and loads stored plans of scan type
 * 19. queryDispatchInfo fills mDispatchInfoList, which the adapter shares, and itemDispatchClick
 * keeps mSelectDispatchList consistent on plate, status and platform. The execute button runs
 * checkDispatchStatus; that may first re-query history plans, then startAddPersonnelPicture shows
 * a confirmation dialog whose confirm button opens the next screen chosen by getNextIntent.
 */
package com.valretro.pdaunity.activity.stowage.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealCheckUnloadScanActivity;
import com.valretro.pdaunity.activity.stowage.seal.SearCollateActivity;
import com.valretro.pdaunity.activity.stowage.seal.adapter.SealCollateAdapter;
import com.valretro.pdaunity.activity.stowage.task.adapter.PreStowagePlanAdapter;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadPersonnelPictureActivity;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadScanDispatchBatchActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.DispatchPlanReq;
import com.valretro.pdaunity.model.req.PreStowageDispatchReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 实时卸车任务管理
 */
public class RealUnloadTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 单号输入框
     */
    private EditText mPlanNoEt;

    /**
     * 出发站点
     */
    private TextView mPlanStationTv;

    /**
     * 标签名称
     */
    private TextView mStationLabel;

    /**
     * 计划列表
     */
    private RecyclerView mDispatchRecyclerView;

    /**
     * 调度单计划适配器
     */
    private PreStowagePlanAdapter mPlanAdapter;

    /**
     * 站点差选图标
     */
    private ImageView mDeleteStationIV;

    /**
     * 站点下拉箭头
     */
    private ImageView mArrowStationIV;

    /**
     * 计划重量和体积
     */
    private TextView mWeightVolTv;

    /**
     * 调度计划列表
     */
    private List<DispatchInfoModel> mDispatchInfoList = null;

    /**
     * 已选择调度单计划
     */
    private List<DispatchInfoModel> mSelectDispatchList;

    /**
     * 当前选中的站点
     */
    private PdaSite mSelectPdaSite;

    /**
     * 登录过期的请求码
     */
    private final int mRestLogin = 30;

    /**
     * 前往的封签核对
     */
    private final int mSealCheck = 31;

    /**
     * 司机发车/到车未确认提示
     */
    private final int mDriverStart = 32;

    /**
     * Layout resource for this screen; every id looked up in initView and initViewListener must
     * exist in it.
     */
    @Override
    protected int contentViewId() {
        return R.layout.activity_real_unload_layout;
    }

    @Override
    protected void afterView() {
        // The order matters: initParam creates and fills the list before initRecyclerView hands it
        // to the adapter, and initView must run before initViewListener attaches listeners to the
        // views it found.
        super.afterView();
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam() {
        mDispatchInfoList = new ArrayList<>();
        mSelectDispatchList = new ArrayList<>();
        //删除当前时间七天前的调度计划
        PdaDispatchTaskPlanDB.deleteDispatchPlanTaskHistory(DateUtils.getMoutianMD(-7));
        mDispatchInfoList = new ArrayList<>();
        // Seeds the list with plans stored on the device for this organization and scan type 19,
        // the same type checkDispatchStatus stamps on selected plans, so plans saved locally by
        // historyDispatch show up before any query is made.
        mDispatchInfoList.addAll(PdaDispatchTaskPlanDB.queryByDispatchInfoByOrgCode2ScanType(mOrgCode, 19));
    }

    private void initView() {
        // The right-hand title text is a query action; its click reaches onClick under
        // top_right_tv and runs queryDispatchInfo.
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", "查询", getString(R.string.real_unload_scan));
        mPlanNoEt = findViewById(R.id.activity_real_unload_layout_no_et);
        mPlanStationTv = findViewById(R.id.activity_real_unload_layout_station_tv);
        mStationLabel = findViewById(R.id.activity_real_unload_layout_station_label);
        mDispatchRecyclerView = findViewById(R.id.activity_real_unload_layout_recycler_view);
        mDeleteStationIV = findViewById(R.id.activity_real_unload_layout_station_delete_iv);
        mArrowStationIV = findViewById(R.id.activity_real_unload_layout_station_arrow_iv);
        mWeightVolTv = findViewById(R.id.activity_real_unload_layout_execute_weight_vol_tv);
    }

    private void initViewListener() {
        // mBackIV and mRightTv are inherited title views; every registered view is routed by id in
        // the switch in onClick.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mPlanStationTv.setOnClickListener(this);
        mDeleteStationIV.setOnClickListener(this);
        findViewById(R.id.activity_real_unload_layout_execute_btn).setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDispatchRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration mDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Adds a transparent divider between plan rows; the list and the dialog list use different
        // divider drawables.
        Drawable mDrawable = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4);
        mDecoration.setDrawable(mDrawable);
        mDispatchRecyclerView.addItemDecoration(mDecoration);

        mPlanAdapter = new PreStowagePlanAdapter(false);
        mDispatchRecyclerView.setAdapter(mPlanAdapter);
        // The adapter receives this very list instance, so later clear/addAll calls followed by
        // notifyDataSetChanged refresh the rows; assigning a new list to mDispatchInfoList would
        // leave the adapter showing the old one.
        mPlanAdapter.setDispatchInfoList(mDispatchInfoList);

        mPlanAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int pos, View v) {
                // A row click toggles that plan's selection; the full refresh afterwards redraws
                // every row's selected flag, even when itemDispatchClick rejected the click and
                // changed nothing.
                DispatchInfoModel dispatchInfo = mPlanAdapter.getItem(pos);
                itemDispatchClick(dispatchInfo);
                mPlanAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }


    /**
     * Item点击方法
     */
    private void itemDispatchClick(DispatchInfoModel dispatchInfo) {
        // contains and remove use DispatchInfoModel equality. When the last selected plan is
        // removed, the figures reset to 0/0 and the site is cleared; otherwise the site and
        // figures come from the last remaining selection. For example, after selecting A, B and C
        // and then deselecting C, B's origin and weight/volume are shown.
        if (mSelectDispatchList.contains(dispatchInfo)) {
            dispatchInfo.setSelect(false);
            mSelectDispatchList.remove(dispatchInfo);
            int size = mSelectDispatchList.size();
            if (size == 0) {
                mWeightVolTv.setText("0/0");
                resetStation();
                deleteStation(false);
            } else {
                // The most recently added survivor supplies the display, matching how the add
                // branch shows the last plan clicked.
                DispatchInfoModel finalDispatchInfo = mSelectDispatchList.get(size - 1);
                setSelectDispatch(finalDispatchInfo);
            }
        } else {
            // A new plan must match the first selected plan on plate, task status and platform;
            // checking against element 0 is enough because every plan already in the list passed
            // the same checks against it.
            if (!mSelectDispatchList.isEmpty()) {
                DispatchInfoModel tempDispatchInfo = mSelectDispatchList.get(0);
                String tempLicensePlate = tempDispatchInfo.getLicensePlate();
                String tempTaskStatus = tempDispatchInfo.getTaskStatus();
                String tempBalcony = tempDispatchInfo.getBalconyNo();
                if (!tempLicensePlate.equals(dispatchInfo.getLicensePlate())) {
                    soundToastError("与已选调度单车牌信息不一致");
                    return;
                }

                if (!tempTaskStatus.equals(dispatchInfo.getTaskStatus())) {
                    soundToastError("与已选调度单卸车状态不一致");
                    return;
                }

                // Platform comparison treats null and an empty string as equal: a first plan with
                // "" accepts a new plan with null, but a first plan with a platform value rejects
                // a new plan that has none.
                if (TextUtils.isEmpty(tempBalcony)) {
                    if (!TextUtils.isEmpty(dispatchInfo.getBalconyNo())) {
                        soundToastError("与已选调度单月台不一致");
                        return;
                    }
                } else if (!tempBalcony.equals(dispatchInfo.getBalconyNo())) {
                    soundToastError("与已选调度单月台不一致");
                    return;
                }
            }
            // The plan is marked and appended, so it becomes the last element and supplies the
            // displayed site and weight/volume.
            dispatchInfo.setSelect(true);
            mSelectDispatchList.add(dispatchInfo);
            setSelectDispatch(dispatchInfo);
        }
    }


    /**
     * 记录选中调度单信息
     *
     * @param dispatchInfo 当前选中的调度单
     */
    private void setSelectDispatch(DispatchInfoModel dispatchInfo) {
        // A fresh site is built from the plan's FrontNextOrg fields, so the next queryDispatchInfo
        // sends that code as the start org. Weight shows two decimals and volume four: 1234.5 and
        // 3.2 become "1234.50/3.2000".
        mSelectPdaSite = new PdaSite();
        mSelectPdaSite.setOrgName(dispatchInfo.getFrontNextOrgName());
        mSelectPdaSite.setOrgCode(dispatchInfo.getFrontNextOrgCode());
        mPlanStationTv.setText(dispatchInfo.getFrontNextOrgName());
        String weightVol = String.format("%.2f/%.4f", dispatchInfo.getPlanWeight(), dispatchInfo.getPlanVolume());
        mWeightVolTv.setText(weightVol);
    }

    @Override
    protected void onScan(String result) {
        super.onScan(result);
        // Trimming before the empty check means a scan of only spaces is rejected as empty.
        if (!android.text.TextUtils.isEmpty(result)) {
            result = result.trim();
        }


        // 判断调度单号是否为空
        if (android.text.TextUtils.isEmpty(result)) {
            soundToastError("请扫描或输入正确调度单号或车牌号");
            return;
        }

        // The scan replaces the search text, and the site is cleared, so the query that follows
        // filters by this number or plate alone, with no start org code.
        mPlanNoEt.setText(result);
        //重置站点
        resetStation();
        //删除站点重置标签
        deleteStation(false);
        ToastUtil.soundSuccess();
        queryDispatchInfo();
    }


    @Override
    public void onClick(View v) {
        // Each case maps a view id registered in initViewListener to its action; unknown ids do
        // nothing.
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv:
                //查询
                queryDispatchInfo();
                break;
            case R.id.activity_real_unload_layout_station_tv:
                //开始选择站点
                startChooseStation();
                break;
            case R.id.activity_real_unload_layout_station_delete_iv:
                //清除按钮
                clearStation();
                break;
            case R.id.activity_real_unload_layout_execute_btn:
                //添加人员图片
                checkDispatchStatus();
                break;
            default:
                break;
        }
    }


    /**
     * 查询调度信息
     */
    private void queryDispatchInfo() {
        // The search text is read from the input box, so both typed input and scans placed there
        // by onScan follow the same path.
        String searchStr = mPlanNoEt.getText().toString().trim();
        String jsonStr;

        try {
            // 判断调度单号是否为空
            if (android.text.TextUtils.isEmpty(searchStr) && mSelectPdaSite == null) {
                soundToastError("请扫描调度单号或输入车牌号");
                return;
            }

            // Validation depends on length: exactly 7 characters must pass the plate check, and
            // more than 7 must pass the dispatch-number check. Fewer than 7, including empty text
            // when a site is chosen, skips both checks and goes to the server; for example
            // "1234567" failing isCarNumber is rejected here.
            if (searchStr.length() == 7 && !RegexTool.isCarNumber(searchStr)) {
                soundToastError("请扫描或输入正确调度单号或车牌号");
                return;
            }

            if (searchStr.length() > 7 && !RegexTool.isDispatch(searchStr)) {
                soundToastError("请扫描或输入正确调度单号或车牌号");
                return;
            }

            // Scanning is switched off while the request is pending and switched back on in the
            // callback paths.
            isScan = false;
            showProgressDialog("数据请求...");
            PreStowageDispatchReq request = new PreStowageDispatchReq();
            request.setSearchStr(searchStr);
            request.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            if (mSelectPdaSite != null) {
                request.setStartOrgCode(mSelectPdaSite.getOrgCode());
            }
            // The current organization is always the end org; the start org is sent only when a
            // site has been chosen, either picked or taken from a selected plan.
            request.setEndOrgCode(mOrgCode);
            // Both lists are emptied before sending, so stale rows and selections can't be
            // executed while the response is awaited.
            mDispatchInfoList.clear();
            mSelectDispatchList.clear();
            mPlanAdapter.notifyDataSetChanged();
            jsonStr = JsonUtils.toJson(request);
        } catch (Exception e) {
            // If building the request fails, scanning is re-enabled and the progress dialog
            // hidden, and nothing is sent.
            isScan = true;
            hideProgressDialog();
            return;
        }

        // The response is handled asynchronously in the callback below; the list stays empty until
        // it arrives.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDispatchOperate, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonResponse) {
                try {
                    // Dates in the response are parsed with minute precision using this pattern.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<DispatchInfoModel>> responseBaseEntity = gson.fromJson(jsonResponse, new TypeToken<ResponseBaseEntity<List<DispatchInfoModel>>>() {
                    }.getType());

                    if (responseBaseEntity.isSuccess()) {
                        isScan = true;
                        List<DispatchInfoModel> requestList = responseBaseEntity.getResult();
                        mDispatchInfoList.clear();
                        mSelectDispatchList.clear();

                        if (requestList != null) {
                            // For a dispatch number, getDispatchPlan picks the matching plan, and
                            // filtrationDispatchPlan keeps the plans related to it. That plan is
                            // moved to the front and auto-selected. If no plan matches, the list
                            // stays empty and the "does not exist" toast follows. Plate searches
                            // show every returned plan, unselected.
                            if (searchStr.length() > 7 && RegexTool.isDispatch(searchStr)) {
                                DispatchInfoModel recommendDispatch = DispatchUtils.getDispatchPlan(searchStr, requestList);
                                if (recommendDispatch != null) {
                                    List<DispatchInfoModel> filtrationDispatchPlan = DispatchUtils.filtrationDispatchPlan(recommendDispatch, requestList);
                                    // Removing and then inserting at index 0 puts the recommended
                                    // plan first whether or not the filter result already
                                    // contained it.
                                    filtrationDispatchPlan.remove(recommendDispatch);
                                    filtrationDispatchPlan.add(0, recommendDispatch);
                                    // mSelectDispatchList was just cleared, so this call takes the
                                    // add path with no compatibility checks and sets the site and
                                    // figures from the recommended plan.
                                    itemDispatchClick(recommendDispatch);
                                    mDispatchInfoList.addAll(filtrationDispatchPlan);
                                }
                            } else {
                                mDispatchInfoList.addAll(requestList);
                            }
                        }

                        mPlanAdapter.notifyDataSetChanged();
                        // The empty-result message depends on whether the search text is a plate
                        // or a dispatch number.
                        if (mDispatchInfoList == null || mDispatchInfoList.isEmpty()) {
                            if (RegexTool.isCarNumber(searchStr)) {
                                ToastUtil.showToast(RealUnloadTaskActivity.this, "当前无调度单任务");
                            } else {
                                ToastUtil.showToast(RealUnloadTaskActivity.this, "当前调度单任务不存在");
                            }
                        }
                    } else {
                        // When the server gives no message, the raw response is shown instead, so
                        // the toast is never blank.
                        String msgStr = responseBaseEntity.getMsg();
                        if (msgStr == null || msgStr.length() == 0) {
                            msgStr = jsonResponse;
                        }

                        // Login-expiry and seal-check failures are recognised only by these
                        // substrings in the message text.
                        if (!TextUtils.isEmpty(msgStr) && (msgStr.contains("获取登录信息为空") || msgStr.contains("无效的访问令牌") || msgStr.contains("当前登录信息已过期"))) {
                            // Neither this branch nor the seal-check one below re-enables
                            // scanning; that waits for dialogCancel. The seal-check dialog carries
                            // searchStr as the payload that dialogOnclick later casts to String.
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), RealUnloadTaskActivity.this, mRestLogin);
                        } else if (!TextUtils.isEmpty(msgStr) && (msgStr.contains("请先封签核对，再进行实时卸车") || msgStr.contains("请先封签核对"))) {
                            //提示去封签核对
                            CustomDialog.showDialogDiyTwoMessage("请先封签核对，再进行实时卸车", getString(R.string.confirm), getString(R.string.cancel), RealUnloadTaskActivity.this, mSealCheck, searchStr);
                        } else {
                            isScan = true;
                            soundToastError(msgStr);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged and scanning re-enabled; the finally block
                    // hides the progress dialog on every path, including success and server
                    // errors.
                    isScan = true;
                    Log.e(String.format("RealUnloadTaskActivity  数据查询，数据解析失败:%s", e.getMessage()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }


    /**
     * 跳转到站点选择页面
     */
    private void startChooseStation() {
        // The result comes back to onActivityResult under request code 1001 with the chosen site
        // under "pdaSite".
        Intent intent = new Intent(this, StationChooseActivity.class);
        intent.putExtra("stationType", 1);
        intent.putExtra("dataSource", 1);
        startActivityForResult(intent, 1001);
    }


    /**
     * 清除出发站点和调度单信息
     */
    private void clearStation() {
        // Drops all loaded and selected plans and the site; the search text in the input box is
        // left as it is.
        mDispatchInfoList.clear();
        mSelectDispatchList.clear();
        mPlanAdapter.notifyDataSetChanged();
        resetStation();
        deleteStation(true);
    }


    /**
     * 重置出发站点相关信息
     */
    private void resetStation() {
        // Clears only the site state and its text; icon visibility is set separately through
        // deleteStation.
        mSelectPdaSite = null;
        mPlanStationTv.setText("");
    }


    /**
     * 删除站点
     *
     * @param isDelete 是否展示删除图标
     */
    private void deleteStation(boolean isDelete) {
        // false shows the drop-down arrow and hides the delete icon, and true does the reverse;
        // scans and deselecting the last plan pass false, and picking or clearing a site passes
        // true.
        if (!isDelete) {
            mDeleteStationIV.setVisibility(View.GONE);
            mArrowStationIV.setVisibility(View.VISIBLE);
        } else {
            mDeleteStationIV.setVisibility(View.VISIBLE);
            mArrowStationIV.setVisibility(View.GONE);
        }
    }


    /**
     * 检查调度单状态
     */
    private void checkDispatchStatus() {
        // An empty result list is reported before an empty selection, so the operator is told to
        // query first.
        if (mDispatchInfoList.isEmpty()) {
            soundToastError("请先根据要求查询相应的调度单计划");
            return;
        }

        if (mSelectDispatchList.isEmpty()) {
            soundToastError("请选择调度计划");
            return;
        }

        //历史调度单
        boolean isHistoryDispatch = false;

        // Each selected plan is stamped with scan type 19 and the current org before either path.
        // If any one is a history plan, the whole selection is re-checked on the server; for
        // example, three selected plans with one history plan go through
        // queryHistoryDispatchStatus.
        for (DispatchInfoModel dispatchInfo : mSelectDispatchList) {
            dispatchInfo.setScanType(19);
            dispatchInfo.setCurrentOrgCode(mOrgCode);
            if (!isHistoryDispatch && dispatchInfo.isHistory()) {
                isHistoryDispatch = true;
            }
        }
        if (isHistoryDispatch) {
            queryHistoryDispatchStatus();
        } else {
            startAddPersonnelPicture();
        }
    }



    @Override
    public void dialogCancel(int requestCode, Object object) {
        super.dialogCancel(requestCode, object);
        // Cancelling the seal-check prompt keeps the operator on this screen and re-enables
        // scanning, which the failed query had left off.
        if (requestCode == mSealCheck) {
            //继续实时卸车
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object object) {
        // The payload is the search text passed when the seal-check dialog was shown; it is
        // forwarded as "planInfo" and this screen closes.
        if (requestCode == mSealCheck) {
            //去封签核对
            String planInfo = (String) object;
            Intent sealIntent = new Intent(this, SearCollateActivity.class);
            sealIntent.putExtra("planInfo", planInfo);
            startActivity(sealIntent);
            finish();

        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Declining to log in again re-enables scanning, which the expired-login response had left
        // off.
        if (requestCode == mRestLogin) {
            //不重新登录
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        //判断登录过期操作
        if (requestCode == mRestLogin) {
            // CLEAR_TOP together with finish leaves the login screen on top, with this screen
            // gone.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    /**
     * 跳转到添加人员图片页面或者扫描页面
     */
    private void startAddPersonnelPicture() {
        String alertStr;
        // The first selected plan drives the dialog: related plans are computed from the full
        // list, and the selected ones are removed, leaving the unselected plans. For example, five
        // related plans with two selected give "已选2条 未选3条".
        DispatchInfoModel recommendDispatchInfo = mSelectDispatchList.get(0);
        List<DispatchInfoModel> filtrationDispatchPlan = DispatchUtils.filtrationDispatchPlan(recommendDispatchInfo, mDispatchInfoList);
        //移除已选择调度单
        filtrationDispatchPlan.removeAll(mSelectDispatchList);

        int selectSize = mSelectDispatchList.size();
        int notSelectSize = filtrationDispatchPlan.size();
        // The prompt wording and the screen getNextIntent opens both follow this status of the
        // first selected plan.
        String taskStatus = recommendDispatchInfo.getTaskStatus();

        //卸车中
        if (DispatchStatusEnum.UNLOADING.getValue().equals(taskStatus)) {
            if (notSelectSize == 0) {
                alertStr = String.format("车牌号：%s  已选%d条 未选%d条，是否继续卸车？", recommendDispatchInfo.getLicensePlate(), selectSize, notSelectSize);
            } else {
                alertStr = String.format("车牌号：%s  已选%d条 未选%d条,未选调度单如下，是否继续卸车？", recommendDispatchInfo.getLicensePlate(), selectSize, notSelectSize);
            }
        } else if (DispatchStatusEnum.DRIVER_ARRIVE.getValue().equals(taskStatus) || DispatchStatusEnum.SEAL_START.getValue().equals(taskStatus) || DispatchStatusEnum.DRIVER_START.getValue().equals(taskStatus)) {
            // With source "4", all three statuses go straight to the seal-check prompt. Otherwise
            // SEAL_START and DRIVER_START stop here with a driver-confirmation dialog, and only
            // DRIVER_ARRIVE continues.
            if ("4".equals(recommendDispatchInfo.getSource())) {
                if (notSelectSize == 0) {
                    alertStr = String.format("车牌号：%s  已选%d条 未选%d条，是否继续封签核对？", recommendDispatchInfo.getLicensePlate(), selectSize, notSelectSize);
                } else {
                    alertStr = String.format("车牌号：%s  已选%d条 未选%d条,未选调度单如下，是否继续封签核对？", recommendDispatchInfo.getLicensePlate(), selectSize, notSelectSize);
                }
            } else {
                if (DispatchStatusEnum.SEAL_START.getValue().equals(taskStatus)) {
                    // The dialog callbacks in this class have no branch for mDriverStart, so
                    // confirming or cancelling just closes the message and leaves the selection as
                    // it is.
                    CustomDialog.showDialogDiyMessage(String.format("%s调度单司机上一站未做发车确认，请做发车确认", recommendDispatchInfo.getDispatchNo()), getString(R.string.confirm), RealUnloadTaskActivity.this, mDriverStart);
                    return;
                }

                if (DispatchStatusEnum.DRIVER_START.getValue().equals(taskStatus)) {
                    CustomDialog.showDialogDiyMessage(String.format("%s调度单司机未做到车确认，请做到车确认", recommendDispatchInfo.getDispatchNo()), getString(R.string.confirm), RealUnloadTaskActivity.this, mDriverStart);
                    return;
                }

                if (notSelectSize == 0) {
                    alertStr = String.format("车牌号：%s  已选%d条 未选%d条，是否继续封签核对？", recommendDispatchInfo.getLicensePlate(), selectSize, notSelectSize);
                } else {
                    alertStr = String.format("车牌号：%s  已选%d条 未选%d条,未选调度单如下，是否继续封签核对？", recommendDispatchInfo.getLicensePlate(), selectSize, notSelectSize);
                }
            }
        } else {
            // Any other status uses the generic unloading-operation wording; getNextIntent sends
            // these to the personnel picture screen.
            if (notSelectSize == 0) {
                alertStr = String.format("车牌号：%s  已选%d条 未选%d条，是否继续卸车操作？", recommendDispatchInfo.getLicensePlate(), selectSize, notSelectSize);
            } else {
                alertStr = String.format("车牌号：%s  已选%d条 未选%d条,未选调度单如下，是否继续卸车操作？", recommendDispatchInfo.getLicensePlate(), selectSize, notSelectSize);
            }
        }

        // The dialog lists only the unselected related plans, so the operator sees which plans are
        // left out before confirming.
        showSealCollateDialog(recommendDispatchInfo, alertStr, filtrationDispatchPlan);
    }

    /**
     * 显示根据扫描类型显示封签核对弹窗
     */
    private void showSealCollateDialog(DispatchInfoModel recommendDispatchInfo, String alertStr, List<DispatchInfoModel> dispatchInfoList) {
        // Scanning stays off while the dialog is open; both buttons switch it back on.
        isScan = false;
        Activity mActivity = RealUnloadTaskActivity.this;

        // Walks up to the outermost parent activity so the dialog is created on the top-level
        // window when this activity is embedded in another.
        while (mActivity.getParent() != null) {
            mActivity = mActivity.getParent();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Inflated with a null root, because the view is handed to CustomCargoDialog as its
        // content.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_seal_collate_layout, null);
        //设置自定义的DiaLog布局
        TextView mTitleTv = view.findViewById(R.id.dialog_seal_collate_layout_title_tv);
        Button mCancelBtn = view.findViewById(R.id.dialog_seal_collate_layout_bottom_cancel_btn);
        Button mConfirmBtn = view.findViewById(R.id.dialog_seal_collate_layout_bottom_confirm_btn);
        RecyclerView mDispatchRecyclerView = view.findViewById(R.id.dialog_seal_collate_layout_recycler_view);

        int size = dispatchInfoList.size();
        mTitleTv.setText(alertStr);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(RealUnloadTaskActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDispatchRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration mDecoration = new DividerItemDecoration(RealUnloadTaskActivity.this, DividerItemDecoration.VERTICAL);
        Drawable mDrawable = getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        mDecoration.setDrawable(mDrawable);
        mDispatchRecyclerView.addItemDecoration(mDecoration);
        SealCollateAdapter mAdapter = new SealCollateAdapter(dispatchInfoList);
        mDispatchRecyclerView.setAdapter(mAdapter);

        // Height is 75% of the screen, or 40% when there are no unselected plans to list. On a
        // 1280-pixel-high screen that is 960 or 512; width is 90%, so 648 on a 720-pixel-wide
        // screen.
        int height = (int) (dm.heightPixels * 0.75);
        if (size == 0) {
            height = (int) (dm.heightPixels * 0.40);
        }

        CustomCargoDialog dispatchDialog = new CustomCargoDialog(mActivity, (int) (dm.widthPixels * 0.9), height, view, R.style.DialogTheme, 1);
        // Back and outside touches are ignored, so only the two buttons can close the dialog and
        // restore scanning.
        dispatchDialog.setCancelable(false);
        dispatchDialog.setCanceledOnTouchOutside(false);
        dispatchDialog.show();

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isScan = true;
                dispatchDialog.dismiss();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isScan = true;
                dispatchDialog.dismiss();

                // Stamps the selection again before building the intent, since the history path
                // can reach this dialog after the server check.
                for (DispatchInfoModel dispatchInfo : mSelectDispatchList) {
                    dispatchInfo.setScanType(19);
                    dispatchInfo.setCurrentOrgCode(mOrgCode);
                }

                // This screen stays open underneath, so returning from the next screen shows the
                // same list and selection.
                Intent nextIntent = getNextIntent(recommendDispatchInfo);
                startActivity(nextIntent);
            }
        });
    }

    /**
     * 根据调度单获取下一个页面的Intent
     */
    private Intent getNextIntent(DispatchInfoModel recommendDispatchInfo) {
        Intent nextIntent;
        // Routing: UNLOADING goes to batch scanning; DRIVER_ARRIVE, SEAL_START and DRIVER_START go
        // to seal-check scanning; any other status goes to the personnel picture screen.
        String taskStatus = recommendDispatchInfo.getTaskStatus();
        //卸车中
        if (DispatchStatusEnum.UNLOADING.getValue().equals(taskStatus)) {
            nextIntent = new Intent(RealUnloadTaskActivity.this, RealUnloadScanDispatchBatchActivity.class);
            //历史调度单插入调度单表
            historyDispatch(mSelectDispatchList);
        } else if (DispatchStatusEnum.DRIVER_ARRIVE.getValue().equals(taskStatus) || DispatchStatusEnum.SEAL_START.getValue().equals(taskStatus) || DispatchStatusEnum.DRIVER_START.getValue().equals(taskStatus)) {
            nextIntent = new Intent(RealUnloadTaskActivity.this, SealCheckUnloadScanActivity.class);
        } else {
            nextIntent = new Intent(RealUnloadTaskActivity.this, RealUnloadPersonnelPictureActivity.class);
        }
        // The whole selected list is passed under "planInfo"; it is an ArrayList, which is
        // Serializable.
        nextIntent.putExtra("planInfo", (Serializable) mSelectDispatchList);
        return nextIntent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful site pick is handled. Switching to a different org drops plans loaded
        // for the old site; picking the same org, or picking when no site was set, keeps them.
        if (resultCode == Activity.RESULT_OK) {
            //站点选择
            if (requestCode == 1001) {
                PdaSite reciveSite = (PdaSite) data.getSerializableExtra("pdaSite");
                if (mSelectPdaSite != null && !reciveSite.getOrgCode().equals(mSelectPdaSite.getOrgCode())) {
                    //删除调度单信息
                    mDispatchInfoList.clear();
                    mSelectDispatchList.clear();
                    mPlanAdapter.notifyDataSetChanged();
                }

                //删除站点标签
                deleteStation(true);
                mSelectPdaSite = reciveSite;
                mPlanStationTv.setText(reciveSite.getOrgName());
                // Clearing the search text means the next query filters by the picked site alone.
                mPlanNoEt.setText("");
            }
        }
    }


    /**
     * 历史调度单
     */
    private void queryHistoryDispatchStatus() {
        // Sends the selected dispatch numbers, with the current org and business type, to fetch
        // their current server status.
        String jsonStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            List<String> selectDispatchNoList = new ArrayList<>();
            for (DispatchInfoModel dispatchInfo : mSelectDispatchList) {
                selectDispatchNoList.add(dispatchInfo.getDispatchNo());
            }

            DispatchPlanReq dispatchPlanReq = new DispatchPlanReq();
            dispatchPlanReq.setCurrentOrgCode(mOrgCode);
            dispatchPlanReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            dispatchPlanReq.setDispatchNos(selectDispatchNoList);
            jsonStr = JsonUtils.toJson(dispatchPlanReq);
        } catch (Exception e) {
            Log.e(String.format("RealUnloadTaskActivity queryHistoryDispatchStatus查询历史调度单信息失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadTaskActivity.this, Common.getDispatchPlanByDispatchNo, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e(String.format("RealUnloadTaskActivity queryHistoryDispatchStatus查询历史调度单信息失败onFailure:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                hideProgressDialog();
            }

            @Override
            public void onResponse(String jsonResponse) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<OfflineDispatchPlanModel>> responseBaseEntity = gson.fromJson(jsonResponse, new TypeToken<ResponseBaseEntity<List<OfflineDispatchPlanModel>>>() {
                    }.getType());

                    // A failed response shows the server message, or the raw response when there
                    // is none, and goes no further.
                    if (!responseBaseEntity.isSuccess()) {
                        String msgStr = responseBaseEntity.getMsg();
                        if (msgStr == null || msgStr.length() == 0) {
                            msgStr = jsonResponse;
                        }
                        soundToastError(msgStr);

                    } else {
                        try {
                            List<OfflineDispatchPlanModel> planModelList = responseBaseEntity.getResult();
                            // A null result ends silently; the finally block below still hides the
                            // progress dialog.
                            if (planModelList == null) {
                                return;
                            }

                            List<String> statusList = new ArrayList<>();

                            // Collects the distinct statuses: [UNLOADING, UNLOADING] gives one
                            // status and continues, [UNLOADING, DRIVER_ARRIVE] gives two and is
                            // rejected, and an empty result reports a query failure.
                            for (OfflineDispatchPlanModel planModel : planModelList) {
                                String taskStatus = planModel.getTaskStatus();
                                if (!statusList.contains(taskStatus)) {
                                    statusList.add(taskStatus);
                                }
                            }

                            if (statusList.size() > 1) {
                                soundToastError("调度单操作状态不一致，不能合并执行操作");
                            } else if (statusList.isEmpty()) {
                                soundToastError("调度单状态查询失败，请重新操作");
                            } else {
                                String selectTaskStatus = statusList.get(0);
                                // Finished plans are deleted from local storage and dropped from
                                // both lists. Iterating over a copy lets the selection be modified
                                // inside the loop.
                                if (DispatchStatusEnum.UNLOAD_FINISH.getValue().equals(selectTaskStatus)) {
                                    //已完成
                                    for (DispatchInfoModel dispatchInfo : new ArrayList<>(mSelectDispatchList)) {
                                        PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(dispatchInfo);
                                        mSelectDispatchList.remove(dispatchInfo);
                                        mDispatchInfoList.remove(dispatchInfo);
                                    }
                                    resetStation();
                                    mPlanAdapter.notifyDataSetChanged();
                                    soundToastSucceed("选择的调度单已完成，不可卸车操作");
                                } else {
                                    // Otherwise the server status overwrites each selected plan's
                                    // status, so the prompt wording and the next screen in
                                    // startAddPersonnelPicture follow the server's status rather
                                    // than the stored one.
                                    for (DispatchInfoModel dispatchInfo : mSelectDispatchList) {
                                        dispatchInfo.setTaskStatus(selectTaskStatus);
                                    }
                                    startAddPersonnelPicture();
                                }
                            }
                        } catch (Exception e) {
                            // Errors while handling the result are only logged; scanning is
                            // re-enabled only by the outer catch.
                            Log.e(String.format("RealUnloadTaskActivity queryHistoryDispatchStatus查询历史调度单信息，参数异常:%s", e.toString()));
                        }
                    }
                } catch (Exception e) {
                    // A parse failure re-enables scanning and is logged; the progress dialog is
                    // hidden in finally whatever the outcome.
                    isScan = true;
                    Log.e(String.format("RealUnloadTaskActivity  queryHistoryDispatchStatus查询历史调度单信息 数据查询，数据解析失败:%s", e.getMessage()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }


    /**
     * 历史调度单插入离线跟新
     *
     * @param dispatchInfoList 调度信息列表
     */
    private void historyDispatch(List<DispatchInfoModel> dispatchInfoList) {
        // For each plan, a missing local record is inserted with status UNLOADING. An existing one
        // has its stored status updated to UNLOADING for this org, and its stored photo status is
        // copied back onto the in-memory plan.
        for (DispatchInfoModel dispatchInfoModel : dispatchInfoList) {
            DispatchInfoModel dbDispatchInfoModel = PdaDispatchTaskPlanDB.queryByDispatchInfoHistory(dispatchInfoModel);
            if (dbDispatchInfoModel == null) {
                dispatchInfoModel.setTaskStatus(DispatchStatusEnum.UNLOADING.getValue());
                PdaDispatchTaskPlanDB.insertTaskPlan(dispatchInfoModel);
            } else {
                PdaDispatchTaskPlanDB.updateTaskPlanStatus(dispatchInfoModel, DispatchStatusEnum.UNLOADING.getValue(), mOrgCode);
                dispatchInfoModel.setPhotoStatus(dbDispatchInfoModel.getPhotoStatus());
            }
        }
    }
}
