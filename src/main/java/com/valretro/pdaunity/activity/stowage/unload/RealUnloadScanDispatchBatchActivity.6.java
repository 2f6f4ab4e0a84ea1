package com.valretro.pdaunity.activity.stowage.unload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelMultiSelectActivity;
import com.valretro.pdaunity.activity.problem.quality.ProblemReportQualityScanActivity;
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanActivity;
import com.valretro.pdaunity.activity.stowage.temperature.ChangeTemperatureActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchPlanWayBillDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.MoreMenuEnum;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.ReturnType;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealUnloadScanDispatchBatchActivity extends BaseActivity implements View.OnClickListener{

    // 装车随机装车计划
    private List<DispatchInfoModel> mDispatchInfoList;

    // 运单号对应的运单
    private volatile Map<String, WaybillModel> mWaybillNoMap;
    // 运单号对应的发货数
    private volatile Map<String, Integer> mWaybillSendPieceMap;


    //适配器
    private RealUnloadScanAdapter mRealUnloadScanAdapter;

    /**
     * Null when no bag is open. While set, each upload carries its bag fields and the unload
     * cannot be submitted.
     */
    private PacketBagModel mCurrentPacketBag;


    /**
     * Display order is scanning, no plan, not scanned, then complete; refreshRecyclerView and
     * showColorSort keep it that way.
     */
    private LinkedList<WaybillModel> mShowWaybillList;

    // 已卸票数/件数、发货票数/件数、已卸重量、已卸体积
    private TextView mUnloadScanPieceTv;
    private TextView mSendPieceTv;
    private TextView mUnloadScanWeightTv;
    private TextView mUnloadScanVolTv;

    //公共print 上一票温层、产品类型、下一部中转点
    private String mPreTemperatureRangeCode = null;
    private String mPreProductTypeCode = null;
    private String mPreNextCode = null;

    //请求码

    private int mRequestRepeal = 14;//撤销
    private int mTemperaturePic = 16;//温层
    private int mTaskEndScanRequest = 17;//是否确定完成？
    private int mPacketMaxTotal = 26;//集包上限


    private Set<String> mWaybillNoSet;  //已存储Dispatch2Waybill表中的运单号集合
    private Set<String> mPacketWaybillSet;  //当前集包中的运单号集合

    private List<String> mReturnWaybillNoList;//回单信息集合


    /**
     * Sub-waybill number to the dispatch plan it was first uploaded against; later uploads never
     * replace an entry.
     */
    private volatile Map<String, DispatchInfoModel> mSubWaybillDispatchMap;
    private List<ScanEmployee> mScanStevedoreList;//装卸工

    /**
     * 实收实发卸车条码信息提交
     * @param waybill 运单（子运单）
     */
    private void uploadScanLoadWaybill(final WaybillModel waybill) {
        // Scanning stays locked from here until the upload ends; every failure path and the
        // success path set isScan back to true, so only one sub-waybill is in flight at a time.
        isScan = false;
        final String subWaybillNo = waybill.getSubWaybillNo();
        // 获取运单子单对应的发货计划
        final DispatchInfoModel dispatchInfoModel = getDispatchInfoByScanData(subWaybillNo);
        // 卸车扫描数据
        DispatchScanReq reqDispatch;
        // 卸车扫描请求
        String strJson;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            // 卸车扫描数据
            reqDispatch = new DispatchScanReq();
            reqDispatch.setEwbNo(waybill.getSubWaybillNo());
            reqDispatch.setCarLine(dispatchInfoModel.getLineName()); // 汽运线路名称
            reqDispatch.setDispatchNo(dispatchInfoModel.getDispatchNo()); // 调度单号

            reqDispatch.setBalconyNo(dispatchInfoModel.getBalconyNo()); // 厅号
            reqDispatch.setCurrentOrgCode(mOrgCode);
            reqDispatch.setCurrentOrgName(mOrgName);
            reqDispatch.setNextOrgCode(waybill.getNextOrgCode()); // 下一个网点或中转站编码
            reqDispatch.setNextOrgName(waybill.getNextOrgName()); // 下一个网点或中转站名称
            reqDispatch.setPriorOrgCode(waybill.getPriorOrgCode()); // 上一个网点或中转站编码
            reqDispatch.setPriorOrgName(waybill.getPriorOrgName()); // 上一个网点或中转站名称
            reqDispatch.setScanOperatorName(mLoginName); // 操作人名字
            reqDispatch.setScanOperatorNo(mLoginCode); // 操作人工号
            reqDispatch.setScanEquipment(mMobileSN); // 扫描设备号
            reqDispatch.setProductTypeCode(waybill.getProductTypeCode());
            reqDispatch.setProductTypeName(waybill.getProductTypeName());
            reqDispatch.setTemperatureRangeCode(waybill.getTemperatureRangeCode());
            reqDispatch.setTemperatureRangeName(waybill.getTemperatureRangeName());
            reqDispatch.setMainEwbNo(waybill.getWaybillNo());
            reqDispatch.setScanTime(SystemClockUtils.getInstance().getServerTime());//网络时间

            // Bag fields are sent only while a bag is open; otherwise the request carries no bag.
            if (mCurrentPacketBag != null) {
                reqDispatch.setBagNo(mCurrentPacketBag.getBagNo());
                reqDispatch.setBagStatus(mCurrentPacketBag.getBagStatus());
                reqDispatch.setBagType(mCurrentPacketBag.getBagType());
            }

            if (mScanStevedoreList != null && mScanStevedoreList.size() > 0) {
                reqDispatch.setLoaderList(mScanStevedoreList);// 设置装卸员
            }
            reqDispatch.setScanData(waybill.getScanData());//扫描代码

            strJson = JsonUtils.toJson(reqDispatch);
        } catch (Exception e) {
            isScan = true;

            soundToastError("数据请求异常，请重试");
            hideProgressDialog();
            com.valretro.pdaunity.utils.tools.Log.e(String.format("RealUnloadScanActivity  扫描数据组装，失败:%s", e.getMessage()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.uploadUnloadScanWaybill, strJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException ex) {
                isScan = true;

                hideProgressDialog();
                soundToastError(ex.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

                    Type type = new TypeToken<ResponseBaseEntity<PacketBagModel>>(){}.getType();
                    ResponseBaseEntity result = gson.fromJson(response, type);
                    if (result.isSuccess()) {//扫描调度成功
                        PacketBagModel bagModel = (PacketBagModel) result.getResult();

                        // The server's bag type, status, temperature and orgs replace the local
                        // copy, so the next upload sends the updated bag state.
                        if (mCurrentPacketBag != null && bagModel != null) {
                            mCurrentPacketBag.setBagType(bagModel.getBagType());
                            mCurrentPacketBag.setBagStatus(bagModel.getBagStatus());
                            mCurrentPacketBag.setTemperatureRangeCode(bagModel.getTemperatureRangeCode());
                            mCurrentPacketBag.setNextOrgCode(bagModel.getNextOrgCode());
                            mCurrentPacketBag.setNextOrgName(bagModel.getNextOrgName());
                            mCurrentPacketBag.setDispOrgCode(bagModel.getDispOrgCode());
                            mCurrentPacketBag.setDispOrgName(bagModel.getDispOrgName());
                        }

                        if (mCurrentPacketBag != null) {
                            String waybillNo = waybill.getWaybillNo();
                            //记录集包内的运单号
                            if (!mPacketWaybillSet.contains(waybillNo)) {
                                mPacketWaybillSet.add(waybillNo);
                            }
                        }

                        //实发卸车列表，排序
                        BusinessArrayList.mScanSequenceList.add(waybill.getSubWaybillNo());

                        // Return products and back bills are skipped here, so they never become
                        // the "previous" temperature, product and next-org values for later scans.
                        if (!ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybill.getProductTypeCode())
                                && !RegexTool.isBackBill(waybill.getSubWaybillNo(), RealUnloadScanDispatchBatchActivity.this)) {
                            mPreTemperatureRangeCode = waybill.getTemperatureRangeCode();
                            mPreProductTypeCode = waybill.getProductTypeCode();
                            mPreNextCode = waybill.getNextOrgCode();
                        }

                        // An existing local row for this sub-waybill and plan is updated instead
                        // of inserted, so a rescan does not add a second row. 19 is the same scan
                        // type passed to the other screens.
                        if (PdaDispatchScanDB.queryDispatchScanExist(waybill.getSubWaybillNo(), dispatchInfoModel)) {
                            //更新状态
                            PdaDispatchScanDB.updateByDispatch2ScanNum(dispatchInfoModel, waybill.getSubWaybillNo(), 1, waybill.getScanData());
                        } else {
                            // 将扫描结果保存在本地
                            PdaDispatchScanDB.insertDispatchScan(reqDispatch, 1, 19);
                        }
                        //更新最新扫描数量
                        WaybillModel findBill;
                        // Only the first sub-waybill of a main waybill inserts the plan row and
                        // caches the model. Later ones reuse the cached object, so scan counts add
                        // up on one instance.
                        if (!mWaybillNoSet.contains(waybill.getWaybillNo())) {
                            PdaDispatchPlanWayBillDB.insertWaybill(waybill, dispatchInfoModel);
                            mWaybillNoSet.add(waybill.getWaybillNo());
                            mWaybillNoMap.put(waybill.getWaybillNo(), waybill);
                            findBill = waybill;
                        } else {
                            findBill = mWaybillNoMap.get(waybill.getWaybillNo());
                        }
                        // If the set has the number but the map does not, the scanned model itself
                        // is counted instead.
                        if (findBill == null) {
                            findBill = waybill;
                        }

                        // scanCount counts uploaded sub-waybills per main waybill, one per
                        // successful response.
                        findBill.setScanCount(findBill.getScanCount() + 1);

                        //更新回单信息记录保存；
                        if (!mReturnWaybillNoList.contains(findBill.getWaybillNo())) {
                            // 回单提示
                            if (ReturnType.RETURN_TYPE_PAPER_ELEC.getCode().equals(findBill.getReturnType()) || ReturnType.RETURN_TYPE_PAPER_PAPER.getCode().equals(findBill.getReturnType())) {
                                // Each main waybill with a paper return type is listed once,
                                // because of the contains check above.
                                mReturnWaybillNoList.add(findBill.getWaybillNo());
                            }
                        }

                        //运单流向
                        if (!mSubWaybillDispatchMap.containsKey(subWaybillNo)) {
                            mSubWaybillDispatchMap.put(subWaybillNo, dispatchInfoModel);
                        }

                        //解锁 上传 下一条数据
                        isScan = true;

                        //list排序并且刷新recycleview
                        refreshRecyclerView(findBill);

                    } else {
                        // An empty server message falls back to the raw response body, so the user
                        // still sees some text.
                        String msg = result.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        // The limit dialog only appears when a bag is open and the message reports
                        // the bag's sub-waybill limit. Any other failure just shows the message
                        // and unlocks scanning.
                        if (TextUtils.isEmpty(msg) || !msg.contains("包内子单数已超过") || mCurrentPacketBag == null) {
                            isScan = true;
                            soundToastError(msg);
                        } else {
                            int maxBagDesc = mCurrentPacketBag.getMaxBagNum();
                            String maxBagDescStr = "";
                            // A limit of 0 or less leaves the count out of the message; a limit of
                            // 30 gives "30个".
                            if (maxBagDesc > 0) {
                                maxBagDescStr = maxBagDesc + "个";
                            }

                            soundToastError(null);
                            String message = String.format("超过集包上限%s，不能继续集包", maxBagDescStr);
                            CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mPacketMaxTotal);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure also unlocks scanning. The finally block hides the progress
                    // dialog on every path.
                    com.valretro.pdaunity.utils.tools.Log.e(String.format("RealUnloadScanActivity  扫描数据进行提交，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * list排序并且刷新recycleview
     */
    private void refreshRecyclerView(WaybillModel findBill) {
        // The waybill is removed before it is added again, so it appears only once in the list.
        mShowWaybillList.remove(findBill);
        // With no planned pieces, or a negative diff, the waybill goes to the front without
        // regrouping. A fully scanned one goes to the end. A partly scanned one goes to the front
        // and the list is regrouped.
        if (findBill.getSendScanPiece() != 0 && findBill.getDiffPiece() >= 0) {
            if (findBill.getScanCount() == findBill.getSendScanPiece()) {
                mShowWaybillList.addLast(findBill);
            } else {
                mShowWaybillList.addFirst(findBill);
                //列表重新分组排序
                showColorSort(mShowWaybillList, false);
            }
        } else {
            mShowWaybillList.addFirst(findBill);
        }
        mRealUnloadScanAdapter.notifyDataSetChanged();
        refreshWeightVol();
    }

    /**
     * list排序 颜色筛选
     *
     * @param refreshType true 带标签的运单在各组内置顶展示
     */
    private void showColorSort(List<WaybillModel> waybillList, boolean refreshType) {

        // Tagged or marked waybills go to the top of their group only when refreshType is true;
        // otherwise the original order is kept within each group.
        LinkedList<WaybillModel> scanningList = new LinkedList<>();
        LinkedList<WaybillModel> scanNotList = new LinkedList<>();
        LinkedList<WaybillModel> scanCompleteList = new LinkedList<>();
        LinkedList<WaybillModel> scanNoPlanList = new LinkedList<>();

        boolean tagFood;
        for (WaybillModel waybill : waybillList) {
            String tagName = waybill.getTag();
            String productTypeCode = waybill.getProductTypeCode();
            if (RegexTool.isTagLabel(tagName) || RegexTool.isMarkLabel(productTypeCode)) {
                tagFood = refreshType;
            } else {
                tagFood = false;
            }
            //未扫描
            if (waybill.getScanCount() == 0) {
                if (tagFood) {
                    //置顶展示
                    scanNotList.addFirst(waybill);
                } else {
                    scanNotList.add(waybill);
                }
                continue;
            }

            //无计划
            if (waybill.getSendScanPiece() == 0 || waybill.getDiffPiece() < 0) {
                if (tagFood) {
                    //置顶展示
                    scanNoPlanList.addFirst(waybill);
                } else {
                    scanNoPlanList.add(waybill);
                }
                continue;
            }

            //已完成
            if (waybill.getScanCount() == waybill.getSendScanPiece()) {
                if (tagFood) {
                    //置顶展示
                    scanCompleteList.addFirst(waybill);
                } else {
                    scanCompleteList.add(waybill);
                }
                continue;
            }

            //卸车中
            if (tagFood) {
                scanningList.addFirst(waybill);
            } else {
                scanningList.add(waybill);
            }
        }

        // The list is cleared only after the loop because waybillList may be mShowWaybillList
        // itself.
        mShowWaybillList.clear();
        mShowWaybillList.addAll(scanningList);
        mShowWaybillList.addAll(scanNoPlanList);
        mShowWaybillList.addAll(scanNotList);
        mShowWaybillList.addAll(scanCompleteList);


        // With more than one plan, planned pieces are reset from mWaybillSendPieceMap and missing
        // waybills get 0. This runs after grouping, so the grouping used the previous values.
        if (mDispatchInfoList.size() > 1) {
            for (WaybillModel waybillModel : mShowWaybillList) {
                String waybillNo = waybillModel.getWaybillNo();
                int sendScanPiece = 0;
                if (mWaybillSendPieceMap.containsKey(waybillNo)) {
                    sendScanPiece = mWaybillSendPieceMap.get(waybillNo);
                }
                waybillModel.setSendScanPiece(sendScanPiece);
            }
        }

        mRealUnloadScanAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新已卸车，应卸车数据
     */
    private void refreshWeightVol() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the activity is closing, scanning is unlocked and the views are not touched.
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }

                int scanWaybillTotal = 0, scanPieceTotal = 0, sendScanWaybillTotal = 0, sendScanPieceTotal = 0;
                double scanWeight = 0, scanVol = 0;


                for (WaybillModel waybill : mShowWaybillList) {
                    int scanPiece = waybill.getScanCount();

                    int sendPiece = waybill.getSendScanPiece();
                    if (scanPiece > 0) {
                        scanPieceTotal = scanPieceTotal + waybill.getScanCount();
                        scanWaybillTotal++;

                        // Per-piece weight and volume divide by the largest of the waybill's
                        // pieces, planned pieces and scanned pieces, so the scanned share never
                        // exceeds the whole. Weight 30 over 3 pieces with 2 scanned gives 20; with
                        // 4 scanned it divides by 4, giving 7.5 × 4 = 30.
                        int piece = waybill.getPiece();
                        piece = Math.max(piece, sendPiece);
                        piece = Math.max(piece, scanPiece);

                        double wei = 0, vol = 0;
                        // A waybill with no piece count adds no weight or volume instead of
                        // dividing by zero.
                        if (piece != 0) {
                            wei = waybill.getWeight() / piece;
                            vol = waybill.getVolume() / piece;
                        }
                        //已卸数据
                        scanWeight = scanWeight + wei * scanPiece;
                        scanVol = scanVol + vol * scanPiece;
                    }

                    //发货总件数
                    if (sendPiece > 0) {
                        sendScanPieceTotal = sendScanPieceTotal + waybill.getSendScanPiece();
                        sendScanWaybillTotal++;
                    }
                }
                // Both counters read "waybills/pieces", counting only waybills with a positive
                // value.
                String sendScanStr = String.format("%d/%d", sendScanWaybillTotal, sendScanPieceTotal);//发货
                mUnloadScanPieceTv.setText(String.format("%d/%d", scanWaybillTotal, scanPieceTotal));
                mSendPieceTv.setText(sendScanStr);
                // Weight is shown to 2 decimals and volume to 4.
                mUnloadScanWeightTv.setText(StringUtils.getBigDecimal(scanWeight, 2));
                mUnloadScanVolTv.setText(StringUtils.getBigDecimal(scanVol, 4));

            }
        });
    }

    /**
     * 刷新发货数
     */
    private void refreshSendPiece() {
        // Recomputes only the planned-pieces counter, the same way refreshWeightVol does.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }
                int scanWaybillTotal = 0, scanPieceTotal = 0;
                for (WaybillModel waybill : mShowWaybillList) {
                    //发货总件数
                    if (waybill.getSendScanPiece() > 0) {
                        scanPieceTotal = scanPieceTotal + waybill.getSendScanPiece();
                        scanWaybillTotal++;
                    }
                }
                String sendScanStr = String.format("%d/%d", scanWaybillTotal, scanPieceTotal);//发货
                mSendPieceTv.setText(sendScanStr);
            }
        });

    }

    /**
     * Matches on the menu's display name; names with no match do nothing.
     */
    private void morePopupItemClick(String menuName) {
        if (MoreMenuEnum.TEMPERATURE.getMenuName().equals(menuName)) {
            startTempChange();
            return;
        }
        if (MoreMenuEnum.MISS.getMenuName().equals(menuName)) {
            startMissScan();
            return;
        }
        if (MoreMenuEnum.PROBLEM.getMenuName().equals(menuName)) {
            startProblemScan();
            return;
        }
        if (MoreMenuEnum.CHANGE.getMenuName().equals(menuName)) {
            startChangePersonnel();
        }
    }

    /**
     * 跳转至变更装卸人列表选择界面
     */
    private void startChangePersonnel() {
        Intent changeStevedoreIntent = new Intent(RealUnloadScanDispatchBatchActivity.this, OperatingPersonnelMultiSelectActivity.class);
        // The cast works only if the list's runtime class implements Serializable.
        changeStevedoreIntent.putExtra("changePersonnel", (Serializable) mDispatchInfoList);
        changeStevedoreIntent.putExtra("choiceType", 1);
        changeStevedoreIntent.putExtra("scanType", 19);
        // The result comes back under request code 29.
        startActivityForResult(changeStevedoreIntent, 29);
    }

    /**
     * 跳转至温层变更
     */
    private void startTempChange() {
        Intent tempIntent = new Intent(this, ChangeTemperatureActivity.class);
        tempIntent.putExtra("planInfo", (Serializable) mDispatchInfoList);
        tempIntent.putExtra("scanType", 19);
        startActivityForResult(tempIntent, mTemperaturePic);
    }

    /**
     * 跳转至问题附单
     */
    private void startProblemScan() {
        Intent problemIntent = new Intent(this, ProblemReportQualityScanActivity.class);
        startActivity(problemIntent);
    }

    /**
     * 跳转至撤销界面
     */
    private void startRepealScan() {
        Intent stepRepeal = new Intent(RealUnloadScanDispatchBatchActivity.this, RepealScanActivity.class);
        stepRepeal.putExtra("planInfo", (Serializable) mDispatchInfoList);
        // The open bag, or null, is passed so the repeal screen works on the same bag.
        stepRepeal.putExtra("packetBag", mCurrentPacketBag);
        stepRepeal.putExtra("scanType", 19);
        startActivityForResult(stepRepeal, mRequestRepeal);
    }

    private void startSubmitScan() {
        // The unload cannot be confirmed while a bag is still open.
        if (mCurrentPacketBag != null) {
            ToastUtil.showToast(this, "请完成当前集包操作");
        } else {
            // The answer comes back under mTaskEndScanRequest.
            CustomDialog.showDialogDiyTwoMessage("是否确定卸车完成?", getString(R.string.confirm), getString(R.string.cancel), this, mTaskEndScanRequest);
        }
    }
}
