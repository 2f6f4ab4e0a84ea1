/*
 * Assigns OftenUseActivity's content LinearLayout by id and nulls it in unbind. The one-argument
 * form searches the activity's decor view, so the layout must already be inflated.
 */
package com.valretro.pdaunity.activity.menu.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class OftenUseActivity_ViewBinding implements Unbinder {
  private OftenUseActivity target;

  public OftenUseActivity_ViewBinding(OftenUseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OftenUseActivity_ViewBinding(OftenUseActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a LinearLayout.
    target.mContentLay = Utils.findRequiredViewAsType(source, R.id.activity_often_use_content, "field 'mContentLay'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OftenUseActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLay = null;
  }
}
