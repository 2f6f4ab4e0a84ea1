/*
 * Runs dispatch scanning. Each scanned or typed bill is checked against the batch limit, the
 * barcode rules and the numbers already scanned, then looked up on the server. A bill that passes
 * is saved to the local database as not yet uploaded and added to the list on screen. mPdaScanData
 * and mScanNumSet hold the pending batch and its numbers, and onResume rebuilds both from the
 * database's non-uploaded scan type 1400 rows. Submitting needs a non-empty batch, a chosen
 * courier and a confirmation, then uploads the whole batch in one request. The inherited isScan
 * flag is false while a check or request runs and set true again when it finishes.
 */
package com.valretro.pdaunity.activity.disapatch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.ScanWaybillRecyclerAdapter;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelActivity;
import com.valretro.pdaunity.activity.revocation.RevocationScanActivity;
import com.valretro.pdaunity.activity.scanRecord.ScanRecordActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.model.scan.PdaScanUploadData;
import com.valretro.pdaunity.model.scan.PdaScanWaybillData;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 派件扫描
 */
public class DispatchScanActivity extends BaseActivity implements View.OnClickListener {

    private EditText mScanWaybillEt;
    private TextView mUserTv;
    private Button mConfirmBtn;
    private TextView mScanNumTv;
    private RecyclerView mReceivingScanListView;

    /**
     * The first two codes tell apart the courier picker and revocation screen results, and
     * SUBMIT_REQUEST marks the submit confirmation dialog; onActivityResult acts only on
     * RECEIVING_REQUESTCODE.
     */
    private final int RECEIVING_REQUESTCODE = 2000;
    private final int REVOCATION_REQUESTCODE = 2001;
    private final int SUBMIT_REQUEST = 2002;
    /**
     * onScan rejects any new bill once the pending batch holds this many records.
     */
    private final int mMaxTotal = 100;//最大可扫描数量

    /**
     * Keys used for duplicate checks: the decrypted number for a son bill, the raw scan otherwise.
     * It is filled and cleared together with mPdaScanData.
     */
    private Set<String> mScanNumSet;
    private List<PdaScanData> mPdaScanData;//扫描数据

    /**
     * Set from the courier picker result. Submitting is refused while it is null, and it is
     * cleared after a successful upload.
     */
    private PdaEmployee mPdaEmployee;//派件员
    private ScanWaybillRecyclerAdapter mRecyclerAdapter;


    @Override
    protected int contentViewId() {
        return R.layout.activity_dispatch_scan;
    }

    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam() {
        mScanNumSet = new HashSet<>();
        mPdaScanData = new ArrayList<>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.operating_query), getResources().getString(R.string.scan_dispatch));
        mScanWaybillEt = findViewById(R.id.activity_dispatch_scan_waybill_no_et);
        mUserTv = findViewById(R.id.activity_dispatch_scan_query_user_tv);
        mScanNumTv = findViewById(R.id.activity_dispatch_scan_show_num_tv);
        mReceivingScanListView = findViewById(R.id.activity_dispatch_scan_list_view);
        mConfirmBtn = findViewById(R.id.activity_dispatch_scan_query_btn);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_dispatch_scan_revocation_btn).setOnClickListener(this);
        findViewById(R.id.activity_dispatch_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_dispatch_scan_query_user_btn).setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }


    @Override
    protected void onScan(String scanData) {
        super.onScan(scanData);
        isScan = false;
        // Checks run cheapest first: batch size, barcode rules, then local duplicates. Only a scan
        // passing all of them costs a server request.
        if (mPdaScanData.size() >= mMaxTotal) {
            isScan = true;
            soundToastError(String.format("现已扫描%d条数据，请先提交", mMaxTotal));
            return;
        }

        // A non-null result is the error message to show; null means the barcode passed.
        String checkMsg = checkScanBill(scanData);
        if (checkMsg != null) {
            soundToastError(checkMsg);
            isScan = true;
            return;
        }

        // For a son bill, the key stored and sent to the server is the decrypted number, not the
        // raw scan text.
        boolean isSonBill = RegexTool.isSonBill(scanData, this);
        String scanNum;
        if (isSonBill) {
            scanNum = VerifyBarCodeUtils.getScanNoDecrypt(scanData);
        } else {
            scanNum = scanData;
        }

        if (mScanNumSet.contains(scanNum)) {
            soundToastError("此单已扫描，不可重复扫描");
            isScan = true;
            return;
        }

        // A son bill is refused if its master waybill is already in the batch. When the decrypted
        // number equals the derived master number, it is the same bill and is left to the
        // duplicate check above.
        if (isSonBill) {
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(scanNum);
            if (!scanNum.equals(waybillNo) && mScanNumSet.contains(waybillNo)) {
                soundToastError("此子单的主单已扫描，不可重复扫描");
                isScan = true;
                return;
            }
        }

        // The server lookup finishes the checks; isScan stays false until its callback sets it
        // back.
        queryWayBill(scanNum, scanData);
    }

    /**
     * 请求服务器判断是否需要展示界面显示
     *
     * @param billNum  查询的运单号，可能是母单也可能是子单号
     * @param scanData 扫描编码
     */
    private void queryWayBill(final String billNum, final String scanData) {
        String requestJson;
        try {
            showProgressDialog("数据请求");
            JSONObject mJsonObject = new JSONObject();
            // The request body has two fields: ewbNo, the key being checked, and currentOrgCode,
            // this site's code.
            mJsonObject.put("ewbNo", billNum);
            mJsonObject.put("currentOrgCode", mOrgCode);
            requestJson = mJsonObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("DispatchScanActivity 获取运单信息 数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchScanWaybill, requestJson, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                DispatchScanActivity.this.soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PdaScanData> receiveScanData = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<PdaScanData>>() {
                            }.getType());
                    if (!receiveScanData.isSuccess()) {
                        String msg = receiveScanData.getMsg();
                        // If the server sends an empty or null message, the raw response text is
                        // shown instead.
                        String erroMsg = msg == null || msg.length() == 0 ? response : msg;
                        soundToastError(erroMsg);
                        return;
                    }

                    PdaScanData pdaScanData = receiveScanData.getResult();
                    String ewbNo = pdaScanData.getEwbNo();

                    // The server returns the master waybill number. If that differs from the
                    // scanned number and the master is already in the batch, the son bill is
                    // refused; the local check can miss this when the scan is not recognised as a
                    // son bill.
                    if (!billNum.equals(ewbNo) && mScanNumSet.contains(ewbNo)) {
                        soundToastError("此子单的主单已扫描，不可重复扫描");
                        return;
                    }

                    //网点判断
                    String dispatchOrgCode = pdaScanData.getDispatchOrgCode();
                    // A different destination site only shows a warning; the scan is still
                    // accepted.
                    if (!dispatchOrgCode.equalsIgnoreCase(mOrgCode)) {
                        ToastUtil.showLongToastOnCenter(DispatchScanActivity.this, ewbNo + "运单号目的网点为" + pdaScanData.getDispatchOrgName() + "网点，请确认是否进行派件操作");
                    }

                    //uploadFlag-0
                    mScanNumSet.add(billNum);
                    // Accepted records start with upload flag 0 and carry the scanned key, the raw
                    // scan, scan type 1400, this site, the operator and the server time.
                    pdaScanData.setUploadPicFlag(0);
                    pdaScanData.setScanNum(billNum);
                    pdaScanData.setScanData(scanData);
                    // Scan type 1400 is also passed to the revocation and record screens and used
                    // by onResume's database query, so all these must agree.
                    pdaScanData.setScanType(1400);
                    pdaScanData.setCreateOrgCode(mOrgCode);
                    pdaScanData.setCreateUser(mLoginCode);//添加员工
                    pdaScanData.setScanTime(SystemClockUtils.getInstance().getServerTime());

                    // Saving here lets onResume rebuild the batch after the screen is left.
                    PdaScanDataDB.insertScanData(pdaScanData);//插入数据库

                    mScanWaybillEt.setText(billNum);
                    mPdaScanData.add(pdaScanData);

                    // Return bills, matched by number pattern or by product type, play the success
                    // sound; others play a tone chosen by temperature range.
                    if (RegexTool.isBackBill(billNum, DispatchScanActivity.this) || ProductType.PRODUCT_TYPE_RETURN.getCode().equals(pdaScanData.getProductTypeCode())) {
                        //退货件使用
                        soundSucceed();
                    } else {
                        soundToneByProduct(pdaScanData.getTemperatureRangeCode());
                    }

                    refreshShowList();
                } catch (Exception e) {
                    Log.e(String.format("ReceivingScanActivity 扫描条码 数据解析失败:%s", e.toString()));
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 刷新显示列表
     */
    private void refreshShowList() {
        mRecyclerAdapter.setRefreshDataList(mPdaScanData);
        int scanNum = mPdaScanData.size();
        mScanNumTv.setText(String.valueOf(scanNum));
        if (scanNum > 0) {
            // Scrolls to the newest record; with 3 records it scrolls to position 2.
            mReceivingScanListView.scrollToPosition(scanNum - 1);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mReceivingScanListView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, OrientationHelper.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mReceivingScanListView.addItemDecoration(dividerItemDecoration);
        mRecyclerAdapter = new ScanWaybillRecyclerAdapter();
        mReceivingScanListView.setAdapter(mRecyclerAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_back_iv:
                this.finish();
                break;
            case R.id.top_right_tv://扫描记录
                startScanRecord();
                break;
            case R.id.activity_dispatch_scan_query_user_btn:
                startOperatingPersonnel();
                break;
            case R.id.activity_dispatch_scan_revocation_btn:
                startRevocationScan();
                break;
            // Typed input runs through the same onScan path as a hardware scan.
            case R.id.activity_dispatch_scan_query_btn:

                String waybillNo = mScanWaybillEt.getText().toString();
                if (!waybillNo.isEmpty()) {
                    onScan(mScanWaybillEt.getText().toString());
                } else {
                    ToastUtil.showLongToastOnCenter(DispatchScanActivity.this, "请输入运单号或者子单号");
                }
                break;
            case R.id.activity_dispatch_scan_submit_btn:
                // isScan stays false while the confirmation dialog is open. dialogCancel sets it
                // back, and dialogOnclick starts the upload.
                isScan = false;
                if (mPdaScanData.size() == 0) {
                    soundToastError("暂无派件扫描信息上传");
                    isScan = true;
                    return;
                }
                if (mPdaEmployee == null) {
                    soundToastError("请选择派件员");
                    isScan = true;
                    return;
                }

                CustomDialog.showDialogDiyTwoMessage("是否确定提交扫描数据", getString(R.string.confirm),
                        getString(R.string.cancel), this, SUBMIT_REQUEST);
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogCancel(int dialogCode) {
        super.dialogCancel(dialogCode);
        if (dialogCode == SUBMIT_REQUEST) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int dialogCode) {
        if (dialogCode == SUBMIT_REQUEST) {
            checkUpload();
        }
    }

    private void checkUpload() {
        isScan = false;
        String pdaScanUploadJson;

        try {
            showProgressDialog("派件扫描数据上传");
            PdaScanUploadData uploadData = new PdaScanUploadData();
            uploadData.setScanOperatorName(mLoginName);
            uploadData.setScanOperatorNo(mLoginCode);
            uploadData.setCurrentOrgCode(mOrgCode);
            uploadData.setCurrentOrgName(mOrgName);
            uploadData.setScanEquipment(mMobileSN);
            // mPdaEmployee is non-null here because submit is refused without a courier before the
            // dialog opens.
            uploadData.setDispatchEmpMobile(mPdaEmployee.getLoginMobile());
            uploadData.setDispatchEmpName(mPdaEmployee.getName());

            List<PdaScanWaybillData> list = new ArrayList<>();
            // Each record becomes one waybill entry. ewbNo is the scanned key, which may be a son
            // bill number, and the prior site comes from the server lookup.
            for (PdaScanData pdaScanData : mPdaScanData) {
                PdaScanWaybillData waybillData = new PdaScanWaybillData();
                waybillData.setEwbNo(pdaScanData.getScanNum());
                waybillData.setPriorOrgCode(pdaScanData.getOrgCode());
                waybillData.setPriorOrgName(pdaScanData.getOrgName());
                waybillData.setScanTime(pdaScanData.getScanTime());
                waybillData.setScanData(pdaScanData.getScanData());

                list.add(waybillData);
            }

            uploadData.setEwbNoList(list);
            pdaScanUploadJson = JsonUtils.toJson(uploadData);
        } catch (Exception e) {
            Log.e("DispatchScanActivity 数据提交:" + e.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadDispatchScanWaybill, pdaScanUploadJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                DispatchScanActivity.this.soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Object> uploadReturnData = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<Object>>() {
                            }.getType());
                    if (!uploadReturnData.isSuccess()) {
                        String msg = uploadReturnData.getMsg();
                        String errorMsg = msg == null || msg.length() == 0 ? response : msg;
                        DispatchScanActivity.this.soundToastError(errorMsg);
                        isScan = true;
                        return;
                    }

                    // Marking the rows uploaded keeps onResume from loading them again. Only after
                    // that are the in-memory batch, input, courier label and courier cleared.
                    PdaScanDataDB.updateUploadStateByScanBill(mPdaScanData);
                    clearRest();
                    refreshRecyclerView();
                    soundToastSucceed("数据上传成功");
                } catch (Exception e) {
                    Log.e(String.format("DispatchScanActivity  提交返回，数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });

    }

    /**
     * Unlike refreshShowList, this does not scroll, since it is used after the batch is cleared or
     * reloaded.
     */
    private void refreshRecyclerView() {
        mRecyclerAdapter.setRefreshDataList(mPdaScanData);
        int scanNum = mPdaScanData.size();
        mScanNumTv.setText(String.valueOf(scanNum));
    }

    private void clearRest() {
        mPdaScanData.clear();
        mScanNumSet.clear();

        mScanWaybillEt.setText("");
        mUserTv.setText("");

        mPdaEmployee = null;
    }

    private void startRevocationScan() {
        // Revocation opens only when there is a pending batch. When this screen resumes
        // afterwards, the batch is rebuilt from the database in any case.
        if (mPdaScanData.size() == 0) {
            soundToastError("暂无扫描数据，无需撤销操作");
            return;
        }
        Intent intent = new Intent(this, RevocationScanActivity.class);
        intent.putExtra("scanType", 1400);
        startActivityForResult(intent, REVOCATION_REQUESTCODE);
    }

    private void startOperatingPersonnel() {
        Intent intent = new Intent(this, OperatingPersonnelActivity.class);
        // The picker's result comes back to onActivityResult under the extra key employee.
        intent.putExtra("JobType", 2);
        startActivityForResult(intent, RECEIVING_REQUESTCODE);
    }

    private void startScanRecord() {
        Intent intent = new Intent(this, ScanRecordActivity.class);
        intent.putExtra("scanType", 1400);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database is the source of the pending batch: both lists are rebuilt from the
        // non-uploaded type 1400 rows each time the screen resumes, which also covers returning
        // from other screens.
        List<PdaScanData> scanList = PdaScanDataDB.queryNoUpload(String.valueOf(1400));
        mPdaScanData.clear();
        mScanNumSet.clear();
        mPdaScanData.addAll(scanList);
        for (PdaScanData temp : mPdaScanData) {
            mScanNumSet.add(temp.getScanNum());
        }
        refreshRecyclerView();
        if (mPdaScanData.size() > 0) {
            int size = mPdaScanData.size();
            PdaScanData item = mPdaScanData.get(size - 1);
            String orgCode = item.getOrgCode();
            String orgName = item.getOrgName();
        }
        mScanWaybillEt.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the courier already chosen is kept.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == RECEIVING_REQUESTCODE) {
            PdaEmployee employee = (PdaEmployee) data.getSerializableExtra("employee");
            // A missing employee extra clears mPdaEmployee but leaves the old name on the label.
            mPdaEmployee = employee;
            if (employee != null) {
                mUserTv.setText(employee.getName());
            }
        }
    }
}
