/*
 * Binds OfflineDispatchTaskFinishActivity's execute button and car box photo list, and sends
 * execute and back clicks to onClick. The two clickable views are held here only so unbind can
 * detach their listeners after it clears the activity's two fields.
 */
package com.valretro.pdaunity.activity.offline.task;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class OfflineDispatchTaskFinishActivity_ViewBinding implements Unbinder {
  private OfflineDispatchTaskFinishActivity target;

  private View planExecuteView;

  private View topBackView;

  public OfflineDispatchTaskFinishActivity_ViewBinding(
      OfflineDispatchTaskFinishActivity target) {
    // Looks up under the decor view, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  public OfflineDispatchTaskFinishActivity_ViewBinding(
      final OfflineDispatchTaskFinishActivity target, View source) {
    this.target = target;

    View view;
    // The execute button is both the mPlanExecuteBtn field and a click source. A single lookup
    // therefore feeds castView, which fails if the view is not a Button, and the listener.
    view = Utils.findRequiredView(source, R.id.activity_offline_dispatch_task_finish_execute_btn, "field 'mPlanExecuteBtn' and method 'onClick'");
    target.mPlanExecuteBtn = Utils.castView(view, R.id.activity_offline_dispatch_task_finish_execute_btn, "field 'mPlanExecuteBtn'", Button.class);
    planExecuteView = view;
    // Debounced, so rapid repeated taps on execute call onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mCarBoxPhotoRecycler = Utils.findRequiredViewAsType(source, R.id.activity_offline_dispatch_task_finish_car_box_photo_recycler, "field 'mCarBoxPhotoRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    OfflineDispatchTaskFinishActivity target = this.target;
    // Unbind works once: target is nulled next, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlanExecuteBtn = null;
    target.mCarBoxPhotoRecycler = null;

    planExecuteView.setOnClickListener(null);
    planExecuteView = null;
    topBackView.setOnClickListener(null);
    topBackView = null;
  }
}
