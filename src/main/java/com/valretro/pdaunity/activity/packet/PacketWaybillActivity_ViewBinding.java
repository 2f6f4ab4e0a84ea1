/*
 * Populates PacketWaybillActivity's fields with its packet-number input, station, type and
 * scan-count texts, add-count label and list, then hooks four controls to onClick via debounced
 * listeners. The four clickable views are held here so unbind can detach them after clearing the
 * activity's fields. Binding against the decor view needs the layout already set. Any absent or
 * mistyped required view makes the constructor throw IllegalStateException part way through,
 * leaving the fields assigned before it set.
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

/**
 * Binds eight fields and four click handlers (back, repeal, confirm, execute), all routed to
 * onClick.
 */
public class PacketWaybillActivity_ViewBinding implements Unbinder {
  /**
   * Non-null exactly while bound; unbind uses null to detect a repeat call.
   */
  private PacketWaybillActivity target;

  private View view7f080486;

  private View view7f0801b7;

  private View view7f0801ac;

  private View view7f0801af;

  public PacketWaybillActivity_ViewBinding(PacketWaybillActivity target) {
    // Convenience form for the activity itself: the search starts at its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PacketWaybillActivity_ViewBinding(final PacketWaybillActivity target, View source) {
    this.target = target;

    View view;
    target.mPacketNoEt =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_waybill_no_et, "field 'mPacketNoEt'", EditText.class);
    target.mNextStationTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_waybill_next_station_tv, "field 'mNextStationTv'", TextView.class);
    target.mDestinationStationTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_waybill_destination_station_tv, "field 'mDestinationStationTv'", TextView.class);
    target.mPacketTypeTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_waybill_type_tv, "field 'mPacketTypeTv'", TextView.class);
    // Delete and add counts are separate TextViews with separate ids. Swapping them in the layout
    // would bind each field to the other's view without any error, since both are TextView.
    target.mScanDelNumTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_waybill_scan_delete_num_tv, "field 'mScanDelNumTv'", TextView.class);
    target.mScanAddNumTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_waybill_scan_add_num_tv, "field 'mScanAddNumTv'", TextView.class);
    target.mAddNumLabelTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_waybill_scan_add_label, "field 'mAddNumLabelTv'", TextView.class);
    target.mRecyclerView =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_waybill_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view =
        Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    view7f080486 = view;
    // DebouncingOnClickListener keeps one shared enabled flag, so a tap on this icon also blocks a
    // tap on any other debounced control until the main thread runs the re-enable it posts.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    // Repeal, confirm and execute buttons share onClick, which must tell them apart by id.
    view =
        Utils.findRequiredView(source, R.id.activity_packet_waybill_repeal_btn, "method 'onClick'");
    view7f0801b7 = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view =
        Utils.findRequiredView(source, R.id.activity_packet_waybill_confirm_btn, "method 'onClick'");
    view7f0801ac = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view =
        Utils.findRequiredView(source, R.id.activity_packet_waybill_execute_btn, "method 'onClick'");
    view7f0801af = view;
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
    PacketWaybillActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null before the fields are cleared, so a second call throws at the check instead of
    // calling methods on the now-null views.
    this.target = null;

    target.mPacketNoEt = null;
    target.mNextStationTv = null;
    target.mDestinationStationTv = null;
    target.mPacketTypeTv = null;
    target.mScanDelNumTv = null;
    target.mScanAddNumTv = null;
    target.mAddNumLabelTv = null;
    target.mRecyclerView = null;

    // Each view drops its listener, whose captured target would otherwise stay reachable from the
    // view.
    view7f080486.setOnClickListener(null);
    view7f080486 = null;
    view7f0801b7.setOnClickListener(null);
    view7f0801b7 = null;
    view7f0801ac.setOnClickListener(null);
    view7f0801ac = null;
    view7f0801af.setOnClickListener(null);
    view7f0801af = null;
  }
}
