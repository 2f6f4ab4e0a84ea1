/*
 * Scans waybill barcodes, keeps a list of cold-chain waybills, and prints simple labels for up to
 * 10 selected rows over Bluetooth. A scan is decrypted and sent to queryWaybill, which posts a
 * search and puts each accepted result at the top of mPrintLabelList and also in mScanWaybillMap,
 * keyed by waybill number. Every add or remove touches both collections, so the list and the map
 * must stay in step. queryPrintCPCL posts the selected numbers, joins the returned CPCL strings
 * into one job and hands it to BluetoothUtils with mHandler. printRecord uploads one record per
 * selected row and then removes those rows. isScan is cleared while a request runs and set back on
 * each failure, catch and finally path.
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
import com.valretro.pdaunity.model.enums.ProductType;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 简易标签打印
 */
public class PrintSimpleActivity extends BaseLabelPrintActivity {

    /**
     * ListView每项点击事件
     *
     * @param position View位置
     */
    @Override
    void listViewItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        // 判断此时选中打印项个数 >=10个时不可继续添加
        if ((!mPrintLabelList.get(position).isSelect()) && getSelectPrintLabel().size() >= 10) {
            // The limit only blocks adding a row that is not yet selected. For example, with 10
            // rows selected, tapping an 11th unselected row lands here, while tapping one of the
            // 10 selected rows falls through to selectPrintLabel.
            isScan = false;
            CustomDialog.showDialogDiyMessage("一次简易标签数量不能超过10个主单", getString(R.string.confirm),
                    this, 1);
            // Passes the same limit of 10 used in the check above.
            selectCheckPrintLabelCount(10);
        } else {
            // Reached when deselecting a row, or when selecting one while fewer than 10 rows are
            // selected.
            selectPrintLabel(position);
        }
    }

    /**
     * 全选
     */
    @Override
    protected void selectCheckBoxState(boolean isChecked) {
        // 判断此时打印项个数 >10个时不可全选
        if (isChecked && mPrintLabelList.size() > 10) {
            // Select-all is refused only when there are more than 10 rows. With exactly 10 it goes
            // to the else branch; with 11 the dialog shows, and the checkbox is still left
            // checked.
            isScan = false;
            mSelectCheckBox.setChecked(true);
            CustomDialog.showDialogDiyMessage("一次简易标签数量不能超过10个主单", getString(R.string.confirm),
                    this, 1);
            selectCheckPrintLabelCount(10);
        } else {
            // Every row takes the checkbox state, so unticking clears all selections whatever the
            // count.
            for (PrintLabelItemModel item : mPrintLabelList) {
                item.setSelect(isChecked);
            }
            mPrintLabelListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onScan(String barCode) {
        // The base handling runs before any validation, even for an empty code.
        super.onScan(barCode);
        if (TextUtils.isEmpty(barCode)) {
            soundToastError("请扫描或输入符合规则单号信息");
            return;
        }
        // Only master-bill or child-bill patterns are accepted. The raw scan is decrypted first,
        // and the decrypted number is queried with search type ONE. Any other code falls through
        // to the error below.
        if (RegexTool.isMasterBill(barCode, this) || RegexTool.isSonBill(barCode, this)) {
            // 先进行解密扫码数据
            String orderNo = VerifyBarCodeUtils.getScanNoDecrypt(barCode);
            queryWaybill(orderNo, WaybillStockStatus.ONE);
            return;
        }
        soundToastError("请扫描或输入符合规则单号信息");
    }

    /**
     * 获取运单信息
     *
     * @param scanData 单号数据
     */
    private void queryWaybill(final String scanData, WaybillStockStatus statusEnum) {
        // The child-to-waybill mapping is used only for the duplicate check. The request below
        // still sends scanData, which may be the child number.
        String wayBillNo = scanData;
        if (RegexTool.isSonBill(scanData, this)) {
            // 子单取对应的运单号
            wayBillNo = VerifyBarCodeUtils.getWaybillNo(scanData);
        }
        // The map is keyed by waybill number, so a master bill and its child bills count as one
        // entry. A repeat scan moves the existing row to the top and sends no request.
        if (mScanWaybillMap.containsKey(wayBillNo)) {
            PrintLabelItemModel model = mScanWaybillMap.get(wayBillNo);
            mPrintLabelList.remove(model);
            mPrintLabelList.add(0, model);
            mPrintLabelListAdapter.notifyDataSetChanged();
            soundToastSucceed("此单对应的运单信息已扫描");
            return;
        }
        final String paramJson;
        try {
            // Scanning stays off until the request ends. Each exit path, whether the catch below,
            // onFailure, or onResponse's finally, sets it back to true.
            isScan = false;
            // 请求运单信息 加载进度
            showProgressDialog(getString(R.string.query_data_title));
            PrintQueryWaybill waybill = new PrintQueryWaybill();
            waybill.setSearchValue(scanData);
            waybill.setSearchType(statusEnum.getValue());
            // Building the JSON inside the try means a serialization error restores isScan and
            // hides the progress dialog instead of leaving them stuck.
            paramJson = JsonUtils.toJson(waybill);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSimpleActivity#queryWaybill 获取运单信息 数据请求，参数异常:%s", e.toString()));
            return;
        }

        // 获取运单信息
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintWaybill(),
                paramJson, new OkHttpResponseCallback() {

                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        // 关闭加载进度
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseStr) {
                        try {
                            // The date format tells Gson how to parse date fields such as the
                            // waybill time.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseBaseEntity<PrintQueryWaybillResp>>() {
                            }.getType();
                            // 数据转换
                            ResponseBaseEntity<PrintQueryWaybillResp> responseObj = gson.fromJson(responseStr,
                                    type);
                            // On any successful reply, select-all is unticked before the list may
                            // change, because a new row always joins unselected.
                            if (responseObj.isSuccess()) {
                                if (mSelectCheckBox.isChecked()) {
                                    mSelectCheckBox.setChecked(false);
                                }
                                // The input box shows the scanned value. It is cleared again if
                                // the product type is rejected.
                                mWaybillEt.setText(scanData);
                                PrintQueryWaybillResp data = responseObj.getResult();
                                if (null != data) {
                                    // Only the cold-chain product code adds a row. Any other
                                    // product shows the waybill number and the required type name,
                                    // and the list is left unchanged.
                                    String productTypeCode = data.getProductTypeCode();
                                    // 判断只有冷链商品才能打印简易标签
                                    if (ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(productTypeCode)) {
                                        // 新增ListView
                                        refreshViewList(data);
                                        soundSucceed();
                                    } else {
                                        mWaybillEt.setText("");
                                        soundToastError(
                                                String.format("%s运单产品类型非%s 不可打印简易标签", data.getWaybillNo(),
                                                        ProductType.PRODUCT_TYPE_COLD_CHAIN.getName()));
                                    }
                                } else {
                                    // A success reply with no result reports that nothing was
                                    // found. The input text stays as scanned.
                                    soundToastError("暂未查询到运单信息");
                                }
                            } else {
                                mWaybillEt.setText("");
                                String errMsg = responseObj.getMsg();
                                // When the server message is null or empty, the raw response body
                                // is shown instead.
                                if (null == errMsg || errMsg.length() == 0) {
                                    errMsg = responseStr;
                                }
                                soundToastError(errMsg);
                            }
                        } catch (Exception e) {
                            // Parse errors are logged and reported, and the finally block still
                            // restores isScan and hides the progress dialog.
                            Log.e(String.format("PrintSimpleActivity#queryWaybill 获取运单信息，数据解析失败:%s",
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
     * 刷新视图集合
     *
     * @param data 数据
     */
    private void refreshViewList(PrintQueryWaybillResp data) {
        // The title comes from the response's waybill number. It becomes the map key that
        // queryWaybill's duplicate check compares against.
        String title = data.getWaybillNo();
        // New rows start unselected, so the select-all state set during the query stays
        // consistent.
        PrintLabelItemModel model = new PrintLabelItemModel(title, false);
        model.setPrintQueryWaybillResp(data);
        // 新增到集合
        mPrintLabelList.add(0, model);
        // 新增至map
        mScanWaybillMap.put(title, model);
        // 刷新适配器
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    /**
     * 移除打印项
     */
    @Override
    protected void removePrintItem() {
        // 清除运单号输入框数据
        mWaybillEt.setText("");
        // Scanning is re-enabled here, because this also runs at the end of the print-record
        // upload.
        isScan = true;
        // Each selected row leaves both the list and the map, so a later scan of the same waybill
        // queries the server again.
        for (PrintLabelItemModel selectItem : getSelectPrintLabel()) {
            mPrintLabelList.remove(selectItem);
            mScanWaybillMap.remove(selectItem.getTitle());
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
        List<PrintLabelItemModel> newSelectList = getSelectPrintLabel();
        // Select-all is unticked when the list is empty or some remaining rows are unselected. For
        // example, 5 rows left with 0 selected gives 5 > 0, so it is unticked.
        if ((mPrintLabelList.size() == 0) || (mPrintLabelList.size() > newSelectList.size())) {
            mSelectCheckBox.setChecked(false);
        }
    }

    /**
     * 打印（获取打印机指令，并打印）
     */
    @Override
    protected void queryPrintCPCL() {
        final String paramJson;
        try {
            // 加载进度
            showProgressDialog(getString(R.string.query_data_title));
            // Row titles are the waybill numbers returned by the query, and they are sent as the
            // number list.
            List<String> numberList = new ArrayList<>();
            for (PrintLabelItemModel item : getSelectPrintLabel()) {
                numberList.add(item.getTitle());
            }
            PrintLabelCPCLReq req = new PrintLabelCPCLReq();
            // 登录网点编码（打印网点）
            req.setCurrentCode(mOrgCode);
            // 登录PDA机的登录账号名称
            req.setCreatedBy(mLoginName);
            // 登录PDA机的登录手机
            req.setLoginMobile(mLoginCode);
            // 不使用Base64字符串打印
            req.setBase64(false);
            // 打印机品牌
            req.setPrinterType(mBluetoothModel.getDeviceBrand());
            // 电子面单类型
            req.setTemplateType(PrintTemplateTypeEnums.SIMPLE.getValue());
            // 服务调用方标识代码
            req.setServiceCode(PrintServiceCode.PDA_PRINT_SIMPLE.getValue());
            // 运单号或子单号集合
            req.setEwbNoDetailList(numberList);
            // 设备型号（蓝牙连接的设备型号）
            req.setDeviceModel(mBluetoothModel.getTitle());
            // Serialization happens inside the try, so a failure hides the progress dialog and
            // returns before any request is sent.
            paramJson = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSimpleActivity#queryPrintCPCL 获取CPCL指令 数据请求，参数异常:%s", e.toString()));
            return;
        }

        // 获取打印指令
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintLabelCPCL(),
                paramJson, new OkHttpResponseCallback() {

                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        // 关闭加载进度
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseStr) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseStatusDataBaseEntity<List<String>>>() {
                            }.getType();
                            // 数据转换
                            ResponseStatusDataBaseEntity<List<String>> responseObj = gson.fromJson(responseStr,
                                    type);
                            // This endpoint uses a status/data/errMessage envelope, unlike the
                            // query's success/result/msg one.
                            boolean isStatus = responseObj.isStatus();
                            if (isStatus) {
                                // 打印指令集合（CPCL）
                                List<String> data = responseObj.getData();
                                // 请求成功后打印后台集合数据
                                if ((null != data) && (!data.isEmpty())) {
                                    // The CPCL fragments are joined in server order into one
                                    // string and sent in a single printPage call. mHandler
                                    // receives the printer's callbacks.
                                    StringBuffer buffer = new StringBuffer();
                                    for (String item : data) {
                                        buffer.append(item);
                                    }
                                    BluetoothUtils.getInstance().printPage(mHandler, buffer.toString());
                                } else {
                                    // An empty or missing command list is reported with the
                                    // success tone, and nothing is printed.
                                    soundToastSucceed("暂未获取到打印指令");
                                }
                            } else {
                                // A rejected print request also clears the input box before the
                                // error is shown.
                                mWaybillEt.setText("");
                                String errMsg = responseObj.getErrMessage();
                                if (null == errMsg || errMsg.length() == 0) {
                                    errMsg = responseStr;
                                }
                                soundToastError(errMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("PrintSimpleActivity#queryPrintCPCL 获取CPCL指令，数据解析失败:%s",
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
     * 打印成功回传数据
     */
    @Override
    protected void printRecord() {
        // The base class runs first, before the upload starts.
        super.printRecord();
        final String paramJson;
        try {
            isScan = false;
            // 加载进度
            showProgressDialog(getString(R.string.upload_data_title));
            // One record is built per selected row. The number is the row title, billType is
            // SIMPLE, and the print source is fixed.
            List<PrintLabelItemModel> selectModels = getSelectPrintLabel();
            List<PrintLabelRecordReq> reqList = new ArrayList<>();
            for (PrintLabelItemModel selectModel : selectModels) {
                PrintLabelRecordReq req = new PrintLabelRecordReq();
                // 查询服务返回的数据
                PrintQueryWaybillResp data = selectModel.getPrintQueryWaybillResp();
                // 运单号
                req.setWaybillNo(data.getWaybillNo());
                // 单号类型
                req.setBillType(WaybillStockStatus.SIMPLE.getValue());
                // 运单时间
                req.setWaybillTime(data.getWaybillTime());
                // 寄件网点编码
                req.setSendOrgCode(data.getSendOrgCode());
                // 寄件网点名称
                req.setSendOrgName(data.getSendOrgName());
                // 寄件所属网点编码
                req.setSendBelongOrgCode(data.getSendBelongOrgCode());
                // 寄件所属网点名称
                req.setSendBelongOrgName(data.getSendBelongOrgName());
                // 收件网点编码
                req.setDispatchOrgCode(data.getDispatchOrgCode());
                // 收件网点名称
                req.setDispatchOrgName(data.getDispatchOrgName());
                // 收件所属网点编码
                req.setDispatchBelongOrgCode(data.getDispatchBelongOrgCode());
                // 收件所属网点名称
                req.setDispatchBelongOrgName(data.getDispatchBelongOrgName());
                // 提交次数
                req.setCommitCount(data.getCommitCount());
                // 当前打印单号 单号或者子单号
                req.setNumber(selectModel.getTitle());
                // 打印来源
                req.setPrintSource("PDA_TAG_ENTER");
                reqList.add(req);
            }
            // The whole record list is sent as one JSON array in a single request.
            paramJson = JsonUtils.toJson(reqList);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PrintSimpleActivity#printRecord 打印数据回传 数据请求，参数异常:%s", e.toString()));
            return;
        }

        // 回传打印记录
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPrintRecord(),
                paramJson, new OkHttpResponseCallback() {

                    @Override
                    public void onFailure(BusinessException exception) {
                        isScan = true;
                        // 关闭加载进度
                        hideProgressDialog();
                        soundToastError(exception.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseStr) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType();
                            // 数据转换
                            ResponseBaseEntity<String> responseObj = gson.fromJson(responseStr,
                                    type);
                            // Both branches clear the input; only failure shows a message.
                            if (responseObj.isSuccess()) {
                                mWaybillEt.setText("");
                            } else {
                                mWaybillEt.setText("");
                                String errMsg = responseObj.getMsg();
                                if (null == errMsg || errMsg.length() == 0) {
                                    errMsg = responseStr;
                                }
                                soundToastError(errMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("PrintSimpleActivity#printRecord 打印数据回传，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Running in finally removes the selected rows after success, after a
                            // server error, or after a parse error. onFailure does not remove
                            // them, so in that case the rows stay in the list.
                            removePrintItem();
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }
}
