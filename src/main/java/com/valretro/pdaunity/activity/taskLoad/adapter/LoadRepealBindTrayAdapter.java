/*
 * Lists scan entries for undoing and rebinding tray items, with one row per
 * TaskLoadRepealScanData. Each row shows the entry's scan data text and a delete icon. The list
 * and the click listener both come in through the constructor and are kept by reference, so the
 * caller changes the list and then notifies the adapter itself. The delete icon appears only for
 * entries that carry a dispatch number, and tapping it reports the row position to the listener.
 */
package com.valretro.pdaunity.activity.taskLoad.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.req.TaskLoadRepealScanData;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

/**
 * 撤销并绑定托盘
 */
public class LoadRepealBindTrayAdapter extends RecyclerView.Adapter<LoadRepealBindTrayAdapter.ViewHolder> {

    /**
     * May be null, in which case the adapter reports zero rows.
     */
    private List<TaskLoadRepealScanData> loadRepealList;
    /**
     * Optional; when null, no click handler is attached to the delete icon.
     */
    private ViewClickListener viewClickListener;

    public LoadRepealBindTrayAdapter(List<TaskLoadRepealScanData> loadRepealList, ViewClickListener viewClickListener) {
        this.loadRepealList = loadRepealList;
        this.viewClickListener = viewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_repeal_bind_tray_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setHolderData(getItem(position));
        if (viewClickListener != null){
            // The listener receives only the bound position, not the entry, so the caller looks
            // the item up in its own list.
            holder.delIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onClickListener(position);
                }
            });
        }
    }

    /**
     * Returns null instead of throwing when no list was given; an out-of-range position still
     * throws from List.get.
     */
    public TaskLoadRepealScanData getItem(int position) {
        if (loadRepealList != null) {
            return loadRepealList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (loadRepealList != null) {
            return loadRepealList.size();
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView waybillNoTv;
        ImageView delIv;

        public ViewHolder(View itemView) {
            super(itemView);
            waybillNoTv = itemView.findViewById(R.id.activity_repeal_bind_tray_item_waybill_no_tv);
            delIv = itemView.findViewById(R.id.activity_repeal_bind_tray_item_del_iv);
        }

        /**
         * Both views are reset first because holders are reused, so a recycled row cannot keep the
         * previous entry's text or visible icon. For example, an entry with an empty dispatch
         * number shows its scan data with no icon, while one with a dispatch number also shows the
         * icon.
         */
        public void setHolderData(TaskLoadRepealScanData taskLoadRepealData) {
            waybillNoTv.setText("");
            delIv.setVisibility(View.GONE);
            if (taskLoadRepealData != null) {
                waybillNoTv.setText(taskLoadRepealData.getScanData());
                if (TextUtils.isEmpty(taskLoadRepealData.getDispatchNo())) {
                    delIv.setVisibility(View.GONE);
                } else {
                    delIv.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
