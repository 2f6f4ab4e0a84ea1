/*
 * Item callback: a tap reports position and view, a long press only the position.
 */
package com.valretro.pdaunity.activity.menu;

import android.view.View;

public interface OnItemClickListener {
    void onClick(int position, View holderView);

    void onItemLongClick(int position);
}
