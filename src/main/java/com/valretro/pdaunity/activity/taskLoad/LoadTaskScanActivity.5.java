package com.valretro.pdaunity.activity.taskLoad;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskMaterialAdapter;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskScanAdapter;
import com.valretro.pdaunity.activity.taskLoad.entity.TaskWaybillScan;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.resp.TaskDispatchPlanSubWaybillResp;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskLoadDispatchWaybill;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {

    private List<TaskDispatchPlan> mDispatchTaskList;                                           // 调度任务列表
    private Map<String, String> mTaskPreLoadingWaybillMap;                                      // 调度任务预装运单号
    private List<TaskDispatchWaybill> mTaskLoadScanWaybillList;                                 // 展示扫描装车运单列表
    private LinkedList<TaskDispatchWaybill> mShowLoadTaskScanWaybillList;                       // 展示装车的运单信息列表
    private Map<String, TaskDispatchWaybill> mWaybillNoMap;                                     // key 运单号  value 运单信息
    private Map<String, TaskDispatchPlan> mDispatchTaskMap;                                     // 调度信息
    private Map<String, MaterialSupplies> mMaterialDetailsMap;                                  // 任务调度物资详情信息
    private List<MaterialSupplies> mScanMaterialInfoList;                                       // 车次物资信息
    private TypeToken<ResponseBaseEntity<TaskDispatchPlanSubWaybillResp>> mTaskDispatchPlanSubWaybillRespType; // 调度单关联运单及子母件信息类型
    private volatile Set<String> mDownloadWaybillSet;                                           // 已下载过的运单子件
    private boolean isSelfPickupTask;                                                               // 是否是自提
    private Button mScanWaybillPieceBtn, mScanMaterialPieceBtn;                                 // 运单件数、物资
    private LoadTaskMaterialAdapter mMaterialAdapter;                                           // 物资适配器
    private LoadTaskScanAdapter mLoadTaskScanAdapter;                                           // 展示扫描运单信息适配器
    private RecyclerView mTaskLoadWaybillRecycler;                                              // 任务运单装车信息
    private TextView mScanPieceTv, mScanWeightTv, mScanVolTv;                                   // 预装件数、预装重量、预装体积

    /**
     * Downloads the sub-waybills of every plan in mDispatchTaskList, one page per request. It
     * moves to the next page of the same plan first, then to the next plan from page 1. Only the
     * last page of the last plan rebuilds the screen. If the list is empty, get(0) throws and the
     * catch below routes to the retry dialog.
     */
    private void downloadDispatchWaybillSub(int position, int pageNo, int pageSize) {
        TaskDispatchPlan dispatchPlan;
        String reqData;
        try {
            dispatchPlan = mDispatchTaskList.get(position);
            DispatchReq dispatchReq = new DispatchReq();                // 调度参数
            dispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);   // 装车扫描业务类型
            dispatchReq.setCurrentOrgCode(mOrgCode);                    // 当前登录人所在网点编码
            dispatchReq.setDispatchNo(dispatchPlan.getDispatchNo());     // 调度单号
            dispatchReq.setPageNo(pageNo);                              // 第几页
            dispatchReq.setPageSize(pageSize);                          // 每页条数
            reqData = JsonUtils.toJson(dispatchReq);
        } catch (Exception exception) {
            Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybillSub 装车调度单中运单子单信息下载异常：%s", exception.toString()));
            hideProgressDialog();
            downloadError();
            return;
        }
        OkHttpUtils.getInstance().doPostForJsonSync(this, Common.getTaskDispatchSubWaybill, reqData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                downloadError();
            }
            @Override
            public void onResponse(String response) {
                try {
                    ResponseBaseEntity<TaskDispatchPlanSubWaybillResp> responseBaseEntity = GsonUtils.fromJson(response, mTaskDispatchPlanSubWaybillRespType);
                    if (responseBaseEntity.isSuccess()) {
                        TaskDispatchPlanSubWaybillResp taskDispatchPlanSubWaybillResp = responseBaseEntity.getResult();
                        // 调度单运单信息
                        List<TaskDispatchHewb> waybillList = taskDispatchPlanSubWaybillResp.getItems();
                        // 保存运单子件号数据
                        saveDownloadDispatchWaybillSub(waybillList, dispatchPlan);
                        // 存在下页，下载下页
                        if (taskDispatchPlanSubWaybillResp.getTotalPage() > pageNo) {
                            downloadDispatchWaybillSub(position, pageNo + 1, pageSize);
                        } else {
                            // Only the final plan's last page reaches this branch, so the lists
                            // are rebuilt once, after every page has been stored.
                            if (mDispatchTaskList.size() - 1 == position) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("装车任务 扫描页面展示");
                                        // 刷新展示的列表
                                        refreshShowRecyclerView();
                                        // 展示扫描页面 默认第一个
                                        showTabScan(0);
                                        // 清空已下载已加载的运单子件
                                        mDownloadWaybillSet.clear();
                                    }
                                });
                            } else {
                                // 下载调度下一个运单信息
                                downloadDispatchWaybillSub(position + 1, 1, pageSize);
                            }
                        }
                    } else {
                        // 访问令牌无效时提示用户重新登录
                        hideProgressDialog();
                        String message = responseBaseEntity.getMsg();
                        // An empty server message falls back to the raw response text, so the
                        // login check below still sees it.
                        if (TextUtils.isEmpty(message)) {
                            message = response;
                        }
                        if (!TextUtils.isEmpty(message)) {
                            if (message.contains("获取登录信息为空")
                                    || message.contains("无效的访问令牌")
                                    || message.contains("当前登录信息已过期")) {
                                // A login-expired message shows the re-login dialog (10001) and
                                // returns without downloadError, so no retry prompt is stacked on
                                // it.
                                CustomDialog.showDialogDiyMessage("长时间未登录，当前登录信息已过期，请重新登录！", getString(R.string.rational_btn), LoadTaskScanActivity.this, 10001);
                                return;
                            }
                        }
                        soundToastError(message);
                        downloadError();
                    }
                } catch (Exception exception) {
                    hideProgressDialog();
                    Log.e(String.format("LoadTaskScanActivity&downloadDispatchWaybillSub 装车调度单中运单子单信息下载，数据解析失败:%s", exception.toString()));
                    soundToastError("数据解析异常，请重试");
                    downloadError();
                }
            }
        });
    }

    // 调度单下载失败，提示是否重新下载
    private void downloadError() {
        // Posted to the UI thread because this runs from network callbacks. Dialog 10011 offers a
        // retry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // 下载失败是否重新下载
                CustomDialog.showDialogDiyTwoMessage("调度单下载失败，是否重新下载", getString(R.string.confirm), getString(R.string.cancel), LoadTaskScanActivity.this, 10011);
            }
        });
    }

    // 保存到已下载
    private synchronized void saveDispatchWaybill(TaskLoadDispatchWaybill taskLoadDispatch, TaskDispatchPlan taskDispatchPlan) {
        if (taskLoadDispatch == null) {
            return;
        }
        // 校验调度单号
        if (TextUtils.isEmpty(taskLoadDispatch.getDispatchNo())) {
            return;
        }
        // 校验 taskDispatchPlan
        if (taskDispatchPlan == null) {
            return;
        }

        // 保存运单数据
        List<TaskDispatchWaybill> waybillList = taskLoadDispatch.getWaybillTaskList();
        if (waybillList != null && !waybillList.isEmpty()) {
            for (TaskDispatchWaybill taskWaybill : waybillList) {
                if (taskWaybill == null) {
                    continue;
                }
                if (PdaTaskDispatchPlanWaybillDB.queryDispatchWaybill(taskDispatchPlan, taskWaybill.getWaybillNo()) == null) {
                    PdaTaskDispatchPlanWaybillDB.saveTaskDispatchPlanWaybill(taskDispatchPlan, taskWaybill);
                }
            }
        }

        // 保存调度单
        PdaTaskDispatchPlanDB.saveTaskDispatchPlan(taskDispatchPlan);

        List<MaterialSupplies> materialList = taskLoadDispatch.getMaterialInfoList();
        if (materialList != null && !materialList.isEmpty()) {
            for (MaterialSupplies materialSupplies : materialList) {
                // Downloaded materials are stored with scan state 1, the same state given to
                // downloaded sub-waybills.
                materialSupplies.setScanState(1);
            }
            // 保存物资扫描信息
            PdaTaskDispatchMaterialScanDB.saveMaterialScanList(taskDispatchPlan, materialList);
        }
    }

    // 缓存运单子件至数据库
    private synchronized void saveDownloadDispatchWaybillSub(List<TaskDispatchHewb> waybillList, TaskDispatchPlan taskDispatchPlan) {
        if (waybillList == null || waybillList.isEmpty()) {
            return;
        }
        for (TaskDispatchHewb waybillSub : waybillList) {
            waybillSub.setScanState(1);
        }
        // Self-pickup batches are saved as a whole list with no dedupe check. Other tasks go
        // through the key set one sub-waybill at a time.
        if (isSelfPickupTask) {
            PdaTaskDispatchPlanWaybillScanDB.saveTaskDispatchPlanWaybillSubList(taskDispatchPlan, waybillList);
        } else {
            for (TaskDispatchHewb waybillSub : waybillList) {
                // The key joins sub-waybill number, dispatch number, scan type and org code. The
                // same sub-waybill under another plan or org is therefore stored again.
                String key = waybillSub.getSubWaybillNo() + taskDispatchPlan.getDispatchNo() + taskDispatchPlan.getScanType() + taskDispatchPlan.getOrgCode();
                if (!mDownloadWaybillSet.contains(key)) {
                    PdaTaskDispatchPlanWaybillScanDB.saveTaskDispatchPlanWaybillSub(taskDispatchPlan, waybillSub);
                    mDownloadWaybillSet.add(key);
                }
            }
        }
    }

    // 清除本地扫描记录数据缓存
    private void deleteHistory(boolean isDownLoad) {
        // Rows are deleted per plan, so this loop must run before mDispatchTaskList is cleared
        // below. Cleared first, it would delete nothing.
        for (TaskDispatchPlan taskDispatchPlan : mDispatchTaskList) {
            PdaTaskDispatchPlanDB.deleteTaskDispatchPlan(taskDispatchPlan);
            PdaTaskDispatchPlanWaybillDB.deleteTaskDispatchPlanWaybill(taskDispatchPlan);
            PdaTaskDispatchPlanWaybillScanDB.deleteTaskDispatchPlanWaybill(taskDispatchPlan);
            PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial(taskDispatchPlan);
        }
        // Without isDownLoad the plan list and map stay in memory. Only the cached scan data and
        // the preload and dedupe sets are reset.
        if (isDownLoad){
            mDispatchTaskMap.clear();
            mDispatchTaskList.clear();
            mLoadTaskScanAdapter.notifyDataSetChanged();
        }
        mTaskPreLoadingWaybillMap.clear();
        mDownloadWaybillSet.clear();
    }

    // 查询本地缓存记录刷新展示扫描列表
    private void refreshShowRecyclerView() {
        Log.i("获取运单信息开始加载");
        mWaybillNoMap.clear();
        mTaskLoadScanWaybillList.clear();
        mLoadTaskScanAdapter.notifyDataSetChanged();
        List<TaskDispatchWaybill> taskLoadWaybillList = PdaTaskDispatchPlanWaybillScanDB.queryLoadWaybillByDispatchList(mDispatchTaskList, mOrgCode, 22);
        for (TaskDispatchWaybill taskDispatchWaybill : taskLoadWaybillList) {
            String waybillNo = taskDispatchWaybill.getWaybillNo();
            // Keyed by waybill number, so if two plans share a number, the later entry wins here.
            // The list still holds both, but only the mapped one receives scan data.
            mWaybillNoMap.put(waybillNo, taskDispatchWaybill);
        }
        // 获取运单装车扫描信息
        List<TaskWaybillScan> waybillScanList = PdaTaskDispatchPlanWaybillScanDB.queryLoadWaybillScanByDispatchList(mDispatchTaskList, mOrgCode, 22);
        for (TaskWaybillScan waybillScan : waybillScanList) {
            String waybillNo = waybillScan.getWaybillNo();
            TaskDispatchWaybill taskDispatchWaybill = mWaybillNoMap.get(waybillNo);
            // Scan rows whose waybill was not loaded above are ignored.
            if (taskDispatchWaybill == null) {
                continue;
            }
            int scanPiece = waybillScan.getScanPiece();
            int stockPiece = taskDispatchWaybill.getStockPiece();
            int totalPiece = taskDispatchWaybill.getTotalPiece();
            taskDispatchWaybill.setScanPiece(scanPiece);
            // 未扫描、无库存且只有一件时 默认展示为已装车
            if (scanPiece == 0 && stockPiece == 0 && totalPiece == 1) {
                taskDispatchWaybill.setScanPiece(totalPiece);
            }
            // 只有一件时回写物料号、打包任务号
            if (totalPiece == 1) {
                taskDispatchWaybill.setMaterialNo(waybillScan.getMaterialNo());
                taskDispatchWaybill.setPackageTaskNo(waybillScan.getPackageTaskNo());
            }
            // 回写上一站点编码、上一站点名称
            taskDispatchWaybill.setPriorOrgCode(waybillScan.getPriorOrgCode());
            taskDispatchWaybill.setPriorOrgName(waybillScan.getPriorOrgName());
        }
        Log.i("获取运单信息加载完成");
        // The list holds the same objects as the map, so the scan values written above show up in
        // it.
        mTaskLoadScanWaybillList.addAll(taskLoadWaybillList);
        // 刷新色块排序
        refreshShowColorSort(taskLoadWaybillList);
        // 刷新扫描件数、重量、体积
        refreshWeightVol();
        // 刷新展示适配器
        mLoadTaskScanAdapter.notifyDataSetChanged();
        // 重置列表位置
        mTaskLoadWaybillRecycler.scrollToPosition(0);

        // 清空原始的数据
        mScanMaterialInfoList.clear();
        mMaterialAdapter.notifyDataSetChanged();
        mMaterialDetailsMap.clear();

        List<MaterialSupplies> materialList = PdaTaskDispatchMaterialScanDB.queryTaskDispatchMaterialScan(mDispatchTaskList, mOrgCode, 22);
        if (materialList != null && !materialList.isEmpty()) {
            for (MaterialSupplies materialSupplies : materialList) {
                String materialNo = materialSupplies.getMaterialNo();
                mMaterialDetailsMap.put(materialNo, materialSupplies);
            }
        }
        // Materials are deduplicated by material number, and a later row replaces an earlier one.
        for (Map.Entry<String, MaterialSupplies> cargoNo : mMaterialDetailsMap.entrySet()) {
            MaterialSupplies taskMaterialDetails = cargoNo.getValue();
            mScanMaterialInfoList.add(taskMaterialDetails);
        }
        // 刷新展示适配器
        mMaterialAdapter.notifyDataSetChanged();

        // 刷新物资数量
        refreshMaterial();

        hideProgressDialog();
        // Set only after the lists and counters have been rebuilt.
        isScan = true;
    }

    // 刷新扫描重量、体积、预装件数
    private void refreshWeightVol() {
        // 按扫描件数占总件数的比例核算重量、体积
        double weight = 0L;
        double vol = 0L;
        // tfc counts waybills with at least one scanned piece, and spc sums their scanned pieces.
        // The piece label shows them as "tfc/spc".
        int tfc = 0, spc = 0;
        for (TaskDispatchWaybill taskLoadUnloadVoyage : mTaskLoadScanWaybillList) {
            int scanPiece = taskLoadUnloadVoyage.getScanPiece();
            if (scanPiece > 0) {
                int totalPiece = taskLoadUnloadVoyage.getTotalPiece();
                tfc += 1;
                spc += scanPiece;
                weight = weight + Double.parseDouble(taskLoadUnloadVoyage.getWeight()) / totalPiece * scanPiece;
                vol = vol + Double.parseDouble(taskLoadUnloadVoyage.getVolume()) / totalPiece * scanPiece;
            }
        }
        mScanPieceTv.setText(String.format("%d/%d", tfc, spc));
        mScanWeightTv.setText(StringUtils.getBigDecimal(weight, 2));
        mScanVolTv.setText(StringUtils.getBigDecimal(vol, 4));
        int listSize = mTaskLoadScanWaybillList.size();
        // Shows scanned waybills over all loaded waybills, e.g. "运单(4/10)".
        mScanWaybillPieceBtn.setText(String.format("运单(%d/%d)", tfc, listSize));
    }

    // 刷新物资数量
    private void refreshMaterial() {
        int listSize = mScanMaterialInfoList.size();
        mScanMaterialPieceBtn.setText(String.format("物资(%d)", listSize));
    }

    // 刷新展示RecyclerView
    private void refreshRecyclerView(TaskDispatchWaybill taskLoadDispatchWaybill) {
        // Removed first so the entry is not duplicated. It goes to the top while stock remains and
        // to the bottom once none is left.
        mShowLoadTaskScanWaybillList.remove(taskLoadDispatchWaybill);
        if (taskLoadDispatchWaybill.getStockPiece() > 0) {
            mShowLoadTaskScanWaybillList.addFirst(taskLoadDispatchWaybill);
        } else {
            mShowLoadTaskScanWaybillList.addLast(taskLoadDispatchWaybill);
        }
        // 刷新适配器
        mLoadTaskScanAdapter.notifyDataSetChanged();
        // Also moved to the end of the backing list, which refreshWeightVol iterates.
        mTaskLoadScanWaybillList.remove(taskLoadDispatchWaybill);
        mTaskLoadScanWaybillList.add(taskLoadDispatchWaybill);
    }

    /**
     * 按扫描与库存状态分组排序：已扫描且有库存件、未扫描、已扫描且无库存件，
     * 每组中问题件排在前面
     *
     * @param data 待处理的数据
     */
    private void refreshShowColorSort(List<TaskDispatchWaybill> data) {
        // Cleared even when data is empty, so an empty result leaves an empty display.
        mShowLoadTaskScanWaybillList.clear();
        if (data.size() > 0) {
            LinkedList<TaskDispatchWaybill> scanNo = new LinkedList<>();      // 未扫描
            LinkedList<TaskDispatchWaybill> scanPage = new LinkedList<>();    // 有扫件 无库存件
            LinkedList<TaskDispatchWaybill> scanEr = new LinkedList<>();      // 有扫件 有库存件
            for (TaskDispatchWaybill taskWaybillVoyage : data) {
                String tag = taskWaybillVoyage.getTag();
                String productTypeCode = taskWaybillVoyage.getProductTypeCode();
                // 增加问题件标识
                boolean isQuestion = false;
                // A waybill is a problem item if its tag or its product type code matches the
                // label checks.
                if (RegexTool.isTagLabel(tag) || RegexTool.isMarkLabel(productTypeCode)) {
                    isQuestion = true;
                }
                if (taskWaybillVoyage.getScanPiece() > 0) {
                    if (taskWaybillVoyage.getStockPiece() > 0) {
                        if (isQuestion) {
                            // Problem items use addFirst, so they lead their group but end up in
                            // reverse order. For example, problem items A then B show as B, A,
                            // followed by the normal items in their original order.
                            scanEr.addFirst(taskWaybillVoyage);
                        } else {
                            scanEr.add(taskWaybillVoyage);
                        }
                    } else {
                        if (isQuestion) {
                            scanPage.addFirst(taskWaybillVoyage);
                        } else {
                            scanPage.add(taskWaybillVoyage);
                        }
                    }
                } else {
                    if (isQuestion) {
                        scanNo.addFirst(taskWaybillVoyage);
                    } else {
                        scanNo.add(taskWaybillVoyage);
                    }
                }
            }
            // The display order is: scanned with stock left, then not scanned, then scanned with
            // no stock left.
            mShowLoadTaskScanWaybillList.addAll(scanEr);
            mShowLoadTaskScanWaybillList.addAll(scanNo);
            mShowLoadTaskScanWaybillList.addAll(scanPage);
        }
    }

}
