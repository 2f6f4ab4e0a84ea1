/*
 * Assigns OperationFragment's category row, recycler view, empty-state text and operation
 * container from a root view supplied by the fragment, and nulls all four in unbind. Every lookup
 * is required, so the layout must contain all four ids with matching types or construction throws.
 */
package com.valretro.pdaunity.activity.menu.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

public class OperationFragment_ViewBinding implements Unbinder {
  private OperationFragment target;

  public OperationFragment_ViewBinding(OperationFragment target, View source) {
    this.target = target;

    target.mCategory = Utils.findRequiredViewAsType(source, R.id.item_category_type, "field 'mCategory'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_category_recycler, "field 'mRecyclerView'", EnlargedRecyclerView.class);
    // The empty-state text and operation container are extra views that the activity version of
    // this binding does not have.
    target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.activity_operation_empty_tv, "field 'mEmptyTv'", TextView.class);
    target.mOperationLayout = Utils.findRequiredViewAsType(source, R.id.activity_activity_operation_layout, "field 'mOperationLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OperationFragment target = this.target;
    // A repeat unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategory = null;
    target.mRecyclerView = null;
    target.mEmptyTv = null;
    target.mOperationLayout = null;
  }
}
