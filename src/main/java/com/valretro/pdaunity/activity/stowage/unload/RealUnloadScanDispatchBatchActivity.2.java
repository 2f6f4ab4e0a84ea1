package com.valretro.pdaunity.activity.stowage.unload;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnDialogTwoClickListener;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.PacketBagState;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.req.DispatchBagReq;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.List;
import java.util.Set;

/**
 * Activity for real-time unloading scans of bags and sub-waybills.
 */
public class RealUnloadScanDispatchBatchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 集装袋集包
     */
    private PacketBagModel mCurrentPacketBag;


    private Set<String> mPacketWaybillSet;
    /**
     * Each of these three codes is passed to CustomDialog to say which two-button prompt is being
     * answered. Keep the values distinct from each other.
     */
    private int mPacketFinish = 21;
    private int mRepealPacketBag = 25;
    private int mFinishPacket = 28;




    @Override
    protected void onScan(String scanResult) {
        super.onScan(scanResult);
        try {
            // isScan is cleared here so that no further scan is handled while this one is in
            // progress. Every path that ends the handling, whether by an error, a dialog cancel or
            // a server reply, must set it back to true, or scanning stays blocked.
            Log.d(String.format("RealUnloadScanActivity onScan 扫描数据：%s 当前状态:%b",
                    scanResult, isScan));
            isScan = false;
            // Scanning the bag that is already open is treated as a command on that bag, not as a
            // waybill, so it returns early and skips checkScanData.
            if (mCurrentPacketBag != null) {
                if (mCurrentPacketBag.getBagNo().equals(scanResult)) {
                    // A bag still in the PACK state holds no sub-waybills yet, so the only offered
                    // action is revoking it. isScan stays false until the dialog is answered.
                    if (mCurrentPacketBag.getBagStatus() == PacketBagState.PACK.getStatus()) {
                        CustomDialog.showDialogDiyTwoMessage("当前包内无子单是否要撤销集包",
                                getString(R.string.confirm), getString(R.string.cancel), this, mRepealPacketBag);
                    } else {
                        queryPacketInfoByBagNo(scanResult);
                    }
                    return;
                }
            }
            checkScanData(scanResult);
        } catch (Exception e) {
            isScan = true;
            Log.e(String.format("RealUnloadScanActivity  扫描子单号信息失败:%s", e.toString()));
        }
    }

    /**
     * 校验扫描单号类型
     */
    private void checkScanData(String scanResult) {
        // While a bag is open, only sub-waybill numbers can be added. Return-bill numbers are
        // accepted only when no bag is open.
        if (mCurrentPacketBag != null) {
            if (!RegexTool.isSonBill(scanResult, this)) {
                soundToastError("只可扫描符合子单规则的子单号");
                isScan = true;
                return;
            }
        }
        boolean isSonBill = RegexTool.isSonBill(scanResult, this);
        boolean isRejectOrder = RegexTool.isBackBill(scanResult, this);
        String scanData = null;
        if (!TextUtils.isEmpty(scanResult) && (isSonBill || isRejectOrder)) {
            // For a sub-waybill, scanData keeps the raw scanned code and scanResult becomes the
            // decrypted number. For a return bill, scanData stays null and the raw number is
            // passed as is.
            if (isSonBill) {
                scanData = scanResult;
                scanResult = VerifyBarCodeUtils.getScanNoDecrypt(scanResult);
            }
            scanSonWayBill(scanResult, scanData);
        } else {
            soundToastError("只可扫描符合规则的子单号或回单号");
            isScan = true;
        }
    }

    /**
     * 查询单号所在的包信息
     */
    private void queryBagBySubWaybill(WaybillModel waybillModel) {
        String postData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq bagReq = new BagReq();
            bagReq.setHewbNo(waybillModel.getSubWaybillNo());
            postData = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagNoInHewbNoByHewbNo, postData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            // Date fields must match this minute-precision pattern. A date in any
                            // other form makes Gson throw, and that is handled by the catch below.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<PacketBagModel> entityResponse =
                                    gson.fromJson(response,
                                            new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                                            }.getType());
                            if (entityResponse.isSuccess()) {
                                PacketBagModel packetBag = entityResponse.getResult();
                                // A non-null result means the sub-waybill already sits in a bag,
                                // so that bag is checked instead of uploading the single waybill.
                                if (packetBag != null) {
                                    checkPacketInfo(waybillModel, packetBag);
                                } else {
                                    // An empty set means no waybill has been collected yet, so the
                                    // first waybill is always accepted. After that, a scan whose
                                    // main waybill number is not in the set asks whether to end
                                    // the bag, and the waybill is handed to that dialog.
                                    if (mCurrentPacketBag != null
                                            && mPacketWaybillSet.size() > 0) {
                                        if (!mPacketWaybillSet.contains(waybillModel.getWaybillNo())) {
                                            String confirm = getString(R.string.yes_title);
                                            String cancel = getString(R.string.no_title);
                                            CustomDialog.showDialogDiyTwoMessage("扫描运单发生变更，是否结束集包?",
                                                    confirm, cancel, RealUnloadScanDispatchBatchActivity.this,
                                                    mFinishPacket, waybillModel);
                                            return;
                                        }
                                    }
                                    uploadScanLoadWaybill(waybillModel);
                                }
                            } else {
                                isScan = true;
                                String message = entityResponse.getMsg();
                                // When the server gives no message, the raw response text is shown
                                // so the user still sees something.
                                if (message == null || message.length() == 0) {
                                    message = response;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据子单号查询包信息数据返回值，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 查询包号信息
     */
    private void queryPacketInfoByBagNo(String scanResult) {
        String postData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq bagReq = new BagReq();
            bagReq.setBagNo(scanResult);
            postData = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInfoByBagNo, postData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<PacketBagModel> entityResponse =
                                    gson.fromJson(response,
                                            new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                                            }.getType());
                            if (entityResponse.isSuccess()) {
                                PacketBagModel packetBag = entityResponse.getResult();
                                if (packetBag != null) {
                                    // The server-side state is checked again here, because the
                                    // local mCurrentPacketBag may be stale.
                                    if (packetBag.getBagStatus() == PacketBagState.PACK.getStatus()) {
                                        String confirm = getString(R.string.confirm);
                                        String cancel = getString(R.string.cancel);
                                        CustomDialog.showDialogDiyTwoMessage("此包暂未集入子单，是否撤销集包操作",
                                                confirm, cancel, RealUnloadScanDispatchBatchActivity.this, mRepealPacketBag);
                                        return;
                                    }
                                    // The bag number goes through the same rule check as a scanned
                                    // waybill.
                                    checkScanData(scanResult);
                                } else {
                                    isScan = true;
                                    soundToastSucceed(String.format("暂未查询到此包：%s", scanResult));
                                }
                            } else {
                                isScan = true;
                                String message = entityResponse.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = response;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity$queryPacketInfoByBagNo 实时卸车根据包号查询包信息数据返回值，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 根据包查询包内单号
     *
     * @param scanResult 扫描的包号
     * @param type       0:查询当前包状态 1：查询当前提交集包所选的集装包状态
     */
    private void queryPacketByBagWaybill(String scanResult, int type) {
        String postData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            BagReq bagReq = new BagReq();
            bagReq.setBagNo(scanResult);
            postData = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInWaybillNoList, postData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<PacketBagModel> entityResponse =
                                    gson.fromJson(response,
                                            new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                                            }.getType());
                            if (entityResponse.isSuccess()) {
                                PacketBagModel packetBag = entityResponse.getResult();
                                if (packetBag != null) {
                                    // Only 0 selects the status check. Any other value takes the
                                    // contents check used when a bag is submitted.
                                    if (type == 0) {
                                        checkPacketBagInfo(packetBag);
                                    } else {
                                        checkPacketBagHewb(packetBag);
                                    }
                                } else {
                                    isScan = true;
                                    soundToastSucceed(String.format("暂未查询到此包：%s", scanResult));
                                }
                            } else {
                                isScan = true;
                                String message = entityResponse.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = response;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包信息数据返回值，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 判断包号集包情况
     */
    private void checkPacketBagInfo(PacketBagModel packetBag) {
        // An unpacked bag cannot be reused at all. The PACKING and PACK states below may only be
        // continued by the organisation that created the bag.
        if (PacketBagState.UN_PACK.getStatus() == packetBag.getBagStatus()) {
            //已拆包
            soundToastError("当前包已拆包，不可使用");
            isScan = true;
        } else {
            if (PacketBagState.PACKING.getStatus() == packetBag.getBagStatus()) {
                // mOrgCode is the receiver of equals, so the bag's creating org may be null
                // without throwing. The comparison then fails and collecting is refused.
                if (!mOrgCode.equals(packetBag.getCreatedOrgCode())) {
                    soundToastError("当前分拨与创建包分拨不一致，不可集包");
                    isScan = true;
                    return;
                }
                //集包中
                collectPacketBag(packetBag);
                soundToastSucceed("请继续集包");
                isScan = true;
            }
            if (PacketBagState.PACK.getStatus() == packetBag.getBagStatus()) {
                if (!mOrgCode.equals(packetBag.getCreatedOrgCode())) {
                    soundToastError("当前分拨与创建包分拨不一致，不可集包");
                    isScan = true;
                    return;
                }
                collectPacketBag(packetBag);
                soundToastSucceed("请开始集包");
                isScan = true;
            }
            // A finished bag is unloaded as a whole. Its first sub-waybill stands for the entire
            // bag when deciding whether the bag was already scanned.
            if (PacketBagState.PACK_FINISH.getStatus() == packetBag.getBagStatus()) {
                //集包完成
                List<String> waybillNos = packetBag.getHewbNos();
                if (waybillNos != null && waybillNos.size() > 0) {
                    String waybillNo = waybillNos.get(0);
                    // 查询该子单是否已扫描
                    DispatchInfoModel dispatchInfo = getDispatchInfoByScanData(waybillNo);
                    // The in-memory scan list is checked first. The local database is queried only
                    // if the number is not found there.
                    boolean isExists = BusinessArrayList.mScanSequenceList.contains(waybillNo);
                    //子单号已扫描
                    if (isExists || PdaDispatchScanDB.queryDispatchScan(waybillNo, dispatchInfo)) {
                        CustomDialog.showDialogDiyTwoMessage("当前包号及子单已存在当前列表，是否要撤销包号及对应子单",
                                getString(R.string.yes_title), getString(R.string.no_title), this, new OnDialogTwoClickListener() {
                                    @Override
                                    public void dialogConfirmClick() {
                                        batchRepealScan(packetBag);
                                    }

                                    @Override
                                    public void dialogCancelClick() {
                                        isScan = true;
                                    }
                                });
                    } else {
                        checkCurrentStation(packetBag);
                    }
                } else {
                    // A finished bag with no sub-waybills is ignored silently. Scanning is only
                    // re-enabled.
                    isScan = true;
                }
            }
        }
    }

    /**
     * 判断集装袋内是否有数据
     */
    private void checkPacketBagHewb(PacketBagModel packetBag) {
        List<String> waybillNos = packetBag.getHewbNos();
        // A bag that has sub-waybills can be finished. An empty bag can only be revoked, and in
        // that case scanning is re-enabled before the dialog opens.
        if (waybillNos != null && waybillNos.size() > 0) {
            CustomDialog.showDialogDiyTwoMessage("集包完成", getString(R.string.yes_title),
                    getString(R.string.no_title), this, mPacketFinish);
        } else {
            isScan = true;
            CustomDialog.showDialogDiyTwoMessage("当前包内无子单是否要撤销集包", getString(R.string.bagConfirm),
                    getString(R.string.bagCancel), this, mRepealPacketBag);
        }
    }

    /**
     * 查询该包内单号是否有单号扫描
     */
    private void checkCurrentStation(final PacketBagModel packetBag) {
        String postData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            // The dispatch number comes from the bag. If no dispatch info is found, the resulting
            // exception is caught below and reported as a data error.
            DispatchInfoModel dispatchInfo = getDispatchInfoByPacketBag(packetBag);
            DispatchBagReq dispatchBagReq = new DispatchBagReq();
            dispatchBagReq.setBagNo(packetBag.getBagNo());
            dispatchBagReq.setCurrentOrgCode(mOrgCode);
            dispatchBagReq.setDispatchNo(dispatchInfo.getDispatchNo());
            postData = JsonUtils.toJson(dispatchBagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包是否扫描,数据异常:%s", e.getMessage()));
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getCheckBagScan, postData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<Boolean> entityResponse =
                                    gson.fromJson(response,
                                            new TypeToken<ResponseBaseEntity<Boolean>>() {
                                            }.getType());
                            if (entityResponse.isSuccess()) {
                                // This local variable shadows the isScan field, so the field has
                                // to be named through the outer instance on the next lines. A null
                                // result fails on unboxing and lands in the catch, which resets
                                // the field.
                                boolean isScan = entityResponse.getResult();
                                // True means the server already has an unload scan for this bag at
                                // this organisation, so a second unload is refused. False proceeds
                                // to upload the whole bag as one batch.
                                if (isScan) {
                                    ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this,
                                            "当前包号及子单在当前分拨已卸车扫描，不可重复卸车");
                                    RealUnloadScanDispatchBatchActivity.this.isScan = true;
                                } else {
                                    uploadBatchScan(packetBag);
                                }
                            } else {
                                // The local isScan is scoped to the if block, so this line and the
                                // catch assign the field.
                                isScan = true;
                                String message = entityResponse.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = response;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("RealUnloadScanActivity 实时卸车根据包号查询包是否扫描数据返回值，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

}
