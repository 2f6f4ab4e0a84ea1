/*
 * Main panel that starts three activities inside one LocalActivityManager and shows each one's
 * window root view as a page of a ViewPager, with a bottom tab bar attached to the pager. onCreate
 * builds the manager first, afterView binds the views and fills the pager, and resume, pause and
 * destroy are forwarded to the manager so the embedded activities follow this activity's
 * lifecycle.
 */
package com.valretro.pdaunity.activity.menu;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.activity.OftenUseActivity;
import com.valretro.pdaunity.activity.menu.activity.OperationActivity;
import com.valretro.pdaunity.activity.menu.activity.PersonalCenterActivity;
import com.valretro.pdaunity.activity.menu.adapter.MenuActivityViewPageAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.view.tab.BottomBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主面板
 * 通过LocalActivityManager将各Activity嵌入ViewPager
 */
public class MenuActivity extends BaseActivity {
    @BindView(R.id.activity_menu_view_pager)
    ViewPager mViewPager;

    @BindView(R.id.activity_menu_tab)
    BottomBarLayout bottomBarLayout;

    /**
     * Hosts the embedded tab activities; created in onCreate and used by every later lifecycle
     * callback here.
     */
    private LocalActivityManager mActivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Single mode is on, and the saved bundle restores the embedded activities' state; both
        // run before super.onCreate so the manager already exists while the base class creates
        // this activity.
        mActivityManager = new LocalActivityManager(this, true);
        mActivityManager.dispatchCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterView() {
        // Binding must come first: initPager reads mViewPager and bottomBarLayout, which stay null
        // until the binding looks them up in the window's decor view.
        new MenuActivity_ViewBinding(this);
        initPager();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_menu;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityManager.dispatchResume(); // 这里调用mActivityManager.dispatchResume()方法，确保LocalActivityManager能够使Activity得到onResume()回调
    }

    private void initPager() {
        // 添加Activity后初始化Pager 和 Tab
        addActivitiesToViewPager();
        mViewPager.setCurrentItem(0);
        bottomBarLayout.setViewPager(mViewPager);
    }

    private void addActivitiesToViewPager() {
        // One Intent is reused, so setClass and putExtra overwrite the previous target and "id"
        // before each start; page order follows list order, giving index 0 often used, 1
        // operation, 2 personal center.
        List<View> viewList = new ArrayList<>();
        Intent activityOne = new Intent();
        activityOne.setClass(this, OftenUseActivity.class);
        activityOne.putExtra("id", 1);
        viewList.add(getView("tab1", activityOne));

        activityOne.setClass(this, OperationActivity.class);
        activityOne.putExtra("id", 2);
        viewList.add(getView("tab2", activityOne));

        activityOne.setClass(this, PersonalCenterActivity.class);
        activityOne.putExtra("id", 3);
        viewList.add(getView("tab3", activityOne));

        MenuActivityViewPageAdapter adapter = new MenuActivityViewPageAdapter(viewList);
        mViewPager.setAdapter(adapter);
    }

    private View getView(String id, Intent intent) {
        // The string is the manager's key for the embedded activity, and that activity's window
        // root view becomes the page.
        return mActivityManager.startActivity(id, intent).getDecorView();
    }

    private void setDestroy() {
        mActivityManager.dispatchDestroy(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing isFinishing() tells the manager whether the embedded activities are pausing
        // because this activity is going away.
        mActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.destroyDrawingCache();
        // The true argument finishes the embedded activities along with this one.
        setDestroy();
    }

    @Override
    public void onBackPressed() {
    }
}
