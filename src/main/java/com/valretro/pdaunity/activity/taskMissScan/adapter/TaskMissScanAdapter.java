/*
 * Shows a list of sub-waybill number strings in a RecyclerView, one single-text row per string,
 * reusing the activity_repeal_waybill_scan_item row layout. getItemCount and getItem read the list
 * reference from the constructor directly, and each row's string goes to ViewHolder.setItemData.
 */
package com.valretro.pdaunity.activity.taskMissScan.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;

import java.util.List;

public class TaskMissScanAdapter extends RecyclerView.Adapter<TaskMissScanAdapter.ViewHolder> {

    private List<String> mSubWaybillNoList;

    public TaskMissScanAdapter(List<String> mSubWaybillNoList) {
        this.mSubWaybillNoList = mSubWaybillNoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_repeal_waybill_scan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mSubWaybillNoList != null) {
            return mSubWaybillNoList.size();
        }
        return 0;
    }

    /**
     * Returns null only when the list is null; a position past the end throws
     * IndexOutOfBoundsException.
     */
    public String getItem(int position) {
        if (mSubWaybillNoList != null) {
            return mSubWaybillNoList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subWaybillNoTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subWaybillNoTv = itemView.findViewById(R.id.activity_repeal_waybill_scan_item_title_tv);
        }

        /**
         * A null or empty string is written as "" instead of being skipped, so a reused row is
         * cleared of its previous number.
         */
        public void setItemData(String subWaybillNo) {
            if(TextUtils.isEmpty(subWaybillNo)){
                subWaybillNoTv.setText("");
            }else{
                subWaybillNoTv.setText(subWaybillNo);
            }
        }
    }
}
