/*
 * Assigns OftenUseFragment's content LinearLayout from a caller-supplied root view and nulls it in
 * unbind. Only the view-taking constructor exists, so the fragment passes its own inflated view.
 */
package com.valretro.pdaunity.activity.menu.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class OftenUseFragment_ViewBinding implements Unbinder {
  private OftenUseFragment target;

  public OftenUseFragment_ViewBinding(OftenUseFragment target, View source) {
    this.target = target;

    // Throws if the root view has no such id or the view is not a LinearLayout.
    target.mContentLay = Utils.findRequiredViewAsType(source, R.id.activity_often_use_content, "field 'mContentLay'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OftenUseFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLay = null;
  }
}
