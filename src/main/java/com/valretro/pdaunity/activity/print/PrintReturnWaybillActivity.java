/*
 * Lets the user scan waybill barcodes, looks each one up on the server as a return-bill query, and
 * reprints labels for the return waybills it finds. Each result becomes one row in mPrintLabelList
 * and one entry in mScanWaybillMap, both keyed by the return waybill number held as the row title,
 * so the two collections must be kept in step. queryPrintCPCL turns the selected rows into CPCL
 * print commands for the Bluetooth printer. printRecord uploads one record per selected row and
 * then removes those rows. Each request clears or keeps isScan off while it runs and sets it back
 * to true in its finish, failure and build-error paths.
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
 * 打印回单标签
 */

public class PrintReturnWaybillActivity extends BaseLabelPrintActivity {

    /**
     * Runs the base setup first, then hides mPageLayout and empties the map and list so the screen
     * opens with no rows.
     */
    @Override
    protected void afterView() {
        super.afterView();
        mPageLayout.setVisibility(View.GONE);
        mScanWaybillMap.clear();
        mPrintLabelList.clear();
    }

    /**
     * Master and back bills are queried with the raw barcode. Sub bills are decrypted first: the
     * waybill number taken from the decrypted text is used for the duplicate check, while the
     * whole decrypted text is sent as the search value. A repeat scan plays the success sound and
     * moves the existing row to the top instead of querying again.
     */
    @Override
    protected void onScan(String barcode) {
        super.onScan(barcode);
        if (TextUtils.isEmpty(barcode)) {
            soundToastError("请扫描或输入符合规则单号信息");
        } else if (RegexTool.isMasterBill(barcode, PrintReturnWaybillActivity.this)
                || RegexTool.isBackBill(barcode, PrintReturnWaybillActivity.this)) {
            if (!scanDataExist(barcode)) {
                queryWaybill(barcode, WaybillStockStatus.RETURN);
            } else {
                soundSucceed();
            }
        } else if (RegexTool.isSonBill(barcode, PrintReturnWaybillActivity.this)) {
            // The sub-bill barcode is decrypted before any lookup, so both the duplicate check and
            // the query work on the decrypted value, never on the scanned text.
            String decrypt = VerifyBarCodeUtils.getScanNoDecrypt(barcode);
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(decrypt);
            if (!scanDataExist(waybillNo)) {
                queryWaybill(decrypt, WaybillStockStatus.RETURN);
            } else {
                soundSucceed();
            }
        } else {
            soundToastError("请扫描或输入符合规则单号信息");
        }
    }

    /**
     * Matches by substring, not equality: a number counts as scanned if any stored return waybill
     * key contains it, so a scanned master or sub number can find the return bill derived from it.
     * Only the first match in map iteration order is moved, and the method returns true at once.
     */
    private boolean scanDataExist(String number) {
        for (String key : mScanWaybillMap.keySet()) {
            if (key != null && key.contains(number)) {
                PrintLabelItemModel itemModel = mScanWaybillMap.get(key);
                // Removing and then inserting at index 0 moves the row to the top of the list
                // without creating a second copy.
                mPrintLabelList.remove(itemModel);
                mPrintLabelList.add(0, itemModel);
                mPrintLabelListAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Enforces a limit of 10 selected rows. The dialog appears only when the tapped row is still
     * unselected and 10 rows are already selected. For example, with 10 selected, tapping an
     * eleventh row shows the dialog, while tapping one of the 10 goes to selectPrintLabel.
     * Scanning is paused while the dialog is open.
     */
    @Override
    void listViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mPrintLabelList.get(position).isSelect()
                && getSelectPrintLabel().size() >= 10) {
            isScan = false;
            CustomDialog.showDialogDiyMessage("补打回单标签，一次补打数量不能超过10个回单",
                    getString(R.string.confirm), this, 1);
        } else {
            selectPrintLabel(position);
        }
    }

    /**
     * Select-all obeys the same limit of 10. With 12 rows, checking the box keeps it checked,
     * shows the dialog and hands the capped selection to selectCheckPrintLabelCount(10). With 10
     * or fewer rows, or when unchecking, every row simply takes the new state.
     */
    @Override
    protected void selectCheckBoxState(boolean selectState) {
        if (selectState && mPrintLabelList.size() > 10) {
            isScan = false;
            mSelectCheckBox.setChecked(true);
            CustomDialog.showDialogDiyMessage("补打回单标签，一次补打数量不能超过10个回单",
                    getString(R.string.confirm), this, 1);
            selectCheckPrintLabelCount(10);
        } else {
            for (PrintLabelItemModel itemModel : mPrintLabelList) {
                itemModel.setSelect(selectState);
            }
            mPrintLabelListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the input field and resumes scanning, then drops each selected row from both the map
     * and the list. The map is keyed by title, so removal by title matches the key set in
     * refreshViewList.
     */
    @Override
    protected void removePrintItem() {
        mWaybillEt.setText("");
        isScan = true;
        List<PrintLabelItemModel> selectLabelList = getSelectPrintLabel();
        for (PrintLabelItemModel itemModel : selectLabelList) {
            mScanWaybillMap.remove(itemModel.getTitle());
        }
        mPrintLabelList.removeAll(selectLabelList);
        mPrintLabelListAdapter.notifyDataSetChanged();
        // The selection is read again after removal. The select-all box is unchecked when no rows
        // remain or when at least one remaining row is unselected. For example, with 5 rows, 3
        // selected and removed, 2 unselected rows remain: 2 > 0, so the box is unchecked.
        List<PrintLabelItemModel> selectItemList = getSelectPrintLabel();
        if (mPrintLabelList.size() == 0 || mPrintLabelList.size() > selectItemList.size()) {
            mSelectCheckBox.setChecked(false);
        }
    }

    /**
     * The request is built inside the try, so a build error hides the progress dialog, restores
     * scanning and returns before any network call.
     */
    @Override
    protected void queryPrintCPCL() {
        String jsonParam;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            List<String> printNoList = new ArrayList<>();
            // Only selected rows are sent, and each row is identified by its title, which is the
            // return waybill number.
            for (PrintLabelItemModel itemModel : mPrintLabelList) {
                if (itemModel.isSelect()) {
                    printNoList.add(itemModel.getTitle());
                }
            }
            PrintLabelCPCLReq printLabelCPCLReq = new PrintLabelCPCLReq();
            printLabelCPCLReq.setCurrentCode(mOrgCode);
            printLabelCPCLReq.setCreatedBy(mLoginName);
            printLabelCPCLReq.setLoginMobile(mLoginCode);
            printLabelCPCLReq.setBase64(false);
            // The printer type and device model come from mBluetoothModel, so the server can
            // return commands suited to the connected printer.
            printLabelCPCLReq.setPrinterType(mBluetoothModel.getDeviceBrand());
            printLabelCPCLReq.setTemplateType(PrintTemplateTypeEnums.RETURN.getValue());
            printLabelCPCLReq.setServiceCode(PrintServiceCode.PRINT_RETURN.getValue());
            printLabelCPCLReq.setEwbNoDetailList(printNoList);
            printLabelCPCLReq.setDeviceModel(mBluetoothModel.getTitle());
            jsonParam = JsonUtils.toJson(printLabelCPCLReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintReturnWaybillActivity#queryPrintCPCL 获取CPCL指令 数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(PrintReturnWaybillActivity.this, Common.queryPrintLabelCPCL(),
                jsonParam, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    // This endpoint uses a status/data wrapper (isStatus, getData, getErrMessage).
                    // The queryWaybill and printRecord endpoints use a success/result wrapper
                    // (isSuccess, getResult, getMsg) instead.
                    @Override
                    public void onResponse(String result) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseStatusDataBaseEntity<List<String>> response =
                                    gson.fromJson(result,
                                            new TypeToken<ResponseStatusDataBaseEntity<
                                                    List<String>>>() {
                                            }.getType());
                            if (response.isStatus()) {
                                List<String> printList = response.getData();
                                // An empty or missing command list is reported with the success
                                // sound, and nothing is sent to the printer.
                                if (printList == null || printList.isEmpty()) {
                                    soundToastSucceed("暂未获取到打印指令");
                                    // Returning here still runs the finally block, so scanning
                                    // resumes and the dialog closes.
                                    return;
                                }
                                // All command strings are joined in the order received into one
                                // job for printPage, which reports back through mHandler.
                                StringBuffer sb = new StringBuffer();
                                for (String cpcl : printList) {
                                    sb.append(cpcl);
                                }
                                BluetoothUtils.getInstance().printPage(mHandler, sb.toString());
                            } else {
                                mWaybillEt.setText("");
                                String responseError = response.getErrMessage();
                                // When the server gives no message, the raw response text is
                                // shown, so the user never sees an empty toast.
                                if (responseError == null || responseError.length() == 0) {
                                    responseError = result;
                                }
                                soundToastError(responseError);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("PrintReturnWaybillActivity#queryPrintCPCL 获取CPCL指令，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // The finally block resumes scanning and hides the dialog after
                            // success, server error, empty data and parse failure alike.
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * Scanning stops before the dialog opens and is restored on every exit path. The search type
     * is taken from the given stock status, and onScan always passes RETURN.
     */
    private void queryWaybill(String number, WaybillStockStatus waybillStockStatus) {
        String jsonParam;
        try {
            isScan = false; //停止扫描
            showProgressDialog(getString(R.string.query_data_title));
            PrintQueryWaybill printQueryWaybill = new PrintQueryWaybill();
            printQueryWaybill.setSearchValue(number);
            printQueryWaybill.setSearchType(waybillStockStatus.getValue());
            jsonParam = JsonUtils.toJson(printQueryWaybill);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintReturnWaybillActivity#queryWaybill 获取回单信息 数据请求，参数异常:%s", e.toString()));
            return;
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance();
        //查询回单信息
        okHttpUtils.doPostZtoForJson(PrintReturnWaybillActivity.this,
                Common.queryPrintWaybill(), jsonParam,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            Gson gsonGetOrder = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<PrintQueryWaybillResp> response = gsonGetOrder.fromJson(result,
                                    new TypeToken<ResponseBaseEntity<
                                            PrintQueryWaybillResp>>() {
                                    }.getType());
                            if (response.isSuccess()) {
                                // A newly found row arrives unselected, so a checked select-all
                                // box would no longer be true and is cleared.
                                if (mSelectCheckBox.isChecked()) {
                                    mSelectCheckBox.setChecked(false);
                                }
                                // The field shows the value that was queried; for sub bills this
                                // is the decrypted text, not the scanned barcode.
                                mWaybillEt.setText(number);
                                PrintQueryWaybillResp queryResult = response.getResult();
                                // A success response still counts as not found when the result is
                                // missing or has an empty return waybill number, and no row is
                                // added in that case.
                                if (queryResult == null || TextUtils.isEmpty(queryResult.getReturnWaybillNo())) {
                                    soundToastError("暂未查询到回单信息");
                                } else {
                                    soundSucceed();
                                    refreshViewList(queryResult);
                                }
                            } else {
                                mWaybillEt.setText("");
                                String responseError = response.getMsg();
                                if (responseError == null || responseError.length() == 0) {
                                    responseError = result;
                                }
                                soundToastError(responseError);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("PrintReturnWaybillActivity#queryWaybill 获取回单信息，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * New rows start unselected at the top of the list. The same return waybill number is used
     * both as the row title and as the map key, which scanDataExist and removePrintItem rely on.
     */
    private void refreshViewList(PrintQueryWaybillResp printQueryWaybillResp) {
        String returnWaybillNo = printQueryWaybillResp.getReturnWaybillNo();
        PrintLabelItemModel model = new PrintLabelItemModel(returnWaybillNo, false);
        model.setPrintQueryWaybillResp(printQueryWaybillResp);
        mPrintLabelList.add(0, model);
        mScanWaybillMap.put(returnWaybillNo, model);
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    /**
     * The base behaviour runs first. Each upload record copies waybill and organisation fields
     * from the query response stored on the row, uses the row title as the number, and sets the
     * bill type to RETURN.
     */
    @Override
    protected void printRecord() {
        super.printRecord();
        String jsonParam;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            List<PrintLabelItemModel> printModelList = new ArrayList<>();
            for (PrintLabelItemModel itemModel : mPrintLabelList) {
                if (itemModel.isSelect()) {
                    printModelList.add(itemModel);
                }
            }
            List<PrintLabelRecordReq> printLabelRecordReqList = new ArrayList<>();
            for (PrintLabelItemModel itemModel : printModelList) {
                PrintLabelRecordReq printLabelRecordReq = new PrintLabelRecordReq();
                // Rows added by refreshViewList always carry their response. A row without one
                // would throw here, and that error is handled by the parameter-error path below.
                PrintQueryWaybillResp printQueryWaybillResp = itemModel.getPrintQueryWaybillResp();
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
                printLabelRecordReq.setNumber(itemModel.getTitle());
                printLabelRecordReq.setBillType(WaybillStockStatus.RETURN.getValue());
                printLabelRecordReq.setPrintSource("PDA_TAG_ENTER");
                printLabelRecordReqList.add(printLabelRecordReq);
            }
            jsonParam = JsonUtils.toJson(printLabelRecordReqList);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSubWaybillActivity#printRecord 打印数据回传 数据请求，参数异常:%s", e.toString()));
            return;
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance();
        okHttpUtils.doPostZtoForJson(PrintReturnWaybillActivity.this,
                Common.uploadPrintRecord(), jsonParam, new OkHttpResponseCallback() {
                    // A network failure only restores scanning and hides the dialog. No toast is
                    // shown, and the selected rows stay in the list.
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                    }

                    // Whether the upload succeeds, is rejected or fails to parse, the finally
                    // block calls removePrintItem, so the selected rows are dropped from the list
                    // and map in every case that gets a response.
                    @Override
                    public void onResponse(String result) {
                        try {
                            Gson gsonGetOrder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<String> response =
                                    gsonGetOrder.fromJson(result,
                                            new TypeToken<ResponseBaseEntity<
                                                    String>>() {
                                            }.getType());
                            if (response.isSuccess()) {
                                mWaybillEt.setText("");
                            } else {
                                mWaybillEt.setText("");
                                String responseError = response.getMsg();
                                if (responseError == null || responseError.length() == 0) {
                                    responseError = result;
                                }
                                soundToastError(responseError);
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, with no toast, and the rows are
                            // still removed by the finally block.
                            Log.e(String.format("PrintSubWaybillActivity#printRecord 打印数据回传，数据解析失败:%s",
                                    e.getMessage()));
                        } finally {
                            removePrintItem();
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

}
