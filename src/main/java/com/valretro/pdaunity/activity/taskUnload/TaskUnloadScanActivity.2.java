package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TransportStatus;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Unload scan screen. Each scan is sorted into tray, material, sub-waybill or return waybill,
 * checked for duplicates, and then resolved through local data or the server to the waybill's
 * prior station. A scan that passes goes on to the container query.
 */
public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {
    private int mScanType;

    /**
     * 下一站车辆派车信息
     */
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;
    /**
     * 派车单list
     */
    private List<TaskDispatchPlan> mDispatchListInfo;
    /**
     * 本地卸车所有已扫描的运单号
     */
    private List<String> mUnloadWaybillHewbList;
    /**
     * 派车单与派车单对应的下一站关系
     */
    private Map<String, TaskDispatchPlan> mTaskDispatchPlanMap;
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType;

    private void tackPicture(int type) {
        Intent intent = new Intent(this, TaskPictureActivity.class);
        // The cast throws if the runtime list class is not Serializable.
        intent.putExtra("planInfo", (Serializable) mDispatchListInfo);
        intent.putExtra("source", type);
        startActivity(intent);
    }

    /**
     * 返回
     */
    private void checkBack() {
        isScan = false;
        // Scanning stays off while the exit dialog is shown. 10007 identifies this dialog's
        // result.
        CustomDialog.showDialogDiyTwoMessage("是否确认退出卸车扫描", getString(R.string.confirm), getString(R.string.cancel), this, 10007);
    }

    private void backFinish() {
        finish();
    }

    @Override
    protected void onScan(String scanData) {
        Log.i(String.format("%s扫描状态：%b 扫描数据：%s", TAG, isScan, scanData));
        // Scanning is blocked while this scan is handled. Each path that ends without another
        // query sets isScan back to true.
        isScan = false;
        // scanData is kept raw because later steps compare it with package task numbers. Only
        // sub-waybill scans are decrypted before lookup.
        boolean subBill = RegexTool.isSonBill(scanData, this);
        boolean backBill = RegexTool.isBackBill(scanData, this);
        boolean trayNo = RegexTool.isTray(scanData);
        boolean materialNo = RegexTool.isMaterial(scanData);
        //运单 托盘 物资
        if (subBill || backBill || trayNo || materialNo) {
            // Tray is tested before material, so a code matching both patterns is handled as a
            // tray.
            if (trayNo) {
                String mainTrayNo = RegexTool.trayNo(scanData);
                if (checkMaterialScan(mainTrayNo)) {
                    //校验是否是托盘或者物资，有其他处理方式
                    if (RegexTool.isCycleMaterials(mainTrayNo)) {
                        isScan = true;
                        soundToastError(String.format("%s 物资已扫描", mainTrayNo));
                    } else {
                        trayScanWaybill(mainTrayNo);
                    }
                } else {
                    //标通码、物资码
                    queryTrayInfo(mainTrayNo, scanData, null, true);
                }
            } else if (materialNo) {
                //查询物资对应的运单信息
                scanMaterial(scanData, null, scanData);
            } else {
                //运单信息
                checkScanWaybillData(subBill ? VerifyBarCodeUtils.getScanNoDecrypt(scanData) : scanData, scanData, subBill);
            }
        } else {
            isScan = true;
            soundToastError("请扫描正确的子单号或物资编码");
        }
    }

    /**
     * 校验物资是否被扫描，未被扫描，请求物资获取运单数据
     */
    private void scanMaterial(String materialNo, String packageTaskNo, String scanData) {
        // packageTaskNo is only used to name the package in the duplicate message. It is empty
        // when a material code was scanned directly.
        if (checkMaterialScan(materialNo)) {
            isScan = true;
            if (TextUtils.isEmpty(packageTaskNo)) {
                soundToastError(String.format("%s 物资已扫描", materialNo));
            } else {
                soundToastError(String.format("%s对应的物资%s已扫描", packageTaskNo, materialNo));
            }
        } else {
            queryMaterialInfo(materialNo, false, scanData);
        }
    }

    private void checkScanWaybillData(String sub_waybillNo, String scanData, boolean isSubWaybill) {
        //本次卸车已扫描
        if (mUnloadWaybillHewbList.contains(sub_waybillNo)) {
            soundToastError(String.format("%s 此单已扫描，请勿重复扫描", sub_waybillNo));
            isScan = true;
        } else {
            TaskDispatchHewb sub = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, sub_waybillNo);
            //已扫描运单
            if (sub != null && sub.getScanState(mScanType) == 1) {
                soundToastError(String.format("%s此单已扫描，请勿重复扫描", sub_waybillNo));
                isScan = true;
            } else {
                String waybillNo = sub_waybillNo;
                // For a sub-waybill, the stored record's waybill number is used first. If there is
                // no record or it is empty, the number is derived from the sub-waybill number.
                if (isSubWaybill) {
                    if (sub != null) {//查询运单号
                        waybillNo = sub.getWaybillNo();
                        if (TextUtils.isEmpty(waybillNo)) {
                            waybillNo = VerifyBarCodeUtils.getWaybillNo(sub_waybillNo);
                        }
                    } else {
                        waybillNo = VerifyBarCodeUtils.getWaybillNo(sub_waybillNo);
                    }
                }
                TaskDispatchWaybill waybill = mWaybillNoMap.get(waybillNo);
                //是本站需要卸车的运单
                if (waybill != null && waybill.getScanPiece() > 0) {
                    if (sub != null) {
                        waybill.setDispatchNo(sub.getDispatchNo());
                        waybill.setPackageSubWaybillNo(sub.getSubWaybillNo());
                        waybill.setMaterialNo(sub.getMaterialNo());
                        waybill.setPackageTaskNo(sub.getPackageTaskNo());
                    } else {//多余件
                        waybill.setDispatchNo("");
                        waybill.setMaterialNo("");
                        waybill.setPackageTaskNo("");
                        waybill.setPackageSubWaybillNo("");
                    }
                    queryWaybillSubPrevious(sub_waybillNo, scanData, waybill, isSubWaybill);
                } else {
                    //漏扫
                    if (BusinessArrayList.mUnloadProblemWaybillList.contains(waybillNo)) {
                        isScan = true;
                        soundToastError(String.format("%s运单已删除，请确认运单信息", waybillNo));
                    } else {
                        queryWaybillAndRouteInfo(isSubWaybill, sub_waybillNo, scanData);
                    }
                }
            }
        }
    }

    /**
     * 查询本地没有的运单信息
     */
    private void queryWaybillAndRouteInfo(boolean isSubWaybill, String sub_waybillNo, String scanData) {
        String jsonData;
        try {
            //弹出查询进度框
            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
            taskWaybillReq.setCurrentOrgCode(mOrgCode);
            taskWaybillReq.setEwbNo(sub_waybillNo);
            taskWaybillReq.setShowStock(false);
            taskWaybillReq.setWaybillExistCheckFlag(false);
            jsonData = JsonUtils.toJson(taskWaybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行查询运单信息%s 异常:%s", sub_waybillNo, e.toString()));
            return;
        }
        //查询接口
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillAndRouteInfo, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TaskDispatchWaybill> taskDispatchWaybillResp = GsonUtils.fromJson(response, mTaskDispatchWaybillType);
                    if (taskDispatchWaybillResp.isSuccess()) {
                        TaskDispatchWaybill info = taskDispatchWaybillResp.getResult();
                        if (info != null) {
                            // A cancelled waybill leaves this flow and opens the problem-shipment
                            // handling instead.
                            if (TransportStatus.TRANSPORT_STATUS_AL_CANCEL.getCode().equals(info.getTransportStatus())) {
                                //已删除
                                isScan = true;
                                starTaskUnloadProblemShipment(info);
                            } else {
                                //按查询结果区分运单、子单、物资
                                String waybillNo = info.getWaybillNo();
                                String materialNo = info.getMaterialNo();
                                String packageTaskNo = info.getPackageTaskNo();
                                if (!TextUtils.isEmpty(waybillNo)) {
                                    String queryPriorOrgNo_sub = sub_waybillNo;
                                    String subWaybillNo = info.getPackageSubWaybillNo();
                                    // A scan equal to the package task number means a package
                                    // label was scanned. Its sub-waybill becomes the number used
                                    // for the duplicate check and the prior-station query.
                                    if (scanData.equals(packageTaskNo) && !TextUtils.isEmpty(subWaybillNo)) {
                                        queryPriorOrgNo_sub = subWaybillNo;
                                        //判断该子单是否已经扫描
                                        TaskDispatchHewb sub = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, subWaybillNo);
                                        //已扫描运单
                                        if (sub != null && sub.getScanState(mScanType) == 1) {
                                            soundToastError(String.format("%s中%s子单已扫描，请勿重复扫描", scanData, subWaybillNo));
                                            isScan = true;
                                            return;
                                        }
                                    }
                                    queryWaybillSubPrevious(queryPriorOrgNo_sub, scanData, info, isSubWaybill);
                                } else if (!TextUtils.isEmpty(materialNo)) {
                                    //按物资继续处理
                                    scanMaterial(materialNo, info.getPackageTaskNo(), scanData);
                                } else {
                                    soundToastError(String.format("未获取到%s对应的运单信息", sub_waybillNo));
                                    isScan = true;
                                }
                            }
                        } else {
                            soundToastError("未获取到运单信息");
                            isScan = true;
                        }
                    } else {
                        String msg = taskDispatchWaybillResp.getMsg();
                        // An empty server message falls back to showing the raw response body.
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 进行查询运单信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 根据运单查询运单上一站信息
     */
    private void queryWaybillSubPrevious(String sub_waybillNo, String scanData, TaskDispatchWaybill info, boolean isSubWaybill) {
        String jsonData;
        try {
            if (isSubWaybill) {
                String waybillProductTypeCode = info.getProductTypeCode();
                String waybillNo = info.getWaybillNo();
                //冷链、JXB产品运单不校验子单规则
                if (!waybillNo.equals(sub_waybillNo) && !ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(waybillProductTypeCode) && !ProductType.PRODUCT_TYPE_JXB.getCode().equals(waybillProductTypeCode)) {
                    if (!RegexTool.validateSubWaybill(waybillNo, info.getTotalPiece(), sub_waybillNo)) {
                        soundToastError("请扫描符合规则的子单号");
                        isScan = true;
                        return;
                    }
                }
            }
            // Scanning stays blocked while the prior-station request is running. Every failure
            // path below sets isScan back to true.
            isScan = false;
            //弹出查询进度框
            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
            taskWaybillReq.setCurrentOrgCode(mOrgCode);
            //扫描的是包装任务号
            if (scanData.equals(info.getPackageTaskNo())) {
                String subWaybillNo = info.getPackageSubWaybillNo();
                if (TextUtils.isEmpty(subWaybillNo)) {
                    taskWaybillReq.setSubEwbNo(sub_waybillNo);
                    info.setSubWaybillNo(sub_waybillNo);
                } else {
                    taskWaybillReq.setSubEwbNo(subWaybillNo);
                    info.setSubWaybillNo(subWaybillNo);
                }
            } else {
                taskWaybillReq.setSubEwbNo(sub_waybillNo);
                info.setSubWaybillNo(sub_waybillNo);
            }
            taskWaybillReq.setShowEwbInfo(false);
            String dispatchNo = info.getDispatchNo();
            // The dispatch number is a real dispatch, or "" for an extra piece, or whatever the
            // server returned. If no plan matches, the whole next-stop car line list is sent in
            // place of one plan's front/next org list.
            TaskDispatchPlan dispatchPlan = mTaskDispatchPlanMap.get(dispatchNo);
            if (dispatchPlan != null) {
                taskWaybillReq.setFrontNextOrgList(dispatchPlan.getFrontNextOrgList());
            } else {
                taskWaybillReq.setDispatchList(mTaskDispatchCarLineList);
            }
            jsonData = JsonUtils.toJson(taskWaybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity 进行查询子单%s上一站信息异常:%s", sub_waybillNo, e.toString()));
            return;
        }
        //查询接口
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillSubPreviousStation, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();

                    ResponseBaseEntity<TaskDispatchWaybill> taskDispatchWaybillResp = GsonUtils.fromJson(response, mTaskDispatchWaybillType);
                    if (taskDispatchWaybillResp.isSuccess()) {
                        TaskDispatchWaybill res = taskDispatchWaybillResp.getResult();
                        if (res != null) {
                            String priorOrgName = res.getPriorOrgName();
                            String priorOrgCode = res.getPriorOrgCode();
                            // The station counts as found only when both the prior org code and
                            // the name are present.
                            if (!TextUtils.isEmpty(priorOrgCode) && !TextUtils.isEmpty(priorOrgName)) {
                                //优先使用本地已有的运单数据
                                String waybillNo = info.getWaybillNo();
                                TaskDispatchWaybill taskDispatchWaybill = info;
                                // Local map entries are updated in place so their changes stay in
                                // the list this screen already holds. Package task and material
                                // numbers are copied from the query result. When info itself came
                                // from the map, this is the same object.
                                if (mWaybillNoMap.containsKey(waybillNo)) {
                                    taskDispatchWaybill = mWaybillNoMap.get(waybillNo);
                                    if (taskDispatchWaybill != null) {
                                        taskDispatchWaybill.setPackageTaskNo(info.getPackageTaskNo());
                                        taskDispatchWaybill.setMaterialNo(info.getMaterialNo());
                                    }
                                }
                                if (taskDispatchWaybill != null) {
                                    taskDispatchWaybill.setHewbPriorOrgCode(priorOrgCode);
                                    taskDispatchWaybill.setHewbPriorOrgName(priorOrgName);
                                }
                                //使用本条码对应的子单号
                                String subWaybillNo = info.getSubWaybillNo();
                                //获取容器信息
                                queryTrayInfo(subWaybillNo, scanData, taskDispatchWaybill, false);
                            } else {
                                //信息异常
                                soundToastError(String.format("%s暂未查询到上一站信息", sub_waybillNo));
                                isScan = true;
                            }
                        } else {
                            //信息异常
                            soundToastError(String.format("%s暂未查询到上一站信息", sub_waybillNo));
                            isScan = true;
                        }
                    } else {
                        String msg = taskDispatchWaybillResp.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 进行查询运单信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }
}
