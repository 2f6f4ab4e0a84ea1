/*
 * Lets the user scan or type a dispatch number or plate number, optionally pick a station, query
 * matching dispatch plans from the server, select one and open the matching load or unload scan
 * screen. A scan or the top-right button calls queryDispatchInfo, which posts a request and
 * refills mDispatchInfoList in place. That list is the same object the adapter displays. Picking a
 * row, or a single non-plate search, calls chosePdaStation, which marks the row selected and sets
 * mSelectPdaSite. The execute button then hands the selected model to the next screen. mScanType,
 * read once from the intent, decides the labels, the request fields and the target screen.
 */
package com.valretro.pdaunity.activity.stowage.seal;

import android.app.Activity;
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
import com.valretro.pdaunity.activity.stowage.task.adapter.PreStowagePlanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.PreStowageDispatchReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 封车解封车任务界面.
 */
public class SealTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 调度单号/车牌号
     */
    EditText mTaskPlanNoEt;
    /**
     * 站点label
     */
    TextView mStationLabel;
    /**
     * 站点
     */
    TextView mStationTV;
    /**
     * 清除站点
     */
    ImageView   mDeleteStationIV;
    /**
     * 站点右箭头
     */
    ImageView   mArrowStationIV;
    /**
     * 任务列表
     */
    RecyclerView            mRecyclerView;
    /**
     * 任务列表适配器
     */
    private PreStowagePlanAdapter   mSealTaskPlanAdapter;
    /**
     * 调度单集合
     */
    private List<DispatchInfoModel> mDispatchInfoList = null;
    /**
     * 当前选中站点
     */
    private PdaSite mSelectPdaSite;
    /**
     * 封车/解封车
     */
    private int     mScanType;
    /*** 重新登录对话框类型*/
    private int     mRestLogin       = 30;
    /**
     * 重量/体积
     */
    LinearLayout mWeightVolLayout;
    /**
     * Filled only by chosePdaStation, and only when mScanType is 19.
     */
    TextView     mWeightVolTv;

    @Override
    protected int contentViewId() {
        return R.layout.activity_seal_task;
    }

    /**
     * The order matters. initView and initRecyclerView read mScanType and mDispatchInfoList, so
     * initParam runs first. initDispatchNo runs last because onScan needs the edit text, list and
     * adapter to exist.
     */
    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
        initDispatchNo();
    }

    private void initParam() {
        // A missing extra gives 0. Every value other than 18 takes the else branches below:
        // previous-station labels, the check business type and the unload screen.
        mScanType = getIntent().getIntExtra("scanType", 0);
        // This list instance is given to the adapter. Later code clears and refills it rather than
        // replacing it, so the adapter keeps showing current data.
        mDispatchInfoList = new ArrayList<>();
    }

    /**
     * 初始化调度单信息.
     */
    private void initDispatchNo() {
        Intent intent = getIntent();
        // A plan string passed in by the caller is treated like a scan, so the query runs as soon
        // as the screen opens.
        if (intent.hasExtra("planInfo")) {
            String planInfo = intent.getStringExtra("planInfo");
            onScan(planInfo);
        }
    }

    private void initView() {
        // The title depends on mScanType, so this relies on initParam having run.
        customTitle(0, 8, 8, 0, "", "确定", getTitleByScanType());

        mTaskPlanNoEt = (EditText) findViewById(R.id.activity_seal_task_plan_no_et);
        mStationLabel = (TextView) findViewById(R.id.activity_seal_task_plan_station_label);
        //检查站点
        mStationTV = (TextView) findViewById(R.id.activity_seal_task_plan_station_tv);
        //调度单
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_seal_task_plan_recycler_view);
        //检查站点删除按钮
        mDeleteStationIV = (ImageView) findViewById(R.id.activity_seal_task_plan_station_delete_iv);
        //检查站点右箭头
        mArrowStationIV = (ImageView) findViewById(R.id.activity_seal_task_plan_station_arrow_iv);

        mWeightVolLayout = (LinearLayout) findViewById(R.id.activity_seal_task_plan_weight_vol_layout);
        mWeightVolTv = (TextView) findViewById(R.id.activity_seal_task_plan_weight_vol_tv);

        // The 18 flow labels the station as the next station and hides the weight/volume row. The
        // other flow labels it as the previous station and shows that row.
        if (mScanType == 18) {
            mStationLabel.setText(R.string.next_station_title);
            mStationTV.setHint(R.string.next_station_hint);
            mWeightVolLayout.setVisibility(View.GONE);
        } else {
            mStationLabel.setText(R.string.previous_station_title);
            mStationTV.setHint(R.string.previous_station_hint);
            mWeightVolLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_seal_task_plan_execute_btn).setOnClickListener(this);
        mStationTV.setOnClickListener(this);
        mDeleteStationIV.setOnClickListener(this);
    }

    private void initRecyclerView() {
        //调度单列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //设置分割线
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mRecyclerView.addItemDecoration(divider);

        mSealTaskPlanAdapter = new PreStowagePlanAdapter(true);
        mRecyclerView.setAdapter(mSealTaskPlanAdapter);

        // The adapter gets the same list object this activity clears and fills.
        mSealTaskPlanAdapter.setDispatchInfoList(mDispatchInfoList);
        mSealTaskPlanAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                //获取当前列表
                mDispatchInfoList = mSealTaskPlanAdapter.getDispatchInfoList();
                //先处理全部未选中
                for (DispatchInfoModel itemDispatch : mDispatchInfoList) {
                    itemDispatch.setSelect(false);
                }
                DispatchInfoModel itemDispatch = mSealTaskPlanAdapter.getItem(position);
                // Selecting a row also replaces the chosen station with that dispatch's front/next
                // org.
                chosePdaStation(itemDispatch);
                mSealTaskPlanAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 根据当前页面的类型返回标题.
     *
     * @return 标题
     */
    private String getTitleByScanType() {
        if (mScanType == 18) {
            return getString(R.string.seal_send_scan);
        }
        return getString(R.string.seal_check_scan);
    }

    @Override
    protected void onScan(String scanStr) {
        // The string is trimmed only when non-empty. A whitespace-only scan trims to "" and is
        // rejected by the next check.
        if (!TextUtils.isEmpty(scanStr)) {
            scanStr = scanStr.trim();
        }
        if (TextUtils.isEmpty(scanStr)) {
            soundToastError("请扫描或输入正确调度单号或车牌号");
            return;
        }
        // The text goes into the field because queryDispatchInfo reads its search string from the
        // edit text, not from this argument.
        mTaskPlanNoEt.setText(scanStr);
        ToastUtil.soundSuccess();
        queryDispatchInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            // The "确定" title button re-runs the query with whatever is currently in the field.
            case R.id.top_right_tv:
                queryDispatchInfo();
                break;
            case R.id.activity_seal_task_plan_execute_btn:
                startSealScan();
                break;
            case R.id.activity_seal_task_plan_station_delete_iv:
                clearStation();
                break;
            case R.id.activity_seal_task_plan_station_tv:
                startChooseStation();
                break;

        }
    }

    /**
     * 清除站点信息.
     */
    private void clearStation() {
        // Emptying the list along with the station means the execute button reports that nothing
        // has been queried until a new search runs.
        mDispatchInfoList.clear();
        mSealTaskPlanAdapter.notifyDataSetChanged();
        this.mSelectPdaSite = null;
        mStationTV.setText("");
        mDeleteStationIV.setVisibility(View.GONE);
        mArrowStationIV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, returns here before data is read.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            // 1001 is the request code used by startChooseStation.
            case 1001:
                PdaSite pdaSiteTemp = (PdaSite) data.getSerializableExtra("pdaSite");
                //切换站点则清空调度单列表
                if (null != mSelectPdaSite && !pdaSiteTemp.getOrgCode().equals(mSelectPdaSite.getOrgCode())) {
                    mDispatchInfoList.clear();
                    mSealTaskPlanAdapter.notifyDataSetChanged();
                }
                mArrowStationIV.setVisibility(View.GONE);
                mDeleteStationIV.setVisibility(View.VISIBLE);
                mSelectPdaSite = pdaSiteTemp;
                mStationTV.setText(pdaSiteTemp.getOrgName());
                break;
            default:
                break;
        }
    }

    /**
     * 跳转扫描界面.
     */
    private void startSealScan() {

        // An empty list means no query has returned rows yet, or the list was cleared by a station
        // change or clearStation.
        if (mDispatchInfoList.size() == 0) {
            soundToastError("请先根据要求查询相应的调度单信息");
            return;
        }
        DispatchInfoModel selectDispatchInfo = null;
        boolean isSelectDispatchInfo = false;
        for (DispatchInfoModel item : mDispatchInfoList) {
            if (item.isSelect()) {
                isSelectDispatchInfo = true;
                selectDispatchInfo = item;
                break;
            }
        }
        if (!isSelectDispatchInfo) {
            soundToastError("请先选中要操作的调度单信息");
            return;
        }
        // The scan type, the station and the current org are written into the chosen model before
        // it travels as the "planInfo" extra to the scan screen.
        selectDispatchInfo.setScanType(mScanType);
        selectDispatchInfo.setFrontNextOrgCode(mSelectPdaSite.getOrgCode());
        selectDispatchInfo.setFrontNextOrgName(mSelectPdaSite.getOrgName());

        // mOrgCode is the inherited current org.
        selectDispatchInfo.setCurrentOrgCode(mOrgCode);

        Intent intent;
        // The 18 flow opens the load scan screen. Every other type opens the unload scan screen.
        if (mScanType == 18) {
            intent = new Intent(this, SealSendLoadScanActivity.class);
        } else {
            intent = new Intent(this, SealCheckUnloadScanActivity.class);
        }
        intent.putExtra("planInfo", selectDispatchInfo);
        startActivity(intent);
    }

    /**
     * 开始选择站点.
     */
    private void startChooseStation() {
        Intent intent = new Intent(this, StationChooseActivity.class);
        // The 18 flow passes stationType 0 and any other type passes 1. The chosen site comes back
        // through onActivityResult with request code 1001.
        intent.putExtra("stationType", mScanType == 18 ? 0 : 1);
        intent.putExtra("dataSource", 1);
        startActivityForResult(intent, 1001);
    }

    /**
     * 根据调度单号/车牌号查询
     */
    private void queryDispatchInfo() {
        // Validation works like this. An empty field is allowed only when a station is chosen,
        // which gives a station-only search. Exactly 7 characters must pass isCarNumber, and more
        // than 7 must pass isDispatch. A non-empty entry of 1 to 6 characters is sent without a
        // pattern check.
        String searchStr = mTaskPlanNoEt.getText().toString().trim();
        if (searchStr.length() == 0 && mSelectPdaSite == null) {
            soundToastError(String.format("请输入调度单号/车牌号或选择%s", mStationLabel.getText().toString()));
            return;
        }
        if (searchStr.length() == 7 && false == RegexTool.isCarNumber(searchStr)) {
            soundToastError("请扫描或输入正确调度单号或车牌号");
            return;
        }
        if (searchStr.length() > 7 && false == RegexTool.isDispatch(searchStr)) {
            soundToastError("请扫描或输入正确调度单号或车牌号");
            return;
        }
        // Old results are dropped before the request, so a stale row can't be executed while the
        // query is running.
        mDispatchInfoList.clear();
        mSealTaskPlanAdapter.notifyDataSetChanged();
        // isScan stays false for the whole request and is set back to true in both the failure
        // callback and the finally block.
        isScan = false;
        showProgressDialog(getString(R.string.query_data_title));
        PreStowageDispatchReq req = new PreStowageDispatchReq();
        req.setSearchStr(searchStr);
        // The 18 flow searches from this org to the chosen station. The other flow searches from
        // the chosen station to this org. The station side is left unset when no station is
        // chosen.
        if (mScanType == 18) {
            req.setBusinessType(BusinessType.SEAL_SEND_SCAN);
            req.setStartOrgCode(mOrgCode);
            if (mSelectPdaSite != null) {
                req.setEndOrgCode(mSelectPdaSite.getOrgCode());
            }
        } else {
            req.setBusinessType(BusinessType.SEAL_CHECK_SCAN);
            if (mSelectPdaSite != null) {
                req.setStartOrgCode(mSelectPdaSite.getOrgCode());
            }
            req.setEndOrgCode(mOrgCode);
        }
        String reqJson = JsonUtils.toJson(req);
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
                    // Dates in the response are parsed with the pattern yyyy-MM-dd HH:mm.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<DispatchInfoModel>> responseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<DispatchInfoModel>>>() {
                    }.getType());

                    if (responseEntity.isSuccess()) {
                        List<DispatchInfoModel> dispatchInfoModelList = responseEntity.getResult();

                        // The list is refilled in place. A null result leaves it empty.
                        mDispatchInfoList.clear();
                        if (dispatchInfoModelList != null) {
                            mDispatchInfoList.addAll(dispatchInfoModelList);
                        }
                        // For a dispatch-number or station-only search, the first returned row is
                        // auto-selected and its station filled in. For a plate search the user
                        // must tap a row.
                        if (!RegexTool.isCarNumber(searchStr)) {
                            if (null != dispatchInfoModelList && dispatchInfoModelList.size() > 0) {
                                DispatchInfoModel itemDispatchInfo = dispatchInfoModelList.get(0);
                                chosePdaStation(itemDispatchInfo);
                            }
                        }
                        mSealTaskPlanAdapter.notifyDataSetChanged();
                        // An empty result shows a different message depending on whether the
                        // search string is a plate number.
                        if (null == dispatchInfoModelList || dispatchInfoModelList.size() == 0) {
                            if (false == RegexTool.isCarNumber(searchStr)) {
                                ToastUtil.showToast(SealTaskActivity.this, "当前调度单任务不存在");
                            } else {
                                ToastUtil.showToast(SealTaskActivity.this, "当前无此调度单任务");
                            }
                        }
                    } else {
                        String errMsg = responseEntity.getMsg();
                        // When the server message is empty, the raw response body is shown
                        // instead.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = response;
                        }
                        mStationTV.setText("");
                        // A message containing "获取登录信息为空" opens a dialog tagged mRestLogin, which
                        // dialogOnclick answers by going to login. Any other message is toasted.
                        if (!TextUtils.isEmpty(errMsg) && errMsg.contains("获取登录信息为空")) {
                            String msg = SealTaskActivity.this.getString(R.string.rational_btn);
                            CustomDialog.showDialogDiyMessage("长时间未登录，登录信息失效，请重新登录！", msg, SealTaskActivity.this, mRestLogin);
                        } else {
                            soundToastError(errMsg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("SealTaskActivity  数据查询，数据解析失败:%s", e.getMessage()));
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 选中站点.
     *
     * @param itemDispatchInfo 调度单信息
     */
    private void chosePdaStation(DispatchInfoModel itemDispatchInfo) {
        // A null row leaves the selection and station unchanged.
        if (null == itemDispatchInfo) {
            return;
        }
        itemDispatchInfo.setSelect(true);
        // The station is rebuilt from the dispatch's front/next org name and code, replacing any
        // site picked in the chooser.
        this.mSelectPdaSite = new PdaSite();
        mSelectPdaSite.setOrgName(itemDispatchInfo.getFrontNextOrgName());
        mSelectPdaSite.setOrgCode(itemDispatchInfo.getFrontNextOrgCode());
        mStationTV.setText(itemDispatchInfo.getFrontNextOrgName());
        // Weight is formatted to 2 decimals and volume to 4. For example, weight 1234.5 and volume
        // 2.3 display as "1234.50/2.3000".
        if (mScanType == 19) {
            mWeightVolTv.setText(String.format("%.2f/%.4f", Double.valueOf(itemDispatchInfo.getPlanWeight()), Double.valueOf(itemDispatchInfo.getPlanVolume())));
        }
    }

    @Override
    public void dialogOnclick(int Type) {
        // Only the re-login dialog type (mRestLogin, 30) is handled. FLAG_ACTIVITY_CLEAR_TOP is
        // set on the intent for LoginActivity.
        if (Type == mRestLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
