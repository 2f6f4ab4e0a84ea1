package com.valretro.pdaunity.activity.stowage.unload;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.bluetooth.BluetoothUtils;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.packet.BagPrintModel;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.packet.PacketBagPrint;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unload-scan screen for a dispatch batch. It checks each scanned waybill, optionally gathers
 * waybills into a packet bag, and prints bag labels. Dialog answers come back through the
 * dialogOnclick/dialogCancel overloads, keyed by the request codes below.
 */
public class RealUnloadScanDispatchBatchActivity extends BaseActivity implements View.OnClickListener{
    private String  mPreTemperatureRangeCode = null;      // 上次扫描单号的温层
    private String  mPreProductTypeCode = null;           // 上次扫描单号的产品类型
    private String  mPreNextCode = null;                  // 上次扫描单号的下一站

    /**
     * Request codes are matched by value in the dialog callbacks, so each one must stay distinct
     * (10 through 28 here).
     */
    private int     mDownloadDispatchWaybill = 11;        // 获取运单信息重新初始化请求
    private int     mStationDisagree = 12;                // 下一站不一致时的提示请求
    private int     mBackFinish = 13;                     // 是否执行完成当前卸车任务
    private int     mOnlineQueryWaybill = 15;             // 在线查询单号信息
    private int     mTemperaturePic = 16;                 // 温层变更时拍照
    private int     mTaskEndScanRequest = 17;             // 是否执行结束扫描操作的对话框请求
    private int     mUnCollectPacketFinish = 18;          // 该单尚未集包是否结果任务
    private int     mPacketNoRepeat = 19;                 // 包号扫描重复请求
    private int     mPacketNoRevocation = 20;             // 包号尚未集齐能否撤销包号的请求
    private int     mPacketFinish = 21;                   // 结束集包请求
    private int     mPacketDiffTemp = 22;                 // 单号温层与包温层不同的提示请求
    private int     mPacketObtain = 23;                   // 获取包号请求
    private int     mPrintBagReq = 24;                    // 包打印请求，是否执行选择蓝牙设备进行打印
    private int     mPromptRequest = 10;
    private int     mRepealPacketBag = 25;                // 当前包号无包含运单是否撤销该包的请求
    private int     mPacketMaxTotal = 26;                 // 当前包号已经集满对话框请求
    private int     mRestLogin = 27;                      // 重新登录请求
    private int     mFinishPacket = 28;                   // 一单多包时，是否执行结束包的请求
    // 业务操作
    private PacketBagModel  mCurrentPacketBag;            // 包号扫描组包时，当前集包
    private Button mObtainBagNoBtn;                       // 获取包号按钮
    // 包打印
    private BluetoothModel mBluetoothModel;
    private Handler mHandler;
    private String mCurPrintBagNo;                        // 本次打印的包号


    /**
     * The checks run in a fixed order: waybill found, return bill in packet mode, sound, already
     * unloaded here, next station present, then the packet or non-packet path. Every early exit
     * either shows a dialog or sets isScan so scanning can resume.
     */
    private void checkWaybill(WaybillModel waybillModel, String scannerNo) {
        if (waybillModel == null || waybillModel.getWaybillNo() == null) {
            CustomDialog.showDialogDiyMessage(String.format("未查询到此单信息,单号:%s 请确认是否已改单或删单", scannerNo), getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mOnlineQueryWaybill);
            return;
        }

        if (mCurrentPacketBag != null) {
            // Return bills are recognised either by product type or by the sub-waybill number
            // pattern. In packet mode they are rejected before any sound or station check.
            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode()) || RegexTool.isBackBill(waybillModel.getSubWaybillNo(), RealUnloadScanDispatchBatchActivity.this)) {
                CustomDialog.showDialogDiyMessage("回单不可集包", getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mOnlineQueryWaybill);
                return;
            }
        }

        // 语音播报
        String currProductCode = waybillModel.getProductTypeCode();
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode()) || RegexTool.isBackBill(waybillModel.getSubWaybillNo(), RealUnloadScanDispatchBatchActivity.this)) {
            soundSucceed();
            // Cleared so that a return bill never takes part in the product-type comparison of the
            // next-station check.
            currProductCode = null;
        } else {
            soundToneByProduct(waybillModel.getTemperatureRangeCode());
        }

        // 本站已卸车
        if (mOrgCode.equals(waybillModel.getPriorOrgCode())) {
            soundToastError("当前子单在当前站点已卸车，不可重复卸车");
            // Scanning is re-enabled here because no dialog is shown on this path.
            isScan = true;
            return;
        }

        // 下一站验证
        String nextOrgCode = waybillModel.getNextOrgCode();
        if (TextUtils.isEmpty(nextOrgCode)) {
            soundToastError("当前单号无对应下一站信息，无法卸车");
            isScan = true;
            return;
        }

        // 集包校验
        if (mCurrentPacketBag != null) {
            // 集包
            this.checkTemperatureChangePacket(waybillModel);
        } else {
            if (RegexTool.isBackBill(waybillModel.getSubWaybillNo(), RealUnloadScanDispatchBatchActivity.this) || ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())) {
                // 回单无需下一站校验
                this.uploadScanLoadWaybill(waybillModel);
            } else {
                // 下一站不同，提示换托盘
                if (!TextUtils.isEmpty(mPreProductTypeCode) && !TextUtils.isEmpty(currProductCode) && currProductCode.equals(mPreProductTypeCode) && !BusinessArrayList.serviceTypeIdsToc.contains(currProductCode) && !nextOrgCode.equals(mPreNextCode) && !TextUtils.isEmpty(mPreNextCode)) {
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                    // The waybill rides along with the dialog; confirming it goes on to
                    // checkTemperatureChange through dialogOnclick(int, Object).
                    CustomDialog.showDialogDiyMessage("下一站变更，请换托盘", getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mStationDisagree, waybillModel);
                    return;
                }
                this.checkTemperatureChange(waybillModel);
            }
        }
    }

    /**
     * 温层变更 拍照
     * @param waybillModel
     */
    private void checkTemperatureChange(WaybillModel waybillModel) {
        boolean isShowDialog = false;
        String currTemperatureRangeCode = waybillModel.getTemperatureRangeCode();
        // No photo is asked for when this waybill's dispatch record already has photoStatus 1.
        if (!(this.getDispatchInfoByScanData(waybillModel.getSubWaybillNo()).getPhotoStatus() == 1)) {
            // The first scan (no previous temperature) and waybills with no temperature code never
            // trigger the photo prompt.
            if (mPreTemperatureRangeCode != null && currTemperatureRangeCode != null && !currTemperatureRangeCode.equals(mPreTemperatureRangeCode)) {
                isShowDialog = true;
            }
        }
        if (isShowDialog) {
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
            // Confirming this dialog continues to queryBagBySubWaybill. There is no cancel branch
            // for mTemperaturePic.
            CustomDialog.showDialogDiyMessage("温层变化，请拍照上传", getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mTemperaturePic, waybillModel);
        } else {
            this.queryBagBySubWaybill(waybillModel);
        }
    }

    /**
     * 集包温层变更校验
     * @param waybillModel
     */
    private void checkTemperatureChangePacket(WaybillModel waybillModel) {
        String currTemperatureRangeCode = waybillModel.getTemperatureRangeCode();
        // Stricter than checkTemperatureChange: once a previous temperature exists, a waybill with
        // no temperature code also counts as different and is kept out of the packet.
        if (mPreTemperatureRangeCode != null && !mPreTemperatureRangeCode.equals(currTemperatureRangeCode)) {
            CustomDialog.showDialogDiyMessage("此单温层与包温层不同，不允许集入包内", getString(R.string.rational_btn), RealUnloadScanDispatchBatchActivity.this, mPacketDiffTemp);
        } else {
            this.queryBagBySubWaybill(waybillModel);
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Handles the confirm button of dialogs that carry no data. Codes that only acknowledge a
        // message just re-enable scanning.
        if (requestCode == mOnlineQueryWaybill) {
            isScan = true;
        } else if (requestCode == mBackFinish) {
            this.backMenuActivity();
        } else if (requestCode == mUnCollectPacketFinish) {
            isScan = true;
        } else if (requestCode == mPacketFinish) {
            // 结束包
            this.collectPacketFinish();
        } else if (requestCode == mPacketDiffTemp) {
            isScan = true;
        } else if (requestCode == mPromptRequest) {
            isScan = true;
        } else if (requestCode == mPacketObtain) {
            this.obtainBagNo();
        } else if (requestCode == mRepealPacketBag) {
            // 撤销当前包，从集合中删除
            String serialBagNo = mCurrentPacketBag.getBagNo();
            BusinessArrayList.mScanPacketNoSequenceList.remove(serialBagNo);
            mCurrentPacketBag = null;
            // 还原按钮状态
            mObtainBagNoBtn.setText("获取包号");
            isScan = true;
        } else if (requestCode == mTaskEndScanRequest) {
            // 是 结束卸车
            this.uploadTaskEndScanTask();
        } else if (requestCode == mPacketMaxTotal) {
            isScan = true;
        } else if (requestCode == mRestLogin) {
            // 退出重新登录
            Intent intent = new Intent(RealUnloadScanDispatchBatchActivity.this, LoginActivity.class);
            // CLEAR_TOP finishes the activities above an existing LoginActivity in the task
            // instead of stacking a new one over this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (requestCode == mDownloadDispatchWaybill) {
            this.initDownloadDispatch();
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        if (requestCode == mBackFinish) {
            isScan = true;
        } else if (requestCode == mPacketNoRepeat) {
            isScan = true;
        } else if (requestCode == mPacketFinish) {
            isScan = true;
        } else if (requestCode == mPacketObtain) {
            isScan = true;
        } else if (requestCode == mRepealPacketBag) {
            isScan = true;
        } else if (requestCode == mTaskEndScanRequest) {
            isScan = true;
        } else if (requestCode == mDownloadDispatchWaybill) {
            this.backMenuActivity();
        }
    }


    @Override
    public void dialogOnclick(int requestCode, Object data) {
        if (requestCode == mStationDisagree) {
            WaybillModel waybill = (WaybillModel)data;
            this.checkTemperatureChange(waybill);
        } else if (requestCode == mTemperaturePic) {
            WaybillModel waybillModel = (WaybillModel)data;

            this.queryBagBySubWaybill(waybillModel);
        } else if (requestCode == mPacketNoRepeat) {
            // 不做处理
        } else if (requestCode == mPacketNoRevocation) {
            // 不做处理
        } else if (requestCode == mPrintBagReq) {
            // 执行打印，直接打印
            mCurPrintBagNo = (String)data;

            RealUnloadScanDispatchBatchActivity.this.printBagInfo();
        } else if (requestCode == mFinishPacket) {
            this.collectPacketFinish();
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object data) {
        if (requestCode == mPacketNoRepeat) {
            isScan = true;
        } else if (requestCode == mPacketNoRevocation) {
            isScan = true;
        } else if (requestCode == mPrintBagReq) {
            isScan = true;
        } else if (requestCode == mFinishPacket) {
            // Declining to end the packet still uploads the scanned waybill; confirming ends the
            // packet instead.
            this.uploadScanLoadWaybill((WaybillModel)data);
        }
    }

    /**
     * 包打印
     */
    private void printBagInfo() {
        // Printer settings are stored as JSON under the key "blueToothMac". When nothing is
        // stored, mBluetoothModel keeps whatever it held before.
        String blueToothJson = SharedPreUtils.getString(RealUnloadScanDispatchBatchActivity.this, "blueToothMac", "");
        if (!TextUtils.isEmpty(blueToothJson)) {
            mBluetoothModel = JsonUtils.toObject(blueToothJson, BluetoothModel.class);
        }
        // 蓝牙打印
        if (mBluetoothModel != null) {
            BluetoothUtils.getInstance().connect(mHandler, mBluetoothModel);
        } else {
            ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "请连接蓝牙打印机设备");
        }
    }

    /**
     * 获取包打印信息
     */
    private void printBagInfoByBagNo() {
        // First step of bag printing: fetch the bag's print data for mCurPrintBagNo, then hand it
        // to printCntByBagNo.
        showProgressDialog(getString(R.string.upload_data_title));
        // 请求数据
        String data;
        try {
            Map<String, String> map = new HashMap<>();
            map.put("bagNo", mCurPrintBagNo);
            data = JsonUtils.toJson(map);
        } catch (Exception e) {
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 根据包号获取包打印信息数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getPrintBagSelectOne, data, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonString) {
                try {
                    RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                    // Dates in the response are parsed with the "yyyy-MM-dd HH:mm" pattern.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type objectType = new TypeToken<ResponseBaseEntity<PacketBagPrint>>(){}.getType();
                    ResponseBaseEntity<PacketBagPrint> baseEntity = gson.fromJson(jsonString, objectType);
                    if (baseEntity.isSuccess()) {
                        PacketBagPrint packetBagPrint = baseEntity.getResult();
                        // 打印CPCL指令
                        RealUnloadScanDispatchBatchActivity.this.printCntByBagNo(packetBagPrint);
                    } else {
                        String message = baseEntity.getMsg();
                        // With no server message, the raw response text is shown so the error is
                        // never blank.
                        if (message == null || message.length() == 0) {
                            message = jsonString;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 根据包号获取包打印信息数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 获取CPCL指令
     * @param packetBagPrint
     */
    private void printCntByBagNo(PacketBagPrint packetBagPrint) {
        showProgressDialog(getString(R.string.upload_data_title));
        // 请求数据
        String data;
        try {
            BagPrintModel print = new BagPrintModel();
            // Needs mBluetoothModel, which printBagInfo loads from the stored printer settings.
            print.setBrandCode(mBluetoothModel.getDeviceBrand());
            // The request body takes a list, but only this one bag is sent per print.
            List<PacketBagPrint> bags = new ArrayList<>();
            bags.add(packetBagPrint);
            print.setBagList(bags);
            data = JsonUtils.toJson(print);
        } catch (Exception e) {
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 进行获取打印CPCL指令数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getPrintCPCL(), data, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonString) {
                try {
                    RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type objectType = new TypeToken<ResponseBaseEntity<String>>(){}.getType();
                    ResponseBaseEntity<String> baseEntity = gson.fromJson(jsonString, objectType);
                    if (baseEntity.isSuccess()) {
                        String print = baseEntity.getResult();
                        // An empty command string sends nothing to the printer and only shows a
                        // toast.
                        if (!TextUtils.isEmpty(print)) {
                            BluetoothUtils.getInstance().printPage(mHandler, print);
                        }  else {
                            ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "未获取到标签打印信息");
                        }
                    } else {
                        String message = baseEntity.getMsg();
                        if (message == null || message.length() == 0) {
                            message = jsonString;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 进行获取打印CPCL指令数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 更新包打印次数
     */
    private void updatePrintCntByBagNo() {
        showProgressDialog(getString(R.string.upload_data_title));
        // 请求数据
        String data;
        try {
            List<Map<String, String>> bags = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("bagNo", mCurPrintBagNo);
            bags.add(map);
            data = JsonUtils.toJson(bags);
        } catch (Exception e) {
            this.hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RealUnloadScanActivity 包打印次数更新数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.uploadPrintCntByBagNo, data, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String jsonString) {
                try {
                    RealUnloadScanDispatchBatchActivity.this.hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type objectType = new TypeToken<ResponseBaseEntity<String>>(){}.getType();
                    ResponseBaseEntity<String> baseEntity = gson.fromJson(jsonString, objectType);
                    if (baseEntity.isSuccess()) {
                        ToastUtil.showToast(RealUnloadScanDispatchBatchActivity.this, "包信息打印成功");
                        // Cleared only on success, so a failed update keeps the bag number for
                        // another attempt.
                        mCurPrintBagNo = null;
                    } else {
                        String message = baseEntity.getMsg();
                        if (message == null || message.length() == 0) {
                            message = jsonString;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity 包打印次数更新数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }
}
