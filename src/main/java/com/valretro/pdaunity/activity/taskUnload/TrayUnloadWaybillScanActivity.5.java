package com.valretro.pdaunity.activity.taskUnload;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TransportStatus;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.List;
import java.util.Map;

/**
 * 卸车任务扫描界面
 */
public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {

    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType;
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;
    private List<TaskDispatchPlan> mDispatchInfoList;
    private Map<String, TaskDispatchPlan> mTaskDispatchMap;
    private Map<String, TaskTrayWaybill> mScanTrayWaybillMap;
    private volatile List<String> mTrayWaybillSubList;


    /**
     * 查询运单信息以及路由
     */
    private void queryWaybillAndRouteInfo(String waybillNo, String scanData) {

        String params;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq waybillReq = new TaskWaybillReq();
            waybillReq.setCurrentOrgCode(mOrgCode);
            waybillReq.setEwbNo(waybillNo);
            waybillReq.setShowStock(false);
            //是否需要运单存在校验
            waybillReq.setWaybillExistCheckFlag(false);
            // Any failure while building the request is handled here, before the network call.
            // This closes the progress dialog and unblocks scanning.
            params = JsonUtils.toJson(waybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询运单信息%s 异常:%s",
                    waybillNo, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        // The call is asynchronous. Every callback path that does not open a dialog must set
        // isScan back to true, or scanning stays blocked.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillAndRouteInfo, params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonPacket) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TaskDispatchWaybill> waybillEntity = GsonUtils.<ResponseBaseEntity<TaskDispatchWaybill>>fromJson(jsonPacket,
                            mTaskDispatchWaybillType);
                    if (waybillEntity.isSuccess()) {
                        TaskDispatchWaybill taskDispatchWaybill = waybillEntity.getResult();
                        if (taskDispatchWaybill != null) {
                            String ewbNoOfWaybill = taskDispatchWaybill.getWaybillNo();
                            String packageTaskNoOfWaybill = taskDispatchWaybill.getPackageTaskNo();
                            String materialNoOfWaybill = taskDispatchWaybill.getMaterialNo();
                            //运单不存在，任务编码存在
                            if (TextUtils.isEmpty(ewbNoOfWaybill) && !TextUtils.isEmpty(packageTaskNoOfWaybill)) {
                                if (scanData.equals(packageTaskNoOfWaybill)) {
                                    soundError();
                                    CustomDialog.showDialogDiyMessage(String.format("请在卸车任务扫描%s，%s物资不允许集托", waybillNo, materialNoOfWaybill),
                                            getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, 10010);
                                    return;
                                }
                            }
                        }

                        // A null result also lands here. Both the next org code and the next org
                        // name are required before any tray work.
                        if (taskDispatchWaybill == null || TextUtils.isEmpty(taskDispatchWaybill.getNextOrgCode())
                                || TextUtils.isEmpty(taskDispatchWaybill.getNextOrgName())) {
                            soundError();
                            CustomDialog.showDialogDiyMessage(String.format("%s 未获取到下一站路由信息，请重新扫描", waybillNo),
                                    getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, 10010);
                            return;
                        }


                        //运单已取消
                        if (TransportStatus.TRANSPORT_STATUS_AL_CANCEL.getCode()
                                .equals(taskDispatchWaybill.getTransportStatus())) {
                            isScan = true;
                            starTaskUnloadProblemShipment(taskDispatchWaybill);
                            return;
                        }

                        String ewbNo = taskDispatchWaybill.getWaybillNo();
                        String tag = taskDispatchWaybill.getTag();
                        // Intercepted waybills block scanning. If the tag matches both kinds, the
                        // notice-intercept text wins over the return-intercept text. If it matches
                        // neither, the dialog text is empty.
                        if (RegexTool.isIntercept(tag)) {
                            soundError();
                            isScan = false;
                            String tagMsg = RegexTool.isInterceptReturn(tag) ?
                                    String.format("%s为退件拦截件，不可集货操作", ewbNo) : "";
                            tagMsg = RegexTool.isInterceptNotice(tag) ? String.format("%s为等通知放货拦截件，不可集货操作", ewbNo) : tagMsg;
                            CustomDialog.showDialogDiyMessage(tagMsg, getString(R.string.rational_btn),
                                    TrayUnloadWaybillScanActivity.this, 10010);
                            return;
                        }

                        //检查是不是已经扫描过的运单
                        TaskTrayWaybill taskTrayWaybill = mScanTrayWaybillMap.get(ewbNo);
                        if (taskTrayWaybill == null) { //不是扫描过的运单，新建并复制运单信息
                            taskTrayWaybill = new TaskTrayWaybill();
                            taskDispatchWaybillCopyTaskTrayWaybill(taskDispatchWaybill, taskTrayWaybill);
                        } else { //是扫描过的运单，进行数据信息修改
                            taskTrayWaybill.setNextRouteList(taskDispatchWaybill.getNextRouteList());
                            taskTrayWaybill.setNextOrgType(taskDispatchWaybill.getNextOrgType());
                            taskTrayWaybill.setNextOrgCode(taskDispatchWaybill.getNextOrgCode());
                            taskTrayWaybill.setNextOrgName(taskDispatchWaybill.getNextOrgName());
                            //温层信息更新
                            taskTrayWaybill.setTemperatureRangeName(taskDispatchWaybill.getTemperatureRangeName());
                            taskTrayWaybill.setTemperatureRangeCode(taskDispatchWaybill.getTemperatureRangeCode());
                            taskTrayWaybill.setProductTypeName(taskDispatchWaybill.getProductTypeName());
                            taskTrayWaybill.setProductTypeCode(taskDispatchWaybill.getProductTypeCode());

                            taskTrayWaybill.setTag(taskDispatchWaybill.getTag());
                            taskTrayWaybill.setWeight(taskDispatchWaybill.getWeight());
                            taskTrayWaybill.setVolume(taskDispatchWaybill.getVolume());
                            taskTrayWaybill.setOpenWaybillNumber(taskDispatchWaybill.getTotalPiece());
                            taskTrayWaybill.setPackageTaskNo(taskDispatchWaybill.getPackageTaskNo());
                            taskTrayWaybill.setMaterialNo(taskDispatchWaybill.getMaterialNo());
                        }


                        //更新卸车交接件数和已扫描件子单数量
                        TaskDispatchWaybill taskDispatchWaybillTemp = PdaTaskDispatchPlanWaybillDB.
                                queryDispatchWaybillByDispatchList(mDispatchInfoList, ewbNo);
                        // Handover and scanned counts come from the local tables across all
                        // dispatch plans of the task. If the waybill is not found there, the
                        // counts stay as they were.
                        if (taskDispatchWaybillTemp != null) {
                            taskTrayWaybill.setDeliverNumber(taskDispatchWaybillTemp.getUnloadingHandoverPiece());
                            taskTrayWaybill.setScannedNumber(PdaTaskDispatchPlanWaybillScanDB
                                    .queryWaybillScanByTaskDispatchPlan(mDispatchInfoList, ewbNo));
                        }

                        // The entry is stored before the duplicate sub-number check below, so even
                        // a rejected duplicate package scan leaves the refreshed data in the map.
                        mScanTrayWaybillMap.put(ewbNo, taskTrayWaybill);

                        // The main waybill number is checked by default. When the scan was a
                        // package task code that carries a package sub number, that sub number is
                        // checked instead.
                        String subWaybillCheckNumber = waybillNo;
                        String packageTaskNo = taskDispatchWaybill.getPackageTaskNo();
                        if (!TextUtils.isEmpty(packageTaskNo)) {
                            if (scanData.equals(packageTaskNo)) {
                                String packageSubNo = taskDispatchWaybill.getPackageSubWaybillNo();
                                if (!TextUtils.isEmpty(packageSubNo)) {
                                    // mTrayWaybillSubList holds the sub numbers already taken. A
                                    // package sub number already in it is rejected, so the same
                                    // package cannot be added twice.
                                    if (mTrayWaybillSubList.contains(packageSubNo)) {
                                        soundToastError(String.format("%s中的%s子单已扫描，请勿重复扫描", packageTaskNo, packageSubNo));
                                        isScan = true;
                                        return;
                                    }
                                    subWaybillCheckNumber = packageSubNo;
                                }
                            }
                        }
                        checkWaybill(taskTrayWaybill, subWaybillCheckNumber, scanData);
                        return;
                    }


                    String errMsg = waybillEntity.getMsg();
                    // An empty server message falls back to showing the raw response body.
                    if (errMsg == null || errMsg.length() == 0) {
                        errMsg = jsonPacket;
                    }
                    soundToastError(errMsg);
                    isScan = true;
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询运单信息，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 查询子单上一站信息
     */
    private void queryWaybillSubPrevious(String subNo, String scanData, TaskTrayWaybill taskTrayWaybill) {
        String params;
        try {
            String productTypeCode = taskTrayWaybill.getProductTypeCode();
            String ewbNoOfWaybill = taskTrayWaybill.getWaybillNo();
            String packageTaskNoOfWaybill = taskTrayWaybill.getPackageTaskNo();

            // The sub-number format rule is skipped for package task scans, for a scan equal to
            // the main waybill number, and for cold chain and JXB products. A null waybill number
            // throws here and ends in the generic system error.
            if (!scanData.equals(packageTaskNoOfWaybill) && !ewbNoOfWaybill.equals(subNo) &&
                    !ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(productTypeCode) &&
                    !ProductType.PRODUCT_TYPE_JXB.getCode().equals(productTypeCode) &&
                    !RegexTool.validateSubWaybill(ewbNoOfWaybill, taskTrayWaybill.getOpenWaybillNumber(), subNo)) {
                soundToastError("请扫描符合规则的子单号");
                isScan = true;
                return;
            }

            String packageSubNo = taskTrayWaybill.getPackageSubWaybillNo();
            // A package sub number replaces the scanned one only when the package task number is
            // also present.
            if (!TextUtils.isEmpty(packageTaskNoOfWaybill) && !TextUtils.isEmpty(packageSubNo)) {
                taskTrayWaybill.setSubWaybillNo(packageSubNo);
            } else {
                taskTrayWaybill.setSubWaybillNo(subNo);
            }

            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq waybillReq = new TaskWaybillReq();
            waybillReq.setCurrentOrgCode(mOrgCode);
            waybillReq.setSubEwbNo(taskTrayWaybill.getSubWaybillNo());
            waybillReq.setShowEwbInfo(false);
            String dispatchNo = taskTrayWaybill.getDispatchNo();
            // A known dispatch plan narrows the lookup to its front and next orgs. Otherwise every
            // car line of the task is sent.
            TaskDispatchPlan taskDispatchPlan = mTaskDispatchMap.get(dispatchNo);
            if (taskDispatchPlan != null) {
                waybillReq.setFrontNextOrgList(taskDispatchPlan.getFrontNextOrgList());
            } else {
                waybillReq.setDispatchList(mTaskDispatchCarLineList);
            }
            params = JsonUtils.toJson(waybillReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询子单%s上一站信息异常:%s",
                    subNo, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillSubPreviousStation, params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonPacket) {
                try {
                    hideProgressDialog();
                    // This response is parsed with its own Gson, which reads dates as "yyyy-MM-dd
                    // HH:mm", instead of through GsonUtils.
                    ResponseBaseEntity<TaskDispatchWaybill> waybillEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create()
                            .fromJson(jsonPacket, new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
                            }.getType());
                    if (waybillEntity.isSuccess()) {
                        TaskDispatchWaybill taskDispatchWaybill = waybillEntity.getResult();
                        if (taskDispatchWaybill != null) {
                            String priorOrgName = taskDispatchWaybill.getPriorOrgName();
                            String priorOrgCode = taskDispatchWaybill.getPriorOrgCode();
                            String ewbNoOfWaybill = taskTrayWaybill.getSubWaybillNo();
                            // Both the prior org code and the prior org name must be present
                            // before the tray query runs. The query uses the stored sub waybill
                            // number, which may be the package sub number rather than subNo.
                            if (!TextUtils.isEmpty(priorOrgCode) && !TextUtils.isEmpty(priorOrgName)) {
                                taskTrayWaybill.setHewbPriorOrgCode(priorOrgCode);
                                taskTrayWaybill.setHewbPriorOrgName(priorOrgName);

                                queryTrayInfo(ewbNoOfWaybill, false, taskTrayWaybill, scanData);
                                return;
                            }


                            String packageTaskNoOfWaybill = taskTrayWaybill.getPackageTaskNo();
                            // The error names the package task when that was what got scanned, and
                            // otherwise names the sub waybill number.
                            if (!TextUtils.isEmpty(packageTaskNoOfWaybill) && scanData.equals(packageTaskNoOfWaybill)) {
                                soundToastError(String.format("%s暂未查询到上一站信息", packageTaskNoOfWaybill));
                            } else {
                                soundToastError(String.format("%s暂未查询到上一站信息", ewbNoOfWaybill));
                            }
                            isScan = true;
                            return;
                        }

                        // A null result is reported against the subNo that was passed in.
                        soundToastError(String.format("%s暂未查询到上一站信息", subNo));
                        isScan = true;
                        return;
                    }

                    String errMsg = waybillEntity.getMsg();
                    if (errMsg == null || errMsg.length() == 0) {
                        errMsg = jsonPacket;
                    }
                    soundToastError(errMsg);
                    isScan = true;
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 进行查询运单信息，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 托盘集货入库
     */
    private void trayMoveInStock(TrayInfoModel trayInfoModel, String scanData) {

        String[] goodsAreaItems;
        // A null result means the scan is not a goods area code. Otherwise index 0 is the
        // temperature code, 1 the temperature name, 2 the scan number name and 3 the scan number
        // code.
        if ((goodsAreaItems = RegexTool.goodsArea(scanData)) == null) {
            soundToastError("请扫描正确的货区码");
            isScan = true;
            return;
        }

        int state = trayInfoModel.getState();
        //如果托盘为未用或作业完成状态，则不允许集货操作
        if (state == TrayStateEnum.UNUSED.getValue() || state == TrayStateEnum.FINISH.getValue()) {
            String trayNo = trayInfoModel.getTrayNo();
            String stateName = TrayStateEnum.getStateName(state);
            String tray = String.format("%s 此物资%s，请重新集货", trayNo, stateName);
            soundToastError(tray);
            backFinish();
            isScan = true;
            return;
        }

        String goodAreaTemperatureCode = goodsAreaItems[0];
        String goodAreaTemperatureName = goodsAreaItems[1];
        String trayInfoTempCode = trayInfoModel.getTemperatureRangeCode();
        String trayInfoTempName = trayInfoModel.getTemperatureRangeName();

        boolean isFlag = false;
        // An exact code match, or an area name that contains the tray's temperature name, is
        // accepted first. Only then is the looser same-temperature rule tried.
        if (goodAreaTemperatureCode.equals(trayInfoTempCode)
                || goodAreaTemperatureName.contains(trayInfoTempName)) {
            isFlag = true;
        } else { //如果货区码和物资不匹配，则判断温层是否一致
            if (RegexTool.isSameTemperature(trayInfoTempCode, goodAreaTemperatureCode)) {
                isFlag = true;
            }
        }
        if (!isFlag) { //如果货区码和物资不匹配，则提示修改后重新进行扫描
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            CustomDialog.showDialogDiyMessage("温层不一致无法入库",
                    getString(R.string.rational_btn), this, 10010);
            return;
        }

        // Scanning stays blocked while the tray upload runs.
        isScan = false;
        String scanNumberName = goodsAreaItems[2];
        String scanNumberCode = goodsAreaItems[3];
        trayInfoModel.setScanNumberName(scanNumberName);
        trayInfoModel.setScanNumberCode(scanNumberCode);
        uploadInMoveTray(trayInfoModel);
    }


}
