/*
 * Runs the send-scan screen: each barcode from onScan is classified as a sub-waybill, return slip,
 * tray or material code, checked with the server, and then appended to an in-memory list. That
 * list is mirrored in a local database and in a set used to reject duplicates. Waybill and return
 * scans need a chosen next station, which comes back through onActivityResult, and are compared
 * with the route's next organisation, with dialogs for interceptions, stock held elsewhere and
 * route mismatches. Submitting uploads the whole list, marks the rows as uploaded locally and
 * resets the screen, including the chosen station.
 */
package com.valretro.pdaunity.activity.send;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.arrive.ArriveScanAdapter;
import com.valretro.pdaunity.activity.revocation.RevocationScanActivity;
import com.valretro.pdaunity.activity.scanRecord.ScanRecordActivity;
import com.valretro.pdaunity.activity.station.StationAllChooseActivity;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.MaterialsScanReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.model.scan.PdaScanUploadData;
import com.valretro.pdaunity.model.scan.PdaScanWaybillData;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles its own clicks and receives CustomDialog results through the dialogOnclick and
 * dialogCancel overrides, which pick the follow-up step by request code.
 */
public class SendScanActivityNew extends BaseActivity implements View.OnClickListener {

    private TextView mNextStationTv, mScanTotalTv, mWaybillNoTv;
    private RecyclerView mScanListView;

    /**
     * Holds the rows shown in the list and later uploaded; onScan stops adding once it reaches
     * mMaxTotal.
     */
    private List<PdaScanData> mPdaScanList = null;  //扫描数据
    /**
     * Holds the scanNum of every row in mPdaScanList and is used for the duplicate check;
     * save2Refresh, save2RefreshMaterial, onResume and clearCache keep the two in step.
     */
    private Set<String> mPdaScanNumSet = null;  //扫描数据
    private ArriveScanAdapter mRecyclerAdapter; //适配器
    /**
     * Next station picked by the user; it is null until a station result arrives and is reset to
     * null by clearCache, so it must be picked again after a submit.
     */
    private PdaSite mPdaSite;
    /**
     * Request codes for startActivityForResult; onActivityResult matches them to tell the
     * revocation result from the station choice.
     */
    private int REVOCATION_REQUEST = 2000;
    private int STATION_REQUEST = 2001;
    /**
     * Dialog request codes; CustomDialog passes them back to dialogOnclick and dialogCancel so
     * each callback knows which prompt was answered.
     */
    private final int INTERCEPT = 2002;
    private final int SEND_SCAN = 2003;
    private final int SUBMIT = 2004;
    /**
     * Cap on rows held before a submit; for example, with 100 rows in the list the next scan is
     * rejected before any barcode check runs.
     */
    private final int mMaxTotal = 100;

    @Override
    protected int contentViewId() {
        return R.layout.activity_send_scan_new;
    }

    @Override
    protected void afterView() {
        // Order matters: initParam creates the list before initRecyclerView hands it to the
        // adapter, and initView finds the views before initViewListener and initRecyclerView use
        // them.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam() {
        mPdaScanList = new ArrayList<>();
        mPdaScanNumSet = new HashSet<>();
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.VISIBLE, null,
                getString(R.string.operating_query), getResources().getString(R.string.scan_send));
        mNextStationTv = findViewById(R.id.activity_send_scan_new_query_next_station_tv);
        mWaybillNoTv = findViewById(R.id.activity_send_scan_new_waybill_no_tv);
        mScanTotalTv = findViewById(R.id.activity_send_scan_show_num_tv);
        mScanListView = findViewById(R.id.activity_send_scan_new_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_send_scan_new_query_next_station_btn).setOnClickListener(this);
        findViewById(R.id.activity_send_scan_new_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_send_scan_new_revocation_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mNextStationTv.setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mScanListView.setLayoutManager(linearLayoutManager);
        // The adapter keeps this same list instance, which is why the rest of the code only ever
        // clears and refills mPdaScanList and never replaces it.
        mRecyclerAdapter = new ArriveScanAdapter(mPdaScanList);
        mScanListView.setAdapter(mRecyclerAdapter);
        mScanTotalTv.setText(String.format("%d", mPdaScanList.size()));
    }

    /**
     * 刷新列表
     */
    private void refreshRecyclerView() {
        mRecyclerAdapter.notifyDataSetChanged();
        // Scrolls to the last position only when there are at least two rows; for example, 5 rows
        // scroll to position 4.
        int lastIndex = mPdaScanList.size();
        if (lastIndex > 1) {
            mScanListView.scrollToPosition(lastIndex - 1);
        }
        mScanTotalTv.setText(String.format("%d", mPdaScanList.size()));
    }

    @Override
    protected void onScan(String scanResult) {
        super.onScan(scanResult);
        // isScan stays false while this scan is being handled; each branch that ends the flow sets
        // it back to true, and flows that open a dialog or start a request leave that to the
        // callback.
        isScan = false;
        if (mPdaScanList.size() >= mMaxTotal) {
            isScan = true;
            soundToastError(String.format("现已扫描%d条数据，请先提交", mMaxTotal));
            return;
        }
        boolean isWaybillNo, isReturn, isTray, isMaterialsNo;
        // A code can match more than one pattern, and the branches below give waybill and return
        // slips first claim, then trays, then materials.
        isWaybillNo = RegexTool.isSonBill(scanResult, this);
        isReturn = RegexTool.isBackBill(scanResult, this);
        isTray = RegexTool.isTray(scanResult);
        isMaterialsNo = RegexTool.isMaterial(scanResult);
        // Only waybill and return scans need a next station, because checkRouteNextStation
        // compares against mPdaSite; trays and materials are accepted without one.
        if ((isWaybillNo || isReturn) && mPdaSite == null) {
            soundToastError("请选择下一站信息");
            isScan = true;
            return;
        }
        if (isReturn || isWaybillNo || isTray || isMaterialsNo) {
            String scanNum = scanResult;
            if (isWaybillNo) {
                // The duplicate key is normalised first: sub-waybill codes are decoded and tray
                // codes reduced by trayNo, so the same item scanned in another form still matches
                // the set. Material codes are kept as scanned.
                scanNum = VerifyBarCodeUtils.getScanNoDecrypt(scanNum);
            }
            if (isTray) {
                scanNum = RegexTool.trayNo(scanNum);
            }
            //扫描单号判重
            if (mPdaScanNumSet.contains(scanNum)) {
                soundToastError("此单已扫描，不可重复扫描");
                isScan = true;
                return;
            }
            if (isWaybillNo || isReturn) {
                queryWaybill(scanNum, scanResult);
            } else if (isTray) {
                //查询托盘运单信息
                queryTrayWaybillInfo(scanNum, scanResult);
            } else {
                //查询物资信息
                queryMaterialInfo(scanResult);
            }
        } else {
            soundToastError("请扫描正确的子单、回单号或物资编码");
            isScan = true;
        }
    }

    //联网，查询运单信息
    private void queryWaybill(String finalScanNum, String scanResult) {
        // Builds the lookup body with the decoded number and the current organisation, then posts
        // it. The server's PdaScanData is stamped with the scan details and passed through
        // interception, stock and route checks before any row is saved.
        String jsonData = "";
        try {
            showProgressDialog(getString(R.string.query_data_title));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ewbNo", finalScanNum);
            jsonObject.put("currentOrgCode", mOrgCode);
            jsonData = jsonObject.toString();
        } catch (Exception e) {
            // A failure while building the JSON body ends the flow here, so scanning is re-enabled
            // and the progress dialog hidden before returning.
            Log.e(String.format("SendScanActivityNew 获取运单信息 数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        //执行OkHttp请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getSendScanWaybill, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessExc) {
                isScan = true;
                soundToastError(businessExc.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    //获取json数据
                    Type type = new TypeToken<ResponseBaseEntity<PdaScanData>>() {
                    }.getType();
                    ResponseBaseEntity<PdaScanData> responseBaseEnt = gson.fromJson(result, type);
                    if (responseBaseEnt.isSuccess()) {

                        //获取返回对象
                        PdaScanData pdaWaybill = (PdaScanData) responseBaseEnt.getResult();
                        pdaWaybill.setScanNum(finalScanNum);
                        pdaWaybill.setScanData(scanResult);
                        // Scan type 1200 is the same value used to reload unuploaded rows in
                        // onResume and passed to the revocation and scan-record screens.
                        pdaWaybill.setScanType(1200);
                        pdaWaybill.setCreateOrgCode(mOrgCode);
                        pdaWaybill.setCreateUser(mLoginCode);
                        pdaWaybill.setScanTime(SystemClockUtils.getInstance().getServerTime());
                        String tag = pdaWaybill.getTag();
                        // An interception tag stops the flow with an INTERCEPT dialog. isScan
                        // stays false until that dialog is answered, and dialogOnclick or
                        // dialogCancel re-enables scanning.
                        if (!TextUtils.isEmpty(tag) && RegexTool.isIntercept(tag)) {
                            String message = RegexTool.isInterceptReturn(tag)
                                    ? "寄件网点已发起退货申请，请发往分拨自提部进行签收"
                                    : "当前货物寄件网点发起了拦截，等待放货通知再进行操作";
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                            CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), SendScanActivityNew.this, INTERCEPT);
                        } else {
                            // The row goes straight on when either the send-scan switch is
                            // non-zero or the stock-complete flag is set. Otherwise the user
                            // confirms in a SEND_SCAN dialog that carries pdaWaybill, so "yes"
                            // resumes with checkRouteNextStation and "no" only re-enables
                            // scanning.
                            if (pdaWaybill.getSendScanSwitch() != 0 || pdaWaybill.isStockCompleteFlag()) {
                                checkRouteNextStation(pdaWaybill);
                            } else {
                                isScan = false;
                                soundError();
                                CustomDialog.showDialogDiyTwoMessage("此单的库存不在本操作站点\n请确定是否发件？", getString(R.string.yes_title), getString(R.string.no_title), SendScanActivityNew.this, SEND_SCAN, pdaWaybill);
                            }
                        }
                    } else {
                        //解析报错
                        String errorMessage;
                        errorMessage = responseBaseEnt.getMsg();
                        // An empty or missing server message falls back to the raw response body,
                        // so the user always sees some text.
                        if (null == errorMessage || errorMessage.length() == 0) {
                            errorMessage = result;
                        }
                        // Server errors that mention a return request or an interception get the
                        // same blocking dialog and sound as a tagged waybill, instead of a short
                        // toast.
                        if (!TextUtils.isEmpty(errorMessage) && (errorMessage.contains("退货申请") || errorMessage.contains("拦截"))) {
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                            CustomDialog.showDialogDiyMessage(errorMessage, getString(R.string.rational_btn), SendScanActivityNew.this, INTERCEPT);
                        } else {
                            soundToastError(errorMessage);
                            isScan = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("SendScanActivityNew  获取运单信息，数据解析失败:%s", e.toString()));
                    soundToastError("查询数据解析异常，请联系管理员");
                    isScan = true;
                } finally {
                    // Hides the dialog on every outcome, including after checkRouteNextStation has
                    // already saved the row or opened another dialog.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 检查运单信息
     *
     * @param data              返回的运单信息
     * @param finalScanNum      扫描的运单号
     * @param originalWaybillNo 原扫描的运单号
     * @param validate          是否验证子单,true验证子单，false无需验证子单
     */
    private void checkWaybill(TaskDispatchWaybill data, String finalScanNum, String originalWaybillNo, boolean validate) {
        if (data == null) {
            soundToastError("请重新扫描子单或回单号");
            isScan = true;
            return;
        }
        String waybillNo = data.getWaybillNo();
        if (validate) {
            //校验当前是否属于子单
            String productTypeCode = data.getProductTypeCode();
            if (!waybillNo.equals(finalScanNum) && !ProductType.PRODUCT_TYPE_COLD_CHAIN.getCode().equals(productTypeCode) && !ProductType.PRODUCT_TYPE_JXB.getCode().equals(productTypeCode)) {
                if (!RegexTool.validateSubWaybill(waybillNo, data.getTotalPiece(), finalScanNum)) {
                    soundToastError(String.format("%s请扫描正确的子单或回单号", finalScanNum));
                    isScan = true;
                    return;
                }
            }
        }
        String tag = data.getTag();
        if (!TextUtils.isEmpty(tag) && RegexTool.isIntercept(tag)) {
            String message = RegexTool.isInterceptReturn(tag) ? "寄件网点已发起退货申请，请发往分拨自提部进行签收" : "当前货物寄件网点发起了拦截，等待放货通知再进行操作";
            soundError();
            CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), SendScanActivityNew.this, INTERCEPT);

            return;
        }

        PdaScanData pdaScanData = new PdaScanData();
        pdaScanData.setEwbNo(waybillNo);
        pdaScanData.setTemperatureRangeCode(data.getTemperatureRangeCode());
        pdaScanData.setTemperatureRangeName(data.getTemperatureRangeName());
        pdaScanData.setProductTypeCode(data.getProductTypeCode());
        pdaScanData.setProductTypeName(data.getProductTypeName());
        pdaScanData.setRouteNextOrgCode(data.getNextOrgCode());
        pdaScanData.setRouteNextOrgName(data.getNextOrgName());
        pdaScanData.setScanNum(finalScanNum);
        pdaScanData.setScanData(originalWaybillNo);
        pdaScanData.setScanType(1200);
        pdaScanData.setCreateOrgCode(mOrgCode);
        pdaScanData.setCreateUser(mLoginCode);
        pdaScanData.setScanTime(SystemClockUtils.getInstance().getServerTime());
        checkRouteNextStation(pdaScanData);
    }

    /**
     * Needs mPdaSite to be set, which onScan ensures for the waybill and return scans that lead
     * here.
     */
    private void checkRouteNextStation(PdaScanData waybillData) {
        String currentOrgCode = mPdaSite.getOrgCode();
        String currentOrgName = mPdaSite.getOrgName();
        //若运单后台没有下一站机构信息，就取当前选择的下一站信息
        if (TextUtils.isEmpty(waybillData.getRouteNextOrgCode())) {
            waybillData.setRouteNextOrgCode(currentOrgCode);
            waybillData.setRouteNextOrgName(currentOrgName);
        }
        //判断运单带回的下一站信息是否与当前选择的下一站机构编码相同
        if (!currentOrgCode.equals(waybillData.getRouteNextOrgCode())) {
            soundError();
            String mXDOrgcode = waybillData.getRouteNextOrgName();
            showDifferentNextRoute(waybillData);
        } else {
            if (RegexTool.isBackBill(waybillData.getScanNum(), this)) {
                //若是回单，播报声音调整下
                soundSucceed();
            } else {
                soundToneByProduct(waybillData.getTemperatureRangeCode());
            }
            save2Refresh(waybillData);
            isScan = true;
        }
    }

    /**
     * Shows the selected station next to the route's planned next station. The dialog is 90% of
     * screen width and 40% of height, for example 972 by 768 pixels on a 1080 by 1920 screen.
     */
    private void showDifferentNextRoute(final PdaScanData pdaScanData) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_send_scan_next_station_layout, null, false);
        TextView receiveTxt = dialogView.findViewById(R.id.dialog_send_scan_next_station_choose_tv);
        TextView sendTxt = dialogView.findViewById(R.id.dialog_send_scan_next_station_plan_tv);
        receiveTxt.setText(mPdaSite.getOrgName());
        sendTxt.setText(pdaScanData.getRouteNextOrgName());
        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        final CustomCargoDialog dialog = new CustomCargoDialog(SendScanActivityNew.this, (int) (mDisplayMetrics.widthPixels * 0.9), (int) (mDisplayMetrics.heightPixels * 0.4),
                dialogView, R.style.DialogTheme, 1);
        // Not cancelable, so the only way out is one of the two buttons below, each of which sets
        // isScan back to true.
        dialog.setCancelable(false);
        dialog.show();
        dialogView.findViewById(R.id.dialog_send_scan_next_station_tools_layout_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //重新扫描单号
                        mPdaScanNumSet.remove(pdaScanData.getScanNum());
                        dialog.dismiss();
                        isScan = true;
                    }
                });
        dialogView.findViewById(R.id.dialog_send_scan_next_station_tools_layout_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirm keeps the route's next organisation on the row, but save2Refresh
                        // stamps the selected station into orgCode, and that is the value the
                        // upload sends as the next organisation.
                        save2Refresh(pdaScanData);
                        isScan = true;
                        dialog.dismiss();
                        soundSucceed();
                    }
                });
    }
/*******************************************自定义弹框回调******************************************/

    @Override
    public void dialogCancel(int requestCode, Object data) {
        if (requestCode == 10) {
            isScan = true;
            PdaScanData pdaScanData = (PdaScanData) data;
            mPdaScanNumSet.remove(pdaScanData.getScanNum());
        } else if (requestCode == SEND_SCAN) {
            // Answering "no" to the stock-elsewhere prompt only re-enables scanning; the row is
            // dropped.
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Any dialog cancelled without data, such as the submit, intercept or exit prompts,
        // re-enables scanning.
        isScan = true;
    }

    @Override
    public void dialogOnclick(int requestCode, Object data) {
        if (requestCode == 10) {
            save2Refresh((PdaScanData) data);
            isScan = true;
        } else if (requestCode == SEND_SCAN) {
            // Answering "yes" to the stock-elsewhere prompt resumes the normal route check with
            // the row the dialog carried.
            checkRouteNextStation((PdaScanData) data);
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        if (requestCode == 0) {
            // Exit confirmed from finishActivity: local rows are invalidated in the database
            // before the screen closes, so onResume will not reload them later.
            isScan = true;
            PdaScanDataDB.invalidByScanBill(mPdaScanList);
            finish();
        } else if (requestCode == 1) {
            isScan = true;
            PdaScanDataDB.invalidByScanBill(mPdaScanList);
            //清除列表，并重新选择下一站
            clearCache();
            refreshRecyclerView();
            startNextStation();
        } else if (requestCode == 11) {
            isScan = true;
        } else if (requestCode == INTERCEPT) {
            isScan = true;
        } else if (requestCode == SUBMIT) {
            // Submit confirmed; checkUpload clears isScan itself and sets it back to true when the
            // request finishes.
            checkUpload();
        }
    }


    private void save2Refresh(PdaScanData pdaScanData) {
        // orgCode and orgName record the selected next station; checkUpload sends them as
        // nextOrgCode and nextOrgName. With no station selected they become empty strings.
        if (mPdaSite != null) {
            pdaScanData.setOrgCode(mPdaSite.getOrgCode());
            pdaScanData.setOrgName(mPdaSite.getOrgName());
        } else {
            pdaScanData.setOrgCode("");
            pdaScanData.setOrgName("");
        }
        // Adds the row to the list, the duplicate set and the local database together, so a
        // restart or onResume finds the same rows.
        mPdaScanList.add(pdaScanData);
        mPdaScanNumSet.add(pdaScanData.getScanNum());
        PdaScanDataDB.insertScanData(pdaScanData);
        mWaybillNoTv.setText(pdaScanData.getScanNum());
        refreshRecyclerView();
    }

    //物资数据保存和刷新列表
    private void save2RefreshMaterial(PdaScanData pdaScanData) {
        // Material and tray rows skip the next-station stamp, because onScan accepts them without
        // a station.
        mPdaScanList.add(pdaScanData);
        mPdaScanNumSet.add(pdaScanData.getScanNum());
        PdaScanDataDB.insertScanData(pdaScanData);
        mWaybillNoTv.setText(pdaScanData.getScanNum());
        refreshRecyclerView();
    }


    //刷新列表
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list and duplicate set from the database's unuploaded type-1200 rows each
        // time the screen resumes. This way rows changed while another screen was open are
        // reflected, and the scan count is correct after a restart.
        List<PdaScanData> pdaScanDataList = PdaScanDataDB.queryNoUpload(String.valueOf(1200));
        mPdaScanList.clear();
        mPdaScanNumSet.clear();
        mPdaScanList.addAll(pdaScanDataList);
        for (PdaScanData pdaScanData : mPdaScanList) {
            mPdaScanNumSet.add(pdaScanData.getScanNum());
        }
        refreshRecyclerView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                finishActivity();
                break;
            case R.id.activity_send_scan_new_query_next_station_btn:
            case R.id.activity_send_scan_new_query_next_station_tv:
                startNextStation();
                break;
            case R.id.top_right_tv:
                startScanRecord();
                break;
            case R.id.activity_send_scan_new_revocation_btn:
                if (mPdaScanList.size() == 0) {
                    ToastUtil.showToast(this, "暂无扫描数据，无撤销运单信息");
                    return;
                }
                startRevocation();
                break;
            case R.id.activity_send_scan_new_submit_btn:
                // Scanning is paused while the confirm dialog is open; SUBMIT leads to checkUpload
                // through dialogOnclick.
                isScan = false;
                if (mPdaScanList.isEmpty()) {
                    isScan = true;
                    ToastUtil.showToast(this, "暂无扫描数据");
                    return;
                }
                CustomDialog.showDialogDiyTwoMessage("是否确定提交扫描数据", getString(R.string.confirm), getString(R.string.cancel),
                        SendScanActivityNew.this, SUBMIT);
                break;
            default:
                break;
        }
    }


    //上传扫描数据
    private void checkUpload() {
        // Builds one upload entry per row, with the operator and device read from shared
        // preferences, and posts the batch. Scanning stays off until the response or the failure
        // arrives.
        isScan = false;
        String jsonData;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            PdaScanUploadData pdaScanUploadData = new PdaScanUploadData();
            String employeeName = SharedPreUtils.getString(this, "employee_name", "");
            String employeeNo = SharedPreUtils.getString(this, "employee_no", "");
            pdaScanUploadData.setScanOperatorName(employeeName);
            pdaScanUploadData.setScanOperatorNo(employeeNo);
            pdaScanUploadData.setCurrentOrgCode(mOrgCode);
            pdaScanUploadData.setCurrentOrgName(mOrgName);
            pdaScanUploadData.setScanEquipment(SharedPreUtils.getString(this, "manufacturer", ""));
            List<PdaScanWaybillData> pdaScanWaybillDataList = new ArrayList<>();
            for (PdaScanData pdaScanData : mPdaScanList) {
                PdaScanWaybillData pdaScanWaybillData = new PdaScanWaybillData();
                // The scanned number, not the server's waybill number, is sent as ewbNo, so
                // material and tray rows, whose ewbNo is empty, still carry their code.
                pdaScanWaybillData.setEwbNo(pdaScanData.getScanNum());
                pdaScanWaybillData.setScanData(pdaScanData.getScanData());
                pdaScanWaybillData.setNextOrgCode(pdaScanData.getOrgCode());
                pdaScanWaybillData.setNextOrgName(pdaScanData.getOrgName());
                pdaScanWaybillData.setScanTime(pdaScanData.getScanTime());
                pdaScanWaybillDataList.add(pdaScanWaybillData);
            }
            pdaScanUploadData.setEwbNoList(pdaScanWaybillDataList);
            jsonData = JsonUtils.toJson(pdaScanUploadData);
        } catch (Exception e) {
            Log.e("SendScanActivity 数据提交:" + e.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        //执行OkHttp请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadSendScanWaybill, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessExc) {
                isScan = true;
                hideProgressDialog();
                soundToastError(businessExc.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    //获取json数据
                    Type type = new TypeToken<ResponseBaseEntity<Object>>() {
                    }.getType();
                    ResponseBaseEntity<Object> responseBaseEnt = gson.fromJson(result, type);
                    if (responseBaseEnt.isSuccess()) {
                        //解析成功
                        ToastUtil.showToast(SendScanActivityNew.this, "数据上传成功");
                        // A copy is passed so that clearing the live list right after cannot empty
                        // what the database update received.
                        List<PdaScanData> mPdaScanDataList = new ArrayList<>();
                        mPdaScanDataList.addAll(mPdaScanList);
                        PdaScanDataDB.updateUploadStateByScanBill(mPdaScanDataList);
                        // After a successful upload the chosen station is also reset, so the next
                        // batch needs a new station choice.
                        clearCache();
                        refreshRecyclerView();
                    } else {
                        //解析报错
                        String errorMessage;
                        errorMessage = responseBaseEnt.getMsg();
                        if (null == errorMessage || errorMessage.length() == 0) {
                            errorMessage = result;
                        }
                        soundToastError(errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("SendScanActivity  提交返回，数据解析失败:%s", e.toString()));
                    soundToastError("提交数据解析异常，请联系管理员");
                } finally {
                    hideProgressDialog();
                    // Scanning is re-enabled on every response path; on error the list is kept so
                    // the user can submit again.
                    isScan = true;
                }
            }
        });
    }

    //清除缓存
    private void clearCache() {
        // Resets only the in-memory state and the labels; database rows are left alone, and
        // callers invalidate or mark them first.
        mPdaScanList.clear();
        mPdaScanNumSet.clear();
        mWaybillNoTv.setText("");
        mPdaSite = null;
        mNextStationTv.setText("");
    }

    private void finishActivity() {
        // Leaving with unsubmitted rows asks first with request code 0; confirming invalidates
        // those rows in dialogOnclick.
        if (mPdaScanList.size() > 0) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("已存在扫描数据，退出会清空原有扫描数据", "确定", "取消",
                    SendScanActivityNew.this, 0);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void startRevocation() {
        if (mPdaScanList.size() == 0) {
            ToastUtil.showToast(this, "暂无扫描运单信息");
            return;
        }
        Intent intent = new Intent(SendScanActivityNew.this, RevocationScanActivity.class);
        intent.putExtra("scanType", 1200);
        startActivityForResult(intent, REVOCATION_REQUEST);
    }

    private void startNextStation() {
        Intent intent = new Intent(this, StationAllChooseActivity.class);
        // Centre users choose from StationAllChooseActivity and others from StationChooseActivity;
        // either result comes back under STATION_REQUEST.
        if (!isCenter) {
            intent = new Intent(this, StationChooseActivity.class);
        }
        intent.putExtra("stationType", 0);
        startActivityForResult(intent, STATION_REQUEST);
    }

    private void startScanRecord() {
        Intent intent = new Intent(this, ScanRecordActivity.class);
        intent.putExtra("scanType", 1200);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, so backing out of the station picker keeps the
        // station chosen before.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REVOCATION_REQUEST) {
            // 撤销运单

        } else if (requestCode == STATION_REQUEST) {
            // The picker returns the station as a Serializable "pdaSite" extra; without it
            // mPdaSite stays unchanged.
            if (data.hasExtra("pdaSite")) {
                mPdaSite = (PdaSite) data.getSerializableExtra("pdaSite");
                mNextStationTv.setText(mPdaSite.getOrgName());
            }
        }
    }

    //查询扫描托盘
    private void queryTrayWaybillInfo(String finalScanNum, String scanResult) {
        // Looks the tray up with next-organisation calculation turned off and accepts it only if
        // it exists, is neither disabled nor scrapped, and has no bound waybills. A tray that
        // passes is then recorded through the material query under its tray number.
        String jsonData = "";
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq req = new QueryTrayInfoReq();
            req.setTrayNo(finalScanNum);
            req.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            req.setOrgCode(mOrgCode);
            req.setOrgName(mOrgName);
            jsonData = JsonUtils.toJson(req);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("SendScanActivityNew 获取子单是否在其他托盘中异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        //执行OkHttp
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo,
                jsonData, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessExc) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(businessExc.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            // The progress dialog is hidden first because queryMaterialInfo,
                            // called below on success, shows its own.
                            hideProgressDialog();
                            Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();
                            //获取json数据
                            Type type = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                            }.getType();
                            ResponseBaseEntity<TrayInfoModel> responseBaseEnt = gson.fromJson(result, type);
                            if (responseBaseEnt.isSuccess()) {
                                //获取返回对象
                                TrayInfoModel data = responseBaseEnt.getResult();
                                // Checks run in order: missing tray, disabled, scrapped, then
                                // bound waybills. The first that fails shows its message and
                                // re-enables scanning.
                                if (data == null || TextUtils.isEmpty(data.getTrayNo())) {
                                    isScan = true;
                                    String errorMessage = String.format("%s托盘暂未查询到相应的托盘信息", finalScanNum);
                                    soundToastError(errorMessage);
                                    return;
                                }
                                if (data != null && TrayStateEnum.DISABLE.getValue() == data.getState()) {
                                    isScan = true;
                                    String errorMessage = String.format("%s托盘已停用", finalScanNum);
                                    soundToastError(errorMessage);
                                    return;
                                }
                                if (data != null && TrayStateEnum.SCRAPPING.getValue() == data.getState()) {
                                    isScan = true;
                                    String errorMessage = String.format("%s托盘已报废不可使用", finalScanNum);
                                    soundToastError(errorMessage);
                                    return;
                                }
                                List<TrayWaybillInfo> waybillInfoList = data.getWaybillNos();
                                if (waybillInfoList != null && !waybillInfoList.isEmpty()) {
                                    isScan = true;
                                    String errorMessage = String.format("%s托盘有绑定子单，请先拆托后再发件扫描。", finalScanNum);
                                    soundToastError(errorMessage);
                                    return;
                                }
                                // Scanning stays off here, because queryMaterialInfo's finally
                                // block sets isScan once its own request ends.
                                queryMaterialInfo(finalScanNum);
                            } else {
                                //解析报错
                                String errorMessage;
                                errorMessage = responseBaseEnt.getMsg();
                                if (null == errorMessage || errorMessage.length() == 0) {
                                    errorMessage = result;
                                }
                                soundToastError(errorMessage);
                                isScan = true;
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("SendScanActivityNew 单独集托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    //查询物资信息
    private void queryMaterialInfo(String finalScanNum) {
        // Posts the code with the current organisation; any non-null result is saved as a row
        // whose scanNum and scanData are the queried code and whose ewbNo is empty.
        String jsonData = "";
        try {
            showProgressDialog(getString(R.string.query_data_title));
            MaterialsScanReq ewbScan = new MaterialsScanReq();
            ewbScan.setScanData(finalScanNum);
            ewbScan.setCurrentOrgCode(mOrgCode);
            jsonData = JsonUtils.toJson(ewbScan);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("SendScanActivityNew 物资信息查询:%s", e.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        //执行OkHttp
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryMaterialDetails, jsonData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessExc) {
                isScan = true;
                hideProgressDialog();
                soundToastError(businessExc.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    //获取json数据
                    Type type = new TypeToken<ResponseBaseEntity<MaterialSupplies>>() {
                    }.getType();
                    ResponseBaseEntity<MaterialSupplies> responseBaseEnt = gson.fromJson(result, type);
                    if (responseBaseEnt.isSuccess()) {
                        //获取返回对象
                        MaterialSupplies data = responseBaseEnt.getResult();
                        // A successful response with no result counts as an unknown material and
                        // saves nothing.
                        if (data != null) {
                            PdaScanData pdaScanData = new PdaScanData();
                            pdaScanData.setEwbNo("");
                            pdaScanData.setScanNum(finalScanNum);
                            pdaScanData.setScanData(finalScanNum);
                            pdaScanData.setScanType(1200);
                            pdaScanData.setCreateOrgCode(mOrgCode);
                            pdaScanData.setCreateUser(mLoginCode);
                            pdaScanData.setScanTime(SystemClockUtils.getInstance().getServerTime());
                            //数据保存和刷新列表
                            save2RefreshMaterial(pdaScanData);
                            //播放声音
                            soundSucceed();

                        } else {
                            soundToastError(String.format("暂无查询到%s物资信息", finalScanNum));
                        }
                    } else {
                        //解析报错
                        String errorMessage;
                        errorMessage = responseBaseEnt.getMsg();
                        if (null == errorMessage || errorMessage.length() == 0) {
                            errorMessage = result;
                        }
                        soundToastError(errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("SendScanActivityNew 查询托盘信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Re-enables scanning after every response, whether the row was saved,
                    // rejected or failed to parse.
                    isScan = true;
                }
            }
        });
    }


}
