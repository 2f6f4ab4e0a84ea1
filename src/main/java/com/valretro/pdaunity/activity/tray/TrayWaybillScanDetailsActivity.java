/*
 * Shows one waybill number and its list of sub-waybill numbers, read from the launching intent.
 * afterView runs initParam, then initView, then initViewListener, so the adapter is built from
 * whatever initParam read. Two intent shapes are accepted: a serialized TaskTrayWaybill under
 * "source", or a "scanData" string with a serialized list under "target". When both are present
 * the scan payload wins, and when no usable waybill number is found the activity is finished.
 */
package com.valretro.pdaunity.activity.tray;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.adapter.TrayWaybillScanDetailsAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;

import java.util.List;

public class TrayWaybillScanDetailsActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mDetailsRecycler;
    private TrayWaybillScanDetailsAdapter mTrayWaybillDetailsAdapter;
    /**
     * Holds the deserialized task only while initParam copies its number and sub-waybill list out
     * of it.
     */
    private TaskTrayWaybill mTaskDispatchWaybill;
    private String mWaybillNo;
    /**
     * Stays null when the chosen extras carry no list, and is handed to the adapter as it is.
     */
    private List<String> mSubWaybillNoList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_waybill_details_layout;
    }

    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("source")) {
            mTaskDispatchWaybill = (TaskTrayWaybill) intent.getSerializableExtra("source");
            if (mTaskDispatchWaybill == null) {
                finish();
                return;
            }
            mWaybillNo = mTaskDispatchWaybill.getWaybillNo();
            mSubWaybillNoList = mTaskDispatchWaybill.getSubWaybillNoList();
        }

        // Checked after the source extra, so a scan payload replaces the number and list taken
        // from the task.
        if (intent.hasExtra("scanData")) {
            mWaybillNo = intent.getStringExtra("scanData");
            mSubWaybillNoList = (List<String>) intent.getSerializableExtra("target");
        }

        // Covers both cases: neither extra was present, or the extra that was read gave an empty
        // number.
        if (TextUtils.isEmpty(mWaybillNo)) {
            finish();
        }
    }

    private void initView() {
        customTitle(0, 8, 8, 8, null, null, getString(R.string.tray_waybill_details_title));
        mDetailsRecycler = findViewById(R.id.activity_tray_waybill_details_rv);
        mTrayWaybillDetailsAdapter = new TrayWaybillScanDetailsAdapter(mWaybillNo,mSubWaybillNoList);
        mDetailsRecycler.setAdapter(mTrayWaybillDetailsAdapter);
    }

    private void initViewListener() {
        // The back image view comes from BaseActivity, and its clicks go to onClick below.
        mBackIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back_iv) {
            this.finish();
        }
    }
}
