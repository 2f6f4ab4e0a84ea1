package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 托盘拆托卸货-卸货扫描-扫运单或交接单
 */
public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {

    private List<TaskDispatchPlan> mDispatchInfoList;
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;
    private TrayInfoModel mCurrentTrayInfo;
    private Map<String, TaskDispatchPlan> mTaskDispatchMap;
    private Map<String, TaskTrayWaybill> mScanTrayWaybillMap;


    /**
     * Records one scanned piece from a tray against its dispatch plan. It also records the waybill
     * and any packaging material it came with. mCurrentTrayInfo must already be set, because the
     * tray number is read from it.
     */
    private void updateDispatchTask(TaskTrayWaybill item, String barcode, String inputData) {
        String waybillNo = item.getWaybillNo();
        TaskDispatchHewb task = new TaskDispatchHewb();
        task.setWaybillNo(waybillNo);
        task.setSubWaybillNo(barcode);
        task.setScanData(inputData);
        task.setTemperatureRangeName(item.getTemperatureRangeName());
        task.setTemperatureRangeCode(item.getTemperatureRangeCode());

        task.setFrontOrgCode(item.getHewbPriorOrgCode());
        task.setFrontOrgName(item.getHewbPriorOrgName());
        task.setNextOrgCode(item.getNextOrgCode());
        task.setNextOrgName(item.getNextOrgName());
        task.setDispatchNo(item.getDispatchNo());
        task.setCarLine(item.getCarLine());
        task.setTrayNum(mCurrentTrayInfo.getTrayNo());

        task.setPackageTaskNo(item.getPackageTaskNo());
        task.setMaterialNo(item.getMaterialNo());

        // This may be null if the waybill was never put in the scan map. It is passed on to the
        // insert and save calls below as is.
        TaskTrayWaybill taskTrayWaybill = mScanTrayWaybillMap.get(waybillNo);
        TaskDispatchPlan taskDispatchPlan = mTaskDispatchMap.get(item.getDispatchNo());

        // A sub-waybill row that already exists is only marked with state 1. A new row is inserted
        // with scan status 2. So scanning the same barcode again updates the row rather than
        // adding a duplicate.
        TaskDispatchHewb emptyTaskDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWabyillSub(taskDispatchPlan, task.getSubWaybillNo());
        if (emptyTaskDispatchHewb != null) {
            PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanState(taskDispatchPlan, task, 1);
        } else {
            task.setScanStatus(2);
            PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(taskDispatchPlan, taskTrayWaybill, task);
        }

        // The parent waybill row is saved once per plan. Later pieces of the same waybill find it
        // and skip the save.
        TaskDispatchWaybill taskWaybill = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(taskDispatchPlan, waybillNo);
        if (taskWaybill == null) {
            PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(taskDispatchPlan, taskTrayWaybill);
        }

        String packageTaskNo = item.getPackageTaskNo();
        String materialNo = item.getMaterialNo();
        // Material is tracked only when both the package task number and the material number are
        // present.
        if (!TextUtils.isEmpty(packageTaskNo) && !TextUtils.isEmpty(materialNo)) {
            MaterialSupplies supplies = new MaterialSupplies();
            supplies.setScanState(1);
            supplies.setArriveScanPiece(1);
            supplies.setMaterialNo(materialNo);
            // The first two characters act as the material type code. materialNo must be at least
            // two characters long, or substring throws. An unknown code leaves the type fields
            // unset.
            String materialCode = materialNo.substring(0, 2);
            MaterialDict materialDict = PdaMaterialTypeDB.queryMaterialTypeByCode(materialCode);
            if (materialDict != null) {
                supplies.setTypeCode(materialDict.getCode());
                supplies.setTypeName(materialDict.getName());
            }

            // The lookup spans every dispatch plan, but a new record is saved only under the
            // matched plan. Any existing rows found are all set to status 1 for this org.
            List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchInfoList, materialNo);

            if (materialSuppliesList == null || materialSuppliesList.isEmpty()) {
                PdaTaskDispatchMaterialScanDB.saveMaterialScan(taskDispatchPlan, supplies);
            } else {
                PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(materialSuppliesList, mOrgCode, 1);
            }
        }


    }


    private void taskDispatchWaybillCopyTaskTrayWaybill(TaskDispatchWaybill from, TaskTrayWaybill to) {
        to.setWaybillNo(from.getWaybillNo());
        to.setProductTypeCode(from.getProductTypeCode());
        to.setProductTypeName(from.getProductTypeName());
        to.setTemperatureRangeCode(from.getTemperatureRangeCode());
        to.setTemperatureRangeName(from.getTemperatureRangeName());
        // The total piece count becomes the tray's open waybill number.
        to.setOpenWaybillNumber(from.getTotalPiece());
        to.setNextOrgCode(from.getNextOrgCode());
        to.setNextOrgName(from.getNextOrgName());
        to.setTag(from.getTag());
        to.setWeight(from.getWeight());
        to.setVolume(from.getVolume());
        to.setEndOrgCode(from.getEndOrgCode());
        to.setEndOrgName(from.getEndOrgName());
        to.setNextRouteList(from.getNextRouteList());

        to.setPackageTaskNo(from.getPackageTaskNo());
        to.setMaterialNo(from.getMaterialNo());
        to.setPackageSubWaybillNo(from.getPackageSubWaybillNo());
    }

    /**
     * 通过托盘编号查询托盘绑定的运单或交接单
     */
    private void queryTrayInfoByTrayNo(String trayNo, TrayInfoModel prevTrayInfoModel) {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq queryTrayInfoReq = new QueryTrayInfoReq();
            queryTrayInfoReq.setTrayNo(trayNo);
            // The request asks the server not to calculate the next org for this tray.
            queryTrayInfoReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            queryTrayInfoReq.setOrgCode(mOrgCode);
            queryTrayInfoReq.setOrgName(mOrgName);
            json = JsonUtils.toJson(queryTrayInfoReq);
        } catch (Exception e) {
            Log.e(String.format("TrayUnloadWaybillScanActivity 查询物资信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(TrayUnloadWaybillScanActivity.this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The server's dates use minute precision, in the form "yyyy-MM-dd HH:mm".
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = gsonBuilder.create();
                    ResponseBaseEntity<TrayInfoModel> result = gson.fromJson(response, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        TrayInfoModel trayInfoModel = result.getResult();
                        // A result without a tray number is treated the same as no result at all.
                        if (trayInfoModel == null || TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
                            soundToastError(String.format("暂无查询到%s物资信息", trayNo));
                            isScan = true;
                            return;
                        }

                        //托盘和PDA所属机构是否一致
                        if (RegexTool.isTrayOnlyBindWaybill(trayInfoModel.getTrayNo()) && !RegexTool.isCanUsedTray(trayInfoModel.getOrgCode(), mOrgCode)) {
                            CustomDialog.showDialogDiyMessage(String.format("%s物资和PDA所属机构不一致，无法扫描", trayInfoModel.getTrayNo()), getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, 10015);
                            soundError();
                            return;
                        }

                        soundSucceed();
                        // prevTrayInfoModel must be non-null. Its real number name and code are
                        // carried onto the newly queried tray as its scan number.
                        String scanNumberName = prevTrayInfoModel.getRealNumberName();
                        String scanNumberCode = prevTrayInfoModel.getRealNumberCode();
                        trayInfoModel.setScanNumberName(scanNumberName);
                        trayInfoModel.setScanNumberCode(scanNumberCode);
                        uploadInMoveTray(trayInfoModel);
                        return;
                    } else {
                        String msg = result.getMsg();
                        if (msg == null || msg.length() == 0) {
                            // If the server gives no message, the raw response is shown so the
                            // user still sees something.
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                        return;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 查询物资信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                    return;
                } finally {
                    // This runs on every return path above, so the progress dialog is always
                    // closed after a response.
                    hideProgressDialog();
                }
            }
        });
    }

    private void tackPicture() {
        Intent it = new Intent(TrayUnloadWaybillScanActivity.this, TaskPictureActivity.class);
        // The list must be a Serializable implementation, because it is passed through the Intent.
        // ArrayList satisfies this.
        it.putExtra("planInfo", (Serializable) mDispatchInfoList);
        it.putExtra("source", 1);
        startActivity(it);
    }


    /**
     * 运单扫描处理拦件。
     */
    private void interceptAlert(TaskTrayWaybill task) {
        if (task == null) {
            return;
        }

        String prodTag = task.getTag();
        // Setting scanSon makes the intercept alert fire only once per task object. Later scans of
        // the same object just play the product tone.
        if (RegexTool.isIntercept(prodTag) && !task.isScanSon()) {
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
            task.setScanSon(true);

            //默认值
            String alertMessage = String.format("寄件网点已发起退货申请，请将%s发往分拨自提部进行签收", task.getWaybillNo());
            // The return-to-sender text is the default. An intercept-notice tag replaces it with
            // the wait-for-release text.
            if (RegexTool.isInterceptNotice(prodTag)) {
                alertMessage = String.format("寄件网点发起了拦截，%s请等待放货通知再进行操作", task.getWaybillNo());
            }
            // Scanning stays blocked while the dialog is open. Dialog request code 10013 is how
            // its dismissal is recognised.
            isScan = false;
            CustomDialog.showDialogDiyMessage(alertMessage, getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, 10013);
        } else {
            soundToneByProduct(task.getTemperatureRangeCode());
        }
    }


    /**
     * 根据上一站机构获取当前主运单Plan
     *
     * @param trayWaybill 查询出的整托运单数据
     * @param barcode     扫描单号
     * @return 任务单
     */
    private TaskDispatchPlan getTaskDispatchPlanByPreviousStation(TaskTrayWaybill trayWaybill, String barcode) {
        // An earlier scan of this barcode takes priority. This keeps a re-scanned piece on the
        // plan it was first recorded under.
        TaskDispatchHewb existTaskDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchInfoList, barcode);
        if (existTaskDispatchHewb != null) {
            String dispatchNo = existTaskDispatchHewb.getDispatchNo();
            TaskDispatchPlan taskDispatchPlan = mTaskDispatchMap.get(dispatchNo);
            if (taskDispatchPlan != null) {
                return taskDispatchPlan;
            }
        }

        //按上一站机构查找任务
        String prevOrgCode = trayWaybill.getHewbPriorOrgCode();
        if (!TextUtils.isEmpty(prevOrgCode)) {
            TaskDispatchPlan taskDispatchPlan = getDispatchPlan(prevOrgCode);
            if (taskDispatchPlan != null) {
                return taskDispatchPlan;
            }
        }

        String hewbPriorOrgCode = trayWaybill.getHewbPriorOrgCode();
        if (!TextUtils.isEmpty(hewbPriorOrgCode)) {
            TaskDispatchPlan taskDispatchPlan = getDispatchPlan(hewbPriorOrgCode);
            if (taskDispatchPlan != null) {
                return taskDispatchPlan;
            }
        }

        // This is the last fallback. mDispatchInfoList must not be empty, or get(0) throws.
        return mDispatchInfoList.get(0);
    }

    /**
     * Returns the first plan whose front/next org list contains orgCode, or null if none does.
     * orgCode must be non-null. Null plans and plans with empty org lists are skipped.
     */
    private TaskDispatchPlan getDispatchPlan(String orgCode) {
        for (TaskDispatchPlan item : mDispatchInfoList) {
            if (item == null || item.getFrontNextOrgList() == null || item.getFrontNextOrgList().size() == 0) {
                continue;
            }

            for (TaskFrontNextOrg taskFrontNextOrg : item.getFrontNextOrgList()) {
                if (taskFrontNextOrg != null && orgCode.equals(taskFrontNextOrg.getOrgCode())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 由派车任务列表生成车线任务
     *
     * @return 所有整托任务
     */
    private List<TaskDispatchCarLine> getTaskDispatch() {
        // One car line is built per plan, in the same order as mDispatchInfoList. For example,
        // three plans give three entries.
        List<TaskDispatchCarLine> taskDispatches = new ArrayList<>();

        for (TaskDispatchPlan plan : mDispatchInfoList) {
            TaskDispatchCarLine task = new TaskDispatchCarLine();
            task.setCarLine(plan.getLineName());
            task.setDispatchNo(plan.getDispatchNo());
            task.setFrontNextOrgList(plan.getFrontNextOrgList());
            taskDispatches.add(task);
        }
        return taskDispatches;
    }


    /**
     * 上交解绑的托编号
     */
    private void uploadUnbindTray(String oldTrayNo, TrayInfoModel trayInfoModel) {
        String json;
        try {
            // Scanning is blocked while the unbind request is in flight. Every response path
            // re-enables it in the finally block below.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            QueryTrayInfoReq req = new QueryTrayInfoReq();
            req.setTrayNo(oldTrayNo);
            req.setOrgCode(mOrgCode);
            req.setOrgName(mOrgName);
            req.setTime(SystemClockUtils.getInstance().getServerTime());
            req.setCreator(mLoginName);
            req.setGenerateMaterialScan(true);
            req.setDispatchList(mTaskDispatchCarLineList);
            req.setScanEquipmentNo(mMobileSN);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("TrayUnloadWaybillScanActivity 拆托:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(TrayUnloadWaybillScanActivity.this, Common.unbindTrayDetail, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = gsonBuilder.create();
                    ResponseBaseEntity<String> uploadResult = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // Local material records are updated only after the server has accepted the
                    // unbind.
                    if (uploadResult.isSuccess()) {
                        soundSucceed();
                        updateMaterialTask(trayInfoModel);
                    } else {
                        String msg = uploadResult.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity 拆托，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Marks the tray itself as scanned material. If no plan has a record for this tray number, one
     * record is saved under every plan, using the same instance each time. Otherwise, the existing
     * rows are set to status 1 for this org.
     */
    private void updateMaterialTask(TrayInfoModel trayInfoModel) {
        String trayNo = trayInfoModel.getTrayNo();

        MaterialSupplies materialSupplies = new MaterialSupplies();
        materialSupplies.setMaterialNo(trayNo);
        materialSupplies.setTypeName(trayInfoModel.getTypeName());
        materialSupplies.setTypeCode(trayInfoModel.getTypeCode());
        materialSupplies.setSupplierName(trayInfoModel.getSupplierName());
        materialSupplies.setScanState(1);
        materialSupplies.setArriveScanPiece(1);

        List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScanByMaterialNo(mDispatchInfoList, trayNo);

        if (materialSuppliesList == null || materialSuppliesList.isEmpty()) {
            for (TaskDispatchPlan dispatchPlan : mDispatchInfoList) {
                PdaTaskDispatchMaterialScanDB.saveMaterialScan(dispatchPlan, materialSupplies);
            }
        } else {
            PdaTaskDispatchMaterialScanDB.updateTaskDispatchMaterialScanStatus(materialSuppliesList, mOrgCode, 1);
        }
    }

    private void starTaskUnloadProblemShipment(TaskDispatchWaybill problem) {
        Intent intent = new Intent(TrayUnloadWaybillScanActivity.this, TaskUnloadProblemShipmentActivity.class);
        intent.putExtra("problem", problem);
        startActivity(intent);
    }


}
