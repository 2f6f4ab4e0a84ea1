/*
 * Tab activity for frequently used items that declares its content layout, a bound LinearLayout
 * container, a column count of four and two adapter fields; only the layout id is supplied here.
 */
package com.valretro.pdaunity.activity.menu.activity;

import android.widget.LinearLayout;

import butterknife.BindView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.adapter.OftenUseMenuGridRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.adapter.OftenUseMenuRecyclerListAdapter;
import com.valretro.pdaunity.base.BaseActivity;

/**
 * 常用
 */
public class OftenUseActivity extends BaseActivity {
    @BindView(R.id.activity_often_use_content)
    LinearLayout mContentLay;

    private int mColumns = 4;

    private OftenUseMenuGridRecyclerAdapter mOftenUseAdapter;
    private OftenUseMenuRecyclerListAdapter mMessageAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_often_use;
    }
}
