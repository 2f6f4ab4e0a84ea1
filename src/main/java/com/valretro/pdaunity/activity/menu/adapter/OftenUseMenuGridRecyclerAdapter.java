/*
 * Shows menu entries in a grid, each as an icon and a title, optionally followed by one add slot
 * while the list is below a limit. getItemCount decides whether the add slot exists.
 * onBindViewHolder recognises it as the position equal to the list size, or as any position when
 * the list is empty. Both kinds of cell share one layout and switch visibility, and taps and long
 * presses go to the listener with the adapter position.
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
import com.valretro.pdaunity.model.menu.MenuItemModel;

import java.util.List;

/**
 * 常用功能入口Adapter
 */
public class OftenUseMenuGridRecyclerAdapter extends RecyclerView.Adapter<OftenUseMenuGridRecyclerAdapter.ViewHolder> {

    private List<MenuItemModel> mMenuItemList;    /** item项 */
    private OnItemClickListener clickListener;    /** 事件监听器 */
    private boolean addFlag = false;              /** 是否显示添加按钮 */
    /**
     * Upper bound read by getItemCount: at or above it the add slot is dropped.
     */
    private int mShowCount = 8;       /** 默认是显示8个item */

    public OftenUseMenuGridRecyclerAdapter(boolean addFlag, int showCount) {
        this.addFlag = addFlag;
        mShowCount = showCount;
    }

    /**
     * Only changes the bound that getItemCount reads; it does not notify observers itself.
     */
    public void setShowCount(int showCount) {
        mShowCount = showCount;
    }

    /** 默认显示8个item */
    public OftenUseMenuGridRecyclerAdapter(boolean addFlag) {
        this(addFlag, 8);
    }

    /** 以默认的方式构造 */
    public OftenUseMenuGridRecyclerAdapter() {
        // With addFlag false the limit is never read, so the 0 here has no effect.
        this(false, 0);
    }

    /**
     * 设置首页入口
     */
    public void setMenuEntrances(List<MenuItemModel> menuItemList) {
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
        // Add slot: with addFlag true, 3 entries and limit 8, the count is 4 and position 3 binds
        // here; an empty list gives count 1 and position 0.
        if (mMenuItemList == null || mMenuItemList.size() == 0 || position == mMenuItemList.size()) {
            // Both visibilities are set in each branch because a recycled holder may last have
            // shown the other kind of cell.
            holder.nomalLayout.setVisibility(View.GONE);
            holder.addIV.setVisibility(View.VISIBLE);
            if (clickListener != null) {    /** 注册图片+点击事件 */
                holder.addIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For the add slot the reported position equals the list size, for which
                        // getItem returns null.
                        clickListener.onClick(position, holder.holderView);
                    }
                });
            }
        } else {
            holder.nomalLayout.setVisibility(View.VISIBLE);
            holder.addIV.setVisibility(View.GONE);
            MenuItemModel item = mMenuItemList.get(position);
            holder.iconIV.setImageResource(item.getImgSrc());
            holder.titleTV.setText(item.getName());
            if (clickListener != null) {    /** 注册图片+点击事件 */
                // Click and long-press handlers go on the whole cell, replacing any from an
                // earlier binding of this holder.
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
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        if (mMenuItemList == null || mMenuItemList.size() == 0) {
            // Null or empty list: one add slot if enabled, otherwise nothing.
            return addFlag ? 1 : 0;
        }
        // With limit 8, 7 entries give 8 cells, while 8 entries give 8 cells and no add slot.
        if (addFlag && mMenuItemList.size() < mShowCount) {
            return mMenuItemList.size() + 1;        //未满时多一个添加按钮
        }
        return mMenuItemList.size();
    }


    public Object getItem(int position) {
        if (mMenuItemList != null && mMenuItemList.size() > position) {
            return mMenuItemList.get(position);
        } else {
            return null;
        }
    }

    public List<MenuItemModel> getListViewObject() {
        return mMenuItemList;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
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
