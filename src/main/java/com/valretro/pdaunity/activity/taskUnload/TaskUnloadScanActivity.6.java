package com.valretro.pdaunity.activity.taskUnload;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskUnload.adapter.UnloadTaskMaterialAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchScanReq;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Unload scanning screen. Each scan is posted to the server. On success it is stored locally
 * against the matching unload plan, and the waybill, material and temperature views are refreshed.
 */
public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {

    private TextView mScanPieceCountTv, mSendPieceCountTv, mScanWeightTv, mScanVolTv;
    private Button mScanWaybillPieceBtn, mScanMaterialPieceBtn;

    private String mPreTemperatureRangeCode;

    private UnloadTaskMaterialAdapter mMaterialAdapter;

    private List<TaskDispatchPlan> mDispatchListInfo; //卸车计划
    private List<TaskDispatchWaybill> mUnloadWaybillScanList;    //记录本次扫描运单
    private List<String> mUnloadWaybillHewbList;    //记录本次扫描HEWB
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;    //key:运单号，value：运单
    private Map<String, TaskDispatchPlan> mTaskDispatchPlanMap;  //key:车次号 value:卸车计划
    /**
     * Marked volatile so writes from other threads are seen on read.
     */
    private volatile Map<String, TaskDispatchPlan> mSubWaybillDispatchMap;  //key:分运单号 value:卸车计划

    private TypeToken<ResponseBaseEntity<PacketBagModel>> mPacketBagModelType;

    private List<ScanEmployee> mScanStevedoreList;    //卸车人员信息
    private List<MaterialSupplies> mScanMaterialInfoList;    //物资扫描数据集合


    /**
     * 刷新扫描件数、交接件数、重量和体积
     */
    private void refreshWeightVol() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the activity is closing, scanning is re-enabled and the views are left
                // untouched.
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }
                int waybillCount = 0;
                int waybillPieceCount = 0;

                int scanCount = 0;
                int scanPieceCount = 0;

                double weight = 0;
                double vol = 0;

                for (TaskDispatchWaybill waybill : mUnloadWaybillScanList) {
                    int currentScanPiece = waybill.getScanPiece();
                    int currentUnLoadPiece = waybill.getUnloadingHandoverPiece();
                    if (currentScanPiece > 0) {
                        scanPieceCount += waybill.getScanPiece();
                        scanCount += 1;
                        // maxPiece is at least currentScanPiece, which is above zero here, so the
                        // divisions below never divide by zero. Example: weight "30", total 10,
                        // handover 12, scanned 3 gives maxPiece 12, 2.5 per piece and 7.5 added.
                        int maxPiece = Math.max(
                                Math.max(waybill.getTotalPiece(), currentUnLoadPiece),
                                currentScanPiece);
                        double singleWeight = 0;
                        double singleVol = 0;
                        // If one value fails to parse, it stays 0 while the other keeps its value,
                        // and the waybill still counts as scanned.
                        try {
                            String strSingleWeight = waybill.getWeight();
                            if (!TextUtils.isEmpty(strSingleWeight)) {
                                singleWeight = Double.parseDouble(strSingleWeight) / maxPiece;
                            }
                            String strSingleVol = waybill.getVolume();
                            if (!TextUtils.isEmpty(strSingleVol)) {
                                singleVol = Double.parseDouble(strSingleVol) / maxPiece;
                            }
                        } catch (Exception e) {
                            Log.e(String.format("refreshWeightVol 计算体积重量异常：%s", e.toString()));
                        }
                        weight += currentScanPiece * singleWeight;
                        vol += currentScanPiece * singleVol;
                    }
                    // Handover counts are independent of scanning. A waybill with handover pieces
                    // counts even if unscanned.
                    if (currentUnLoadPiece > 0) {
                        waybillPieceCount += waybill.getUnloadingHandoverPiece();
                        waybillCount += 1;
                    }
                }

                // 已扫运单/已扫件数
                mScanPieceCountTv.setText(String.format("%d/%d", scanCount, scanPieceCount));
                // 交接运单/交接件数
                mSendPieceCountTv.setText(String.format("%d/%d", waybillCount, waybillPieceCount));

                //重量,体积
                mScanWeightTv.setText(StringUtils.getBigDecimal(weight, 2));
                // Weight is shown to 2 decimals, volume to 4.
                mScanVolTv.setText(StringUtils.getBigDecimal(vol, 4));

                //运单按钮文字刷新
                int totalSize = mUnloadWaybillScanList.size();
                // The total counts every waybill in the list, scanned or not.
                mScanWaybillPieceBtn.setText(String.format("运单(%d/%d)", scanCount, totalSize));

            }
        });
    }

    private void showMaterialColorSort(List<MaterialSupplies> value, boolean isInsertFront) {


        List<MaterialSupplies> notArriveList = new LinkedList<>();
        List<MaterialSupplies> notFinishedList = new LinkedList<>();
        List<MaterialSupplies> finishedList = new LinkedList<>();

        for (MaterialSupplies supplies : value) {
            // An arrive count of 0 means not arrived, whatever the send count is.
            if (supplies.getArriveScanPiece() == 0) {
                //  未到达物资
                if (isInsertFront) {
                    notArriveList.add(0, supplies);
                } else {
                    notArriveList.add(supplies);
                }
            } else {
                //  到达数不为0，已到达物资
                if (supplies.getSendScanPiece() == 0) {
                    //  已送达数为0
                    //  未完成物资
                    if (isInsertFront) {
                        notFinishedList.add(0, supplies);
                    } else {
                        notFinishedList.add(supplies);
                    }
                } else {
                    //  已完成物资
                    if (isInsertFront) {
                        finishedList.add(0, supplies);
                    } else {
                        finishedList.add(supplies);
                    }
                }
            }
        }
        // Display order is arrived-but-not-sent first, then not arrived, then finished. With
        // isInsertFront, each group is in reverse input order.
        mScanMaterialInfoList.clear();
        mScanMaterialInfoList.addAll(notFinishedList);
        mScanMaterialInfoList.addAll(notArriveList);
        mScanMaterialInfoList.addAll(finishedList);

        mMaterialAdapter.notifyDataSetChanged();
    }

    /**
     * 实时更新物资件数数据
     */
    private void refreshMaterialWeightVol() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the activity is closing, scanning is re-enabled and the views are left
                // untouched.
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }
                int totalPiece = 0;
                for (MaterialSupplies supplies : mScanMaterialInfoList) {
                    // Only entries with scanState 1 count as scanned. The total counts every
                    // listed material.
                    if (supplies.getScanState() == 1) totalPiece++;
                }
                int totalSize = mScanMaterialInfoList.size();
                mScanMaterialPieceBtn.setText(String.format("物资(%d/%d)", totalPiece, totalSize));
            }
        });

    }

    /**
     * Removes the plan's rows from all four tables: plan, waybill, sub-waybill and material.
     */
    private void clearHistoryData(TaskDispatchPlan plan) {
        PdaTaskDispatchPlanDB.deleteTaskDispatchPlan(plan);  // 计划表
        PdaTaskDispatchPlanWaybillDB.deleteTaskDispatchPlanWaybill(plan);  // 运单表
        PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybill(plan);  // 分运单表
        PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(plan);      // 物资表
    }

    /**
     * 解析上一站信息
     *
     * @param subWaybillNo 分运单
     * @return 对应的卸车计划
     */
    private TaskDispatchPlan getTaskDispatchPlanByPreviousStation(TaskDispatchWaybill data, String subWaybillNo) {
        // 先从分运单缓存中查找
        TaskDispatchPlan plan = mSubWaybillDispatchMap.get(subWaybillNo);
        if (plan != null) return plan;

        String dispatchNo = data.getDispatchNo();
        if (mTaskDispatchPlanMap.containsKey(dispatchNo)) {
            TaskDispatchPlan dispatchPlan = mTaskDispatchPlanMap.get(dispatchNo);
            if (dispatchPlan != null) return dispatchPlan;
        }
        //      （1）优先根据分运单hewb上一站进行解析
        String hewbPriorOrgCode = data.getHewbPriorOrgCode();
        if (!TextUtils.isEmpty(hewbPriorOrgCode)) {
            TaskDispatchPlan dispatchPlan = getDispatchPlan(hewbPriorOrgCode);
            if (dispatchPlan != null) return dispatchPlan;
        }

        //      （2）再根据运单上一站进行解析
        String priorOrgCode = data.getPriorOrgCode();
        if (!TextUtils.isEmpty(priorOrgCode)) {
            TaskDispatchPlan dispatchPlan = getDispatchPlan(priorOrgCode);
            if (dispatchPlan != null) return dispatchPlan;
        }
        // Last fallback. mDispatchListInfo must not be empty, or get(0) throws. In the upload path
        // that is caught as a request error.
        return mDispatchListInfo.get(0);
    }

    /**
     * 根据上一站，解析对应计划
     *
     * @param orgCode 上一站CODE
     * @return 卸车计划
     */
    private TaskDispatchPlan getDispatchPlan(String orgCode) {
        for (TaskDispatchPlan plan : mDispatchListInfo) {
            if (plan != null && plan.getFrontNextOrgList() != null && plan.getFrontNextOrgList().size() != 0) {
                for (TaskFrontNextOrg org : plan.getFrontNextOrgList()) {
                    // orgCode is non-empty here because both callers check it first.
                    if (org != null && orgCode.equals(org.getOrgCode())) {
                        return plan;
                    }
                }
            }
        }
        return null;
    }

    private void uploadScanLoadWaybill(String data, String scanData, TaskDispatchWaybill dispatchWaybill) {
        // While isScan is false, further scans are blocked. Every exit path below sets it back to
        // true, except the temperature-change dialog path, which leaves it false.
        isScan = false;
        TaskDispatchPlan dispatchPlan;
        String json;
        // The request is built inside the try, so any failure here (an empty plan list, a null
        // plan) resets isScan and shows a toast instead of sending.
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            TaskDispatchScanReq req = new TaskDispatchScanReq();
            req.setEwbNo(data);
            req.setMaterialNo(dispatchWaybill.getMaterialNo());
            req.setPackageTaskNo(dispatchWaybill.getPackageTaskNo());

            //优先根据分运单解析卸车计划，再根据运单解析卸车计划
            dispatchPlan = getTaskDispatchPlanByPreviousStation(dispatchWaybill, data);
            req.setCarLine(dispatchPlan.getLineName());
            req.setDispatchNo(dispatchPlan.getDispatchNo());
            req.setBalconyNo(dispatchPlan.getPlatformNo());
            req.setLicensePlate(dispatchPlan.getLicensePlate());

            req.setCurrentOrgCode(mOrgCode);
            req.setCurrentOrgName(mOrgName);

            req.setNextOrgCode(dispatchWaybill.getNextOrgCode());
            req.setNextOrgName(dispatchWaybill.getNextOrgName());

            req.setPriorOrgCode(dispatchWaybill.getHewbPriorOrgCode());
            req.setPriorOrgName(dispatchWaybill.getHewbPriorOrgName());

            req.setScanOperatorName(mLoginName);
            req.setScanOperatorNo(mLoginCode);
            req.setScanEquipment(mMobileSN);

            req.setProductTypeCode(dispatchWaybill.getProductTypeCode());
            req.setProductTypeName(dispatchWaybill.getProductTypeName());

            req.setTemperatureRangeCode(dispatchWaybill.getTemperatureRangeCode());
            req.setTemperatureRangeName(dispatchWaybill.getTemperatureRangeName());

            req.setMainEwbNo(dispatchWaybill.getWaybillNo());
            req.setScanTime(SystemClockUtils.getInstance().getServerTime());
            req.setLoaderList(mScanStevedoreList);
            req.setScanData(scanData);

            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            soundToastError("数据请求异常，请重试");
            hideProgressDialog();
            Log.e(String.format("TaskUnloadScanActivity  扫描数据组装，失败:%s", e.getMessage()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadScanWaybill, json, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity responseBaseEntity = GsonUtils.fromJson(response, mPacketBagModelType);
                    if (responseBaseEntity.isSuccess()) {
                        String packageNo = dispatchWaybill.getPackageTaskNo();
                        // When the scanned data is the package task number, that number is
                        // recorded instead of the sub-waybill number.
                        if (!TextUtils.isEmpty(packageNo) && scanData.equals(packageNo)) {
                            //  扫描的是包裹任务号时记录包裹任务号
                            mUnloadWaybillHewbList.add(packageNo);
                        } else {
                            //  将分运单存储
                            mUnloadWaybillHewbList.add(data);
                        }

                        TaskDispatchHewb hewb = new TaskDispatchHewb();
                        hewb.setTrayNum("");
                        hewb.setScanStatus(1);
                        hewb.setScanData(scanData);
                        hewb.setSubWaybillNo(data);
                        hewb.setFrontOrgName(dispatchWaybill.getHewbPriorOrgName());
                        hewb.setFrontOrgCode(dispatchWaybill.getHewbPriorOrgCode());
                        hewb.setPackageTaskNo(dispatchWaybill.getPackageTaskNo());
                        hewb.setMaterialNo(dispatchWaybill.getMaterialNo());
                        //  更新或存储分运单
                        TaskDispatchHewb handHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(dispatchPlan, data);
                        if (handHewb != null) {
                            PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(dispatchPlan, hewb, 1);
                        } else {
                            // A sub-waybill not yet stored is inserted with status 2. This
                            // replaces the 1 set above. An existing row is updated with 1.
                            hewb.setScanStatus(2);
                            PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(dispatchPlan, dispatchWaybill, hewb);
                        }
                        //  更新/存储运单
                        String waybillNo = dispatchWaybill.getWaybillNo();
                        // The waybill is saved only when no plan in mDispatchListInfo holds it.
                        // Its prior station is overwritten with the HEWB prior station first.
                        if (PdaTaskDispatchPlanWaybillDB.queryDispatchWaybillByDispatchList(mDispatchListInfo, waybillNo) == null) {
                            // 更新上一站
                            dispatchWaybill.setPriorOrgName(dispatchWaybill.getHewbPriorOrgName());
                            // 更新上一站CODE
                            dispatchWaybill.setPriorOrgCode(dispatchWaybill.getHewbPriorOrgCode());
                            PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(dispatchPlan, dispatchWaybill);
                        }
                        //  缓存运单并累加扫描件数
                        if (!mWaybillNoMap.containsKey(waybillNo)) {
                            mWaybillNoMap.put(waybillNo, dispatchWaybill);
                        }
                        TaskDispatchWaybill waybill = mWaybillNoMap.get(waybillNo);
                        if (waybill == null) {
                            waybill = dispatchWaybill;
                        }
                        int scanPiece = dispatchWaybill.getScanPiece() + 1;
                        waybill.setScanPiece(scanPiece);

                        //  记录温层用于比较
                        String oldTemperatureRangeCode = mPreTemperatureRangeCode;
                        String newTemperatureRangeCode = dispatchWaybill.getTemperatureRangeCode();

                        //  更新界面
                        refreshRecyclerView(waybill);

                        isScan = true;

                        //  ==========================物资逻辑开始=================================
                        if (!TextUtils.isEmpty(packageNo) && !TextUtils.isEmpty(dispatchWaybill.getMaterialNo())) {
                            MaterialSupplies supplies = new MaterialSupplies();
                            supplies.setScanState(1);
                            supplies.setArriveScanPiece(1);
                            String materialNo = dispatchWaybill.getMaterialNo();
                            supplies.setMaterialNo(materialNo);
                            // The material type code is the first two characters. A material
                            // number shorter than 2 throws. The outer catch then shows an error
                            // even though the server already accepted the scan.
                            String typeCode = materialNo.substring(0, 2);
                            MaterialDict material = PdaMaterialTypeDB.queryMaterialTypeByCode(typeCode);
                            if (material != null) {
                                supplies.setTypeCode(material.getCode());
                                supplies.setTypeName(material.getName());
                            }

                            List<MaterialSupplies> scans = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, materialNo);
                            // A new material is saved under the resolved plan. Existing ones are
                            // updated across all plans with the current org code.
                            if (scans == null || scans.isEmpty()) {
                                //  存储物资数据
                                PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchPlan, supplies);
                            } else {
                                //  更新物资到达数据
                                PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(scans, mOrgCode, 1);
                            }
                            //  更新页面
                            refreshMaterialRecyclerView(supplies);
                        }

                        //  ==========================物资逻辑结束=================================

                        //  满足 isBackBill 时不做温层校验和拦截提示
                        if (RegexTool.isBackBill(waybillNo, TaskUnloadScanActivity.this)) {
                            return;
                        }
                        //  温层变化校验
                        if (!TextUtils.isEmpty(oldTemperatureRangeCode)) {
                            // When an old code exists, newTemperatureRangeCode must not be null,
                            // or equals throws into the outer catch.
                            if (!newTemperatureRangeCode.equals(oldTemperatureRangeCode)) {
                                //  温层不相同的情况下，如果非纯常，纯冷
                                if (!((BusinessArrayList.levelypeIdsChang.contains(oldTemperatureRangeCode)
                                        || BusinessArrayList.levelypeIdsCang.contains(oldTemperatureRangeCode))
                                        && (BusinessArrayList.levelypeIdsChang.contains(newTemperatureRangeCode)
                                        || BusinessArrayList.levelypeIdsCang.contains(newTemperatureRangeCode)))) {
                                    isScan = false;
                                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                    CustomDialog.showDialogDiyMessage("温层发生变化",
                                            getString(R.string.rational_btn),
                                            TaskUnloadScanActivity.this, 10008, waybill);
                                    return;
                                }
                            }
                        }

                        //  异常拦截提示
                        interceptAlert(waybill);
                    } else {
                        isScan = true;
                        String message = responseBaseEntity.getMsg();
                        // An empty server message falls back to the raw response text.
                        if (message == null || message.length() == 0) {
                            message = response;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("TaskUnloadScanActivity  扫描数据进行提交，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });

    }


}
