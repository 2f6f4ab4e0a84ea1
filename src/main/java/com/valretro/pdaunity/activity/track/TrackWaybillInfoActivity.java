/*
 * Lets the operator scan or type a waybill number, fetch its summary track info into text fields,
 * and then open the detail list screen. A scan or the query button goes through onScan. It
 * validates the barcode, replaces it with getWaybillNo when isSonBill matches, and calls
 * queryWayBill. queryWayBill clears the fields, disables scanning while the request runs and posts
 * trackNo and siteCode to queryTrackInfo. mWaybillNo is the shared state: setUI(null) resets it to
 * an empty string, and only a successful summary response sets it to the queried number. The
 * detail button requires a non-empty mWaybillNo and first checks that queryTrackDetailInfo returns
 * records before starting TrackWaybillDetailInfoActivity.
 */
package com.valretro.pdaunity.activity.track;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.resp.TrackDetailInfoVO;
import com.valretro.pdaunity.model.resp.TrackInfoVO;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.List;

import org.json.JSONObject;

//运单轨迹
public class TrackWaybillInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText mWaybillNoEt;
    private TextView goodsNameTv;
    private TextView piecesTv;
    private TextView billTimeTv;
    private TextView sendSiteTv;
    private TextView arriveSiteTelTv;
    private TextView arriveSiteTv;
    private TextView endSiteTelTv;
    private TextView plantRouteTv;
    private TextView actualRouteTv;

    /**
     * Number from the last successful summary query, or an empty string while no result is shown.
     * checkData reads it and gotoDetail passes it on.
     */
    private String mWaybillNo;

    @Override
    protected int contentViewId() {
        return R.layout.activity_track_waybill_info;
    }

    @Override
    protected void afterView() {
        initView();
        initViewListener();
        // Clearing here also sets mWaybillNo to an empty string, so checkData blocks the detail
        // button before the first query. Otherwise the field would still be null and the check
        // would pass.
        setUI(null);
    }

    private void initView() {
        super.customTitle(0, View.GONE, View.GONE, View.GONE, null,
                getString(R.string.operating_query), getString(R.string.track_waybill));
        mWaybillNoEt = findViewById(R.id.activity_track_waybill_info_waybill_no_et);
        goodsNameTv = findViewById(R.id.activity_track_waybill_info_goods_name_tv);
        piecesTv = findViewById(R.id.activity_track_waybill_info_pieces_tv);
        billTimeTv = findViewById(R.id.activity_track_waybill_info_bill_time_tv);
        sendSiteTv = findViewById(R.id.activity_track_waybill_info_send_site_tv);
        // arriveSiteTelTv is bound to the send-site telephone view and is filled with
        // getSendOrgTel in setUI.
        arriveSiteTelTv = findViewById(R.id.activity_track_waybill_info_send_site_tel_tv);
        arriveSiteTv = findViewById(R.id.activity_track_waybill_info_arrive_site_tv);
        // endSiteTelTv is bound to the arrive-site telephone view and shows getDispatchOrgTel.
        endSiteTelTv = findViewById(R.id.activity_track_waybill_info_arrive_site_tel_tv);
        plantRouteTv = findViewById(R.id.activity_track_waybill_info_plan_route_tv);
        actualRouteTv = findViewById(R.id.activity_track_waybill_info_actual_route_tv);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_track_waybill_info_waybill_no_btn).setOnClickListener(this);
        findViewById(R.id.activity_track_waybill_info_query_detail_btn).setOnClickListener(this);
    }

    // 重写 onScan
    @Override
    protected void onScan(String barcode) {
        super.onScan(barcode);
        // A non-null result is an error message, and it stops the scan before any sound, text
        // change or request.
        String errorMsg = checkScanBill(barcode);

        if (errorMsg != null) {
            soundToastError(errorMsg);
            return;
        }
        // 子单号处理
        if (RegexTool.isSonBill(barcode, this)) {
            // The field and the later query then hold the value returned by getWaybillNo rather
            // than the scanned barcode.
            barcode = VerifyBarCodeUtils.getWaybillNo(barcode);
        }

        ToastUtil.soundSuccess();
        mWaybillNoEt.setText(barcode);
        queryWayBill(barcode);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;

            case R.id.activity_track_waybill_info_waybill_no_btn://扫描
                // Typed numbers go through the same onScan path as hardware scans, so they get
                // identical validation, success sound and query.
                onScan(mWaybillNoEt.getText().toString().trim());
                break;

            case R.id.activity_track_waybill_info_query_detail_btn://查询详情
                this.showDetail();
                break;
        }
    }

    // 打开详情页面
    private void showDetail() {
        // 校验参数
        String result = checkData();
        // checkData returns an empty string when the detail screen may be opened, otherwise the
        // message to show.
        if (!"".equals(result)) {
            soundToastError(result);
            return;
        }


        // The number comes from the last successful summary, not from the edit text, which the
        // user may have changed since.
        queryWayBillDetail(mWaybillNo);
    }

    //根据运单号查询
    private void queryWayBill(String billNum) {
        showProgressDialog("正在处理...");
        // Scanning stays off until the callback finishes; every exit below, including the
        // body-building failure, turns it back on.
        setScanState(false);

        // Clearing before the request also empties mWaybillNo, so a stale number cannot open
        // details while this query is pending or after it fails.
        setUI(null);

        String json;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("trackNo", billNum);
            jsonObject.put("siteCode", mOrgCode);
            json = jsonObject.toString();
        } catch (Exception e) {
            hideProgressDialog();
            setScanState(true);
            Log.e("TrackWaybillInfoActivity.queryWayBill" + e.toString());
            ToastUtil.showToast(this, "TrackWaybillInfoActivity.queryWayBill参数异常,请联系管理员");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrackInfo, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        Log.e("TrackWaybillInfoActivity.queryWayBill" + e.toString());
                        hideProgressDialog();
                        setScanState(true);
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {

                        try {
                            Gson gson = new GsonBuilder().setDateFormat(
                                    "yyyy-MM-dd HH:mm:ss").create();

                            ResponseBaseEntity<TrackInfoVO> t =
                                    gson.fromJson(
                                            data,
                                            new TypeToken<ResponseBaseEntity<TrackInfoVO>>() {
                                            }.getType());
                            if (!t.isSuccess()) {
                                String msg = t.getMsg();
                                if ((msg == null) || (msg.length() == 0)) {
                                    msg = data;
                                }
                                soundToastError(msg);

                                // Resets the fields and mWaybillNo again after a failed response,
                                // keeping the detail button blocked.
                                setUI(null);

                                return;
                            }
                            // Set only after a successful parse. setUI with a non-null value
                            // leaves mWaybillNo untouched.
                            mWaybillNo = billNum;//查询成功查询单号
                            setUI(t.getResult());
                        } catch (Exception e) {
                            String msg = String.format("TrackWaybillInfoActivity  数据解析失败:%s",
                                    e.toString());
                            Log.e(msg);
                        } finally {
                            hideProgressDialog();
                            setScanState(true);
                        }
                    }

                });
    }


    // 设置UI
    private void setUI(TrackInfoVO trackInfoVO) {
        if (trackInfoVO == null) {
            // 清空数据
            goodsNameTv.setText("");
            piecesTv.setText("");
            billTimeTv.setText("");
            sendSiteTv.setText("");
            arriveSiteTelTv.setText("");
            arriveSiteTv.setText("");
            endSiteTelTv.setText("");
            plantRouteTv.setText("");
            actualRouteTv.setText("");
            mWaybillNo = "";
        } else {
            goodsNameTv.setText(trackInfoVO.getCargoName());
            // Converted to a String so the count is shown as text.
            piecesTv.setText(String.valueOf(trackInfoVO.getTotalCargoCount()));
            billTimeTv.setText(DateUtils.getSimpleStringFormat(trackInfoVO.getWaybillTime()));
            sendSiteTv.setText(trackInfoVO.getSendOrgName());
            arriveSiteTelTv.setText(trackInfoVO.getSendOrgTel());
            arriveSiteTv.setText(trackInfoVO.getDispatchOrgName());
            endSiteTelTv.setText(trackInfoVO.getDispatchOrgTel());
            plantRouteTv.setText(trackInfoVO.getPlanRoutes());
            actualRouteTv.setText(trackInfoVO.getActualRoutes());
        }
    }

    // 校验运单号
    public String checkData() {
        // An empty number means no successful summary is loaded.
        if ("".equals(mWaybillNo)) {
            return "暂无轨迹信息";
        }
        return "";
    }

    //根据运单号查询
    private void queryWayBillDetail(String trackNo) {
        // Unlike queryWayBill, this request leaves the scan state and the displayed fields alone.
        showProgressDialog("正在处理...");

        String json;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("trackNo", trackNo);
            jsonObject.put("siteCode", mOrgCode);
            json = jsonObject.toString();
        } catch (Exception e) {
            hideProgressDialog();
            Log.e("TrackWaybillInfoActivity.queryWayBillDetail" + e.toString());
            ToastUtil.showToast(this, "TrackWaybillInfoActivity.queryWayBillDetail参数异常,请联系管理员");
            return;
        }
        // Same endpoint and body as the detail screen's own query. Here the list only proves that
        // records exist, and it is discarded before the detail screen fetches it again.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrackDetailInfo, json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        Log.e("TrackWaybillInfoActivity.queryWayBillDetail" + e.toString());
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String data) {

                        try {
                            Gson gson = new GsonBuilder().setDateFormat(
                                    "yyyy-MM-dd HH:mm:ss").create();

                            ResponseBaseEntity<List<TrackDetailInfoVO>> t =
                                    gson.fromJson(
                                            data,
                                            new TypeToken<ResponseBaseEntity<List<TrackDetailInfoVO>>>() {
                                            }.getType());
                            if (!t.isSuccess()) {
                                String msg = t.getMsg();
                                if ((msg == null) || (msg.length() == 0)) {
                                    msg = data;
                                }
                                soundToastError(msg);
                                return;
                            }

                            final List<TrackDetailInfoVO> result = t.getResult();

                            if (null == result || result.size() < 1) {
                                // With no records the detail screen is not opened at all.
                                soundToastError("暂无轨迹信息");
                                return;
                            }
                            // gotoDetail passes mWaybillNo rather than the trackNo argument.
                            gotoDetail();
                        } catch (Exception e) {
                            String msg = String.format("TrackWaybillInfoActivity 扫描条码 数据解析失败:%s",
                                    e.toString());
                            Log.e(msg);
                        } finally {
                            hideProgressDialog();
                        }
                    }

                });
    }

    private void gotoDetail() {
        Intent intent = new Intent(this, TrackWaybillDetailInfoActivity.class);
        // The key must match the getStringExtra("ewbNo") lookup in
        // TrackWaybillDetailInfoActivity.afterView.
        intent.putExtra("ewbNo", mWaybillNo);
        startActivity(intent);
    }
}
