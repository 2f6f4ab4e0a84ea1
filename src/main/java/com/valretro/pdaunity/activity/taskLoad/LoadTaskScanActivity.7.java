package com.valretro.pdaunity.activity.taskLoad;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.stowage.backWaybill.BackWaybillAdapter;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskMaterialAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.LoadTaskTrayMoveInReq;
import com.valretro.pdaunity.model.req.MaterialsScanReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.tray.TaskTrayDetails;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {

    private CustomCargoDialog mShowWaybillInterceptDialog;


    private RelativeLayout mScanWaybillLayout;  //运单扫描布局
    private Button mScanWaybillPieceBtn;     //运单扫描关联按钮

    private RelativeLayout mScanMaterialLayout;  //物资扫描布局
    private Button mScanMaterialPieceBtn;    //物资扫描关联按钮

    private RecyclerView mTaskLoadWaybillRecycler;


    //任务明细信息
    private List<TaskDispatchPlan> mDispatchTaskList;


    private List<ScanEmployee> mScanStevedoreList;

    //当前装车计划车次号集合
    private List<TaskDispatchCarLine> mDispatchCarLineList;


    private Map<String, String> mTaskPreLoadingWaybillMap;
    //是否自提任务
    private boolean isSelfPickupTask;

    //物资列表
    private RecyclerView mMaterialRecyclerView;

    private LoadTaskMaterialAdapter mMaterialAdapter;

    //已扫物资信息
    private List<MaterialSupplies> mScanMaterialInfoList;
    //物资号对应物资信息
    private Map<String, MaterialSupplies> mMaterialDetailsMap;

    private TypeToken<ResponseBaseEntity<MaterialSupplies>> mMaterialSuppliesType;

    /**
     * 显示运单拦截信息
     *
     * @param data 运单号
     */
    private void showInterceptWaybill(List<String> data) {
        // Scanning stays blocked while this dialog is open; both buttons set isScan back to true
        // before doing anything else.
        isScan = false;
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_top_title_list_view_select, null);
        TextView titleTv = dialogView.findViewById(R.id.dialog_top_title_list_view_select_title_tv);
        RecyclerView recyclerView = dialogView.findViewById(R.id.dialog_top_title_list_view_select_recycler_view);

        titleTv.setText("存在已取消或已放货拦截件，是否继续扫描");
        BackWaybillAdapter claimProductAdapter = new BackWaybillAdapter(data);
        recyclerView.setAdapter(claimProductAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_1));
        recyclerView.addItemDecoration(dividerItemDecoration);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog takes 90% of the screen width and 75% of its height, e.g. 1080x1920 pixels
        // gives 972x1440.
        mShowWaybillInterceptDialog = new CustomCargoDialog(this, (int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.75), dialogView, R.style.DialogTheme, 1);
        mShowWaybillInterceptDialog.setCancelable(false);
        mShowWaybillInterceptDialog.setCanceledOnTouchOutside(true);
        mShowWaybillInterceptDialog.show();

        // The cancel button does more than close the dialog: it goes on to check for loaded trays
        // whose load was undone and asks whether to finish load scanning.
        dialogView.findViewById(R.id.dialog_top_title_list_view_select_tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScan = true;
                mShowWaybillInterceptDialog.dismiss();
                // The field is cleared so a later call builds a new dialog instead of reusing a
                // dismissed one.
                mShowWaybillInterceptDialog = null;

                //查询是否存在未入库装车托盘,需要完成托盘装车扫描
                queryRepealScanBindTray();
            }
        });
        // The confirm button only closes the dialog and lets scanning continue.
        dialogView.findViewById(R.id.dialog_top_title_list_view_select_tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScan = true;
                mShowWaybillInterceptDialog.dismiss();
                mShowWaybillInterceptDialog = null;
            }
        });
    }


    /**
     * 0为运单扫描
     * 1为物资扫描
     *
     * @param index
     */
    private void showTabScan(int index) {

        Drawable textSelectBackground, textNoSelectBackground;
        textSelectBackground = getResources().getDrawable(R.drawable.bg_btn_green_no_radius);
        textNoSelectBackground = getResources().getDrawable(R.drawable.bg_btn_no_radius);

        // Any index other than 0 selects the material tab.
        if (index == 0) {
            mScanWaybillLayout.setVisibility(View.VISIBLE);
            mScanMaterialLayout.setVisibility(View.GONE);


            mScanWaybillPieceBtn.setBackground(textSelectBackground);
            mScanMaterialPieceBtn.setBackground(textNoSelectBackground);
            mScanWaybillPieceBtn.setTextColor(getResources().getColor(R.color.colorWhite));
            mScanMaterialPieceBtn.setTextColor(getResources().getColor(R.color.color_black));
            // New items are inserted at position 0, so scrolling to the top shows the latest scan.
            mTaskLoadWaybillRecycler.scrollToPosition(0);
        } else {
            mScanWaybillLayout.setVisibility(View.GONE);
            mScanMaterialLayout.setVisibility(View.VISIBLE);

            mScanWaybillPieceBtn.setBackground(textNoSelectBackground);
            mScanMaterialPieceBtn.setBackground(textSelectBackground);

            mScanWaybillPieceBtn.setTextColor(getResources().getColor(R.color.color_black));
            mScanMaterialPieceBtn.setTextColor(getResources().getColor(R.color.colorWhite));
            mMaterialRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 是否重复扫描
     *
     * @param materialNo 物资号
     * @return 当前任务是否重复扫描
     */
    private boolean checkMaterialScan(String materialNo) {
        // Looks the material number up in the local scan records for all dispatch plans of this
        // task; any match counts as a duplicate.
        List<MaterialSupplies> pdaTaskDispatchMaterialScanData =
                PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchTaskList, materialNo);
        return pdaTaskDispatchMaterialScanData != null && !pdaTaskDispatchMaterialScanData.isEmpty();
    }

    private void queryMaterialInfo(final String materialNo) {
        final String jsonParams;
        try {
            // For a self-pickup task the number must be one of the pre-loading waybills; otherwise
            // no request is sent and scanning is unblocked at once. The map must not be null when
            // isSelfPickupTask is true.
            if (isSelfPickupTask && !mTaskPreLoadingWaybillMap.containsKey(materialNo)) {
                soundToastError(String.format("%s非当前客户自提运单", materialNo));
                isScan = true;
                return;
            }

            // isScan stays false until the request fails or its response is handled; every exit
            // path below sets it back to true.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            MaterialsScanReq materialsScanReq = new MaterialsScanReq();
            materialsScanReq.setScanData(materialNo);
            materialsScanReq.setCurrentOrgCode(mOrgCode);
            jsonParams = JsonUtils.toJson(materialsScanReq);
        } catch (Exception ex) {
            hideProgressDialog();
            Log.e(String.format("LoadTaskScanActivity 物资信息查询:%s", ex.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryMaterialDetails, jsonParams,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            hideProgressDialog();
                            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            // mMaterialSuppliesType must already hold the token for
                            // ResponseBaseEntity<MaterialSupplies> when a response arrives.
                            ResponseBaseEntity<MaterialSupplies> responseBaseEntity = GsonUtils.fromJson(result, mMaterialSuppliesType);
                            if (responseBaseEntity.isSuccess()) {
                                MaterialSupplies materialSupplies = responseBaseEntity.getResult();
                                // A successful response with no result means the material number
                                // is unknown.
                                if (materialSupplies == null) {
                                    soundToastError(String.format("暂无查询到%s物资信息", materialNo));
                                    isScan = true;
                                } else {
                                    updateMaterialScan(materialSupplies);
                                }

                            } else {
                                String errorMsg = responseBaseEntity.getMsg();
                                // When the server gives no message, the raw response body is shown
                                // instead.
                                errorMsg = errorMsg == null || errorMsg.length() == 0 ? result : errorMsg;
                                soundToastError(errorMsg);
                                isScan = true;
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("LoadTaskScanActivity 查询托盘信息，数据解析失败:%s", ex.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 物资扫描提交
     *
     * @param materialSupplies 物资信息
     */
    private void updateMaterialScan(final MaterialSupplies materialSupplies) {
        final String jsonParams;
        try {
            // Blocks further scans until this upload finishes; the finally block below restores
            // isScan on every response path.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            //初始化物资扫描请求参数
            DispatchScanReq dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setScanData(materialSupplies.getMaterialNo());
            dispatchScanReq.setCurrentOrgCode(mOrgCode);  //当前所属部门编码
            dispatchScanReq.setCurrentOrgName(mOrgName);  //当前所属部门名称
            dispatchScanReq.setScanOperatorName(mLoginName);  //扫描员名称
            dispatchScanReq.setScanOperatorNo(mLoginCode);  //扫描员工号
            dispatchScanReq.setScanEquipment(mMobileSN); //扫描设备序列号
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            // The current stevedore list and dispatch car lines are sent with each material scan.
            dispatchScanReq.setLoaderList(mScanStevedoreList);//人员信息
            dispatchScanReq.setDispatchNoList(mDispatchCarLineList);

            jsonParams = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception ex) {
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("LoadTaskScanActivity  物资扫描数据提交，失败:%s", ex.getMessage()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTaskLoadScanWaybill, jsonParams,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {

                            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>> responseBaseEntityType =
                                    new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                                    };
                            ResponseBaseEntity<TaskLoadScanSubmitResult> responseBaseEntity =
                                    (ResponseBaseEntity<TaskLoadScanSubmitResult>) GsonUtils.fromJson(result, responseBaseEntityType.getType());
                            // Local records are written only after the server accepts the scan, so
                            // a failed upload leaves nothing that checkMaterialScan would report
                            // as a duplicate.
                            if (responseBaseEntity.isSuccess()) {

                                //保存扫描数据
                                for (TaskDispatchPlan taskDispatchPlan : mDispatchTaskList) {
                                    //保存当前扫描物资信息
                                    materialSupplies.setScanState(1);
                                    // One record is saved per dispatch plan, so a task with three
                                    // plans stores the same material three times, each with scan
                                    // state 1.
                                    PdaTaskDispatchMaterialScanDB.saveMaterialScan(taskDispatchPlan, materialSupplies);
                                }

                                // Keyed by material number; a repeated number replaces the earlier
                                // entry.
                                mMaterialDetailsMap.put(materialSupplies.getMaterialNo(), materialSupplies);
                                // Newest scan goes first in the list, matching the scroll to
                                // position 0 in showTabScan.
                                mScanMaterialInfoList.add(0, materialSupplies);
                                mMaterialAdapter.notifyDataSetChanged();

                                refreshMaterial();

                                // Switches to the material tab so the operator sees the item just
                                // added.
                                showTabScan(1);
                                soundSucceed();
                            } else {
                                String errorMsg = responseBaseEntity.getMsg();
                                errorMsg = errorMsg == null || errorMsg.length() == 0 ? result : errorMsg;
                                soundToastError(errorMsg);
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("LoadTaskScanActivity  物资扫描数据提交，数据解析失败:%s", ex.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Runs on success, server error and parse failure alike, so the
                            // progress dialog never stays open and scanning is always unblocked.
                            hideProgressDialog();
                            isScan = true;
                        }
                    }
                });
    }

    //查询撤销扫描装车是否有未入库的装车托盘
    private void queryRepealScanBindTray() {

        final String jsonParams;
        try {
            // Scanning stays blocked from here; on a successful query it is not restored in this
            // method, since a confirmation dialog follows.
            isScan = false;

            showProgressDialog(getString(R.string.query_data_title));
            LoadTaskTrayMoveInReq loadTaskTrayMoveInReq = new LoadTaskTrayMoveInReq();
            loadTaskTrayMoveInReq.setCurrentOrgCode(mOrgCode);
            loadTaskTrayMoveInReq.setCurrentOrgName(mOrgName);

            List<String> dispatchNoList = new ArrayList<>();

            // Several plans can share a dispatch number; duplicates are dropped and first-seen
            // order is kept, e.g. plans A, A, B give [A, B].
            for (TaskDispatchPlan taskDispatchPlan : mDispatchTaskList) {
                if (!dispatchNoList.contains(taskDispatchPlan.getDispatchNo())) {
                    dispatchNoList.add(taskDispatchPlan.getDispatchNo());
                }
            }
            loadTaskTrayMoveInReq.setDispatchNoList(dispatchNoList);

            jsonParams = JsonUtils.toJson(loadTaskTrayMoveInReq);
        } catch (Exception ex) {
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("LoadTaskScanActivity 查询未入库托盘信息，失败:%s", ex.getMessage()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryLoadTaskRepealBindTrayMoveIn, jsonParams,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException ex) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(ex.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {

                        try {
                            hideProgressDialog();
                            // This response is parsed with a Gson using the "yyyy-MM-dd HH:mm"
                            // date format, not with GsonUtils.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            TypeToken<ResponseBaseEntity<List<TaskTrayDetails>>> responseBaseEntityType =
                                    new TypeToken<ResponseBaseEntity<List<TaskTrayDetails>>>() {
                                    };
                            ResponseBaseEntity<List<TaskTrayDetails>> responseBaseEntity = gson.fromJson(result, responseBaseEntityType.getType());
                            if (responseBaseEntity.isSuccess()) {
                                List<TaskTrayDetails> taskTrayDetailsList = responseBaseEntity.getResult();
                                // Both branches open the same confirm dialog with request code
                                // 10007; only the message changes, warning when loaded trays whose
                                // load was undone are still not moved in.
                                if (taskTrayDetailsList != null && taskTrayDetailsList.size() > 0) {
                                    CustomDialog.showDialogDiyTwoMessage("存在撤销装车未入库运单,是否完成装车扫描？",
                                            getString(R.string.confirm), getString(R.string.cancel), LoadTaskScanActivity.this, 10007);
                                } else {
                                    CustomDialog.showDialogDiyTwoMessage("是否完成装车扫描？",
                                            getString(R.string.confirm), getString(R.string.cancel), LoadTaskScanActivity.this, 10007);
                                }
                            } else {
                                String errorMsg = responseBaseEntity.getMsg();
                                // When the server gives no message, the raw response body is shown
                                // instead.
                                errorMsg = errorMsg == null || errorMsg.length() == 0 ? result : errorMsg;
                                soundToastError(errorMsg);
                                isScan = true;
                            }
                        } catch (Exception ex) {
                            isScan = true;
                            Log.e(String.format("LoadTaskScanActivity  查询未入库托盘信息，数据解析失败:%s", ex.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }
}
