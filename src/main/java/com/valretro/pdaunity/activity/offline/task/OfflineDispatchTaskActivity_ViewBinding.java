/*
 * Binds OfflineDispatchTaskActivity's plan number input, station text, station label, list and two
 * station icons, and wires five click sources to onClick. The station text is the one view with
 * two hooks: a click listener and a TextWatcher whose afterTextChanged passes the edited text to
 * onAfterTextChange. Unbind undoes both hooks on that view, removes the other four click listeners
 * and nulls the six activity fields, and it may run only once.
 */
package com.valretro.pdaunity.activity.offline.task;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class OfflineDispatchTaskActivity_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind, and a null value makes any later unbind throw.
   */
  private OfflineDispatchTaskActivity target;

  private View stationView;

  /**
   * Kept so unbind can pass this same instance to removeTextChangedListener, because a different
   * watcher object would not match and the old one would stay attached.
   */
  private TextWatcher stationTextWatcher;

  private View deleteStationView;

  private View topBackView;

  private View topRightView;

  private View executeView;

  public OfflineDispatchTaskActivity_ViewBinding(
      OfflineDispatchTaskActivity target) {
    // Resolves views under the decor view, so the content view has to be set before construction.
    this(target, target.getWindow().getDecorView());
  }

  public OfflineDispatchTaskActivity_ViewBinding(
      final OfflineDispatchTaskActivity target, View source) {
    this.target = target;

    View view;
    target.mPlanNoEt = Utils.findRequiredViewAsType(source, R.id.activity_offline_dispatch_task_no_et, "field 'mPlanNoEt'", EditText.class);
    // One lookup serves the field, the click listener and the watcher. The description names all
    // three, so a missing id reports every binding it breaks.
    view = Utils.findRequiredView(source, R.id.activity_offline_dispatch_task_station_tv, "field 'mPlanStationTv', method 'onClick', and method 'onAfterTextChange'");
    target.mPlanStationTv = Utils.castView(view, R.id.activity_offline_dispatch_task_station_tv, "field 'mPlanStationTv'", TextView.class);
    stationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Only afterTextChanged forwards, and the other two callbacks do nothing. It fires on each
    // text change, including setText from the activity's own code, so onAfterTextChange also sees
    // changes the activity makes itself.
    stationTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onAfterTextChange(editable);
      }
    };
    ((TextView) view).addTextChangedListener(stationTextWatcher);
    target.mStationLabel = Utils.findRequiredViewAsType(source, R.id.activity_offline_dispatch_task_station_label, "field 'mStationLabel'", TextView.class);
    target.mDispatchRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_offline_dispatch_task_recycler_view, "field 'mDispatchRecyclerView'", RecyclerView.class);
    // The delete icon is both the mDeleteStationIV field and a click source, so castView checks it
    // is an ImageView before the listener is attached.
    view = Utils.findRequiredView(source, R.id.activity_offline_dispatch_task_station_delete_iv, "field 'mDeleteStationIV' and method 'onClick'");
    target.mDeleteStationIV = Utils.castView(view, R.id.activity_offline_dispatch_task_station_delete_iv, "field 'mDeleteStationIV'", ImageView.class);
    deleteStationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The arrow icon is only a field and gets no listener, so unbind just nulls it.
    target.mArrowStationIV = Utils.findRequiredViewAsType(source, R.id.activity_offline_dispatch_task_station_arrow_iv, "field 'mArrowStationIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // top_right_tv is a shared header id; its click also lands in onClick.
    view = Utils.findRequiredView(source, R.id.top_right_tv, "method 'onClick'");
    topRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_offline_dispatch_task_execute_btn, "method 'onClick'");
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
    OfflineDispatchTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlanNoEt = null;
    target.mPlanStationTv = null;
    target.mStationLabel = null;
    target.mDispatchRecyclerView = null;
    target.mDeleteStationIV = null;
    target.mArrowStationIV = null;

    stationView.setOnClickListener(null);
    ((TextView) stationView).removeTextChangedListener(stationTextWatcher);
    stationTextWatcher = null;
    stationView = null;
    deleteStationView.setOnClickListener(null);
    deleteStationView = null;
    topBackView.setOnClickListener(null);
    topBackView = null;
    topRightView.setOnClickListener(null);
    topRightView = null;
    executeView.setOnClickListener(null);
    executeView = null;
  }
}
