/*
 * Wires OfflineLoadPersonnelActivity to its layout. It looks up a platform number label, three
 * photo or personnel lists and a platform layout, and stores them in activity fields. It attaches
 * debounced listeners to four views, all ending in the activity's onClick. The four clickable
 * views are kept in private fields for unbind, which clears the five activity fields and detaches
 * every listener, and can run only once.
 */
package com.valretro.pdaunity.activity.offline.load;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

/**
 * Binds fields and four debounced click handlers; every handler calls onClick, which must tell
 * the sources apart by view id.
 */
public class OfflineLoadPersonnelActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and a null value is what makes a repeated unbind
   * fail.
   */
  private OfflineLoadPersonnelActivity target;

  private View platformNoView;

  private View topBackView;

  private View addPersonnelView;

  private View executeView;

  public OfflineLoadPersonnelActivity_ViewBinding(
      OfflineLoadPersonnelActivity target) {
    // Resolves ids under the decor view, so the content view must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public OfflineLoadPersonnelActivity_ViewBinding(
      final OfflineLoadPersonnelActivity target, View source) {
    this.target = target;

    View view;
    // The platform number view is both a field and a click source. One findRequiredView result is
    // therefore checked as a TextView by castView, stored in the field and given the listener.
    view = Utils.findRequiredView(source, R.id.activity_offline_load_personnel_picture_platform_no_tv, "field 'mPlatformNoTv' and method 'onClick'");
    target.mPlatformNoTv = Utils.castView(view, R.id.activity_offline_load_personnel_picture_platform_no_tv, "field 'mPlatformNoTv'", TextView.class);
    platformNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Each of these lookups throws if its id is missing or the view has another type, and the
    // message names the field described in the string.
    target.mPersonnelRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_offline_load_personnel_picture_recycler_view, "field 'mPersonnelRecyclerView'", RecyclerView.class);
    target.mPreCoolRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_offline_load_personnel_picture_car_preCool_photo_recycler, "field 'mPreCoolRecyclerView'", RecyclerView.class);
    target.mCarBoxRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_offline_load_personnel_picture_car_box_photo_recycler, "field 'mCarBoxRecyclerView'", RecyclerView.class);
    target.mPersonnelPicturePlatformLayout = Utils.findRequiredViewAsType(source, R.id.activity_offline_load_personnel_picture_platform_layout, "field 'mPersonnelPicturePlatformLayout'", LinearLayout.class);
    // Back, add personnel and execute are click-only: no activity field holds them, so these
    // private fields are the only handle unbind has to detach their listeners.
    view = Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_offline_load_personnel_picture_add_personnel_tv, "method 'onClick'");
    addPersonnelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_offline_load_personnel_picture_execute_btn, "method 'onClick'");
    executeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    OfflineLoadPersonnelActivity target = this.target;
    // Guards against a double unbind: target is nulled just below, so the second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the activity's view fields read null, so activity code running after unbind
    // must not touch them.
    target.mPlatformNoTv = null;
    target.mPersonnelRecyclerView = null;
    target.mPreCoolRecyclerView = null;
    target.mCarBoxRecyclerView = null;
    target.mPersonnelPicturePlatformLayout = null;

    // Clearing each listener drops the reference these views hold, through the anonymous listener,
    // back to the activity.
    platformNoView.setOnClickListener(null);
    platformNoView = null;
    topBackView.setOnClickListener(null);
    topBackView = null;
    addPersonnelView.setOnClickListener(null);
    addPersonnelView = null;
    executeView.setOnClickListener(null);
    executeView = null;
  }
}
