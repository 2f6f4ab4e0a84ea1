/*
 * Runs a dispatch ("send") scan screen: each scanned or typed bill number is checked locally,
 * looked up on the server, compared with the chosen next station, then added to an in-memory list
 * and stored in the local scan database. The list and the set of scan numbers must stay in step,
 * because the set is what rejects duplicates. onResume rebuilds both from the not-yet-uploaded
 * records of scan type 1200, and submitting uploads the whole list, marks those records uploaded
 * and clears the screen. The isScan flag is cleared while a scan, upload or dialog is pending and
 * set back when it finishes.
 */
package com.valretro.pdaunity.activity.send;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.ScanWaybillRecyclerAdapter;
import com.valretro.pdaunity.activity.revocation.RevocationScanActivity;
import com.valretro.pdaunity.activity.scanRecord.ScanRecordActivity;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.db.dbhelper.PdaSiteDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.model.scan.PdaScanUploadData;
import com.valretro.pdaunity.model.scan.PdaScanWaybillData;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SendScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mPdaScanList holds the records shown and uploaded; mPdaScanNumSet holds their scan numbers
     * and is used only for duplicate checks. mPdaSite is the next station, and no scan is accepted
     * while it is null.
     */
    private TextView mNextStationTv, mScanNumTv;
    private EditText mWaybillNoEt;
    private RecyclerView mScanListView;
    private List<PdaScanData> mPdaScanList = null;
    private Set<String> mPdaScanNumSet = null;
    private ScanWaybillRecyclerAdapter mRecyclerAdapter;
    private PdaSite mPdaSite;
    /**
     * REVOCATION_REQUEST and STATION_REQUEST are request codes for startActivityForResult.
     * INTERCEPT is passed as a dialog type, so its confirm and cancel go through the one-argument
     * dialog callbacks.
     */
    private int REVOCATION_REQUEST = 2000, STATION_REQUEST = 2001, INTERCEPT = 2002;

    @Override
    protected int contentViewId() {
        return R.layout.activity_send_scan;
    }

    @Override
    protected void afterView() {
        // initParam must run before anything uses the list or set, and initView must run before
        // listeners and the adapter are attached to the views it looks up.
        initParam();
        initView();
        innitViewListener();
        initRecyclerView();
    }

    private void initParam() {
        mPdaScanList = new ArrayList<>();
        mPdaScanNumSet = new HashSet<>();
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.operating_query), getResources().getString(R.string.scan_send));
        mNextStationTv = findViewById(R.id.activity_send_scan_query_next_station_tv);
        mWaybillNoEt = findViewById(R.id.activity_send_scan_waybill_no_et);
        mScanNumTv = findViewById(R.id.activity_send_scan_show_num_tv);
        mScanListView = findViewById(R.id.activity_send_scan_list_view);
    }

    private void innitViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_send_scan_query_next_station_btn).setOnClickListener(this);
        findViewById(R.id.activity_send_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_send_scan_waybill_no_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_send_scan_revocation_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager mScanWaybillLayoutManage = new LinearLayoutManager(this);
        mScanWaybillLayoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        mScanListView.setLayoutManager(mScanWaybillLayoutManage);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanListView.addItemDecoration(mDividerItemDecoration);
        mRecyclerAdapter = new ScanWaybillRecyclerAdapter();
        mScanListView.setAdapter(mRecyclerAdapter);
    }

    /**
     * The counter label always shows the current list size, so it must be refreshed after every
     * add, clear or reload.
     */
    private void refreshRecyclerView() {
        mRecyclerAdapter.setRefreshDataList(mPdaScanList);
        int scanNum = mPdaScanList.size();
        mScanNumTv.setText(String.valueOf(scanNum));
    }

    /**
     * The manual query button feeds the typed text through this same method, so typed and scanned
     * numbers follow one path.
     */
    @Override
    protected void onScan(String code) {
        super.onScan(code);
        checkQueryWaybill(code);
    }

    /**
     * Validates a code before any network call, rejecting it with a sound and toast when no next
     * station is set, when checkScanBill returns a message, or when it is a duplicate. Each early
     * return sets isScan back to true.
     */
    private void checkQueryWaybill(String code) {
        isScan = false;
        hideInputWindow(mWaybillNoEt);
        if (mPdaSite == null) {
            soundToastError("请选择下一站信息");
            isScan = true;
            return;
        }
        String billExceptMsg = checkScanBill(code);
        if (billExceptMsg != null) {
            soundToastError(billExceptMsg);
            isScan = true;
            return;
        }
        String scanNum, billNum;
        // For a son-bill barcode, the raw code is kept as the scan data and the decrypted value
        // becomes the bill number. Otherwise, the code itself is the bill number and the scan data
        // is null.
        if (RegexTool.isSonBill(code, this)) {
            String accountNo = VerifyBarCodeUtils.getScanNoDecrypt(code);
            scanNum = code;
            billNum = accountNo;
        } else {
            scanNum = null;
            billNum = code;
        }
        // Duplicates are checked on the bill number, which is the value save2Refresh adds to the
        // set.
        if (mPdaScanNumSet.contains(billNum)) {
            soundToastError("此单已扫描，不可重复扫描");
            isScan = true;
            return;
        }
        // If the bill number is itself a son bill, it is also rejected when its main waybill
        // number from getWaybillNo is already in the set.
        if (RegexTool.isSonBill(billNum, this)) {
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(billNum);
            if (mPdaScanNumSet.contains(waybillNo)) {
                soundToastError("此子单的主单已扫描，不可重复扫描");
                isScan = true;
                return;
            }
        }
        queryWaybill(billNum, scanNum);
    }

    /**
     * Posts the bill number with the current and next organisation to look up the waybill. If
     * building the JSON fails, it logs the error, hides the progress dialog and re-enables
     * scanning without sending anything.
     */
    private void queryWaybill(final String billNum, final String scanNum) {
        String jsonParam;
        try {
            showProgressDialog("数据请求");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ewbNo", billNum);
            jsonObject.put("currentOrgCode", mOrgCode);
            jsonObject.put("nextOrgCode", mPdaSite.getOrgCode());
            jsonObject.put("nextOrgName", mPdaSite.getOrgName());
            jsonParam = jsonObject.toString();
        } catch (Exception e) {
            Log.e(String.format("SendScanActivity 获取运单信息 数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getSendScanWaybill, jsonParam, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                soundToastError(exception.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String json) {
                try {
                    // The date format lets Gson parse date fields in responses written as, for
                    // example, 2000-01-31 08:05.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PdaScanData> entity = gson.fromJson(json, new TypeToken<ResponseBaseEntity<PdaScanData>>() {
                    }.getType());
                    if (entity.isSuccess()) {
                        PdaScanData pdaScanData = entity.getResult();
                        String safeEwbNo = pdaScanData.getEwbNo();
                        // The server may return a different number from the one sent. For example,
                        // if "A" is sent and "B" comes back while B is already in the set, the
                        // scan is rejected. If "A" comes back, the scan goes ahead even when A is
                        // in the set.
                        if (billNum.equals(safeEwbNo) || !mPdaScanNumSet.contains(safeEwbNo)) {
                            // Stamps the server record with the local bill number, the raw scan
                            // data, scan type 1200, the organisation, the user and the server
                            // clock time before the route check.
                            pdaScanData.setScanNum(billNum);
                            pdaScanData.setScanData(scanNum);
                            pdaScanData.setScanType(1200);
                            pdaScanData.setCreateOrgCode(mOrgCode);
                            pdaScanData.setCreateUser(mLoginCode);
                            pdaScanData.setScanTime(SystemClockUtils.getInstance().getServerTime());
                            // Back bills play the plain success sound. Other bills play a tone
                            // chosen by the record's temperature range code.
                            if (RegexTool.isBackBill(billNum, SendScanActivity.this)) {
                                soundSucceed();
                            } else {
                                soundToneByProduct(pdaScanData.getTemperatureRangeCode());
                            }
                            // isScan is not reset here, because checkRouteNextStation either
                            // resets it itself or defers it to the dialog callbacks.
                            checkRouteNextStation(pdaScanData);
                        } else {
                            soundToastError("当前子单的主单已存在列表中，不可重复扫描");
                            isScan = true;
                        }
                    } else {
                        String errMsg = entity.getMsg();
                        // When the failure message contains either of the two listed keywords, an
                        // information dialog of type INTERCEPT is shown instead of a toast.
                        // Scanning resumes only when that dialog is answered.
                        if (!TextUtils.isEmpty(errMsg) && (errMsg.contains("退货申请") || errMsg.contains("拦截"))) {
                            CustomDialog.showDialogDiyMessage(errMsg, getString(R.string.rational_btn), SendScanActivity.this, INTERCEPT);
                        } else {
                            // Falls back to the raw response text so that an empty server message
                            // still gives the user something to read.
                            if (errMsg == null || errMsg.length() == 0) {
                                errMsg = json;
                            }
                            soundToastError(errMsg);
                            isScan = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("SendScanActivity  获取运单信息，数据解析失败:%s", e.toString()));
                    soundToastError("查询数据解析异常，请联系管理员");
                    isScan = true;
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    private void checkTemperature(PdaScanData scanData) {
        int listSize = mPdaScanList.size();
        PdaScanData checkData = mPdaScanList.get(listSize - 1);
    }

    private boolean isExit(String billNum) {
        for (PdaScanData scanData : mPdaScanList) {
            if (scanData.getEwbNo().equals(billNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the route's planned next station with the station the user chose. On a match, the
     * record is saved at once. On a mismatch, a confirm dialog of type 10 carries the record, and
     * dialogOnclick saves it only if the user confirms.
     */
    private void checkRouteNextStation(PdaScanData scanData) {
        String nextOrgCode = mPdaSite.getOrgCode();
        String nextOrgName = mPdaSite.getOrgName();
        String routeNextOrgCode = scanData.getRouteNextOrgCode();
        // A record with no planned next station is given the chosen one, so the comparison below
        // always matches and the record is saved directly.
        if (routeNextOrgCode == null || routeNextOrgCode.length() == 0) {
            scanData.setRouteNextOrgCode(nextOrgCode);
            scanData.setRouteNextOrgName(nextOrgName);
        }
        if (!nextOrgCode.equals(scanData.getRouteNextOrgCode())) {
            String msg = String.format("当前单号应发下一站:\" %s \"与选择下一站: \"%s\" 不一致，是否强制做发件扫描",
                    scanData.getRouteNextOrgName(), mPdaSite.getOrgName());
            CustomDialog.showDialogDiyTwoMessage(msg, "确定", "取消", this, 10, scanData);
        } else {
            save2Refresh(scanData);
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int type, Object o) {
        isScan = true;
        if (type == 10) {
            PdaScanData pdaScanData = (PdaScanData) o;
            mPdaScanNumSet.remove(pdaScanData.getScanNum());
        }
    }

    @Override
    public void dialogCancel(int type) {
        isScan = true;
    }

    @Override
    public void dialogOnclick(int type, Object o) {
        if (type == 10) {
            PdaScanData pdaScanData = (PdaScanData) o;
            save2Refresh(pdaScanData);
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int type) {
        isScan = true;
        if (type == 0) {
            PdaScanDataDB.invalidByScanBill(mPdaScanList);
            finish();
        } else if (type == 1) {
            PdaScanDataDB.invalidByScanBill(mPdaScanList);
            clearCache();
            refreshRecyclerView();
            startNextStation();
        }
    }

    /**
     * Stamps the record with the chosen station before storing it, so checkUpload can send each
     * record's own next station and onResume can restore the station from the last record. The
     * list, the set and the database are updated together.
     */
    private void save2Refresh(PdaScanData pdaScanData) {
        pdaScanData.setOrgCode(mPdaSite.getOrgCode());
        pdaScanData.setOrgName(mPdaSite.getOrgName());
        mPdaScanList.add(pdaScanData);
        mPdaScanNumSet.add(pdaScanData.getScanNum());
        PdaScanDataDB.insertScanData(pdaScanData);
        // The edit text shows the last saved scan number.
        mWaybillNoEt.setText(pdaScanData.getScanNum());
        refreshRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<PdaScanData> pdaScanDataList = PdaScanDataDB.queryNoUpload(String.valueOf(1200));
        mPdaScanList.clear();
        mPdaScanNumSet.clear();
        mPdaScanList.addAll(pdaScanDataList);
        for (PdaScanData dbData : mPdaScanList) {
            mPdaScanNumSet.add(dbData.getScanNum());
        }
        refreshRecyclerView();
        if (mPdaScanList.size() > 0) {
            int size = mPdaScanList.size();
            // Android calls onActivityResult before onResume, so a station just picked in the
            // chooser is replaced here by the last stored record's station whenever stored records
            // remain.
            mPdaSite = PdaSiteDB.queryBySiteOrgCode(mPdaScanList.get(size - 1).getOrgCode());
            if (mPdaSite != null) {
                mNextStationTv.setText(mPdaSite.getOrgName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Changing the next station while scans exist needs confirmation (dialog type 1),
            // because confirming discards them.
            case R.id.activity_send_scan_query_next_station_btn:
                if (mPdaScanList.size() == 0) {
                    startNextStation();
                } else {
                    isScan = false;
                    CustomDialog.showDialogDiyTwoMessage("现有扫描数据，更换下一站，则会清空本次扫描记录", "确定", "取消", this, 1);
                }
                break;
            case R.id.activity_send_scan_revocation_btn:
                if (mPdaScanList.size() == 0) {
                    ToastUtil.showToast(this, "暂无扫描数据，无撤销运单信息");
                    return;
                }
                startRevocation();
                break;
            case R.id.activity_send_scan_submit_btn:
                checkUpload();
                break;
            case R.id.activity_send_scan_waybill_no_query_btn:
                onScan(mWaybillNoEt.getText().toString());
                break;
            case R.id.top_back_iv:
                finishActivity();
                break;
            case R.id.top_right_tv:
                startScanRecord();
                break;
        }
    }

    /**
     * Uploads every listed record in one request, with the operator name and number, the device
     * manufacturer and the current organisation read from shared preferences and the base class.
     * Does nothing but show a toast when the list is empty.
     */
    private void checkUpload() {
        if (mPdaScanList.size() == 0) {
            ToastUtil.showToast(this, "暂无扫描数据");
            return;
        }
        isScan = false;
        String jsonParam;
        try {
            showProgressDialog("发件扫描数据上传");
            PdaScanUploadData scanUploadData = new PdaScanUploadData();
            String scanOperatorName = SharedPreUtils.getString(SendScanActivity.this, "employee_name", "");
            String scanOperatorNo = SharedPreUtils.getString(SendScanActivity.this, "employee_no", "");
            scanUploadData.setScanOperatorName(scanOperatorName);
            scanUploadData.setScanOperatorNo(scanOperatorNo);
            scanUploadData.setCurrentOrgCode(mOrgCode);
            scanUploadData.setCurrentOrgName(mOrgName);
            String scanEquipment = SharedPreUtils.getString(SendScanActivity.this, "manufacturer", "");
            scanUploadData.setScanEquipment(scanEquipment);
            List<PdaScanWaybillData> pdaScanWaybillDataList = new ArrayList<>();
            for (PdaScanData scanData : mPdaScanList) {
                PdaScanWaybillData scanWaybillData = new PdaScanWaybillData();
                // The uploaded ewbNo is the record's scan number, meaning the bill number set in
                // queryWaybill, and not the number the server returned.
                scanWaybillData.setEwbNo(scanData.getScanNum());
                scanWaybillData.setNextOrgCode(scanData.getOrgCode());
                scanWaybillData.setNextOrgName(scanData.getOrgName());
                scanWaybillData.setScanTime(scanData.getScanTime());
                scanWaybillData.setScanData(scanData.getScanData());
                pdaScanWaybillDataList.add(scanWaybillData);
            }
            scanUploadData.setEwbNoList(pdaScanWaybillDataList);
            jsonParam = JsonUtils.toJson(scanUploadData);
        } catch (Exception e) {
            Log.e("SendScanActivity " + "数据提交:" + e.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadSendScanWaybill, jsonParam, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String json) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> entity = gson.fromJson(json, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // On success, the uploaded records are marked uploaded in the database before
                    // the in-memory list is cleared, so onResume will not reload them.
                    if (entity.isSuccess()) {
                        ToastUtil.showToast(SendScanActivity.this, "数据上传成功");
                        List<PdaScanData> scanDataUploadList = new ArrayList<>();
                        scanDataUploadList.addAll(mPdaScanList);
                        PdaScanDataDB.updateUploadStateByScanBill(scanDataUploadList);
                        clearCache();
                        refreshRecyclerView();
                    } else {
                        String errMsg = entity.getMsg();
                        soundToastError(TextUtils.isEmpty(errMsg) ? json : errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("SendScanActivity  提交返回，数据解析失败:%s", e.toString()));
                    soundToastError("提交数据解析异常，请联系管理员");
                } finally {
                    hideProgressDialog();
                    // Scanning is re-enabled in finally, so it resumes after success, a business
                    // error or a parse failure alike.
                    isScan = true;
                }
            }
        });
    }

    /**
     * Clears only the in-memory state and the input. The database records are left to the callers,
     * which mark them uploaded or invalid.
     */
    private void clearCache() {
        mPdaScanList.clear();
        mPdaScanNumSet.clear();
        mWaybillNoEt.setText("");
    }

    /**
     * Leaving with scans present needs confirmation as dialog type 0, which invalidates those
     * records in the database before finishing. The back button uses this same path.
     */
    private void finishActivity() {
        if (mPdaScanList.size() > 0) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("已存在扫描数据，退出会清空原有扫描数据", "确定", "取消", this, 0);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Revocation runs in its own screen for scan type 1200. On return, onResume reloads the list
     * from the database to reflect any changes.
     */
    private void startRevocation() {
        if (mPdaScanList.size() == 0) {
            ToastUtil.showToast(this, "暂无扫描运单信息");
            return;
        }
        Intent revocationIntent = new Intent(this, RevocationScanActivity.class);
        revocationIntent.putExtra("scanType", 1200);
        startActivityForResult(revocationIntent, REVOCATION_REQUEST);
    }

    /**
     * The chosen station comes back through onActivityResult as a serializable extra named
     * "pdaSite".
     */
    private void startNextStation() {
        Intent intent = new Intent(this, StationChooseActivity.class);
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
        // Results that are not RESULT_OK are ignored, so cancelling the chooser keeps the current
        // station.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REVOCATION_REQUEST) {
        } else if (requestCode == STATION_REQUEST) {
            // The extra is checked before use, so a result without a site leaves mPdaSite
            // unchanged.
            if (data.hasExtra("pdaSite")) {
                mPdaSite = (PdaSite) data.getSerializableExtra("pdaSite");
                mNextStationTv.setText(mPdaSite.getOrgName());
            }
        }
    }
}
