/*
 * Builds a configurable dialog fragment: a caller gets an instance from getInstance with a
 * Context, inflates a layout through layoutId, then chains position, layoutParams and
 * canceledOnTouchOutside before showing it. The setters only store fields. onCreate applies the
 * fragment_dialog_style theme, onCreateView hands back the inflated view, and onStart reads the
 * stored fields to size, place and configure the dialog window. Because onStart reads them, the
 * values set before the dialog starts are the ones that take effect.
 */
package com.valretro.pdaunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.valretro.pdaunity.R;

/**
 * 类 名：DialogFragmentProvider
 */
public class DialogFragmentProvider extends DialogFragment {
    /**
     * Set only by the private constructor; layoutId depends on it to obtain a LayoutInflater.
     */
    private Context mContext;
    public static final int POSITION_CENTER = 0;//居中
    public static final int POSITION_BOTTOM = 1;//底部
    public static final int POSITION_TOP = 2;//顶部
    public static final int POSITION_LEFT = 3;//左边
    public static final int POSITION_RIGHT = 4;//右边

    /**
     * Inflated by layoutId and returned as the fragment's view; it stays null until layoutId is
     * called.
     */
    private View contentView;
    /**
     * Holds one of the POSITION_ constants; onStart treats any other value as center.
     */
    private int position = POSITION_CENTER;
    private Dialog dialog;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度
    private boolean isCancel = true;

    private DialogFragmentProvider(Context context) {
        this.mContext = context;
    }

    /**
     * Required by the framework to recreate the fragment after a configuration change or restore.
     */
    public DialogFragmentProvider() {
    }

    public static DialogFragmentProvider getInstance(Context context) {
        return new DialogFragmentProvider(context);
    }


    public DialogFragmentProvider layoutId(@LayoutRes int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // window size set in onStart governs instead.
        contentView = inflater.inflate(layoutId, null,
                false);
        return this;
    }

    public DialogFragmentProvider position(int position) {
        this.position = position;
        return this;
    }

    public DialogFragmentProvider layoutParams(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public DialogFragmentProvider canceledOnTouchOutside(boolean isCancel) {
        this.isCancel = isCancel;
        return this;
    }

    /**
     * Lets the caller look up child views of the inflated layout, to bind data or listeners before
     * showing.
     */
    public View contentView() {
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置可以获取到Dialog Style 样式
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fragment_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the same view on each call instead of inflating, so the layout must be supplied
        // beforehand through layoutId.
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Read again on every start, so a value changed through canceledOnTouchOutside before
            // a restart is picked up.
            dialog.setCanceledOnTouchOutside(isCancel);
            if (null != window) {
                //设置宽高度
                window.setLayout(width, height);
                //设置透明背景
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                switch (position) {
                    case POSITION_CENTER:
                    default:
                        //居中

                        window.setGravity(Gravity.CENTER);
                        // For center and unknown positions the stored width and height are
                        // overridden: the window always becomes full width and content height, so
                        // layoutParams(600, 400) has no effect here.
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;
                    case POSITION_BOTTOM:
                        //底部
                        window.setGravity(Gravity.BOTTOM);
                        break;
                    case POSITION_RIGHT:
                        //右侧
                        window.setGravity(Gravity.END);
                        break;
                    case POSITION_LEFT:
                        //左侧
                        window.setGravity(Gravity.START);
                        break;
                    case POSITION_TOP:
                        //顶部
                        window.setGravity(Gravity.TOP);
                        break;
                }
            }
        }
    }
}
