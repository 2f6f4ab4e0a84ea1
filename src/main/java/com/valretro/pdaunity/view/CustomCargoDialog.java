/*
 * Builds a themed dialog around a content view the caller has built, and gives its window the size
 * and gravity the caller passes.
 */
package com.valretro.pdaunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义内容的对话框
 * The caller inflates the content view and wires its buttons; this class only sizes and places the
 * window. Width and height are pixels or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT.
 */
public class CustomCargoDialog extends Dialog {

    /**
     * @param context 所在页面
     * @param width   窗口宽度
     * @param height  窗口高度
     * @param layout  对话框内容
     * @param style   对话框主题
     * @param gravity 窗口位置（Gravity 值），1 为水平居中，竖直方向未指定时也居中
     */
    public CustomCargoDialog(Context context, int width, int height, View layout, int style, int gravity) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        // The window's existing attributes object is edited and written back, so only width,
        // height and gravity change. Other values the theme set, such as the dim amount, are kept.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
    }
}
