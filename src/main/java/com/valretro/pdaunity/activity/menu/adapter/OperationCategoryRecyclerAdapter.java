/*
 * Shows a fixed list of platform menus as grid cells, each with a title and a URI-mapped icon, and
 * no add cell. The list and the listener are given once at construction. Taps report the adapter
 * position and the cell view, while long presses report only the position.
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
 * 首页分类功能入口
 */
public class OperationCategoryRecyclerAdapter extends RecyclerView.Adapter<OperationCategoryRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference with no setter, so a different list needs a new adapter.
     */
    private List<PlatformMenuSSO> mMenuItemList;// item项
    private OnItemClickListener clickListener;// 事件监听器

    /**
     * 构造
     *
     * @param listener 事件监听器
     */
    public OperationCategoryRecyclerAdapter(List<PlatformMenuSSO> menuItemModels, OnItemClickListener listener) {
        clickListener = listener;
        mMenuItemList = menuItemModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the row keeps its layout's own size
        // attributes while RecyclerView attaches it itself.
        View holderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_recycler_item, viewGroup, false);
        return new ViewHolder(holderView);
    }

    @Override
    public int getItemCount() {
        if (mMenuItemList != null) {
            return mMenuItemList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Always the entry layout: the shared cell layout also holds an add image, which this
        // adapter keeps hidden.
        holder.nomalLayout.setVisibility(View.VISIBLE);
        holder.addIV.setVisibility(View.GONE);
        PlatformMenuSSO item = mMenuItemList.get(position);
        String menuName = item.getMenuName();
        String menuUrl = item.getUri();
        holder.titleTV.setText(menuName);

        // Uses the default logo unless the URI maps to an id; a mapped id below 1 falls back too,
        // so 0 shows the logo.
        int imgId = R.mipmap.zto_logo;
        if (Common.menuImageMap.containsKey(menuUrl)) {
            imgId = Common.menuImageMap.get(menuUrl);
        }
        holder.iconIV.setImageResource(imgId < 1 ? R.mipmap.zto_logo : imgId);

        // With a null listener, no handlers are attached to any cell.
        if (clickListener != null) {    /** 注册图片+点击事件 */
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(position, holder.itemView);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    clickListener.onItemLongClick(position);
                    // True consumes the long press, so no click follows.
                    return true;
                }
            });
        }
    }

    /**
     * Returns null past the end instead of throwing, though a negative position still throws.
     */
    public Object getItem(int position) {
        if (mMenuItemList != null && mMenuItemList.size() > position) {
            return mMenuItemList.get(position);
        } else {
            return null;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nomalLayout;
        ImageView iconIV;
        TextView titleTV;
        ImageView addIV;

        /**
         * 构造
         *
         * @param itemView 项目视图
         */
        public ViewHolder(View itemView) {
            // Views are looked up once here and reused for every later binding of this holder.
            super(itemView);
            nomalLayout = itemView.findViewById(R.id.menu_item);
            iconIV = itemView.findViewById(R.id.item_category_recycler_item_icon);
            titleTV = itemView.findViewById(R.id.item_category_recycler_item_text);
            addIV = itemView.findViewById(R.id.item_category_recycler_item_add_iv);
        }
    }

}
