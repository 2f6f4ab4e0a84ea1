/*
 * Displays a list of sub-waybill number strings in a RecyclerView, one text row per string, and
 * treats a null list as empty.
 */
package com.valretro.pdaunity.activity.taskRepeal.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;

import java.util.List;

public class TaskRepealScanAdapter extends RecyclerView.Adapter<TaskRepealScanAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference, so changes the caller makes to it show up the next
     * time the adapter reads the list.
     */
    private List<String> mSubWaybillNoList;

    public TaskRepealScanAdapter(List<String> subWaybillNoList) {
        mSubWaybillNoList = subWaybillNoList;
    }

    @NonNull
    @Override
    public TaskRepealScanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_repeal_waybill_scan_item, parent, false);
        return new TaskRepealScanAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItem is never reached with a null list during
        // binding.
        return mSubWaybillNoList != null ? mSubWaybillNoList.size() : 0;
    }

    public String getItem(int position) {
        // On a non-null list, an index outside its size throws from List.get rather than returning
        // null.
        return mSubWaybillNoList != null ? mSubWaybillNoList.get(position) : null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subWaybillNoTv;

        public ViewHolder(View convertView) {
            super(convertView);
            subWaybillNoTv = convertView.findViewById(R.id.activity_repeal_waybill_scan_item_title_tv);
        }

        public void setItemData(String subWaybillNo) {
            // Null and empty numbers both clear the text, so a recycled row never keeps the number
            // it showed before.
            if (TextUtils.isEmpty(subWaybillNo)) {
                subWaybillNoTv.setText("");
            } else {
                subWaybillNoTv.setText(subWaybillNo);
            }
        }
    }
}
