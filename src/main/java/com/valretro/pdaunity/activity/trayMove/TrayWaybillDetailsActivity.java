/*
 * Shows the waybills held on one tray, identified by the "trayNo" intent extra, together with two
 * counts: distinct waybill numbers and total rows. afterView reads the extra, builds the list,
 * sets up the views, and then queries the server once. A successful response that carries a tray
 * number goes to trayInfo, which refills the list the adapter holds and sets both counts. Every
 * exit from the query callback, success or failure, sets isScan to true and hides the progress
 * dialog. Scans reach onScan but get no handling beyond the base class.
 */
package com.valretro.pdaunity.activity.trayMove;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.trayMove.adapter.TrayWaybillDetailsAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrayWaybillDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mWaybillNumTv;
    private TextView mWaybillPieceTv;
    private RecyclerView mTrayRecyclerView;
    private TrayWaybillDetailsAdapter mTrayWaybillDetailsAdapter;

    /**
     * Shared by reference with TrayWaybillDetailsAdapter, so trayInfo must clear and refill it
     * rather than replace it.
     */
    private List<TrayWaybillInfo> mTrayDetailsList = null;

    /**
     * Filled only from the "trayNo" extra; it stays null when the extra is absent.
     */
    private String mTrayNo;

    @Override
    protected void afterView() {
        super.afterView();

        initParam();
        initView();
        initViewListener();
        // The query runs only during afterView, not on resume, so the data is not reloaded when
        // the user comes back to this screen.
        queryTrayInfo();

    }

    private void initParam() {

        Intent intent = getIntent();
        if (intent.hasExtra("trayNo")) {
            mTrayNo = intent.getStringExtra("trayNo");
        }

        // A missing or empty extra gives an error toast and asks the activity to finish.
        if (TextUtils.isEmpty(mTrayNo)) {
            soundToastError("暂无托盘号信息");
            backFinish();
        }
        // Created here because initView passes it to the adapter constructor.
        mTrayDetailsList = new ArrayList<>();

    }

    private void initView() {

        //标头显示
        customTitle(0, View.GONE, View.GONE, View.GONE, null, null, getString(R.string.tray_waybill_title));

        mWaybillNumTv = findViewById(R.id.activity_tray_waybill_details_waybill_num_tv);
        mWaybillPieceTv = findViewById(R.id.activity_tray_waybill_details_waybill_piece_tv);
        mTrayRecyclerView = findViewById(R.id.activity_tray_waybill_details_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mTrayRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTrayRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter keeps this list, so later changes only need notifyDataSetChanged.
        mTrayWaybillDetailsAdapter = new TrayWaybillDetailsAdapter(mTrayDetailsList);
        mTrayRecyclerView.setAdapter(mTrayWaybillDetailsAdapter);

    }

    private void initViewListener() {

        mBackIV.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                //返回
                backFinish();
                break;
        }
    }

    private void backFinish() {
        finish();
    }


    /**
     * 扫描回调
     */
    @Override
    protected void onScan(String message) {
        // Only delegates to the base class; a scanned code does nothing else on this screen.
        super.onScan(message);

    }


    /**
     * 查询托盘信息
     */
    private void queryTrayInfo() {

        String jsonParam;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq queryTrayInfoReq = new QueryTrayInfoReq();
            queryTrayInfoReq.setTrayNo(mTrayNo);
            queryTrayInfoReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            jsonParam = JsonUtils.toJson(queryTrayInfoReq);
        } catch (Exception e) {
            Log.e(String.format("TrayWaybillDetailsActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            // Sets isScan to true on this exit too, matching the callback paths below.
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(TrayWaybillDetailsActivity.this,
                Common.queryTrayHewbListInfo,
                jsonParam,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessException) {

                        isScan = true;
                        hideProgressDialog();

                        soundToastError(businessException.getErrMsg());

                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<TrayInfoModel> responseBaseEntity =
                                    gson.fromJson(response, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                                    }.getType());
                            if (!responseBaseEntity.isSuccess()) {
                                String msg = responseBaseEntity.getMsg();
                                if (msg == null || msg.length() == 0) {
                                    // An empty server message falls back to the raw response text.
                                    msg = response;
                                }
                                soundToastError(msg);
                                return;
                            }
                            TrayInfoModel result = responseBaseEntity.getResult();
                            // A successful reply with no result or a blank trayNo counts as "not
                            // found", and the toast names the tray that was asked for.
                            if (result == null || TextUtils.isEmpty(result.getTrayNo())) {
                                soundToastError(String.format("暂无查询到%s托盘信息", mTrayNo));
                                return;
                            }

                            //显示托盘信息
                            trayInfo(result);

                        } catch (Exception e) {
                            Log.e(String.format("TrayWaybillDetailsActivity 查询托盘信息，数据解析失败:%s",
                                    ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        } finally {
                            // Runs on every path, including the early returns above, so the
                            // progress dialog shown before the request is always dismissed.
                            isScan = true;
                            hideProgressDialog();
                        }

                    }
                });

    }

    /**
     * 显示托盘信息
     */
    private void trayInfo(TrayInfoModel trayInfoModel) {

        // Cleared first so a second call replaces the rows instead of appending to them.
        mTrayDetailsList.clear();
        // Deduplicates waybill numbers for the first count: rows with ewbNo A, A, B show a waybill
        // count of 2 and a row count of 3.
        Set<String> waybills = new HashSet<>();
        //托盘内运单信息
        List<TrayWaybillInfo> waybillNos = trayInfoModel.getWaybillNos();
        // A null or empty waybill list leaves both counts at 0 and the list empty.
        if (waybillNos != null && waybillNos.size() > 0) {
            mTrayDetailsList.addAll(waybillNos);
            for (TrayWaybillInfo trayWaybillInfo : mTrayDetailsList) {
                waybills.add(trayWaybillInfo.getEwbNo());
            }
        }
        mWaybillNumTv.setText(String.valueOf(waybills.size()));
        mWaybillPieceTv.setText(String.valueOf(mTrayDetailsList.size()));
        // Called after both counts are set so the list and the counts match.
        mTrayWaybillDetailsAdapter.notifyDataSetChanged();

    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_waybill_details;
    }
}
