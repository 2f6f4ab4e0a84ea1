/*
 * Serves a fixed list of ready-made views as ViewPager pages. Each page is the view itself. It is
 * added to the pager when needed and removed when the pager drops it, while the list keeps it so
 * it can be shown again.
 */
package com.valretro.pdaunity.activity.menu.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 主面板页面适配器
 * Each page is one of the given views, in list order.
 */
public class MenuActivityViewPageAdapter extends PagerAdapter {

    private List<View> mViewList;

    public MenuActivityViewPageAdapter(List<View> viewList) {
        this.mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
