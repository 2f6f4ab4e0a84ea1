/*
 * Looks up MenuActivity's pager and bottom tab bar by id and assigns them to its fields; unbind
 * clears them again. The one-argument constructor searches the activity window's decor view, so it
 * needs the content view set first.
 */
package com.valretro.pdaunity.activity.menu;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.tab.BottomBarLayout;

public class MenuActivity_ViewBinding implements Unbinder {
  private MenuActivity target;

  public MenuActivity_ViewBinding(MenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MenuActivity_ViewBinding(MenuActivity target, View source) {
    this.target = target;

    // A missing view or one of the wrong type makes the lookup throw instead of leaving the field
    // null.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.activity_menu_view_pager, "field 'mViewPager'", ViewPager.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.activity_menu_tab, "field 'bottomBarLayout'", BottomBarLayout.class);
  }

  @Override
  public void unbind() {
    MenuActivity target = this.target;
    // A second unbind throws, because the first already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.bottomBarLayout = null;
  }
}
