package com.valretro.pdaunity.activity.taskUnload;
import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.List;

public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {
    private List<TaskDispatchPlan> mDispatchListInfo;
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;
    private volatile List<TrayWaybillInfo> mTrayInfoWaybillNoList;
    // 托盘解绑时判断使用，当解绑结果直接返回，查询Hewb时为了保持全局统一；这里就使用同一个，（正常流程走不会有影响）
    private List<String> mUnloadWaybillHewbList;
    private int mScanType;


    /**
     * Queries the tray by tray number or by sub-waybill number, taking only the first page of up
     * to 200 waybills. Every exit that does not move on to checkTrayHewb must set isScan back to
     * true, or the next scan is ignored.
     */
    private void queryTrayInfo(String trackNo, String ztoWaybillNo, TaskDispatchWaybill selectTaskSubModel, boolean isTrayBarcode) {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            Log.i(String.format("TaskUnloadScanActivity$queryTrayInfo 查询物资信息 开始"));
            QueryTrayInfoPageReq reqDto = new QueryTrayInfoPageReq();
            if (isTrayBarcode) {
                reqDto.setTrayNo(trackNo);
            } else { // 按子单查询时，扫描的是包装任务单号则优先使用其子单号
                // With a blank sub-waybill number, the scanned number is sent unchanged.
                String packageTaskNo = selectTaskSubModel.getPackageTaskNo();
                if (!TextUtils.isEmpty(packageTaskNo) && packageTaskNo.equals(ztoWaybillNo)) {
                    String subWaybillNo = selectTaskSubModel.getSubWaybillNo();
                    if (!TextUtils.isEmpty(subWaybillNo)) {
                        reqDto.setHewbNo(subWaybillNo);
                    } else {
                        reqDto.setHewbNo(trackNo);
                    }
                } else {
                    reqDto.setHewbNo(trackNo);
                }
            }
            reqDto.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
            reqDto.setOrgCode(mOrgCode);
            reqDto.setOrgName(mOrgName);
            reqDto.setPageFlag(true);
            reqDto.setPageIndex(1);
            // This page size of 200 must stay equal to the 200 threshold in checkTrayHewb. If the
            // page is smaller, a tray whose waybill list is cut short would be judged on an
            // incomplete list.
            reqDto.setPageSize(200);
            reqDto.setSearchStockFlag(false);
            json = JsonUtils.toJson(reqDto);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TaskUnloadScanActivity 查询物资信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            this.isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException bizError) {
                TaskUnloadScanActivity.this.isScan = true;
                hideProgressDialog();
                soundToastError(bizError.getErrMsg());
            }

            @Override
            public void onResponse(String data) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TrayInfoModel> info = GsonUtils.fromJson(data, mTrayInfoModelType);
                    if (info.isSuccess()) {
                        TrayInfoModel trayInfoModel = info.getResult();
                        // The org check only applies to trays that isTrayOnlyBindWaybill accepts.
                        // Other trays go straight to checkTrayHewb.
                        if (trayInfoModel != null && !TextUtils.isEmpty(trayInfoModel.getTrayNo()) && RegexTool.isTrayOnlyBindWaybill(trayInfoModel.getTrayNo())) {
                            if (!RegexTool.isCanUsedTray(trayInfoModel.getOrgCode(), mOrgCode)) {
                                String noticeTray = isTrayBarcode ? String.format("%s物资和PDA所属机构不一致,无法扫描", trayInfoModel.getTrayNo())
                                        : String.format("%s子单在%s物资内，物资和PDA所属机构不一致，请拆绑后扫描", trackNo, trayInfoModel.getTrayNo());
                                CustomDialog.showDialogDiyMessage(noticeTray,
                                        getString(R.string.rational_btn), TaskUnloadScanActivity.this,
                                        10012);
                                TaskUnloadScanActivity.this.soundError();
                                return;
                            }
                        }
                        checkTrayHewb(trackNo, ztoWaybillNo, selectTaskSubModel, trayInfoModel, isTrayBarcode);
                    } else {
                        String msg = info.getMsg();
                        // An empty server message falls back to the raw response body, so the user
                        // always sees some text.
                        if (msg == null || msg.length() == 0) msg = data;
                        soundToastError(msg);
                        TaskUnloadScanActivity.this.isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity 查询物资信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    TaskUnloadScanActivity.this.isScan = true;
                }
            }
        });
    }

    /**
     * Decides how a scan proceeds from the tray query result. The result is either a single item,
     * a tray already at this org, a tray too large for one page, or a tray to unload whole or item
     * by item.
     */
    private void checkTrayHewb(String trackNo, String ztoWaybillNo,
                               TaskDispatchWaybill selectTaskSubModel,
                               TrayInfoModel trayInfoModel, boolean isTrayBarcode) {
        // No tray or no bound waybills: a scanned tray barcode is validated and looked up as
        // material, while a sub-waybill is uploaded on its own.
        if (trayInfoModel == null || TextUtils.isEmpty(trayInfoModel.getTrayNo())
                || trayInfoModel.getWaybillNos() == null || trayInfoModel.getWaybillNos().size() == 0) {
            if (isTrayBarcode) {
                if (trayInfoModel == null) {
                    soundToastError(String.format("%s物资暂未查询到相应的物资信息", trackNo));
                    isScan = true;
                    return;
                } else {
                    int state = trayInfoModel.getState();
                    // Disabled, finished and scrapped trays cannot be scanned.
                    if (TrayStateEnum.DISABLE.getValue() == state || state == TrayStateEnum.FINISH.getValue() || TrayStateEnum.SCRAPPING.getValue() == state) {
                        soundToastError(String.format("%s物资状态%s", trackNo, TrayStateEnum.getStateName(state)));
                        isScan = true;
                        return;
                    }
                    String trayNo = trayInfoModel.getTrayNo();
                    String orgCode = trayInfoModel.getOrgCode();
                    if (RegexTool.isCycleMaterials(trayNo) && !RegexTool.isCanUsedTray(orgCode, mOrgCode)) {
                        soundToastError(String.format("%s物资和PDA所属机构不一致,无法扫描", trayNo));
                        isScan = true;
                        return;
                    }
                }
                queryMaterialInfo(trackNo, true, ztoWaybillNo);
            } else {
                // 扫描的是包装任务单号时优先使用其子单号
                String packageTaskNo = selectTaskSubModel.getPackageTaskNo();
                if (!TextUtils.isEmpty(packageTaskNo) && packageTaskNo.equals(ztoWaybillNo)) {
                    String subWaybillNo = selectTaskSubModel.getSubWaybillNo();
                    if (!TextUtils.isEmpty(subWaybillNo)) {
                        trackNo = subWaybillNo;
                    }
                }
                uploadScanLoadWaybill(trackNo, ztoWaybillNo, selectTaskSubModel);
            }
        } else {
            // A tray already at this org is not unloaded again. A tray barcode scan passes the
            // scanned waybill number on, and a sub-waybill scan passes the tray number.
            if (mOrgCode.equals(trayInfoModel.getCurrentOrgCode())) { // 物资已在本机构
                if (isTrayBarcode) {
                    trayScanWaybill(ztoWaybillNo);
                } else {
                    trayScanWaybill(trayInfoModel.getTrayNo());
                }
                return;
            }
            int waybillTotalNum = trayInfoModel.getTotalCount();
            // A total above 200 means the single page fetched in queryTrayInfo (page size 200)
            // does not hold every waybill, so the rest is loaded in batches. The list is cleared
            // first so the batches don't add to waybills left from an earlier tray.
            if (waybillTotalNum > 200) { // 物资内单量超过单页数量，分批查询
                mTrayInfoWaybillNoList.clear();
                queryTrayInfoBatch(waybillTotalNum, trayInfoModel, isTrayBarcode, trackNo);
                return;
            }
            List<TrayWaybillInfo> trayWaybillInfos = trayInfoModel.getWaybillNos();
            boolean isContainsWaybill = false;
            // If any waybill in the tray is already in the unload list or already marked scanned
            // (state 1) for mScanType, the tray is not unloaded as a whole and falls back to
            // per-item scanning.
            for (TrayWaybillInfo waybillInfo : trayWaybillInfos) {
                String waybillNo = waybillInfo.getHewbNo();
                if (mUnloadWaybillHewbList.contains(waybillNo)) { // 已经在扫描卸车任务列表中
                    isContainsWaybill = true;
                    break;
                }

                TaskDispatchHewb taskSub = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, waybillNo);
                if (taskSub != null && taskSub.getScanState(mScanType) == 1) { // 子单已扫描
                    isContainsWaybill = true;
                    break;
                }
            }
            if (isContainsWaybill) { // 想要扫描的子单或者托盘内有已经扫描的运单
                trayScanWaybill(ztoWaybillNo);
                return;
            }
            String curNextOrgName = null;
            List<String> nextOrgList = new ArrayList<>();
            for (TrayWaybillInfo trayWaybillInfo : trayWaybillInfos) {
                String nextOrgCode = trayWaybillInfo.getNextOrgCode();
                if (nextOrgList.contains(nextOrgCode)) continue;
                nextOrgList.add(nextOrgCode);
                curNextOrgName = trayWaybillInfo.getNextOrgName();
            }
            trayInfoModel.setCurNextOrgName(curNextOrgName);
            // get(0) cannot fail here because the check above routes empty waybill lists
            // elsewhere. Code and name only match when there is one next org. With several, the
            // code is the first distinct one and the name is the last distinct one.
            trayInfoModel.setCurNextOrgCode(nextOrgList.get(0));
            // Trays that support unbinding go straight to trayOperate. With several next orgs, no
            // single next org is set.
            if (RegexTool.isWithTrayUnBind(trayInfoModel.getTrayNo())) {
                if (nextOrgList.size() > 1) {
                    trayInfoModel.setCurNextOrgName(null);
                    trayInfoModel.setCurNextOrgCode(null);
                }
                trayOperate(trackNo, trayInfoModel);
            } else {
                // Several next orgs ask the user to regroup. A single next org lets the user
                // choose item-by-item scanning or one-click unload.
                if (nextOrgList.size() > 1) {
                    soundError();
                    CustomDialog.showDialogDiyThreeMessage("当前物资绑定单号有多个下一站，需逐票卸车扫描，是否重新集货？",
                            getString(R.string.confirm), getString(R.string.cancel),
                            this, 10003, trayInfoModel);
                } else {
                    soundError();
                    CustomDialog.showDialogDiyThreeMessage(isTrayBarcode ? "物资和子单有绑定关系，是否逐件扫描" :
                                    String.format("%s子单与物资%s绑定关系，是否逐件扫描？", trackNo, trayInfoModel.getTrayNo()),
                            "逐件扫描", "一键卸车",
                            this, 10004, trayInfoModel);
                }
            }
        }
    }

}
