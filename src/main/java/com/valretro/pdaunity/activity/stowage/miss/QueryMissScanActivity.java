/*
 * Looks up the missed-scan sub-waybill numbers for one scanned waybill and lists them with a
 * count. The intent decides the source: with a scanType extra it carries a list of dispatch plans,
 * and type 19 queries the local scan database synchronously. Without that extra it carries one
 * plan, and a JSON request is posted to a load or unload endpoint chosen by that plan's scan type.
 * A scan and the query button both enter through onScan, which validates and decrypts the code
 * before dispatching. While a query runs, the inherited isScan flag is cleared and a progress
 * dialog is shown, and both are restored afterwards.
 */
package com.valretro.pdaunity.activity.stowage.miss;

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
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.req.QueryMissReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 漏扫查询
 */
public class QueryMissScanActivity extends BaseActivity implements View.OnClickListener {
    EditText mWaybillNoEt;
    TextView mShowNumTv;
    RecyclerView mMissScanRecycler;
    private QueryMissScanRecyclerAdapter mMissScanRecyclerAdapter = null;
    /**
     * The recycler adapter is built with this list in initView. Every query clears and refills
     * this same list rather than replacing it, and refreshRecyclerView shows its size.
     */
    private List<String> mMissScanSubWaybillList = null;

    private DispatchInfoModel mDispatchInfo;
    private int mScanType;//扫描类型，19时从本地库查询
    /**
     * Filled only when the intent carries scanType; it is passed whole to the local database
     * query.
     */
    private List<DispatchInfoModel> mDispatchInfoList = null;

    @Override
    protected int contentViewId() {
        return R.layout.activity_query_miss_scan;
    }

    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initView();
        initViewListener();
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        //上一页数据
        Intent intent = getIntent();        //获取Intent
        if(intent.hasExtra("scanType")){
            mDispatchInfoList = (List<DispatchInfoModel>) intent.getSerializableExtra("planInfo");
            // Because hasExtra already passed, the default 19 applies only when the extra is not
            // an int.
            mScanType = intent.getIntExtra("scanType",19);
        }else{
            // Without a scanType extra, mScanType stays 0, so onScan always takes the remote path,
            // which reads the dispatch number and scan type from this single plan.
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("planInfo");
        }
        mMissScanSubWaybillList = new ArrayList<>();
    }

    /**
     * 初始化视图
     */
    private void initView() {

        customTitle(0, View.GONE, "", getString(R.string.leave_out_scan));

        mWaybillNoEt = findViewById(R.id.activity_query_miss_scan_waybill_no_et);

        mShowNumTv = findViewById(R.id.activity_query_miss_scan_show_num_tv);

        mMissScanRecycler = findViewById(R.id.activity_query_miss_scan_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mMissScanRecycler.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDividerDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mMissScanRecycler.addItemDecoration(itemDividerDecoration);

        mMissScanRecyclerAdapter = new QueryMissScanRecyclerAdapter(mMissScanSubWaybillList);
        mMissScanRecycler.setAdapter(mMissScanRecyclerAdapter);
    }

    /**
     * 初始化监听
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_query_miss_scan_query_btn).setOnClickListener(this);
    }

    /**
     * 重置父类自带扫描功能控件，获取条码信息
     *
     * @param barCode 条码信息
     */
    @Override
    protected void onScan(String barCode) {
        super.onScan(barCode);
        if (TextUtils.isEmpty(barCode)) {
            soundToastError("请扫描或输入子单号");
            return;
        }
        // Either a sub-waybill or a master waybill pattern is accepted; anything else stops here,
        // before the edit text or the list changes.
        boolean sonBill = RegexTool.isSonBill(barCode, this);
        boolean masterBill = RegexTool.isMasterBill(barCode, this);
        if (!sonBill && !masterBill) {
            soundToastError("请扫描或输入正确的单号");
            return;
        }

        // The decrypted number, not the raw barcode, is shown and queried, so pressing the query
        // button afterwards re-runs onScan with it.
        String waybillNo = VerifyBarCodeUtils.getScanNoDecrypt(barCode);
        mWaybillNoEt.setText(waybillNo);

        //根据子单号获取主单下漏扫记录
        if(mScanType == 19){
            queryMissScanByUnload(waybillNo);
        }else{
            queryMissSubWaybill(waybillNo);
        }
    }

    /**
     * 系统中按键响应事件
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_query_miss_scan_query_btn:
                // Typed input goes through onScan just like a hardware scan, so it gets the same
                // empty and pattern checks.
                String barCode = mWaybillNoEt.getText().toString().trim();
                onScan(barCode);
                break;
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /** 根据子单号获取主单下漏扫记录*/
    private void queryMissScanByUnload(String waybillNo) {
        showProgressDialog(getString(R.string.query_data_title));
        isScan = false;
        mMissScanSubWaybillList.clear();
        // The local query works on the master waybill, so a sub-waybill number is converted first
        // with getWaybillNo; a master number is passed unchanged.
        if (RegexTool.isSonBill(waybillNo,this)) {
            waybillNo = VerifyBarCodeUtils.getWaybillNo(waybillNo);
        }
        List<String> missWaybillList = PdaDispatchScanDB.queryMissScanWaybillBy(waybillNo, mDispatchInfoList,19);
        if (missWaybillList != null && missWaybillList.size() > 0) {
            mMissScanSubWaybillList.addAll(missWaybillList);
        }else{
            // An empty or null result is announced with the success sound. The list stays empty
            // and the count shows 0.
            soundToastSucceed("未查询到此单在本站点漏扫记录");
        }
        refreshRecyclerView();
        isScan = true;
        soundSucceed();
        hideProgressDialog();
    }

    /**
     * 根据子单号获取主单下漏扫记录
     *
     * @param waybillNo 运单号
     */
    private void queryMissSubWaybill(String waybillNo) {
        isScan = false;
        // The list is cleared and redrawn before the request, so old results vanish at once. If
        // the reply has no records, the count stays 0, because that branch does not refresh again.
        mMissScanSubWaybillList.clear();
        refreshRecyclerView();
        showProgressDialog(getString(R.string.query_data_title));
        QueryMissReq apiReq = new QueryMissReq();
        apiReq.setHewbNo(waybillNo);
        apiReq.setCurrentOrgCode(mOrgCode);
        // Precondition: mDispatchInfo must be set, which initParam does only when the intent has
        // no scanType extra.
        apiReq.setDispatchNo(mDispatchInfo.getDispatchNo());
        String detailReq = JsonUtils.toJson(apiReq);
        String bigUrl = Common.getLoadMissScanWaybillInfo;//默认待配载

        // Scan type 19 switches to the unload endpoint; every other type keeps the load endpoint.
        if(mDispatchInfo.getScanType() == 19){
            bigUrl = Common.getUnloadMissScanWaybillInfo;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(QueryMissScanActivity.this, bigUrl, detailReq, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // A failed request only hides the dialog, restores the scan flag and shows the
                // error text; the list stays cleared.
                hideProgressDialog();
                isScan = true;
                ToastUtil.showToast(QueryMissScanActivity.this, e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    // The anonymous TypeToken subclass keeps the generic type
                    // ResponseBaseEntity<List<String>>, so Gson builds a list of strings for the
                    // result.
                    Type type = new TypeToken<ResponseBaseEntity<List<String>>>() {
                    }.getType();
                    ResponseBaseEntity<List<String>> responseBaseEntity = gson.fromJson(result, type);
                    if (responseBaseEntity.isSuccess()) {
                        List<String> missScanSubWaybillWaybillList = responseBaseEntity.getResult();
                        if (missScanSubWaybillWaybillList != null && missScanSubWaybillWaybillList.size() > 0) {
                            mMissScanSubWaybillList.addAll(missScanSubWaybillWaybillList);
                            refreshRecyclerView();
                        }else{
                            soundToastSucceed("未查询到此单在本站点漏扫记录");
                        }
                    } else {
                        // When the server sends no message, the raw response text is shown
                        // instead, so the user still sees something.
                        String errorMessage = responseBaseEntity.getMsg();
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = result;
                        }
                        soundToastError(errorMessage);
                    }
                } catch (Exception ex) {
                    // Any parsing problem is logged and shown as a generic error. This includes a
                    // null entity from an empty body, which fails on isSuccess.
                    Log.e(String.format("QueryMissScanActivity  根据子单获取主单下漏扫记录，数据解析失败:%s", ex.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // This runs on every path through onResponse, so the scanner flag and dialog
                    // are restored even after an exception.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 刷新数据列表
     */
    private void refreshRecyclerView() {
        // Redraws the whole list, then shows its current size; for example, 4 missed sub-waybills
        // display 4.
        mMissScanRecyclerAdapter.notifyDataSetChanged();
        int loadScanScanWaybillCount = mMissScanSubWaybillList.size();
        mShowNumTv.setText(String.valueOf(loadScanScanWaybillCount));
    }
}
