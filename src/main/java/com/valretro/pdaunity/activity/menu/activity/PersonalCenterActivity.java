/*
 * Personal center tab activity that supplies its layout and leaves the after-view step empty.
 */
package com.valretro.pdaunity.activity.menu.activity;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity {
    @Override
    protected int contentViewId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void afterView() {

    }
}
