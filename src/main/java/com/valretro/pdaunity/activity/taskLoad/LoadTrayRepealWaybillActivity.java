/*
 * Collects sub-waybill numbers to undo from one loading tray, using the tray number and dispatch
 * plan received as intent extras. Each scanned or typed code is checked against the sub-bill
 * pattern, decrypted, looked up in the local tray database for this tray and plan, and rejected if
 * already listed. An accepted code is added to the list shared with the adapter, plays a tone by
 * temperature range and updates the shown count. The submit button only reports an error when
 * nothing has been scanned.
 */
package com.valretro.pdaunity.activity.taskLoad;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskRepeal.adapter.TaskRepealScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.tray.LoadTrayWaybill;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 装车托盘内运单撤销扫描
 */
public class LoadTrayRepealWaybillActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds decrypted codes and is shared by reference with TaskRepealScanAdapter, so every change
     * here is followed by notifyDataSetChanged.
     */
    private List<String> mRepealScanHewbList;   // 已撤销扫描运单列表
    private RecyclerView mRepealRecyclerView;
    private TaskRepealScanAdapter mRepealScanAdapter;
    private TextView mScanNumTv;    // 已撤销累计
    private EditText mWaybillNoEt;  // 单号
    /**
     * Both values stay null when the matching extra is missing and are passed as they are to
     * PdaTrayDB.queryTrayWaybill.
     */
    private String mTrayNo; // 托盘号
    private TaskDispatchPlan mDispatchTask;

    @Override
    protected int contentViewId() {
        return R.layout.activity_load_tray_repeal_waybill_scan;
    }

    @Override
    protected void afterView() {
        this.initParam();
        this.initView();
        this.initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("trayNo")) {
            mTrayNo = intent.getStringExtra("trayNo");
        }

        if (intent.hasExtra("planInfo")) {
            mDispatchTask = (TaskDispatchPlan) intent.getSerializableExtra("planInfo");
        }

        mRepealScanHewbList = new ArrayList<>();
    }

    private void initView() {
        customTitle(0, View.GONE, null, getString(R.string.repeal_scan));

        mWaybillNoEt = findViewById(R.id.activity_load_tray_repeal_waybill_scan_waybill_no_et);
        mScanNumTv = findViewById(R.id.activity_load_tray_repeal_waybill_scan_show_num_tv);
        mRepealRecyclerView = findViewById(R.id.activity_load_tray_repeal_waybill_scan_list_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRepealRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        divider.setDrawable(drawable);
        mRepealRecyclerView.addItemDecoration(divider);
        mRepealScanAdapter = new TaskRepealScanAdapter(mRepealScanHewbList);
        mRepealRecyclerView.setAdapter(mRepealScanAdapter);
    }

    /**
     * 初始化监听事件
     */
    private void initViewListener() {
        findViewById(R.id.activity_load_tray_repeal_waybill_scan_query_btn).setOnClickListener(this);

        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_load_tray_repeal_waybill_scan_submit_btn).setOnClickListener(this);
    }

    /**
     * 扫描或输入单号后的处理
     *
     * @param code 扫描到的单号
     */
    @Override
    protected void onScan(String code) {
        Log.i(String.format("扫描数据：%s  扫描状态:%b", code, isScan));
        // The inherited isScan flag is cleared while a code is handled and set back to true on
        // every exit path, whether rejected or accepted.
        isScan = false;
        // The pattern check runs on the code as scanned, before decryption.
        if (!RegexTool.isSonBill(code, this)) {
            soundToastError("请扫描或输入符合规则的子单号");
            isScan = true;
            return;
        }
        // Decrypted before the lookup and the duplicate check, so both compare decrypted numbers,
        // and the list and messages show the decrypted form.
        code = VerifyBarCodeUtils.getScanNoDecrypt(code);

        LoadTrayWaybill loadTrayWaybill = PdaTrayDB.queryTrayWaybill(code, mTrayNo, mDispatchTask);
        if(loadTrayWaybill == null){
            // 装车托盘数据库中无该运单
            soundToastError(String.format("%s此单不在本托盘内", code));
            isScan = true;
            return;
        }

        // Runs after the tray lookup, so a code not in this tray is always reported as missing
        // from the tray, never as a duplicate.
        if (mRepealScanHewbList.contains(code)) {
            soundToastError(String.format("%s此单已扫描，请勿重复扫描", code));
            isScan = true;
            return;
        }

        // Only a code that passed the pattern, tray and duplicate checks is added, so the count
        // set below equals the number of distinct accepted codes.
        mRepealScanHewbList.add(code);
        mRepealScanAdapter.notifyDataSetChanged();
        //播放声音
        soundToneByProduct(loadTrayWaybill.getTemperatureRangeCode());

        //设置已扫描的撤销运单数量
        mScanNumTv.setText(String.valueOf(mRepealScanHewbList.size()));
        isScan = true;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_load_tray_repeal_waybill_scan_submit_btn:
                checkRepeal();
                break;
            case R.id.activity_load_tray_repeal_waybill_scan_query_btn:
                // Typed input goes through the same onScan path as a scan, after trimming
                // surrounding whitespace.
                onScan(mWaybillNoEt.getText().toString().trim());
                break;
            default:
                break;
        }
    }


    /**
     * 检查是否有撤销扫描的运单
     */
    private void checkRepeal() {
        // An empty list plays an error toast and stops.
        if (mRepealScanHewbList.isEmpty()) {
            soundToastError("暂无撤销扫描操作");
            return;
        }
    }

    /**
     * 功能：返回
     */
    private void backFinish() {
        finish();
    }
}
