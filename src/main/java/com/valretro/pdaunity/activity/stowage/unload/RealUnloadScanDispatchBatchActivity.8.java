package com.valretro.pdaunity.activity.stowage.unload;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.center.ScanWaybillSubModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.DispatchPlanReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.LoadBagReq;
import com.valretro.pdaunity.model.scan.SubWaybillDispatch;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Real-time unload scan activity for batch dispatches: packet collection, batch
 * revocation of packet scans, dispatch plan lookup, and the helpers that map
 * scanned waybills and sub-waybills to their dispatch records.
 */
public class RealUnloadScanDispatchBatchActivity extends BaseActivity implements View.OnClickListener {

    //调度计划内的子运单号
    private volatile Map<String, DispatchInfoModel> mSubWaybillDispatchMap;

    private String mPreTemperatureRangeCode = null;
    private String mPreProductTypeCode = null;
    private String mPreNextCode = null;

    // requestCode-打印包号
    private int mPrintBagReq = 0x18;

    private List<DispatchInfoModel> mDispatchInfoList;

    /**
     * 当前集包的包号信息
     */
    private PacketBagModel mCurrentPacketBag;
    /**
     * 当前包号关联的运单号列表
     */
    private Set<String> mPacketWaybillSet;

    private Button mObtainBagNoBtn;

    private volatile Map<String, WaybillModel> mWaybillNoMap;

    private String getNextRouteCode() {
        // Only the most recent entry of the scan sequence decides the route; earlier scans are not
        // consulted.
        String waybillOrPacketNo = BusinessArrayList.mScanSequenceList.getLast();
        //如果扫描数据为退货单，直接跳过
        if (RegexTool.isBackBill(waybillOrPacketNo, this)) {
            return null;
        } else {
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(waybillOrPacketNo);
            WaybillModel waybillModel = this.mWaybillNoMap.get(waybillNo);

            // This is the fallback when the scanned code does not reduce to a known waybill
            // number. It resolves the dispatch for the raw code, reads the local scan record, then
            // retries the map with that record's waybill number. A miss at any step yields no
            // route.
            if (waybillModel == null) {
                DispatchInfoModel dispatchInfo = this.getDispatchInfoByScanData(waybillOrPacketNo);
                if (dispatchInfo == null) {
                    return null;
                }

                ScanWaybillSubModel taskDispatchWaybill = PdaDispatchScanDB.queryDispatchScanWaybillInfo(waybillOrPacketNo, dispatchInfo);
                if (taskDispatchWaybill == null) {
                    return null;
                }

                waybillModel = this.mWaybillNoMap.get(taskDispatchWaybill.getWaybillNo());
                if (waybillModel == null) {
                    return null;
                }
            }

            // Return-type products give no next route, the same as return bills above.
            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                return null;
            }

            return waybillModel.getNextOrgCode();
        }
    }

    private void setObtainPacketNo(String bagNo) {
        this.isScan = true;
        // A null or empty bag number ends the current bag. It drops the bag model, restores the
        // button caption and empties the bag's waybill set. A non-empty number only records the
        // bag in the packet sequence and switches the caption; mCurrentPacketBag is not assigned
        // here.
        if (TextUtils.isEmpty(bagNo)) {
            this.mCurrentPacketBag = null;
            this.mObtainBagNoBtn.setText("获取包号");
            this.mPacketWaybillSet.clear();
        } else {
            BusinessArrayList.mScanPacketNoSequenceList.add(bagNo);
            this.mObtainBagNoBtn.setText("集包完成");
        }
        // Both branches re-enable scanning and clear the remembered next org, product type and
        // temperature range, so the next scan starts with no previous values.
        this.mPreNextCode = null;
        this.mPreProductTypeCode = null;
        this.mPreTemperatureRangeCode = null;
    }

    /**
     * 集包完成操作
     */
    private void collectPacketFinish() {
        PacketBagModel packetBagModel = this.mCurrentPacketBag;
        if (packetBagModel == null) {
            ToastUtil.showToast(this, "暂无需集包包号信息");
            return;
        }

        String reqData;
        try {
            this.showProgressDialog(super.getString(R.string.upload_data_title));
            LoadBagReq loadBagReq = new LoadBagReq();
            loadBagReq.setBagNo(packetBagModel.getBagNo());
            // The end time comes from SystemClockUtils server time rather than the device clock.
            loadBagReq.setSetEndTime(SystemClockUtils.getInstance().getServerTime());
            reqData = JsonUtils.toJson(loadBagReq);
        } catch (Exception e) {
            this.isScan = true;
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车集包完成数据请求，参数异常:%s", e.toString()));
            return;
        }

        //请求服务端
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadFinishBagDetail, reqData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseResult = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseResult.isSuccess()) {
                        soundToastSucceed("集包完成");

                        //集包完成，提示一键打印包号信息
                        String yesStr = getString(R.string.yes_title);
                        String noStr = getString(R.string.no_title);
                        // The dialog gets the bag number before setObtainPacketNo(null) below
                        // clears mCurrentPacketBag, so this order must stay; reading the bag after
                        // the reset would give null.
                        CustomDialog.showDialogDiyTwoMessage("是否需要包信息打印？", yesStr, noStr, RealUnloadScanDispatchBatchActivity.this,
                                mPrintBagReq, mCurrentPacketBag.getBagNo());

                        setObtainPacketNo(null);
                    } else {
                        String responseMessage = responseBaseResult.getMsg();
                        // When the server gives no message, the raw response text is shown
                        // instead.
                        if (TextUtils.isEmpty(responseMessage)) {
                            responseMessage = response;
                        }
                        soundToastError(responseMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 实时卸车集包完成，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // The finally block re-enables scanning and hides progress after success, a
                    // server error or a parse failure alike. onFailure does the same on its own.
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * 批量撤销的扫包
     */
    private void batchRepealScan(PacketBagModel packetBagModel) {
        DispatchScanReq dispatchScanReq;
        String reqData;
        try {
            showProgressDialog(super.getString(R.string.upload_data_title));
            dispatchScanReq = new DispatchScanReq();
            dispatchScanReq.setCurrentOrgCode(super.mOrgCode);
            dispatchScanReq.setCurrentOrgName(super.mOrgName);
            dispatchScanReq.setScanOperatorName(super.mLoginName);
            dispatchScanReq.setScanOperatorNo(super.mLoginCode);
            dispatchScanReq.setScanEquipment(super.mMobileSN);
            dispatchScanReq.setBagNo(packetBagModel.getBagNo());
            dispatchScanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            // getSubWaybillDispatch returns null when the bag has no sub-waybill numbers.
            dispatchScanReq.setSubEwbNoReqList(getSubWaybillDispatch(packetBagModel.getHewbNos()));

            reqData = JsonUtils.toJson(dispatchScanReq);
        } catch (Exception e) {
            this.isScan = true;
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车扫包进行批量撤销扫描数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.repealUnloadScanPacket, reqData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseResult = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseResult.isSuccess()) {
                        List<String> scanWaybillList = packetBagModel.getHewbNos();

                        // Local records are updated from the same list that was sent, so each
                        // sub-waybill keeps the dispatch it was uploaded with.
                        List<SubWaybillDispatch> subWaybillDispatchList = dispatchScanReq.getSubEwbNoReqList();
                        for (SubWaybillDispatch subWaybillDispatch : subWaybillDispatchList) {
                            //更新本地扫描记录
                            PdaDispatchScanDB.updateByDispatch2ScanNum(subWaybillDispatch, "", 19, 0, null);
                        }

                        //移除已撤销的单号
                        BusinessArrayList.mScanSequenceList.removeAll(scanWaybillList);
                        BusinessArrayList.mScanPacketNoSequenceList.remove(packetBagModel.getBagNo());
                        //刷新扫描
                        refreshShowRecyclerView(1);
                    } else {
                        String responseMessage = responseBaseResult.getMsg();
                        if (TextUtils.isEmpty(responseMessage)) {
                            responseMessage = response;
                        }
                        soundToastError(responseMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 实时卸车批量撤销，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    private void queryHistoryDispatch() {
        String reqData;
        try {
            showProgressDialog(RealUnloadScanDispatchBatchActivity.super.getString(R.string.query_data_title));
            // All dispatches held by this activity are queried together in one request.
            List<String> dispatchNoList = new ArrayList<>();
            for (DispatchInfoModel dispatchInfoModel : this.mDispatchInfoList) {
                dispatchNoList.add(dispatchInfoModel.getDispatchNo());
            }
            DispatchPlanReq dispatchPlanReq = new DispatchPlanReq();
            dispatchPlanReq.setCurrentOrgCode(mOrgCode);
            dispatchPlanReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            dispatchPlanReq.setDispatchNos(dispatchNoList);
            reqData = JsonUtils.toJson(dispatchPlanReq);
        } catch (Exception e) {
            Log.e(String.format("RealUnloadScanDispatchBatchActivity queryHistoryDispatchStatus查询历史调度单信息失败:%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getDispatchPlanByDispatchNo, reqData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e(String.format("RealUnloadScanDispatchBatchActivity queryHistoryDispatchStatus查询历史调度单信息失败onFailure:%s",
                        ExceptionMessageUtils.errorTrackSpace(e)));
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<OfflineDispatchPlanModel>> responseBaseResult = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<List<OfflineDispatchPlanModel>>>() {
                            }.getType());
                    if (responseBaseResult.isSuccess()) {
                        List<OfflineDispatchPlanModel> dispatchTaskList = responseBaseResult.getResult();

                        // A null result and an empty list both end in the same error. An empty
                        // list leaves the status list empty, which is handled below.
                        if (dispatchTaskList == null) {
                            isScan = true;
                            soundToastError("查询调度单信息异常，请联系管理员");
                        } else {
                            List<String> taskStatusList = new ArrayList<>();
                            for (OfflineDispatchPlanModel dispatchTask : dispatchTaskList) {
                                String taskStatus = dispatchTask.getTaskStatus();
                                if (!taskStatusList.contains(taskStatus)) {
                                    taskStatusList.add(taskStatus);
                                }
                            }

                            if (taskStatusList.isEmpty()) {
                                soundToastError("查询调度单信息异常，请联系管理员");
                                isScan = true;
                            } else {
                                //仅当所有调度单都已卸车完成时无需继续操作
                                if (taskStatusList.size() != 1 || !DispatchStatusEnum.UNLOAD_FINISH.getValue().equals(taskStatusList.get(0))) {
                                    //校验是否可以进行本操作
                                    checkReturnWaybillScan();
                                } else {
                                    for (DispatchInfoModel dispatchInfo : mDispatchInfoList) {
                                        PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(dispatchInfo);
                                    }
                                    soundToastError("当前任务已卸车完成，无需操作");
                                    isScan = true;
                                }
                            }
                        }
                    } else {
                        String responseMessage = responseBaseResult.getMsg();
                        if (TextUtils.isEmpty(responseMessage)) {
                            responseMessage = response;
                        }
                        soundToastError(responseMessage);
                    }
                } catch (Exception e) {
                    isScan = true;
                    soundToastError("查询调度单信息异常，请联系管理员");
                    Log.e(String.format("RealUnloadScanDispatchBatchActivity  queryHistoryDispatchStatus查询历史调度单信息 " +
                            "数据查询，数据解析失败:%s", e.getMessage()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * The lookup is by the exact scanned string. Any code not in the map is assigned to the first
     * dispatch, so mDispatchInfoList must be non-empty or get(0) throws IndexOutOfBoundsException.
     */
    private DispatchInfoModel getDispatchInfoByScanData(String data) {
        if (this.mSubWaybillDispatchMap.containsKey(data)) {
            return this.mSubWaybillDispatchMap.get(data);
        } else {
            //默认是第一个
            return this.mDispatchInfoList.get(0);
        }
    }

    private List<SubWaybillDispatch> getSubWaybillDispatch(List<String> hewbNos) {
        if (hewbNos == null || hewbNos.isEmpty()) {
            return null;
        }

        List<SubWaybillDispatch> subWaybillDispatchList = new ArrayList<>();
        for (String hewbNo : hewbNos) {
            SubWaybillDispatch subWaybillDispatch = new SubWaybillDispatch();
            DispatchInfoModel dispatchInfo = this.getDispatchInfoByScanData(hewbNo);

            subWaybillDispatch.setSubEwbNo(hewbNo);
            subWaybillDispatch.setDispatchNo(dispatchInfo.getDispatchNo());
            subWaybillDispatch.setCarLine(dispatchInfo.getLineName());

            subWaybillDispatchList.add(subWaybillDispatch);
        }
        return subWaybillDispatchList;
    }

    /**
     * The first sub-waybill that already has a mapping decides the dispatch for the whole bag.
     * getHewbNos() is not null-checked here, unlike in bindSubWaybillDispatch.
     */
    private DispatchInfoModel getDispatchInfoByPacketBag(PacketBagModel packetBagModel) {
        List<String> bagNoHewbNos = packetBagModel.getHewbNos();
        for (String hewbNo : bagNoHewbNos) {
            if (this.mSubWaybillDispatchMap.containsKey(hewbNo)) {
                return this.mSubWaybillDispatchMap.get(hewbNo);
            }
        }
        //默认是第一个
        return this.mDispatchInfoList.get(0);
    }

    /**
     * Existing mappings are never overwritten, so the first dispatch bound to a sub-waybill wins.
     * Only unmapped sub-waybills get dispatchInfoModel.
     */
    private void bindSubWaybillDispatch(PacketBagModel packetBagModel, DispatchInfoModel dispatchInfoModel) {
        List<String> bagNoHewbNos = packetBagModel.getHewbNos();
        if (bagNoHewbNos == null) {
            return;
        }

        for (String hewbNo : bagNoHewbNos) {
            if (!this.mSubWaybillDispatchMap.containsKey(hewbNo)) {
                this.mSubWaybillDispatchMap.put(hewbNo, dispatchInfoModel);
            }
        }
    }

    private void backMenuActivity() {
        Intent intent = new Intent(this, MenuFragmentActivity.class);
        // With CLEAR_TOP, activities above an existing menu instance are finished instead of a
        // second menu being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    private void dispatchWaybillConversion(WaybillModel waybillModel, TaskDispatchWaybill dispatchWaybill) {
        waybillModel.setWaybillNo(dispatchWaybill.getWaybillNo());
        waybillModel.setPiece(dispatchWaybill.getTotalPiece());
        // Double.parseDouble throws NullPointerException for a null weight or volume and
        // NumberFormatException for non-numeric text. Callers must be ready for either.
        waybillModel.setWeight(Double.parseDouble(dispatchWaybill.getWeight()));
        waybillModel.setVolume(Double.parseDouble(dispatchWaybill.getVolume()));
        waybillModel.setProductTypeCode(dispatchWaybill.getProductTypeCode());
        waybillModel.setProductTypeName(dispatchWaybill.getProductTypeName());
        waybillModel.setTemperatureRangeName(dispatchWaybill.getTemperatureRangeName());
        waybillModel.setTemperatureRangeCode(dispatchWaybill.getTemperatureRangeCode());
        waybillModel.setReturnType(dispatchWaybill.getReturnType());
        waybillModel.setReturnNo(dispatchWaybill.getReturnNo());
        waybillModel.setTag(dispatchWaybill.getTag());
        waybillModel.setNextOrgName(dispatchWaybill.getNextOrgName());
        waybillModel.setNextOrgCode(dispatchWaybill.getNextOrgCode());
        waybillModel.setPriorOrgName(dispatchWaybill.getPriorOrgName());
        waybillModel.setPriorOrgCode(dispatchWaybill.getPriorOrgName());
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_real_unload_scan;
    }
}
