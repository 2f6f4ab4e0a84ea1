package com.valretro.pdaunity.activity.taskUnload;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchSubEwbNoReq;
import com.valretro.pdaunity.model.req.TaskDispatchTrayUploadReq;
import com.valretro.pdaunity.model.req.TrayMoveUploadReq;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类功能描述：卸车集货
 */
public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {

    private TrayInfoModel mCurrentTrayInfo;
    /**
     * While this list is empty, scanning another usable tray offers to switch to it.
     */
    private volatile List<String> mTrayWaybillSubList;            // 扫描的物资里面的子单号（扫描的顺序）
    private List<String> mScanTraySubWaybillList;                 // 扫描的物资里面的子单号（需要上传服务器的）
    private volatile List<TaskTrayWaybill> mShowTrayWaybillList;  // 扫描过的母单号
    private List<ScanEmployee> mScanStevedoreList;                // 员工信息
    private Set<String> mScanTrayWaybillNoSet;                    // 扫描的物资里面的母单号

    private Map<String, TaskTrayWaybill> mShowTrayWaybillMap;

    private PdaSite mMethodSite;
    private List<TaskDispatchPlan> mDispatchInfoList;             // 调车计划
    private boolean mCenterMethodType;                            // 码头集货 师傅集货
    private String mPreTemperatureRangeCode;                      // 温层


    /**
     * 类功能描述: 物资信息上传
     */
    private void uploadInMoveTray(TrayInfoModel trayInfo) {
        String httpReq;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TrayMoveUploadReq trayMoveUploadReq = new TrayMoveUploadReq();

            trayMoveUploadReq.setCurrentOrgCode(mOrgCode);
            trayMoveUploadReq.setCurrentOrgName(mOrgName);
            trayMoveUploadReq.setScanEquipmentNo(mMobileSN);
            trayMoveUploadReq.setScanOperatorName(mLoginName);
            trayMoveUploadReq.setScanOperatorNo(mLoginCode);
            trayMoveUploadReq.setNextOrgName(trayInfo.getNextOrgName());
            trayMoveUploadReq.setNextOrgCode(trayInfo.getNextOrgCode());
            trayMoveUploadReq.setNumberName(trayInfo.getScanNumberName());
            trayMoveUploadReq.setNumberCode(trayInfo.getScanNumberCode());
            // The request takes a list, but only this one tray is sent.
            List<String> trayNoList = new ArrayList<>();
            trayNoList.add(trayInfo.getTrayNo());
            trayMoveUploadReq.setTrayNoList(trayNoList);
            httpReq = JsonUtils.toJson(trayMoveUploadReq);
        } catch (Exception e) {
            // Building the request failed, so nothing is sent and scanning is re-enabled.
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity 物资信息上传:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadInMoveTray, httpReq, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException error) {
                hideProgressDialog();
                soundToastError(error.getErrMsg());
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<Object>>() {
                    }.getType();
                    ResponseBaseEntity<Object> responseEntity = gson.fromJson(response, type);
                    if (responseEntity.isSuccess()) {
                        // The current tray is cleared on success before the screen closes.
                        mCurrentTrayInfo = null;
                        soundToastSucceed("入库成功");
                        backFinish();
                    } else {
                        String errorMsg = responseEntity.getMsg();
                        // An empty server message falls back to the raw response body, so the user
                        // still sees a reason.
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 物资信息上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // isScan is restored on success, server rejection and parse failure alike.
                    isScan = true;
                }
            }
        });
    }


    /**
     * 类功能描述: 物资信息
     */
    private void trayInfo(boolean isMergeOrMove, TrayInfoModel trayInfo, String subEwbNo, TaskTrayWaybill trayWaybill, String waybillNo) {
        // isMergeOrMove is false when a scanned sub-waybill was found in trayInfo's tray, and true
        // when that tray itself is being merged or moved.
        int state = trayInfo.getState();
        // Switching trays is offered only while nothing has been scanned into the current tray
        // yet, and only for a different tray that is still usable. Dialog 10 carries the scanned
        // tray number. mCurrentTrayInfo must already be set when this runs.
        if (mTrayWaybillSubList.isEmpty() && !mCurrentTrayInfo.getTrayNo().equals(trayInfo.getTrayNo()) && state != TrayStateEnum.DISABLE.getValue() && state != TrayStateEnum.SCRAPPING.getValue() && state != TrayStateEnum.FINISH.getValue()) {
            soundError();
            String messageStr = String.format("已扫描[%s]物资，是否需要更换[%s]物资", mCurrentTrayInfo.getTrayNo(), trayInfo.getTrayNo());
            if (!isMergeOrMove) {
                messageStr = String.format("已扫子单[%s]在物资[%s]中，是否需要更换物资[%s]", subEwbNo, trayInfo.getTrayNo(), mCurrentTrayInfo.getTrayNo());
            }
            CustomDialog.showDialogDiyTwoMessage(messageStr, getString(R.string.confirm), getString(R.string.cancel), this, 10, trayInfo.getTrayNo());
            return;
        }
        // A disabled, scrapped or finished tray can never be merged or moved. On a sub-waybill
        // scan its state is ignored and the sub-waybill is uploaded into the current tray.
        if (state == TrayStateEnum.DISABLE.getValue() || state == TrayStateEnum.SCRAPPING.getValue() || state == TrayStateEnum.FINISH.getValue()) {
            if (isMergeOrMove) {
                soundToastError(String.format("%s物资状态:%s 不可进行集货操作", subEwbNo, TrayStateEnum.getStateName(state)));
                isScan = true;
            } else {
                uploadScanSubWaybill(trayWaybill, subEwbNo, waybillNo);
            }
            return;
        }

        if (state == TrayStateEnum.IN_USE.getValue()) {
            String temperatureRangeCode = mCurrentTrayInfo.getTemperatureRangeCode();
            if (!RegexTool.isSameTemperature(temperatureRangeCode, trayInfo.getTemperatureRangeCode())) {
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                CustomDialog.showDialogDiyMessage("温层不一致,不允许扫描", getString(R.string.rational_btn), this, 10010);
                return;
            }
            // Destination is compared by end site, falling back to the next site on each side. A
            // tray with only a next site still matches one whose end site has the same code.
            String endOrgCode = mCurrentTrayInfo.getEndOrgCode();
            if (TextUtils.isEmpty(endOrgCode)) {
                endOrgCode = mCurrentTrayInfo.getNextOrgCode();
            }
            String resultOrgCode = trayInfo.getEndOrgCode();
            if (TextUtils.isEmpty(resultOrgCode)) {
                resultOrgCode = trayInfo.getNextOrgCode();
            }
            // An empty destination on the current tray always rejects the merge, whatever the
            // scanned tray holds.
            if (TextUtils.isEmpty(endOrgCode) || !resultOrgCode.equals(endOrgCode)) {
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                String messageTitle = String.format("此单所在物资[%s]与当前物资[%s]目的站不一致,无法集货", trayInfo.getTrayNo(), mCurrentTrayInfo.getTrayNo());
                CustomDialog.showDialogDiyMessage(messageTitle, getString(R.string.rational_btn), this, 10010);
                return;
            }
        } else if (state == TrayStateEnum.UNUSED.getValue()) {
            // A sub-waybill in an unused tray is uploaded at once. An unused tray scanned for
            // merge or move falls through to the merge-or-replace dialog.
            if (!isMergeOrMove) {
                // 空闲物资直接上传子单扫描
                uploadScanSubWaybill(trayWaybill, subEwbNo, waybillNo);
                return;
            }
        }
        // A tray in any state other than unused, with its flag set, offers move-in or merge
        // (dialog 10008). Every other case falls through to the merge-or-replace choice (dialog
        // 10006). Only this path clears isScan before showing its dialog.
        if (state != TrayStateEnum.UNUSED.getValue() && trayInfo.isFlag()) {
            isScan = false;
            soundError();
            CustomDialog.showDialogDiyThreeMessage("请选择合并或入库操作", getString(R.string.tray_move_in_title), getString(R.string.tray_merge_title), this, 10008, trayInfo);
            return;
        }
        String headMsg = String.format("%s在%s物资内，是否需要物资合并", waybillNo, trayInfo.getTrayNo());
        if (isMergeOrMove) {
            headMsg = "是否需要物资合并或更换？";
        }
        soundError();
        CustomDialog.showDialogDiyThreeMessage(headMsg, getString(R.string.tray_merge_title), getString(R.string.tray_replace_title), this, 10006, trayInfo);
    }


    private void uploadDispatchTray(TaskTrayWaybill trayWaybill, String subWaybillNo, String waybillNo) {
        String httpReq;
        try {
            // Further scans are blocked until the request ends. Every failure and response path
            // below sets isScan back to true.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            TaskDispatchTrayUploadReq taskDispatchTrayUpload = new TaskDispatchTrayUploadReq();
            // 物资编号
            taskDispatchTrayUpload.setTrayNo(mCurrentTrayInfo.getTrayNo());
            // Source and target tray numbers are both the current tray.
            taskDispatchTrayUpload.setTargetTrayNo(mCurrentTrayInfo.getTrayNo());
            TaskDispatchPlan taskDispatchPlan = getTaskDispatchPlanByPreviousStation(trayWaybill, subWaybillNo);
            // 封装卸车货物信息
            taskDispatchTrayUpload.setBalconyNo(taskDispatchPlan.getPlatformNo());       // 月台编号
            taskDispatchTrayUpload.setDispatchNo(taskDispatchPlan.getDispatchNo());      // 调车单号
            taskDispatchTrayUpload.setCarLine(taskDispatchPlan.getLineName());           // 调车班车
            taskDispatchTrayUpload.setLicensePlate(taskDispatchPlan.getLicensePlate());  // 车牌号
            // The dispatch number is written onto the waybill before the request, so it stays set
            // even if the upload fails.
            trayWaybill.setDispatchNo(taskDispatchPlan.getDispatchNo());  //调车单号
            // 集货员工
            taskDispatchTrayUpload.setLoaderList(mScanStevedoreList);
            taskDispatchTrayUpload.setScanEquipmentNo(mMobileSN);       // pda设备号
            taskDispatchTrayUpload.setScanOperatorNo(mLoginCode);       // 扫描人工号
            taskDispatchTrayUpload.setScanOperatorName(mLoginName);
            taskDispatchTrayUpload.setCurrentOrgCode(mOrgCode);
            taskDispatchTrayUpload.setCurrentOrgName(mOrgName);
            taskDispatchTrayUpload.setEndOrgCode(mMethodSite.getOrgCode()); // 操作网点在哪里就是哪里
            taskDispatchTrayUpload.setEndOrgName(mMethodSite.getOrgName());
            // 码头集货 师傅集货状态
            taskDispatchTrayUpload.setBindType(WaybillUtils.getBindTypeState(mCenterMethodType));
            String nextOrgCode = mCurrentTrayInfo.getNextOrgCode();
            // The next site comes from the tray, and from the waybill only while the tray has none
            // yet.
            nextOrgCode = TextUtils.isEmpty(nextOrgCode) ? trayWaybill.getNextOrgCode() : nextOrgCode;
            String nextOrgName = mCurrentTrayInfo.getNextOrgName();
            nextOrgName = TextUtils.isEmpty(nextOrgName) ? trayWaybill.getNextOrgName() : nextOrgName;
            taskDispatchTrayUpload.setNextOrgCode(nextOrgCode);
            taskDispatchTrayUpload.setNextOrgName(nextOrgName);
            taskDispatchTrayUpload.setScanTime(SystemClockUtils.getInstance().getServerTime());
            taskDispatchTrayUpload.setDataSource("PDA");
            // 卸车信息
            TaskDispatchSubEwbNoReq taskDispatchWaybill = new TaskDispatchSubEwbNoReq();
            taskDispatchWaybill.setSubEwbNo(subWaybillNo);
            taskDispatchWaybill.setPriorOrgName(trayWaybill.getHewbPriorOrgName());
            taskDispatchWaybill.setPriorOrgCode(trayWaybill.getHewbPriorOrgCode());
            taskDispatchWaybill.setScanData(waybillNo);
            taskDispatchWaybill.setPackageTaskNo(trayWaybill.getPackageTaskNo());
            taskDispatchWaybill.setMaterialNo(trayWaybill.getMaterialNo());
            taskDispatchTrayUpload.setSubEwbDetail(taskDispatchWaybill);
            // 卸车物资上传
            httpReq = JsonUtils.toJson(taskDispatchTrayUpload);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayUnloadWaybillScanActivity 卸车集货异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayMergeDispatch, httpReq, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException error) {
                isScan = true;
                hideProgressDialog();
                soundToastError(error.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> responseEntity = gson.fromJson(response, type);
                    if (responseEntity.isSuccess()) {
                        // The parent number keys the set, the map and the count query below.
                        String waybillParentNo = trayWaybill.getWaybillNo();
                        updateDispatchTask(trayWaybill, subWaybillNo, waybillNo);
                        String packageTaskNo = trayWaybill.getPackageTaskNo();
                        // When the scanned code is the package task number itself, that number is
                        // recorded instead of the sub-waybill number. The same entry goes into all
                        // three lists.
                        if (!TextUtils.isEmpty(packageTaskNo) && waybillNo.equals(packageTaskNo)) {
                            BusinessArrayList.mScanSequenceList.add(packageTaskNo);
                            mTrayWaybillSubList.add(packageTaskNo);
                            mScanTraySubWaybillList.add(packageTaskNo);
                        } else {
                            BusinessArrayList.mScanSequenceList.add(subWaybillNo);
                            mTrayWaybillSubList.add(subWaybillNo);
                            mScanTraySubWaybillList.add(subWaybillNo);
                        }
                        mScanTrayWaybillNoSet.add(waybillParentNo);


                        // The first sub-waybill of a parent adds the waybill to the map and to the
                        // top of the list. Later ones move the existing entry to the top. Each
                        // parent appears once, ordered by most recent scan.
                        if (!mShowTrayWaybillMap.containsKey(waybillParentNo)) {
                            mShowTrayWaybillMap.put(waybillParentNo, trayWaybill);
                            mShowTrayWaybillList.add(0, trayWaybill);
                            // 存储当前已经扫描的母单数量
                            int scanNumber = PdaTaskDispatchPlanWaybillScanDB.queryWaybillScanByTaskDispatchPlan(mDispatchInfoList, waybillParentNo);
                            trayWaybill.setScannedNumber(scanNumber);
                            List<String> subWaybillNoList = trayWaybill.getSubWaybillNoList();
                            if (subWaybillNoList == null) {
                                subWaybillNoList = new ArrayList<>();
                                trayWaybill.setSubWaybillNoList(subWaybillNoList);
                            }
                            subWaybillNoList.add(subWaybillNo);
                        } else {
                            TaskTrayWaybill totalTaskTrayWaybill = mShowTrayWaybillMap.get(waybillParentNo);
                            if (totalTaskTrayWaybill != null) {
                                int scanNumber = PdaTaskDispatchPlanWaybillScanDB.queryWaybillScanByTaskDispatchPlan(mDispatchInfoList, waybillParentNo);
                                totalTaskTrayWaybill.setScannedNumber(scanNumber);
                                List<String> subWaybillNoList = totalTaskTrayWaybill.getSubWaybillNoList();
                                if (subWaybillNoList == null) {
                                    subWaybillNoList = new ArrayList<>();
                                    trayWaybill.setSubWaybillNoList(subWaybillNoList);
                                }
                                subWaybillNoList.add(subWaybillNo);
                            }
                            // 将扫描过的列表移出并且添加到首位
                            mShowTrayWaybillList.remove(totalTaskTrayWaybill);
                            mShowTrayWaybillList.add(0, totalTaskTrayWaybill);
                        }
                        statsScanPiece();
                        // Empty tray fields are filled from the first successful scan only, and
                        // later scans never overwrite them. The end site and temperature stored
                        // here are what trayInfo checks against when another tray is merged in.
                        if (TextUtils.isEmpty(mCurrentTrayInfo.getNextOrgCode())) {
                            mCurrentTrayInfo.setNextOrgCode(trayWaybill.getNextOrgCode());
                        }
                        if (TextUtils.isEmpty(mCurrentTrayInfo.getNextOrgName())) {
                            mCurrentTrayInfo.setNextOrgName(trayWaybill.getNextOrgName());
                        }
                        if (TextUtils.isEmpty(mCurrentTrayInfo.getEndOrgCode())) {
                            // 存储本次物资的目的站点给物资,物资做校验使用
                            mCurrentTrayInfo.setEndOrgName(mMethodSite.getOrgName());
                            mCurrentTrayInfo.setEndOrgCode(mMethodSite.getOrgCode());
                        }
                        if (TextUtils.isEmpty(mCurrentTrayInfo.getTemperatureRangeCode())) {
                            mCurrentTrayInfo.setTemperatureRangeCode(trayWaybill.getTemperatureRangeCode());
                            mCurrentTrayInfo.setTemperatureRangeName(trayWaybill.getTemperatureRangeName());
                        }
                        String temperatureRangeCode = trayWaybill.getTemperatureRangeCode();
                        // Scanning is re-enabled here, before the temperature check, and is
                        // cleared again only when the temperature changes.
                        isScan = true;
                        // There is no warning on the first scan, because no previous temperature
                        // exists yet. The previous code is replaced before the dialog is shown, so
                        // the next scan is compared with the new temperature and does not warn
                        // again. interceptAlert is not reached on this path.
                        if (!TextUtils.isEmpty(mPreTemperatureRangeCode) && !RegexTool.isSameTemperature(mPreTemperatureRangeCode, temperatureRangeCode)) {
                            isScan = false;
                            mPreTemperatureRangeCode = temperatureRangeCode;
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                            CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, 10012, trayWaybill);
                            return;
                        }
                        mPreTemperatureRangeCode = temperatureRangeCode;
                        interceptAlert(trayWaybill);
                    } else {
                        isScan = true;
                        String errorMsg = responseEntity.getMsg();
                        // An empty server message falls back to the raw response body.
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 单独集货，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }


}
