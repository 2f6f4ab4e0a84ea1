/*
 * Holds the integrated query screen: a text field and a query button above a content area that
 * shows one query fragment at a time. On start it sets the title, finds the views and wires the
 * click listeners, then shows the tray fragment with no data. Pressing the query button trims the
 * input, sounds an error if it is empty and otherwise hands the text to onScan. selectShowFragment
 * swaps the content area according to a type code from IntegratedQueryTypeEnum.
 */
package com.valretro.pdaunity.activity.integratedQuery;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.integratedQuery.area.AreaQueryFragment;
import com.valretro.pdaunity.activity.integratedQuery.platform.PlatformQueryFragment;
import com.valretro.pdaunity.activity.integratedQuery.returnWaybill.ReturnWaybillQueryFragment;
import com.valretro.pdaunity.activity.integratedQuery.subill.SubillQueryFragment;
import com.valretro.pdaunity.activity.integratedQuery.trayQuery.TrayQueryFragment;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.model.enums.IntegratedQueryTypeEnum;
import com.valretro.pdaunity.model.integratedQuery.IntegratedQueryModel;
import com.valretro.pdaunity.utils.tools.Log;

/**
 * 综合-查询
 */
public class IntegratedQueryMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Input read when the query button is pressed; its text is trimmed before it is checked.
     */
    private EditText mQueryEt;
    /**
     * Empty-state view, hidden each time selectShowFragment runs.
     */
    private TextView mEmptyTv;

    @Override
    protected int contentViewId() {
        return R.layout.activity_integrated_query;
    }

    @Override
    protected void afterView() {
        super.afterView();
        initView();
        initViewListener();
        // Must come after initView, because selectShowFragment uses mEmptyTv. The tray view is the
        // default, and null data leaves the fragment's arguments empty.
        selectShowFragment(IntegratedQueryTypeEnum.TRAY.getCode(), null);
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.GONE, null, null, getString(R.string.integrated_query_title));
        mQueryEt = (EditText)findViewById(R.id.activity_integrated_query_et);
        mEmptyTv = findViewById(R.id.activity_integrated_empty_tv);
    }

    private void initViewListener() {
        // Both the back icon and the query button go to onClick below.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_integrated_query_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_integrated_query_btn:     // 查询
                // Trimming makes whitespace-only input count as empty: "  " becomes "" and gets
                // the error toast.
                String code = mQueryEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    soundToastError("请输入或扫描月台/库区/托盘/子单/回单");
                    return;
                }
                onScan(code);
                break;
        }
    }

    @Override
    protected void onScan(String code) {
        Log.d(String.format(" 扫描信息:%s ", code));
    }

    /**
     * 选择显示对应的fragment
     *
     * @param type
     */
    protected void selectShowFragment(int type, IntegratedQueryModel data) {
        // Each type code is checked in turn, and the matching fragment replaces the content
        // container, receiving data through getInstance. A code that matches none commits an empty
        // transaction, so the previous fragment stays while the empty view is still hidden.
        mEmptyTv.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (type == IntegratedQueryTypeEnum.PLATFORM.getCode()) {      // 月台
            transaction.replace(R.id.activity_integrated_query_content, PlatformQueryFragment.getInstance(data));
        } else if (type == IntegratedQueryTypeEnum.AREA.getCode()) { // 库区
            transaction.replace(R.id.activity_integrated_query_content, AreaQueryFragment.getInstance(data));
        } else if (type == IntegratedQueryTypeEnum.TRAY.getCode()) { // 托盘
            transaction.replace(R.id.activity_integrated_query_content, TrayQueryFragment.getInstance(data));
        } else if (type == IntegratedQueryTypeEnum.SUBBILL.getCode()) { // 子单
            transaction.replace(R.id.activity_integrated_query_content, SubillQueryFragment.getInstance(data));
        } else if (type == IntegratedQueryTypeEnum.RETURN.getCode()) { // 回单
            transaction.replace(R.id.activity_integrated_query_content, ReturnWaybillQueryFragment.getInstance(data));
        }
        // commitAllowingStateLoss lets the swap go through even after the activity state is saved,
        // but the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
