/*
 * Assigns OperationActivity's category LinearLayout and EnlargedRecyclerView by id, and clears
 * both in unbind. The one-argument constructor searches the activity's decor view.
 */
package com.valretro.pdaunity.activity.menu.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

public class OperationActivity_ViewBinding implements Unbinder {
  private OperationActivity target;

  public OperationActivity_ViewBinding(OperationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OperationActivity_ViewBinding(OperationActivity target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing or the view type differs, so the layout must contain
    // both ids.
    target.mCategory = Utils.findRequiredViewAsType(source, R.id.item_category_type, "field 'mCategory'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_category_recycler, "field 'mRecyclerView'", EnlargedRecyclerView.class);
  }

  @Override
  public void unbind() {
    OperationActivity target = this.target;
    // After the first unbind the target is null, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategory = null;
    target.mRecyclerView = null;
  }
}
