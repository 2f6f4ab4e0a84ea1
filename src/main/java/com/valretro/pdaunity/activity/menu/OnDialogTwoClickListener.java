package com.valretro.pdaunity.activity.menu;

/**
 * @desc 需要传递的接口
 */
public interface OnDialogTwoClickListener {
    /**
     * Each dialog button has its own callback, so implementers must handle both.
     */
    void dialogConfirmClick();   //确定

    void dialogCancelClick();   //取消

}
