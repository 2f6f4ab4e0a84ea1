/*
 * Unload report query screen that sets up a title bar with a back button and a vertical list
 * backed by UnloadReportAdapter. It also has two request methods that post a waybill number with
 * the current org code to Common.queryUnloadReport and Common.queryUnloadReportPreSite. Each
 * request shows a progress dialog, builds a JSON body, posts it through OkHttpUtils, and in the
 * callback either sounds an error or parses the reply into a ResponseBaseEntity of
 * UnloadReportModel. The list shown is mShowWaybillList, the same instance the adapter reads.
 */
package com.valretro.pdaunity.activity.unloadReport;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.UnloadReportModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Description: 卸车报告查询
 */
public class UnloadReportQueryActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView recyclerView;

    //显示的运单数据
    private LinkedList<UnloadReportModel> mShowWaybillList = new LinkedList<>();
    private UnloadReportAdapter unloadReportAdapter;

    @Override
    protected void afterView() {
        // Order matters: initView looks up recyclerView and initWayBillRecyclerView dereferences
        // it, so swapping them would throw a NullPointerException.
        initView();
        initViewListener();
        initWayBillRecyclerView();
    }

    private void initView() {
        customTitle(
                View.VISIBLE, View.GONE,View.GONE,View.GONE,
                null,
                getString(R.string.operating_query),
                getString(R.string.unload_report)
        );

        recyclerView=findViewById(R.id.activity_track_waybill_detail_info_rv);


    }

    private void initViewListener() {
        // Only the back image is registered here, so top_back_iv is the only id that onClick acts
        // on.
        mBackIV.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化运单显示列表
     */
    private void initWayBillRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Replaces the divider's default drawable with this one, drawn between the vertically
        // stacked rows.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter holds this same list, not a copy, so filling mShowWaybillList later needs a
        // notify call on unloadReportAdapter to refresh the rows.
        unloadReportAdapter = new UnloadReportAdapter(mShowWaybillList);
        recyclerView.setAdapter(unloadReportAdapter);
    }

    /**
     * 查询卸车报告
     */
    private void queryUnloadReport(String ewbNo) {
        // The dialog is shown before the body is built, so each exit below hides it: the catch
        // around body building, onFailure, and the finally in onResponse.
        showProgressDialog("正在处理...");
        String requestJson;
        try {
            // JSONObject.put declares a checked JSONException, hence the try; mOrgCode is
            // inherited from BaseActivity, not set in this class.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ewbNo", ewbNo);
            jsonObject.put("currentOrgCode", mOrgCode);
            requestJson = jsonObject.toString();
        } catch (Exception e) {
            hideProgressDialog();
            Log.e("UnloadReportQueryActivity.queryUnloadReport" + e.toString());
            ToastUtil.showToast(this, "UnloadReportQueryActivity.queryUnloadReport参数异常,请联系管理员");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryUnloadReport, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException responseException) {
                Log.e("TrackWaybillDetailInfoActivity.queryWayBill" + responseException.toString());
                hideProgressDialog();
                soundToastError(responseException.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Date fields in the reply are parsed with this pattern, for example
                    // "2022-07-07 08:38".
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<UnloadReportModel> responseBody = gson.fromJson(response, new TypeToken<ResponseBaseEntity<UnloadReportModel>>() {
                    }.getType());
                    if (!responseBody.isSuccess()) {
                        String errorMsg = responseBody.getMsg();
                        // When the server sends no message, the raw reply text is shown instead,
                        // so a rejected request still shows the user some error text.
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                        // This return still passes through finally, so the progress dialog is
                        // hidden on this path too.
                        return;
                    }
                    UnloadReportModel UnloadReportModel = responseBody.getResult();


                } catch (Exception e) {
                    // Parse errors are only logged; the user gets no toast here, only the dialog
                    // closing in finally.
                    Log.e(String.format("TrackWaybillDetailInfoActivity 扫描条码 数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 查询上一站点
     */
    private void queryPreSite(String ewbNo) {
        // Same flow and request body as queryUnloadReport, posted to
        // Common.queryUnloadReportPreSite instead, with the reply parsed into the same
        // ResponseBaseEntity of UnloadReportModel.
        showProgressDialog("正在处理...");
        String requestJson;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ewbNo", ewbNo);
            jsonObject.put("currentOrgCode", mOrgCode);
            requestJson = jsonObject.toString();
        } catch (Exception e) {
            hideProgressDialog();
            Log.e("UnloadReportQueryActivity.queryUnloadReport" + e.toString());
            ToastUtil.showToast(this, "UnloadReportQueryActivity.queryUnloadReport参数异常,请联系管理员");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryUnloadReportPreSite, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException responseException) {
                Log.e("TrackWaybillDetailInfoActivity.queryWayBill" + responseException.toString());
                hideProgressDialog();
                soundToastError(responseException.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<UnloadReportModel> responseBody = gson.fromJson(response, new TypeToken<ResponseBaseEntity<UnloadReportModel>>() {
                    }.getType());
                    if (!responseBody.isSuccess()) {
                        String errorMsg = responseBody.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                        return;
                    }
                    UnloadReportModel UnloadReportModel = responseBody.getResult();


                } catch (Exception e) {
                    Log.e(String.format("TrackWaybillDetailInfoActivity 扫描条码 数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    protected int contentViewId() {
        // Layout for this screen; it must contain activity_track_waybill_detail_info_rv, because
        // initView looks up that list and initWayBillRecyclerView uses it without a null check.
        return R.layout.activity_unload_report;
    }
}
