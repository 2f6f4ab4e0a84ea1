/*
 * Looks up quality-department error registrations for a number that is scanned or typed, and shows
 * them in a list. Input from onScan or the query button is sorted by pattern: a sub-bill is
 * decrypted to a waybill number and checked against the waybill-info service first, while a master
 * bill or dispatch number goes straight to the details query. The details response refills the one
 * list that the adapter renders, and setResultEmptyView switches between that list and the empty
 * layout. The inherited isScan flag is set false when a request starts and back to true in the
 * request callbacks.
 */
package com.valretro.pdaunity.activity.quality;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.quality.adapter.QualityMistakeDetailsAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseQualityBaseEntity;
import com.valretro.pdaunity.model.quality.QualityMistakeDetails;
import com.valretro.pdaunity.model.req.ReceivingPictureWaybillReq;
import com.valretro.pdaunity.model.waybill.WaybillMistake;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品质部差错登记查询
 */
public class QualityMistakeQueryActivity extends BaseActivity implements View.OnClickListener {

    private EditText mWaybillNoEt;
    private RelativeLayout mEmptyLayout;
    private TextView mEmptyTv;
    private RecyclerView mRecordRecycler;
    //查询结果集
    private List<QualityMistakeDetails> mQualityMistakeDetailsList;
    /**
     * Built in initView around the same mQualityMistakeDetailsList instance, so the response
     * handler must change that list in place for the adapter to see new rows.
     */
    private QualityMistakeDetailsAdapter mMistakeDetailsAdapter;


    @Override
    protected int contentViewId() {
        return R.layout.activity_quality_mistake_query;
    }

    @Override
    protected void afterView() {
        // initView must run first, because it looks up the views that setResultEmptyView and the
        // text update use.
        super.afterView();
        initView();
        initViewListener();
        // setResultEmptyView(true) writes its own "not found" text, so the scan prompt on the next
        // line has to come after it to be the text shown at startup.
        setResultEmptyView(true);
        mEmptyTv.setText("请扫描或输入运单/子单/调度单号");
    }

    /**
     * 初始化界面
     */
    private void initView() {
        customTitle(0, 8, null,
                getString(R.string.quality_mistake_query_title));
        mWaybillNoEt = findViewById(R.id.activity_quality_mistake_query_waybill_no_et);
        mEmptyLayout = findViewById(R.id.activity_quality_mistake_query_empty_layout);//无数据
        mEmptyTv = findViewById(R.id.activity_quality_mistake_query_empty_tv);//空布局
        mRecordRecycler = findViewById(R.id.activity_quality_mistake_query_details_recycler);//详情列表

        //差错登记详情
        mQualityMistakeDetailsList = new ArrayList<>();
        // The adapter keeps this list reference; assigning a new list to the field later would
        // leave the adapter drawing the old one.
        mMistakeDetailsAdapter = new QualityMistakeDetailsAdapter(mQualityMistakeDetailsList, this);
        LinearLayoutManager detailsManager = new LinearLayoutManager(this);
        detailsManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecordRecycler.setLayoutManager(detailsManager);
        DividerItemDecoration detailsDid = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        detailsDid.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRecordRecycler.addItemDecoration(detailsDid);
        mRecordRecycler.setAdapter(mMistakeDetailsAdapter);
    }

    /**
     * 初始化事件
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_quality_mistake_query_waybill_query_btn).setOnClickListener(this);
    }

    @Override
    protected void onScan(String no) {
        // Checks run in this order: sub-bill first, then master bill, then dispatch number, and
        // the first match wins. A sub-bill is decrypted and turned into its waybill number, which
        // is then confirmed by the server before any details query.
        if (RegexTool.isSonBill(no, this)) {//解密
            queryWaybill(VerifyBarCodeUtils.getWaybillNo(VerifyBarCodeUtils.getScanNoDecrypt(no)));
        } else if (RegexTool.isMasterBill(no, this)) {//运单
            queryQualityMistakeDetails(no);
        } else if (RegexTool.isDispatch(no)) {
            queryQualityMistakeDetails(no);
        }else {
            soundToastError("请扫描或输入正确的运单/子单号");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv://退出
                backFinish();
                break;
            case R.id.activity_quality_mistake_query_waybill_query_btn://查询
                // The typed text goes through the same classification as a scan; trimming stops
                // leading or trailing spaces from failing the pattern checks.
                onScan(mWaybillNoEt.getText().toString().trim());
                break;
        }
    }

    private void backFinish() {
        finish();
    }

    /**
     * 根据运单号获取运单信息
     *
     * @param mailNo 运单号
     */
    private void queryWaybill(String mailNo) {
        String json;
        try {
            // Cleared before the request and set back to true on each failure or result path
            // below.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            // The request names exactly one waybill and only the columns listed below, so the
            // response carries just those fields.
            List<String> waybillNos = new ArrayList<>(1);
            waybillNos.add(mailNo);
            List<String> columnNames = new ArrayList<>();
            columnNames.add("waybillNo");
            columnNames.add("sendOrgCode");
            columnNames.add("sendOrgName");
            columnNames.add("productTypeCode");
            columnNames.add("productTypeName");
            columnNames.add("temperatureRangeCode");
            columnNames.add("temperatureRangeName");
            columnNames.add("transportStatus");
            columnNames.add("totalCargoCount");
            ReceivingPictureWaybillReq waybillReq = new ReceivingPictureWaybillReq();
            waybillReq.setWaybillNos(waybillNos);
            waybillReq.setColumnNames(columnNames);
            json = JsonUtils.toJson(waybillReq);
        } catch (Exception e) {
            // If serializing the request fails, the state is reset and the method returns without
            // sending anything.
            Log.e(String.format("QualityMistakeQueryActivity 根据运单号获取运单信息，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        // The call is asynchronous; the dialog and isScan are reset inside the callbacks, not
        // after this line.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryWaybillInfoByNo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    // Date fields in the response are parsed with the pattern yyyy-MM-dd HH:mm.
                    GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = builder.create();
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // a List of WaybillMistake objects and not raw maps.
                    Type type = new TypeToken<ResponseBaseEntity<List<WaybillMistake>>>() {
                    }.getType();
                    ResponseBaseEntity<List<WaybillMistake>> responseEntity = gson.fromJson(response, type);
                    if (responseEntity.isSuccess()) {//查询成功
                        List<WaybillMistake> waybillMistakeList = responseEntity.getResult();
                        if (waybillMistakeList == null || waybillMistakeList.size() == 0) {//数据为空
                            soundToastError("未查询到此单信息");
                            isScan = true;
                        } else {//数据不为空
                            // Only the first record is used, even when several come back.
                            WaybillMistake waybillMistake = waybillMistakeList.get(0);//运单对象
                            if (waybillMistake == null || TextUtils.isEmpty(waybillMistake.getWaybillNo())) {//单号为空
                                soundToastError("未查询到此单信息");
                                isScan = true;
                            } else {//数据不为空
                                // Chains into the details query with the waybill number the server
                                // returned, not the value decrypted from the scan.
                                queryQualityMistakeDetails(waybillMistake.getWaybillNo());
                            }
                        }
                    } else {//查询失败
                        isScan = true;
                        String errorInfo = responseEntity.getMsg();
                        // When the service sends no message, the raw response body is shown so the
                        // user still sees an error.
                        if (errorInfo == null || errorInfo.length() == 0)
                            errorInfo = response;
                        soundToastError(errorInfo);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("QualityMistakeQueryActivity 根据运单号获取运单信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("获取运单信息，数据异常请重试");
                } finally {
                    // Runs after every path through this handler, including the branch that has
                    // just started the details query.
                    isScan = true;
                }

            }
        });

    }

    /**
     * 获取差错登记详情
     */
    private void queryQualityMistakeDetails(String no) {
        final String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            isScan = false;
            Map<String, String> map = new HashMap<>();
            // The body is a single-key object, for example {"relateNo":"<scanned number>"}, and it
            // serves waybill, resolved sub-bill and dispatch numbers alike.
            map.put("relateNo", no);
            json = JsonUtils.toJson(map);
        } catch (Exception e) {
            Log.e(String.format("QualityMistakeQueryActivity 获取差错申报详情，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryQualityMistakeDetails, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = builder.create();
                    Type type = new TypeToken<ResponseQualityBaseEntity<List<QualityMistakeDetails>>>() {
                    }.getType();
                    // This endpoint uses ResponseQualityBaseEntity, so success data and errors are
                    // read through getData and getMessage instead of getResult and getMsg.
                    ResponseQualityBaseEntity<List<QualityMistakeDetails>> responseEntity = gson.fromJson(response, type);
                    if (responseEntity.isSuccess()) {//查询成功
                        isScan = true;
                        // Echoes the number that was actually queried into the input field; after
                        // a sub-bill scan it shows the resolved waybill number.
                        mWaybillNoEt.setText(no);
                        soundSucceed();

                        List<QualityMistakeDetails> detailsList = responseEntity.getData();
                        if (detailsList == null || detailsList.size() == 0) {//数据为空
                            // An empty result only shows the empty layout; the list keeps its
                            // earlier rows but stays hidden.
                            setResultEmptyView(true);
                        } else {//数据不为空
                            setResultEmptyView(false);
                            // Clear and addAll keep the same list object the adapter holds, and
                            // notifyDataSetChanged makes it redraw.
                            mQualityMistakeDetailsList.clear();
                            mQualityMistakeDetailsList.addAll(detailsList);
                            mMistakeDetailsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        isScan = true;
                        // As with the waybill lookup, an empty message falls back to the raw
                        // response text.
                        String errorInfo = responseEntity.getMessage();
                        if (errorInfo == null || errorInfo.length() == 0) {
                            errorInfo = response;
                        }
                        soundToastError(errorInfo);
                    }
                } catch (Exception e) {
                    // Also catches a null entity, which Gson returns for an empty response body,
                    // so isSuccess never runs on null without handling.
                    isScan = true;
                    Log.e(String.format("QualityMistakeQueryActivity 获取差错申报详情 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("获取差错申报详情，数据异常请重试");
                }
            }
        });

    }

    /**
     * 设置数据结果布局
     *
     * @param isEmpty 数据结果
     */
    private void setResultEmptyView(boolean isEmpty) {
        // Showing the empty layout also resets its text to "not found", which replaces the scan
        // prompt set at startup.
        if (isEmpty) {
            mEmptyLayout.setVisibility(View.VISIBLE);//无数据
            mEmptyTv.setText("未查询到相关信息");//空布局
            mRecordRecycler.setVisibility(View.GONE);//详情列表
        } else {
            mEmptyLayout.setVisibility(View.GONE);//无数据
            mRecordRecycler.setVisibility(View.VISIBLE);//详情列表
        }
    }

}
