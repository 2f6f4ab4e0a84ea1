/*
 * Connects OfflineChangeTemperatureActivity to its layout. The constructor finds two photo lists
 * and a label under a root view and stores them in the activity's fields. It then hooks the back
 * and execute buttons to the activity's onClick. Those button views are kept here so that unbind
 * can detach their listeners and clear the activity fields, which it allows only once per binding.
 */
package com.valretro.pdaunity.activity.offline;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

/**
 * Holds the activity's view fields and two click listeners, all forwarding to onClick; unbind
 * releases them.
 */
public class OfflineChangeTemperatureActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first in unbind, so a null value marks a binding that has
   * already been released.
   */
  private OfflineChangeTemperatureActivity target;

  private View topBackView;

  private View executeView;

  public OfflineChangeTemperatureActivity_ViewBinding(
      OfflineChangeTemperatureActivity target) {
    // Looks views up under the window's decor view, so this must run after the activity's content
    // view is set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public OfflineChangeTemperatureActivity_ViewBinding(
      final OfflineChangeTemperatureActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent under source or the view has another type, and
    // the error names the field from the quoted description.
    target.mCargoPhotoRecycler = Utils.findRequiredViewAsType(source, R.id.activity_offline_change_temperature_cargo_photo_recycler, "field 'mCargoPhotoRecycler'", RecyclerView.class);
    target.mSeparatePhotoLabelTv = Utils.findRequiredViewAsType(source, R.id.activity_offline_change_temperature_separate_photo_label_tv, "field 'mSeparatePhotoLabelTv'", TextView.class);
    target.mSeparatePhotoRecycler = Utils.findRequiredViewAsType(source, R.id.activity_offline_change_temperature_separate_photo_recycler, "field 'mSeparatePhotoRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    topBackView = view;
    // DebouncingOnClickListener drops a second click arriving before the first one is handled, so
    // a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Calls the captured constructor parameter rather than this.target, so the view keeps the
        // activity reachable through this listener until unbind removes it.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_seal_task_plan_execute_btn, "method 'onClick'");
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
    OfflineChangeTemperatureActivity target = this.target;
    // A second call finds target already null and stops here instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCargoPhotoRecycler = null;
    target.mSeparatePhotoLabelTv = null;
    target.mSeparatePhotoRecycler = null;

    topBackView.setOnClickListener(null);
    topBackView = null;
    executeView.setOnClickListener(null);
    executeView = null;
  }
}
