/*
 * Operation tab activity that supplies its layout and declares a bound category row, an
 * EnlargedRecyclerView and a grid adapter field.
 */
package com.valretro.pdaunity.activity.menu.activity;

import android.widget.LinearLayout;

import butterknife.BindView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.adapter.OftenUseMenuGridRecyclerAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

/**
 * 作业
 */
public class OperationActivity extends BaseActivity {
    @BindView(R.id.item_category_type)
    LinearLayout mCategory;

    @BindView(R.id.item_category_recycler)
    EnlargedRecyclerView mRecyclerView;

    private OftenUseMenuGridRecyclerAdapter mRecyclerAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_operation;
    }
}
