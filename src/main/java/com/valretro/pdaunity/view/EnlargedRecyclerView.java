/*
 * Replaces the parent's height limit with a near-unbounded AT_MOST one while measuring, and passes
 * the width spec through unchanged.
 */
package com.valretro.pdaunity.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 展开全部内容的 RecyclerView
 * It measures itself tall enough for every row, so inside a ScrollView the whole list shows and the
 * outer view does the scrolling.
 */
public class EnlargedRecyclerView extends RecyclerView {

    public EnlargedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Shifting by 2 keeps the size inside the 30 bits that a MeasureSpec packs beside its mode
        // bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
