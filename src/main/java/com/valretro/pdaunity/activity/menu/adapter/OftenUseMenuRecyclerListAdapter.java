/*
 * Lists schedule messages, each row showing a serial number, title, creation time and type as
 * text. setItemData swaps in a new list and redraws every row, and a null list yields no rows.
 */
package com.valretro.pdaunity.activity.menu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.menu.ScheduleMessage;

import java.util.List;

/**
 * 待办事项列表Adapter
 */
public class OftenUseMenuRecyclerListAdapter extends RecyclerView.Adapter<OftenUseMenuRecyclerListAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so later edits to the caller's list appear after the next
     * notify.
     */
    private List<ScheduleMessage> mMenuItemList;    /**item项*/
    private OnItemClickListener clickListener;    /**事件监听器*/

    /**
     * 设置列表数据
     */
    public void setItemData(List<ScheduleMessage> menuItemList) {
        // Full refresh: every visible row rebinds because no finer change is reported.
        mMenuItemList = menuItemList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes are ignored for the row.
        View holderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_often_use_schedule_work, null);
        return new ViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // No null check is needed here: with a null list getItemCount is 0, so no position is ever
        // bound.
        ScheduleMessage item = mMenuItemList.get(position);
        holder.serialNumberTV.setText(item.getSerialNumber());
        holder.titleTV.setText(item.getTitle());
        holder.createTimeTV.setText(item.getCreateTime());
        holder.typeTv.setText(item.getType());
    }

    @Override
    public int getItemCount() {
        if (mMenuItemList != null) {
            return mMenuItemList.size();
        } else {
            return 0;
        }
    }


    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View holderView;
        TextView serialNumberTV;
        TextView titleTV;
        TextView createTimeTV;
        TextView typeTv;

        /**
         * 构造
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // The text views are looked up once per holder and reused across bindings.
            holderView = itemView;
            serialNumberTV = itemView.findViewById(R.id.item_often_use_schedule_work_num_tv);
            titleTV = itemView.findViewById(R.id.item_often_use_schedule_work_sub_title_tv);
            createTimeTV = itemView.findViewById(R.id.item_often_use_schedule_work_create_time_tv);
            typeTv = itemView.findViewById(R.id.item_often_use_schedule_work_type_tv);
        }
    }

}
