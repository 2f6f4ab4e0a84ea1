/*
 * Supports reprinting the sign copy for scanned waybill or sub-bill numbers. Each valid scan is
 * looked up on the server and added to the front of a shared label list, with a map keyed by
 * waybill number so a repeat scan only moves the existing row. The user selects at most 10 rows.
 * queryPrintCPCL then fetches CPCL printer commands for those rows and sends them to the Bluetooth
 * printer, and printRecord uploads one record per selected row before removing those rows. The
 * isScan flag is cleared while a request or a limit dialog is active, and each request path shown
 * here sets it back to true when it ends.
 */
package com.valretro.pdaunity.activity.print;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.bluetooth.BluetoothUtils;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseStatusDataBaseEntity;
import com.valretro.pdaunity.model.center.PrintLabelItemModel;
import com.valretro.pdaunity.model.enums.PrintServiceCode;
import com.valretro.pdaunity.model.enums.PrintTemplateTypeEnums;
import com.valretro.pdaunity.model.enums.WaybillStockStatus;
import com.valretro.pdaunity.model.req.PrintLabelCPCLReq;
import com.valretro.pdaunity.model.req.PrintLabelRecordReq;
import com.valretro.pdaunity.model.req.PrintQueryWaybill;
import com.valretro.pdaunity.model.resp.PrintQueryWaybillResp;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 签单补打
 */
public class PrintSignActivity extends BaseLabelPrintActivity {
    /**
     * Runs the base setup first, then changes only the hint text of the number field.
     */
    @Override
    protected void afterView() {
        super.afterView();
        mWaybillEt.setHint("请扫描或输入运单/子单号");
    }

    /**
     * 扫描事件
     *
     * @param scanData 扫描码
     */
    @Override
    protected void onScan(String scanData) {
        // The base scan handling runs before any checks here, including for empty input.
        super.onScan(scanData);

        if (TextUtils.isEmpty(scanData)) {
            soundToastError("请扫描或输入运单/子单号");
        } else {
            // Input must match either the sub-bill or the master-bill pattern. Anything else stops
            // here, before the number is decrypted or any request is sent.
            if (!RegexTool.isSonBill(scanData, this) && !RegexTool.isMasterBill(scanData, this)) {
                soundToastError("请扫描或输入正确的运单/子单号");
                return;
            }
            // The decrypted value is what gets queried, always with search type ONE.
            queryWaybill(VerifyBarCodeUtils.getScanNoDecrypt(scanData), WaybillStockStatus.ONE);
        }
    }

    /**
     * 获取回单信息
     *
     * @param scanData 扫描码
     */
    private void queryWaybill(String scanData, final WaybillStockStatus status) {
        // Values of 12 characters or fewer are used unchanged as the lookup key. Longer values are
        // reduced by getWaybillNo, so they match keys that refreshViewList stores from the
        // response's waybill number.
        String number = scanData;
        if (scanData.length() > 12) {
            number = VerifyBarCodeUtils.getWaybillNo(scanData);
        }

        // A repeat scan is not queried again. The existing row is removed and reinserted at index
        // 0, so the list keeps one entry per number. For example, [A, B, C] becomes [C, A, B] when
        // C is scanned again.
        if (mScanWaybillMap.containsKey(number)) {
            PrintLabelItemModel printLabelItemModel = mScanWaybillMap.get(number);
            mPrintLabelList.remove(printLabelItemModel);
            mPrintLabelList.add(0, printLabelItemModel);
            mPrintLabelListAdapter.notifyDataSetChanged();
            soundToastSucceed("对应主单已扫描");
            return;
        }

        // Holds the full scanned value, not the reduced key, so a successful response can put it
        // back into the number field.
        final String number_ = scanData;
        String postData;
        try {
            // Blocks further scans while the lookup is in flight. The catch block, onFailure and
            // the finally in onResponse each set isScan back to true.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            PrintQueryWaybill printQueryWaybill = new PrintQueryWaybill();
            printQueryWaybill.setSearchValue(scanData);
            printQueryWaybill.setSearchType(status.getValue());
            postData = JsonUtils.toJson(printQueryWaybill);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSignActivity#queryWaybill 获取回单信息 数据请求，参数异常:%s", e.toString()));
            return;
        }
        // The call is asynchronous. One of the two callbacks below ends the request and must hide
        // the progress dialog.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintWaybill(),
                postData, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            // The date format is needed to parse date fields in the response as
                            // "yyyy-MM-dd HH:mm".
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<PrintQueryWaybillResp> printQueryWaybillResp = gson.fromJson(data,
                                    new TypeToken<ResponseBaseEntity<PrintQueryWaybillResp>>() {
                                    }.getType());
                            // On a rejected lookup the field is cleared. The server message is
                            // shown, or the raw response body if the message is null or empty.
                            if (!printQueryWaybillResp.isSuccess()) {
                                mWaybillEt.setText("");
                                String errorMessage = printQueryWaybillResp.getMsg();
                                if (errorMessage == null || errorMessage.length() == 0) {
                                    errorMessage = data;
                                }
                                soundToastError(errorMessage);
                            } else {
                                // The new row is added unselected, so the select-all box is
                                // cleared to match the list.
                                if (mSelectCheckBox.isChecked()) {
                                    mSelectCheckBox.setChecked(false);
                                }
                                mWaybillEt.setText(number_);
                                PrintQueryWaybillResp result = printQueryWaybillResp.getResult();
                                // A non-empty waybill number is required because refreshViewList
                                // uses it as the row title and the map key.
                                if (result != null && !TextUtils.isEmpty(result.getWaybillNo())) {
                                    soundSucceed();
                                    refreshViewList(printQueryWaybillResp.getResult());
                                } else {
                                    soundToastError("暂未查询到运单信息");
                                }
                            }
                        } catch (Exception e) {
                            Log.e(String.format("PrintSignActivity#queryWaybill 获取回单信息，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 刷新ListView列表
     *
     * @param printQueryWaybillResp 回单信息
     */
    private void refreshViewList(PrintQueryWaybillResp printQueryWaybillResp) {
        // The title is the server's waybill number. It is the duplicate-check key and later the
        // number sent in the CPCL and print-record requests.
        String title = printQueryWaybillResp.getWaybillNo();
        PrintLabelItemModel printLabelItemModel = new PrintLabelItemModel(title, false);
        printLabelItemModel.setPrintQueryWaybillResp(printQueryWaybillResp);
        // Newest lookups go to the top of the list. The map entry keeps the duplicate check in
        // step with the list.
        mPrintLabelList.add(0, printLabelItemModel);
        mScanWaybillMap.put(title, printLabelItemModel);
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    /**
     * 回单标签列表点击事件
     *
     * @param parent   AdapterView<?>
     * @param view     View
     * @param position Position
     * @param id       ID
     */
    @Override
    void listViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking an already selected row is always allowed, so it can be deselected. Selecting a
        // new row needs fewer than 10 rows selected: with 9 selected a tenth is allowed, and with
        // 10 the limit dialog appears instead.
        if (mPrintLabelList.get(position).isSelect() || getSelectPrintLabel().size() < 10) {
            selectPrintLabel(position);
        } else {
            // Scanning is blocked while the limit dialog is shown.
            isScan = false;
            CustomDialog.showDialogDiyMessage("补打签收联，一次补打数量不能超过10条",
                    getString(R.string.confirm), PrintSignActivity.this, 1);
        }
    }

    /**
     * 全选CheckBox状态
     *
     * @param isSelect 是否选中
     */
    @Override
    protected void selectCheckBoxState(boolean isSelect) {
        // Select-all on more than 10 rows keeps the box checked and hands the selection to
        // selectCheckPrintLabelCount with 10. For example, with 12 rows the limit dialog appears.
        // With 10 or fewer rows, or when clearing, every row is set to the box state.
        if (isSelect && mPrintLabelList.size() > 10) {
            isScan = false;
            mSelectCheckBox.setChecked(true);
            CustomDialog.showDialogDiyMessage("补打签收联，一次补打数量不能超过10条",
                    getString(R.string.confirm), PrintSignActivity.this, 1);
            selectCheckPrintLabelCount(10);
        } else {
            for (PrintLabelItemModel printLabelItemModel : mPrintLabelList) {
                printLabelItemModel.setSelect(isSelect);
            }
            mPrintLabelListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除已选的标签
     */
    @Override
    protected void removePrintItem() {
        // Clears the number field and re-enables scanning, which printRecord relies on after an
        // upload.
        mWaybillEt.setText("");
        isScan = true;
        // Each selected row is removed from both the map and the list, so scanning the same number
        // later queries the server again.
        for (PrintLabelItemModel printLabelItemModel : getSelectPrintLabel()) {
            mScanWaybillMap.remove(printLabelItemModel.getTitle());
            mPrintLabelList.remove(printLabelItemModel);
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
        // Selection is read again after removal. The box is cleared when the list is empty or
        // unselected rows remain. For example, 3 remaining rows with 0 selected gives 3 > 0, so
        // the box is cleared.
        List<PrintLabelItemModel> selectPrintLabelList = getSelectPrintLabel();
        if (mPrintLabelList.size() == 0 || mPrintLabelList.size() > selectPrintLabelList.size()) {
            mSelectCheckBox.setChecked(false);
        }
    }

    /**
     * 获取打印标签（CPCL指令）
     */
    @Override
    protected void queryPrintCPCL() {
        String postData;
        try {
            // This path does not clear isScan itself, but every exit below sets it to true.
            showProgressDialog(getString(R.string.query_data_title));
            List<PrintLabelItemModel> selectPrintLabel = getSelectPrintLabel();
            // The selected row titles, which are the waybill numbers, form the list of numbers to
            // print.
            List<String> waybillNoList = new ArrayList<>();
            for (PrintLabelItemModel printLabelItemModel : selectPrintLabel) {
                waybillNoList.add(printLabelItemModel.getTitle());
            }
            PrintLabelCPCLReq printLabelCPCLReq = new PrintLabelCPCLReq();
            printLabelCPCLReq.setCurrentCode(mOrgCode);
            printLabelCPCLReq.setCreatedBy(mLoginName);
            printLabelCPCLReq.setLoginMobile(mLoginCode);
            // Requests plain, not Base64, command text. The printer brand and model come from the
            // connected Bluetooth device, and the template type and service code are fixed to the
            // sign copy.
            printLabelCPCLReq.setBase64(false);
            printLabelCPCLReq.setPrinterType(mBluetoothModel.getDeviceBrand());
            printLabelCPCLReq.setTemplateType(PrintTemplateTypeEnums.SIGN.getValue());
            printLabelCPCLReq.setServiceCode(PrintServiceCode.PDA_PRINT_SIGN.getValue());
            printLabelCPCLReq.setEwbNoDetailList(waybillNoList);
            printLabelCPCLReq.setDeviceModel(mBluetoothModel.getTitle());
            postData = JsonUtils.toJson(printLabelCPCLReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSignActivity#queryPrintCPCL 获取CPCL指令 数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintLabelCPCL(),
                postData, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            // This endpoint uses a status/data envelope, not the success/result
                            // envelope of the lookup, so isStatus, getData and getErrMessage are
                            // read here.
                            ResponseStatusDataBaseEntity<List<String>> responseStatusDataBaseEntity = gson.fromJson(data,
                                    new TypeToken<ResponseStatusDataBaseEntity<List<String>>>() {
                                    }.getType());
                            if (responseStatusDataBaseEntity.isStatus()) {
                                List<String> datas = responseStatusDataBaseEntity.getData();
                                // An empty or null command list is reported with the success
                                // sound, and nothing is sent to the printer.
                                if (datas == null || datas.isEmpty()) {
                                    soundToastSucceed("暂未获取到打印指令");
                                } else {
                                    // The returned chunks are joined in server order into one
                                    // command string, which is sent to the printer in a single
                                    // printPage call through mHandler.
                                    StringBuffer cpcl_string = new StringBuffer();
                                    for (String d : datas) {
                                        cpcl_string.append(d);
                                    }
                                    BluetoothUtils.getInstance().printPage(mHandler, cpcl_string.toString());
                                }
                            } else {
                                // On a rejected request the field is cleared. The error message is
                                // shown, or the raw response body if the message is empty.
                                mWaybillEt.setText("");
                                String errorMessage = responseStatusDataBaseEntity.getErrMessage();
                                if (errorMessage == null || errorMessage.length() == 0) {
                                    errorMessage = data;
                                }
                                soundToastError(errorMessage);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("PrintSignActivity#queryPrintCPCL 获取CPCL指令，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Runs on every outcome of onResponse, so scanning is re-enabled and
                            // the dialog hidden even when parsing fails.
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 打印数据回传
     */
    @Override
    protected void printRecord() {
        // Runs the base print-record handling before building the upload.
        super.printRecord();
        String postData;
        try {
            // Blocks scanning during the upload. The catch block, onFailure and removePrintItem in
            // the finally block set isScan back to true.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            List<PrintLabelItemModel> selectPrintLabel = getSelectPrintLabel();
            List<PrintLabelRecordReq> printLabelRecordReqList = new ArrayList<>();
            // Builds one record per selected row from the lookup response stored on that row. The
            // number is the row title, and the bill type is fixed to SIGN.
            for (PrintLabelItemModel printLabelItemModel : selectPrintLabel) {
                PrintLabelRecordReq printLabelRecordReq = new PrintLabelRecordReq();
                PrintQueryWaybillResp printQueryWaybillResp = printLabelItemModel.getPrintQueryWaybillResp();
                printLabelRecordReq.setWaybillNo(printQueryWaybillResp.getWaybillNo());
                printLabelRecordReq.setWaybillTime(printQueryWaybillResp.getWaybillTime());
                printLabelRecordReq.setSendOrgCode(printQueryWaybillResp.getSendOrgCode());
                printLabelRecordReq.setSendOrgName(printQueryWaybillResp.getSendOrgName());
                printLabelRecordReq.setSendBelongOrgCode(printQueryWaybillResp.getSendBelongOrgCode());
                printLabelRecordReq.setSendBelongOrgName(printQueryWaybillResp.getSendBelongOrgName());
                printLabelRecordReq.setDispatchOrgCode(printQueryWaybillResp.getDispatchOrgCode());
                printLabelRecordReq.setDispatchOrgName(printQueryWaybillResp.getDispatchOrgName());
                printLabelRecordReq.setDispatchBelongOrgCode(printQueryWaybillResp.getDispatchBelongOrgCode());
                printLabelRecordReq.setDispatchBelongOrgName(printQueryWaybillResp.getDispatchBelongOrgName());
                printLabelRecordReq.setCommitCount(printQueryWaybillResp.getCommitCount());
                printLabelRecordReq.setNumber(printLabelItemModel.getTitle());
                printLabelRecordReq.setBillType(WaybillStockStatus.SIGN.getValue());
                printLabelRecordReq.setPrintSource("PDA_TAG_ENTER");
                printLabelRecordReqList.add(printLabelRecordReq);
            }
            // The whole list is sent as one JSON array in a single request.
            postData = JsonUtils.toJson(printLabelRecordReqList);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSignActivity#printRecord 打印数据回传 数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPrintRecord(),
                postData, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(data,
                                    new TypeToken<ResponseBaseEntity<String>>() {
                                    }.getType());
                            // The number field is cleared on both outcomes. Only a rejection shows
                            // a message, using the server text or the raw body.
                            if (responseBaseEntity.isSuccess()) {
                                mWaybillEt.setText("");
                            } else {
                                mWaybillEt.setText("");
                                String errorMessage = responseBaseEntity.getMsg();
                                if (errorMessage == null || errorMessage.length() == 0) {
                                    errorMessage = data;
                                }
                                soundToastError(errorMessage);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("PrintSignActivity#printRecord 打印数据回传，数据解析失败:%s", e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Selected rows are removed after success, a rejection or a parse
                            // error alike. In onFailure they are kept, so they remain selected and
                            // can be uploaded again.
                            removePrintItem();
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }
}
