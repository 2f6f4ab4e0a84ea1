/*
 * Shows a list of strings in a popup that slides up from the bottom of an activity, and reports
 * which row was picked. The constructor inflates the popup layout and sets up its RecyclerView
 * with a vertical layout, a divider and an adapter. It also wraps the caller's listener, so that a
 * tap closes the popup before the position is forwarded. show and hide then open and close the
 * same PopupWindow, which can be shown again after it is closed.
 */
package com.valretro.pdaunity.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;

import java.util.List;

//pop窗显示
public class CustomPopupWindow {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private LayoutInflater mLayoutInflater;
    private List<String> dataList;
    /**
     * This is the caller's listener. It must be non-null, because both the tap and long-press
     * handlers call it without checking.
     */
    private OnItemClickListener itemClickListener;

    public CustomPopupWindow(LayoutInflater mLayoutInflater, Context mContext
            , List<String> dataList, OnItemClickListener onItemClickListener) {
        this.mLayoutInflater = mLayoutInflater;
        this.mContext = mContext;
        this.dataList = dataList;
        this.itemClickListener = onItemClickListener;
        init();
    }

    private void init() {
        View myView = mLayoutInflater.inflate(R.layout.popup_window_layout, null, false);
        RecyclerView popupWindowRecyclerView = (RecyclerView) myView.findViewById(R.id.popup_window_layout_list_view);
        // The popup is full width, with its height fitted to the list. The last argument makes it
        // focusable, so it receives key input such as Back while it is shown.
        mPopupWindow = new PopupWindow(myView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置点击弹窗外部时，使其消失
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        //列表方向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        popupWindowRecyclerView.setLayoutManager(linearLayoutManager);
        //列表分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        popupWindowRecyclerView.addItemDecoration(itemDecoration);
        PopupWindowRecyclerAdapter customRecyclerAdapter = new PopupWindowRecyclerAdapter();
        popupWindowRecyclerView.setAdapter(customRecyclerAdapter);
        customRecyclerAdapter.setRefreshDataList(dataList);
        customRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(final int position, View view) {
                if (mPopupWindow != null) {
                    // Dismissing first means the popup is already closing when the caller's
                    // handler runs.
                    mPopupWindow.dismiss();
                }
                itemClickListener.onClick(position, view);
            }

            @Override
            public void onItemLongClick(int position) {
                // Long presses are forwarded without closing the popup.
                itemClickListener.onItemLongClick(position);
            }
        });
    }

    /**
     * 显示
     */
    public void show() {
        if (mPopupWindow != null) {
            mPopupWindow.update();
            // The cast requires the constructor's Context to be an Activity, or show throws
            // ClassCastException. The popup is anchored to the window's decor view at the bottom,
            // with no offset.
            mPopupWindow.showAtLocation(((Activity) (mContext)).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * 隐藏
     */
    public void hide() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }
}
