/*
 * A base fragment whose four customTitle overloads configure a shared header in the fragment's own
 * view. The header has a back icon, a back text, a right icon, a right Button and a title, each
 * found by a fixed id. Every overload sets all four visibilities and the title; they differ in
 * which visibilities and texts the caller chooses. All of them call getView(), so they must run
 * from onViewCreated onward, and the layout must contain all five ids.
 */
package com.valretro.pdaunity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valretro.pdaunity.R;

public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 加载通用头部
     *
     * @param backIvGone 返回图标 可见或隐藏
     * @param backTvGone 返回文字 可见或隐藏
     * @param okIvGone   确定图标 可见或隐藏
     * @param okTvGone   确定文字 可见或隐藏
     */
    protected void customTitle(int backIvGone, int backTvGone, int okIvGone, int okTvGone,
                               String backTv, String okTv, String title) {
        // getView() is null before onCreateView returns, and findViewById gives null for an id the
        // layout lacks; either way the next calls throw a NullPointerException.
        View rootView = getView();
        ImageView back_iv = (ImageView) rootView.findViewById(R.id.top_back_iv);
        TextView back_tv = (TextView) rootView.findViewById(R.id.top_back_tv);
        ImageView ok_iv = (ImageView) rootView.findViewById(R.id.top_right_iv);
        // The right-hand text must be a Button in the layout; any other view type causes a
        // ClassCastException here.
        Button ok_tv = (Button) rootView.findViewById(R.id.top_right_tv);
        TextView title_tv = (TextView) rootView.findViewById(R.id.top_title_tv);

        // The ints go straight to setVisibility, so they must be View.VISIBLE, View.INVISIBLE or
        // View.GONE.
        back_iv.setVisibility(backIvGone);//显示或隐藏
        back_tv.setVisibility(backTvGone);
        ok_iv.setVisibility(okIvGone);
        ok_tv.setVisibility(okTvGone);

        // Text is only updated when the view is VISIBLE. Passing View.INVISIBLE ignores backTv and
        // keeps whatever text was there before.
        if (backTvGone == View.VISIBLE) {
            back_tv.setText(backTv);//设置提示
        }
        if (okTvGone == View.VISIBLE) {
            ok_tv.setText(okTv);//设置提示
        }
        title_tv.setText(title);//设置标题
    }

    /**
     * 加载通用头部
     * 默认不显示确定按钮
     *
     * @param backIvGone 返回图标 可见或隐藏
     * @param backTvGone 返回文字 可见或隐藏
     */
    protected void customTitle(int backIvGone, int backTvGone, String backTv, String title) {
        View rootView = getView();

        ImageView back_iv = (ImageView) rootView.findViewById(R.id.top_back_iv);
        TextView back_tv = (TextView) rootView.findViewById(R.id.top_back_tv);
        ImageView ok_iv = (ImageView) rootView.findViewById(R.id.top_right_iv);
        Button ok_tv = (Button) rootView.findViewById(R.id.top_right_tv);
        TextView title_tv = (TextView) rootView.findViewById(R.id.top_title_tv);

        back_iv.setVisibility(backIvGone);//显示或隐藏
        back_tv.setVisibility(backTvGone);
        // The right-hand icon and button are always hidden in this overload, whatever they showed
        // before.
        ok_iv.setVisibility(View.GONE);
        ok_tv.setVisibility(View.GONE);

        if (backTvGone == View.VISIBLE) {
            back_tv.setText(backTv);//设置提示
        }
        title_tv.setText(title);//设置标题
    }

    /**
     * 加载通用头部
     * 默认显示文字提示  不显示图标提示
     *
     * @param backTv 左边提示文字
     * @param okTv   右边提示文字
     * @param title  标题文字
     */
    protected void customTitle(String backTv, String okTv, String title) {
        View rootView = getView();
        ImageView back_iv = (ImageView) rootView.findViewById(R.id.top_back_iv);
        TextView back_tv = (TextView) rootView.findViewById(R.id.top_back_tv);
        ImageView ok_iv = (ImageView) rootView.findViewById(R.id.top_right_iv);
        Button ok_tv = (Button) rootView.findViewById(R.id.top_right_tv);
        TextView title_tv = (TextView) rootView.findViewById(R.id.top_title_tv);

        // Fixed layout: both texts shown and both icons hidden, and both texts are always set.
        back_iv.setVisibility(View.GONE);//显示或隐藏
        back_tv.setVisibility(View.VISIBLE);
        ok_iv.setVisibility(View.GONE);
        ok_tv.setVisibility(View.VISIBLE);

        back_tv.setText(backTv);//设置提示
        ok_tv.setText(okTv);//设置提示
        title_tv.setText(title);//设置标题
    }

    /**
     * 加载通用头部
     * 只显示标题  隐藏文字和图标提示
     *
     * @param titleText 标题文字
     */
    protected void customTitle(String titleText) {
        View rootView = getView();
        ImageView back_iv = (ImageView) rootView.findViewById(R.id.top_back_iv);
        TextView back_tv = (TextView) rootView.findViewById(R.id.top_back_tv);
        ImageView ok_iv = (ImageView) rootView.findViewById(R.id.top_right_iv);
        Button ok_tv = (Button) rootView.findViewById(R.id.top_right_tv);
        TextView title_tv = (TextView) rootView.findViewById(R.id.top_title_tv);

        // All four side elements are hidden, leaving only the title.
        back_iv.setVisibility(View.GONE);//显示或隐藏
        back_tv.setVisibility(View.GONE);
        ok_iv.setVisibility(View.GONE);
        ok_tv.setVisibility(View.GONE);

        title_tv.setText(titleText);//设置标题
    }
}
