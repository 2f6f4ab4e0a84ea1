/*
 * Binds RepealPacketScanActivity's waybill input, scan count, list and submit button into its
 * fields, and sends taps on the back icon and query button to onClick through debounced listeners.
 * Only those two views are remembered for unbind; the submit button is bound as a field with no
 * click handler here.
 */
package com.valretro.pdaunity.activity.packet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class RepealPacketScanActivity_ViewBinding implements Unbinder {
  private RepealPacketScanActivity target;

  private View view7f080486;

  private View view7f080277;

  public RepealPacketScanActivity_ViewBinding(RepealPacketScanActivity target) {
    // The decor view is the search root, so this requires the content view already set.
    this(target, target.getWindow().getDecorView());
  }

  public RepealPacketScanActivity_ViewBinding(
      final RepealPacketScanActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException quoting the field text if the id is absent or the view is not
    // an EditText.
    target.mWaybillEt =
        Utils.findRequiredViewAsType(
            source, R.id.activity_repeal_scan_waybill_no_et, "field 'mWaybillEt'", EditText.class);
    target.mScanNumTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_repeal_scan_show_num_tv, "field 'mScanNumTv'", TextView.class);
    target.mRepealScanRecyclerView =
        Utils.findRequiredViewAsType(
            source, R.id.activity_repeal_scan_list_view, "field 'mRepealScanRecyclerView'", RecyclerView.class);
    // Only the field is bound: this class attaches no click behaviour to this button.
    target.mSubimtBtn =
        Utils.findRequiredViewAsType(
            source, R.id.activity_repeal_scan_submit_btn, "field 'mSubimtBtn'", Button.class);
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
    // The query button reaches onClick, debounced against repeat taps.
    view =
        Utils.findRequiredView(source, R.id.activity_repeal_scan_query_btn, "method 'onClick'");
    view7f080277 = view;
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
    RepealPacketScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so a repeated unbind fails at the check above.
    this.target = null;

    target.mWaybillEt = null;
    target.mScanNumTv = null;
    target.mRepealScanRecyclerView = null;
    target.mSubimtBtn = null;

    // Only the two views given listeners in the constructor need them removed; the four fields
    // were simply cleared.
    view7f080486.setOnClickListener(null);
    view7f080486 = null;
    view7f080277.setOnClickListener(null);
    view7f080277 = null;
  }
}
