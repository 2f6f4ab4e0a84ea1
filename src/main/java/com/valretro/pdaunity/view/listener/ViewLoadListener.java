package com.valretro.pdaunity.view.listener;

/**
 * 类 名：ViewLoadListener
 * 描 述：监听RecyclerView滑动到底部
 */
public interface ViewLoadListener {
    /**
     * Takes no arguments; the implementer decides what to load next and when.
     */
    void loadMoreListener();
}
