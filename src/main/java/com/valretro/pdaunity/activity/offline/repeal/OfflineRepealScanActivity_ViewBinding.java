/*
 * Binds OfflineRepealScanActivity to its layout. It fills the activity's waybill input, scan list
 * and count label fields, and connects back, query and submit clicks to onClick. The three button
 * views stay in fields here until unbind, which clears the activity fields, detaches each listener
 * and refuses to run a second time.
 */
package com.valretro.pdaunity.activity.offline.repeal;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

/**
 * Binding for the repeal scan screen: an input, a list, a count label and three debounced buttons
 * routed to onClick.
 */
public class OfflineRepealScanActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between construction and unbind, and a null value means the bindings were
   * already cleared.
   */
  private OfflineRepealScanActivity target;

  private View topBackView;

  private View queryView;

  private View submitView;

  public OfflineRepealScanActivity_ViewBinding(
      OfflineRepealScanActivity target) {
    // Uses the window's decor view as the lookup root, so the layout must be inflated into the
    // activity before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public OfflineRepealScanActivity_ViewBinding(
      final OfflineRepealScanActivity target, View source) {
    this.target = target;

    View view;
    // The waybill view must be an EditText; a missing id or another type throws with the field
    // name from the description.
    target.mWaybillNoEt = Utils.findRequiredViewAsType(source, R.id.activity_offline_repeal_scan_waybill_no_et, "field 'mWaybillNoEt'", EditText.class);
    target.mRepealScanRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_offline_repeal_scan_list_view, "field 'mRepealScanRecyclerView'", RecyclerView.class);
    target.mRepealScanTv = Utils.findRequiredViewAsType(source, R.id.activity_offline_repeal_scan_show_num_tv, "field 'mRepealScanTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Query and submit share onClick with the back button, so the activity distinguishes them by
    // id, not by handler.
    view = Utils.findRequiredView(source, R.id.activity_offline_repeal_scan_query_btn, "method 'onClick'");
    queryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_offline_repeal_scan_submit_btn, "method 'onClick'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    OfflineRepealScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before any field is cleared, so a later call fails at the check above rather than
    // dereferencing released views.
    this.target = null;

    target.mWaybillNoEt = null;
    target.mRepealScanRecyclerView = null;
    target.mRepealScanTv = null;

    // Detaching listeners releases each view's path back to the activity through the captured
    // target.
    topBackView.setOnClickListener(null);
    topBackView = null;
    queryView.setOnClickListener(null);
    queryView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
