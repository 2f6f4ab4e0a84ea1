/*
 * Looks up the sub-waybills of one waybill that have not yet been bagged at this station, and
 * lists them. A scan arrives through onScan, or through the query button, which passes the typed
 * text to the same method. A sub-waybill code is first checked with checkSubWaybillNoIsExist and
 * then reduced to its parent waybill; any other code goes straight to queryNoInBagSubWaybill. The
 * inherited isScan flag is set to false before a lookup, and set back to true when the request
 * fails or once its response has been handled. Results are written into mLeakyScanList and the
 * count view, and the adapter shows the list.
 */
package com.valretro.pdaunity.activity.packet;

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
import com.valretro.pdaunity.activity.packet.adapter.PacketHewbAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.resp.CheckWaybillResp;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.impl.ValretroWaybillCallBack;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 集包漏扫核对
 */
public class PacketLeakyScanActivity extends BaseActivity implements View.OnClickListener {

    EditText mWaybillNoEt;
    TextView mShowNumTv;
    RecyclerView mShowListView;

    private PacketBagModel mCurrentPacketBag;

    /**
     * The adapter is given this same list instance, and the response handler clears and refills it
     * in place before calling notifyDataSetChanged.
     */
    private List<String> mLeakyScanList;
    private PacketHewbAdapter mPacketHewbAdapter;

    @Override
    protected void afterView() {
        super.afterView();
        // initParam must run before initRecyclerAdapter because the adapter is built on
        // mLeakyScanList, and initView must run before it because it looks up mShowListView.
        initParam();
        initView();
        initViewListener();
        initRecyclerAdapter();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_packet_leaky_scan_layout;
    }

    private void initParam() {
        Intent intent = getIntent();
        // mCurrentPacketBag stays null when the launching intent carries no "packetBag" extra.
        if (intent.hasExtra("packetBag")) {
            mCurrentPacketBag = (PacketBagModel) intent.getSerializableExtra("packetBag");
        }
        mLeakyScanList = new ArrayList<>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getString(R.string.leave_out_scan));

        mWaybillNoEt = findViewById(R.id.activity_packet_leaky_scan_waybill_no_et);
        mShowNumTv = findViewById(R.id.activity_packet_leaky_scan_show_num_tv);
        mShowListView = findViewById(R.id.activity_packet_leaky_scan_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_packet_leaky_scan_query_btn).setOnClickListener(this);
    }

    private void initRecyclerAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mShowListView.setLayoutManager(manager);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mShowListView.addItemDecoration(itemDecoration);

        mPacketHewbAdapter = new PacketHewbAdapter(mLeakyScanList);
        mShowListView.setAdapter(mPacketHewbAdapter);

    }

    @Override
    protected void onScan(String code) {
        // checkScanBill returns a non-empty message to reject a code, and an empty or null result
        // lets it through. A rejected scan plays the error sound and returns without changing
        // isScan.
        String checkCustomInterceptor = checkScanBill(code);
        if (!TextUtils.isEmpty(checkCustomInterceptor)) {
            soundToastError(checkCustomInterceptor);
            return;
        }

        isScan = false;
        // A sub-waybill code is decrypted with getScanNoDecrypt before its existence check. Every
        // other code is sent to the query as it was scanned.
        if (RegexTool.isSonBill(code, this)) {
            //子单
            checkSubWaybillNo(VerifyBarCodeUtils.getScanNoDecrypt(code));
        } else {
            queryNoInBagSubWaybill(code);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_packet_leaky_scan_query_btn:
                // Typed numbers go through onScan so that they get the same checks and branching
                // as hardware scans.
                onScan(mWaybillNoEt.getText().toString().trim());
                break;
            case R.id.top_back_iv:
                finish();
                break;
        }
    }


    private void checkSubWaybillNo(final String subWaybillNo) {
        // The callback runs only once the existence check returns data. It then derives the parent
        // waybill with getWaybillNo, plays the success sound and queries by that waybill.
        super.checkSubWaybillNoIsExist(subWaybillNo, new ValretroWaybillCallBack() {
            @Override
            public void checkWaybillIsExist(List<CheckWaybillResp> dataList) {
                String waybillNo = VerifyBarCodeUtils.getWaybillNo(subWaybillNo);
                soundSucceed();
                queryNoInBagSubWaybill(waybillNo);
            }
        });
    }


    /**
     * 根据运单获取在本站没有集包子单信息
     *
     * @param waybillNo 运单
     */
    private void queryNoInBagSubWaybill(final String waybillNo) {
        String jsonParam;
        try {
            // isScan is cleared here as well, because this method is reached both from onScan and
            // from the sub-waybill callback.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            BagReq bagReq = new BagReq();
            bagReq.setEwbNo(waybillNo);
            bagReq.setOrgCode(mOrgCode);
            jsonParam = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            // The request was never sent, so scanning is re-enabled and the progress dialog is
            // closed here.
            isScan = true;
            Log.e("PacketLeakyScanActivity" + " 根据运单获取在本站没有集包子单信息：" + ExceptionMessageUtils.errorTrackSpace(e));
            hideProgressDialog();
            ToastUtil.showToast(PacketLeakyScanActivity.this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryLeakyScan, jsonParam,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<List<String>> resp = gson.fromJson(responseBody,
                                    new TypeToken<ResponseBaseEntity<List<String>>>() {
                                    }.getType());
                            if (resp.isSuccess()) {
                                // The field is overwritten with the number that was queried. After
                                // a sub-waybill scan it therefore shows the parent waybill.
                                mWaybillNoEt.setText(waybillNo);

                                // Earlier results are cleared and the count is reset to "0" first,
                                // so an empty or missing result leaves no stale rows. If three
                                // numbers come back, the list holds three rows and the count reads
                                // "3".
                                mLeakyScanList.clear();
                                mShowNumTv.setText("0");
                                List<String> dataList = resp.getResult();
                                if (dataList != null && dataList.size() > 0) {
                                    mLeakyScanList.addAll(dataList);
                                    mShowNumTv.setText(String.valueOf(mLeakyScanList.size()));
                                } else {
                                    soundToastError("未查询到漏扫数据");
                                }
                                mPacketHewbAdapter.notifyDataSetChanged();
                            } else {
                                String errorMsg = resp.getMsg();
                                // When the server sends no message, the raw response body is shown
                                // in its place.
                                if (errorMsg == null || errorMsg.length() == 0) {
                                    errorMsg = responseBody;
                                }
                                soundToastError(errorMsg);
                            }
                        } catch (Exception e) {
                            // A body that cannot be parsed lands here. Nothing in the catch block
                            // re-enables scanning, because the finally block does that.
                            Log.e(String.format("PacketLeakyScanActivity" + "根据运单获取在本站没有集包子单信息，数据解析失败:%s",
                                    e.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Scanning is re-enabled after a success, after a server-side failure
                            // and after a parse exception alike.
                            isScan = true;
                        }
                    }
                }
        );

    }

}
