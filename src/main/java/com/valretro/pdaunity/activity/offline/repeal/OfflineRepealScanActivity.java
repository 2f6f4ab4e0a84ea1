/*
 * Lets the operator pick offline scan records of one dispatch plan to undo, then deletes them
 * together. The plan comes from the serializable "planInfo" extra. Each code, typed and sent with
 * the query button or scanned, goes through onScan. onScan checks the code's pattern, decrypts
 * sub-bill codes, and rejects duplicates and codes the offline scan database no longer holds as
 * not uploaded. Accepted codes go into mSubWaybillList, which the adapter displays. Submitting
 * deletes the whole list and returns RESULT_OK, while the back button returns RESULT_CANCELED.
 */
package com.valretro.pdaunity.activity.offline.repeal;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanRecyclerAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchScanDB;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.ArrayList;
import java.util.List;

public class OfflineRepealScanActivity extends BaseActivity implements View.OnClickListener {

    TextView mRepealScanTv;
    EditText mWaybillNoEt;
    RecyclerView mRepealScanRecyclerView;
    private RepealScanRecyclerAdapter mRepealRecyclerAdapter;

    /**
     * Shared with the adapter at construction, so an add here shows after notifyDataSetChanged. It
     * holds decrypted sub-bill codes or return-bill codes as entered.
     */
    private List<String> mSubWaybillList;
    private OfflineDispatchPlanModel mDispatchInfo;

    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_repeal_scan;
    }

    @Override
    protected void afterView() {
        // initParam must run before initView, because it creates mSubWaybillList, which initView
        // hands to the adapter.
        initParam();
        initView();
        initViewListener();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, "", getString(R.string.repeal_scan));
        mWaybillNoEt = findViewById(R.id.activity_offline_repeal_scan_waybill_no_et);
        mRepealScanRecyclerView = findViewById(R.id.activity_offline_repeal_scan_list_view);
        mRepealScanTv = findViewById(R.id.activity_offline_repeal_scan_show_num_tv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRepealScanRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration mDividerItem = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDividerItem.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRepealScanRecyclerView.addItemDecoration(mDividerItem);

        mRepealRecyclerAdapter = new RepealScanRecyclerAdapter(mSubWaybillList);
        mRepealScanRecyclerView.setAdapter(mRepealRecyclerAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_offline_repeal_scan_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_offline_repeal_scan_submit_btn).setOnClickListener(this);
    }

    private void initParam() {
        Intent intent = getIntent();
        mDispatchInfo = (OfflineDispatchPlanModel)intent.getSerializableExtra("planInfo");
        mSubWaybillList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.activity_offline_repeal_scan_query_btn:
                String waybillNo = mWaybillNoEt.getText().toString().trim();
                // Text is trimmed first, so input made only of spaces is rejected here and never
                // reaches onScan.
                if(waybillNo.length() == 0){
                    soundToastError("请扫描或输入运单/子单号");
                    return;
                }
                onScan(waybillNo);
                break;
            case R.id.activity_offline_repeal_scan_submit_btn:
                batchRepealScan();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onScan(String code) {
        // isScan is cleared while a code is handled and set back to true on every exit path below,
        // including each error return.
        isScan = false;
        boolean sonBill = RegexTool.isSonBill(code, this);
        boolean backBill = RegexTool.isBackBill(code, this);
        if (!sonBill && !backBill) {
            soundToastError("请扫描正确的子单号");
            isScan =  true;
            return;
        }
        // Only codes matching the sub-bill pattern are decrypted, and a code matching just the
        // return-bill pattern is kept as scanned. The duplicate check below runs after decryption,
        // so a sub-bill scanned twice is compared in its decrypted form.
        if(sonBill){
            code = VerifyBarCodeUtils.getScanNoDecrypt(code);
        }
        if(mSubWaybillList.contains(code)){
            soundToastError("重复扫描");
            isScan =  true;
            return;
        }
        // The code must still exist among this plan's offline scan records in a not-uploaded
        // state. Otherwise there is nothing local left to undo.
        if(!PdaOfflineDispatchScanDB.queryOfflineScanDataExistByHewbNoUpload(mDispatchInfo, code)){
            soundToastError("该单号未被扫描或已上传，无法撤销扫描");
            isScan =  true;
            return;
        }
        refreshRecycler(code);
        isScan =  true;
    }

    private void refreshRecycler(String subBill){
        ToastUtil.soundSuccess();
        mSubWaybillList.add(subBill);
        mRepealRecyclerAdapter.notifyDataSetChanged();
        // The counter shows the list size, which equals the number of accepted codes because
        // duplicates never get in.
        mRepealScanTv.setText(String.valueOf(mSubWaybillList.size()));
    }

    /**
     * 批量撤销扫描
     *
     */
    private void batchRepealScan() {

        if(mSubWaybillList.size() == 0){
            isScan = true;
            soundToastError("暂无扫描数据");
            return;
        }

        // The whole list is deleted in one call. On failure the list stays as it is, so the
        // operator can press submit again without rescanning.
        boolean editSuccess = PdaOfflineDispatchScanDB.batchDeleteOfflineScanDataByHewbNo(mDispatchInfo, mSubWaybillList);
        if(!editSuccess){
            isScan = true;
            soundToastError("撤销扫描异常，请重试");
            return;
        }

        // RESULT_OK tells the caller that offline scan records were removed.
        setResult(RESULT_OK);
        finish();
    }
}
