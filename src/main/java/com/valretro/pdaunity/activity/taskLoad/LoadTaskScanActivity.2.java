package com.valretro.pdaunity.activity.taskLoad;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.activity.transfer.DepotTransferActivity;
import com.valretro.pdaunity.activity.tray.TrayUnbindWaybillScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadTaskScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 任务计划
     */
    private List<TaskDispatchPlan> mDispatchTaskList;
    /**
     * TypeToken 数据解析
     */
    private TypeToken<ResponseBaseEntity<TaskDispatchWaybill>> mTaskDispatchWaybillType = new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
    };
    /**
     * 当前客户自提运单列表
     */
    private Map<String, String> mTaskPreLoadingWaybillMap = new HashMap<>();
    /**
     * 托盘
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
    };
    /**
     * 出勤任务下单运单列表
     */
    private Map<String, TaskDispatchWaybill> mWaybillNoMap = new HashMap<>();
    /**
     * 是否为自提任务
     */
    private boolean isSelfPickupTask = false;

    /**
     * 绑定托盘
     */
    private void trayBindManage(String menuTitle){
        Intent intent = new Intent(this,TrayUnbindWaybillScanActivity.class);
        if(!TextUtils.isEmpty(menuTitle)){
            intent.putExtra("menuTitle",menuTitle);
        }
        startActivity(intent);
    }

    /**
     * 拍照
     */
    private void tackPicture(){
        Intent intent = new Intent(this,TaskPictureActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        startActivity(intent);
    }

    /**
     * 发起调度
     * @param billNo 单号
     */
    private void dispatcher(String billNo){
        Intent intent = new Intent(this, DepotTransferActivity.class);
        if (!TextUtils.isEmpty(billNo))
            intent.putExtra("waybillNo", billNo);
        // The cast only compiles; the list held must itself be serializable for the extra to be
        // written.
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        // Request code 10005 is shared with the next-station mismatch dialog.
        startActivityForResult(intent, 10005);
    }

    /**
     * 解绑托盘
     */
    private void repealBindTray(){
        Intent intent = new Intent(this, LoadRepealBindTrayActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchTaskList);
        startActivityForResult(intent, 10012);
    }

    /**
     * 扫描数据处理
     */
    @Override
    protected void onScan(String data) {
        Log.i(String.format("扫描数据：%s", data));
        // Blocks further scans while this one is processed; every path that ends with an error
        // sets it back to true.
        isScan = false;
        // Classification order matters: a tray code is handled first, then a material code, and
        // only otherwise a sub waybill or back bill.
        boolean isTrayCode = RegexTool.isTray(data);// 托盘码
        boolean isEwb = RegexTool.isSonBill(data, this);// 任务子单
        boolean isPlanNo = RegexTool.isBackBill(data, this);// 回单
        boolean isMaterial = RegexTool.isMaterial(data);// 物资编码


        if (!isTrayCode && !isEwb && !isPlanNo && !isMaterial) {
            isScan = true;
            soundToastError("请扫描正确的子单号、托盘码或物资编号");
            return;
        }

        if(isTrayCode){
            String trayNo = RegexTool.trayNo(data);
            // The duplicate check uses the tray number taken from the barcode, not the raw scan.
            if(checkMaterialScan(trayNo)){
                isScan = true;
                soundToastError(String.format("%s物资已扫描",trayNo));
                return;
            }
            queryTrayInfo(trayNo, data, null);
        }else if(isMaterial){// 物资码
            if(checkMaterialScan(data)){
                isScan = true;
                soundToastError(String.format("%s物资已扫描",data));
                return;
            }
            queryMaterialInfo(data);
        }else{// 子单或回单
            checkScanData(data, isEwb);
        }
    }

    /**
     * 检查运单信息
     */
    private void checkScanData(String data, boolean isEwb) {
        String bindData = "";
        if(isEwb){
            // Sub waybill barcodes are decoded before lookup; back bills are used as scanned.
            bindData = VerifyBarCodeUtils.getScanNoDecrypt(data);
        }else{
            bindData = data;
        }
        // 查询本地任务列表
        TaskDispatchHewb dispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchListWabyillSub(mDispatchTaskList, bindData, 22, mOrgCode);
        // The same code 22 passed to the query is used for the scan state; a state of 1 means this
        // piece is already scanned.
        if (dispatchHewb != null && dispatchHewb.getScanState(22) == 1) {
            soundToastError(String.format("%s此单已扫描，请勿重复扫描", bindData));
            isScan = true;
            return;
        }

        String dispatchsubWaybill = "";
        if(isEwb){
            // The waybill number from the local plan record is preferred; it is parsed from the
            // barcode only when the piece is not found locally.
            if(dispatchHewb != null && !TextUtils.isEmpty(dispatchHewb.getWaybillNo())){
                dispatchsubWaybill = dispatchHewb.getWaybillNo();
            }else{
                dispatchsubWaybill = VerifyBarCodeUtils.getWaybillNo(bindData);
            }
        }else{
            dispatchsubWaybill = bindData;
        }

        // Stays null when the piece is in no local plan, so the server result gets no dispatch
        // number and is matched to a plan by next station later.
        String dispatchNo = null;
        if(dispatchHewb != null){
            dispatchNo = dispatchHewb.getDispatchNo();
        }

        // Waybills already loaded for the plan skip the network query.
        if (mWaybillNoMap.containsKey(dispatchsubWaybill)) {
            TaskDispatchWaybill dispatchWaybill = mWaybillNoMap.get(dispatchsubWaybill);
            // 存在多任务计划下单 扫描的单号对应去扫描计划的单号关联
            if (dispatchHewb != null && dispatchWaybill != null) {
                dispatchWaybill.setDispatchNo(dispatchNo);
                dispatchWaybill.setMaterialNo(dispatchHewb.getMaterialNo());
                dispatchWaybill.setPackageTaskNo(dispatchHewb.getPackageTaskNo());
                dispatchWaybill.setPackageSubWaybillNo(dispatchHewb.getSubWaybillNo());
            }
            checkWaybillData(bindData, data, dispatchWaybill);
        } else {
            queryWaybillAndRouteInfo(isEwb, bindData, data, dispatchNo);
        }
    }

    /**
     * 查询运单和到达下一网点信息
     *
     * @param isEwb
     * @param ewb
     * @param scanData
     * @param dispatchNo
     */
    private void queryWaybillAndRouteInfo(boolean isEwb, String ewb, String scanData, String dispatchNo) {
        String waybillJson = "";
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
            taskWaybillReq.setCurrentOrgCode(mOrgCode);
            taskWaybillReq.setEwbNo(ewb);
            taskWaybillReq.setShowStock(true);
            waybillJson = JsonUtils.toJson(taskWaybillReq);
        } catch (Exception ex) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("LoadTaskScanActivity 进行查询运单信息%s 异常:%s", ewb, ex.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getWaybillAndRouteInfo, waybillJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TaskDispatchWaybill> responseBaseEntity = GsonUtils.fromJson(result, mTaskDispatchWaybillType);
                    if (responseBaseEntity.isSuccess()) {
                        TaskDispatchWaybill dispatchWaybill = responseBaseEntity.getResult();
                        if (dispatchWaybill != null)
                            dispatchWaybill.setDispatchNo(dispatchNo);
                        checkWaybillData(ewb, scanData, dispatchWaybill);
                    } else {
                        String message = responseBaseEntity.getMsg();
                        // Falls back to the raw response body when the server gives no message.
                        if (message == null || message.length() == 0)
                            message = result;
                        soundToastError(message);
                        isScan = true;
                    }
                } catch (Exception ex) {
                    Log.e(String.format("LoadTaskScanActivity 进行查询运单信息，数据解析失败:%s", ex.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 检查运单数据
     *
     * @param ewb
     * @param scanData
     */
    private void checkWaybillData(String ewb, String scanData, TaskDispatchWaybill dispatchWaybill) {
        if (dispatchWaybill == null) {
            soundToastError(String.format("未查询到此单信息,单号:%s 请确认是否已出库、改单或删单", ewb));
            isScan = true;
            return;
        }

        String packageSubWaybillNo = dispatchWaybill.getPackageSubWaybillNo();
        // When the scan is the package task number and a package sub waybill exists, that sub
        // waybill is used as the scanned number from here on.
        if(scanData.equals(dispatchWaybill.getPackageTaskNo()) && !TextUtils.isEmpty(packageSubWaybillNo)){
            ewb = packageSubWaybillNo;
        }

        String productType = dispatchWaybill.getProductTypeCode();
        boolean isPlanNo = RegexTool.isBackBill(ewb, this);// 回单
        String waybillNo = dispatchWaybill.getWaybillNo();
        // Sub waybill rules are checked only for pieces that are not back bills, not the main
        // waybill itself, and not cold chain or JXB products.
        if (!isPlanNo && !waybillNo.equals(ewb) && !ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(productType)
                && !ProductType.PRODUCT_TYPE_JXB.getCode().equals(productType)) {
            if(!RegexTool.validateSubWaybill(waybillNo, dispatchWaybill.getTotalPiece(), ewb)){
                soundToastError("请扫描符合规则的子单号");
                isScan = true;
                return;
            }
        }

        // 自提运单需比对当前客户自提运单
        if (isSelfPickupTask) {
            // A back bill is matched by the waybill number derived from it, and also by its own
            // number, against the customer's self pickup list.
            isPlanNo = RegexTool.isBackBill(waybillNo, this);
            String ownerWaybill = isPlanNo ? VerifyBarCodeUtils.getWaybillNo(waybillNo) : waybillNo;
            if (!mTaskPreLoadingWaybillMap.containsKey(ownerWaybill) && !mTaskPreLoadingWaybillMap.containsKey(waybillNo)) {
                soundToastError(String.format("%s 非当前客户自提运单", isPlanNo ? waybillNo : ownerWaybill));
                isScan = true;
                return;
            }
        }

        // 根据下一站匹配任务计划
        String routeNextOrgCode = dispatchWaybill.getNextOrgCode();
        String transferOrgCode = dispatchWaybill.getEndOrgCode();
        String transferOrgName = dispatchWaybill.getEndOrgName();
        dispatchWaybill.getTag();
        // Plan matching by next station only runs when no dispatch number came from the local
        // plan.
        if (TextUtils.isEmpty(dispatchWaybill.getDispatchNo())) {
            TaskDispatchPlan tempDispatchPlan = null;
            // The first plan in list order that matches wins; the end org code is tried before the
            // route's next org code.
            for (TaskDispatchPlan dispatchTask : mDispatchTaskList) {
                List<TaskFrontNextOrg> nextOrgList = dispatchTask.getNextOrgInfoList();
                boolean hasNextOrg = RegexTool.flowDispatchOrgExist(nextOrgList, transferOrgCode);
                // Only a match on the end org overwrites the waybill's next station; a match on
                // the route next org keeps it unchanged.
                if(hasNextOrg){
                    dispatchWaybill.setNextOrgName(transferOrgName);
                    dispatchWaybill.setNextOrgCode(transferOrgCode);
                }
                if (!hasNextOrg) hasNextOrg = RegexTool.flowDispatchOrgExist(nextOrgList, routeNextOrgCode);
                if (hasNextOrg) {
                    tempDispatchPlan = dispatchTask;
                    break;
                }
            }

            // Falls back to the second level site lists only when no plan matched the direct next
            // org lists.
            if(tempDispatchPlan == null){
                for (TaskDispatchPlan dispatchTask : mDispatchTaskList) {
                    List<TaskFrontNextOrg> nextOrgList = dispatchTask.getTwoLevelSiteOrgList();
                    boolean hasNextOrg = RegexTool.flowDispatchOrgExist(nextOrgList, transferOrgCode);
                    if(hasNextOrg){
                        dispatchWaybill.setNextOrgName(transferOrgName);
                        dispatchWaybill.setNextOrgCode(transferOrgCode);
                    }
                    if (!hasNextOrg)
                        hasNextOrg = RegexTool.flowDispatchOrgExist(nextOrgList, routeNextOrgCode);
                    if (hasNextOrg) {
                        tempDispatchPlan = dispatchTask;
                        break;
                    }
                }
            }


            // 匹配不到下一网点，弹出提示对话框
            if (tempDispatchPlan == null) {
                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                // Uses request code 10005, the same one dispatcher() starts the transfer screen
                // with, and passes the waybill number.
                CustomDialog.showDialogDiyTwoMessage("该单下一站与调度单下一站不符合，是否发起货调？", "发起货调", getString(R.string.cancel), this, 10005, dispatchWaybill.getWaybillNo());
                return;
            }
            dispatchWaybill.setDispatchNo(tempDispatchPlan.getDispatchNo());
        }

        queryTrayInfo(ewb, scanData, dispatchWaybill);
    }

    /**
     * 查询托盘信息
     *
     * @param ewb
     */
    private void queryTrayInfo(String ewb, String body, TaskDispatchWaybill dispatchWaybill) {
        String json = "";
        // With a waybill the query is by piece number, otherwise by tray number; the flag records
        // which one was sent.
        boolean isTray = true;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoPageReq queryTrayInfoPageReq = new QueryTrayInfoPageReq();
            if(dispatchWaybill != null){
                queryTrayInfoPageReq.setHewbNo(ewb);
                isTray = false;
            }else{
                queryTrayInfoPageReq.setTrayNo(ewb);
            }

            queryTrayInfoPageReq.setOperates(TrayOperatesEnum.CALCULATE_NEXT_ORG.getValue());
            queryTrayInfoPageReq.setOrgCode(mOrgCode);
            queryTrayInfoPageReq.setOrgName(mOrgName);
            queryTrayInfoPageReq.setPageFlag(true);
            queryTrayInfoPageReq.setPageIndex(1);
            // A page holds at most 200 entries; trays above that count are handled in batches in
            // checkTrayHewb.
            queryTrayInfoPageReq.setPageSize(200);
            queryTrayInfoPageReq.setSearchStockFlag(true);

            json = JsonUtils.toJson(queryTrayInfoPageReq);
        } catch (Exception ex) {
            hideProgressDialog();

            Log.e(String.format("LoadTaskScanActivity 查询托盘信息:%s", ex.toString()));
            soundToastError("系统异常，请联系管理员");

            isScan = true;
            return;
        }

        // The anonymous callback needs an effectively final copy of the flag.
        boolean finalIsTray = isTray;
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TrayInfoModel> responseBaseEntity = GsonUtils.fromJson(result, mTrayInfoModelType);
                    if (responseBaseEntity.isSuccess()) {
                        TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                        checkTrayHewb(ewb, body, dispatchWaybill, trayInfoModel, finalIsTray);
                    } else {
                        String message = responseBaseEntity.getMsg();
                        if (message == null || message.length() == 0)
                            message = result;
                        soundToastError(message);
                        isScan = true;
                    }
                } catch (Exception ex) {
                    Log.e(String.format("LoadTaskScanActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });
    }

    /**
     * 检查托盘运单
     *
     * @param ewb
     * @param scanData
     * @param dispatchWaybill
     * @param trayInfoModel
     */
    private void checkTrayHewb(String ewb, String scanData, TaskDispatchWaybill dispatchWaybill, TrayInfoModel trayInfoModel, boolean isTray) {
        // A tray counts as valid only with a tray number, at least one waybill, and a state other
        // than unused.
        if (trayInfoModel != null && !TextUtils.isEmpty(trayInfoModel.getTrayNo()) && trayInfoModel.getWaybillNos() != null && trayInfoModel.getWaybillNos().size() != 0 && trayInfoModel.getState() != TrayStateEnum.UNUSED.getValue()) {
            // More than 200 waybills cannot fit the single page requested above, so the rest are
            // fetched in batches.
            if (trayInfoModel.getTotalCount() > 200) {
                queryTrayInfoBatchExecute(ewb, scanData, dispatchWaybill, trayInfoModel,isTray);
                return;
            }

            checkScanOperate(ewb, scanData, dispatchWaybill, trayInfoModel);
        } else {
            // 未查询到有效托盘信息
            if (dispatchWaybill == null){
                if(trayInfoModel != null && TrayStateEnum.DISABLE.getValue() == trayInfoModel.getState()){
                    soundToastError(String.format("%s托盘不可用",ewb));
                    isScan = true;
                }else if(trayInfoModel != null && TrayStateEnum.SCRAPPING.getValue() == trayInfoModel.getState()){
                    soundToastError(String.format("%s托盘已报废不可使用",ewb));
                    isScan = true;
                }else{
                    queryMaterialInfo(ewb);
                }
            }
            else
                uploadScanLoadWaybill(ewb, scanData, dispatchWaybill);
        }
    }

}
