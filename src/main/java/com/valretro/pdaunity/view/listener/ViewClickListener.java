package com.valretro.pdaunity.view.listener;

/**
 * 类 名：ViewClickListener
 * 描 述：RecyclerView点击事件回调接口
 */
public interface ViewClickListener {
    /**
     * Receives only the position of the clicked item, with no parent position.
     */
    void onClickListener(int subPosition);
}
