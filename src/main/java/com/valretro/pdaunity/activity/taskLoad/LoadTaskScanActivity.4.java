package com.valretro.pdaunity.activity.taskLoad;

import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskMaterialAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.req.DispatchPreWaybillReq;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.resp.TaskPreWaybillResp;
import com.valretro.pdaunity.model.scan.TaskLoadScanSubmitResult;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskLoadDispatchWaybill;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sends one sub-waybill scan to the server; on success it updates the in-memory waybill, the
     * local tables and the material list, then plays a sound or opens a dialog. Every path
     * re-enables isScan except the two that open a dialog, which keep scanning blocked until the
     * dialog is answered.
     */
    private void uploadScanLoadWaybill(String data, String scanData, TaskDispatchWaybill taskDispatchWaybill) {
        String requestJson;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            String dispatchNo = taskDispatchWaybill.getDispatchNo();
            TaskDispatchPlan planTaskDBBean = mDispatchTaskMap.get(dispatchNo);
            DispatchScanReq dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setEwbNo(data);//子运单号
            // With no matching plan, the line, dispatch number, plate and platform fields are left
            // unset.
            if (planTaskDBBean != null) {
                dispatchScanReq.setCarLine(planTaskDBBean.getLineName());//车线名称
                dispatchScanReq.setDispatchNo(planTaskDBBean.getDispatchNo());//调度单号
                dispatchScanReq.setLicensePlate(planTaskDBBean.getLicensePlate());//车牌号
                dispatchScanReq.setBalconyNo(planTaskDBBean.getPlatformNo());//月台号
            }
            dispatchScanReq.setCurrentOrgCode(mOrgCode);//当前机构编码
            dispatchScanReq.setCurrentOrgName(mOrgName);//当前机构名称
            dispatchScanReq.setNextOrgCode(taskDispatchWaybill.getNextOrgCode());//下级机构编码
            dispatchScanReq.setNextOrgName(taskDispatchWaybill.getNextOrgName());//下级机构名称
            dispatchScanReq.setScanOperatorName(mLoginName);//扫描人姓名
            dispatchScanReq.setScanOperatorNo(mLoginCode);//扫描人工号
            dispatchScanReq.setScanEquipment(mMobileSN);//扫描设备
            dispatchScanReq.setProductTypeCode(taskDispatchWaybill.getProductTypeCode());//产品类型编码
            dispatchScanReq.setProductTypeName(taskDispatchWaybill.getProductTypeName());//产品类型
            dispatchScanReq.setTemperatureRangeCode(taskDispatchWaybill.getTemperatureRangeCode());//温度类型编码
            dispatchScanReq.setTemperatureRangeName(taskDispatchWaybill.getTemperatureRangeName());//温度类型
            dispatchScanReq.setMainEwbNo(taskDispatchWaybill.getWaybillNo());//运单号
            // The timestamp comes from SystemClockUtils.getServerTime() rather than the device
            // clock.
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());//扫描时间
            dispatchScanReq.setLoaderList(mScanStevedoreList);

            dispatchScanReq.setScanData(scanData);
            dispatchScanReq.setMaterialNo(taskDispatchWaybill.getMaterialNo());//物料号
            dispatchScanReq.setPackageTaskNo(taskDispatchWaybill.getPackageTaskNo());//包装下单号
            requestJson = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception e) {
            hideProgressDialog();
            // Scanning is re-enabled so the operator can retry; without this the scanner would
            // stay locked after a build failure.
            isScan = true;
            Log.e(String.format("LoadTaskScanActivity  扫描数据组装，失败:%s", e.getMessage()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.uploadTaskLoadScanWaybill, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    ResponseBaseEntity<TaskLoadScanSubmitResult> base = GsonUtils.fromJson(resultJson, mScanSubmitType);
                    if (base.isSuccess()) {
                        TaskLoadScanSubmitResult result = base.getResult();//获取扫描信息
                        String scanTemperatureRangeCode = "";
                        if (result != null) {
                            scanTemperatureRangeCode = result.getTemperatureRangeCode();
                        }
                        String waybillNo = taskDispatchWaybill.getWaybillNo();
                        String dispatchNo = taskDispatchWaybill.getDispatchNo();
                        TaskDispatchPlan planTaskDBBean = mDispatchTaskMap.get(dispatchNo);
                        TaskDispatchHewb taskDispatchHewb = new TaskDispatchHewb();
                        taskDispatchHewb.setSubWaybillNo(data);
                        taskDispatchHewb.setScanData(scanData);
                        taskDispatchHewb.setScanState(1);
                        // The first scan of a waybill registers this instance and stamps it with
                        // the plan's platform number. Later scans reuse the stored instance, so
                        // the piece counters build up on one object.
                        if (!mWaybillNoMap.containsKey(waybillNo)) {
                            taskDispatchWaybill.setPlatformNo(planTaskDBBean.getPlatformNo());//调度单中对应的月台号
                            mWaybillNoMap.put(waybillNo, taskDispatchWaybill);
                        }
                        TaskDispatchWaybill waybill = mWaybillNoMap.get(waybillNo);
                        if (waybill == null) {
                            waybill = taskDispatchWaybill;
                        }
                        // Each accepted scan moves one piece from stock to scanned. For example,
                        // stock 5 and scanned 0 become stock 4 and scanned 1. Stock is not bounded
                        // at zero here.
                        waybill.setScanPiece(waybill.getScanPiece() + 1);
                        waybill.setStockPiece(waybill.getStockPiece() - 1);
                        refreshRecyclerView(waybill);
                        // If the sub-waybill row already exists, only its scan state is set to 1;
                        // otherwise a new row is inserted. Rescanning the same sub-waybill
                        // therefore never adds a second row.
                        TaskDispatchHewb dbBean = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(planTaskDBBean, data);
                        if (dbBean != null) {
                            PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(planTaskDBBean, taskDispatchHewb, 1);
                        } else {
                            taskDispatchHewb.setScanStatus(1);
                            PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(planTaskDBBean, taskDispatchWaybill, taskDispatchHewb);
                        }

                        // Inserts or updates the waybill row so the saved counters match the
                        // in-memory ones.
                        TaskDispatchWaybill dbWaybillBean = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(planTaskDBBean, waybillNo);
                        if (dbWaybillBean == null) {
                            PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(planTaskDBBean, waybill);
                        } else {
                            PdaTaskDispatchPlanWaybillDB.updateTaskDispatchPlanWaybill(false, waybill, planTaskDBBean);
                        }

                        String packageTaskNoResult = waybill.getPackageTaskNo();//包装下单单号
                        String materialNo = waybill.getMaterialNo();//物料编码
                        // Material is recorded only when both the package order number and the
                        // material number are non-empty.
                        if (!TextUtils.isEmpty(packageTaskNoResult) && !TextUtils.isEmpty(materialNo)) {
                            MaterialSupplies supplies = new MaterialSupplies();
                            supplies.setMaterialNo(materialNo);
                            // The material type is looked up by the first two characters, so a
                            // material number must have at least two. A shorter one throws after
                            // the scan is already counted, and the outer catch shows the generic
                            // error toast.
                            MaterialDict materialDict = PdaMaterialTypeDB.queryMaterialTypeByCode(materialNo.substring(0, 2));
                            if (materialDict != null) {
                                supplies.setTypeCode(materialDict.getCode());
                                supplies.setTypeName(materialDict.getName());
                            }
                            // The same material record is saved once for each dispatch plan in the
                            // task, not only for this waybill's plan.
                            for (TaskDispatchPlan dispatchPlan : mDispatchTaskList) {
                                supplies.setScanState(1);
                                PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchPlan, supplies);
                            }
                            mMaterialDetailsMap.put(materialNo, supplies);
                            // Inserted at index 0 so the newest material appears at the top.
                            mScanMaterialInfoList.add(0, supplies);
                            mMaterialAdapter.notifyDataSetChanged();
                            refreshMaterial();
                        }

                        refreshWeightVol();
                        showTabScan(0);
                        isScan = true;
                        // Waybill numbers starting with "HD" skip the temperature comparison and
                        // always get the plain success sound.
                        if (waybillNo.startsWith("HD")) {
                            soundToastSucceed("扫描成功");
                        } else {
                            if (waybill != null) {
                                String temperatureRangeCode = waybill.getTemperatureRangeCode();
                                // The dialog opens only when the server returned a non-empty
                                // temperature code that differs from the waybill's, and the two
                                // codes are not both inside the combined
                                // levelypeIdsChang/levelypeIdsCang set. A move between codes
                                // within that set counts as no change and gets the normal product
                                // sound.
                                if (!TextUtils.isEmpty(scanTemperatureRangeCode) && !temperatureRangeCode.equals(scanTemperatureRangeCode) &&
                                        !((BusinessArrayList.levelypeIdsChang.contains(scanTemperatureRangeCode) || BusinessArrayList.levelypeIdsCang.contains(scanTemperatureRangeCode)) &&
                                                (BusinessArrayList.levelypeIdsChang.contains(temperatureRangeCode) || BusinessArrayList.levelypeIdsCang.contains(temperatureRangeCode)))) {

                                    // Set back to false after the earlier true, so the scanner
                                    // stays locked while the temperature dialog is open.
                                    isScan = false;
                                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                    CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), LoadTaskScanActivity.this, 10010);
                                } else {
                                    soundToneByProduct(temperatureRangeCode);
                                }
                            }
                        }

                    } else {
                        String errMsg = base.getMsg();
                        // An empty message falls back to the raw response body, so the toast is
                        // never blank.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = resultJson;
                        }
                        // Messages containing 拦截 or 退货申请 lock scanning and show a confirmation
                        // dialog that carries the waybill; any other error only toasts and
                        // re-enables scanning.
                        if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("拦截") || errMsg.contains("退货申请"))) {
                            isScan = false;
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                            CustomDialog.showDialogDiyMessage(errMsg, getString(R.string.rational_btn), LoadTaskScanActivity.this, 10009, taskDispatchWaybill);
                        } else {
                            isScan = true;
                            soundToastError(errMsg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTaskScanActivity  扫描数据进行提交，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Runs on every response path, including parse failures, so the progress
                    // dialog is never left open.
                    hideProgressDialog();
                }
            }
        });
    }


    //下载相关数据
    private volatile Set<String> mDownloadWaybillSet;
    /**
     * 下载相关数据初始化
     */
    private void initDownloadDispatchPlanWaybill() {
        showProgressDialog(getString(R.string.query_data_title));
        Log.i("loadTaskScanActivity:initDownloadDispatchPlanWaybill 开始");
        // The download chain runs on a background thread, and scanning stays disabled for the
        // whole chain.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isScan = false;
                deleteHistory(false);
                mDownloadWaybillSet.clear();
                // Self-pickup tasks first collect pre-loaded waybills for every plan and then
                // continue to the waybill download. Other tasks start with the material download.
                if(isSelfPickupTask){
                    downloadTaskPreWaybill(0);
                }
                else {
                    downloadDispatcherMaterials(0);
                }
            }
        }).start();
    }

    /**
     * 获取预配载运单号列表
     */
    private void downloadTaskPreWaybill(int dispatchTaskPosition) {
        String requestJson;
        try {
            TaskDispatchPlan dispatchPlan = mDispatchTaskList.get(dispatchTaskPosition);
            //获取调度任务中预配载运单号
            DispatchPreWaybillReq dispatchReq = new DispatchPreWaybillReq();
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            List<String> dispatchNoList = new ArrayList<>();
            dispatchNoList.add(dispatchPlan.getDispatchNo());
            dispatchReq.setDispatchNoList(dispatchNoList);
            requestJson = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity&downloadPreWaybill 装车调度单中预配载运单信息下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.getTaskDispatchPreWaybill, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                downloadError();
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    TaskPreWaybillResp preWaybillResp = GsonUtils.fromJson(resultJson, new TypeToken<ResponseBaseEntity<TaskPreWaybillResp>>() {
                    }).getResult();
                    int dispatchPlanSize = mDispatchTaskList.size();
                    // A null result means nothing is pre-loaded for this plan. It still advances
                    // to the next plan instead of failing.
                    if (preWaybillResp == null) {
                        if (dispatchTaskPosition + 1 == dispatchPlanSize) {
                            downloadDispatchWaybill(0);
                        } else {
                            downloadTaskPreWaybill(dispatchTaskPosition + 1);
                        }
                        return;
                    }
                    List<String> waybillNoList = preWaybillResp.getWaybillNoList();//预配载运单号
                    if (waybillNoList != null && !waybillNoList.isEmpty()) {
                        for (String waybillNo : waybillNoList) {
                            // Used as a set keyed by waybill number, so a waybill that appears in
                            // several plans is stored only once.
                            mTaskPreLoadingWaybillMap.put(waybillNo, waybillNo);
                        }
                    }
                    if (dispatchTaskPosition + 1 == dispatchPlanSize) {
                        downloadDispatchWaybill(0);
                    } else {
                        downloadTaskPreWaybill(dispatchTaskPosition + 1);
                    }

                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadPreWaybill 装车调度单中预配载运单信息下载，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });
    }

    /**
     * Downloads and saves the waybills of each plan in order. After the last plan it starts the
     * sub-waybill download from plan 0.
     */
    private void downloadDispatchWaybill(int dispatchTaskPosition) {
        String requestJson;
        TaskDispatchPlan dispatchPlan;
        try {
            dispatchPlan = mDispatchTaskList.get(dispatchTaskPosition);
            //通过调度单号获取对应运单
            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            dispatchReq.setCurrentOrgCode(mOrgCode);
            dispatchReq.setDispatchNo(dispatchPlan.getDispatchNo());
            dispatchReq.setSearchSubWaybill(false);
            requestJson = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybill 装车调度单中运单信息下载异常：%s", e.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.queryLoadTaskDispatchWaybill, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                downloadError();
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    ResponseBaseEntity<TaskLoadDispatchWaybill> baseEntity = GsonUtils.fromJson(resultJson, mTaskLoadDispatchWaybillType);
                    if (baseEntity.isSuccess()) {
                        TaskLoadDispatchWaybill dispatchReq = baseEntity.getResult();
                        // Saved before advancing, so every earlier plan is already stored if a
                        // later request fails.
                        saveDispatchWaybill(dispatchReq, dispatchPlan);
                        int dispatchPlanSize = mDispatchTaskList.size();
                        if (dispatchTaskPosition + 1 == dispatchPlanSize) {
                            downloadDispatchWaybillSub(0, 1, 500);
                        } else {
                            downloadDispatchWaybill(dispatchTaskPosition + 1);
                        }
                    } else {
                        hideProgressDialog();
                        String errMsg = baseEntity.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = resultJson;
                        }
                        // Session-expiry messages show the re-login dialog instead of calling
                        // downloadError(), and the chain stops here.
                        if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("获取登录信息为空") || errMsg.contains("无效的访问令牌") || errMsg.contains("当前登录信息已过期"))) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), LoadTaskScanActivity.this, 10001);
                        } else {
                            soundToastError(errMsg);
                            downloadError();
                        }
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybill 装车调度单中运单信息下载，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });

    }


    //物料
    private List<MaterialSupplies> mScanMaterialInfoList;
    private LoadTaskMaterialAdapter mMaterialAdapter;
    private Map<String, MaterialSupplies> mMaterialDetailsMap;


    /**
     * This list's order sets the download order; every plan in it also receives each scanned
     * material.
     */
    private List<TaskDispatchPlan> mDispatchTaskList;//调度列表
    private Map<String, TaskDispatchPlan> mDispatchTaskMap;//调度map
    /**
     * Key and value are both the waybill number; only key lookup matters.
     */
    private Map<String, String> mTaskPreLoadingWaybillMap;//预载调度map
    /**
     * One entry per waybill number; these instances hold the live scan and stock counters.
     */
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;
    private List<ScanEmployee> mScanStevedoreList;
    private boolean isSelfPickupTask;//是否是自提任务
    /**
     * The type token is kept as a field so Gson can read the generic response type despite
     * erasure.
     */
    private TypeToken<ResponseBaseEntity<TaskLoadDispatchWaybill>> mTaskLoadDispatchWaybillType;
    private TypeToken<ResponseBaseEntity<TaskLoadScanSubmitResult>> mScanSubmitType;


}
