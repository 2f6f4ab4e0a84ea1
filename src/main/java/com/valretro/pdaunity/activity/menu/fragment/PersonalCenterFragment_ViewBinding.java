/*
 * Binds PersonalCenterFragment to its layout: five TextViews for the user, account, organisation,
 * version and serial fields, and four list rows whose clicks all go to the fragment's onClick.
 * Construction looks up every view in the given root and attaches a debouncing listener to each
 * row. unbind nulls the text fields, then detaches and forgets each row so the listeners, which
 * capture the fragment, no longer keep it reachable.
 */
package com.valretro.pdaunity.activity.menu.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class PersonalCenterFragment_ViewBinding implements Unbinder {
  private PersonalCenterFragment target;

  /**
   * Each row field keeps its view only so unbind can remove that row's listener later.
   */
  private View view7f0801c2;

  private View view7f0801c5;

  private View view7f0801c8;

  private View view7f0801cb;

  public PersonalCenterFragment_ViewBinding(final PersonalCenterFragment target, View source) {
    this.target = target;

    // One local is reused for each row: looked up, stored in its field, then given its listener.
    View view;
    // Each required lookup throws if the id is missing or the view is not a TextView.
    target.mUserNameTv = Utils.findRequiredViewAsType(source, R.id.activity_personal_center_user_name_tv, "field 'mUserNameTv'", TextView.class);
    target.mAccountNumTv = Utils.findRequiredViewAsType(source, R.id.activity_personal_center_account_number_tv, "field 'mAccountNumTv'", TextView.class);
    target.mOrgNameTv = Utils.findRequiredViewAsType(source, R.id.activity_personal_center_org_name_tv, "field 'mOrgNameTv'", TextView.class);
    target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.activity_personal_center_version_tv, "field 'mVersionTv'", TextView.class);
    target.mSnTv = Utils.findRequiredViewAsType(source, R.id.activity_personal_center_sn_tv, "field 'mSnTv'", TextView.class);
    // All four rows route to the same onClick, so the handler must tell them apart by the
    // clicked view.
    view = Utils.findRequiredView(source, R.id.activity_personal_center_list_data_download, "method 'onClick'");
    view7f0801c2 = view;
    // The debouncing listener drops rapid repeat clicks so one tap cannot trigger onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The log record row gets the same treatment as the download row.
    view = Utils.findRequiredView(source, R.id.activity_personal_center_list_log_record, "method 'onClick'");
    view7f0801c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The setting row is wired the same way.
    view = Utils.findRequiredView(source, R.id.activity_personal_center_list_setting, "method 'onClick'");
    view7f0801c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The version row is wired the same way, which makes four listeners that unbind must remove.
    view = Utils.findRequiredView(source, R.id.activity_personal_center_list_version, "method 'onClick'");
    view7f0801cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PersonalCenterFragment target = this.target;
    // A second unbind throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserNameTv = null;
    target.mAccountNumTv = null;
    target.mOrgNameTv = null;
    target.mVersionTv = null;
    target.mSnTv = null;

    // Each listener is removed before its field is nulled, because the field is the only reference
    // this class keeps to that row.
    view7f0801c2.setOnClickListener(null);
    view7f0801c2 = null;
    view7f0801c5.setOnClickListener(null);
    view7f0801c5 = null;
    view7f0801c8.setOnClickListener(null);
    view7f0801c8 = null;
    view7f0801cb.setOnClickListener(null);
    view7f0801cb = null;
  }
}
