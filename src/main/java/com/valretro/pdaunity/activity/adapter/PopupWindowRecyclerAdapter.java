/*
 * Shows a list of strings as one text row each inside a popup. setRefreshDataList swaps in the
 * data and redraws, and getItemCount treats a null list as empty. Each bind attaches tap and
 * long-press listeners that forward the row position to the current OnItemClickListener.
 */
package com.valretro.pdaunity.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;

import java.util.List;

/**
 * 弹窗选项列表适配器
 * One text row per string. A tap reports onClick(position, row), a long press onItemLongClick.
 */
public class PopupWindowRecyclerAdapter extends RecyclerView.Adapter<PopupWindowRecyclerAdapter.ViewHolder> {

    private List<String> mDataList;
    private OnItemClickListener mClickListener;

    /**
     * 刷新数据
     * Keeps the given list itself and redraws every row; null shows an empty list.
     */
    public void setRefreshDataList(List<String> dataList) {
        this.mDataList = dataList;
        // The adapter keeps the caller's list itself, so later edits to that list show only after
        // another refresh or notify.
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_window_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // This runs only when getItemCount is above 0, so a null list is never read here.
        holder.titleTv.setText(mDataList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // The listener field is read at tap time, so a listener set after binding
                    // still receives taps.
                    mClickListener.onClick(position, holder.itemView);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemLongClick(position);
                    // Returning true consumes the long press so no tap follows; with no listener,
                    // returning false lets the view handle the press as usual.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain this id, or titleTv is null and setting its text fails.
            titleTv = itemView.findViewById(R.id.popup_window_layout_list_view_title);
        }
    }
}
