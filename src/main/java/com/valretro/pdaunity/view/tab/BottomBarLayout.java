/*
 * Ties the children of the bar to the pages of a ViewPager by index. setViewPager gives each child
 * a click listener that jumps to its page, then registers the bar as the pager's page listener.
 * From then on onPageSelected moves the selected state. Children are wired only once, when
 * setViewPager runs, so children added afterwards get no listener.
 */
package com.valretro.pdaunity.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * 底部导航栏
 * Each child view in the layout is the tab of the page with the same index. Tapping a tab shows its
 * page, and the tab of the page on screen is the selected one (View.setSelected, so the tab's
 * selector drawables and colours follow).
 */
public class BottomBarLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Read by the click listeners when a tab is tapped, not when they are created.
     */
    private ViewPager mViewPager;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after the pager has its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false skips the swipe animation; when the page actually changes, the pager
                    // calls onPageSelected, which moves the selection.
                    mViewPager.setCurrentItem(position, false);
                }
            });
        }
        mViewPager.addOnPageChangeListener(this);
        // The listener only reports later changes, so the page already showing is marked here.
        setSelectedItem(mViewPager.getCurrentItem());
    }

    private void setSelectedItem(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Exactly one child ends up selected when position is in range; an out-of-range
            // position clears every tab.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
