/*
 * Shows favourite menus in a grid, each with a title and an icon looked up by the menu's URI. A
 * trailing add cell appears whenever there are fewer entries than the limit. An empty or null list
 * always shows a single add cell. Taps report the adapter position to the listener; the add cell
 * reports the list size, for which getItem returns null.
 */
package com.valretro.pdaunity.activity.menu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.menu.PlatformMenuSSO;
import com.valretro.pdaunity.utils.common.Common;

import java.util.List;

/**
 * 常用功能入口Adapter
 */
public class OftenUserMenuFavoritesAdapter extends RecyclerView.Adapter<OftenUserMenuFavoritesAdapter.ViewHolder> {

    private List<PlatformMenuSSO> mMenuItemList;    /** item项 */
    private OnItemClickListener clickListener;    /** 事件监听器 */
    private boolean addFlag = false;      /** 是否显示添加按钮 */
    /**
     * Limit checked by getItemCount: at or above it no add cell is appended.
     */
    private int mShowCount = 8;    /** 默认是显示8个item */

    public OftenUserMenuFavoritesAdapter(boolean addFlag, int showCount) {
        this.addFlag = addFlag;
        mShowCount = showCount;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置首页入口
     */
    public void setMenuItemList(List<PlatformMenuSSO> menuItemList) {
        mMenuItemList = menuItemList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View holderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_recycler_item, null);
        return new ViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Add cell: 5 entries with limit 8 give 6 cells, and position 5 lands here.
        if (mMenuItemList == null || mMenuItemList.size() == 0 || position == mMenuItemList.size()) {
            // Both visibilities are set each time because holders are reused between entry cells
            // and the add cell.
            holder.nomalLayout.setVisibility(View.GONE);
            holder.addIV.setVisibility(View.VISIBLE);
            if (clickListener != null) { /** 注册图片+点击事件 */
                holder.addIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(position, holder.holderView);
                    }
                });
            }
        } else {
            holder.nomalLayout.setVisibility(View.VISIBLE);
            holder.addIV.setVisibility(View.GONE);
            PlatformMenuSSO item = mMenuItemList.get(position);
            String menuName = item.getMenuName();
            String menuUrl = item.getUri();
            // Icon choice starts from the default logo and takes the mapped id when the URI is a
            // key. It falls back to the logo again if the mapped id is below 1, so a mapped 0
            // shows the logo.
            int imgId = R.mipmap.zto_logo;
            if (Common.menuImageMap.containsKey(menuUrl)) {
                imgId = Common.menuImageMap.get(menuUrl);
            }
            holder.iconIV.setImageResource(imgId >= 1 ? imgId : R.mipmap.zto_logo);
            holder.titleTV.setText(menuName);
            // Handlers are set on each binding and capture this position, replacing the holder's
            // earlier ones.
            if (clickListener != null) {/** 注册图片+点击事件 */
                holder.holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(position, holder.holderView);
                    }
                });

                holder.holderView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        clickListener.onItemLongClick(position);
                        // True consumes the long press, so it is not also delivered as a click.
                        return true;
                    }
                });

            }
        }
    }


    @Override
    public int getItemCount() {
        if (mMenuItemList == null || mMenuItemList.size() == 0) {
            // A null or empty list still yields one cell, the add cell.
            return 1;
        }

        // With limit 8, 7 entries make 8 cells, while 8 or more entries make exactly that many
        // with no add cell.
        if (mMenuItemList.size() < mShowCount) {
            return mMenuItemList.size() + 1;        //未满时多一个添加按钮
        } else {
            return mMenuItemList.size();
        }
    }


    /**
     * Null for an empty list or for any position at or past the end, which includes the add cell.
     */
    public PlatformMenuSSO getItem(int position) {
        if (mMenuItemList == null || mMenuItemList.isEmpty()) {
            return null;
        }
        return mMenuItemList.size() > position ? mMenuItemList.get(position) : null;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View holderView;
        LinearLayout nomalLayout;
        ImageView iconIV;
        TextView titleTV;
        ImageView addIV;

        public ViewHolder(View itemView) {
            super(itemView);
            holderView = itemView;
            nomalLayout = itemView.findViewById(R.id.menu_item);
            iconIV = itemView.findViewById(R.id.item_category_recycler_item_icon);
            titleTV = itemView.findViewById(R.id.item_category_recycler_item_text);
            addIV = itemView.findViewById(R.id.item_category_recycler_item_add_iv);
        }
    }

}
