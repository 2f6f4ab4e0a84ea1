package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.req.TaskTrayUploadReq;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unload scanning screen. isScan gates new scans: it is cleared while an upload or a blocking
 * dialog is active and set again when that finishes.
 */
public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {

    /**批次信息*/
    private List<TaskDispatchPlan> mDispatchListInfo;
    /**运单集合*/
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;//key:WaybillNo value:TaskDispatchWaybill
    /**线路扫描集合*/
    private Map<String, TaskDispatchPlan> mTaskDispatchPlanMap;//key:DispatchNo value:TaskDispatchPlan
    //托盘内运单集合
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList;
    private Map<String, MaterialSupplies> mMaterialMap;//key:MaterialNo
    /**线路车次集合*/
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;
    /** 装卸工集合 */
    private List<ScanEmployee> mScanStevedoreList;
    //已卸车子单集合
    private List<String> mUnloadWaybillHewbList;

    private String mPreTemperatureRangeCode;//上个托盘温层

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing here, so no refresh is done.
        if (RESULT_OK != resultCode) return;
        // Request codes 10002 and 10005 only need the list redrawn.
        if (10002 == requestCode) {
            runOnUiThread(() -> refreshShowRecyclerView(true));
        } else if (10005 == requestCode) {
            runOnUiThread(() -> refreshShowRecyclerView(true));
        } else if (10011 == requestCode) {
            // For 10011 the list is refreshed first. A warning dialog is shown only when the
            // returned count is above zero.
            runOnUiThread(() -> {
                refreshShowRecyclerView(true);
                if (data != null && data.hasExtra("coldChainCount")) {
                    int coldChainCount = data.getIntExtra("coldChainCount", 0);
                    if (coldChainCount > 0) {
                        // Scanning stays blocked while the dialog (request 10010) is open. Nothing
                        // in this method sets isScan back.
                        isScan = false;
                        String diyMessage = String.format("笼车内有 %d 件货物需加冷媒，请注意去处理！", coldChainCount);
                        CustomDialog.showDialogDiyMessage(diyMessage, getString(R.string.rational_btn), TaskUnloadScanActivity.this, 10010);
                    }
                }
            });
        }
    }

    /**
     * 拆托（物资绑定）
     * @param unbinderMaterialNo 拆分物资编码
     * @param isAgainTray 拆托成功后是否再次触发托盘上传
     * @param currentTrayModel 当前的托盘信息
     */
    private void uploadUnbindTray(String unbinderMaterialNo, boolean isAgainTray, TrayInfoModel currentTrayModel) {
        String body;
        try {
            // Scans are blocked before the request is built. The catch below re-enables them
            // because no callback will run in that case.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            QueryTrayInfoReq tray = new QueryTrayInfoReq();
            tray.setTrayNo(unbinderMaterialNo);
            tray.setOrgCode(mOrgCode);
            tray.setOrgName(mOrgName);
            tray.setTime(SystemClockUtils.getInstance().getServerTime());
            tray.setCreator(mLoginName);
            tray.setGenerateMaterialScan(true);
            tray.setDispatchList(dispatchListByMaterialNo(unbinderMaterialNo));
            tray.setScanEquipmentNo(mMobileSN);
            body = JsonUtils.toJson(tray);
        } catch (Exception e) {
            Log.e(String.format("TaskUnloadScanActivity 拆托:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.unbindTrayDetail, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String res) {
                try {
                    // Dates in the reply are parsed with minute precision, "yyyy-MM-dd HH:mm".
                    ResponseBaseEntity<String> baseResult = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(res, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (baseResult.isSuccess()) {
                        soundSucceed();
                        updateMaterialTask(currentTrayModel);
                        // trayScanWaybill(null) runs inside this try, so the finally block below
                        // clears mTrayInfoWaybillNoList only after that call returns.
                        if (isAgainTray) {//拆托后再次进入托盘上传
                            trayScanWaybill(null);
                        }
                    } else {
                        String showMessage = baseResult.getMsg();
                        // An empty server message falls back to the raw response body, so the
                        // error toast is never blank.
                        if (showMessage == null || showMessage.length() == 0)
                            showMessage = res;
                        soundToastError(showMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 拆托，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Runs on success, server error and parse error alike. Every outcome leaves
                    // the tray list empty and scanning enabled.
                    mTrayInfoWaybillNoList.clear();
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    //刷新物资或者托盘扫描状态
    private void updateMaterialTask(TrayInfoModel currentTrayModel) {
        String trayNo = currentTrayModel.getTrayNo();
        MaterialSupplies supplies = null;
        if (mMaterialMap.containsKey(trayNo)) {
            supplies = mMaterialMap.get(trayNo);
        }
        if (supplies == null) {
            supplies = new MaterialSupplies();
            supplies.setMaterialNo(trayNo);
            supplies.setTypeName(currentTrayModel.getTypeName());
            supplies.setTypeCode(currentTrayModel.getTypeCode());
            supplies.setSupplierName(currentTrayModel.getSupplierName());
        }
        supplies.setScanState(1);
        supplies.setArriveScanPiece(1);
        List<MaterialSupplies> message = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, currentTrayModel.getTrayNo());
        // With no existing scan row for this tray, one row is saved per dispatch plan. Otherwise
        // the existing rows are switched to status 1.
        if (message == null || message.isEmpty()) {
            for (TaskDispatchPlan taskDispatchPlan : mDispatchListInfo) {
                PdaTaskDispatchMaterialScanDB.saveMaterialScan(taskDispatchPlan, supplies);
            }
        } else {
            PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(message, mOrgCode, 1);
        }
        refreshMaterialRecyclerView(supplies);
    }

    /**
     * 上传托盘扫描
     * @param currentTrayModel 当前的托盘信息
     */
    private void uploadTrayScan(TrayInfoModel currentTrayModel) {
        String body;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TaskTrayUploadReq taskTray = new TaskTrayUploadReq();
            taskTray.setTrayNo(currentTrayModel.getTrayNo());
            // Only the first dispatch plan's platform number is sent. An empty mDispatchListInfo
            // throws here, which the catch turns into an error toast.
            taskTray.setBalconyNo(mDispatchListInfo.get(0).getPlatformNo());
            taskTray.setDispatchList(mTaskDispatchCarLineList);
            taskTray.setLoaderList(mScanStevedoreList);
            taskTray.setScanEquipmentNo(mMobileSN);
            taskTray.setScanOperatorNo(mLoginCode);
            taskTray.setScanOperatorName(mLoginName);
            taskTray.setCurrentOrgCode(mOrgCode);
            taskTray.setCurrentOrgName(mOrgName);
            // Only the upload request carries the next organization and unBind=true. The repeal
            // request leaves both unset.
            taskTray.setNextOrgCode(currentTrayModel.getCurNextOrgCode());
            taskTray.setNextOrgName(currentTrayModel.getCurNextOrgName());
            taskTray.setScanTime(SystemClockUtils.getInstance().getServerTime());
            taskTray.setDataSource("PDA");
            taskTray.setUnBind(true);
            // Sub waybill numbers are de-duplicated in first-seen order, for example [A, B, A]
            // becomes [A, B]. contains() is a linear search, so cost grows with the square of the
            // tray size.
            List<String> subEwbNoList = new ArrayList<>();
            for (TrayWaybillInfo itemInfo : currentTrayModel.getWaybillNos()) {
                String subWaybillNo = itemInfo.getHewbNo();
                if (!subEwbNoList.contains(subWaybillNo)) subEwbNoList.add(subWaybillNo);
            }
            taskTray.setSubEwbNoList(subEwbNoList);
            body = JsonUtils.toJson(taskTray);
        } catch (Exception e) {
            Log.e(String.format("TaskUnloadScanActivity 物资批量上传:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTaskDispatchTrayHewbScan, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String res) {
                try {
                    // The progress dialog is hidden before parsing, so a parse failure does not
                    // leave it on screen.
                    hideProgressDialog();
                    ResponseBaseEntity<List<TaskDispatchWaybill>> baseResult = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(res, new TypeToken<ResponseBaseEntity<List<TaskDispatchWaybill>>>() {
                    }.getType());
                    if (baseResult.isSuccess()) {
                        List<TaskDispatchWaybill> result = baseResult.getResult();
                        // Dispatch state is updated before material state. When the result is
                        // null, updateDispatchTask only plays an error sound, and the material is
                        // still marked scanned.
                        updateDispatchTask(result, currentTrayModel);
                        updateMaterialTask(currentTrayModel);
                    } else {
                        String showMessage = baseResult.getMsg();
                        if (showMessage == null || showMessage.length() == 0)
                            showMessage = res;
                        soundToastError(showMessage);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Unlike the unbind path, the progress dialog is not hidden here; it was
                    // already hidden at the top of the try.
                    isScan = true;
                    mTrayInfoWaybillNoList.clear();
                }
            }
        });
    }

    /**
     * 批量撤销托盘扫描
     * @param currentTrayModel 当前的托盘信息
     */
    private void uploadTrayRepealScan(TrayInfoModel currentTrayModel) {
        String body;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TaskTrayUploadReq taskTray = new TaskTrayUploadReq();
            taskTray.setTrayNo(currentTrayModel.getTrayNo());
            taskTray.setBalconyNo(mDispatchListInfo.get(0).getPlatformNo());
            taskTray.setDispatchList(mTaskDispatchCarLineList);
            taskTray.setLoaderList(mScanStevedoreList);
            taskTray.setScanEquipmentNo(mMobileSN);
            taskTray.setScanOperatorNo(mLoginCode);
            taskTray.setScanOperatorName(mLoginName);
            taskTray.setCurrentOrgCode(mOrgCode);
            taskTray.setCurrentOrgName(mOrgName);
            taskTray.setScanTime(SystemClockUtils.getInstance().getServerTime());
            taskTray.setDataSource("PDA");
            List<String> subEwbNoList = new ArrayList<>();
            for (TrayWaybillInfo itemInfo : currentTrayModel.getWaybillNos()) {
                String subWaybillNo = itemInfo.getHewbNo();
                if (!subEwbNoList.contains(subWaybillNo)) subEwbNoList.add(subWaybillNo);
            }
            taskTray.setSubEwbNoList(subEwbNoList);
            body = JsonUtils.toJson(taskTray);
        } catch (Exception e) {
            Log.e(String.format("TaskUnloadScanActivity 撤销扫描:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadRepealTrayBatch, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String res) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<String> baseResult = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(res, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (baseResult.isSuccess()) {
                        // Entries carry only the sub waybill number, which is the key used to
                        // reset those rows to scan state 0. Duplicates in the tray list are not
                        // collapsed here.
                        List<TaskDispatchHewb> resultList = new ArrayList<>();
                        for (TrayWaybillInfo itemInfo : currentTrayModel.getWaybillNos()) {
                            TaskDispatchHewb dispatchHewb = new TaskDispatchHewb();
                            String subWaybillNo = itemInfo.getHewbNo();
                            dispatchHewb.setSubWaybillNo(subWaybillNo);
                            resultList.add(dispatchHewb);
                            // List.remove(Object) drops only the first matching occurrence.
                            mUnloadWaybillHewbList.remove(subWaybillNo);//撤销成功，移除已卸车子单
                        }
                        PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanStateList(mDispatchListInfo, resultList, 0);
                        refreshShowRecyclerView(true);
                    } else {
                        String showMessage = baseResult.getMsg();
                        if (showMessage == null || showMessage.length() == 0)
                            showMessage = res;
                        soundToastError(showMessage);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 撤销扫描拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // This path does not clear mTrayInfoWaybillNoList.
                    isScan = true;
                }
            }
        });
    }

    //更新线路计划扫描状态
    private void updateDispatchTask(List<TaskDispatchWaybill> waybillRequestList, TrayInfoModel trayInfoModel) {
        // A null result gives an error sound and skips both the refresh and the temperature check.
        if (waybillRequestList == null) {
            soundError();
            return;
        }
        for (TaskDispatchWaybill waybillRequest : waybillRequestList) {
            String dispatchNo = waybillRequest.getDispatchNo();
            // Waybills for dispatch numbers outside this task are ignored.
            if (!mTaskDispatchPlanMap.containsKey(dispatchNo)) continue;
            TaskDispatchPlan dispatchPlan = mTaskDispatchPlanMap.get(dispatchNo);
            if (dispatchPlan == null) continue;
            List<String> hewbNoList = waybillRequest.getSubWaybillNoList();
            if (hewbNoList == null || hewbNoList.isEmpty())
                continue;//无子单时跳过
            TaskDispatchWaybill waybillRequestResult = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(dispatchPlan, waybillRequest.getWaybillNo());
            // A waybill missing from the local database is saved and added to mWaybillNoMap. One
            // that already exists is left unchanged.
            if (waybillRequestResult == null) {
                PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(dispatchPlan, waybillRequest);
                mWaybillNoMap.put(waybillRequest.getWaybillNo(), waybillRequest);
            }
            for (String subWaybillNo : hewbNoList) {
                TaskDispatchHewb dispatchHewb = new TaskDispatchHewb();
                dispatchHewb.setDispatchNo(dispatchPlan.getDispatchNo());
                dispatchHewb.setCarLine(dispatchPlan.getLineName());
                dispatchHewb.setTrayNum("");
                dispatchHewb.setScanData(subWaybillNo);
                dispatchHewb.setSubWaybillNo(subWaybillNo);
                dispatchHewb.setFrontOrgCode(waybillRequest.getPriorOrgCode());
                dispatchHewb.setFrontOrgName(waybillRequest.getPriorOrgName());
                TaskDispatchHewb queryDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(dispatchPlan, subWaybillNo);
                // A sub waybill that is already known gets scan state 1. One not seen before is
                // inserted with status 2, so the two states tell expected items from extra items.
                if (queryDispatchHewb != null) {
                    PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(dispatchPlan, dispatchHewb, 1);
                } else {
                    dispatchHewb.setScanStatus(2);
                    PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(dispatchPlan, waybillRequest, dispatchHewb);
                }
                // Added without a duplicate check, so a repeated scan can list the same sub
                // waybill twice.
                mUnloadWaybillHewbList.add(subWaybillNo);
            }
        }
        // mPreTemperatureRangeCode is only read here. When it holds a value, the current tray's
        // code must be non-null or equals() throws.
        String presentTemperatureRangeCode = mPreTemperatureRangeCode;
        String currentTemperatureRangeCode = trayInfoModel.getTemperatureRangeCode();
        refreshShowRecyclerView(true);
        // The first tray never warns. A warning needs the codes to differ as text and RegexTool to
        // judge them different temperatures. It then blocks scanning and opens dialog 10008.
        if (!TextUtils.isEmpty(presentTemperatureRangeCode)
                && !currentTemperatureRangeCode.equals(presentTemperatureRangeCode)
                && !RegexTool.isSameTemperature(mPreTemperatureRangeCode, currentTemperatureRangeCode)) {
            isScan = false;
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), TaskUnloadScanActivity.this, 10008);
        } else {
            soundSucceed();
        }
    }

}
