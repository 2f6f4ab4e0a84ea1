/*
 * Binds a pager and bottom tab bar, using the same ids as MenuActivity, onto
 * MenuFragmentActivity's fields, and clears them in unbind. The one-argument constructor searches
 * the window's decor view; the two-argument one searches any given root view.
 */
package com.valretro.pdaunity.activity.menu;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.tab.BottomBarLayout;

public class MenuFragmentActivity_ViewBinding implements Unbinder {
  private MenuFragmentActivity target;

  public MenuFragmentActivity_ViewBinding(MenuFragmentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MenuFragmentActivity_ViewBinding(MenuFragmentActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.activity_menu_view_pager, "field 'mViewPager'", ViewPager.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.activity_menu_tab, "field 'bottomBarLayout'", BottomBarLayout.class);
  }

  @Override
  public void unbind() {
    MenuFragmentActivity target = this.target;
    // Unbinding twice throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.bottomBarLayout = null;
  }
}
