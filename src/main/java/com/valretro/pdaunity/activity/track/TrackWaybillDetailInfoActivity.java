/*
 * Shows the track detail records for one waybill number, which arrives in the "ewbNo" intent
 * extra. afterView sets up the title, the back button and a vertical RecyclerView. If the number
 * is non-empty, it then posts trackNo and siteCode to the queryTrackDetailInfo endpoint. Gson
 * parses the JSON reply into a response wrapper holding a list of TrackDetailInfoVO, and a
 * successful, non-empty list goes to the adapter. Failures and empty lists sound an error toast,
 * and the progress dialog shown before the request is hidden on every exit path.
 */
package com.valretro.pdaunity.activity.track;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.track.adapter.TrackWaybillDetailQueryRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.resp.TrackDetailInfoVO;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class TrackWaybillDetailInfoActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView recyclerView;
    /**
     * Created in initSealSendLoadRecycler and filled only from the query callback.
     */
    private TrackWaybillDetailQueryRecyclerViewAdapter adapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_track_waybill_detail_info;
    }

    @Override
    protected void afterView() {
        initView();
        initViewListener();
        // The recycler and adapter must exist before the query starts, because the response
        // callback writes into the adapter.
        initSealSendLoadRecycler();

        String waybillNo = getIntent().getStringExtra("ewbNo");
        // An empty number skips the query, so the list stays empty and no dialog is shown.
        if (waybillNo.length() > 0) {
            queryWayBill(waybillNo);
        }

    }

    private void initView() {
        super.customTitle(0, View.GONE, View.GONE, View.GONE, null,
                getString(R.string.operating_query), getString(R.string.track_waybill_detail));
        recyclerView = findViewById(R.id.activity_track_waybill_detail_info_rv);
    }

    private void initViewListener() {
        // mBackIV is the title bar back button supplied by BaseActivity.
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


    private void initSealSendLoadRecycler() {
        //操作明细
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The transparent divider drawable only adds spacing between the vertical rows.
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new TrackWaybillDetailQueryRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
    }

    //根据运单号查询
    private void queryWayBill(String trackNo) {
        showProgressDialog("正在处理...");


        String json;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("trackNo", trackNo);
            // mOrgCode is inherited from BaseActivity and is sent as the site code with every
            // track query.
            jsonObject.put("siteCode", mOrgCode);
            json = jsonObject.toString();
        } catch (Exception e) {
            hideProgressDialog();
            Log.e("TrackWaybillDetailInfoActivity.queryWayBill" + e.toString());
            ToastUtil.showToast(this, "TrackWaybillDetailInfoActivity.queryWayBill参数异常,请联系管理员");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrackDetailInfo, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        Log.e("TrackWaybillDetailInfoActivity.queryWayBill" + e.toString());
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {

                        try {
                            // Gson uses this pattern to turn the server's date strings into Date
                            // fields. A different pattern makes parsing throw, and that only ends
                            // up in the catch below.
                            Gson gson = new GsonBuilder().setDateFormat(
                                    "yyyy-MM-dd HH:mm:ss").create();

                            ResponseBaseEntity<List<TrackDetailInfoVO>> t =
                                    gson.fromJson(
                                            data,
                                            new TypeToken<ResponseBaseEntity<List<TrackDetailInfoVO>>>() {
                                            }.getType());
                            if (!t.isSuccess()) {
                                String msg = t.getMsg();
                                // When the server gives no message, the raw response body is shown
                                // instead, so the toast is never blank.
                                if ((msg == null) || (msg.length() == 0)) {
                                    msg = data;
                                }
                                soundToastError(msg);
                                return;
                            }
                            final List<TrackDetailInfoVO> result = t.getResult();
                            if (null == result || result.size() < 1) {
                                soundToastError("暂无详情数据");
                                return;
                            }

                            // The adapter receives both the row count and the list. Only a
                            // successful response with at least one record reaches this point.
                            adapter.setRefreshData(result.size(), result);

                        } catch (Exception e) {
                            String msg = String.format("TrackWaybillDetailInfoActivity 扫描条码 数据解析失败:%s",
                                    e.toString());
                            Log.e(msg);
                        } finally {
                            hideProgressDialog();
                        }
                    }

                });
    }
}
