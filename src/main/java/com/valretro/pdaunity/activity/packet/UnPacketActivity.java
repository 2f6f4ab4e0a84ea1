/*
 * Looks up a bag by number on the server, shows its details grouped by waybill, and lets the
 * operator unpack it. A valid bag code, from a scan or the confirm button, triggers
 * collectBagInfo. Its response is screened by checkPacketInfo, and only a bag in the PACK_FINISH
 * state is stored in mPacketBag and rendered by refreshShowData. The execute button calls
 * unPacketBag, which refuses to run until mPacketBag is set; after the server accepts,
 * resetUnPacket clears both the screen and mPacketBag. mShowWaybillList is shared with the
 * adapter, so it is always cleared and refilled in place.
 */
package com.valretro.pdaunity.activity.packet;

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
import com.valretro.pdaunity.activity.packet.adapter.PacketWaybillScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.PacketBagState;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.req.UnloadBagReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnPacketActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPacketNoEt;

    private TextView mNextStationTv;

    private TextView mDestinationStationTv;

    private TextView mWaybillNumTv;

    private TextView mSubWaybillNumTv;

    private TextView mPacketTypeTv;

    private RecyclerView mRecyclerView;

    private PacketWaybillScanAdapter mUnPacketWaybillAdapter = null;

    /**
     * Set only by refreshShowData, and only for a bag ready to unpack. It is null before any
     * query, while a query is pending, after a rejected bag and after a successful unpack.
     * unPacketBag refuses to send while it is null.
     */
    private PacketBagModel mPacketBag;

    /**
     * One row per waybill number, each carrying how many of the bag's sub-waybills belong to that
     * waybill.
     */
    private List<WaybillModel> mShowWaybillList = null;

    @Override
    protected int contentViewId() {
        return R.layout.activity_un_packet;
    }

    @Override
    protected void afterView() {
        // initParam must run before initRecyclerView, because the adapter is built around
        // mShowWaybillList.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam(){
        mShowWaybillList = new ArrayList<>();
    }

    private void initView(){
        customTitle(View.VISIBLE,View.GONE,View.GONE,View.GONE,null,null, getString(R.string.un_packet_title));
        mPacketNoEt = findViewById(R.id.activity_un_packet_no_et);
        mNextStationTv = findViewById(R.id.activity_un_packet_next_station_tv);
        mDestinationStationTv = findViewById(R.id.activity_un_packet_destination_station_tv);
        mPacketTypeTv = findViewById(R.id.activity_un_packet_type_tv);
        mWaybillNumTv = findViewById(R.id.activity_un_packet_waybill_num_tv);
        mSubWaybillNumTv = findViewById(R.id.activity_un_packet_sub_waybill_num_tv);
        mRecyclerView = findViewById(R.id.activity_un_packet_recycler_view);
    }

    private void initViewListener(){
        mBackIV.setOnClickListener(UnPacketActivity.this);
        findViewById(R.id.activity_un_packet_execute_btn).setOnClickListener(UnPacketActivity.this);
        findViewById(R.id.activity_un_packet_confirm_btn).setOnClickListener(UnPacketActivity.this);
    }

    private void initRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRecyclerView.addItemDecoration(itemDecoration);

        mUnPacketWaybillAdapter = new PacketWaybillScanAdapter(mShowWaybillList);
        mRecyclerView.setAdapter(mUnPacketWaybillAdapter);
    }

    @Override
    protected void onScan(String code) {
        // An invalid code is rejected before isScan is cleared, so scanning stays enabled.
        if (!RegexTool.isCollectBag(code)) {
            soundToastError("请扫描或输入正确的包号");
            return;
        }
        isScan = false;
        // The previous bag is dropped before querying. This stops the execute button acting on it
        // while the new lookup is pending, or when the new bag is rejected.
        mPacketBag = null;
        collectBagInfo(code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_un_packet_execute_btn://执行拆包
                unPacketBag();
                break;
            case R.id.activity_un_packet_confirm_btn://确认
                // Typed bag numbers take the same path as scans, and the soft keyboard is hidden
                // afterwards.
                onScan(mPacketNoEt.getText().toString());
                hideInputWindow(mPacketNoEt);
                break;
        }
    }

    private void collectBagInfo(String code) {
        //          联网查询
        showProgressDialog(getString(R.string.query_data_title));
        String reqParams;
        try {
            BagReq bagReq = new BagReq();
            bagReq.setBagNo(code);
            reqParams = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("LoadPacketActivity 单独集包 数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(UnPacketActivity.this, Common.getBagInWaybillNoList, reqParams, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    // The dialog is hidden first so it closes whatever the parse outcome; isScan
                    // is restored in finally.
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                    }.getType();
                    ResponseBaseEntity<PacketBagModel> responseBaseEntity = gson.fromJson(responseBody, type);
                    if (responseBaseEntity.isSuccess()) {
                        PacketBagModel packetBagModel = responseBaseEntity.getResult();
                        // A successful response does not mean the bag can be unpacked;
                        // checkPacketInfo decides from its status.
                        checkPacketInfo(packetBagModel);
                    } else {
                        String errMsg = responseBaseEntity.getMsg();
                        // An empty server message falls back to the raw response body.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = responseBody;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  单独集包根据包号在线获取包信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Compares the bag's status code against four PacketBagState values in turn. UN_PACK plays an
     * error sound, PACK and PACKING show only a plain toast, and PACK_FINISH fills the screen. A
     * status matching none of them changes nothing, so mPacketBag stays null from onScan while the
     * fields from any earlier bag remain visible.
     */
    private void checkPacketInfo(PacketBagModel packetBagModel) {
        if (PacketBagState.UN_PACK.getStatus() == packetBagModel.getBagStatus()) {
            soundToastError(String.format("当前包：%s已拆包，无法再次拆包", packetBagModel.getBagNo()));
            return;
        }

        if (PacketBagState.PACK.getStatus() == packetBagModel.getBagStatus()) {
            ToastUtil.showToast(UnPacketActivity.this, String.format("当前包号：%s,待集包，不可拆包", packetBagModel.getBagNo()));
            return;
        }

        if (PacketBagState.PACKING.getStatus() == packetBagModel.getBagStatus()) {
            ToastUtil.showToast(UnPacketActivity.this, String.format("当前包号：%s,集包中，不可拆包", packetBagModel.getBagNo()));
            return;
        }

        if (PacketBagState.PACK_FINISH.getStatus() == packetBagModel.getBagStatus()) {
            refreshShowData(packetBagModel);
        }
    }

    private void refreshShowData(PacketBagModel packetBagModel) {
        // Stores the bag for unPacketBag, fills the header, then groups the bag's sub-waybill
        // numbers by the waybill number getWaybillNo returns for each. For example, four
        // sub-waybills that map to waybills A, A, A and B give a sub-waybill count of [4], a
        // waybill count of [2], and two rows with scan counts 3 and 1.
        mPacketBag = packetBagModel;
        mPacketNoEt.setText(packetBagModel.getBagNo());
        mNextStationTv.setText(packetBagModel.getNextOrgName());
        mDestinationStationTv.setText(packetBagModel.getDispOrgName());
        mPacketTypeTv.setText(Common.getPacketTypeNameByValue(packetBagModel.getBagType()));
        //根据运单号重复进行统计
        Map<String, WaybillModel> waybillModelMap = new HashMap<>();
        List<String> hewbNos = packetBagModel.getHewbNos();
        // With a null list the map stays empty, so the rows are cleared but the two counters keep
        // their previous text.
        if (hewbNos != null) {
            for (String hewbNo : hewbNos) {
                String waybillNo = VerifyBarCodeUtils.getWaybillNo(hewbNo);
                if (waybillModelMap.containsKey(waybillNo)) {
                    WaybillModel waybillModel = waybillModelMap.get(waybillNo);
                    waybillModel.setScanCount(waybillModel.getScanCount() + 1);
                    continue;
                }
                WaybillModel waybillModel = new WaybillModel();
                waybillModel.setWaybillNo(waybillNo);
                waybillModel.setScanCount(1);
                waybillModelMap.put(waybillNo, waybillModel);
            }
            mSubWaybillNumTv.setText(String.format("[%d]", hewbNos.size()));
            mWaybillNumTv.setText(String.format("[%d]", waybillModelMap.size()));
        }
        //刷新界面
        mShowWaybillList.clear();
        // Rows follow HashMap iteration order, not the order of hewbNos. The list is refilled in
        // place because the adapter holds this same instance.
        mShowWaybillList.addAll(waybillModelMap.values());
        mUnPacketWaybillAdapter.notifyDataSetChanged();
    }

    private void unPacketBag() {
        //先判断是否已在线查包，如果没有在线查包，就执行拆包，进行提示
        if (mPacketBag == null) {
            soundToastError("请先扫描或输入包号，进行包信息查询");
            return;
        }
        // Blocks further scans until one of the callbacks sets isScan back.
        isScan = false;
        String reqParams;
        try {
            UnloadBagReq unloadBagReq = new UnloadBagReq();
            unloadBagReq.setBagNo(mPacketBag.getBagNo());
            unloadBagReq.setUnpackTime(SystemClockUtils.getInstance().getServerTime());
            unloadBagReq.setUnpackOrgCode(mOrgCode);
            unloadBagReq.setUnpackOrgName(mOrgName);
            unloadBagReq.setUnPackByName(mLoginName);

            reqParams = JsonUtils.toJson(unloadBagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("LoadPacketActivity 单独拆包 数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(UnPacketActivity.this, Common.finishUnpacked, reqParams, new OkHttpResponseCallback() {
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
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> stringResponseBaseEntity = gson.fromJson(responseBody, type);
                    // On success the screen and mPacketBag are reset, so unpacking the same bag
                    // again needs a new query. checkPacketInfo would reject that query if the
                    // server then reports the bag as UN_PACK.
                    if (stringResponseBaseEntity.isSuccess()) {
                        resetUnPacket();
                        soundToastSucceed("手动拆包成功");
                    } else {
                        String errMsg = stringResponseBaseEntity.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            // An empty server message falls back to the raw response body.
                            errMsg = responseBody;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  单独集包根据包号在线手动拆包，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // isScan is restored for success, rejection and parse failure alike; onFailure
                    // restores it for request errors.
                    isScan = true;
                }
            }
        });
    }

    /**
     * Returns the screen to its initial empty state. The counters read [0] rather than blank, and
     * the list is cleared in place for the shared adapter.
     */
    private void resetUnPacket() {
        mPacketBag = null;
        mPacketNoEt.setText("");
        mNextStationTv.setText("");
        mDestinationStationTv.setText("");
        mWaybillNumTv.setText("[0]");
        mSubWaybillNumTv.setText("[0]");
        mPacketTypeTv.setText("");
        mShowWaybillList.clear();
        mUnPacketWaybillAdapter.notifyDataSetChanged();
    }
}
