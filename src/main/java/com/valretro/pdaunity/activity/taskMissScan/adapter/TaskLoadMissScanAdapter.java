/*
 * Displays a list of TaskLoadMissResp records in a RecyclerView, one row per record showing its
 * sub-waybill number, tray number and goods area name. The adapter keeps the list reference given
 * to its constructor. RecyclerView asks getItemCount for the row count, inflates rows in
 * onCreateViewHolder and hands each position's record to ViewHolder.setItemData.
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
import com.valretro.pdaunity.model.resp.TaskLoadMissResp;

import java.util.List;

public class TaskLoadMissScanAdapter extends RecyclerView.Adapter<TaskLoadMissScanAdapter.ViewHolder> {

    /**
     * This is the same list object the caller passed in, so changes the caller makes to it reach
     * the screen only after the adapter is notified. A null list is allowed and gives zero rows.
     */
    private List<TaskLoadMissResp> mSubWaybillNoList;

    public TaskLoadMissScanAdapter(List<TaskLoadMissResp> mSubWaybillNoList) {
        this.mSubWaybillNoList = mSubWaybillNoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_load_miss_scan_item, parent, false);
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
     * A position outside the list throws IndexOutOfBoundsException. The null result happens only
     * when the list is null, and then getItemCount already reports 0 rows.
     */
    public TaskLoadMissResp getItem(int position) {
        if (mSubWaybillNoList != null) {
            return mSubWaybillNoList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subWaybillNoTv;
        TextView trayNoTv;
        TextView areaTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subWaybillNoTv = itemView.findViewById(R.id.activity_task_load_miss_scan_item_sub_waybill_no_tv);
            trayNoTv = itemView.findViewById(R.id.activity_task_load_miss_scan_item_tray_no_tv);
            areaTv = itemView.findViewById(R.id.activity_task_load_miss_scan_item_area_tv);
        }

        /**
         * Every field is set on every bind, and is left blank when the record or the field is null
         * or empty, so a recycled row never keeps text from an earlier record.
         */
        public void setItemData(TaskLoadMissResp taskLoadMissResp) {
            if (taskLoadMissResp == null) {
                subWaybillNoTv.setText("");
                trayNoTv.setText("");
                areaTv.setText("");
            } else {
                subWaybillNoTv.setText(TextUtils.isEmpty(taskLoadMissResp.getSubEwbNo()) ? "" : taskLoadMissResp.getSubEwbNo());
                trayNoTv.setText(TextUtils.isEmpty(taskLoadMissResp.getTrayNo()) ? "" : taskLoadMissResp.getTrayNo());
                areaTv.setText(TextUtils.isEmpty(taskLoadMissResp.getGoodsAreaName()) ? "" : taskLoadMissResp.getGoodsAreaName());
            }
        }
    }
}
