/*
 * Undoes scans of sub-waybills in one of two modes, chosen by whether a bag was passed in the
 * "packetBag" extra. Without a bag, a scanned code is removed from the shared local collection
 * list BusinessArrayList.mPacketWaybillList. With a bag, the server is asked to unbind the code
 * and, once it confirms, the code is dropped from BusinessArrayList.mPacketScanSequenceList. In
 * both modes each repealed code is appended to mScanWaybillList, which the adapter displays and
 * whose size is the on-screen count. The inherited isScan field is cleared while a code is handled
 * and set back on every path; in the online mode that happens in the request callbacks.
 */
package com.valretro.pdaunity.activity.packet;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanRecyclerAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.PacketWaybillModel;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.DeleteBagReq;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RepealPacketScanActivity extends BaseActivity implements View.OnClickListener {

    TextView mScanNumTv;

    EditText mWaybillEt;

    RecyclerView mRepealScanRecyclerView;

    Button mSubimtBtn;

    private RepealScanRecyclerAdapter mRepealScanAdapter;

    /**
     * Repealed codes in the order they were accepted. It is created in initRecyclerView and shared
     * with the adapter, so entries are added to it rather than the list being replaced.
     */
    private List<String> mScanWaybillList = null;

    /**
     * Bag passed in by the caller. Null selects the local repeal mode in onScan; non-null selects
     * the online unbind mode.
     */
    private PacketBagModel mPacketBag;

    @Override
    protected int contentViewId() {
        return R.layout.activity_repeal_scan;
    }

    @Override
    protected void afterView() {
        // initView must run before initParam, which hides mSubimtBtn. initRecyclerView must run
        // before any scan arrives, since onScan adds to mScanWaybillList.
        initView();
        initParam();
        initViewListener();
        initRecyclerView();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getString(R.string.repeal_scan));
        mWaybillEt = findViewById(R.id.activity_repeal_scan_waybill_no_et);
        mScanNumTv = findViewById(R.id.activity_repeal_scan_show_num_tv);
        mRepealScanRecyclerView = findViewById(R.id.activity_repeal_scan_list_view);
        mSubimtBtn = findViewById(R.id.activity_repeal_scan_submit_btn);
    }

    private void initParam() {
        Intent intent = getIntent();
        // Without this extra, mPacketBag stays null and every scan is repealed locally.
        if (intent.hasExtra("packetBag")){
            mPacketBag = (PacketBagModel) intent.getSerializableExtra("packetBag");
        }

        // Each code is repealed as soon as it is scanned, so the submit button is never shown on
        // this screen.
        mSubimtBtn.setVisibility(View.GONE);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(RepealPacketScanActivity.this);
        findViewById(R.id.activity_repeal_scan_query_btn).setOnClickListener(RepealPacketScanActivity.this);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRepealScanRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRepealScanRecyclerView.addItemDecoration(dividerItemDecoration);

        mScanWaybillList = new ArrayList<>();
        mRepealScanAdapter = new RepealScanRecyclerAdapter(mScanWaybillList);
        mRepealScanRecyclerView.setAdapter(mRepealScanAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back_iv:
                // RESULT_OK is returned on back however many codes were repealed, including none.
                RepealPacketScanActivity.this.setResult(RESULT_OK);
                RepealPacketScanActivity.this.finish();
                break;
            case R.id.activity_repeal_scan_query_btn:
                // Typed input goes through the same checks as a hardware scan.
                onScan(mWaybillEt.getText().toString());
                break;
        }
    }

    @Override
    protected void onScan(String lastCode) {
        // Cleared before validation and set back on each early return below. In the online mode it
        // stays cleared until a request callback restores it.
        isScan = false;
        if (!RegexTool.isSonBill(lastCode, RepealPacketScanActivity.this)) {
            soundToastError("请扫描或输入正确的子单号");
            isScan = true;
            return;
        }
        String scanNo = lastCode;
        // The format check runs on the raw code, and all later lookups use the decrypted number.
        // scanNo keeps the raw value to send as the request's scan data.
        lastCode = VerifyBarCodeUtils.getScanNoDecrypt(lastCode);
        //无包信息时从本地集包列表中撤销
        if (mPacketBag == null) {
            boolean isExist = queryWaybillScanList(lastCode);
            if (!isExist) {
                soundToastError("该单号未被扫描或已上传，无法扫描");
                isScan = true;
                return;
            }
            // Rejects a code already repealed on this screen.
            if (mScanWaybillList.contains(lastCode)) {
                isScan = true;
                soundToastError("此子单已撤销，请勿重复扫描");
                return;
            }
            mWaybillEt.setText(lastCode);
            // A code can pass the existence check yet still not be removed here, so a false result
            // repeats the not-found error instead of counting the code.
            boolean isRemove = removePacketWaybill(lastCode);
            if (isRemove){
                mScanWaybillList.add(lastCode);
                refreshRecyclerView();
            }else {
                soundToastError("该单号未被扫描或已上传，无法扫描");
            }
            isScan = true;
        }
        //有包信息时在线解绑子单
        else {
            // In the online mode only codes present in the shared sequence list can be unbound.
            // That list is trimmed only after the server confirms the unbind.
            boolean isExist = BusinessArrayList.mPacketScanSequenceList.contains(lastCode);
            if(!isExist){
                isScan = true;
                soundToastError("该单号未被扫描或已上传，无法扫描");
                return;
            }
            // isScan is not restored here; the request callbacks set it back.
            unboundBagHewbs(lastCode,scanNo);
        }
    }

    /**
     * 查询运单集合信息，看是否已经在集合中
     */
    private boolean queryWaybillScanList(String scanStr) {
        // Matches the decrypted sub-waybill number by string equality. An empty shared list yields
        // false.
        for (PacketWaybillModel waybillModel : BusinessArrayList.mPacketWaybillList) {
            if (scanStr.equals(waybillModel.getSubWaybillNo())) {
                return true;
            }
        }
        return false;
    }

    private boolean removePacketWaybill(String scanStr) {
        List<PacketWaybillModel> mPacketWaybillList = BusinessArrayList.mPacketWaybillList;
        for (PacketWaybillModel waybillModel:mPacketWaybillList) {
            if (scanStr.equals(waybillModel.getSubWaybillNo())) {
                // The method returns straight after remove, so the for-each iterator is never
                // advanced over the modified list. Only the first matching entry is removed.
                mPacketWaybillList.remove(waybillModel);
                return true;
            }
        }
        return false;
    }

    private void refreshRecyclerView() {
        // The count shown is the number of codes repealed on this screen, not the number left in
        // either shared list.
        int subWaybillNum = mScanWaybillList.size();
        mScanNumTv.setText(String.valueOf(subWaybillNum));
        mRepealScanAdapter.notifyDataSetChanged();
        // Every call plays the success toast, so this is called only after a repeal has been
        // accepted.
        soundToastSucceed("撤销成功");
    }

    /**
     * 单独撤销扫描
     *
     * @param hawbNo       解密后的子单号
     * @param scanNo 原始扫描条码数据
     */
    private void unboundBagHewbs(String hawbNo, String scanNo) {
        showProgressDialog(getString(R.string.upload_data_title));
        String reqParams;
        try {
            DeleteBagReq deleteBagReq = new DeleteBagReq();
            // mPacketBag is non-null here because onScan calls this method only in the online
            // mode.
            deleteBagReq.setBagNo(mPacketBag.getBagNo());
            deleteBagReq.setHewbNo(hawbNo);
            deleteBagReq.setDelByName(mLoginName);
            deleteBagReq.setDelCenterOrgCode(mOrgCode);
            deleteBagReq.setDelCenterOrgName(mOrgName);
            deleteBagReq.setDeleteTime(SystemClockUtils.getInstance().getServerTime());
            deleteBagReq.setScanData(scanNo);

            reqParams = JsonUtils.toJson(deleteBagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RepealPacketScanActivity 撤销扫描 数据请求，参数异常:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(RepealPacketScanActivity.this, Common.uploadUnboundBag, reqParams, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    // The date format affects only Date fields of the parsed response; the result
                    // payload here is a plain string.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> stringResponseBaseEntity = gson.fromJson(responseBody, type);
                    // Only on success is the code removed from the shared sequence list and added
                    // to the screen list. A rejected or unparsable response leaves both lists
                    // unchanged.
                    if (stringResponseBaseEntity.isSuccess()) {
                        BusinessArrayList.mPacketScanSequenceList.remove(hawbNo);
                        mScanWaybillList.add(hawbNo);
                        refreshRecyclerView();
                    } else {
                        String errMsg = stringResponseBaseEntity.getMsg();
                        // An empty server message falls back to the raw response body, so the
                        // operator still sees some text.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = responseBody;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  单独集包根据包号在线获取包信息，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // finally restores isScan and hides the dialog on success, rejection and parse
                    // failure alike. onFailure does the same for request errors.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }
}
