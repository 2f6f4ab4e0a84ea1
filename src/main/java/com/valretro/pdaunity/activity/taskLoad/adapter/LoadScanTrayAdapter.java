/*
 * Shows waybills loaded by tray, with one row per LoadTrayWaybill giving its waybill number, total
 * pieces and scanned pieces. Each row is colored by scan progress. The list comes in through the
 * constructor and is read directly on every bind. The Context used for color lookups is captured
 * in onCreateViewHolder, so binding relies on a holder having been created first, which
 * RecyclerView always does before it binds one.
 */
package com.valretro.pdaunity.activity.taskLoad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.tray.LoadTrayWaybill;

import java.util.List;

/**
 * 按托盘装车扫描
 */
public class LoadScanTrayAdapter extends RecyclerView.Adapter<LoadScanTrayAdapter.ViewHolder> {
    
    /**
     * Set from the parent in onCreateViewHolder and used in onBindViewHolder to resolve color
     * resources.
     */
    private Context mContext;
    private List<LoadTrayWaybill> mLoadTaskScanList;
    
    public LoadScanTrayAdapter(List<LoadTrayWaybill> mLoadTaskScanList) {
        this.mLoadTaskScanList = mLoadTaskScanList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_load_scan_tray_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null item, which happens only when no list was given, leaves the holder's previous
        // content and background untouched.
        LoadTrayWaybill taskDispatchWaybill = getItem(position);
        if (taskDispatchWaybill == null) {
            return;
        }
        
        holder.setItemData(taskDispatchWaybill);
        
        // Row color rule: nothing scanned gives white, some scanned with pieces left gives red,
        // and a scanned count reaching or passing the total gives light green. Example: total 5
        // and scanned 3 leaves 2, so the row is red; total 5 and scanned 5 leaves 0, so it is
        // green; scanned 0 is white whatever the total.
        if (taskDispatchWaybill.getScanPiece() > 0) {
            if ((taskDispatchWaybill.getTotalPiece() - taskDispatchWaybill.getScanPiece()) > 0) {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
            } else {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
            }
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        }
    }

    @Override
    public int getItemCount() {
        if (mLoadTaskScanList != null){
            return mLoadTaskScanList.size();
        }
        return 0;
    }

    /**
     * Null-safe only for a missing list; an out-of-range position still throws.
     */
    public LoadTrayWaybill getItem(int position){
        if (mLoadTaskScanList != null){
            return mLoadTaskScanList.get(position);
        }
        return null;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mWaybillNoTv;
        TextView mPieceTv;
        TextView mScanPieceTv;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mWaybillNoTv = itemView.findViewById(R.id.activity_load_scan_tray_item_waybill_no_tv);
            mPieceTv = itemView.findViewById(R.id.activity_load_scan_tray_item_piece_tv);
            mScanPieceTv = itemView.findViewById(R.id.activity_load_scan_tray_item_scan_piece_tv);
        }

        /**
         * Clears all three fields first so a reused holder never shows the previous waybill's
         * values; the counts are shown as plain integers.
         */
        public void setItemData(LoadTrayWaybill taskDispatchWaybill) {
            mWaybillNoTv.setText("");
            mPieceTv.setText("");
            mScanPieceTv.setText("");

            if (taskDispatchWaybill == null) {
                return;
            }

            mWaybillNoTv.setText(taskDispatchWaybill.getWaybillNo());
            mPieceTv.setText(String.valueOf(taskDispatchWaybill.getTotalPiece()));
            mScanPieceTv.setText(String.valueOf(taskDispatchWaybill.getScanPiece()));

        }
    }
}
