/*
 * Activity on BaseActivity whose content layout id is 0.
 */
package com.valretro.pdaunity.activity.menu;

import com.valretro.pdaunity.base.BaseActivity;

public class MenuFavouriteActivity extends BaseActivity {

    @Override
    protected int contentViewId() {
        return 0;
    }
}
