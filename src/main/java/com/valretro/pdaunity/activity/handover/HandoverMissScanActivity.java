/*
 * Lists the missed-scan entries that PdaHandoverPlanDB reports for one waybill under the handover
 * record received in the "handover" extra. A scan, or the query button with typed text, goes
 * through onScan. onScan accepts only sub-bill or back-bill codes, decrypts them and derives the
 * waybill number. It then refills the shared list with the query result and shows the count.
 */
package com.valretro.pdaunity.activity.handover;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.stowage.miss.QueryMissScanRecyclerAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaHandoverPlanDB;
import com.valretro.pdaunity.model.handover.HandoverInfoModel;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * mMissScanSubWaybillList is the list the adapter was built with, so onScan only clears and
 * refills it and then calls notifyDataSetChanged.
 */
public class HandoverMissScanActivity extends BaseActivity implements View.OnClickListener {

    // 页面布局对象
    // 支持漏扫子单号搜索
    private EditText mWaybillNoEt;

    // 漏扫子单的数量
    private TextView mMissScanTv;

    // 漏扫列表数据
    private RecyclerView mMissScanRecycler;


    // 适配器对象
    private QueryMissScanRecyclerAdapter mMissScanRecyclerAdapter = null;


    // 业务对象
    private List<String> mMissScanSubWaybillList = null;

    // 当前交接单信息对象
    private HandoverInfoModel mHandoverInfo;

    @Override
    protected int contentViewId() {
        return R.layout.activity_handover_miss_scan;
    }

    @Override
    protected void afterView() {
        // The list is created only when the "handover" extra is present, and initView passes that
        // list to the adapter. The screen therefore expects to be started with that extra.
        initParam();
        initView();
        initViewListener();
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("handover")) {
            mHandoverInfo = (HandoverInfoModel) intent.getSerializableExtra("handover");
            mMissScanSubWaybillList = new ArrayList<>();
        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getString(R.string.leave_out_scan));

        mWaybillNoEt = findViewById(R.id.activity_handover_miss_scan_waybill_no_et);
        mMissScanTv = findViewById(R.id.activity_handover_miss_scan_show_num_tv);
        mMissScanRecycler = findViewById(R.id.activity_handover_miss_scan_list_view);

        // 使用 LinearLayoutManager 显示列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMissScanRecycler.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mMissScanRecycler.addItemDecoration(dividerItemDecoration);
        mMissScanRecyclerAdapter = new QueryMissScanRecyclerAdapter(mMissScanSubWaybillList);

        mMissScanRecycler.setAdapter(mMissScanRecyclerAdapter);
    }

    /**
     * 设置按钮点击事件
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_handover_miss_scan_query_btn).setOnClickListener(this);
    }

    @Override
    protected void onScan(String barcode) {
        // 隐藏键盘
        hideInputWindow(mWaybillNoEt);
        // This early exit comes before isScan is cleared, so isScan is left as it was.
        if (TextUtils.isEmpty(barcode)) {
            soundToastError("请扫描符合规则的子单");
            return;
        }
        // isScan is false while a code is processed. Every later exit path sets it back to true.
        isScan = false;
        boolean sonBill = RegexTool.isSonBill(barcode, this);
        boolean isBackBill = RegexTool.isBackBill(barcode, this);
        if (!sonBill && !isBackBill) {
            isScan = true;
            soundToastError("请扫描符合规则的子单");
            return;
        }
        // A sub-bill code is decrypted and then reduced to its waybill number, while a back-bill
        // code is used as decrypted. The field shows the decrypted code in both cases.
        String queryCode = VerifyBarCodeUtils.getScanNoDecrypt(barcode);
        String waybillNo = "";
        if (sonBill) {
            waybillNo = VerifyBarCodeUtils.getWaybillNo(queryCode);
        } else {
            // 非子单直接使用解密后的单号查询
            waybillNo = queryCode;
        }

        // Clearing before the lookup means an empty result also empties the displayed list.
        mMissScanSubWaybillList.clear();
        mWaybillNoEt.setText(queryCode);

        // 根据运单号查询当前交接单漏扫的子单
        List<String> queryMissScanWaybillBox = PdaHandoverPlanDB.queryHandoverMissScanData(mHandoverInfo, waybillNo);
        // A null or empty result both mean there is nothing to list for this waybill.
        if (queryMissScanWaybillBox == null || queryMissScanWaybillBox.size() == 0) {
            mMissScanRecyclerAdapter.notifyDataSetChanged();

            soundToastError("该单号未被扫描或已上传");
            isScan = true;
            return;
        }
        mMissScanSubWaybillList.addAll(queryMissScanWaybillBox);
        mMissScanRecyclerAdapter.notifyDataSetChanged();

        isScan = true;
        soundSucceed();
        // The count shows the size of the refilled list, formatted as a plain integer.
        mMissScanTv.setText(String.format("%d", mMissScanSubWaybillList.size()));
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_handover_miss_scan_query_btn: {
                // 查询当前扫描的数据
                String barcode = mWaybillNoEt.getText().toString();
                // The query button feeds the field's text back through onScan, so typed codes get
                // the same validation as scanned ones.
                onScan(barcode);
                break;
            }
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }
}
