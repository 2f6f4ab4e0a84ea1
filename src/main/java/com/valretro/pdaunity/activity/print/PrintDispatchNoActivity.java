/*
 * Reprints dispatch-order labels. A scanned or typed dispatch number is checked, looked up on the
 * server, and then added or moved to the top of the label list, which is kept in step with
 * mScanWaybillMap keyed by dispatch number. At most ten labels may be selected, whether by single
 * taps or by select-all. Printing sends the selected entries' dispatch info to the server, joins
 * the CPCL strings it returns and sends them to the Bluetooth printer; printRecord then drops the
 * selected items. Each server call shows a progress dialog, and whether it fails or succeeds it
 * hides the dialog and sets isScan back to true.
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
import com.valretro.pdaunity.model.enums.PrintTemplateTypeEnums;
import com.valretro.pdaunity.model.req.PrintLabelCPCLReq;
import com.valretro.pdaunity.model.resp.DispatchResp;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 补打调度单
 */
public class PrintDispatchNoActivity extends BaseLabelPrintActivity {

    @Override
    protected void afterView() {
        super.afterView();
        mWaybillEt.setHint("请扫描或输入调度单号");
    }

    @Override
    protected void onScan(String waybillNo) {
        // The parent's scan handling runs first; this method only adds the empty check, the
        // pattern check and the lookup.
        super.onScan(waybillNo);
        if (TextUtils.isEmpty(waybillNo)) {
            // 错误提示
            soundToastError("请扫描或输入符合规则调度单信息");
            return;
        }

        // Input that fails RegexTool.isDispatch gets the same message as empty input, and no
        // request is sent.
        if (!RegexTool.isDispatch(waybillNo)) {
            // 错误提示
            soundToastError("请扫描或输入符合规则调度单信息");
            return;
        }

        queryDispatch(waybillNo);

    }

    @Override
    void listViewItemClick(final AdapterView<?> adapter, View v, final int position, long id) {
        // The cap is checked only when an unselected item is tapped, so deselecting always goes
        // through.
        if (!mPrintLabelList.get(position).isSelect()) {
            // 勾选时要校验 一页紧10张，当用户要勾选更多标签时，提示
            // 用户主动勾选时，要校验 是否超过10张
            List<PrintLabelItemModel> selectPrintLabelList = getSelectPrintLabel();
            // Using >= 10 blocks the eleventh label: with ten already selected, tapping another
            // shows the dialog and leaves the selection unchanged.
            if (selectPrintLabelList.size() >= 10) {
                // Scanning is turned off before the limit dialog is shown.
                isScan = false;
                CustomDialog.showDialogDiyMessage("补打调度单标签，一次补打数量不能超过10个调度单", getString(R.string.confirm), this, 1);
                return;
            }
        }
        selectPrintLabel(position);
    }

    @Override
    protected void selectCheckBoxState(boolean b) {
        //全选
        if (b && mPrintLabelList.size() > 10) {
            isScan = false;
            mSelectCheckBox.setChecked(false);
            CustomDialog.showDialogDiyMessage("补打调度单标签，一次补打数量不能超过10个调度单", getString(R.string.confirm), this, 1);
            selectCheckPrintLabelCount(10);
            return;
        }
        // Otherwise every item takes the box's state, so unchecking the box clears all selections.
        for (PrintLabelItemModel model : mPrintLabelList) {
            model.setSelect(b);
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void removePrintItem() {
        mWaybillEt.setText("");
        isScan = true;
        List<PrintLabelItemModel> printLabelList = getSelectPrintLabel();

        //  剔除 map
        for (PrintLabelItemModel model : printLabelList) {
            // The map entry is removed by each item's title, which must match the key stored in
            // refreshViewList. Otherwise a later scan of the same number would find the old entry
            // and skip the server.
            mScanWaybillMap.remove(model.getTitle());
        }

        mPrintLabelList.removeAll(printLabelList);
        // Selection is re-read from the list that remains after removal. Example: five items with
        // three selected are removed, leaving two items and zero selected; since 2 > 0, the
        // select-all box is unchecked.
        List<PrintLabelItemModel> selectPrintLabelList = getSelectPrintLabel();
        //把选中的都移除后，如果列表为空,或者列表中仍有未选中的数据，则取消全选按钮
        if (mPrintLabelList.size() == 0 || mPrintLabelList.size() > selectPrintLabelList.size()) {
            mSelectCheckBox.setChecked(false);
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    /**
     * 补打调度单，数据定位到指定单号，并排在首位
     *
     * @param dispatchNo 调度单号
     */
    private void queryDispatch(final String dispatchNo) {
        // A number already in the list is moved to the front with no request sent, and the success
        // sound plays.
        if (mScanWaybillMap.containsKey(dispatchNo)) { /* 该单已存在 */
            PrintLabelItemModel model = mScanWaybillMap.get(dispatchNo);
            mPrintLabelList.remove(model); // 如果存在则改 Item 到数组首位
            mPrintLabelList.add(0, model);
            mPrintLabelListAdapter.notifyDataSetChanged();

            // 声音提示
            soundSucceed();
        } else {
            String jsonStr;
            try {
                showProgressDialog(getString(R.string.query_data_title));
                // The request body is a JSON array holding just the one scanned number.
                List<String> dispatchNoList = new ArrayList<>();
                dispatchNoList.add(dispatchNo);
                jsonStr = JsonUtils.toJson(dispatchNoList); // 请求参数
            } catch (Exception e) {
                isScan = true;
                hideProgressDialog();
                // 参数异常
                soundToastError("参数异常，请重试");
                Log.e(String.format("PrintDispatchNoActivity#queryDispatch 获取调度单信息 数据请求，参数异常:%s", e.toString()));
                return;
            }
            // 请求后台数据
            OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDispatchByNo, jsonStr, new OkHttpResponseCallback() {
                @Override
                public void onFailure(BusinessException e) {
                    isScan = true;
                    hideProgressDialog();
                    soundToastError(e.getErrMsg());
                }

                @Override
                public void onResponse(String data) {
                    try {
                        // This date pattern decides how any date strings in DispatchResp are
                        // parsed.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        Type listType = new TypeToken<ResponseBaseEntity<List<DispatchResp>>>() {
                        }.getType();
                        ResponseBaseEntity<List<DispatchResp>> entity = gson.fromJson(data, listType);

                        if (entity.isSuccess()) {
                            // 成功
                            if (mSelectCheckBox.isChecked()) {
                                mSelectCheckBox.setChecked(false);
                            }
                            // The field keeps the queried number after a successful lookup and is
                            // cleared after a rejected one.
                            mWaybillEt.setText(dispatchNo);
                            // A null result is reported here, while an empty list goes to
                            // refreshViewList, which shows its own message.
                            if (entity.getResult() != null) {
                                // 成功响应
                                soundSucceed();
                                // 根据返回的调度号信息，刷新列表
                                refreshViewList(entity.getResult());
                            } else {
                                // 错误提示
                                soundToastError("暂未查询到调度单信息");
                            }
                        } else {
                            // 错误提示
                            mWaybillEt.setText("");
                            String errMessage = entity.getMsg();
                            // If the server gives no message, the raw response text is shown
                            // instead.
                            if (errMessage == null || errMessage.length() == 0) {
                                errMessage = data;
                            }
                            soundToastError(errMessage);
                        }
                    } catch (Exception e) {
                        Log.e(String.format("PrintDispatchNoActivity#queryDispatch 获取调度单信息，数据解析失败:%s", e.getMessage()));
                        // 错误提示
                        soundToastError("系统异常，请重试或联系管理员");
                    } finally {
                        // Runs after success, error and parse failure alike, so scanning is always
                        // re-enabled and the dialog always hidden once a response arrives.
                        isScan = true;
                        hideProgressDialog();
                    }
                }
            });
        }
    }

    private void refreshViewList(List<DispatchResp> responseList) {
        if (responseList == null || responseList.size() == 0) {
            // 错误提示
            soundToastError("暂无查询到调度单信息");
        } else {
            // Each entry is placed at index 0, so the last entry in the response ends up first.
            // Example: new entries A then B give the order B, A, followed by the earlier items.
            for (DispatchResp respItemModel : responseList) {
                String dispatchNo = respItemModel.getDispatchNo();

                // Numbers already listed are moved to the front rather than duplicated, and keep
                // their existing model and selection.
                if (mScanWaybillMap.containsKey(dispatchNo)) { // 该单已存在
                    PrintLabelItemModel model = mScanWaybillMap.get(dispatchNo);
                    mPrintLabelList.remove(model); // 移除该单至首位
                    mPrintLabelList.add(0, model);
                } else {
                    PrintLabelItemModel model = new PrintLabelItemModel(dispatchNo, false);
                    model.setDispatchInfo(respItemModel);
                    mPrintLabelList.add(0, model);
                    // Adding to both the list and the map keeps every listed item findable by its
                    // dispatch number.
                    mScanWaybillMap.put(dispatchNo, model);
                }
            }
            mPrintLabelListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取CPCL指令 要后台渲染 打印标签字段
     */
    @Override
    protected void queryPrintCPCL() {
        String jsonStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));

            List<DispatchResp> printDispatchInfoList = new ArrayList<>();
            // Only selected items are sent, in list order.
            for (PrintLabelItemModel printLabelItemModel : mPrintLabelList) {
                if (printLabelItemModel.isSelect()) {
                    printDispatchInfoList.add(printLabelItemModel.getDispatchInfo());
                }
            }

            PrintLabelCPCLReq printLabelCPCLReq = new PrintLabelCPCLReq();
            printLabelCPCLReq.setCurrentCode(mOrgCode);
            printLabelCPCLReq.setCreatedBy(mLoginName);
            printLabelCPCLReq.setBase64(false);
            // The printer brand and model come from mBluetoothModel. Any exception while building
            // the request, for example a null model, ends in the catch below with the
            // parameter-error message.
            printLabelCPCLReq.setPrinterType(mBluetoothModel.getDeviceBrand());
            // The DISPATCH template type tells the server which label layout to render.
            printLabelCPCLReq.setTemplateType(PrintTemplateTypeEnums.DISPATCH.getValue());
            printLabelCPCLReq.setDispatchPrintInfoDTOList(printDispatchInfoList); // 打印标签数据
            printLabelCPCLReq.setDeviceModel(mBluetoothModel.getTitle()); // 设备型号

            jsonStr = JsonUtils.toJson(printLabelCPCLReq); // 请求参数
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            // 参数异常
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintDispatchNoActivity#queryPrintCPCL 获取CPCL指令 数据请求，参数异常:%s", e.toString()));
            return;
        }
        // 请求后台数据
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDispatchCPCL(), jsonStr, new OkHttpResponseCallback() {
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
                    // This response uses a status/data envelope (isStatus, getData,
                    // getErrMessage), not the success/result envelope used by the lookup.
                    Type listType = new TypeToken<ResponseStatusDataBaseEntity<List<String>>>() {
                    }.getType();
                    ResponseStatusDataBaseEntity<List<String>> entity = gson.fromJson(data, listType);

                    if (entity.isStatus()) {
                        // 成功
                        List<String> printStringList = entity.getData();
                        if (printStringList != null && !printStringList.isEmpty()) {
                            // 成功响应
                            StringBuffer printBuffer = new StringBuffer();
                            // The returned command strings are joined with no separator and sent
                            // to the printer as one page.
                            for (String s : printStringList) {
                                printBuffer.append(s);
                            }

                            // 开始打印
                            BluetoothUtils.getInstance().printPage(mHandler, printBuffer.toString());
                        } else {
                            // 错误提示
                            soundToastSucceed("暂未获取到打印指令");
                        }
                    } else {
                        // 错误提示
                        mWaybillEt.setText("");
                        // If the server gives no message, the raw response text is shown instead.
                        String errMessage = entity.getErrMessage();
                        if (errMessage == null || errMessage.length() == 0) {
                            errMessage = data;
                        }
                        soundToastError(errMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("PrintDispatchNoActivity#queryPrintCPCL 获取CPCL指令，数据解析失败:%s", e.getMessage()));
                    // 错误提示
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Runs after every response, so scanning is re-enabled and the dialog hidden
                    // even if parsing fails.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 打印完成 记录打印，剔除打印数组中的标签
     */
    @Override
    protected void printRecord() {
        // After the parent's print handling, removing the selected items clears the input,
        // re-enables scanning and removes the printed labels from both the list and the map.
        super.printRecord();
        removePrintItem();
    }
}
