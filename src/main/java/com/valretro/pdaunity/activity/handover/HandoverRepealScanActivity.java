/*
 * Lets an operator cancel scans already recorded against a handover sheet passed in from the
 * previous screen. A barcode is either typed and submitted with the query button or delivered
 * through the inherited onScan hook. It is checked against the sub-waybill and return-waybill
 * patterns, decrypted, and looked up in the local handover scan table. Only a record with a
 * non-zero scan status is sent to the server for cancellation. On success the local status becomes
 * 0 and the number is dropped from the shared scan sequence list and appended to the on-screen
 * list.
 */
package com.valretro.pdaunity.activity.handover;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanRecyclerAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaHandoverPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.handover.HandoverInfoModel;
import com.valretro.pdaunity.model.handover.HandoverScanData;
import com.valretro.pdaunity.model.req.HandoverRepealReq;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 交接撤销
 */
public class HandoverRepealScanActivity extends BaseActivity implements View.OnClickListener {
    //上个界面传递过来的交接单信息
    private HandoverInfoModel mHandoverInfo;
    private EditText mScanWaybillEt;
    private TextView mScanNumTv;
    private RecyclerView mRepealScanRecyclerView;
    /**
     * Numbers cancelled successfully during this visit, in order. The adapter holds this same
     * list, so every add must be followed by a notify call. It is created only when the handover
     * extra is present.
     */
    private List<String> mRepealScanList = null;
    private RepealScanRecyclerAdapter mRepealRecyclerAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_handover_repeal_scan;
    }

    @Override
    protected void afterView() {
        // Order matters: initParam creates the list that initView hands to the adapter.
        initParam();
        initView();
        initViewListener();
    }


    /**
     * 获取传递过来的数据
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("handover")) {
            mHandoverInfo = (HandoverInfoModel) intent.getSerializableExtra("handover");
            mRepealScanList = new ArrayList<>();
        } else {
            // Without the extra there is no sheet to look scans up against, so the screen closes.
            soundToastError("未有交接单信息");
            finish();
        }
    }

    /**
     * 需找控件
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getString(R.string.repeal_scan));
        mScanWaybillEt = findViewById(R.id.activity_handover_repeal_scan_waybill_no_et);
        mScanNumTv = findViewById(R.id.activity_handover_repeal_scan_show_num_tv);

        //初始化加载列表
        mRepealScanRecyclerView = findViewById(R.id.activity_handover_repeal_scan_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRepealScanRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        //分隔线为透明色
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRepealScanRecyclerView.addItemDecoration(decoration);
        mRepealRecyclerAdapter = new RepealScanRecyclerAdapter(mRepealScanList);
        mRepealScanRecyclerView.setAdapter(mRepealRecyclerAdapter);
    }


    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_handover_repeal_scan_query_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_handover_repeal_scan_query_btn:
                String scanBarcode = mScanWaybillEt.getText().toString();
                onScan(scanBarcode);
                break;
            case R.id.top_back_iv:
                // When nothing was cancelled, no result is set and the caller receives the default
                // RESULT_CANCELED.
                if (mRepealScanList.size() > 0) { //有撤销的单号时通知上个界面刷新
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onScan(String barcodeStr) {
        super.onScan(barcodeStr);
        // Empty input is rejected before isScan is touched, so the flag keeps its previous value.
        if (TextUtils.isEmpty(barcodeStr)) {
            soundToastError("请扫描符合规则的子单");
            return;
        }

        // isScan is cleared here and set back to true on every path that ends the attempt: both
        // rejection branches below, a request build failure, and both network callbacks.
        isScan = false;
        boolean isScanSonBill = RegexTool.isSonBill(barcodeStr, this);
        boolean isScanParentBill = RegexTool.isBackBill(barcodeStr, this);
        if (isScanSonBill || isScanParentBill) {
            String sonWaybillNo = VerifyBarCodeUtils.getScanNoDecrypt(barcodeStr);
            // A null record means the number was never scanned for this sheet. Status 0 is what a
            // successful cancellation writes back, so scanning the same number a second time lands
            // in the error branch.
            HandoverScanData handoverScanData = PdaHandoverPlanDB.queryHandoverExistScan(mHandoverInfo, sonWaybillNo);
            //查询扫描数据
            if (handoverScanData != null && handoverScanData.getScanStatus() != 0) {
                soundSucceed();
                repealScna(sonWaybillNo);
            } else {
                isScan = true;
                soundToastError("该单号未被扫描或已上传，无法扫描");
            }
        } else {
            isScan = true;
            soundToastError("请扫描符合规则的子单");
        }
    }

    /**
     * Builds the cancellation request, posts it, and on success mirrors the cancellation locally.
     * The progress dialog opened here is hidden on each exit: the build-failure catch, onFailure,
     * and the finally block of onResponse.
     */
    private void repealScna(final String scanNum) {
        String result;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            HandoverRepealReq repealReq = new HandoverRepealReq();
            // Creator and modifier both carry the login name, and the phone field carries the
            // login code. Current and operating organisation are both the logged-in organisation.
            repealReq.setCreator(this.mLoginName);
            repealReq.setModifierBy(this.mLoginName);
            repealReq.setPhone(this.mLoginCode);
            repealReq.setCurrentOrgCode(this.mOrgCode);
            repealReq.setOperateNodeCode(this.mOrgCode);
            // The sheet is identified by its list number, and the last organisation is the sheet's
            // site code.
            repealReq.setSearchStr(mHandoverInfo.getEwbsListNo());
            repealReq.setType("1");
            repealReq.setScanEquipmentNo(this.mMobileSN);
            repealReq.setSubWaybillNo(scanNum);
            repealReq.setLastOrgCode(mHandoverInfo.getSiteCode());
            result = JsonUtils.toJson(repealReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e("HandoverRepealScanActivity 撤销扫描数据异常：" + ExceptionMessageUtils.errorTrackSpace(e));
            soundToastError("请求数据异常，请核对数据格式");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.repealHandoverScanData, result, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                isScan = true;
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String ztoResult) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type typeOfT = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> res = gson.fromJson(ztoResult, typeOfT);
                    // Three updates keep local state in line with the server. The stored status
                    // drops to 0 so the number cannot be cancelled again, and the shared sequence
                    // list forgets it. The visible list and counter grow by one, so after two
                    // successful cancellations the counter reads 2.
                    if (res.isSuccess()) {
                        PdaHandoverPlanDB.updateHandoverScanDataStatus(mHandoverInfo, scanNum, 0);
                        BusinessArrayList.mHandoverScanSequenceList.remove(scanNum);
                        //更新列表
                        mRepealScanList.add(scanNum);
                        mRepealRecyclerAdapter.notifyDataSetChanged();
                        mScanNumTv.setText(String.format("%d", mRepealScanList.size()));
                    } else {
                        String errorStr = res.getMsg();
                        // A missing or empty message falls back to the raw response body.
                        if (errorStr == null || errorStr.length() == 0) {
                            errorStr = ztoResult;
                        }
                        soundToastError(errorStr);
                    }
                } catch (Exception e) {
                    // Any parse failure is reported as a generic retry message, and local data is
                    // left unchanged.
                    String errorMsg = ExceptionMessageUtils.errorTrackSpace(e);
                    Log.e(String.format("HandoverRepealScanActivity 撤销扫描数据，返回数据解析失败:%s", errorMsg));
                    soundToastError("数据解析异常，请重试");
                } finally {
                    //状态置于闲置
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }
}
