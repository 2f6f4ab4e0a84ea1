/*
 * Reprints sub-waybill labels on a Bluetooth printer. A scanned master or sub number is sent to a
 * waybill query, and the returned sub numbers become rows in a selectable list shared with the
 * base label-print activity. mScanWaybillMap and mPrintLabelList hold the same row objects, keyed
 * by sub number, so each add or remove here updates both. The list is bound to one master waybill
 * kept in mPrintQueryWaybill, and a scan under another master asks before replacing the list.
 * queryPrintCPCL fetches printer commands for the selected rows, and printRecord uploads one
 * record per selected row and then removes those rows.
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

public class PrintSubWaybillActivity extends BaseLabelPrintActivity {

    /**
     * Last successful query result. While non-null, queryWaybill checks new scans against the
     * list's master number, and printRecord copies its fields into every uploaded record. It is
     * reset when the list is emptied or replaced.
     */
    private PrintQueryWaybillResp mPrintQueryWaybill;

    /**
     * Event type of the replace-list dialog, which keeps it apart from the limit dialogs opened
     * with event type 1.
     */
    private final int mReplaceReqCode = 10;

    @Override
    protected void afterView() {
        super.afterView();
        // This screen shows one flat list, so the paging controls from the base layout are hidden.
        mPageLayout.setVisibility(View.GONE);
        mWaybillEt.setHint("请扫描或输入运单号/子单号");
        mScanWaybillMap.clear();

    }

    @Override
    protected void onScan(String scanText) {
        if (TextUtils.isEmpty(scanText)) {
            soundToastError("请扫描或输入符合规则单号信息");
            return;
        }
        // The master pattern is tested first, so a number matching both patterns is queried as a
        // master. A master is sent as scanned, while a new sub number is first passed through
        // getScanNoDecrypt. Both use the SUB search type so the result lists sub numbers.
        if (RegexTool.isMasterBill(scanText, this)) {
            // 主单
            queryWaybill(scanText, WaybillStockStatus.SUB);
        } else if (RegexTool.isSonBill(scanText, this)) {
            // 子单
            if (mScanWaybillMap.containsKey(scanText)) {
                // 扫描到相同单号还是要提醒
                PrintLabelItemModel item = mScanWaybillMap.get(scanText);
                // A repeat scan makes no request. The existing row is moved to the top, for
                // example from position 3 to position 0, and the success sound still plays.
                mPrintLabelList.remove(item);
                mPrintLabelList.add(0, item);
                mPrintLabelListAdapter.notifyDataSetChanged();
                soundSucceed();
                return;
            }
            queryWaybill(VerifyBarCodeUtils.getScanNoDecrypt(scanText), WaybillStockStatus.SUB);
        } else {
            soundToastError("请扫描或输入符合规则单号信息");
        }
    }

    @Override
    protected void prePage() {
        super.prePage();
    }

    @Override
    protected void nextPage() {
        super.nextPage();
    }


    @Override
    void listViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only selecting a 21st row is blocked. A tap on an already selected row skips the limit
        // and goes to selectPrintLabel, so rows can always be deselected.
        if (!mPrintLabelList.get(position).isSelect() && getSelectPrintLabel().size() >= 20) {
            isScan = false;
            CustomDialog.showDialogDiyMessage("补打子单标签，一次补打数量不能超过20个子单", getString(R.string.confirm), this, 1);
            return;
        }
        selectPrintLabel(position);
    }

    @Override
    protected void selectCheckBoxState(boolean isChecked) {
        // With more than 20 rows, for example 25, select-all stays checked, a notice is shown, and
        // only 20 is passed to the base class's count-limited selection. With 20 or fewer rows,
        // every row follows the checkbox.
        if (isChecked && mPrintLabelList.size() > 20) {
            isScan = false;
            mSelectCheckBox.setChecked(true);
            CustomDialog.showDialogDiyMessage("补打子单标签，一次补打数量不能超过20个子单", getString(R.string.confirm), this, 1);
            selectCheckPrintLabelCount(20);
            return;
        } else {
            for (PrintLabelItemModel item : mPrintLabelList) {
                item.setSelect(isChecked);
            }
            mPrintLabelListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dialogOnclick(int eventType, Object obj) {
        super.dialogOnclick(eventType, obj);
        // The user agreed to replace the list. All shared state is cleared first, so
        // mPrintQueryWaybill is null and the master check in queryWaybill is skipped when the
        // pending scan number from the dialog is queried again.
        if (eventType == mReplaceReqCode) {
            isScan = true;
            mPrintLabelList.clear();
            mScanWaybillMap.clear();
            mPrintQueryWaybill = null;
            mPrintLabelListAdapter.notifyDataSetChanged();
            queryWaybill((String) obj, WaybillStockStatus.SUB);
        }
    }

    @Override
    public void dialogCancel(int eventType, Object obj) {
        super.dialogCancel(eventType, obj);
        // Declining the replacement leaves the current list and master untouched and only turns
        // scanning back on.
        if (eventType == mReplaceReqCode) {
            isScan = true;
        }
    }

    private void queryWaybill(final String scanNo, WaybillStockStatus type) {
        // A scan under another master is not merged. If the first row's title yields master number
        // M, a scan number that does not start with M opens the replace dialog and carries the
        // scan number along as its payload.
        if (mPrintQueryWaybill != null && !scanNo.startsWith(VerifyBarCodeUtils.getWaybillNo(mPrintLabelList.get(0).getTitle()))) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("当前子单所属主单与列表子单不一致，是否替换？", getString(R.string.yes_title), getString(R.string.no_title), this, mReplaceReqCode, scanNo);
            return;
        }

        String json;
        try {
            // Scanning stays off until the request ends. The catch block and both callbacks turn
            // it back on and hide the progress dialog.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            PrintQueryWaybill info = new PrintQueryWaybill();
            info.setSearchValue(scanNo);
            info.setSearchType(type.getValue());
            json = JsonUtils.toJson(info);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSubWaybillActivity#queryWaybill 获取运单信息 数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintWaybill(), json, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String data) {
                try {
                    // Date fields in the response are parsed with the minute-precision pattern set
                    // here.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PrintQueryWaybillResp> result = gson.fromJson(data, new TypeToken<ResponseBaseEntity<PrintQueryWaybillResp>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        // A new result changes the list, so an existing select-all tick is cleared
                        // first.
                        if (mSelectCheckBox.isChecked()) {
                            mSelectCheckBox.setChecked(false);
                        }
                        // The input shows the number that was queried, which for a sub scan is the
                        // decoded form.
                        mWaybillEt.setText(scanNo);
                        if (result.getResult() != null) {
                            soundSucceed();

                            refreshViewList(result.getResult());
                        } else {
                            soundToastError("暂未查询到运单信息");

                        }
                    } else {
                        mWaybillEt.setText("");

                        String msg = result.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            // When the server gives no message, the raw response body is shown so
                            // the error is still visible.
                            msg = data;
                        }
                        soundToastError(msg);
                    }

                } catch (Exception e) {
                    Log.e(String.format("PrintSubWaybillActivity#queryWaybill 获取运单信息，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    private void refreshViewList(PrintQueryWaybillResp entity) {
        mPrintQueryWaybill = entity;
        List<String> subWaybillNoList = entity.getSubWaybillNos();
        // A single returned sub number comes from a sub scan. If it is already listed it moves to
        // the top; if it is new it is appended at the end.
        if (subWaybillNoList != null && subWaybillNoList.size() == 1) {
            String number = subWaybillNoList.get(0);
            if (mScanWaybillMap.containsKey(number)) {
                PrintLabelItemModel item = mScanWaybillMap.get(number);
                mPrintLabelList.remove(item);
                mPrintLabelList.add(0, item);
            } else {
                PrintLabelItemModel item = new PrintLabelItemModel(number, false);
                mPrintLabelList.add(item);
                mScanWaybillMap.put(number, item);
            }
        } else {
            // Several returned numbers come from a master scan. Only numbers not yet in the map
            // are appended, in server order, so scanning the same master twice adds no duplicate
            // rows.
            for (String number : subWaybillNoList) {
                if (!mScanWaybillMap.containsKey(number)) {
                    PrintLabelItemModel item = new PrintLabelItemModel(number, false);
                    mPrintLabelList.add(item);
                    mScanWaybillMap.put(number, item);
                }
            }
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void removePrintItem() {
        mWaybillEt.setText("");
        isScan = true;
        List<PrintLabelItemModel> selectList = getSelectPrintLabel();
        for (PrintLabelItemModel item : selectList) {
            // Map entries are keyed by row title, so they are removed by title before the rows
            // leave the list. This keeps the two collections matched.
            mScanWaybillMap.remove(item.getTitle());
        }
        mPrintLabelList.removeAll(selectList);
        // The selection is read again after removal. Select-all is cleared when the list is empty
        // or still holds unselected rows. The loaded waybill is dropped only when the list is
        // empty, so the next scan is not checked against the old master number.
        selectList = getSelectPrintLabel();
        if (mPrintLabelList.size() == 0 || mPrintLabelList.size() > selectList.size()) {
            // 列表集合全空或者打印集合已更改时
            if (mPrintLabelList.size() == 0) {
                mPrintQueryWaybill = null;
            }
            mSelectCheckBox.setChecked(false);
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void queryPrintCPCL() {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            // Only the titles of selected rows are sent. The request order follows list order, not
            // the order in which rows were selected.
            List<String> list = new ArrayList<>();
            for (PrintLabelItemModel item : mPrintLabelList) {
                if (item.isSelect()) {
                    list.add(item.getTitle());
                }
            }

            PrintLabelCPCLReq info = new PrintLabelCPCLReq();
            info.setCurrentCode(mOrgCode);
            info.setCreatedBy(mLoginName);
            info.setLoginMobile(mLoginCode);
            // Base64 is off, and brand and model come from the connected printer so the server can
            // return commands suited to it.
            info.setBase64(false);
            info.setPrinterType(mBluetoothModel.getDeviceBrand());
            info.setTemplateType(PrintTemplateTypeEnums.SUB.getValue());
            info.setServiceCode(PrintServiceCode.PDA_PRINT_SLAVE.getValue());
            info.setEwbNoDetailList(list);
            info.setDeviceModel(mBluetoothModel.getTitle());
            json = JsonUtils.toJson(info);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSubWaybillActivity#queryPrintCPCL 获取CPCL指令 数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintLabelCPCL(), json, new OkHttpResponseCallback() {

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
                    ResponseStatusDataBaseEntity<List<String>> result = gson.fromJson(data, new TypeToken<ResponseStatusDataBaseEntity<List<String>>>() {
                    }.getType());
                    if (result.isStatus()) {
                        List<String> list = result.getData();
                        if (list != null && !list.isEmpty()) {
                            // The server may split the commands into several strings. They are
                            // joined in order into one payload and sent to the printer in a single
                            // printPage call, with mHandler passed along.
                            StringBuffer buffer = new StringBuffer();
                            for (String str : list) {
                                buffer.append(str);
                            }
                            BluetoothUtils.getInstance().printPage(mHandler, buffer.toString());
                        } else {
                            // A successful status with no commands is reported with the success
                            // sound, not the error sound.
                            soundToastSucceed("暂未获取到打印指令");
                        }
                    } else {
                        mWaybillEt.setText("");

                        String msg = result.getErrMessage();
                        if (TextUtils.isEmpty(msg)) {
                            msg = data;
                        }
                        soundToastError(msg);
                    }

                } catch (Exception e) {
                    Log.e(String.format("PrintSubWaybillActivity#queryPrintCPCL 获取CPCL指令，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });

    }

    @Override
    protected void printRecord() {
        // The base class's printRecord runs first. This override then builds and uploads the
        // records.
        super.printRecord();
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            List<PrintLabelItemModel> selectPrintLabel = new ArrayList<>();
            for (PrintLabelItemModel item : mPrintLabelList) {
                if (item.isSelect()) {
                    selectPrintLabel.add(item);
                }
            }

            // One record is built per selected row. Waybill, organisation and count fields are all
            // copied from mPrintQueryWaybill, and only the number differs: it is the row's sub
            // number. Three selected rows produce three records that share one waybill number.
            List<PrintLabelRecordReq> printLabelList = new ArrayList<>();
            for (PrintLabelItemModel item : selectPrintLabel) {
                PrintLabelRecordReq info = new PrintLabelRecordReq();
                info.setWaybillNo(mPrintQueryWaybill.getWaybillNo());
                info.setWaybillTime(mPrintQueryWaybill.getWaybillTime());
                info.setSendOrgCode(mPrintQueryWaybill.getSendOrgCode());
                info.setSendOrgName(mPrintQueryWaybill.getSendOrgName());
                info.setSendBelongOrgCode(mPrintQueryWaybill.getSendBelongOrgCode());
                info.setSendBelongOrgName(mPrintQueryWaybill.getSendBelongOrgName());
                info.setDispatchOrgCode(mPrintQueryWaybill.getDispatchOrgCode());
                info.setDispatchOrgName(mPrintQueryWaybill.getDispatchOrgName());
                info.setDispatchBelongOrgCode(mPrintQueryWaybill.getDispatchBelongOrgCode());
                info.setDispatchBelongOrgName(mPrintQueryWaybill.getDispatchBelongOrgName());
                info.setCommitCount(mPrintQueryWaybill.getCommitCount());
                info.setNumber(item.getTitle());
                info.setBillType(WaybillStockStatus.SUB.getValue());
                info.setPrintSource("PDA_TAG_ENTER");
                printLabelList.add(info);
            }
            json = JsonUtils.toJson(printLabelList);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSubWaybillActivity#printRecord 打印数据回传 数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPrintRecord(), json, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                // On a transport failure no toast is shown and the selected rows stay in the list.
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String data) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> result = gson.fromJson(data, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        mWaybillEt.setText("");
                    } else {
                        mWaybillEt.setText("");

                        String msg = result.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = data;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("PrintSubWaybillActivity#printRecord 打印数据回传，数据解析失败:%s", e.getMessage()));
                } finally {
                    // Once a response arrives, whether it succeeds, fails or cannot be parsed, the
                    // selected rows are removed as printed. removePrintItem also clears the input
                    // and turns scanning back on.
                    removePrintItem();
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });

    }
}
