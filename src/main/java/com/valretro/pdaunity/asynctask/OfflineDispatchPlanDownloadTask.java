/*
 * Downloads offline dispatch plans for the current organization page by page, then raises the task
 * status of locally unused plans. run purges old unused plans and requests page 1. Each page is
 * stored locally, and the next page is requested from inside the previous response callback. After
 * the last page, queryLocalUnUsedDispatch fills the number list and the keyed map, and
 * downloadUpdateDispatchPlan then reads both. The chain ends by calling downloadSuccess or
 * downloadFail on the optional callback.
 */
package com.valretro.pdaunity.asynctask;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.base.BaseSyncTask;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.offline.OfflineResult;
import com.valretro.pdaunity.model.req.DispatchPlanReq;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.impl.DownloadDataInterface;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载离线调度单任务
 */

public class OfflineDispatchPlanDownloadTask extends BaseSyncTask {

    // 分页 PageSize
    private int pageSize = 50;

    // 机构Code
    private String orgCode;

    // 回调接口
    private DownloadDataInterface mDownloadCallback;

    // 离线调度单类型
    private Type mOfflineDispatchPlanType;

    // 本地Map
    private Map<String, OfflineDispatchPlanModel> offlineDispatchPlanMap;

    // 本地调度单List
    private List<String> offlineDispatchList;

    /**
     * orgCode is captured once here for all requests and the local query, while storing a page
     * reads the organization code from the application again at that moment.
     */
    public OfflineDispatchPlanDownloadTask(){
        orgCode = PdaApplication.getInstance().getOrgCode();
        Log.i("OfflineDispatchPlanDownloadTask:" + orgCode);
        // The TypeToken keeps the full generic type, so Gson builds the result as an OfflineResult
        // that can be cast below.
        mOfflineDispatchPlanType = new TypeToken<ResponseBaseEntity<OfflineResult>>() {
        }.getType();
        offlineDispatchPlanMap = new HashMap<>();
        offlineDispatchList = new ArrayList<>();
    }

    /**
     * 设置回调接口
     */
    public void setDownloadCallBack(DownloadDataInterface downloadCallBack) {
        // The callback is optional; every notification checks it for null first.
        mDownloadCallback = downloadCallBack;
    }

    @Override
    public void run() {
        super.run();
        // 删除过期未使用调度单
        PdaOfflineDispatchPlanDB.deleteHistoryUnused();
        // 1.分页查询同步调度单
        downloadOfflineDisplay(1);
    }

    /**
     * 2.查询本机未使用的调度单 明细任务同步完
     */
    private void queryLocalUnUsedDispatch() {
        // Both collections are cleared so a rerun does not mix in an earlier pass; if the query is
        // empty they stay empty, and page 1 of the refresh then reports success at once.
        offlineDispatchPlanMap.clear();
        offlineDispatchList.clear();
        List<OfflineDispatchPlanModel> dispatchPlanList = PdaOfflineDispatchPlanDB.queryOfflineDispatchPlanTaskStatusChange(orgCode);
        if (dispatchPlanList.isEmpty()) {
            return;
        }
        for (OfflineDispatchPlanModel model : dispatchPlanList) {

            offlineDispatchList.add(model.getDispatchNo());
            // The key joins five fields with no separator, so a null part appears as the text
            // null; plans with the same joined text collide, and the later one replaces the
            // earlier in the map while the list keeps both numbers.
            String strKey = model.getDispatchNo() + model.getLineName() + model.getLicensePlate() +
                    model.getStartOrgCode() + model.getEndOrgCode();
            offlineDispatchPlanMap.put(strKey, model);
        }

    }

    /**
     * 1.分页下载 同步调度单
     *
     * @param pageNum page
     */
    private void downloadOfflineDisplay(final int pageNum) {
        String jsonStr;
        try {
            // 参数对象
            DispatchReq dispatchReq = new DispatchReq();
            // A failure while building or serializing this request ends the task with
            // downloadFail.
            dispatchReq.setCurrentOrgCode(orgCode);
            dispatchReq.setPageSize(pageSize);
            dispatchReq.setPageNo(pageNum);
            jsonStr = JsonUtils.toJson(dispatchReq);

        } catch (Exception ex) {
            Log.e("离线调度单下载失败:" + ExceptionMessageUtils.errorTrackSpace(ex));
            if (mDownloadCallback!=null) {
                mDownloadCallback.downloadFail();
            }
            return;
        }

        // The next page is requested only from within onResponse, so pages are fetched one after
        // another, each nested in the previous callback.
        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.queryPageOfflineDispatchPlan, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e("离线调度单下载失败" + ExceptionMessageUtils.errorTrackSpace(e));
                if (mDownloadCallback!=null) {
                    mDownloadCallback.downloadFail();
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    ResponseBaseEntity mBaseEntity = GsonUtils.fromJson(response, mOfflineDispatchPlanType);
                    Log.i("数据解析成功");
                    // 处理调度单业务
                    if (mBaseEntity.isSuccess()) {
                        // Paging follows the server's currentPage and totalPage, not pageNum:
                        // currentPage 2 of 3 requests pageNum + 1, and currentPage 3 of 3 moves on
                        // to the status refresh.
                        OfflineResult result = (OfflineResult) mBaseEntity.getResult();
                        // A successful response with no result counts as nothing to download and
                        // goes straight to the local refresh.
                        if(result==null){
                            //2.查询本机未使用的调度单
                            queryLocalUnUsedDispatch();
                            // 3.下载未使用调度单最新状态，如果有更新，请进行更新
                            downloadUpdateDispatchPlan(1);
                            return;
                        }
                        List<OfflineDispatchPlanModel> dataList = result.getItems();
                        if (dataList != null && !dataList.isEmpty()) {
                            // 2.存储本地库
                            if (!PdaOfflineDispatchPlanDB.insertOfflineDispatchPlan(dataList, PdaApplication.getInstance().getOrgCode())) {
                                // If a page cannot be stored, the remaining pages are skipped and
                                // the flow still moves on to the status refresh instead of
                                // failing.
                                Log.e("离线调度单数据更新失败");
                                //2.查询本机未使用的调度单
                                queryLocalUnUsedDispatch();
                                // 3.下载未使用调度单最新状态，如果有更新，请进行更新
                                downloadUpdateDispatchPlan(1);
                                return;
                            }

                        }

                        // 3.是否还有下一页
                        if(result.getCurrentPage() < result.getTotalPage()){
                            //1.分页下载 同步调度单
                            downloadOfflineDisplay(pageNum + 1);
                        }else{
                            //2.查询本机未使用的调度单
                            queryLocalUnUsedDispatch();
                            // 3.下载未使用调度单最新状态，如果有更新，请进行更新
                            downloadUpdateDispatchPlan(1);
                        }


                    } else {
                        // A response that is not successful ends the task with downloadFail and
                        // skips the status refresh.
                        Log.e(String.format("离线调度单，数据存储到本地库，参数异常%s", mBaseEntity.getMsg()));
                        if (mDownloadCallback!=null) {
                            mDownloadCallback.downloadFail();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception thrown while parsing or storing, or thrown out of the nested
                    // calls made inside this try, is reported as downloadFail.
                    Log.e("离线调度单，下载失败： " + ExceptionMessageUtils.errorTrackSpace(ex));
                    if (mDownloadCallback!=null) {
                        mDownloadCallback.downloadFail();
                    }
                }
            }
        });
    }

    /**
     * 3.下载未使用调度单最新状态，如果有更新，请进行更新
     *
     * @param pageNo 下载页码
     */
    private void downloadUpdateDispatchPlan(final int pageNo){
        String jsonStr;
        try {
            // The page is a subList view of offlineDispatchList and is serialized right away,
            // before the backing list can change.
            List<String> dispatchList = getOfflineDispatchList(pageNo);
            // 查询结果为空
            if(dispatchList==null || dispatchList.isEmpty()){
                // An empty page means no numbers are left to check, so the task ends as a success.
                if (mDownloadCallback!=null) {
                    mDownloadCallback.downloadSuccess();
                }
                return;
            }
            // 参数
            DispatchPlanReq dispatchPlanReq = new DispatchPlanReq();
            // 当前登录机构Code
            dispatchPlanReq.setCurrentOrgCode(orgCode);
            // 调度单列表
            dispatchPlanReq.setDispatchNos(dispatchList);

            jsonStr = JsonUtils.toJson(dispatchPlanReq);
        }catch (Exception ex){
            Log.e("离线调度单更新下载失败:" + ExceptionMessageUtils.errorTrackSpace(ex));
            if (mDownloadCallback!=null) {
                mDownloadCallback.downloadFail();
            }
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.getOfflineDispatchPlanByDispatchNo, jsonStr,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        Log.e("离线调度单更新下载失败" + ExceptionMessageUtils.errorTrackSpace(e));
                        if (mDownloadCallback!=null) {
                            mDownloadCallback.downloadFail();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            GsonBuilder gb = new GsonBuilder();
                            // This response uses its own Gson, so any Date fields in the models
                            // are read with this pattern; the TypeToken makes the result a list of
                            // OfflineDispatchPlanModel.
                            Gson g = gb.setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseBaseEntity<List<OfflineDispatchPlanModel>>>() {}.
                                    getType();
                            ResponseBaseEntity mBaseEntity = g.fromJson(response, type);
                            // 处理调度单更新数据
                            if(mBaseEntity.isSuccess()) {
                                // 获取请求的调度单列表Model
                                List<OfflineDispatchPlanModel> requestModel = (List<OfflineDispatchPlanModel>)mBaseEntity.getResult();
                                if(requestModel!=null) {
                                    // 检测数据是否要更新
                                    for(OfflineDispatchPlanModel itemModel:requestModel){
                                        // 调度单Key
                                        String strKey = itemModel.getDispatchNo() + itemModel.getLineName() + itemModel.getLicensePlate() +
                                                itemModel.getStartOrgCode() + itemModel.getEndOrgCode();
                                        // 本地数据库的调度单
                                        OfflineDispatchPlanModel localDispatchPlan = offlineDispatchPlanMap.get(strKey);
                                        // A returned plan is matched to a local one through the
                                        // same five-part key; plans with no local match are
                                        // ignored.
                                        if(localDispatchPlan!=null){
                                            // 请求的调度单状态
                                            int taskStatus = TextUtils.isEmpty(itemModel.getTaskStatus())? 0:
                                                    Integer.parseInt(itemModel.getTaskStatus());
                                            // 本地库调度单状态
                                            int localTaskStatus = TextUtils.isEmpty(localDispatchPlan.getTaskStatus())? 0:
                                                    Integer.parseInt(localDispatchPlan.getTaskStatus());
                                            // 更新本地数据状态
                                            if(taskStatus > localTaskStatus){
                                                // The status only moves forward. An empty status
                                                // counts as 0, so a local empty status with a server
                                                // status of 3 is updated, while an equal or lower
                                                // server status leaves the plan unchanged. A
                                                // non-numeric status makes parseInt throw, and the
                                                // catch reports downloadFail.
                                                PdaOfflineDispatchPlanDB.updateOfflineDispatchTaskStatus(localDispatchPlan, itemModel.getTaskStatus());
                                            }

                                        }
                                    }
                                    // 请求的页码
                                    if(pageNo*pageSize < offlineDispatchList.size()){
                                        // With 120 numbers and a pageSize of 50, page 1 (50 < 120)
                                        // and page 2 (100 < 120) continue, and page 3 (150) ends
                                        // with downloadSuccess.
                                        downloadUpdateDispatchPlan(pageNo + 1);
                                    }else{
                                        if (mDownloadCallback!=null) {
                                            mDownloadCallback.downloadSuccess();
                                        }
                                    }

                                }else{
                                    if (mDownloadCallback!=null) {
                                        // Here a successful response with no result list counts as
                                        // a failure, unlike the download phase, which moves on.
                                        mDownloadCallback.downloadFail();
                                    }
                                }

                            }else{
                                Log.e(String.format("离线调度单更新，数据存储到本地库，参数异常%s", mBaseEntity.getMsg()));
                                if (mDownloadCallback!=null) {
                                    mDownloadCallback.downloadFail();
                                }
                            }

                        }catch (Exception ex){
                            Log.e("离线调度单更新，下载失败： " + ex.toString());
                            if (mDownloadCallback!=null) {
                                mDownloadCallback.downloadFail();
                            }
                        }
                    }
                });

    }

    /**
     * 获取本地调度单
     * @param pageNo 页数
     * @return 调度单
     */
    private List<String> getOfflineDispatchList(int pageNo){
        // Pages start at 1. For 120 numbers, page 1 covers indexes 0 to 50, page 3 covers 100 to
        // 120 after end is clamped to the size, and page 4 starts at 150 and returns null.
        int start = (pageNo - 1) * pageSize;
        int dataTotal = offlineDispatchList.size();
        // 已经到最后了
        if(start >= dataTotal){
            return null;
        }
        int end = pageNo*pageSize;
        end = end<=dataTotal?end:dataTotal;
        return offlineDispatchList.subList(start, end);
    }

}
