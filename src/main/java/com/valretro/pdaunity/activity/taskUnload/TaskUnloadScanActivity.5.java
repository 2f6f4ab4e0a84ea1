package com.valretro.pdaunity.activity.taskUnload;

import android.text.TextUtils;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskUnload.adapter.UnloadTaskMaterialAdapter;
import com.valretro.pdaunity.activity.taskUnload.adapter.UnloadTaskScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanSubWaybillResp;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 调度单列表信息
     */
    private List<TaskDispatchPlan> mDispatchListInfo;
    /**
     * 子单下载响应类型
     */
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>> mTaskDispatchPlanSubWaybillType;
    /**
     * 调度单信息
     */
    private Map<String, TaskDispatchPlan> mTaskDispatchPlanMap;
    /**
     * 临时存储子单对应的调度单信息
     */
    private volatile Map<String, TaskDispatchPlan> mSubWaybillDispatchMap;
    /**
     * 卸车任务，运单
     */
    private List<TaskDispatchWaybill> mUnloadWaybillScanList;
    /**
     * One merged entry per waybill number across all loaded plans.
     */
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;
    /**
     * 卸车任务 ，包材
     */
    private List<MaterialSupplies> mScanMaterialInfoList;
    private UnloadTaskScanAdapter mUnloadScanAdapter;
    /**
     * Keyed by material number.
     */
    private Map<String, MaterialSupplies> mMaterialMap;
    private UnloadTaskMaterialAdapter mMaterialAdapter;
    /**
     * 运单列表
     */
    private RecyclerView mWaybillRecyclerView;
    /**
     * 调度任务
     */
    private List<TaskDispatchCarLine> mTaskDispatchCarLineList;
    /*
        上一次温层 多温层提醒使用
     */
    private String mPreTemperatureRangeCode;

    /**
     * 下载调度单子单信息
     */
    private void downloadDispatchSubWaybill(int position, int pageNo, int pageSize) {
        TaskDispatchPlan taskDispatchPlan;
        String anObject;
        try {
            // Scanning is blocked for the whole download. It is re-enabled only at the end of
            // refreshShowRecyclerView or by the catch below.
            isScan = false;
            // An empty mDispatchListInfo throws here. The catch then re-enables scanning and shows
            // the error toast.
            taskDispatchPlan = mDispatchListInfo.get(position);
            DispatchReq req = new DispatchReq();
            req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            req.setCurrentOrgCode(mOrgCode);
            req.setDispatchNo(taskDispatchPlan.getDispatchNo());
            req.setPageNo(pageNo);
            req.setPageSize(pageSize);
            anObject = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybillSub 进行调度单任务数据下载:%s", e.toString()));
            return;
        }
        final TaskDispatchPlan finalTaskDispatchPlan = taskDispatchPlan;
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getTaskDispatchSubWaybill, anObject, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybillSub调度单：%s 异常信息：%s",
                        finalTaskDispatchPlan.getDispatchNo(),
                        ExceptionMessageUtils.errorTrackSpace(businessException)
                ));
                downloadError();
            }

            @Override
            public void onResponse(String body) {
                try {
                    ResponseBaseEntity<TaskDispatchPlanSubWaybillResp> responseHead = GsonUtils.fromJson(body, mTaskDispatchPlanSubWaybillType);
                    if (responseHead.isSuccess()) {
                        TaskDispatchPlanSubWaybillResp res = responseHead.getResult();
                        List<TaskDispatchHewb> items = res.getItems();
                        saveDownloadDispatchWaybillSub(items, finalTaskDispatchPlan);
                        int totalPage = res.getTotalPage();
                        // Pages and plans are fetched strictly one after another: each request
                        // starts only from the previous response. For 2 plans where plan 0 has 3
                        // pages, the calls are (0,1), (0,2), (0,3), (1,1) and so on. Only after
                        // the last page of the last plan is the list rebuilt from the database.
                        if (totalPage > pageNo) {
                            downloadDispatchSubWaybill(position, pageNo + 1, pageSize);
                        } else {
                            if (position == mDispatchListInfo.size() - 1) {
                                mTaskDispatchCarLineList = getTaskDispatch();
                                refreshShowRecyclerView(true);
                                showTabScan(0);
                            } else {
                                downloadDispatchSubWaybill(position + 1, 1, pageSize);
                            }
                        }
                    } else {
                        String errorMessage = responseHead.getMsg();
                        // An empty server message logs the raw body instead.
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = body;
                        }
                        Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybillSub 调度单：%s 异常信息：%s",
                                finalTaskDispatchPlan.getDispatchNo(),
                                errorMessage));
                        downloadError();
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$downloadDispatchWaybillSub 调度单：%s 异常信息：%s",
                            finalTaskDispatchPlan.getDispatchNo(),
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    downloadError();
                }
            }
        });
    }

    /**
     * 保存下载的子单数据
     *
     * @param items        子单数据
     * @param dispatchPlan 调度单
     */
    private synchronized void saveDownloadDispatchWaybillSub(List<TaskDispatchHewb> items, TaskDispatchPlan dispatchPlan) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (TaskDispatchHewb item : items) { //子单
            item.setScanType(23);
            item.setScanState(1);
            String subWaybillNo = item.getSubWaybillNo();
            // A sub waybill already mapped to a plan may be listed again under a later plan. If
            // its stored row is already unload-scanned, that row and its old plan mapping are
            // kept. Otherwise the old row is replaced under the new plan.
            if (mSubWaybillDispatchMap.containsKey(subWaybillNo)) {  //当前临时缓存是否包含子单信息，重复子单
                TaskDispatchPlan currentDispatchPlan = mSubWaybillDispatchMap.get(subWaybillNo);
                if (currentDispatchPlan != null) {
                    TaskDispatchHewb subWaybill = PdaTaskDispatchPlanWaybillScanDB.queryUnloadTaskDispatchPlanWaybillScan(currentDispatchPlan, subWaybillNo);  //数据已经存在
                    if (subWaybill != null && subWaybill.getScanState(23) == 1) {  //已经卸车扫描，保留原有数据
                        continue;
                    }
                    PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanSubWaybillScan(currentDispatchPlan, subWaybillNo);  //删除已经存在的
                    TaskDispatchWaybill waybill = mWaybillNoMap.get(item.getWaybillNo());
                    if (waybill != null) {
                        PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(dispatchPlan, waybill, item);
                    }
                }
            } else {  //不重复
                TaskDispatchWaybill waybill = mWaybillNoMap.get(item.getWaybillNo());
                if (waybill != null) {
                    PdaTaskDispatchPlanWaybillScanDB.insertTaskDispatchPlanWaybillSub(dispatchPlan, waybill, item);
                }
            }
            // Sub waybills whose waybill is not in mWaybillNoMap are still mapped here, so a later
            // duplicate is still recognised.
            mSubWaybillDispatchMap.put(subWaybillNo, dispatchPlan);
        }
    }

    /**
     * 子单扫描数量
     */
    private int scanDataCount(List<TaskDispatchHewb> listSubWaybill) {
        int scanPiece = 0;
        if (listSubWaybill == null || listSubWaybill.size() == 0) {
            return scanPiece;
        }
        for (TaskDispatchHewb subWaybill : listSubWaybill) {
            if (subWaybill.getScanState() == 0) {  //未扫描
                continue;
            }
            scanPiece++;
        }
        return scanPiece;
    }

    /**
     * 计算下发数量，获取子单
     *
     * @param sourceWaybill 卸车运单对象
     * @param destWaybill   调度运单对象信息
     * @param listSubWaybill 已经扫描的子单
     */
    private List<TaskDispatchHewb> sendPieceCountList(TaskDispatchWaybill sourceWaybill, TaskDispatchWaybill destWaybill, List<TaskDispatchHewb> listSubWaybill) {
        List<TaskDispatchHewb> subList = new ArrayList<>();
        if (sourceWaybill == null) { //本地全集不包含调度单子单的运单
            return subList;
        }
        if (destWaybill == null) { //本地任务列表无调度单运单
            return subList;
        }
        Map<String, TaskDispatchHewb> subMap = new HashMap<>();  //当前已经扫描的子单map
        if (!listSubWaybill.isEmpty()) {
            for (TaskDispatchHewb taskDispatchHewb : listSubWaybill) {
                if (taskDispatchHewb != null) {
                    subMap.put(taskDispatchHewb.getSubWaybillNo(), taskDispatchHewb);  //子单映射
                }
            }
        }
        Map<String, TaskDispatchHewb> destSubMap = new HashMap<>();
        final List<TaskDispatchHewb> sourceSubList = sourceWaybill.getSubWaybillList();  //运单子单列表
        for (TaskDispatchHewb subWaybill : sourceSubList) { //子单
            if (subWaybill == null) {
                continue;
            }
            destSubMap.put(subWaybill.getSubWaybillNo(), subWaybill);
        }
        final List<TaskDispatchHewb> destSubList = destWaybill.getSubWaybillList();  //待合并运单子单列表
        if (destSubList == null || destSubList.isEmpty()) {  //调度计划子单为空
            return subList;
        }
        for (TaskDispatchHewb subWaybill : destSubList) { //子单
            if (subWaybill == null) {
                // A null plan entry returns the still-empty result, dropping the whole merge.
                return subList;
            }
            String subWaybillNo = subWaybill.getSubWaybillNo();  //获取当前子单号
            TaskDispatchHewb currentSubWaybill = destSubMap.get(subWaybillNo);
            if (currentSubWaybill == null) {
                destSubMap.put(subWaybillNo, subWaybill);  //没有扫描的直接放到本地列表
                continue;  //继续循环
            }
            if (currentSubWaybill.getScanState(23) == 1) {  //已经进行卸车扫描
                if (subWaybill.getSendType() == 1) {  //非终端发送
                    TaskDispatchHewb scanSubWaybill = subMap.get(subWaybillNo);  //获取当前卸车任务子单数据
                    if (scanSubWaybill != null) {
                        scanSubWaybill.setScanStatus(subWaybill.getScanStatus());
                    }
                }
            } else {
                if (subWaybill.getSendType() == 1) {
                    destSubMap.put(subWaybillNo, subWaybill);
                }
            }
        }
        for (Map.Entry<String, TaskDispatchHewb> entry : destSubMap.entrySet()) {
            subList.add(entry.getValue());
        }
        return subList;
    }

    /**
     * 下载失败
     */
    private void downloadError() {
        // Run on the UI thread so the dialog can be shown whatever thread the callback uses.
        // Request code 10001 identifies this retry prompt.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                CustomDialog.showDialogDiyTwoMessage(
                        "调度单下载失败，是否重新下载",
                        getString(R.string.confirm),
                        getString(R.string.cancel), TaskUnloadScanActivity.this, 10001);
            }
        });
    }

    private void refreshRecyclerView(TaskDispatchWaybill waybill) {
        // Removing first keeps the waybill in the list once before it is re-inserted.
        mUnloadWaybillScanList.remove(waybill);  //若已经存在则删除，为置顶位置做准备
        if (waybill.getUnloadingHandoverPiece() == 0 ||  //无交件数
                waybill.getDiffPiece() < 0) { //超发
            mUnloadWaybillScanList.add(0, waybill);  //置顶
        } else if (waybill.getScanPiece() == waybill.getUnloadingHandoverPiece()) {  //已经扫满
            mUnloadWaybillScanList.add(waybill);  //最底层
        } else {  //扫描中的运单
            mUnloadWaybillScanList.add(0, waybill);  //置顶
            // With isTop false each group keeps incoming order, so the waybill just placed at
            // index 0 stays first in its group.
            showColorSort(mUnloadWaybillScanList, false);  //排序
        }
        mUnloadScanAdapter.notifyDataSetChanged();  //卸车列表
        refreshWeightVol();
        // Returned bills and waybills without a temperature do not update the previous
        // temperature. The multi-temperature reminder therefore compares against the last regular
        // waybill.
        if (RegexTool.isBackBill(waybill.getWaybillNo(), TaskUnloadScanActivity.this)) { //退件单号
            return;
        }
        if (TextUtils.isEmpty(getTemperature())) { //温层不存在
            return;
        }
        mPreTemperatureRangeCode = getTemperature();
    }

    /**
     * 显示扫描任务中的列表信息
     */
    private void refreshShowRecyclerView(boolean isDownLoad) {
        if (isDownLoad) {
            mUnloadWaybillScanList.clear();  //运单
            mScanMaterialInfoList.clear(); //包材
            mUnloadScanAdapter.notifyDataSetChanged(); //更新运单列表
            mWaybillNoMap.clear();  //运单号映射
            mSubWaybillDispatchMap.clear(); //子单对应的调度单
            List<TaskDispatchWaybill> waybillList = PdaTaskDispatchPlanWaybillDB.queryTaskWaybillByDisaptchList(mDispatchListInfo);
            for (TaskDispatchWaybill sourceWaybill : waybillList) {
                if (sourceWaybill == null) {
                    continue;
                }
                String waybillNo = sourceWaybill.getWaybillNo();
                if (TextUtils.isEmpty(waybillNo)) {
                    continue;
                }
                if (!mWaybillNoMap.containsKey(waybillNo)) {
                    // The first row for a waybill gets a fresh, empty sub list. Sub waybills are
                    // attached only by the loop below.
                    sourceWaybill.setSubWaybillList(new ArrayList<TaskDispatchHewb>());
                    mWaybillNoMap.put(waybillNo, sourceWaybill);
                } else {
                    TaskDispatchWaybill destWaybill = mWaybillNoMap.get(waybillNo);
                    if (destWaybill == null) {
                        continue;
                    }
                    // The same waybill can appear in several plans. Handover pieces are summed and
                    // capped at the incoming row's total. For example, 3 + 4 with a total of 5
                    // gives 5.
                    int unloadingHandoverPiece = sourceWaybill.getUnloadingHandoverPiece() + destWaybill.getUnloadingHandoverPiece();
                    int totalPiece = sourceWaybill.getTotalPiece();
                    if (totalPiece >= unloadingHandoverPiece) {
                        destWaybill.setUnloadingHandoverPiece(unloadingHandoverPiece);
                    } else {
                        destWaybill.setUnloadingHandoverPiece(totalPiece);
                    }
                }
            }

            /*
                初始化子单信息
             */
            List<TaskDispatchHewb> listSubWaybill = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchSubWaybillByDispatchPlan(mDispatchListInfo);  //指定子单
            for (TaskDispatchHewb subWaybill : listSubWaybill) {
                if (subWaybill == null) {
                    continue;
                }
                String waybillNo = subWaybill.getWaybillNo();
                if (TextUtils.isEmpty(waybillNo)) {
                    continue;
                }
                if (!mWaybillNoMap.containsKey(waybillNo)) {  //校验当前子单运单是否指定
                    continue;
                }
                TaskDispatchWaybill waybill = mWaybillNoMap.get(waybillNo);  //指定的运单
                if (waybill == null) {
                    continue;
                }
                String subWaybillNo = subWaybill.getSubWaybillNo();
                String dispatchPlanNo = subWaybill.getDispatchNo();  //获取当前子单运单的调度单
                List<TaskDispatchHewb> subWaybillList = waybill.getSubWaybillList();
                if (!mSubWaybillDispatchMap.containsKey(subWaybillNo)) {  //映射表当中是否包含子单
                    TaskDispatchPlan taskDispatchPlan = mTaskDispatchPlanMap.get(dispatchPlanNo);
                    if (taskDispatchPlan != null) {
                        mSubWaybillDispatchMap.put(subWaybillNo, taskDispatchPlan);
                    }
                    // Prior org is overwritten by every newly seen sub waybill, so the last one
                    // read wins.
                    waybill.setPriorOrgCode(subWaybill.getFrontOrgCode());
                    waybill.setPriorOrgName(subWaybill.getFrontOrgName());
                    // With a total of one piece the sub waybill is the whole waybill, so its
                    // material and package task apply to the waybill.
                    if (waybill.getTotalPiece() == 1) {
                        waybill.setMaterialNo(subWaybill.getMaterialNo());
                        waybill.setPackageTaskNo(subWaybill.getPackageTaskNo());
                    }
                    subWaybillList.add(subWaybill);  //添加
                } else { //指定子单当中存在当前子单
                    /*
                        子单类型有两种，调度发送，扫描发送
                        优先保存调度发送子单
                     */
                    if (subWaybill.getSendType() == 1) {
                        TaskDispatchPlan taskDispatchPlan = mTaskDispatchPlanMap.get(dispatchPlanNo);
                        if (taskDispatchPlan != null) {
                            mSubWaybillDispatchMap.put(subWaybillNo, taskDispatchPlan);
                        }
                        List<TaskDispatchHewb> listSubSame = new ArrayList<>();
                        for (TaskDispatchHewb sub : subWaybillList) {  //子单
                            if (subWaybillNo.equals(sub.getSubWaybillNo())) {
                                listSubSame.add(sub);
                            }
                        }
                        subWaybillList.removeAll(listSubSame);
                        subWaybillList.add(subWaybill);
                    }
                }
            }
            mMaterialMap.clear();  //包材映射
            mScanMaterialInfoList.clear();  //包材
            mMaterialAdapter.notifyDataSetChanged();
            // Scan type 23 matches the type stamped on downloaded sub waybills. Materials with the
            // same number overwrite each other; the last one wins.
            List<MaterialSupplies> materialSuppliesList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScan(mDispatchListInfo, mOrgCode, 23);
            if (materialSuppliesList != null && !materialSuppliesList.isEmpty()) {
                for (MaterialSupplies materialSupplies : materialSuppliesList) {
                    mMaterialMap.put(materialSupplies.getMaterialNo(), materialSupplies);
                }
            }
        }
        List<TaskDispatchWaybill> listWaybill = new ArrayList<>();
        Iterator<Map.Entry<String, TaskDispatchWaybill>> iterator = mWaybillNoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TaskDispatchWaybill> next = iterator.next();
            TaskDispatchWaybill value = next.getValue();
            // Scanned pieces are recomputed from the sub lists on every call, including when
            // isDownLoad is false and only re-sorting is done.
            value.setScanPiece(scanDataCount(value.getSubWaybillList()));
            listWaybill.add(value);
        }
        showColorSort(listWaybill, true);
        refreshWeightVol();
        // With an empty scan sequence the previous temperature is forgotten. It stays null unless
        // a current temperature exists below.
        if (BusinessArrayList.mScanSequenceList.isEmpty()) {
            mPreTemperatureRangeCode = null;
        }
        List<MaterialSupplies> listMaterial = new ArrayList<>();  //包材列表
        Iterator<Map.Entry<String, MaterialSupplies>> iteratorMaterial = mMaterialMap.entrySet().iterator();
        while (iteratorMaterial.hasNext()) {
            Map.Entry<String, MaterialSupplies> next = iteratorMaterial.next();
            MaterialSupplies value = next.getValue();
            listMaterial.add(value);
        }
        showMaterialColorSort(listMaterial, true);  //包材颜色排序
        refreshMaterialWeightVol();  //重量体积显示
        hideProgressDialog();
        // This ends the download started by downloadDispatchSubWaybill.
        isScan = true;
        String temperature = getTemperature();
        if (TextUtils.isEmpty(temperature)) {
            return;
        }
        mPreTemperatureRangeCode = temperature;

    }

    /**
     * 颜色排序
     *
     * @param listWaybill 运单
     */
    private void showColorSort(List<TaskDispatchWaybill> listWaybill, boolean isTop) {
        LinkedList<TaskDispatchWaybill> partialScanList = new LinkedList<>(); //部分扫描
        LinkedList<TaskDispatchWaybill> notScanList = new LinkedList<>(); //未扫描
        LinkedList<TaskDispatchWaybill> scannedAllList = new LinkedList<>(); //已全部扫描
        LinkedList<TaskDispatchWaybill> noHandOverPieceList = new LinkedList<>(); //无交件数
        for (TaskDispatchWaybill waybill : listWaybill) {
            String tag = waybill.getTag();
            String markNo = waybill.getProductTypeCode();
            boolean isCurrentMark = false;
            if (RegexTool.isTagLabel(tag) || RegexTool.isMarkLabel(markNo)) {
                isCurrentMark = true && isTop;
            }
            // A waybill with no scanned piece counts as not scanned even if it has no handover
            // pieces.
            if (waybill.getScanPiece() == 0) {  //未进行扫描
                if (isCurrentMark) {
                    notScanList.addFirst(waybill);
                } else {
                    notScanList.add(waybill);
                }
            } else {
                if (waybill.getUnloadingHandoverPiece() == 0 ||  //无交件数
                        waybill.getDiffPiece() < 0) {
                    if (isCurrentMark) {
                        noHandOverPieceList.addFirst(waybill);
                    } else {
                        noHandOverPieceList.add(waybill);
                    }
                } else if (waybill.getScanPiece() == waybill.getUnloadingHandoverPiece()) {
                    if (isCurrentMark) {
                        scannedAllList.addFirst(waybill);
                    } else {
                        scannedAllList.add(waybill);
                    }
                } else {
                    if (isCurrentMark) {
                        partialScanList.addFirst(waybill);
                    } else {
                        partialScanList.add(waybill);
                    }
                }
            }
        }
        // The buckets are filled before this clear, so passing mUnloadWaybillScanList itself as
        // listWaybill is fine; clearing before the loop would empty the list being sorted.
        mUnloadWaybillScanList.clear();
        mUnloadWaybillScanList.addAll(partialScanList); //部分交件
        mUnloadWaybillScanList.addAll(noHandOverPieceList);  //无交件数
        mUnloadWaybillScanList.addAll(notScanList); //未扫描
        mUnloadWaybillScanList.addAll(scannedAllList); //已扫描
        mUnloadScanAdapter.notifyDataSetChanged();  //卸车列表
        if (isTop) {
            mWaybillRecyclerView.scrollToPosition(0);
        }
    }

}
