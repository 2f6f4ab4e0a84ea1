/*
 * Lists offline dispatch plans stored on the device for one scan type and lets the operator filter
 * them by dispatch number or plate and by station, then pick one. The picked plan then either
 * opens the next offline screen or leads to an upload prompt. mScanType comes from the "scanType"
 * extra. Type 20 uses load screens and next-station wording, and every other value uses unload
 * screens and previous-station wording. Selection lives on the plan models themselves, and picking
 * a row also fills the station from that plan. Returning from the station picker (request 1001)
 * replaces the station, and returning from the next screen (mNextRequest) re-runs the query.
 */
package com.valretro.pdaunity.activity.offline.task;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.offline.adapter.OfflineDispatchTaskAdapter;
import com.valretro.pdaunity.activity.offline.load.OfflineLoadPersonnelActivity;
import com.valretro.pdaunity.activity.offline.load.OfflineLoadScanActivity;
import com.valretro.pdaunity.activity.offline.unload.OfflineUnloadPersonnelActivity;
import com.valretro.pdaunity.activity.offline.unload.OfflineUnloadScanActivity;
import com.valretro.pdaunity.activity.station.OfflineStationChooseActivity;
import com.valretro.pdaunity.asynctask.OfflineDispatchScanDataUploadTask;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPlanDB;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.enums.UploadStateEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.ScanType;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.MobileInfoUtil;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class OfflineDispatchTaskActivity extends BaseActivity implements View.OnClickListener {

    EditText mPlanNoEt;
    TextView mPlanStationTv, mStationLabel;
    ImageView mArrowStationIV, mDeleteStationIV;
    private OfflineDispatchTaskAdapter mOfflineDispatchAdapter;
    RecyclerView mDispatchRecyclerView;

    private PdaSite mSelectPdaSite;
    private List<OfflineDispatchPlanModel> mOfflineDispatchInfoList;
    /**
     * Defaults to 0 when the extra is missing. Any value other than 20 follows the unload path
     * throughout.
     */
    private int mScanType = 0;
    /**
     * mUploadRequest tags the upload dialog, whose answer arrives in dialogOnclick rather than
     * onActivityResult. mNextRequest tags the launch of the load or unload screen, so its return
     * triggers a requery.
     */
    private int mUploadRequest = 1001, mNextRequest = 1002;

    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_dispatch_task;
    }

    @Override
    protected void afterView() {
        // initParam runs first because the title, labels and adapter mode all depend on mScanType.
        // initView fills mOfflineDispatchInfoList before initRecyclerView gives it to the adapter.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("scanType")) {
            mScanType = intent.getIntExtra("scanType", 0);
        }
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", "确定", ScanType.getSanTypeString(mScanType));
        mPlanNoEt = findViewById(R.id.activity_offline_dispatch_task_no_et);
        mPlanStationTv = findViewById(R.id.activity_offline_dispatch_task_station_tv);
        mStationLabel = findViewById(R.id.activity_offline_dispatch_task_station_label);
        mDispatchRecyclerView = findViewById(R.id.activity_offline_dispatch_task_recycler_view);
        mDeleteStationIV = findViewById(R.id.activity_offline_dispatch_task_station_delete_iv);
        mArrowStationIV = findViewById(R.id.activity_offline_dispatch_task_station_arrow_iv);
        // The next-station texts are the defaults, and they are overwritten just below for any
        // scan type other than 20.
        mStationLabel.setText(R.string.next_station_title);
        mPlanStationTv.setHint(R.string.next_station_hint);
        // 20: loading scan
        if (mScanType != 20) {
            mStationLabel.setText(R.string.previous_station_title);
            mPlanStationTv.setHint(R.string.previous_station_hint);
        }
        mOfflineDispatchInfoList = new ArrayList<>();
        // Initial load: no plan-number filter, and the operator's own org is used both as the
        // station filter and as the last argument.
        List<OfflineDispatchPlanModel> tempPlanInfoList = PdaOfflineDispatchPlanDB.queryOfflineDispatchListPlan(mScanType, mOrgCode, "", mOrgCode);
        mOfflineDispatchInfoList.addAll(tempPlanInfoList);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mPlanStationTv.setOnClickListener(this);
        mDeleteStationIV.setOnClickListener(this);
        findViewById(R.id.activity_offline_dispatch_task_execute_btn).setOnClickListener(this);
        // Fires on programmatic setText too, so chosePdaStation, clearStation and onActivityResult
        // all update the icons through this watcher.
        mPlanStationTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                OfflineDispatchTaskActivity.this.onAfterTextChange(s);
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mDispatchRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration mDividerItem = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDividerItem.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mDispatchRecyclerView.addItemDecoration(mDividerItem);
        // The adapter gets true only for scan type 20.
        if (mScanType == 20) {
            mOfflineDispatchAdapter = new OfflineDispatchTaskAdapter(true);
        } else {
            mOfflineDispatchAdapter = new OfflineDispatchTaskAdapter(false);
        }
        mDispatchRecyclerView.setAdapter(mOfflineDispatchAdapter);
        mOfflineDispatchAdapter.setDispatchInfoList(mOfflineDispatchInfoList);
        mOfflineDispatchAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The list is reread from the adapter so that the flags are cleared on the objects
                // it displays. Clearing every flag before setting one keeps at most one plan
                // selected, which startAddPersonnelPicture depends on.
                mOfflineDispatchInfoList = mOfflineDispatchAdapter.getDispatchInfoList();
                for (OfflineDispatchPlanModel item : mOfflineDispatchInfoList) {
                    item.setSelect(false);
                }
                OfflineDispatchPlanModel modelInfo = mOfflineDispatchAdapter.getItem(position);
                modelInfo.setSelect(true);
                // Picking a row also sets mSelectPdaSite from the plan's front/next org. Later
                // queries then filter by that org, and execute stamps it back onto the plan.
                chosePdaStation(modelInfo);
                mOfflineDispatchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
    }

    private void chosePdaStation(OfflineDispatchPlanModel planModel) {
        if (planModel == null) {
            return;
        }
        // A new PdaSite carrying only the name and code, replacing any station chosen earlier in
        // the picker.
        mSelectPdaSite = new PdaSite();
        mSelectPdaSite.setOrgName(planModel.getFrontNextOrgName());
        mSelectPdaSite.setOrgCode(planModel.getFrontNextOrgCode());
        mPlanStationTv.setText(planModel.getFrontNextOrgName());
    }

    @Override
    protected void onScan(String code) {
        super.onScan(code);
        // A code matching either the plate or the dispatch pattern fills the number field and
        // queries at once. Anything else only gives an error.
        if (RegexTool.isCarNumber(code) || RegexTool.isDispatch(code)) {
            hideInputWindow(mPlanNoEt);
            mPlanNoEt.setText(code);
            ToastUtil.soundSuccess();
            queryDispatchInfo();
        } else {
            soundToastError("请扫描或输入正确调度单号或车牌号");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv:
                queryDispatchInfo();
                break;
            case R.id.activity_offline_dispatch_task_station_tv:
                startChooseStation();
                break;
            case R.id.activity_offline_dispatch_task_station_delete_iv:
                clearStation();
                break;
            case R.id.activity_offline_dispatch_task_execute_btn:
                startAddPersonnelPicture();
                break;
            default:
                break;
        }
    }

    void onAfterTextChange(Editable editable) {
        // Both icons are hidden first, then exactly one is shown: delete when the station text is
        // non-empty, arrow when it is empty.
        mArrowStationIV.setVisibility(View.GONE);
        mDeleteStationIV.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(editable.toString())) {
            mDeleteStationIV.setVisibility(View.VISIBLE);
        } else {
            mArrowStationIV.setVisibility(View.VISIBLE);
        }
    }

    private void queryDispatchInfo() {
        // The list is cleared before validation, so an invalid number leaves an empty list on
        // screen. Empty text skips the pattern check and queries without a number filter.
        mOfflineDispatchInfoList.clear();
        String planNoText = mPlanNoEt.getText().toString().trim();
        if (!TextUtils.isEmpty(planNoText)) {
            if (!RegexTool.isCarNumber(planNoText) && !RegexTool.isDispatch(planNoText)) {
                mOfflineDispatchAdapter.notifyDataSetChanged();
                soundToastError("请扫描或输入正确调度单号或车牌号");
                return;
            }
        }
        // The station filter is the chosen site's org code if there is one, otherwise the
        // operator's own org. The own org is always passed as the last argument as well.
        String orgCode = mOrgCode;
        if (mSelectPdaSite != null) {
            orgCode = mSelectPdaSite.getOrgCode();
        }
        List<OfflineDispatchPlanModel> tempPlanInfoList = PdaOfflineDispatchPlanDB.queryOfflineDispatchListPlan(mScanType, orgCode, planNoText, mOrgCode);
        mOfflineDispatchInfoList.addAll(tempPlanInfoList);
        // When nothing matches, the toast asks for a download of the data, and the adapter is
        // still refreshed so the cleared list shows.
        if (mOfflineDispatchInfoList.size() == 0) {
            ToastUtil.showToast(this, "暂无查询到此调度单信息,请在有网时，重新登录或到个人中心-数据下载手动下载");
        }
        mOfflineDispatchAdapter.notifyDataSetChanged();
    }

    private void startChooseStation() {
        Intent intent=new Intent(this, OfflineStationChooseActivity.class);
        // stationType is 0 for scan type 20 and 1 otherwise. The picked site comes back under
        // request code 1001 in onActivityResult.
        intent.putExtra("stationType",mScanType == 20 ? 0 : 1);
        startActivityForResult(intent,1001);
    }

    private void clearStation() {
        // Removing the station also empties the list, and with mSelectPdaSite null the next query
        // falls back to the operator's own org.
        mOfflineDispatchInfoList.clear();
        mOfflineDispatchAdapter.notifyDataSetChanged();
        mSelectPdaSite = null;
        mPlanStationTv.setText("");
        mDeleteStationIV.setVisibility(View.GONE);
        mArrowStationIV.setVisibility(View.VISIBLE);
    }

    private void startAddPersonnelPicture(){

        // Needs both a queried list and a selected row. The loop takes the first selected item,
        // and the click handler keeps there from being more than one.
        if(mOfflineDispatchInfoList.size() == 0){
            soundToastError("请先根据要求查询相应的调度单计划");
            return;
        }
        boolean isSelect = false;
        OfflineDispatchPlanModel tempPlanModel = null;
        for (OfflineDispatchPlanModel item : mOfflineDispatchInfoList) {
            if (item.isSelect()) {
                isSelect = true;
                tempPlanModel = item;
                break;
            }
        }
        if (!isSelect) {
            soundToastError("请选择调度计划");
            return;
        }
        // The plan is reread from the database by id. A null result is reported as already
        // uploaded, and from the fresh record only the upload state is copied onto the list item.
        OfflineDispatchPlanModel modelInfo = PdaOfflineDispatchPlanDB.queryOfflineDispatchPlanByPlanId(tempPlanModel.getPlanId());
        if (modelInfo == null) {
            ToastUtil.showToast(this, "此调度单数据已上传");
            return;
        }
        tempPlanModel.setUploadState(modelInfo.getUploadState());
        // The chosen station, the current org, the user, the scan type and the server time are
        // written onto the plan before it is passed on or offered for upload.
        tempPlanModel.setFrontNextOrgCode(mSelectPdaSite.getOrgCode());
        tempPlanModel.setFrontNextOrgName(mSelectPdaSite.getOrgName());
        tempPlanModel.setCurrentOrgCode(mOrgCode);
        tempPlanModel.setCurrentOrgName(mOrgName);
        tempPlanModel.setUserCode(mLoginCode);
        tempPlanModel.setUserName(mLoginName);
        tempPlanModel.setScanType(mScanType);
        tempPlanModel.setScanTime(SystemClockUtils.getInstance().getServerLongTime());

        Intent intent;
        if (mScanType == 20) {
            // Load branch, chosen by task status. LOADING stores the status and scan type, then
            // opens the scan screen directly. LOAD_FINISH opens no screen: an uploaded plan
            // triggers a requery, an uploading plan only shows a toast, and otherwise the upload
            // dialog gets the plan. Any other status opens the personnel screen first.
            if (DispatchStatusEnum.LOADING.getValue().equals(tempPlanModel.getTaskStatus())) {
                PdaOfflineDispatchPlanDB.updateOfflineDispatchTaskStatusScanType(tempPlanModel, DispatchStatusEnum.LOADING.getValue(), mLoginName, mLoginCode);
                intent = new Intent(this, OfflineLoadScanActivity.class);
            } else if (DispatchStatusEnum.LOAD_FINISH.getValue().equals(tempPlanModel.getTaskStatus())) {

                if(tempPlanModel.getUploadState() == UploadStateEnum.UPLOADED.getValue()){
                    ToastUtil.showToast(this, "此调度单数据已上传");
                    queryDispatchInfo();
                    return;
                }
                if(tempPlanModel.getUploadState() == UploadStateEnum.UPLOADING.getValue()){
                    ToastUtil.showToast(this, "此调度单数据正在上传中");
                    return;
                }

                CustomDialog.showDialogDiyTwoMessage(String.format("调度单：%s，已完成装车，是否需要现在数据上传", tempPlanModel.getDispatchNo()),
                        "上传", "取消", this, mUploadRequest, tempPlanModel);
               return;
            } else {
                intent = new Intent(this, OfflineLoadPersonnelActivity.class);
            }
        } else {
            // Unload branch, mirroring the load branch. The difference is that an already uploaded
            // plan only shows a toast here, with no requery.
            if (DispatchStatusEnum.UNLOADING.getValue().equals(tempPlanModel.getTaskStatus())) {
                PdaOfflineDispatchPlanDB.updateOfflineDispatchTaskStatusScanType(tempPlanModel, DispatchStatusEnum.UNLOADING.getValue(), mLoginName, mLoginCode);
                intent = new Intent(this, OfflineUnloadScanActivity.class);
            } else if (DispatchStatusEnum.UNLOAD_FINISH.getValue().equals(tempPlanModel.getTaskStatus())) {

                if(tempPlanModel.getUploadState() == UploadStateEnum.UPLOADED.getValue()){
                    ToastUtil.showToast(this, "此调度单数据已上传");
                    return;
                }

                if(tempPlanModel.getUploadState() == UploadStateEnum.UPLOADING.getValue()){
                    ToastUtil.showToast(this, "此调度单数据正在上传中");
                    return;
                }

                CustomDialog.showDialogDiyTwoMessage(String.format("调度单：%s，已完成卸车，是否需要现在数据上传", tempPlanModel.getDispatchNo()),
                        "上传", "取消", this, mUploadRequest, tempPlanModel);
                return;

            } else {
                intent = new Intent(this, OfflineUnloadPersonnelActivity.class);
            }
        }

        // The stamped plan goes to the next screen as the "planInfo" extra, and its return is
        // recognized by mNextRequest.
        intent.putExtra("planInfo", tempPlanModel);
        startActivityForResult(intent, mNextRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs before the RESULT_OK check, so the list is refreshed even when the next screen
        // was cancelled or backed out of.
        if(requestCode == mNextRequest){
            queryDispatchInfo();
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Only the station picker reaches this case. Choosing a site with a different org code
            // clears the list, because it was filtered by the old station, while the same station
            // keeps the list. No requery is made here.
            case 1001:
                PdaSite pdaSite = (PdaSite) data.getSerializableExtra("pdaSite");
                if (mSelectPdaSite != null) {
                    if (!pdaSite.getOrgCode().equals(mSelectPdaSite.getOrgCode())) {
                        mOfflineDispatchInfoList.clear();
                        mOfflineDispatchAdapter.notifyDataSetChanged();
                    }
                }
                mArrowStationIV.setVisibility(View.GONE);
                mDeleteStationIV.setVisibility(View.VISIBLE);
                mSelectPdaSite = pdaSite;
                mPlanStationTv.setText(pdaSite.getOrgName());
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object o) {
        super.dialogOnclick(requestCode, o);
        // Without a network connection no upload is started. The object is the plan given to
        // showDialogDiyTwoMessage.
        if(!MobileInfoUtil.isNetConnected(getApplicationContext())){
            ToastUtil.showToast(getApplicationContext(), "请及时连接网络，进行数据上传");
            return;
        }
        OfflineDispatchPlanModel tempPlanModel = (OfflineDispatchPlanModel) o;
        OfflineDispatchScanDataUploadTask task = new OfflineDispatchScanDataUploadTask(this, tempPlanModel.getPlanId());
        // The upload runs on a plain new thread, and the toast appears right after start without
        // waiting. The list is not requeried here.
        Thread dataUploadThread = new Thread(task);
        dataUploadThread.start();
        ToastUtil.showToast(this, "数据正在上传中");
    }

    @Override
    public void dialogCancel(int requestCode, Object o) {
        // Cancelling the upload dialog does nothing beyond the base handling, and the plan keeps
        // its state.
        super.dialogCancel(requestCode, o);
    }
}
