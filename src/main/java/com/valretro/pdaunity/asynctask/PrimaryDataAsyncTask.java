/*
 * Downloads reference data from remote services, replaces the matching local database tables, and
 * reports each step's outcome as a text message to a UI Handler. doInBackground reads the
 * comma-free keyword string passed to the constructor and runs one section per keyword it
 * contains, in a fixed order. Each section clears its local rows, then calls a download method
 * that posts a JSON body and parses the reply with Gson. Paged downloads call themselves again
 * from inside their response callback until the page total is reached. A shared volatile flag
 * records the first failure so that later downloads skip themselves, and onProgressUpdate turns
 * that flag into the Handler message code.
 */
package com.valretro.pdaunity.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.db.dbhelper.PdaDicDataDB;
import com.valretro.pdaunity.db.dbhelper.PdaEmployeeDB;
import com.valretro.pdaunity.db.dbhelper.PdaMaterialTypeDB;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaPlatformDB;
import com.valretro.pdaunity.db.dbhelper.PdaProblemDB;
import com.valretro.pdaunity.db.dbhelper.PdaSiteDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseStatusBaseEntity;
import com.valretro.pdaunity.http.SSOBaseResponse;
import com.valretro.pdaunity.http.provider.OkHttpProvider;
import com.valretro.pdaunity.http.provider.ResponseCallback;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.center.PdaPlatform;
import com.valretro.pdaunity.model.employee.EmployeeSSO;
import com.valretro.pdaunity.model.enums.PdaSiteTypeEnum;
import com.valretro.pdaunity.model.remote.AuthTenantOrganize;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.remote.PdaAllSite;
import com.valretro.pdaunity.model.remote.PdaAllSitePrimaryData;
import com.valretro.pdaunity.model.remote.PdaDict;
import com.valretro.pdaunity.model.remote.PdaPageResult;
import com.valretro.pdaunity.model.remote.PdaProblem;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.CenterStationReq;
import com.valretro.pdaunity.model.req.DispatchPlanReq;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.PdaSiteDownloadReq;
import com.valretro.pdaunity.utils.common.Base64;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.MD5;
import com.valretro.pdaunity.utils.impl.DownloadDataInterface;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask whose first execute argument is ignored and whose second is required; progress values
 * are human-readable status strings, and the String result is always null.
 */
public class PrimaryDataAsyncTask extends AsyncTask<String, String, String> {

    /**
     * Receives one Message per published status; when null, progress is silently dropped.
     */
    private Handler mHandler;

    /**
     * Only used by queryPickup to write SharedPreferences.
     */
    private Context mContext;

    /**
     * Starts true and is reset at the start of doInBackground; any failure sets it false, after
     * which every download method returns before sending its request and every response callback
     * returns before parsing. It is volatile because the offline dispatch callback writes it from
     * a separate thread and onProgressUpdate reads it on the main thread.
     */
    private volatile boolean isDownloadState = true;

    /**
     * Keyword list that selects sections in doInBackground by substring match, so for example
     * "site,employee" runs the site and employee sections only.
     */
    private String mData;

    /**
     * Shared parser for all responses whose dates use the minute-precision pattern; a date string
     * with seconds or another layout makes fromJson throw, which the callers treat as a failed
     * download.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

    /**
     * The handler may be null to run without UI feedback; data must not be null because
     * doInBackground calls contains on it.
     */
    public PrimaryDataAsyncTask(Handler handler, Context context, String data) {
        mHandler = handler;
        mContext = context;
        this.mData = data;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    /**
     * Runs on the main thread for each publishProgress call and maps the status text to
     * message.what: 1 means progress while no failure has been recorded, 2 means failure.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (mHandler == null) {
            return;
        }
        // obtainMessage ties the message to mHandler, so sendMessage below delivers it to that
        // handler.
        Message message = mHandler.obtainMessage();
        // The flag is read when this runs on the main thread, not when publishProgress was called,
        // so a success text queued just before a failure can still arrive with what = 2.
        if (!isDownloadState) {
            if (values != null) {
                message.obj = values[0];
            }
            message.what = 2;
        } else {
            // A null varargs array while the task is healthy is still reported as code 2, with no
            // text.
            if (values != null) {
                message.what = 1;
                message.obj = values[0];
            } else {
                message.what = 2;
            }
        }

        mHandler.sendMessage(message);
    }

    /**
     * Sections run top to bottom in this fixed order regardless of keyword order in mData; each
     * one clears its tables before the download method checks isDownloadState, so after an earlier
     * failure a later section's local data is cleared and not refilled, except where a section
     * checks the flag first.
     */
    @Override
    protected String doInBackground(String... strings) {
        // Reset so a previous run's failure on this instance does not block the new one.
        isDownloadState = true;
        // Index 1 is read unconditionally, so execute must be given at least two strings or this
        // throws ArrayIndexOutOfBoundsException.
        String userCode = strings[1];
        // Matching is case-sensitive, so "allSite" does not trigger this section but "site" inside
        // any other keyword would.
        if (mData.contains("site")) {
            //站点
            PdaSiteDB.delete();
            downloadSiteData();
        }
        // Fetches every active site of the listed types page by page, 200 per request, starting at
        // page 1.
        if (mData.contains("allSite")) {
//            全量网点信息
            PdaSiteDB.deleteAllSite();

            // Enum values sent as the type filter; adding a type here widens what the paged
            // download stores.
            List<String> list = new ArrayList<>();
            list.add(PdaSiteTypeEnum.FIR_FB.getValue());
            list.add(PdaSiteTypeEnum.SEC_FB.getValue());
            list.add(PdaSiteTypeEnum.FIR_SITE.getValue());
            list.add(PdaSiteTypeEnum.SEC_SITE.getValue());
            list.add(PdaSiteTypeEnum.PROXY_SITE.getValue());
            list.add(PdaSiteTypeEnum.JPZ.getValue());

            // Single state filter value 1 is sent with every page request.
            List<Integer> states = new ArrayList<>();
            states.add(1);
            downloadPdaAllSiteData(1, 200, list, states);
        }
        // Only the current organisation code is placed in orgCodes, and positions starts empty;
        // both are passed down through every page call.
        if (mData.contains("employee")) {
//            员工资料
            PdaEmployeeDB.deleteEmployee();
            JSONArray orgCodes = new JSONArray();
            orgCodes.put(PdaApplication.getInstance().getOrgCode());
            downloadEmployeeData(1, 200, orgCodes, new JSONArray());
        }
        // Each dictionary section deletes its codes locally and re-downloads the same codes, so
        // the local rows for a code are replaced as a whole.
        if (mData.contains("sign")) {
//            异常签收类型
            PdaDicDataDB.deleteByCode("warnSignType");
            JSONArray dicCodes = new JSONArray();
            dicCodes.put("warnSignType");
            downloadDataDicByCode(dicCodes, "异常签收原因");
        }
        if (mData.contains("stayType")) {
//            留仓类型
            PdaDicDataDB.deleteByCode("WarehouseRetentiontReason");
            JSONArray dicCodes = new JSONArray();
            dicCodes.put("WarehouseRetentiontReason");
            downloadDataDicByCode(dicCodes, "留仓原因");
        }
        // Goods_Manage is deleted here but not requested; its data comes from
        // downloadSuppliesData, which downloadRuleByCode chains to after the rules are stored.
        if (mData.contains("rule")) {
//            运单校验规则
            PdaDicDataDB.deleteByCode("billSubRule");
            PdaDicDataDB.deleteByCode("billRule");
            PdaDicDataDB.deleteByCode("billHdRule");
            PdaDicDataDB.deleteByCode("ORDER_WAYBIILL");
            PdaDicDataDB.deleteByCode("Goods_Manage");

            JSONArray dicCodes = new JSONArray();
            dicCodes.put("billSubRule");
            dicCodes.put("billRule");
            dicCodes.put("billHdRule");
            dicCodes.put("ORDER_WAYBIILL");

            // The label is used both in log text and in the status strings published on failure.
            downloadRuleByCode(dicCodes, "运单校验规则");

        }
        if (mData.contains("platform")) {
//            平台码放地
            PdaPlatformDB.delete();
            downloadCenterPlatForm();
        }
        // Substring matching means the "offlineDisplayUpload" keyword also starts this download
        // thread.
        if (mData.contains("offlineDisplay")) {
//            离线调度单
            if (!isDownloadState) {
                return null;
            }
            // The download runs on its own thread and is not awaited, so its callbacks can arrive
            // after doInBackground has returned and interleave with messages from the later
            // sections.
            OfflineDispatchPlanDownloadTask offlineDispatchPlanDownloadTask = new OfflineDispatchPlanDownloadTask();
            offlineDispatchPlanDownloadTask.setDownloadCallBack(new DownloadDataInterface() {
                @Override
                public void downloadSuccess() {
                    // A failure recorded elsewhere suppresses the success text so the handler does
                    // not get a success after a failure.
                    if (!isDownloadState) {
                        return;
                    }
                    publishProgress("离线调度单下载成功");
                }

                @Override
                public void downloadFail() {
                    // Setting the flag here, on the worker thread, also makes later sections of
                    // this task skip their downloads if they have not yet checked it.
                    isDownloadState = false;
                    publishProgress("离线调度单下载失败");
                }
            });
            // A plain Thread is used, so the download is not tied to this task's lifecycle or
            // cancellation.
            Thread thread = new Thread(offlineDispatchPlanDownloadTask);
            thread.start();
        }
        // Pushes locally changed dispatch plans against the server's current statuses; no local
        // rows are deleted first.
        if (mData.contains("offlineDisplayUpload")) {
//            离线调度单更新上传
            downloadUpdateDispatchPlan();
        }
        // Both packaging codes are fetched in one request and stored together.
        if (mData.contains("goodsPackaging")) {
//            无头包材颜色，无头包装
            PdaDicDataDB.deleteByCode("NO_HEAD_PACKAGING_COLOR");
            PdaDicDataDB.deleteByCode("NO_HEAD_GOODS_PACKING");
            JSONArray dicCodes = new JSONArray();
            dicCodes.put("NO_HEAD_PACKAGING_COLOR");
            dicCodes.put("NO_HEAD_GOODS_PACKING");
            downloadDataDicByCode(dicCodes, "货物包装");
        }
        // Results are reported only through progress messages, never through the return value.
        return null;
    }

    /**
     * 收发网点信息
     */
    private void downloadSiteData() {
        // Skips the request entirely once any earlier step has failed, publishing nothing.
        if (!isDownloadState) {
            return;
        }
        // Stays empty only if JSON building throws, in which case the method returns before
        // sending.
        String param = "";
        try {
            JSONObject json = new JSONObject();
            json.put("orgCode", PdaApplication.getInstance().getOrgCode());
            // The flag and source values are sent as fixed strings on every request.
            json.put("flag", "2");
            json.put("source", "PDA");
            param = json.toString();

        } catch (Exception e) {
            isDownloadState = false;
            Log.e("网点数据请求时 参数异常" + e.toString());
            publishProgress("收发网点信息下载请求失败");
            return;
        }

        // The callback is handled inside this call's flow; a parse or storage exception in
        // onResponse is caught and reported as a failure.
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getSiteInformation, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isDownloadState = false;
                publishProgress("收发网点信息下载请求失败");
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    // Rechecked because the flag may have been cleared by the offline dispatch
                    // thread while the request was in flight.
                    if (!isDownloadState) {
                        return;
                    }
                    ResponseBaseEntity<List<PdaSite>> resultModel = gson.fromJson(resultJson, new TypeToken<ResponseBaseEntity<List<PdaSite>>>() {
                    }.getType());
                    if (resultModel.isSuccess()) {
                        //保存
                        List<PdaSite> pdaSiteList = resultModel.getResult();

                        // The list is passed as returned; the table was already cleared in
                        // doInBackground, so a null or empty result leaves no sites stored.
                        PdaSiteDB.insertPdaSite(pdaSiteList);

                        publishProgress("收发网点信息下载请求成功");

                    } else {
                        isDownloadState = false;
                        publishProgress("收发网点信息下载请求失败");
                    }
                } catch (Exception e) {
                    isDownloadState = false;
                    Log.e("收发网点信息:" + e.toString());
                    publishProgress("收发网点信息下载请求失败");
                }
            }
        });
    }

    /**
     * 员工信息,基础资料
     */
    private void downloadEmployeeData(final int pageNum, final int pageSize, final JSONArray orgCodes, final JSONArray positions) {
        if (!isDownloadState) {
            return;
        }

        // Only paging fields go into the request body; the organisation and position arrays are
        // forwarded unchanged to the next page call.
        String param = "";
        try {
            JSONObject json = new JSONObject();
            json.put("pageNum", pageNum);
            json.put("pageSize", pageSize);
            param = json.toString();

        } catch (Exception e) {
            isDownloadState = false;
            Log.e(String.format("下载员工信息、数据请求，参数异常:%s", e.toString()));
            publishProgress("员工信息下载请求失败");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getSiteEmployee, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isDownloadState = false;
                publishProgress("员工信息下载失败");
            }

            @Override
            public void onResponse(String resultJson) {

                try {
                    if (!isDownloadState) {
                        return;
                    }
                    // The employee service wraps its page in a different envelope type from the
                    // other endpoints, read through getData rather than getResult.
                    SSOBaseResponse<PdaPageResult<List<EmployeeSSO>>> resultModel = gson.fromJson(resultJson, new TypeToken<SSOBaseResponse<PdaPageResult<List<EmployeeSSO>>>>() {
                    }.getType());
                    if (resultModel.isSuccess()) {
                        PdaPageResult<List<EmployeeSSO>> pdaPageResult = resultModel.getData();
                        // A missing page or an empty list counts as a finished download and stops
                        // paging, even if total suggests more rows.
                        if (pdaPageResult == null) {
                            publishProgress("员工信息下载成功");
                            return;
                        }
                        List<EmployeeSSO> employeeList = pdaPageResult.getList();
                        if (employeeList == null || employeeList.isEmpty()) {
                            publishProgress("员工信息下载成功");
                            return;
                        }
                        // Each page is inserted as it arrives, so a failure on a later page keeps
                        // the earlier pages in the table.
                        PdaEmployeeDB.insertEmployeeData(employeeList);

                        // Stops once the rows requested so far cover total: with total 450 and
                        // pageSize 200, page 1 covers 200, page 2 covers 400, page 3 covers 600,
                        // so three requests are made.
                        if (pageNum * pageSize >= pdaPageResult.getTotal()) {
                            publishProgress("员工信息下载成功");
                        } else {
                            // Recursion happens inside the response callback, so call depth grows
                            // by one per page.
                            downloadEmployeeData(pageNum + 1, pageSize, orgCodes, positions);
                        }
                    } else {
                        isDownloadState = false;
                        publishProgress("员工信息下载失败");
                    }
                } catch (Exception e) {
                    isDownloadState = false;
                    Log.e("员工信息下载失败 " + e.toString());
                    publishProgress("员工信息下载失败");
                }
            }
        });
    }


    /**
     * 分拨、站点信息
     */
    private void downloadCenterStation() {
        // Builds a single large page request filtered by two organisation type codes and status 1,
        // with permission checks off and the caller's own organisation excluded.
        CenterStationReq req = new CenterStationReq();
        req.setCheckPermission(false);
        req.setContainSelf(false);
        List<String> org_type = new ArrayList<>();
        org_type.add("201");
        org_type.add("202");
        req.setOrgTypes(org_type);
        // The page size is sent as a string, matching the request model's setter.
        req.setPageSize("10000");
        req.setOrgStatus(1);
        String param = JsonUtils.toJson(req);

        // Unlike most other methods here, this one neither reads nor changes isDownloadState.
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getCenterSiteInfomation, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                publishProgress("分拨站点信息下载失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    // This endpoint reports success through isStatus on a different envelope, and
                    // its page exposes rows through getItems.
                    ResponseStatusBaseEntity<PdaPageResult<List<AuthTenantOrganize>>> resultModel = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseStatusBaseEntity<PdaPageResult<List<AuthTenantOrganize>>>>() {
                    }.getType());
                    if (resultModel.isStatus()) {
                        try {
                            // A null result or item list is treated as success with nothing
                            // stored.
                            if (resultModel.getResult() != null && resultModel.getResult().getItems() != null) {
                                // 添加到本地数据库
                                PdaSiteDB.insertPdaCentreSite(resultModel.getResult().getItems());
                            }
                        } catch (Exception e) {
                            // Storage errors are only logged; the finally below still reports
                            // success.
                            Log.e(String.format("分拨站点信息，数据存储到本地库，参数异常:%s", e.toString()));
                        } finally {
                            publishProgress("分拨站点信息下载成功");
                        }
                    } else {
                        publishProgress("分拨站点信息下载失败");
                    }
                } catch (Exception e) {
                    Log.e("分拨站点信息，下载失败： " + e.toString());
                    publishProgress("分拨站点信息，下载失败");
                }
            }
        });

    }

    /**
     * 月台信息
     */
    private void downloadCenterPlatForm() {
        if (!isDownloadState) {
            return;
        }
        // The request body is a serialized PdaSite with only its organisation code set.
        PdaSite pdaSite = new PdaSite();
        pdaSite.setOrgCode(PdaApplication.getInstance().getOrgCode());
        String param = JsonUtils.toJson(pdaSite);
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getBalconyByOrgCode, param, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isDownloadState = false;
                publishProgress("月台信息下载失败");
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    if (!isDownloadState) {
                        return;
                    }
                    ResponseBaseEntity<List<PdaPlatform>> resultModel = gson.fromJson(resultJson, new TypeToken<ResponseBaseEntity<List<PdaPlatform>>>() {
                    }.getType());
                    if (resultModel.isSuccess()) {
                        try {
                            // A null platform list is treated as success with nothing stored,
                            // leaving the table as cleared in doInBackground.
                            if (resultModel.getResult() != null) {
                                //添加到本地数据库
                                PdaPlatformDB.insertBatch(resultModel.getResult());
                            }
                        } catch (Exception e) {
                            // A storage exception is logged but does not clear the flag, and the
                            // finally still publishes success.
                            Log.e(String.format("月台信息，数据存储到本地库，参数异常:%s", e.toString()));
                        } finally {
                            publishProgress("月台信息下载成功");
                        }
                    } else {
                        isDownloadState = false;
                        publishProgress("月台信息下载失败");
                    }
                } catch (Exception e) {
                    isDownloadState = false;
                    Log.e("月台信息，下载失败： " + e.toString());
                    publishProgress("月台信息，下载失败");
                }
            }
        });

    }

    /**
     * 离线调度单
     */
    private void downloadOfflineDisplay() {
        // The request carries only the current organisation code; the plan list comes back in one
        // response with no paging.
        String param = "";
        try {
            DispatchReq dispatchReq = new DispatchReq();
            dispatchReq.setCurrentOrgCode(PdaApplication.getInstance().getOrgCode());
            param = JsonUtils.toJson(dispatchReq);
        } catch (Exception e) {
            publishProgress("离线调度单下载失败");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getOfflineDispatchPlan, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                publishProgress("离线调度单下载失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    ResponseBaseEntity<List<OfflineDispatchPlanModel>> resultModel = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<List<OfflineDispatchPlanModel>>>() {
                    }.getType());
                    if (resultModel.isSuccess()) {
                        try {
                            //删除无用数据和过期历史数据
                            PdaOfflineDispatchPlanDB.deleteHistoryUnused();
                            if (resultModel.getResult() != null) {
                                // The organisation code is passed so the stored plans are tied to
                                // the organisation that downloaded them.
                                boolean flag = PdaOfflineDispatchPlanDB.insertOfflineDispatchPlan(resultModel.getResult(), PdaApplication.getInstance().getOrgCode());
                                if (!flag) {
                                    publishProgress("离线调度单下载失败");
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(String.format("离线调度单，数据存储到本地库，参数异常:%s", e.toString()));
                        } finally {
                            publishProgress("离线调度单下载成功");
                        }
                    } else {
                        publishProgress("离线调度单下载失败");
                    }
                } catch (Exception e) {
                    Log.e("离线调度单，下载失败： " + e.toString());
                    publishProgress("离线调度单，下载失败");
                }
            }
        });

    }

    /**
     * 离线调度单更新上传
     */
    private void downloadUpdateDispatchPlan() {
        // Returns silently if an earlier step failed, without a status message.
        if (!isDownloadState) {
            return;
        }
        String param = "";
        // Filled before the request and read inside the response callback, so it must be final for
        // the anonymous class to capture it.
        final Map<String, OfflineDispatchPlanModel> offlineDispatchPlanMap = new HashMap<>();
        try {
            String currentOrgCode = PdaApplication.getInstance().getOrgCode();
            // Loads the local plans for the current organisation that the database helper returns
            // as having status changes; an empty list ends the step as a success with no request
            // sent.
            List<OfflineDispatchPlanModel> offlineDispatchPlanModelList = PdaOfflineDispatchPlanDB.queryOfflineDispatchPlanTaskStatusChange(currentOrgCode);
            if (offlineDispatchPlanModelList.isEmpty()) {
                publishProgress("离线调度单下载成功");
                return;
            }
            List<String> dispatchNoList = new ArrayList<>();
            for (OfflineDispatchPlanModel item : offlineDispatchPlanModelList) {
                dispatchNoList.add(item.getDispatchNo());
                // The key joins dispatch number, line name, plate and start and end organisation
                // codes with no separator; the same concatenation is rebuilt from each server row
                // to find its local match.
                offlineDispatchPlanMap.put(item.getDispatchNo() + item.getLineName() + item.getLicensePlate()
                        + item.getStartOrgCode() + item.getEndOrgCode(), item);
            }
            DispatchPlanReq dispatchPlanReq = new DispatchPlanReq();
            dispatchPlanReq.setCurrentOrgCode(currentOrgCode);
            // Only dispatch numbers are sent; the finer match on the other fields happens locally
            // against the map.
            dispatchPlanReq.setDispatchNos(dispatchNoList);
            param = JsonUtils.toJson(dispatchPlanReq);
        } catch (Exception e) {
            isDownloadState = false;
            publishProgress("离线调度单下载失败");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getOfflineDispatchPlanByDispatchNo, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isDownloadState = false;
                publishProgress("离线调度单下载失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (!isDownloadState) {
                        return;
                    }
                    ResponseBaseEntity<List<OfflineDispatchPlanModel>> resultModel = gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<OfflineDispatchPlanModel>>>() {
                    }.getType());
                    // A non-success reply is a failure for the whole task, and no local status is
                    // changed.
                    if (!resultModel.isSuccess()) {
                        isDownloadState = false;
                        publishProgress("离线调度单下载失败");
                        return;
                    }
                    try {
                        List<OfflineDispatchPlanModel> resultModelList = resultModel.getResult();
                        // A null or empty server list means nothing to update and is reported as
                        // success.
                        if (resultModelList == null || resultModelList.isEmpty()) {
                            publishProgress("离线调度单下载成功");
                            return;
                        }
                        for (OfflineDispatchPlanModel item : resultModelList) {
                            String key = item.getDispatchNo() + item.getLineName() + item.getLicensePlate()
                                    + item.getStartOrgCode() + item.getEndOrgCode();
                            OfflineDispatchPlanModel aliveItem = offlineDispatchPlanMap.get(key);
                            // Server rows without an exact key match among the local changed plans
                            // are ignored.
                            if (aliveItem == null) {
                                continue;
                            }
                            // An empty status counts as 0, and a non-numeric status makes parseInt
                            // throw, which the catch below reports as a failure; for example local
                            // "2" and server "3" trigger an update, while server "" becomes 0 and
                            // does not.
                            int  itemTaskStatus =  TextUtils.isEmpty(item.getTaskStatus()) ? 0 : Integer.parseInt(item.getTaskStatus());
                            int  aliveItemTaskStatus = TextUtils.isEmpty(aliveItem.getTaskStatus()) ? 0 : Integer.parseInt(aliveItem.getTaskStatus());
                            // Only a strictly higher server status replaces the local one, so a
                            // lower or equal status never moves a local plan backwards.
                            if (itemTaskStatus > aliveItemTaskStatus) {
                                boolean updateStatus = PdaOfflineDispatchPlanDB.updateOfflineDispatchTaskStatus(aliveItem, item.getTaskStatus());
                                if (!updateStatus) {
                                    // Stops at the first failed update; updates already written
                                    // for earlier rows stay in the database.
                                    isDownloadState = false;
                                    publishProgress("离线调度单下载失败");
                                    return;
                                }
                            }
                        }
                        publishProgress("离线调度单下载成功");
                    } catch (Exception e) {
                        isDownloadState = false;
                        Log.e(String.format("离线调度单，数据存储到本地库，参数异常:%s", e.toString()));
                        publishProgress("离线调度单下载失败");
                        return;
                    }
                } catch (Exception e) {
                    isDownloadState = false;
                    Log.e("离线调度单更新，下载失败： " + e.toString());
                    publishProgress("离线调度单，下载失败");
                }
            }
        });
    }


    /**
     * 异常签收
     *包材类型
     */

    private void downloadDataDicByCode(final JSONArray dicCodes, final String msg) {
        if (!isDownloadState) {
            return;
        }
        // Empty only if building the JSON body throws, which aborts before any request.
        String param = "";
        try {
            JSONObject json = new JSONObject();
            // The whole array is sent under one key, so several dictionary codes are fetched in a
            // single request.
            json.put("dicCodes", dicCodes);
            param = json.toString();

        } catch (Exception e) {
            isDownloadState = false;
            Log.e(String.format(msg+"数据请求，参数异常:%s", e.toString()));
            publishProgress(msg + "下载请求失败");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getDataDicByType, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isDownloadState = false;
                publishProgress(msg + "下载失败");
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    if (!isDownloadState) {
                        return;
                    }
                    ResponseBaseEntity<List<PdaDict>> resultModel = gson.fromJson(resultJson, new TypeToken<ResponseBaseEntity<List<PdaDict>>>() {
                    }.getType());
                    if (resultModel.isSuccess()) {
                        //保存
                        try {
                            List<PdaDict> pdaMaterialTypeList = resultModel.getResult();
                            // Every returned entry is inserted regardless of which requested code
                            // it belongs to.
                            PdaDicDataDB.insertDicData(pdaMaterialTypeList);
                        } catch (Exception e) {
                            // A storage exception is only logged and leaves the flag unchanged;
                            // the finally still publishes success under the section label.
                            Log.e(String.format(msg+"，数据存储到本地库，参数异常:%s", e.toString()));
                        } finally {
                            publishProgress(msg + "下载成功");
                        }

                    } else {
                        isDownloadState = false;
                        publishProgress(msg + "下载失败");
                    }
                } catch (Exception e) {
                    isDownloadState = false;
                    Log.e(msg + "下载失败： " + e.toString());
                    publishProgress(msg + "下载失败");
                }
            }
        });
    }

 /**
     * 运单校验规则
     */
    private void downloadRuleByCode(final JSONArray dicCodes, final String msg) {
        // Same request as downloadDataDicByCode, but success does not publish a message here; it
        // continues with downloadSuppliesData, which reports the outcome under the rule label.
        if (!isDownloadState) {
            return;
        }
        String param = "";
        try {
            JSONObject json = new JSONObject();
            json.put("dicCodes", dicCodes);
            param = json.toString();

        } catch (Exception e) {
            isDownloadState = false;
            Log.e(String.format(msg+"数据请求，参数异常:%s", e.toString()));
            publishProgress(msg + "下载请求失败");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getDataDicByType, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isDownloadState = false;
                publishProgress(msg + "下载失败");
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    if (!isDownloadState) {
                        return;
                    }
                    ResponseBaseEntity<List<PdaDict>> resultModel = gson.fromJson(resultJson, new TypeToken<ResponseBaseEntity<List<PdaDict>>>() {
                    }.getType());
                    if (resultModel.isSuccess()) {
                        //保存
                        List<PdaDict> pdaMaterialTypeList = resultModel.getResult();
                        // Runs outside any inner try, so a storage exception here jumps to the
                        // outer catch and is reported as a failure, unlike the dictionary method.
                        PdaDicDataDB.insertDicData(pdaMaterialTypeList);
                            // Chaining here means material types are only fetched after the rules
                            // have been received and stored.
                            downloadSuppliesData();
                    } else {
                        isDownloadState = false;
                        publishProgress(msg + "下载失败");
                    }
                } catch (Exception e) {
                    isDownloadState = false;
                    Log.e(msg + "下载失败： " + e.toString());
                    publishProgress(msg + "下载失败");
                }
            }
        });
    }

    /**
     * 物资类型信息
     */
    private void downloadSuppliesData() {
        if (!isDownloadState) {
            return;
        }
        // The body is always an empty JSON object, so the catch below can only be reached if
        // building it throws.
        String param = "";
        try {
            JSONObject json = new JSONObject();
            param = json.toString();

        } catch (Exception e) {
            isDownloadState = false;
            Log.e("物资类型信息 参数异常" + e.toString());
            publishProgress("运单校验规则下载请求失败");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.queryTrayMaterialType, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isDownloadState = false;
                publishProgress("运单校验规则下载请求失败");
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    if (!isDownloadState) {
                        return;
                    }
                    ResponseBaseEntity<List<MaterialDict>> resultModel = gson.fromJson(resultJson, new TypeToken<ResponseBaseEntity<List<MaterialDict>>>() {
                    }.getType());
                    if (resultModel.isSuccess()) {
                        //保存
                        List<MaterialDict> suppliesModels = resultModel.getResult();
                        // The table and the application's Goods_Manage entry are cleared before
                        // the null check, so a null result leaves both empty.
                        PdaMaterialTypeDB.deletePdaMaterialType();
                        // The cached dictionary entry is reset to null first and only set again
                        // when a list is returned.
                        PdaApplication.getInstance().addDictType("Goods_Manage",null);
                        //货物类型字典表
                        if (suppliesModels!=null) {
                            // The same list is written to the database and kept in memory under
                            // Goods_Manage, so both reflect this download.
                            PdaMaterialTypeDB.insertMaterialTypeData(suppliesModels);
                            //存货物类型数据
                            PdaApplication.getInstance().addDictType("Goods_Manage",suppliesModels);
                            }
                        // Published even when the server returned no list, since an empty result
                        // still counts as success.
                        publishProgress("运单校验规则下载请求成功");
                    } else {
                        isDownloadState = false;
                        publishProgress("运单校验规则下载请求失败");
                    }
                } catch (Exception e) {
                    isDownloadState = false;
                    Log.e("物资类型信息:" + e.toString());
                    publishProgress("运单校验规则下载请求失败");
                }
            }
        });
    }



    private void downloadAllSiteData() {
        // Sent as form fields rather than a JSON body, to the general background address with a
        // service code.
        Map<String, String> param = new HashMap<>();
        try {
            JSONObject json = new JSONObject();
            // The time field is a fixed timestamp string in the request, not the current time.
            json.put("time", "2014-09-01 17:17:30");

            // The digest input is the exact JSON text of the param field followed by a fixed
            // suffix; changing either the JSON or its key order changes the digest.
            String data_digest = json.toString() + "DIGEST_SECRET_PLACEHOLDER";
            param.put("param", json.toString());
            // The digest is the MD5 of those bytes, Base64-encoded and trimmed of surrounding
            // whitespace.
            param.put("data_digest", Base64.encryptBASE64(MD5.encryptMD5(data_digest.getBytes())).trim());
            param.put("service_code", "QUERY_PDA_SITE_EXPORT");

        } catch (Exception e) {
            Log.e(String.format("QUERY_PDA_SITE_EXPORT，数据请求，参数异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            publishProgress("全量网点信息下载失败");
            return;
        }
        OkHttpUtils.getInstance().doPostForForm(Common.backgroundAddressUrl, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                publishProgress("全量网点信息下载失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("status")) {
                        // The row array is read from the key named date as it stands in the
                        // response.
                        JSONArray resultArr = json.getJSONArray("date");
                        try {
                            List<PdaSite> list = new ArrayList<>();
                            for (int i = 0; i < resultArr.length(); i++) {
                                JSONObject object = resultArr.getJSONObject(i);
                                // optInt returns 0 for missing fields, so a row without rdStatus
                                // is skipped, and a row without siteStatus is skipped because 0 is
                                // not 1.
                                if (object.optInt("rdStatus") == 0 || object.optInt("siteStatus") != 1) {
                                    continue;
                                }
                                // The filter reads siteTypeId while the stored two-type value
                                // below comes from a separate twoType field.
                                int twoType = object.optInt("siteTypeId");
                                if ((twoType == 137) || (twoType == 138)) {
                                    //跳过站点类型137、138
                                    continue;
                                }
                                PdaSite site = new PdaSite();
                                site.setOrgCode(object.optString("siteCode"));
                                site.setOrgName(object.optString("siteName"));
                                site.setSitePinYin(object.optString("sitePinYin"));
                                site.setTwoType(object.optInt("twoType"));
                                list.add(site);
                            }
                            // The table is cleared only after the whole array parsed, so a parse
                            // error partway leaves the old sites in place.
                            PdaSiteDB.deleteAllSite();
                            // An empty filtered list leaves the table empty rather than restoring
                            // old rows.
                            if (list.size() > 0) {
                                PdaSiteDB.insertAllSite(list);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("全量网点信息，数据存储到本地库，参数异常%s", e.toString()));
                        } finally {
                            // The finally publishes success even when parsing or storing threw
                            // inside this block.
                            publishProgress("全量网点信息下载成功");
                        }

                    } else {
                        publishProgress("全量网点信息下载失败");
                    }
                } catch (Exception e) {
                    Log.e("全量网点信息，下载失败： " + e.toString());
                    publishProgress("全量网点信息，下载失败");
                }
            }
        });

    }


    /**
     * 全量网点信息，分页下载
     */
    private void downloadPdaAllSiteData(final int page, final int pageSize, final List<String> type, final List<Integer> state) {
        // Returns silently without a message once any earlier step failed.
        if (!isDownloadState) {
            return;
        }
        String param = "";
        try {
            PdaSiteDownloadReq request = new PdaSiteDownloadReq();
            request.setPageNo(page);
            request.setPageSize(pageSize);
            request.setType(type);
            request.setState(state);
            // The type and state lists are serialized unchanged into every page request.
            param = JsonUtils.toJson(request);
        } catch (Exception e) {
            isDownloadState = false;
            Log.e(String.format("下载全网站点数据请求，参数异常:%s",e.toString()));
            publishProgress("全量网点信息下载请求失败");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.queryPdaAllSite, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isDownloadState = false;
                publishProgress("全量网点信息下载失败");
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    if (!isDownloadState) {
                        return;
                    }
                    ResponseBaseEntity<PdaAllSitePrimaryData> resultModel = gson.fromJson(resultJson, new TypeToken<ResponseBaseEntity<PdaAllSitePrimaryData>>() {
                    }.getType());
                    if (resultModel.isSuccess()) {
                        PdaAllSitePrimaryData primaryData = resultModel.getResult();
                        // A missing result or empty items list ends paging as a success, even if
                        // more pages were expected.
                        if (primaryData == null) {
                            publishProgress("全量网点信息下载成功");
                            return;
                        }
                        List<PdaAllSite> items = primaryData.getItems();
                        if (items == null || items.isEmpty()) {
                            publishProgress("全量网点信息下载成功");
                            return;
                        }
                        // Pages are inserted as they arrive, so a failure on a later page keeps
                        // the earlier ones.
                        PdaSiteDB.insertPdaAllSite(items);

                        // Same stop rule as the employee download: with total 201 and pageSize
                        // 200, page 2 covers 400 and ends the loop after two requests.
                        if (page * pageSize >= primaryData.getTotal()) {
                            publishProgress("全量网点信息下载成功");
                        } else {
                            // Calls itself from the callback with the next page number and the
                            // same filters.
                            downloadPdaAllSiteData(page + 1, pageSize, type, state);
                        }
                    } else {
                        isDownloadState = false;
                        publishProgress("全量网点信息下载失败");
                    }
                } catch (Exception e) {
                    isDownloadState = false;
                    Log.e("全量网点信息下载失败： " + e.toString());
                    publishProgress("全量网点信息下载失败");
                }
            }
        });

    }


    /**
     * 问题件类型
     * 暂时没有用
     */
    private void downloadProblemTypeData() {
        Map<String, String> param = new HashMap<>();
        try {
            JSONObject json = new JSONObject();
            // Same digest scheme as downloadAllSiteData, here with an empty time value in the
            // signed JSON.
            json.put("time", "");

            String data_digest = json.toString() + "DIGEST_SECRET_PLACEHOLDER";
            param.put("param", json.toString());
            param.put("data_digest", Base64.encryptBASE64(MD5.encryptMD5(data_digest.getBytes())).trim());
            param.put("service_code", "QUERY_PDA_PROBLEM_TYPE_EXPORT");
        } catch (Exception e) {
            Log.e(String.format("QUERY_PDA_PROBLEM_TYPE_EXPORT，数据请求，参数异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            publishProgress("问题件类型数据下载失败");
            return;
        }
        OkHttpUtils.getInstance().doPostForForm(Common.backgroundAddressUrl, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                publishProgress("问题件类型数据下载失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("status")) {
                        JSONArray resultArr = json.getJSONArray("date");
                        try {
                            List<PdaProblem> list = new ArrayList<>();
                            for (int i = 0; i < resultArr.length(); i++) {
                                JSONObject object = resultArr.getJSONObject(i);

                                PdaProblem problem = new PdaProblem();

                                // getInt and getString throw if a field is missing, and the catch
                                // below logs that and still reports success.
                                problem.setProblemId(object.getInt("problemId"));
                                problem.setProblemCode(object.getString("problemCode"));
                                problem.setProblemName(object.getString("problemName"));
                                problem.setProblemPinYin(object.getString("problemPinYin"));
                                problem.setParentProblemCode(object.getString("parentProblemCode"));
                                problem.setRdStatus(object.getInt("rdStatus"));
                                problem.setIsUploadAnnex(object.getInt("isUploadAnnex"));
                                problem.setProblemTypeBelong(object.getInt("problemTypeBelong"));

                                list.add(problem);
                            }
                            // The old rows are deleted only once a non-empty list has been fully
                            // built, so any parse error or empty response keeps the existing
                            // table.
                            if (list.size() > 0) {

                                PdaProblemDB.deleteProblems();
                                PdaProblemDB.insertAll(list);

                            }

                        } catch (Exception e) {
                            Log.e(String.format("问题件类型数据，数据存储到本地库，参数异常%s", ExceptionMessageUtils.errorTrackSpace(e)));
                        } finally {
                            publishProgress("问题件类型数据下载成功");
                        }

                    } else {
                        publishProgress("问题件类型数据下载失败");
                    }
                } catch (Exception e) {
                    Log.e("问题件类型数据，下载失败： " + ExceptionMessageUtils.errorTrackSpace(e));
                    publishProgress("问题件类型数据，下载失败");
                }
            }
        });

    }


    /**
     * 收经营部信息
     */
    private void queryPickup() {
        // Posts an empty JSON object; the result is stored in SharedPreferences instead of the
        // database, and success publishes no message.
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.queryPickupOrg, "{}", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                publishProgress("收发网点信息下载请求失败");
            }

            @Override
            public void onResponse(String resultJson) {
                try {
                    ResponseBaseEntity<PdaSite> response = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(resultJson, new TypeToken<ResponseBaseEntity<PdaSite>>() {
                    }.getType());
                    if (response.isSuccess()) {
                        //保存经营部的编码和名称
                        PdaSite result = response.getResult();
                        // A null result clears both saved values to empty strings, so readers
                        // should treat an empty code as no pickup organisation.
                        if (result != null) {
                            SharedPreUtils.setString(mContext, "pick_up_org_code", result.getOrgCode());
                            SharedPreUtils.setString(mContext, "pick_up_org_name", result.getOrgName());
                        } else {
                            SharedPreUtils.setString(mContext, "pick_up_org_code", "");
                            SharedPreUtils.setString(mContext, "pick_up_org_name", "");
                        }
                    } else {
                        publishProgress("收发网点信息下载请求失败");
                    }

                } catch (Exception e) {
                    Log.e("" + "下载失败： " + e.toString());
                    publishProgress("收发网点信息下载请求失败");
                }
            }
        });


    }

    /**
     * Same request body as downloadSiteData, but sent through the provider that parses the reply
     * into the model before calling back, and without touching isDownloadState.
     */
    private void testDownloadSiteData() {
        String param = "";
        try {
            JSONObject json = new JSONObject();
            json.put("orgCode", PdaApplication.getInstance().getOrgCode());
            json.put("flag", "2");
            json.put("source", "PDA");
            param = json.toString();

        } catch (Exception e) {
            Log.e("网点数据请求时 参数异常" + e.toString());
            publishProgress("收发网点信息下载请求失败");
            return;
        }

        // The first argument is null, and the callback receives the already-parsed envelope rather
        // than raw JSON.
        OkHttpProvider.getInstance().doPostForJsonAsyncNoMain(null, Common.getSiteInformation, param, new ResponseCallback<ResponseBaseEntity<List<PdaSite>>>() {
            @Override
            public void onFailure(BusinessException e) {
                publishProgress("收发网点信息下载请求失败");
            }

            @Override
            public void onResponse(ResponseBaseEntity<List<PdaSite>> resultModel) {
                try {
                    if (resultModel.isSuccess()) {
                        //保存
                        List<PdaSite> pdaSiteList = resultModel.getResult();

                        // Inserts the returned list without clearing the table first, unlike the
                        // site section in doInBackground, which deletes before downloading.
                        PdaSiteDB.insertPdaSite(pdaSiteList);

                        publishProgress("收发网点信息下载请求成功");

                    } else {
                        publishProgress("收发网点信息下载请求失败");
                    }
                } catch (Exception e) {
                    Log.e("收发网点信息:" + e.toString());
                    publishProgress("收发网点信息下载请求失败");
                }
            }
        });
    }
}
