package com.valretro.pdaunity.activity.taskLoad;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.trayMove.TrayMoveStorageFragmentActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayMoveTypeEnum;
import com.valretro.pdaunity.model.intercept.InterceptReport;
import com.valretro.pdaunity.model.req.LoadTaskFinish;
import com.valretro.pdaunity.model.req.LoadTaskTrayUploadReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.task.TaskDispatchOrgInfo;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Load-task scan screen. The isScan flag gates scanning: each upload path turns it back on when it
 * fails or ends, so the scanner is not left locked.
 */
public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前任务状态的全局list表
     */
    private List<TaskDispatchPlan> mDispatchTaskList;
    /**
     * 当前任务状态的全局map表，key为派车单号
     */
    private Map<String, TaskDispatchPlan> mDispatchTaskMap;
    /**
     * Stevedores sent as the loader list with each tray revoke upload.
     */
    private List<ScanEmployee> mScanStevedoreList;

    /**
     * 托盘 撤销扫描
     */
    private void uploadTrayRepealScan(TrayInfoModel trayInfoModel) {
        String jsonData;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            //upload
            LoadTaskTrayUploadReq loadTaskTrayUploadReq = new LoadTaskTrayUploadReq();
            loadTaskTrayUploadReq.setTrayNo(trayInfoModel.getTrayNo());

            String dispatchNo = trayInfoModel.getDispatchNo();
            // If the tray's dispatch number is not in the map, the getter below throws, the catch
            // shows an error and re-enables scanning, and nothing is posted.
            TaskDispatchPlan taskDispatchPlan = mDispatchTaskMap.get(dispatchNo);
            loadTaskTrayUploadReq.setBalconyNo(taskDispatchPlan.getPlatformNo());
            loadTaskTrayUploadReq.setDispatchNo(taskDispatchPlan.getDispatchNo());
            loadTaskTrayUploadReq.setCarLine(taskDispatchPlan.getLineName());

            loadTaskTrayUploadReq.setLoaderList(mScanStevedoreList);

            loadTaskTrayUploadReq.setScanEquipmentNo(mMobileSN);
            loadTaskTrayUploadReq.setScanOperatorNo(mLoginCode);
            loadTaskTrayUploadReq.setScanOperatorName(mLoginName);


            loadTaskTrayUploadReq.setCurrentOrgCode(mOrgCode);
            loadTaskTrayUploadReq.setCurrentOrgName(mOrgName);

            loadTaskTrayUploadReq.setNextOrgName(trayInfoModel.getNextOrgName());
            loadTaskTrayUploadReq.setNextOrgCode(trayInfoModel.getNextOrgCode());

            loadTaskTrayUploadReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            loadTaskTrayUploadReq.setDataSource("PDA");

            // Sub-waybill numbers are de-duplicated before upload, so a tray holding the same
            // sub-waybill twice sends it once.
            List<String> subWaybillNoList = new ArrayList<>();
            List<TrayWaybillInfo> waybillNos = trayInfoModel.getWaybillNos();
            for (TrayWaybillInfo trayWaybillInfo : waybillNos) {
                String hewbNo = trayWaybillInfo.getHewbNo();
                if (!subWaybillNoList.contains(hewbNo)) {
                    subWaybillNoList.add(hewbNo);
                }
            }
            loadTaskTrayUploadReq.setSubEwbNoList(subWaybillNoList);

            // jsonData is assigned only here. The catch always returns, so it is set whenever the
            // request below is sent.
            jsonData = JsonUtils.toJson(loadTaskTrayUploadReq);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity 撤销扫描:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.uploadBatchRevoke, jsonData, new OkHttpResponseCallback() {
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

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // DB updates and the list refresh run on the UI thread because this
                        // callback may arrive on a network thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String dispatchNo = trayInfoModel.getDispatchNo();
                                TaskDispatchPlan dispatchPlan = mDispatchTaskMap.get(dispatchNo);
                                // Unlike the request list, this list is not de-duplicated, so a
                                // sub-waybill repeated on the tray appears twice in the delete
                                // call below.
                                List<String> subWaybillNoList = new ArrayList<>();
                                List<TrayWaybillInfo> trayWaybillInfoList = trayInfoModel.getWaybillNos();
                                for (TrayWaybillInfo trayWaybillInfo : trayWaybillInfoList) {
                                    subWaybillNoList.add(trayWaybillInfo.getHewbNo());
                                    // Every waybill on the tray is updated in the local plan
                                    // table, keyed by its main waybill number rather than the
                                    // sub-waybill number.
                                    PdaTaskDispatchPlanWaybillDB.updateTaskDispatchPlanWaybillNo(true, trayWaybillInfo.getEwbNo(), dispatchPlan);
                                }

                                //删除扫描表数据
                                PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybillScanList(subWaybillNoList, dispatchNo, 22, mOrgCode);

                                refreshShowRecyclerView();
                            }
                        });
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // A null or empty server message falls back to the raw response body, so
                        // the user always sees some text.
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);

                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTaskScanActivity 撤销扫描拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");

                    isScan = true;
                } finally {
                    // This finally runs on every path, including success, so scanning is
                    // re-enabled before the posted UI runnable has refreshed the local tables.
                    isScan = true;
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for every request code, including the
        // site-change result.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 10004) {
            // A "refresh" result reloads plan waybills only when tasks are loaded, and skips the
            // list refresh and the temperature check below.
            if (data != null && data.hasExtra("refresh")) {
                if (mDispatchTaskList != null && !mDispatchTaskList.isEmpty()) {
                    initDownloadDispatchPlanWaybill();
                }
                return;
            }
            showProgressDialog(getString(R.string.query_data_title));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshShowRecyclerView();

                    if (data != null && data.hasExtra("takePicture") && data.getBooleanExtra("takePicture", false)) {
                        // Scanning stays off until the temperature-change dialog (request 10010)
                        // is acknowledged.
                        isScan = false;
                        //温层变化提示
                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                        CustomDialog.showDialogDiyMessage("温层发生变化", getString(R.string.rational_btn), LoadTaskScanActivity.this, 10010);
                    }
                }
            });
        } else if (requestCode == 10003) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshShowRecyclerView();
                }
            });
        } else if (requestCode == 10012) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshShowRecyclerView();

                    if (data != null && data.hasExtra("trayTask")) {
                        // A "trayTask" result opens tray move-in after the list refresh.
                        Intent intent = new Intent(LoadTaskScanActivity.this, TrayMoveStorageFragmentActivity.class);
                        intent.putExtra("choiceType", TrayMoveTypeEnum.TRAY_MOVE_IN.getValue());
                        startActivity(intent);
                    }
                }
            });
        } else if (requestCode == 10005) {
            // Unlike the other branches, data is not null-checked here before reading extras.
            if (!data.hasExtra("dispatch_change_site")) {
                return;
            }

            List<TaskDispatchOrgInfo> taskDispatchOrgInfoList = (List<TaskDispatchOrgInfo>) data.getSerializableExtra("dispatch_change_site");
            if (taskDispatchOrgInfoList == null || taskDispatchOrgInfoList.isEmpty()) {
                return;
            }
            for (TaskDispatchOrgInfo taskDispatchOrgInfo : taskDispatchOrgInfoList) {
                List<TaskFrontNextOrg> orgInfoList = taskDispatchOrgInfo.getOrgInfoList();

                // A dispatch entry with no org info changes nothing, so the loop moves on to the
                // next entry.
                if (orgInfoList == null || orgInfoList.isEmpty()) {
                    continue;
                }
                String dispatchNo = taskDispatchOrgInfo.getDispatchNo();

                TaskDispatchPlan taskDispatchPlan = mDispatchTaskMap.get(dispatchNo);
                if (taskDispatchPlan != null) {
                    List<TaskFrontNextOrg> nextOrgInfoList = taskDispatchPlan.getNextOrgInfoList();
                    if (nextOrgInfoList == null) {
                        nextOrgInfoList = new ArrayList<>();
                        taskDispatchPlan.setNextOrgInfoList(nextOrgInfoList);
                    }
                    // Returned orgs are appended as-is. The list is created when the plan has
                    // none, and dispatch numbers not in the map are ignored.
                    nextOrgInfoList.addAll(orgInfoList);
                }
            }
        }
    }


    /**
     * 完成装车
     */
    private void loadScanFinish() {
        String jsonData;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            //upload
            LoadTaskFinish loadTaskFinish = new LoadTaskFinish();

            // Every loaded dispatch plan is finished in one request. An empty task list sends an
            // empty number list.
            List<String> dispatchNoList = new ArrayList<>();
            Iterator<TaskDispatchPlan> iterator = mDispatchTaskList.iterator();
            while (iterator.hasNext()) {
                TaskDispatchPlan taskDispatchPlan = iterator.next();
                dispatchNoList.add(taskDispatchPlan.getDispatchNo());
            }
            loadTaskFinish.setDispatchNoList(dispatchNoList);

            loadTaskFinish.setCurrentOrgCode(mOrgCode);

            loadTaskFinish.setLoginCode(mLoginCode);
            loadTaskFinish.setLoginName(mLoginName);

            jsonData = JsonUtils.toJson(loadTaskFinish);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity 完成装车任务:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.uploadLoadFinishDispatch, jsonData, new OkHttpResponseCallback() {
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

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // Local history is cleared before the result is set and the screen closes,
                        // so the caller sees RESULT_OK only after a successful finish.
                        deleteHistory(false);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTaskScanActivity 撤销扫描拖内子单上传，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                }
            }
        });
    }


    /**
     * 拦截件上报
     */
    private void uploadInterceptReport(TaskDispatchWaybill taskDispatchWaybill) {
        String jsonData;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            //upload
            InterceptReport interceptReport = new InterceptReport();
            interceptReport.setWaybillNo(taskDispatchWaybill.getWaybillNo());
            interceptReport.setOrgCode(mOrgCode);
            interceptReport.setCreator(mLoginName);
            interceptReport.setAction("INTERCEPTED");

            jsonData = JsonUtils.toJson(interceptReport);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity 拦截件上报:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            //恢复扫描
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.uploadInterceptAction, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                //恢复扫描
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // On success only a toast is shown. No local table or list is changed by
                        // the intercept report.
                        soundToastSucceed("拦截上报成功");

                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);

                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadTaskScanActivity 拦截件上报，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");

                } finally {
                    //恢复扫描
                    isScan = true;
                }
            }
        });
    }

    /**
     * 获取当前站拦截件放行 可继续装车运单
     */
    private void queryWaybillIntercept() {
        String jsonData;
        try {
            // Scanning is blocked for the whole query. On success it is not re-enabled here, so
            // the follow-up step or the dialog must restore it.
            isScan = false;

            showProgressDialog(getString(R.string.upload_data_title));

            //data
            Map<String, Object> jsonObject = new HashMap<>();
            jsonObject.put("orgCode", mOrgCode);

            // Codes are collected from every plan without de-duplication, so a next org shared by
            // two dispatch plans is sent twice.
            List<String> nextOrgCodeList = new ArrayList<>();
            for (TaskDispatchPlan taskDispatchPlan : mDispatchTaskList) {
                List<TaskFrontNextOrg> nextOrgInfoList = taskDispatchPlan.getNextOrgInfoList();
                if (nextOrgInfoList == null || nextOrgInfoList.isEmpty()) {
                    continue;
                }
                for (TaskFrontNextOrg taskFrontNextOrg : nextOrgInfoList) {
                    nextOrgCodeList.add(taskFrontNextOrg.getOrgCode());
                }
            }

            jsonObject.put("nextOrgCodeList", nextOrgCodeList);
            jsonData = JsonUtils.toJson(jsonObject);
        } catch (Exception e) {
            Log.e(String.format("LoadTaskScanActivity 获取当前站拦截件放行 可继续装车运单:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(LoadTaskScanActivity.this, Common.queryWaybillInterceptPass, jsonData, new OkHttpResponseCallback() {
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

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<String>> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<String>>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        List<String> userNameList = responseBaseEntity.getResult();
                        // An empty or missing result means no released intercepted waybills, so
                        // the flow goes straight to the tray unbind and revoke check. Any entries
                        // are shown to the user instead.
                        if (userNameList == null || userNameList.isEmpty()) {
                            queryRepealScanBindTray();
                        } else {
                            //弹框
                            showInterceptWaybill(userNameList);
                        }
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);

                        isScan = true;
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("LoadTaskScanActivity 获取当前站拦截件放行 可继续装车运单，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

}
