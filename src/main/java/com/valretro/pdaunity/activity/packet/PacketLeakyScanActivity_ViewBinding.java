/*
 * Binds PacketLeakyScanActivity's waybill input, count text and result list into its fields, and
 * sends taps on the back icon and query button to its onClick through debounced listeners. Those
 * two views are kept here so unbind can remove their listeners and references after nulling the
 * fields; unbind throws if run twice.
 */
package com.valretro.pdaunity.activity.packet;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class PacketLeakyScanActivity_ViewBinding implements Unbinder {
  private PacketLeakyScanActivity target;

  private View view7f080486;

  private View view7f08019a;

  public PacketLeakyScanActivity_ViewBinding(PacketLeakyScanActivity target) {
    // Searches the decor view, so binding must follow setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public PacketLeakyScanActivity_ViewBinding(
      final PacketLeakyScanActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field if the id is missing or the view
    // has another type.
    target.mWaybillNoEt =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_leaky_scan_waybill_no_et, "field 'mWaybillNoEt'", EditText.class);
    target.mShowNumTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_leaky_scan_show_num_tv, "field 'mShowNumTv'", TextView.class);
    target.mShowListView =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_leaky_scan_list_view, "field 'mShowListView'", RecyclerView.class);
    view =
        Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    view7f080486 = view;
    // Debounced, so a double tap calls onClick only once.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view =
        Utils.findRequiredView(source, R.id.activity_packet_leaky_scan_query_btn, "method 'onClick'");
    view7f08019a = view;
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
    PacketLeakyScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before anything else so a repeat call fails at the check above.
    this.target = null;

    target.mWaybillNoEt = null;
    target.mShowNumTv = null;
    target.mShowListView = null;

    // Removing the listener breaks the link from the view to the activity that each anonymous
    // listener holds through target.
    view7f080486.setOnClickListener(null);
    view7f080486 = null;
    view7f08019a.setOnClickListener(null);
    view7f08019a = null;
  }
}
