package com.valretro.pdaunity.activity.stowage.unload;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchPlanWayBillDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.BagWaybillModel;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.PacketBagState;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.scan.SubWaybillDispatch;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Real-time unloading scanning activity for dispatch
 */
public class RealUnloadScanDispatchBatchActivity extends BaseActivity implements View.OnClickListener {
    private PacketBagModel mCurrentPacketBag;
    /**
     * Waybill numbers whose plan waybill has already been inserted locally; kept in step with
     * mWaybillNoMap.
     */
    private Set<String> mWaybillNoSet;
    /**
     * Waybill details by waybill number, filled together with mWaybillNoSet; a value may be null
     * when the server did not return that waybill.
     */
    private volatile Map<String, WaybillModel> mWaybillNoMap;

    private List<ScanEmployee> mScanStevedoreList;

    private CustomCargoDialog mShowUnloadPacketInfoDialog;
    private CustomCargoDialog mUnPacketDialog;

    /**
     * Temperature range code of the previously unloaded bag
     */
    private String mPreTemperatureRangeCode = null;

    /**
     * Product type code of the previous scan
     */
    private String mPreProductTypeCode = null;

    /**
     * Next organization code of the previously unloaded bag
     */
    private String mPreNextCode = null;

    /**
     * Waybill numbers of the sub-waybills in the collected packet
     */
    private Set<String> mPacketWaybillSet;

    /**
     * Records the given bag as the current packet bag and collects its waybill numbers
     */
    private void collectPacketBag(PacketBagModel item) {
        // A fresh model is built and fields are copied from item, so later changes to item do not
        // reach mCurrentPacketBag.
        mCurrentPacketBag = new PacketBagModel();

        String bagNo = item.getBagNo();
        mCurrentPacketBag.setBagNo(bagNo);

        int bagStatus = item.getBagStatus();
        if (bagStatus == PacketBagState.PACK.getStatus()) {
            // A bag in PACK status is recorded with bag type -1, and its sub-waybills are not
            // collected.
            mCurrentPacketBag.setBagType(-1);
        } else {
            mCurrentPacketBag.setBagType(item.getBagType());

            List<String> hewbNos = item.getHewbNos();
            if (hewbNos != null && hewbNos.size() > 0) {
                for (String ewbNo : hewbNos) {
                    // Skips empty codes and codes shorter than 12 characters before deriving a
                    // waybill number; mPacketWaybillSet must already be non-null.
                    if (TextUtils.isEmpty(ewbNo) || ewbNo.length() < 12) {
                        continue;
                    }
                    String waybillNo = VerifyBarCodeUtils.getWaybillNo(ewbNo);
                    if (!mPacketWaybillSet.contains(waybillNo)) {
                        mPacketWaybillSet.add(waybillNo);
                    }
                }
            }
        }
        // The status is copied in both branches, whatever the bag type.
        mCurrentPacketBag.setBagStatus(bagStatus);

        mCurrentPacketBag.setTemperatureRangeCode(item.getTemperatureRangeCode());
        mCurrentPacketBag.setDispOrgName(item.getDispOrgName());
        mCurrentPacketBag.setDispOrgCode(item.getDispOrgCode());
        mCurrentPacketBag.setNextOrgName(item.getNextOrgName());
        mCurrentPacketBag.setNextOrgCode(item.getNextOrgCode());

        setObtainPacketNo(item.getBagNo());
    }

    /**
     * Check whether to unpack
     *
     * @param scanWaybill        Single-piece waybill number item to be uploaded
     * @param sequenceObtainBean Sequenced and successfully obtained package information
     */
    private void checkPacketInfo(WaybillModel scanWaybill, PacketBagModel sequenceObtainBean) {
        // A sub-waybill whose bag is still being packed is rejected and scanning is re-enabled.
        // Packed bags ask about unpacking, and unpacked ones upload the single scan.
        if (PacketBagState.PACKING.getStatus() == sequenceObtainBean.getBagStatus()) {
            soundToastError(String.format("当前子单在集包中：包号：%s，不可再次扫描", sequenceObtainBean.getBagNo()));
            isScan = true;
        } else if (PacketBagState.PACK_FINISH.getStatus() == sequenceObtainBean.getBagStatus()) {
            //If packed, prompt to unpack
            showUnPacket(sequenceObtainBean);
        } else if (PacketBagState.UN_PACK.getStatus() == sequenceObtainBean.getBagStatus()) {
            //Unpacked, upload single scan data
            uploadScanLoadWaybill(scanWaybill);
        }
    }

    /**
     * Prompts whether to unload or unpack the bag that holds the scanned sub-waybill
     */
    private void showUnPacket(PacketBagModel bean) {
        // Posted to the UI thread because this can be reached from a network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the activity is closing, no dialog is shown, but scanning is re-enabled so
                // the scanner is not left locked.
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }

                View inflate = LayoutInflater.from(RealUnloadScanDispatchBatchActivity.this).inflate(R.layout.dialog_un_packet_layout, null, false);
                TextView titleTv = inflate.findViewById(R.id.dialog_un_packet_layout_title_tv);
                ImageView cancelImageView = inflate.findViewById(R.id.dialog_un_packet_layout_cancel_iv);
                TextView messageTv = inflate.findViewById(R.id.dialog_un_packet_layout_message_tv);
                Button noBtn = inflate.findViewById(R.id.dialog_un_packet_layout_no_btn);
                Button yesBtn = inflate.findViewById(R.id.dialog_un_packet_layout_yes_btn);

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // 90% of screen width and 40% of height; on 720x1280 that is 648x512 pixels.
                mUnPacketDialog = new CustomCargoDialog(
                        RealUnloadScanDispatchBatchActivity.this,
                        (int) (displayMetrics.widthPixels * 0.9),
                        (int) (displayMetrics.heightPixels * 0.4),
                        inflate,
                        R.style.DialogTheme,
                        1);
                // Not cancelable, so only the close icon and the two buttons dismiss it, and each
                // one decides whether scanning resumes.
                mUnPacketDialog.setCancelable(false);
                mUnPacketDialog.show();

                titleTv.setText("温馨提示");
                String showMsg;
                // With no bag being collected, the buttons offer a one-click unload or unpack.
                // While a bag is being collected, only yes/no to unpacking is offered.
                if (mCurrentPacketBag == null) {
                    noBtn.setText("一键卸包");
                    yesBtn.setText("一键拆包");
                    showMsg = String.format("当前子单存在%s包内，是否卸包/拆包", bean.getBagNo());
                } else {
                    noBtn.setText(getString(R.string.no_title));
                    yesBtn.setText(getString(R.string.yes_title));
                    showMsg = String.format("当前子单存在%s包内，是否要拆包", bean.getBagNo());
                }
                messageTv.setText(showMsg);

                cancelImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing dismisses the dialog without uploading anything and lets the
                        // next scan proceed.
                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                        isScan = true;
                    }
                });

                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no current packet bag, "no" unloads the whole bag; otherwise it
                        // just resumes scanning.
                        if (mCurrentPacketBag == null) {
                            uploadBatchScan(bean);
                        } else {
                            isScan = true;
                        }

                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                    }
                });

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Yes" unpacks in both modes; scanning is not re-enabled here.
                        unPacketBag(bean);
                        mUnPacketDialog.dismiss();
                        mUnPacketDialog = null;
                    }
                });
            }
        });
    }

    /**
     * Upload a key unpacking data interface to obtain the corresponding waybill and other information
     */
    private void uploadBatchScan(PacketBagModel bean) {
        // Blocks further scans while the one-click unload request is in flight; every exit path
        // below sets isScan back to true.
        isScan = false;
        DispatchInfoModel dispatchInfo = getDispatchInfoByPacketBag(bean);

        String json;
        DispatchScanReq reqParam = new DispatchScanReq();
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            String balconyNo = dispatchInfo.getBalconyNo();
            reqParam.setBalconyNo(balconyNo);
            reqParam.setCurrentOrgCode(mOrgCode);
            reqParam.setCurrentOrgName(mOrgName);
            reqParam.setScanOperatorName(mLoginName);
            reqParam.setScanOperatorNo(mLoginCode);
            reqParam.setScanEquipment(mMobileSN);
            String bagNo = bean.getBagNo();
            reqParam.setBagNo(bagNo);
            reqParam.setTargetDisOrgCode(bean.getDispOrgCode());
            List<SubWaybillDispatch> subEwbNoReqList = getSubWaybillDispatch(bean.getHewbNos());
            reqParam.setSubEwbNoReqList(subEwbNoReqList);
            reqParam.setScanTime(SystemClockUtils.getInstance().getServerTime());
            reqParam.setBagNo(bagNo);
            int bagStatus = bean.getBagStatus();
            reqParam.setBagStatus(bagStatus);
            reqParam.setBagType(bean.getBagType());
            // The loader list is only set when stevedores were chosen; otherwise it is left unset.
            if (mScanStevedoreList != null && mScanStevedoreList.size() > 0) {
                reqParam.setLoaderList(mScanStevedoreList);
            }

            // Any exception while building the request resets the scan state and returns before
            // the network call.
            json = JsonUtils.toJson(reqParam);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 实时卸车一键卸包数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadScanPacket, json, new OkHttpResponseCallback() {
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
                    Type type = new TypeToken<ResponseBaseEntity<BagWaybillModel>>() {
                    }.getType();
                    ResponseBaseEntity<BagWaybillModel> responseBase = gson.fromJson(response, type);
                    if (!responseBase.isSuccess()) {
                        String msg = responseBase.getMsg();
                        // Falls back to the raw response body when the server gives no message, so
                        // the error toast is never empty.
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                        return;
                    }

                    BagWaybillModel bagWaybill = responseBase.getResult();
                    // A false flag means the whole bag can be unloaded at once. A true flag means
                    // some sub-waybills were already unloaded, so those are listed instead.
                    boolean notCanSubmitFlag = bagWaybill.isNotCanSubmitFlag();
                    if (!notCanSubmitFlag) {
                        List<WaybillModel> subEwbNoInfoList = bagWaybill.getList();
                        // Server waybill details keyed by waybill number for lookup below; a
                        // repeated number keeps the last entry.
                        Map<String, WaybillModel> tmpMap = new HashMap<>();
                        for (WaybillModel item : subEwbNoInfoList) {
                            tmpMap.put(item.getWaybillNo(), item);
                        }

                        for (SubWaybillDispatch subEwbNoReq : reqParam.getSubEwbNoReqList()) {
                            // The same code 19 is passed to the existence check, the update and
                            // both inserts below; keep them matching or existing rows will not be
                            // found.
                            if (PdaDispatchScanDB.queryUnloadDispatchScanExist(subEwbNoReq, 19)) {
                                //Local data already exists, only update the barcode scanning data
                                PdaDispatchScanDB.updateByDispatch2UnloadScanNum(
                                        subEwbNoReq, bean.getBagNo(),
                                        19, 1, null);
                            } else {
                                String subEwbNo = subEwbNoReq.getSubEwbNo();
                                // Derives the main waybill number from the sub-waybill code; an
                                // empty or null code is kept unchanged.
                                String waybillNo = !TextUtils.isEmpty(subEwbNo) ? VerifyBarCodeUtils.getWaybillNo(subEwbNo) : subEwbNo;

                                // Only the first sub-waybill of each waybill inserts the plan
                                // waybill and caches it. tmpMap.get returns null when the response
                                // omits that waybill, and a null cached here is skipped below.
                                if (!mWaybillNoSet.contains(waybillNo)) {
                                    WaybillModel waybill = tmpMap.get(waybillNo);
                                    PdaDispatchPlanWayBillDB.insertUnloadWaybill(waybill, subEwbNoReq,
                                            19, mOrgCode);
                                    mWaybillNoMap.put(waybillNo, waybill);
                                    mWaybillNoSet.add(waybillNo);
                                }

                                WaybillModel waybill = mWaybillNoMap.get(waybillNo);

                                if (waybill == null) {
                                    continue;
                                }

                                // reqParam is reused as the record for each local scan row, so
                                // these per-sub-waybill fields are overwritten on every pass
                                // before insertDispatchScan.
                                reqParam.setEwbNo(subEwbNo);
                                reqParam.setMainEwbNo(waybillNo);
                                reqParam.setProductTypeCode(waybill.getProductTypeCode());
                                reqParam.setProductTypeName(waybill.getProductTypeName());
                                reqParam.setTemperatureRangeCode(waybill.getTemperatureRangeCode());
                                reqParam.setTemperatureRangeName(waybill.getTemperatureRangeName());
                                reqParam.setNextOrgCode(waybill.getNextOrgCode());
                                reqParam.setNextOrgName(waybill.getNextOrgName());
                                reqParam.setPriorOrgCode(waybill.getPriorOrgCode());
                                reqParam.setPriorOrgName(waybill.getPriorOrgName());
                                reqParam.setCarLine(subEwbNoReq.getCarLine());
                                reqParam.setDispatchNo(subEwbNoReq.getDispatchNo());

                                PdaDispatchScanDB.insertDispatchScan(reqParam, 1, 19);
                            }
                        }

                        soundToastSucceed("包内子单卸车完成");
                        // Adds every sub-waybill of the bag and the bag number to the shared scan
                        // sequences.
                        BusinessArrayList.mScanSequenceList.addAll(bean.getHewbNos());

                        bindSubWaybillDispatch(bean, dispatchInfo);
                        // The previous-scan markers now describe this bag; product type is cleared
                        // because it is not taken from the bag.
                        mPreTemperatureRangeCode = bean.getTemperatureRangeCode();
                        mPreProductTypeCode = null;
                        mPreNextCode = bean.getNextOrgCode();

                        BusinessArrayList.mScanPacketNoSequenceList.add(bean.getBagNo());

                        //Refresh interface display
                        refreshShowRecyclerView(0);

                        showPacketBag(bagWaybill, bean);
                    } else {
                        showUnloadPacket(bagWaybill, bean);
                    }
                } catch (Exception e) {
                    // Parse or database errors are reported as a system error; the finally block
                    // also resets the scan state.
                    Log.e(String.format("RealUnloadScanActivity 实时卸车 一键数据返回值，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Runs after every branch, so scanning is re-enabled and the progress dialog
                    // hidden even on success, and even while a dialog posted by showPacketBag or
                    // showUnloadPacket is still pending.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Shows the already unloaded sub-waybills of a bag that cannot be unloaded in one step
     */
    private void showUnloadPacket(BagWaybillModel bagWaybill, PacketBagModel packetBagModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    isScan = true;
                    return;
                }

                View contentView = LayoutInflater.from(RealUnloadScanDispatchBatchActivity.this).inflate(R.layout.dialog_packet_unload_info, null);
                String showMsg = String.format(
                        "当前包:%s 存在已扫描卸车的子单，不可一键卸包，是否拆包,已卸车子单如下：",
                        packetBagModel.getBagNo());
                TextView bagNoTv = contentView.findViewById(R.id.dialog_packet_unload_bag_no_tv);
                bagNoTv.setText(showMsg);
                RecyclerView recyclerView = contentView.findViewById(R.id.dialog_packet_unload_bag_waybill_recycler_view);
                recyclerView.setAdapter(new RealUnloadPacketAdapter(bagWaybill.getExistsSubWaybillNoList()));
                LinearLayoutManager layoutManager = new LinearLayoutManager(RealUnloadScanDispatchBatchActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                DividerItemDecoration itemDecoration = new DividerItemDecoration(RealUnloadScanDispatchBatchActivity.this, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency));
                recyclerView.addItemDecoration(itemDecoration);

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // 90% of screen width and 75% of height, taller than the unpack prompt to fit the
                // sub-waybill list.
                mShowUnloadPacketInfoDialog = new CustomCargoDialog(
                        RealUnloadScanDispatchBatchActivity.this,
                        (int) (displayMetrics.widthPixels * 0.9),
                        (int) (displayMetrics.heightPixels * 0.75),
                        contentView,
                        R.style.DialogTheme,
                        1);
                mShowUnloadPacketInfoDialog.setCancelable(false);
                mShowUnloadPacketInfoDialog.setCanceledOnTouchOutside(true);

                contentView.findViewById(R.id.dialog_packet_unload_info_show_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only closes the list and resumes scanning; the bag is left as it is.
                        isScan = true;
                        mShowUnloadPacketInfoDialog.dismiss();
                        mShowUnloadPacketInfoDialog = null;
                    }
                });
                contentView.findViewById(R.id.dialog_packet_unload_info_take_down_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unpacks only when no packet bag is being collected; otherwise it just
                        // resumes scanning.
                        if (mCurrentPacketBag == null) {
                            unPacketBag(packetBagModel);
                        } else {
                            isScan = true;
                        }
                        mShowUnloadPacketInfoDialog.dismiss();
                        mShowUnloadPacketInfoDialog = null;
                    }
                });

                // Shown only after the list and both buttons are set up.
                mShowUnloadPacketInfoDialog.show();
            }
        });
    }
}
