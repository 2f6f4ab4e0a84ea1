/*
 * Looks up the problem reports filed against one waybill and lists them. A scanned code, or text
 * typed and sent by the button, is checked and cut down to its parent waybill number if it is a
 * sub-bill, then sent to a waybill-info request. The waybill number in that reply drives a second
 * request, whose records fill the list behind the adapter. The inherited isScan flag is false
 * while either request runs and is set true again when the chain ends, whether it succeeds or
 * fails.
 */
package com.valretro.pdaunity.activity.problem.quality;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.problem.adapter.ProblemReportRecordAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseQualityBaseEntity;
import com.valretro.pdaunity.model.problem.ProblemScan;
import com.valretro.pdaunity.model.req.ReceivingPictureWaybillReq;
import com.valretro.pdaunity.model.waybill.WaybillMistake;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 差错申报查询
 */
public class ProblemReportQualityQueryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the waybill number: first the scanned or typed code, then the number returned by the
     * waybill-info request.
     */
    private EditText mWaybillNoEt;
    private RecyclerView mRecyclerView;

    //适配器
    private ProblemReportRecordAdapter queryRecyclerViewAdapter;
    /**
     * The same instance is given to the adapter and later cleared and refilled in place by
     * queryProblem, with notifyDataSetChanged called after each change.
     */
    private List<ProblemScan> mProblemReportDetailsList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_problem_report_quality_query;
    }

    @Override
    protected void afterView() {
        // initView must run first because initSealSendLoadRecycler reads mRecyclerView, which is
        // null until findViewById has run.
        initView();
        initViewListener();
        initSealSendLoadRecycler();
    }

    /**
     * 初始化页面UI
     */
    private void initView() {
        customTitle(0, 8, "", getString(R.string.problem_report_query));
        mWaybillNoEt = findViewById(R.id.activity_problem_report_quality_query_waybill_no_et);
        mRecyclerView = findViewById(R.id.activity_problem_report_quality_query_recycler_view);
    }

    /**
     * 监听
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_problem_report_quality_query_waybill_no_btn).setOnClickListener(this);
    }

    /**
     * 初始化列表信息
     */
    private void initSealSendLoadRecycler() {
        mProblemReportDetailsList = new ArrayList<>();
        queryRecyclerViewAdapter = new ProblemReportRecordAdapter(this);
        // The adapter is bound to the empty list here; rows appear only after queryProblem fills
        // it and notifies.
        queryRecyclerViewAdapter.setRefreshData(mProblemReportDetailsList);
        mRecyclerView.setAdapter(queryRecyclerViewAdapter);
    }

    @Override
    protected void onScan(String barCode) {
        super.onScan(barCode);
        // A non-null result from checkScanBill means the code was rejected, so no request is sent.
        String temp = checkScanBill(barCode);
        if (temp != null) {
            ToastUtil.showToast(this, "请扫描或输入正确的运单信息");
            return;
        }
        // A sub-bill code is replaced by its parent waybill number, so both the field and the
        // query use the parent number.
        if (RegexTool.isSonBill(barCode, this)) {
            barCode = VerifyBarCodeUtils.getWaybillNo(barCode);
        }
        mWaybillNoEt.setText(barCode);
        queryWaybill(barCode);
    }

    /**
     * 获取输入运单信息
     */
    private void queryWaybill(final String waybill) {
        String json;
        try {
            // Cleared before the request; each failure path below sets it true again, and the
            // success path leaves that to queryProblem.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            List<String> urls = new ArrayList<>(1);
            urls.add(waybill);
            // Fields requested for the waybill; of these, only waybillNo is read from the reply.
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
            ReceivingPictureWaybillReq req = new ReceivingPictureWaybillReq();
            req.setWaybillNos(urls);
            req.setColumnNames(columnNames);
            json = JsonUtils.toJson(req);
        } catch (Exception err) {
            Log.e(String.format("ProblemReportQualityQueryActivity 根据运单号获取运单信息，参数异常:%s", err.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryWaybillInfoByNo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String data) {
                try {
                    hideProgressDialog();
                    // Dates in the reply are parsed with the pattern yyyy-MM-dd HH:mm.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<WaybillMistake>> res = gson.fromJson(data, new TypeToken<ResponseBaseEntity<List<WaybillMistake>>>() {
                    }.getType());
                    if (res.isSuccess()) {
                        List<WaybillMistake> info = res.getResult();
                        // A null or empty result list counts as not found, and the flag is
                        // restored because no second request follows.
                        if (info == null || info.size() == 0) {
                            soundToastError("未查询到此单信息");
                            isScan = true;
                            return;
                        }
                        // Only the first record is used; a null record or one with an empty
                        // waybill number is also treated as not found.
                        WaybillMistake bean = info.get(0);
                        if (bean == null || TextUtils.isEmpty(bean.getWaybillNo())) {
                            soundToastError("未查询到此单信息");
                            isScan = true;
                            return;
                        }
                        // The number from the server, not the scanned code, is written back to the
                        // field and used for the problem query.
                        String waybillNo = bean.getWaybillNo();
                        mWaybillNoEt.setText(waybillNo);
                        // isScan stays false here; queryProblem sets it false again and restores
                        // it when its own request ends.
                        queryProblem(waybillNo);
                    } else {
                        isScan = true;
                        String ms = res.getMsg();
                        // With no error message in the reply, the raw response body is shown
                        // instead.
                        if (ms == null || ms.length() == 0) {
                            ms = data;
                        }
                        soundToastError(ms);
                    }
                } catch (Exception err) {
                    isScan = true;
                    Log.e(String.format("ProblemReportQualityQueryActivity 根据运单号获取运单信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(err)));
                    soundToastError("获取运单信息，数据异常请重试");
                }
            }
        });
    }

    /**
     * 查询当前运单关联问题件信息
     *
     * @param waybill 运单号
     */
    private void queryProblem(final String waybill) {
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            // Old rows are removed before the request, so a failed or empty query leaves the list
            // blank instead of showing the previous waybill's records.
            mProblemReportDetailsList.clear();
            queryRecyclerViewAdapter.notifyDataSetChanged();

            Map<String, String> map = new HashMap<>();
            map.put("wayBillNo", waybill);
            // mEmployeeCode comes from BaseActivity and is sent along with the waybill number.
            map.put("employeeCode", mEmployeeCode);
            json = JsonUtils.toJson(map);
        } catch (Exception err) {
            Log.e(String.format("ProblemReportQualityQueryActivity 获取问题件详情，参数异常:%s", err.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryProblemReportDetails, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String data) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    // This reply uses a different envelope from the waybill query: records come
                    // from getData and the error text from getMessage.
                    ResponseQualityBaseEntity<List<ProblemScan>> res = gson.fromJson(data, new TypeToken<ResponseQualityBaseEntity<List<ProblemScan>>>() {
                    }.getType());
                    if (res.isSuccess()) {
                        // The success sound plays even when the reply has no records and the list
                        // stays empty.
                        soundSucceed();
                        List<ProblemScan> beans = res.getData();
                        if (beans != null) {
                            mProblemReportDetailsList.addAll(beans);
                        }
                        // Each status arrives as a numeric string and is replaced by its label,
                        // for example "2" becomes 已处理; a value that fails to parse, such as null
                        // or text, throws inside the inner try and is left unchanged.
                        for (ProblemScan bean : mProblemReportDetailsList) {
                            String replayStatusName = bean.getReplayStatusName();
                            try {
                                bean.setReplayStatusName(convertStatus(Integer.parseInt(replayStatusName)));
                            } catch (Exception err) {
                            }
                        }
                        queryRecyclerViewAdapter.notifyDataSetChanged();
                    } else {
                        String ms = res.getMessage();
                        if (ms == null || ms.length() == 0) {
                            ms = data;
                        }
                        soundToastError(ms);
                    }
                } catch (Exception err) {
                    Log.e(String.format("QualityMistakeQueryActivity 获取问题件详情 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(err)));
                    soundToastError("获取差错申报详情，数据异常请重试");
                } finally {
                    // Placed in finally so the flag is restored after success, a server error or a
                    // parse failure; hideProgressDialog already ran at the top of the try.
                    isScan = true;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                finishActivity();
                break;
            case R.id.activity_problem_report_quality_query_waybill_no_btn:
                // The typed text goes through onScan, so it passes the same check and sub-bill
                // handling as a scanned code.
                onScan(mWaybillNoEt.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void finishActivity() {
        // Closes the screen without passing any result back.
        finish();
    }

    /**
     * 转换状态
     */
    private String convertStatus(Integer status) {
        //0未回复 1:处理中; 2:已处理 ; 3:已撤销
        if (status == 0) {
            return "未回复";
        } else if (1 == status) {
            return "处理中";
        } else if (2 == status) {
            return "已处理";
        } else if (3 == status) {
            return "已撤销";
        }
        // Any value outside 0 to 3, for example 5 or -1, gets the label 未知.
        return "未知";
    }
}
