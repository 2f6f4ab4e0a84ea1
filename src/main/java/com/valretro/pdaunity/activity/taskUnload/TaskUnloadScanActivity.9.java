package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskUnload.adapter.UnloadTaskMaterialAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keyed by dispatch number. Link rows whose dispatch number is missing here are ignored when
     * building the dispatch list for a scan.
     */
    private Map<String, TaskDispatchPlan> mTaskDispatchPlanMap; //调度单映射表
    private Map<String, MaterialSupplies> mMaterialMap;             //物资映射表

    //调度单
    private List<TaskDispatchPlan> mDispatchListInfo;                   //调度单列表
    //物资
    private UnloadTaskMaterialAdapter mMaterialAdapter;
    /**
     * Kept in step with mMaterialMap by refreshMaterialRecyclerView, with one entry per material
     * number.
     */
    private List<MaterialSupplies> mScanMaterialInfoList;               //扫描物资

    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;         //扫码时可选司机车辆
    private List<ScanEmployee> mScanStevedoreList;                      //卸车工

    /**
     * Parse types are kept in fields so the download callbacks reuse them instead of building a
     * new TypeToken per response.
     */
    private TypeToken<ResponseBaseEntity<TaskDispatchPlan>> mTaskDispatchPlanType;
    private TypeToken<ResponseBaseEntity<List<MaterialSupplies>>> mTaskDispatchMaterialType;

    //物资扫描数据上传
    private void uploadMaterialScan(MaterialSupplies materialDetails) {
        String jsonString;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            DispatchScanReq request = new DispatchScanReq();

            String scanData = materialDetails.getMaterialNo();
            request.setScanData(scanData);

            String transferNo = materialDetails.getPackageTaskNo();
            if (!TextUtils.isEmpty(transferNo))
                request.setPackageTaskNo(transferNo);

            request.setCurrentOrgCode(mOrgCode);
            request.setCurrentOrgName(mOrgName);
            request.setScanOperatorName(mLoginName);
            request.setScanOperatorNo(mLoginCode);
            request.setScanEquipment(mMobileSN);
            request.setScanTime(SystemClockUtils.getInstance().getServerTime());
            request.setLoaderList(mScanStevedoreList);

            // Falls back to the selectable driver and vehicle list when the material is linked to
            // no loaded dispatch.
            List<TaskDispatchCarLine> scanDispatch = dispatchListByMaterialNo(scanData);
            request.setDispatchNoList(scanDispatch);

            request.setOriginalData(materialDetails.getOriginalData());

            jsonString = JsonUtils.toJson(request);
        } catch (Exception e) {
            // A failure while building the request stops here before anything is sent. The dialog
            // just shown is hidden and scanning is re-enabled.
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("TaskUnloadScanActivity  物资扫描数据提交，失败:%s", e.getMessage()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadScanWaybill, jsonString, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // isScan is set back to true on every exit path of the upload, so a failed or
                // rejected upload never leaves scanning blocked.
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    // Date fields in the submit result are parsed with minute precision, for
                    // example "2020-01-31 08:05".
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TaskLoadScanSubmitResult> baseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>>() {
                    }.getType());
                    if (baseEntity.isSuccess()) {
                        //获取扫描物资
                        MaterialSupplies supplies = materialDetails;
                        //物资单号
                        String materialNo = supplies.getMaterialNo();
                        //获取物资转运单号
                        String transferNo = supplies.getPackageTaskNo();
                        //列表中已有该物资时使用已有对象
                        if (mMaterialMap.containsKey(materialNo)) {
                            supplies = mMaterialMap.get(materialNo);
                            if (supplies != null && !TextUtils.isEmpty(transferNo))
                                supplies.setPackageTaskNo(transferNo);
                        }
                        //更新扫描状态
                        supplies.setScanState(1);//状态为1 已扫描
                        supplies.setArriveScanPiece(1);//件数为1

                        //根据物资单号在调度单物资关联表中获取所有数据
                        List<MaterialSupplies> materialSupplies = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, materialNo);
                        // With no link rows for this material, a scan row is saved under every
                        // loaded dispatch. Otherwise the existing rows are only switched to status
                        // 1 for the current org.
                        if (materialSupplies == null || materialSupplies.isEmpty()) {
                            //关联表中无数据时，为每个调度单保存物资扫描数据
                            for (TaskDispatchPlan dispatchInfo : mDispatchListInfo) PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchInfo, supplies);
                        } else {
                            //更新状态
                            PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(materialSupplies, mOrgCode, 1);
                        }

                        //列表中加入该物资
                        refreshMaterialRecyclerView(supplies);

                        //开启物资扫描界面
                        showTabScan(1);
                        soundSucceed();
                    } else {
                        String errMsg = baseEntity.getMsg();
                        // When the server gives no message, the raw response body is shown so the
                        // operator still sees something.
                        if (errMsg == null || errMsg.length() == 0) errMsg = result;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity  物资扫描数据提交，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /***
     * 显示已扫描的物资列表
     * @param scanSupplies
     */
    private void refreshMaterialRecyclerView(MaterialSupplies scanSupplies) {
        String materialNo = scanSupplies.getMaterialNo();
        // Remove the old entry before adding, so a rescanned material appears once and moves to
        // the end before the colour sort runs.
        if (mMaterialMap.containsKey(materialNo)) {
            MaterialSupplies supplies = mMaterialMap.get(materialNo);
            mScanMaterialInfoList.remove(supplies);
        }
        mScanMaterialInfoList.add(scanSupplies);
        mMaterialMap.put(materialNo, scanSupplies);
        //颜色排序
        showMaterialColorSort(mScanMaterialInfoList, false);
        mMaterialAdapter.notifyDataSetChanged();
        refreshMaterialWeightVol();
    }

    //物资Id在调度表中的所有调度单
    private List<TaskDispatchCarLine> dispatchListByMaterialNo(String materialId) {
        List<MaterialSupplies> taskDispatchMaterialScans = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, materialId);
        if (taskDispatchMaterialScans != null && !taskDispatchMaterialScans.isEmpty()) {
            List<TaskDispatchCarLine> dispatchList = new ArrayList<>();
            TaskDispatchCarLine dispatchInfo;
            for (MaterialSupplies scan : taskDispatchMaterialScans) {
                String dispatchNo = scan.getDispatchNo();
                //调度单
                TaskDispatchPlan dispatchPlan = mTaskDispatchPlanMap.get(dispatchNo);
                if (dispatchPlan != null) {
                    dispatchInfo = new TaskDispatchCarLine();
                    dispatchInfo.setCarLine(dispatchPlan.getLineName());
                    dispatchInfo.setDispatchNo(dispatchPlan.getDispatchNo());
                    dispatchInfo.setLicensePlate(dispatchPlan.getLicensePlate());
                    dispatchInfo.setFrontNextOrgList(dispatchPlan.getFrontNextOrgList());
                    dispatchList.add(dispatchInfo);
                }
            }
            // If every link row pointed at a dispatch missing from mTaskDispatchPlanMap, the list
            // is empty and the fallback below is used instead.
            if (!dispatchList.isEmpty()) return dispatchList;
        }
        return mTaskDispatchCarLineList;
    }

    /* 跳转问题件 */
    private void starTaskUnloadProblemShipment(TaskDispatchWaybill problem) {
        Intent intent = new Intent(TaskUnloadScanActivity.this, TaskUnloadProblemShipmentActivity.class);
        intent.putExtra("problem", problem);
        startActivity(intent);
    }

    /* 快递托盘跳转*/
    private void trayOperate(String scanData, TrayInfoModel tray) {
        String trayNo = tray.getTrayNo();

        // 先删后插
        PdaTrayDB.deleteTray(trayNo, null, mOrgCode);
        // 取第一个调度单
        TaskDispatchPlan taskDispatchPlan = mDispatchListInfo.get(0);
        PdaTrayDB.saveTray(tray, taskDispatchPlan);

        //托盘扫描
        PdaSite source = new PdaSite();

        // The start org defaults to the next org of the first waybill on the tray. It stays empty
        // when the tray has no waybills.
        List<TrayWaybillInfo> sons = tray.getWaybillNos();
        if (sons != null && !sons.isEmpty()) {
            TrayWaybillInfo son = sons.get(0);
            source.setOrgCode(son.getNextOrgCode());
            source.setOrgName(son.getNextOrgName());
        }

        MaterialSupplies materialSupplies = new MaterialSupplies();
        materialSupplies.setMaterialNo(trayNo);
        materialSupplies.setTypeName(tray.getTypeName());
        materialSupplies.setTypeCode(tray.getTypeCode());
        materialSupplies.setSupplierName(tray.getSupplierName());

        Intent intent = new Intent(TaskUnloadScanActivity.this, TaskUnloadTrayDetailsActivity.class);

        intent.putExtra("trayNo", trayNo);
        // The scanned code is passed on only when it is a child waybill number. A tray-number scan
        // is not forwarded.
        if (RegexTool.isSonBill(scanData, TaskUnloadScanActivity.this))
            intent.putExtra("scanData", scanData);
        //调度单
        intent.putExtra("planInfo", taskDispatchPlan);
        // The whole dispatch list is passed as a Serializable extra, so the list implementation
        // must be serializable.
        intent.putExtra("material_planInfo", (Serializable) mDispatchListInfo);
        if (RegexTool.isWithTrayUnBind(trayNo)) intent.putExtra("source", materialSupplies);
        //目的组织，无终点组织时取下一站组织
        String targetCode = tray.getEndOrgCode();
        String targetName = tray.getEndOrgName();
        // Trays without an end org are routed to their next org instead.
        if (TextUtils.isEmpty(targetCode)) {
            targetCode = tray.getNextOrgCode();
            targetName = tray.getNextOrgName();
        }
        // The tray has reached its target here, so it is opened for unbinding and the start org
        // becomes the current org. mOrgCode must not be null.
        if (mOrgCode.equals(targetCode)) {
            intent.putExtra("unBind", true);
            source.setOrgCode(mOrgCode);
            source.setOrgName(mOrgName);
        }
        //开始扫码组织
        intent.putExtra("PdaSite", source);
        //目的地
        PdaSite target = new PdaSite();
        target.setOrgCode(targetCode);
        target.setOrgName(targetName);
        intent.putExtra("target", target);
        intent.putExtra("choiceType", tray.getBindType());
        //扫码保护
        isScan = true;
        startActivityForResult(intent, 10011);
    }

    //下载调度单信息
    private void downloadDispatchInfo(int position) {
        // Assigned once inside the try, and the catch returns, so it is effectively final and
        // usable in the callbacks below.
        TaskDispatchPlan taskDispatchPlan;
        String jsonString;
        try {
            // Scanning stays blocked for the whole download chain: dispatch info, then materials,
            // then waybill pages from page 1. The success path does not re-enable it here.
            isScan = false;
            // An invalid position throws inside the try, so it is reported like any other build
            // error and scanning is re-enabled.
            taskDispatchPlan = mDispatchListInfo.get(position);

            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setSearchSubWaybill(false);
            dispatchReq.setDispatchNo(taskDispatchPlan.getDispatchNo());

            jsonString = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行调度单任务数据下载:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostForJsonSync(TaskUnloadScanActivity.this, Common.queryDispatchInfo(), jsonString, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e(String.format("TaskUnloadScanActivity$downloadDispatchInfo调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                downloadError();
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<TaskDispatchPlan> baseEntity = GsonUtils.fromJson(result, mTaskDispatchPlanType);
                    // A null entity means the body could not be parsed. It goes straight to
                    // downloadError without a log line.
                    if (baseEntity != null && baseEntity.isSuccess()) {
                        //调度信息
                        TaskDispatchPlan afterDispatch = baseEntity.getResult();
                        // Stores the server's version of the dispatch against the locally listed
                        // plan.
                        saveDispatchInfo(afterDispatch, taskDispatchPlan);
                        //请求下一步
                        downloadDispatchMaterials(position);
                    } else {
                        String errMsg;
                        if (baseEntity != null) {
                            errMsg = baseEntity.getMsg();
                            if (errMsg == null || errMsg.length() == 0) errMsg = result;
                            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchInfo调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), errMsg));
                        }
                        downloadError();
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$downloadDispatchInfo调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    downloadError();
                }
            }
        });
    }

    //下载调度物资信息
    private void downloadDispatchMaterials(int position) {
        TaskDispatchPlan taskDispatchPlan;
        String jsonString;
        try {
            // Same blocking rule as downloadDispatchInfo. This step is normally reached from there
            // with the same position.
            isScan = false;
            taskDispatchPlan = mDispatchListInfo.get(position);

            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setSearchSubWaybill(false);
            dispatchReq.setDispatchNo(taskDispatchPlan.getDispatchNo());

            jsonString = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchMaterials 进行调度单任务数据下载:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostForJsonSync(TaskUnloadScanActivity.this, Common.queryDispatchMaterialInfo(), jsonString, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e(String.format("TaskUnloadScanActivity$downloadDispatchMaterials调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                downloadError();
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<List<MaterialSupplies>> baseEntity = GsonUtils.fromJson(result, mTaskDispatchMaterialType);
                    if (baseEntity != null && baseEntity.isSuccess()) {
                        //物资信息
                        List<MaterialSupplies> afterMaterial = baseEntity.getResult();
                        // Materials are saved before the waybill pages are requested, so later
                        // steps see this dispatch's material rows.
                        saveDispatchMaterials(afterMaterial, taskDispatchPlan);
                        //准备请求下一步
                        downloadDispatchWaybillPage(position,1);
                    } else {
                        String errMsg;
                        if (baseEntity != null) {
                            errMsg = baseEntity.getMsg();
                            if (errMsg == null || errMsg.length() == 0) errMsg = result;
                            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchMaterials调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), errMsg));
                        }
                        downloadError();
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$downloadDispatchMaterials调度单：%s 异常信息：%s", taskDispatchPlan.getDispatchNo(), ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    downloadError();
                }
            }
        });
    }
}
