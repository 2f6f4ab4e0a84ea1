/*
 * Drives the waybill label reprint screen: scanned master or child bill numbers are looked up on
 * the server, collected into a selectable list, turned into printer commands and sent to a
 * Bluetooth printer, and the print is then reported back. onScan validates input and hands it to
 * queryWaybill, whose success path calls refreshViewList to put the item at the top of
 * mPrintLabelList and into mScanWaybillMap under its waybill number. queryPrintCPCL and
 * printRecord both work on whatever getSelectPrintLabel returns, and printRecord ends by calling
 * removePrintItem, which drops the selected items from the list and the map together. Each request
 * path that can fail sets isScan back to true and hides the progress dialog.
 */
package com.valretro.pdaunity.activity.print;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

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
 * <p>运单标签补打Activity</p>
 ****/
public class PrintWaybillActivity extends BaseLabelPrintActivity {
    /**
     * Runs the base setup first, then hides the page layout and asks the user to scan or type a
     * waybill or child bill number.
     */
    @Override
    protected void afterView() {
        super.afterView();
        mPageLayout.setVisibility(View.GONE);
        mWaybillEt.setHint("请扫描或输入运单/子单号");
    }

    /**
     * Rejects empty text and text that matches neither the master bill nor the child bill pattern.
     * The pattern check runs on the raw scan, but queryWaybill gets the decrypted value and always
     * searches with type ONE.
     */
    @Override
    protected void onScan(String text) {
        super.onScan(text);
        //验证结果
        if (TextUtils.isEmpty(text)) {
            soundToastError("请扫描或输入符合规则单号信息");
            return;
        }
        if (!RegexTool.isMasterBill(text, PrintWaybillActivity.this) && !RegexTool.isSonBill(text, PrintWaybillActivity.this)) {
            soundToastError("请扫描或输入符合规则单号信息");
            return;
        }
        queryWaybill(VerifyBarCodeUtils.getScanNoDecrypt(text), WaybillStockStatus.ONE);
    }

    /**
     * Only adding a selection is capped: if the tapped item is not yet selected and 10 items
     * already are, a dialog is shown, selectCheckPrintLabelCount(10) is called and the tap is
     * ignored. Deselecting is always allowed. Example: with 10 selected, tapping an 11th
     * unselected row is refused, while tapping one of the 10 clears it.
     */
    @Override
    void listViewItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!mPrintLabelList.get(position).isSelect() && getSelectPrintLabel().size() >= 10) {
            isScan = false;
            CustomDialog.showDialogDiyMessage("补打主单标签，一次补打数量不能超过10个主单", getString(R.string.confirm), PrintWaybillActivity.this, 1);
            selectCheckPrintLabelCount(10);
            return;
        }
        selectPrintLabel(position);
    }

    /**
     * Select-all is refused when the list holds more than 10 items. Example: with 12 items,
     * checking the box shows the limit dialog and calls selectCheckPrintLabelCount(10) instead of
     * marking all 12. With 10 or fewer items, every item takes the box's state.
     */
    @Override
    protected void selectCheckBoxState(boolean isChecked) {
        if (isChecked && mPrintLabelList.size() > 10) {
            isScan = false;
            mSelectCheckBox.setChecked(true);
            CustomDialog.showDialogDiyMessage("补打主单标签，一次补打数量不能超过10个主单", getString(R.string.confirm), PrintWaybillActivity.this, 1);
            selectCheckPrintLabelCount(10);
            return;
        }
        for (PrintLabelItemModel modal : mPrintLabelList) {
            modal.setSelect(isChecked);
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the input and re-enables scanning, then removes each selected item from both
     * mPrintLabelList and mScanWaybillMap (keyed by title), so the same waybill can be scanned and
     * queried again afterwards.
     */
    @Override
    protected void removePrintItem() {
        mWaybillEt.setText("");
        isScan = true;
        List<PrintLabelItemModel> selectList = getSelectPrintLabel();
        PrintLabelItemModel itemModel;
        for (int i = 0; i < selectList.size(); i++) {
            itemModel = selectList.get(i);
            mPrintLabelList.remove(itemModel);
            mScanWaybillMap.remove(itemModel.getTitle());
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
        int selectCount = getSelectPrintLabel().size();
        // The select-all box is unchecked when nothing is left or when fewer items are selected
        // than remain. Example: 3 items left with 0 selected gives 3 > 0, so it is unchecked.
        if (mPrintLabelList.size() == 0 || mPrintLabelList.size() > selectCount) {
            mSelectCheckBox.setChecked(false);
        }
    }

    /**
     * Builds the duplicate-check key from the scan: a child bill is reduced to its waybill number
     * with getWaybillNo, and a master bill is used as it is. The server query itself still sends
     * scanText, not the reduced key.
     */
    private void queryWaybill(String scanText, WaybillStockStatus billStatus){
        String billCode;
        if (RegexTool.isSonBill(scanText, PrintWaybillActivity.this)){
            billCode=VerifyBarCodeUtils.getWaybillNo(scanText);
        }else{
            billCode=scanText;
        }
        // A waybill already in the map is not queried again; its existing item is moved to the top
        // of the list and a success tone and message are given instead.
        if(mScanWaybillMap.containsKey(billCode)){
            PrintLabelItemModel modal=mScanWaybillMap.get(billCode);
            mPrintLabelList.remove(modal);
            mPrintLabelList.add(0,modal);
            mPrintLabelListAdapter.notifyDataSetChanged();
            soundToastSucceed("此单对应的运单信息已扫描");
            return;
        }
        String reqData;
        try{
            // isScan is cleared only once the duplicate check has passed. It is set back to true
            // in the catch below and in both callbacks.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            PrintQueryWaybill printQueryWaybill=new PrintQueryWaybill();
            printQueryWaybill.setSearchValue(scanText);
            printQueryWaybill.setSearchType(billStatus.getValue());
            reqData= JsonUtils.toJson(printQueryWaybill);
        }catch (Exception ex){
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintWaybillActivity#queryWaybill 获取运单信息 数据请求，参数异常:%s",ex.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintWaybill(), reqData
                , new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            // Parses the body as ResponseBaseEntity wrapping
                            // PrintQueryWaybillResp, with dates read in the yyyy-MM-dd HH:mm
                            // pattern. A parse error goes to the catch, and the finally block
                            // still restores scanning and hides the dialog.
                            ResponseBaseEntity entity= new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create()
                                    .fromJson(data, new TypeToken<ResponseBaseEntity<PrintQueryWaybillResp>>(){}.getType());
                            if(entity.isSuccess()){
                                // The new item is added unselected, so a checked select-all box
                                // would no longer match the list and is cleared first.
                                if(mSelectCheckBox.isChecked()){
                                    mSelectCheckBox.setChecked(false);
                                }
                                mWaybillEt.setText(scanText);
                                PrintQueryWaybillResp printQueryWaybillResp= (PrintQueryWaybillResp) entity.getResult();
                                // A successful reply with no result adds nothing and only reports
                                // that no waybill was found. The return still passes through
                                // finally.
                                if(printQueryWaybillResp==null){
                                    soundToastError("暂未查询到运单信息");
                                    return;
                                }
                                soundSucceed();
                                refreshViewList(printQueryWaybillResp);
                            }else{
                                mWaybillEt.setText("");
                                String msg = entity.getMsg();
                                // When the server gives no message, the raw response body is shown
                                // so the user still sees why the query failed.
                                msg = (msg == null || msg.length() == 0) ? data : msg;
                                soundToastError(msg);
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("PrintWaybillActivity#queryWaybill 获取运单信息，数据解析失败:%s", ex.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * Builds one print-command request for all selected items, using each item's title (its
     * waybill number) as the bill list, plus the operator's org, name and login code and the brand
     * and title of the connected Bluetooth model. Unlike queryWaybill it does not clear isScan
     * before sending, but every callback path sets it to true.
     */
    @Override
    protected void queryPrintCPCL() {
        String reqData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            List<PrintLabelItemModel> selectList = getSelectPrintLabel();
            List<String> billList = new ArrayList<>();
            for (PrintLabelItemModel item : selectList) {
                billList.add(item.getTitle());
            }
            PrintLabelCPCLReq printLabelCpcLReq = new PrintLabelCPCLReq();
            printLabelCpcLReq.setCurrentCode(mOrgCode);
            printLabelCpcLReq.setCreatedBy(mLoginName);
            printLabelCpcLReq.setLoginMobile(mLoginCode);
            //条码模式：false-true-base64
            printLabelCpcLReq.setBase64(false);
            //打印机类型
            printLabelCpcLReq.setPrinterType(mBluetoothModel.getDeviceBrand());
            //纸张类型：一联 二联 三联
            printLabelCpcLReq.setTemplateType(PrintTemplateTypeEnums.ONE.getValue());
            //运营类型
            printLabelCpcLReq.setServiceCode(PrintServiceCode.PDA_PRINT_MAIN.getValue());
            //运单列表
            printLabelCpcLReq.setEwbNoDetailList(billList);
            //打印机标识
            printLabelCpcLReq.setDeviceModel(mBluetoothModel.getTitle());
            // Any exception while building the request, such as a null mBluetoothModel, is caught
            // below and reported as a parameter error without sending anything.
            reqData = JsonUtils.toJson(printLabelCpcLReq);
        }catch (Exception ex) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintWaybillActivity#queryPrintCPCL 获取CPCL指令 数据请求，参数异常:%s", ex.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintLabelCPCL(), reqData
                , new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            ResponseStatusDataBaseEntity entity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create()
                                    .fromJson(data, new TypeToken<ResponseStatusDataBaseEntity<List<String>>>(){}.getType());

                            // This endpoint reports through ResponseStatusDataBaseEntity, so
                            // success is read from isStatus and the error text from getErrMessage,
                            // not isSuccess and getMsg.
                            if (entity.isStatus()) {
                                List<String> dataList = (List<String>) entity.getData();
                                // An empty or missing command list is reported with the success
                                // tone and a "no print command obtained" message, and nothing is
                                // sent to the printer.
                                if (dataList == null || dataList.isEmpty()) {
                                    soundToastSucceed("暂未获取到打印指令");
                                }else {
                                    // The returned fragments are joined in list order into one
                                    // command string, which printPage sends together with
                                    // mHandler.
                                    StringBuffer printBuffer = new StringBuffer();
                                    for (String tmpData : dataList) {
                                        printBuffer.append(tmpData);
                                    }
                                    BluetoothUtils.getInstance().printPage(mHandler, printBuffer.toString());
                                }
                            } else {
                                mWaybillEt.setText("");
                                String msg = entity.getErrMessage();
                                msg = (msg == null || msg.length() == 0) ? data : msg;
                                soundToastError(msg);
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("PrintWaybillActivity#queryPrintCPCL 获取CPCL指令，数据解析失败:%s", ex.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * Runs the base printRecord first, then builds one upload record per selected item from the
     * query response stored on that item.
     */
    @Override
    protected void printRecord() {
        super.printRecord();
        String reqData;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            List<PrintLabelItemModel> selectList = getSelectPrintLabel();
            List<PrintLabelRecordReq> recordList = new ArrayList<>();
            PrintQueryWaybillResp printQueryWaybillResp;
            PrintLabelRecordReq recordReq;
            for (PrintLabelItemModel item : selectList) {
                recordReq = new PrintLabelRecordReq();
                // Every list item is created by refreshViewList, which stores its query response,
                // so this lookup is expected to be non-null. If it were null, the resulting
                // exception would be caught below and reported as a parameter error.
                printQueryWaybillResp=item.getPrintQueryWaybillResp();
                recordReq.setWaybillNo(printQueryWaybillResp.getWaybillNo());
                recordReq.setWaybillTime(printQueryWaybillResp.getWaybillTime());
                recordReq.setSendOrgCode(printQueryWaybillResp.getSendOrgCode());
                recordReq.setSendOrgName(printQueryWaybillResp.getSendOrgName());
                recordReq.setSendBelongOrgCode(printQueryWaybillResp.getSendBelongOrgCode());
                recordReq.setSendBelongOrgName(printQueryWaybillResp.getSendBelongOrgName());
                recordReq.setDispatchOrgCode(printQueryWaybillResp.getDispatchOrgCode());
                recordReq.setDispatchOrgName(printQueryWaybillResp.getDispatchOrgName());
                recordReq.setDispatchBelongOrgCode(printQueryWaybillResp.getDispatchBelongOrgCode());
                recordReq.setDispatchBelongOrgName(printQueryWaybillResp.getDispatchBelongOrgName());
                recordReq.setCommitCount(printQueryWaybillResp.getCommitCount());
                recordReq.setNumber(item.getTitle());
                // Each record uses the item title as its number, bill type ONE and the fixed print
                // source PDA_TAG_ENTER. The other fields are copied from the waybill query
                // response.
                recordReq.setBillType(WaybillStockStatus.ONE.getValue());
                recordReq.setPrintSource("PDA_TAG_ENTER");
                recordList.add(recordReq);
            }
            reqData = JsonUtils.toJson(recordList);
        }catch (Exception ex) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintWaybillActivity#printRecord 打印数据回传 数据请求，参数异常:%s", ex.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPrintRecord(), reqData
                , new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            ResponseBaseEntity entity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create()
                                    .fromJson(data, new TypeToken<ResponseBaseEntity<String>>(){}.getType());

                            // The input is cleared whether or not the upload succeeds. Only a
                            // failure shows a message, falling back to the raw body when the
                            // message is empty.
                            if (entity.isSuccess()) {
                                mWaybillEt.setText("");
                            } else {
                                mWaybillEt.setText("");
                                String msg = entity.getMsg();
                                msg = (msg == null || msg.length() == 0) ? data : msg;
                                soundToastError(msg);
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("PrintWaybillActivity#printRecord 打印数据回传，数据解析失败:%s", ex.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Selected items are removed in finally, so they leave the list after
                            // any server reply, including a rejected or unparsable one. A network
                            // failure goes to onFailure instead and leaves them in place.
                            removePrintItem();
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * Adds the result as a new unselected item titled with its waybill number at the head of the
     * list and stores it in mScanWaybillMap under that same number. A later scan of this waybill,
     * or of one of its child bills, then takes the duplicate path in queryWaybill.
     */
    private void refreshViewList(PrintQueryWaybillResp printQueryWaybillResp){
        String billCode=printQueryWaybillResp.getWaybillNo();
        PrintLabelItemModel itemModal= new PrintLabelItemModel(billCode, false);
        itemModal.setPrintQueryWaybillResp(printQueryWaybillResp);
        mPrintLabelList.add(0, itemModal);
        mScanWaybillMap.put(billCode, itemModal);
        mPrintLabelListAdapter.notifyDataSetChanged();
    }
}
