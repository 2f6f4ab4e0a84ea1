package com.valretro.pdaunity.view.listener;

/**
 * 类 名：MultitaskViewClickListener
 * 描 述：点击事件回调接口
 */
public interface MultitaskViewClickListener {
    /**
     * Receives the clicked item's position and the position of the sub-item inside it.
     */
    void onClickListener(int position, int subPosition);
}
