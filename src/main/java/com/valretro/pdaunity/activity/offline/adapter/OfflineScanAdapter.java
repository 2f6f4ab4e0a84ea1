/*
 * Lists scanned waybills, one row each with the waybill number, scanned piece count and scan time.
 * The adapter keeps the caller's LinkedList by reference, so the caller changes that list and then
 * notifies the adapter to refresh the rows.
 */
package com.valretro.pdaunity.activity.offline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.OfflineWaybillModel;

import java.util.LinkedList;

public class OfflineScanAdapter extends RecyclerView.Adapter<OfflineScanAdapter.ViewHolder> {
    private Context mContext;
    /**
     * A null list is allowed and shows no rows.
     */
    private LinkedList<OfflineWaybillModel> mWaybillList;

    public OfflineScanAdapter(LinkedList<OfflineWaybillModel> waybills) {
        this.mWaybillList = waybills;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured when rows are inflated; binding here reads only model data.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.activity_offline_scan_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OfflineWaybillModel scanModel = getItem(position);
        // getItem returns null only when no list is set, and a null item leaves the row's old text
        // in place.
        if (scanModel != null) {
            holder.waybillTv.setText(scanModel.getWaybillNo());
            holder.scanPieceTv.setText(String.valueOf(scanModel.getScanCount()));
            holder.scanTimeTv.setText(scanModel.getScanTime());
        }
    }

    @Override
    public int getItemCount() {
        return mWaybillList != null ? mWaybillList.size() : 0;
    }

    /**
     * LinkedList.get walks from the nearer end, so each lookup costs time in proportion to the
     * position's distance from that end.
     */
    public OfflineWaybillModel getItem(int position) {
        return mWaybillList != null ? mWaybillList.get(position) : null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView waybillTv;
        TextView scanPieceTv;
        TextView scanTimeTv;

        /**
         * Looks up the three text views once per inflated row so later binds reuse them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            waybillTv = itemView.findViewById(R.id.activity_offline_scan_item_waybill_item_waybill_no_tv);
            scanPieceTv = itemView.findViewById(R.id.activity_offline_scan_item_scan_piece_tv);
            scanTimeTv = itemView.findViewById(R.id.activity_offline_scan_item_scan_time_tv);
        }
    }

}
