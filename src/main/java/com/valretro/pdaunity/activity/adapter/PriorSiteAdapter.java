/*
 * Shows a list of site names, one per row, and passes the tapped row's index to a listener that is
 * set after construction. The caller keeps the list and reads the name at that index. The adapter
 * neither copies nor changes the list, so edits to it show only after the caller notifies the
 * adapter.
 */
package com.valretro.pdaunity.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

/**
 * 上一站选择列表适配器
 * One site name per row; a tap reports the row's position.
 */
public class PriorSiteAdapter extends RecyclerView.Adapter<PriorSiteAdapter.ViewHolder> {

    /**
     * Held by reference; a null list shows as empty through getItemCount.
     */
    private List<String> mSiteNameList;
    /**
     * May be null or set later; taps made while it is null are ignored.
     */
    private ViewClickListener mItemClickListener;

    public PriorSiteAdapter(List<String> siteNameList) {
        this.mSiteNameList = siteNameList;
    }

    public void setItemClickListener(ViewClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_window_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.titleTv.setText(mSiteNameList.get(position));
        // A new listener is attached each time a row is bound, so a recycled row reports the
        // position of its latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSiteNameList == null ? 0 : mSiteNameList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.popup_window_layout_list_view_title);
        }
    }
}
