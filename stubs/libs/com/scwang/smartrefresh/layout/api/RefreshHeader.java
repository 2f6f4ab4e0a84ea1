// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshHeader): the view
// shown above the content while refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /**
     * The layout started refreshing
     */
    void onRefreshStarted();

    /**
     * The layout finished refreshing
     */
    void onRefreshFinished();
}
