/*
 * Wires LoadPacketActivity to its layout. The packet-number input, next and destination station
 * texts, type and scan-count texts and the list are copied into the activity's fields. The back
 * icon, right title text and three action buttons then get debounced listeners. Each clickable
 * view is also remembered here so unbind can detach its listener. The views come from the source
 * tree passed in, or from the window's decor view when only the activity is given, so the layout
 * must be set before binding; unbind may then be called at most once.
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
 * Binds six fields and five click handlers; all five buttons route to the single onClick, which
 * must tell them apart by view id.
 */
public class LoadPacketActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind tests it to refuse a second call.
   */
  private LoadPacketActivity target;

  private View view7f080486;

  private View view7f080489;

  private View view7f08010e;

  private View view7f080111;

  private View view7f080113;

  public LoadPacketActivity_ViewBinding(LoadPacketActivity target) {
    // Delegates with the decor view as root, so every id below must be found in the activity's
    // inflated content or the constructor throws IllegalStateException.
    this(target, target.getWindow().getDecorView());
  }

  public LoadPacketActivity_ViewBinding(final LoadPacketActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, quoting the given description, if the
    // id is absent or the view is not an EditText.
    target.mPacketNoEt =
        Utils.findRequiredViewAsType(
            source, R.id.activity_load_packet_no_et, "field 'mPacketNoEt'", EditText.class);
    target.mNextStationTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_load_packet_next_station_tv, "field 'mNextStationTv'", TextView.class);
    target.mDestinationStationTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_load_packet_destination_station_tv, "field 'mDestinationStationTv'", TextView.class);
    target.mPacketType =
        Utils.findRequiredViewAsType(
            source, R.id.activity_load_packet_type_tv, "field 'mPacketType'", TextView.class);
    target.mScanNumTv =
        Utils.findRequiredViewAsType(
            source, R.id.activity_load_packet_scan_num_tv, "field 'mScanNumTv'", TextView.class);
    target.mRecyclerView =
        Utils.findRequiredViewAsType(
            source, R.id.activity_load_packet_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view =
        Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
    view7f080486 = view;
    // The debounce flag in DebouncingOnClickListener is shared by all its instances. After a tap
    // on any bound control, further taps are ignored until the posted re-enable runs on the main
    // thread.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view =
        Utils.findRequiredView(source, R.id.top_right_tv, "method 'onClick'");
    view7f080489 = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view =
        Utils.findRequiredView(source, R.id.activity_load_packet_confirm_btn, "method 'onClick'");
    view7f08010e = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    // Confirm, execute and leave-out-scan are separate ids and all reach onClick, so its id
    // switch must keep each one covered.
    view =
        Utils.findRequiredView(source, R.id.activity_load_packet_execute_btn, "method 'onClick'");
    view7f080111 = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view =
        Utils.findRequiredView(source, R.id.activity_load_packet_leave_out_scan_btn, "method 'onClick'");
    view7f080113 = view;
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
    LoadPacketActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means the binding stays marked cleared even if a later step of unbind
    // throws.
    this.target = null;

    target.mPacketNoEt = null;
    target.mNextStationTv = null;
    target.mDestinationStationTv = null;
    target.mPacketType = null;
    target.mScanNumTv = null;
    target.mRecyclerView = null;

    view7f080486.setOnClickListener(null);
    view7f080486 = null;
    view7f080489.setOnClickListener(null);
    view7f080489 = null;
    view7f08010e.setOnClickListener(null);
    view7f08010e = null;
    view7f080111.setOnClickListener(null);
    view7f080111 = null;
    view7f080113.setOnClickListener(null);
    view7f080113 = null;
  }
}
