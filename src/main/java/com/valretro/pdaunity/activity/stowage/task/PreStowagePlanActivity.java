/*
 * Lets an operator pick a dispatch plan for real-time loading (scan type 18) or unloading (any
 * other type) and opens the matching next screen for it. At startup the list is filled from plans
 * cached in the local database for the current org and scan type. A scan, the title's right button
 * or a station picked in StationChooseActivity then drives a server query whose result replaces
 * the list. mSelectPdaSite holds the station at the other end of the trip and is set by the
 * picker, by tapping a row or by auto-selecting the first result. The execute button starts the
 * selected plan, but cached history rows are checked with the server first. isScan is set false
 * while a request is running so scans are ignored until a callback or dialog sets it back.
 */
package com.valretro.pdaunity.activity.stowage.task;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valretro.pdaunity.activity.stowage.load.RealLoadPersonnelPictureActivity;
import com.valretro.pdaunity.activity.stowage.load.RealLoadScanActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealCheckUnloadScanActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealTaskActivity;
import com.valretro.pdaunity.activity.stowage.task.adapter.PreStowagePlanAdapter;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadPersonnelPictureActivity;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.PreStowageDispatchReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.ScanType;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreStowagePlanActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPlanNoEt;
    private TextView mPlanStationTv;
    private TextView mStationLabel;
    private RecyclerView mDispatchRecyclerView;
    private ImageView mDeleteStationIV;
    private ImageView mArrowStationIV;
    private LinearLayout mWeightVolLayout;
    private TextView mWeightVolTv;
    /**
     * Stays 0 unless the intent carries "scanType". 18 selects load mode and every other value
     * selects unload mode; 19 also fills the weight/volume text.
     */
    private int mScanType = 0;
    private PreStowagePlanAdapter mPlanAdapter;
    /**
     * Backs the adapter's rows. Queries clear and refill it in place, and the row click listener
     * reassigns it from the adapter.
     */
    private List<DispatchInfoModel> mDispatchInfoList = null;
    /**
     * The station at the other end: the next station in load mode, the previous station in unload
     * mode. Null means the query sends no station filter. startDispatchPlan reads it directly, so
     * it must be set before a plan is started.
     */
    private PdaSite mSelectPdaSite;
    /**
     * Dialog ids passed to CustomDialog; dialogOnclick and dialogCancel get them back to tell
     * which dialog was answered.
     */
    private final int mRestLogin = 30;
    private final int mSealCheck = 31;

    @Override
    protected void afterView() {
        super.afterView();

        // Order matters: initParam sets mScanType and the list before initView reads mScanType for
        // the labels and initRecyclerView hands the list to the adapter.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_pre_stowage_plan;
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("scanType")) {
            mScanType = intent.getIntExtra("scanType", 0);
        }

        // Purges cached plans using the date DateUtils.getMoutianMD returns for -7 before the
        // cache is read, so purged rows never reach the list.
        PdaDispatchTaskPlanDB.deleteDispatchPlanTaskHistory(DateUtils.getMoutianMD(-7));

        mDispatchInfoList = new ArrayList<>();

        // mOrgCode comes from BaseActivity; only cached plans for this org and scan type are
        // shown.
        mDispatchInfoList.addAll(PdaDispatchTaskPlanDB.queryByDispatchInfoByOrgCode2ScanType(mOrgCode, mScanType));

    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", "确定", ScanType.getSanTypeString(mScanType));
        mPlanNoEt = findViewById(R.id.activity_pre_stowage_plan_no_et);
        mPlanStationTv = findViewById(R.id.activity_pre_stowage_plan_station_tv);
        mStationLabel = findViewById(R.id.activity_pre_stowage_plan_station_label);
        mDispatchRecyclerView = findViewById(R.id.activity_pre_stowage_plan_recycler_view);
        mDeleteStationIV = findViewById(R.id.activity_pre_stowage_plan_station_delete_iv);
        mArrowStationIV = findViewById(R.id.activity_pre_stowage_plan_station_arrow_iv);
        mWeightVolLayout = findViewById(R.id.activity_pre_stowage_plan_weight_vol_layout);
        mWeightVolTv = findViewById(R.id.activity_pre_stowage_plan_execute_weight_vol_tv);

        // Load-mode defaults; any other scan type switches to previous-station wording and shows
        // the weight/volume row.
        mStationLabel.setText(R.string.next_station_title);
        mPlanStationTv.setHint(R.string.next_station_hint);
        mWeightVolLayout.setVisibility(View.GONE);

        if (mScanType != 18) {
            mStationLabel.setText(R.string.previous_station_title);
            mPlanStationTv.setHint(R.string.previous_station_hint);
            mWeightVolLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mPlanStationTv.setOnClickListener(this);

        findViewById(R.id.activity_pre_stowage_plan_execute_btn).setOnClickListener(this);
        mDeleteStationIV.setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager preArrivalLayoutManager = new LinearLayoutManager(this);
        preArrivalLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mDispatchRecyclerView.setLayoutManager(preArrivalLayoutManager);
        DividerItemDecoration preArrivalDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        preArrivalDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mDispatchRecyclerView.addItemDecoration(preArrivalDecoration);

        if (mScanType == 18) {
            // The flag is true only in load mode; how it changes the rows is decided inside the
            // adapter.
            mPlanAdapter = new PreStowagePlanAdapter(true);
        } else {
            mPlanAdapter = new PreStowagePlanAdapter(false);
        }
        mDispatchRecyclerView.setAdapter(mPlanAdapter);
        mPlanAdapter.setDispatchInfoList(mDispatchInfoList);
        mPlanAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {

                // Keeps a single selection: every row is cleared, the tapped row is marked, and
                // its front/next station becomes mSelectPdaSite.
                mDispatchInfoList = mPlanAdapter.getDispatchInfoList();
                for (DispatchInfoModel info : mDispatchInfoList) {
                    info.setSelect(false);
                }

                DispatchInfoModel model = mPlanAdapter.getItem(position);
                model.setSelect(true);

                chosePdaStation(model);

                mPlanAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    @Override
    protected void onScan(String code) {
        // Only non-empty codes are trimmed, so a code of only spaces becomes empty and is rejected
        // below.
        if (!TextUtils.isEmpty(code)) {
            code = code.trim();
        }

        if (TextUtils.isEmpty(code)) {
            soundToastError("请扫描或输入正确调度单号或车牌号");
            return;
        }

        // The scan is written into the input so that scanned and typed values go through the same
        // query, which reads the field.
        mPlanNoEt.setText(code);
        ToastUtil.soundSuccess();

        queryDispatchInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv:
                queryDispatchInfo();
                break;
            case R.id.activity_pre_stowage_plan_execute_btn:
                startAddPersonnelPicture();
                break;
            case R.id.activity_pre_stowage_plan_station_tv:
                startChooseStation();
                break;
            case R.id.activity_pre_stowage_plan_station_delete_iv:
                clearStation();
                break;
        }
    }

    private void clearStation() {
        mDispatchInfoList.clear();
        mPlanAdapter.notifyDataSetChanged();

        mSelectPdaSite = null;
        mPlanStationTv.setText("");
        mDeleteStationIV.setVisibility(View.GONE);
        mArrowStationIV.setVisibility(View.VISIBLE);
    }

    private void queryDispatchInfo() {

        final String searchStr = mPlanNoEt.getText().toString().trim();
        final String reqJson;

        try {
            // Either a search string or a station is needed; a station alone queries all plans
            // between the two orgs.
            if (TextUtils.isEmpty(searchStr) && mSelectPdaSite == null) {
                soundToastError("请扫描调度单号或输入车牌号");
                return;
            }

            // Length rules: exactly 7 characters must pass the plate check and more than 7 the
            // dispatch-number check. A string of 1 to 6 characters passes both checks and is sent
            // as typed.
            if (searchStr.length() == 7) {
                if (!RegexTool.isCarNumber(searchStr)) {
                    soundToastError("请扫描或输入正确调度单号或车牌号");
                    return;
                }
            }

            if (searchStr.length() > 7) {
                if (!RegexTool.isDispatch(searchStr)) {
                    soundToastError("请扫描或输入正确调度单号或车牌号");
                    return;
                }
            }

            // Blocks further scans until a callback or dialog sets isScan back.
            isScan = false;
            showProgressDialog("数据请求...");
            PreStowageDispatchReq req = new PreStowageDispatchReq();
            req.setSearchStr(searchStr);

            // Direction follows the mode: in load mode this org is the start and the station is
            // the end; in unload mode they swap. An unset station leaves that end empty.
            if (mScanType == 18) {
                req.setBusinessType(BusinessType.REAL_LOAD_SCAN);
                req.setStartOrgCode(mOrgCode);
                if (mSelectPdaSite != null) req.setEndOrgCode(mSelectPdaSite.getOrgCode());
            } else {
                req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
                if (mSelectPdaSite != null) req.setStartOrgCode(mSelectPdaSite.getOrgCode());
                req.setEndOrgCode(mOrgCode);
            }

            reqJson = JsonUtils.toJson(req);
        } catch (Exception ex) {
            // Building the request failed: scanning is restored and the dialog hidden, with no
            // message shown.
            isScan = true;
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchPlan, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Date fields in the response are parsed with this pattern.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<List<DispatchInfoModel>>>() {
                    }.getType();
                    ResponseBaseEntity responseBase = gson.fromJson(response, type);

                    if (responseBase.isSuccess()) {
                        isScan = true;
                        List<DispatchInfoModel> planList = (List<DispatchInfoModel>) responseBase.getResult();

                        mDispatchInfoList.clear();
                        if (planList != null) {
                            mDispatchInfoList.addAll(planList);
                        }
                        // Non-plate searches auto-select the first result and adopt its station.
                        // That includes a station-only query, because the empty string is not a
                        // plate. A plate search leaves the choice to the user.
                        if (!RegexTool.isCarNumber(searchStr) && planList != null && !planList.isEmpty()) {

                            // 调度单只默认选第一个
                            DispatchInfoModel dispatchInfoModel = planList.get(0);
                            if (dispatchInfoModel != null) {
                                dispatchInfoModel.setSelect(true);
                            }

                            chosePdaStation(dispatchInfoModel);
                        }

                        mPlanAdapter.notifyDataSetChanged();

                        // Only a null result shows a toast; an empty list just clears the rows
                        // without a message.
                        if (planList == null) {
                            if (!RegexTool.isCarNumber(searchStr)) {
                                ToastUtil.showToast(PreStowagePlanActivity.this, "当前调度单任务不存在");
                            } else {
                                ToastUtil.showToast(PreStowagePlanActivity.this, "当前无调度单任务");
                            }

                        }

                    } else {
                        String errMsg = responseBase.getMsg();
                        // When the server gives no message, the raw response body is shown
                        // instead.
                        if (errMsg == null || errMsg.length() == 0) errMsg = response;

                        // Session-expired messages open a login dialog and isScan stays false
                        // until dialogOnclick handles mRestLogin.
                        if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("获取登录信息为空") ||
                                errMsg.contains("无效的访问令牌") || errMsg.contains("当前登录信息已过期"))) {

                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), PreStowagePlanActivity.this, mRestLogin);

                        } else {

                            // A seal-check message opens a confirm/cancel dialog; confirming opens
                            // SealTaskActivity and cancelling only re-enables scanning.
                            if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("请先封签核对，再进行实时卸车") ||
                                    errMsg.contains("请先封签核对"))) {

                                CustomDialog.showDialogDiyTwoMessage("请先封签核对，再进行实时卸车", getString(R.string.confirm), getString(R.string.cancel), PreStowagePlanActivity.this, mSealCheck);
                            } else {
                                isScan = true;
                                soundToastError(errMsg);
                            }
                        }


                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("PreStowagePlanActivity  数据查询，数据解析失败:%s", e.getMessage()));
                } finally {
                    // Runs on every outcome, so the progress dialog closes even if parsing throws.
                    hideProgressDialog();
                }
            }
        });

    }

    /**
     * Checks a cached plan with the server by its dispatch number before starting it, using the
     * same direction rules as queryDispatchInfo. An empty result means the task is done, so the
     * row is removed from the list and the database. Otherwise the first result is started with
     * its current server state.
     */
    private void queryHistoryDispatch(DispatchInfoModel dispatchInfo) {
        final String reqJson;
        try {
            isScan = false;
            showProgressDialog("数据请求...");
            PreStowageDispatchReq req = new PreStowageDispatchReq();
            req.setSearchStr(dispatchInfo.getDispatchNo());

            if (mScanType == 18) {
                req.setBusinessType(BusinessType.REAL_LOAD_SCAN);
                req.setStartOrgCode(mOrgCode);
                if (mSelectPdaSite != null) req.setEndOrgCode(mSelectPdaSite.getOrgCode());
            } else {
                req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
                if (mSelectPdaSite != null) req.setStartOrgCode(mSelectPdaSite.getOrgCode());
                req.setEndOrgCode(mOrgCode);
            }

            reqJson = JsonUtils.toJson(req);
        } catch (Exception e) {
            // Building the request failed: the error is logged with its trace, the user is told,
            // and the screen is unlocked.
            Log.e(String.format("PreStowagePlanActivity 查询调度单状态异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("查询调度单信息异常，请联系管理员");

            isScan = true;
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchPlan, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<List<DispatchInfoModel>>>() {
                    }.getType();
                    ResponseBaseEntity responseBase = gson.fromJson(response, type);

                    if (responseBase.isSuccess()) {
                        List<DispatchInfoModel> planList = (List<DispatchInfoModel>) responseBase.getResult();
                        if (planList == null || planList.size() == 0) {
                            ToastUtil.showToast(PreStowagePlanActivity.this, "当前调度单任务已完成，请执行其他任务");
                            mDispatchInfoList.remove(dispatchInfo);
                            PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(dispatchInfo);

                            mPlanAdapter.notifyDataSetChanged();
                        } else {
                            DispatchInfoModel planInfo = planList.get(0);
                            startDispatchPlan(planInfo);
                        }


                    } else {
                        String errMsg = responseBase.getMsg();
                        if (errMsg == null || errMsg.length() == 0) errMsg = response;

                        // Only the station text (and the weight/volume text for type 19) is
                        // cleared; mSelectPdaSite keeps its value.
                        mPlanStationTv.setText("");
                        if (mScanType == 19) {
                            mWeightVolTv.setText("");
                        }

                        if (!TextUtils.isEmpty(errMsg) && errMsg.contains("获取登录信息为空")) {

                            CustomDialog.showDialogDiyMessage("长时间未登录，登录信息失效，请重新登录！", getString(R.string.rational_btn), PreStowagePlanActivity.this, mRestLogin);

                        } else {
                            soundToastError(errMsg);

                            // Messages saying the task is finished, departed or can take no more
                            // loading also drop the cached plan from the list and the database.
                            if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("卸车完成")
                                    || errMsg.contains("装车完成")
                                    || errMsg.contains("已发车")
                                    || errMsg.contains("不可再装车")
                                    || errMsg.contains("已完结"))) {

                                mDispatchInfoList.remove(dispatchInfo);
                                PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(dispatchInfo);

                                mPlanAdapter.notifyDataSetChanged();
                            }
                        }


                    }
                } catch (Exception e) {
                    Log.e(String.format("PreStowagePlanActivity  数据查询，数据解析失败:%s", e.getMessage()));
                } finally {

                    // Unlike queryDispatchInfo, scanning is re-enabled here on every outcome,
                    // including the login dialog.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });


    }

    @Override
    public void dialogCancel(int type) {
        super.dialogCancel(type);

        switch (type) {
            // Only a cancelled seal-check dialog re-enables scanning here.
            case mSealCheck:
                isScan = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int type) {
        if (type == mRestLogin) {
            isScan = true;

            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (type == mSealCheck) {
            isScan = true;
            Intent intent = new Intent(this, SealTaskActivity.class);
            // Opens the seal task in scan type 19 and passes the raw input text under "planInfo",
            // not a model.
            intent.putExtra("scanType", 19);
            intent.putExtra("planInfo", mPlanNoEt.getText().toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void chosePdaStation(DispatchInfoModel dispatchInfoModel) {
        // Builds a fresh site from the plan's front/next fields. For type 19 the weight/volume
        // text uses 2 and 4 decimals, so 12.5 and 0.3 give "12.50/0.3000".
        if (dispatchInfoModel == null) return;

        mSelectPdaSite = new PdaSite();
        mSelectPdaSite.setOrgName(dispatchInfoModel.getFrontNextOrgName());
        mSelectPdaSite.setOrgCode(dispatchInfoModel.getFrontNextOrgCode());

        mPlanStationTv.setText(dispatchInfoModel.getFrontNextOrgName());
        if (mScanType == 19) {
            mWeightVolTv.setText(String.format("%.2f/%.4f", dispatchInfoModel.getPlanWeight(), dispatchInfoModel.getPlanVolume()));
        }
    }

    private void startChooseStation() {
        Intent intent = new Intent(this, StationChooseActivity.class);
        // stationType is 0 in load mode and 1 otherwise; the pick comes back in onActivityResult
        // under request code 1001.
        intent.putExtra("stationType", mScanType == 18 ? 0 : 1);
        intent.putExtra("dataSource", 1);
        startActivityForResult(intent, 1001);
    }

    private void startAddPersonnelPicture() {

        // A plan can only start when the list is non-empty and a row is selected; the first
        // selected row found is used.
        if (mDispatchInfoList.size() == 0) {
            soundToastError("请先根据要求查询相应的调度单计划");
            return;
        }

        DispatchInfoModel dispatchInfoModel = null;
        boolean checked = false;
        for (DispatchInfoModel info : mDispatchInfoList) {
            if (info.isSelect()) {
                dispatchInfoModel = info;
                checked = true;
                break;
            }
        }

        if (!checked) {
            soundToastError("请选择调度计划");
            return;
        }

        // History rows come from the local cache, so they are checked with the server first and
        // may be dropped instead of started.
        if (dispatchInfoModel.isHistory()) {
            queryHistoryDispatch(dispatchInfoModel);
        } else {
            startDispatchPlan(dispatchInfoModel);
        }
    }

    private void startDispatchPlan(DispatchInfoModel planInfo) {
        // Overwrites the plan's front/next station with the selected one and stamps the org, scan
        // type and server time before handing it on.
        planInfo.setFrontNextOrgCode(mSelectPdaSite.getOrgCode());
        planInfo.setFrontNextOrgName(mSelectPdaSite.getOrgName());
        planInfo.setCurrentOrgCode(mOrgCode);
        planInfo.setScanType(mScanType);
        planInfo.setScanTime(SystemClockUtils.getInstance().getServerLongTime());

        Intent intent;
        // Load mode: LOADING goes to the scan screen after recording history, any other status to
        // the personnel photo. Unload mode: UNLOADING goes to the unload scan after recording
        // history, DRIVER_ARRIVE to the seal-check unload scan, anything else to the unload photo.
        if (mScanType == 18) {
            if (DispatchStatusEnum.LOADING.getValue().equals(planInfo.getTaskStatus())) {

                historyDispatch(planInfo);

                intent = new Intent(this, RealLoadScanActivity.class);
            } else {

                intent = new Intent(this, RealLoadPersonnelPictureActivity.class);
            }

        } else {
            if (DispatchStatusEnum.UNLOADING.getValue().equals(planInfo.getTaskStatus())) {

                historyDispatch(planInfo);

                intent = new Intent(this, RealUnloadScanActivity.class);
            } else if (DispatchStatusEnum.DRIVER_ARRIVE.getValue().equals(planInfo.getTaskStatus())) {
                intent = new Intent(this, SealCheckUnloadScanActivity.class);
            } else {

                intent = new Intent(this, RealUnloadPersonnelPictureActivity.class);
            }

        }
        // The next screen receives the plan model under "planInfo".
        intent.putExtra("planInfo", planInfo);
        startActivity(intent);
    }

    /**
     * Adds ten sample rows. Even indices are flagged pre-stowage with totals from the index, so
     * index 4 gives totalNum 4 and totalPiece 40. Each row gets a dispatch number and plate built
     * from its index.
     */
    private void testData() {
        DispatchInfoModel model = null;
        for (int index = 0; index < 10; index++) {
            model = new DispatchInfoModel();
            if (index % 2 == 0) {
                model.setPreStowageFlag(true);
                model.setTotalNum(index);
                model.setTotalPiece(index * 10);
            }

            model.setPlanStartTime("2022-11-18 17:13");
            model.setDispatchNo(String.format("273729171OP%d", index));
            model.setLicensePlate(String.format("沪A10%04d", index));
            model.setLineName("北京-上海-杭州");

            mDispatchInfoList.add(model);
        }

        mPlanAdapter.setDispatchInfoList(mDispatchInfoList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current station and list as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:{
                PdaSite pdaSite = (PdaSite) data.getSerializableExtra("pdaSite");
                // Picking a different station clears the rows, which were queried for the old one.
                // A first pick or the same org code keeps them.
                if (mSelectPdaSite != null && !pdaSite.getOrgCode().equals(mSelectPdaSite.getOrgCode())) {
                    mDispatchInfoList.clear();
                    mPlanAdapter.notifyDataSetChanged();
                }

                // Swaps the arrow for the delete icon; clearStation swaps them back.
                mArrowStationIV.setVisibility(View.GONE);
                mDeleteStationIV.setVisibility(View.VISIBLE);
                mSelectPdaSite = pdaSite;

                mPlanStationTv.setText(pdaSite.getOrgName());
            }
            break;
            default: break;
        }
    }

    private void historyDispatch(DispatchInfoModel planInfo) {
        // If the plan is not yet in the local database it is inserted. Otherwise the saved
        // photoStatus is copied onto the plan before it is passed to the scan screen.
        DispatchInfoModel dispatchedCargoModelList = PdaDispatchTaskPlanDB.queryByDispatchInfoHistory(planInfo);

        if (dispatchedCargoModelList == null) {
            PdaDispatchTaskPlanDB.insertTaskPlan(planInfo);
        } else {
            planInfo.setPhotoStatus(dispatchedCargoModelList.getPhotoStatus());
        }
    }
}
