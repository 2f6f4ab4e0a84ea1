/*
 * Connects PacketPrintActivity to its layout. The select-all check box, swipe-refresh container
 * and print list go into the activity's fields, and the check box, back icon, right title text and
 * execute button each get a debounced listener forwarding to onClick. The check box is found once
 * and used both as a field and as a click source. Unbind clears the fields, detaches the four
 * listeners and may run only once.
 */
package com.valretro.pdaunity.activity.packet;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

/**
 * Binds three fields and four click handlers; onClick receives every click.
 */
public class PacketPrintActivity_ViewBinding implements Unbinder {
  private PacketPrintActivity target;

  private View view7f08019f;

  private View view7f080486;

  private View view7f080489;

  private View view7f0801a7;

  public PacketPrintActivity_ViewBinding(PacketPrintActivity target) {
    // Needs the content view set, since the decor view is the search root and every id is
    // required.
    this(target, target.getWindow().getDecorView());
  }

  public PacketPrintActivity_ViewBinding(final PacketPrintActivity target, View source) {
    this.target = target;

    View view;
    // The description names both uses, so a missing view's error message tells which field and
    // handler failed; castView then requires a CheckBox.
    view =
        Utils.findRequiredView(
            source, R.id.activity_packet_print_all_check, "field 'mAllPrintCheck' and method 'onClick'");
    target.mAllPrintCheck =
        Utils.castView(
            view, R.id.activity_packet_print_all_check, "field 'mAllPrintCheck'", CheckBox.class);
    view7f08019f = view;
    // The click reaches onClick through the debouncer; quick repeat taps are dropped.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    // The swipe container and the list are separate ids; both must be present and of the stated
    // types or binding throws.
    target.mSwipeRefreshLayout =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_print_waybill_swipe_recycler_view, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mPrintRecyclerView =
        Utils.findRequiredViewAsType(
            source, R.id.activity_packet_print_waybill_recycler_view, "field 'mPrintRecyclerView'", RecyclerView.class);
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
    // The right-hand title button shares onClick with the other controls.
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
        Utils.findRequiredView(source, R.id.activity_packet_print_waybill_execute_btn, "method 'onClick'");
    view7f0801a7 = view;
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
    PacketPrintActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so this check rejects any second unbind.
    this.target = null;

    target.mAllPrintCheck = null;
    target.mSwipeRefreshLayout = null;
    target.mPrintRecyclerView = null;

    // Listeners are detached because each holds target and could otherwise keep the activity
    // reachable from a surviving view.
    view7f08019f.setOnClickListener(null);
    view7f08019f = null;
    view7f080486.setOnClickListener(null);
    view7f080486 = null;
    view7f080489.setOnClickListener(null);
    view7f080489 = null;
    view7f0801a7.setOnClickListener(null);
    view7f0801a7 = null;
  }
}
