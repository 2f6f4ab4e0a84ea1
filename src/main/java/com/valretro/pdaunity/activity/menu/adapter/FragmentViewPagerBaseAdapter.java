/*
 * Serves a fixed list of fragments to a pager. Page n is the n-th list entry, the page count is
 * the list size, and a null list gives no pages.
 */
package com.valretro.pdaunity.activity.menu.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentViewPagerBaseAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragmentsList;

    public FragmentViewPagerBaseAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.mFragmentsList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below the list size, since the pager asks only for indexes below
        // getCount.
        if (mFragmentsList != null) {
            return mFragmentsList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (mFragmentsList != null) {
            return mFragmentsList.size();
        }
        return 0;
    }

}
