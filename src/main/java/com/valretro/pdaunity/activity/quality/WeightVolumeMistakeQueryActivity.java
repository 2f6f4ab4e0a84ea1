/*
 * Android screen that takes a scanned or typed waybill or sub-bill number and lists the weight and
 * volume discrepancy records for the parent waybill. onScan sorts the code into one of two kinds.
 * A sub-bill code is decoded into a waybill number, which queryWaybill confirms against the
 * waybill-info endpoint before passing the returned number on. A master-bill number goes straight
 * to queryWeightVolumeMistakeRecord. That second request refills the list backing the adapter and
 * switches between the recycler and the empty placeholder. The inherited isScan flag is set false
 * when a request starts and back to true on each path that ends the lookup chain.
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
import com.valretro.pdaunity.activity.quality.adapter.WeightVolumeMistakeQueryAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseQualityBaseEntity;
import com.valretro.pdaunity.model.quality.QualityWeightVolumeDetails;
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
 * @desc: 差重差方详情查询
 */
public class WeightVolumeMistakeQueryActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecordRecycler;
    /**
     * Backing list handed to the adapter in initView; results are cleared and refilled in place
     * rather than reassigned, so the adapter keeps working on this same instance.
     */
    private List<QualityWeightVolumeDetails> mQualityMistakeDetailsList;
    private WeightVolumeMistakeQueryAdapter mWeightVolumeMistakeQueryAdapter;
    private EditText mWaybillNoEt;
    private RelativeLayout mEmptyLayout;
    private TextView mEmptyTv;


    //region-------------------------------------------------初始化界面------------------------------------------------
    @Override
    protected int contentViewId() {
        return R.layout.activity_weight_volume_mistake_query;
    }

    @Override
    protected void afterView() {
        super.afterView();

        initView();
        initViewListener();
        // setResultDisplayEmptyView(true) writes the "no records" text into mEmptyTv, so the scan
        // prompt must be set after it or the first screen would show the no-results message.
        setResultDisplayEmptyView(true);
        mEmptyTv.setText("请扫描或输入运单/子单号");
    }


    /**
     * Must run before initViewListener and setResultDisplayEmptyView, which use the views looked
     * up here.
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, "差重差方查询");

        mWaybillNoEt = findViewById(R.id.activity_weight_volume_mistake_waybill_no_et);
        mRecordRecycler = findViewById(R.id.activity_weight_volume_mistake_query_recycler);
        mEmptyLayout = findViewById(R.id.activity_weight_volume_mistake_query_empty_layout);
        mEmptyTv = findViewById(R.id.activity_weight_volume_mistake_query_empty_tv);
        mQualityMistakeDetailsList = new ArrayList<>();
        mWeightVolumeMistakeQueryAdapter = new WeightVolumeMistakeQueryAdapter(mQualityMistakeDetailsList, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecordRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRecordRecycler.addItemDecoration(dividerItemDecoration);

        mRecordRecycler.setAdapter(mWeightVolumeMistakeQueryAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_query_waybill_query_btn).setOnClickListener(this);
    }
    //endregion

    //region---------------------------------------------------点击事件-----------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:                                  //返回箭头
                backFinish();
                break;
            case R.id.activity_weight_volume_mistake_query_waybill_query_btn:           //查询
                // The typed text is trimmed and goes through the same classification as a scanned
                // code, so a padded entry behaves like a scan.
                onScan(mWaybillNoEt.getText().toString().trim());
                break;
        }
    }

    /**
     * 返回
     */
    private void backFinish() {
        finish();
    }

    /**
     * 扫码处理
     *
     * @param code 运单/子单号
     */
    @Override
    protected void onScan(String code) {
        // A sub-bill is decrypted and reduced to its waybill number, then looked up to confirm it.
        // A master-bill number is queried directly. Anything matching neither pattern only plays
        // the error toast and sends no request.
        if (RegexTool.isSonBill(code, this)) {
            String scanNoEncrypt = VerifyBarCodeUtils.getScanNoDecrypt(code);
            String waybillNo = VerifyBarCodeUtils.getWaybillNo(scanNoEncrypt);
            queryWaybill(waybillNo);
        } else if (RegexTool.isMasterBill(code, this)) {
            queryWeightVolumeMistakeRecord(code);
        } else {
            soundToastError("请扫描或输入正确的运单/子单号");
        }
    }
    //endregion

    /**
     * 设置查询结果显示的空view
     */
    private void setResultDisplayEmptyView(boolean isEmpty) {
        // The empty branch also resets the text to the no-records message, so the initial scan
        // prompt is replaced after the first empty result.
        if (isEmpty) {
            mEmptyTv.setText("未查询到相关记录");
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecordRecycler.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mRecordRecycler.setVisibility(View.VISIBLE);
        }
    }

    //region------------------------------------------------------网络请求---------------------------------------------------


    /**
     * 根据运单号查询运单信息
     *
     * @param waybillNo 快递单号
     */
    private void queryWaybill(final String waybillNo) {
        // Requests a fixed set of columns for one waybill, but only the waybillNo of the first
        // returned entry is used afterwards.
        String postJsonStr;
        try {
            // isScan is cleared before the request is built; the catch below restores it and hides
            // the dialog, because no callback will run if serialisation fails.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            List<String> waybillNos = new ArrayList<>(1);
            waybillNos.add(waybillNo);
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
            columnNames.add("totalActWeight");
            columnNames.add("totalSettlementVolume");
            columnNames.add("totalSettlementWeight");

            ReceivingPictureWaybillReq userLoginReq = new ReceivingPictureWaybillReq();
            userLoginReq.setWaybillNos(waybillNos);
            userLoginReq.setColumnNames(columnNames);

            postJsonStr = JsonUtils.toJson(userLoginReq);
        } catch (Exception ex) {
            Log.e(String.format("WeightVolumeMistakeQueryActivity 根据运单号获取运单信息，参数异常:%s", ex.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        // Each callback ends the progress dialog: onFailure restores isScan directly, while
        // onResponse hides the dialog before parsing so it closes even if parsing throws.
        OkHttpUtils.getInstance().doPostZtoForJson(WeightVolumeMistakeQueryActivity.this,
                Common.queryWaybillInfoByNo, postJsonStr, new OkHttpResponseCallback() {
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

                            // Date fields in the response are parsed with the minute-precision
                            // pattern "yyyy-MM-dd HH:mm".
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type jsonType = new TypeToken<ResponseBaseEntity<List<WaybillMistake>>>() {
                            }.getType();
                            ResponseBaseEntity<List<WaybillMistake>> userLoginResp = gson.fromJson(response, jsonType);

                            if (userLoginResp.isSuccess()) {
                                List<WaybillMistake> waybillMistakes = userLoginResp.getResult();
                                // A null or empty result list, or a first entry without a number,
                                // counts as not found. isScan is restored here because no
                                // follow-up request is made.
                                if (waybillMistakes == null || waybillMistakes.size() == 0) {
                                    soundToastError("未查询到此单信息");
                                    isScan = true;
                                    return;
                                }

                                WaybillMistake waybillMistake = waybillMistakes.get(0);
                                if (waybillMistake == null || TextUtils.isEmpty(waybillMistake.getWaybillNo())) {
                                    soundToastError("未查询到此单信息");
                                    isScan = true;
                                    return;
                                }

                                // The success path leaves isScan false. The next query sets it
                                // false again and its callbacks restore it. The dialog is hidden
                                // above and then shown again by that query.
                                queryWeightVolumeMistakeRecord(waybillMistake.getWaybillNo());
                            } else {
                                isScan = true;
                                String msg = userLoginResp.getMsg();
                                // When the server gives no message, the raw response body is shown
                                // instead, so the operator still sees something.
                                if (msg == null || msg.length() == 0) {
                                    msg = response;
                                }
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("WeightVolumeMistakeQueryActivity 根据运单号获取运单信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("获取运单信息，数据异常请重试");
                        }
                    }
                });
    }

    /**
     * 查询差重差方详情
     *
     * @param waybillNo 运单号
     */
    private void queryWeightVolumeMistakeRecord(final String waybillNo) {
        // Sends a single-key JSON object with the number under the key wayBillNo, e.g.
        // {"wayBillNo":"<number>"}.
        String postJsonStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));

            // Set after the dialog is shown; the catch restores it if building the body fails,
            // since the request is then never sent.
            isScan = false;
            Map<String, Object> params = new HashMap<>();
            params.put("wayBillNo", waybillNo);

            postJsonStr = JsonUtils.toJson(params);
        } catch (Exception ex) {
            Log.e(String.format("WeightVolumeMistakeQueryActivity 获取差重差方详情，参数异常:%s", ex.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(WeightVolumeMistakeQueryActivity.this,
                Common.queryWeightVolumeMistakeRecord, postJsonStr, new OkHttpResponseCallback() {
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

                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            // Uses a different response envelope from queryWaybill: the payload
                            // comes from getData and the message from getMessage, not getResult
                            // and getMsg.
                            Type jsonType = new TypeToken<ResponseQualityBaseEntity<List<QualityWeightVolumeDetails>>>() {
                            }.getType();
                            ResponseQualityBaseEntity<List<QualityWeightVolumeDetails>> userLoginResp = gson.fromJson(response, jsonType);

                            if (userLoginResp.isSuccess()) {
                                isScan = true;
                                // Writes the queried number back into the input. For a sub-bill
                                // scan this replaces what was scanned with the parent waybill
                                // number.
                                mWaybillNoEt.setText(waybillNo);
                                soundSucceed();

                                // The old rows are dropped before the new data is checked. When
                                // nothing comes back, the recycler is hidden and the placeholder
                                // is shown. Otherwise the new rows are added and the adapter is
                                // notified.
                                mQualityMistakeDetailsList.clear();
                                List<QualityWeightVolumeDetails> qualityWeightVolumeMistakeList = userLoginResp.getData();
                                if (qualityWeightVolumeMistakeList == null || qualityWeightVolumeMistakeList.size() == 0) {
                                    setResultDisplayEmptyView(true);
                                } else {
                                    setResultDisplayEmptyView(false);
                                    mQualityMistakeDetailsList.addAll(qualityWeightVolumeMistakeList);
                                    mWeightVolumeMistakeQueryAdapter.notifyDataSetChanged();
                                }

                            } else {
                                // A non-success reply leaves the previous results list and
                                // visibility unchanged and only reports the message.
                                isScan = true;
                                String msg = userLoginResp.getMessage();
                                if (msg == null || msg.length() == 0) {
                                    msg = response;
                                }
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            // Reached on malformed or unexpected JSON. The dialog was already
                            // hidden at the top of the try, so only isScan and the error tone are
                            // handled here.
                            isScan = true;
                            Log.e(String.format("WeightVolumeMistakeQueryActivity 获取差重差方详情 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("获取差重差方详情，数据异常请重试");
                        }
                    }
                });
    }
    //endregion
}
