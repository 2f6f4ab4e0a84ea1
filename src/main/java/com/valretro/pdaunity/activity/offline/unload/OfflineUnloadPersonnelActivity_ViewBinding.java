/*
 * Connects OfflineUnloadPersonnelActivity's view fields and click handling to its layout. The
 * constructor looks up each required view in the source tree and stores it into the activity's
 * fields. It also attaches debounced listeners to the platform-number text, back icon,
 * add-personnel text and execute button, and each of these calls the activity's single onClick.
 * The four clickable views are also kept in this object's own fields so that unbind can later
 * remove their listeners and drop the references. Construction must happen after the activity's
 * content view is set, and unbind may run at most once per instance.
 */
package com.valretro.pdaunity.activity.offline.unload;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

public class OfflineUnloadPersonnelActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the bindings as cleared and makes a second unbind
   * throw.
   */
  private OfflineUnloadPersonnelActivity target;

  private View view7f08016f;

  private View view7f080486;

  private View view7f08016a;

  private View view7f08016d;

  public OfflineUnloadPersonnelActivity_ViewBinding(OfflineUnloadPersonnelActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be
    // inflated. Any missing id makes findRequiredView throw IllegalStateException naming the field
    // or method text given.
    this(target, target.getWindow().getDecorView());
  }

  public OfflineUnloadPersonnelActivity_ViewBinding(
      final OfflineUnloadPersonnelActivity target, View source) {
    this.target = target;

    View view;
    // The platform-number view is both a field and a click source, so it is looked up once with
    // findRequiredView and then cast to TextView. castView throws if the layout gives it another
    // type.
    view =
        Utils.findRequiredView(
            source, R.id.activity_offline_unload_personnel_picture_platform_no_tv, "field 'mPlatformNoTv' and method 'onClick'");
    target.mPlatformNoTv =
        Utils.castView(
            view, R.id.activity_offline_unload_personnel_picture_platform_no_tv, "field 'mPlatformNoTv'", TextView.class);
    view7f08016f = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click has been
    // dispatched, so rapid taps call onClick only once.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    target.mPersonnelRecyclerView =
        Utils.findRequiredViewAsType(
            source, R.id.activity_offline_unload_personnel_picture_recycler_view, "field 'mPersonnelRecyclerView'", EnlargedRecyclerView.class);
    target.mCargoRecyclerView =
        Utils.findRequiredViewAsType(
            source, R.id.activity_offline_unload_personnel_picture_cargo_photo_recycler, "field 'mCargoRecyclerView'", RecyclerView.class);
    target.mCargoTempRecyclerView =
        Utils.findRequiredViewAsType(
            source, R.id.activity_offline_unload_personnel_picture_cargo_temperature_photo_recycler, "field 'mCargoTempRecyclerView'", RecyclerView.class);
    target.mPersonnelPlatformLayout =
        Utils.findRequiredViewAsType(
            source, R.id.activity_offline_unload_personnel_picture_platform_layout, "field 'mPersonnelPlatformLayout'", LinearLayout.class);
    view =
        Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    view7f080486 = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view =
        Utils.findRequiredView(
            source, R.id.activity_offline_unload_personnel_picture_add_personnel_tv, "method 'onClick'");
    view7f08016a = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view =
        Utils.findRequiredView(
            source, R.id.activity_offline_unload_personnel_picture_execute_btn, "method 'onClick'");
    view7f08016d = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
  }

  @Override
  public void unbind() {
    OfflineUnloadPersonnelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlatformNoTv = null;
    target.mPersonnelRecyclerView = null;
    target.mCargoRecyclerView = null;
    target.mCargoTempRecyclerView = null;
    target.mPersonnelPlatformLayout = null;

    // Listeners are removed because each anonymous listener captures target, so a view that
    // outlives this binding would still reach the activity.
    view7f08016f.setOnClickListener(null);
    view7f08016f = null;
    view7f080486.setOnClickListener(null);
    view7f080486 = null;
    view7f08016a.setOnClickListener(null);
    view7f08016a = null;
    view7f08016d.setOnClickListener(null);
    view7f08016d = null;
  }
}
