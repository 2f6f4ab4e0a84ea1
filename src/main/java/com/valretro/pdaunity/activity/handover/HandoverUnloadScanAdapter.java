/*
 * Binds a linked list of handover waybill rows to a RecyclerView, showing waybill number, pieces,
 * send-scan pieces, next organisation, scan count and difference pieces for each row. The list is
 * held by reference, so its owner mutates it and must notify the adapter. Each row's background
 * colour summarises how the scan count compares with the send-scan count.
 */
package com.valretro.pdaunity.activity.handover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.HandoverWaybillModel;

import java.util.LinkedList;

public class HandoverUnloadScanAdapter extends RecyclerView.Adapter<HandoverUnloadScanAdapter.ViewHolder> {

    private LinkedList<HandoverWaybillModel> mWaybillList;
    /**
     * Captured from the parent in onCreateViewHolder and used for colour lookups in
     * onBindViewHolder, which runs only after a holder exists.
     */
    private Context mContext;


    public HandoverUnloadScanAdapter(LinkedList<HandoverWaybillModel> waybillList) {
        this.mWaybillList = waybillList;
    }


    @NonNull
    @Override
    public HandoverUnloadScanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_real_unload_scan_waybill_item, parent, false);
        return new HandoverUnloadScanAdapter.ViewHolder(childView);
    }

    @Override
    public void onBindViewHolder(@NonNull HandoverUnloadScanAdapter.ViewHolder holder, int position) {
        HandoverWaybillModel waybillModel = getItem(position);
        if (waybillModel == null) {
            return;
        }
        holder.setWidgetValue(waybillModel);

        // Green needs a non-zero send-scan count, a non-negative difference and an exact match.
        // For example, send 5, difference 0 and scanned 5 gives light green, while scanned 3 gives
        // red. Send 0 or difference -1 gives yellow whatever the scan count.
        if (waybillModel.getSendScanPiece() != 0 && waybillModel.getDiffPiece() >= 0) {
            if (waybillModel.getScanCount() == waybillModel.getSendScanPiece()) {
                // 扫描数与发件数一致：浅绿色
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
            } else {
                // 扫描数与发件数不一致：红色
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
            }
        } else {
            // 无发件扫描或差异件为负：黄色
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow));
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView binds none and getItem's null branch only
        // matters to direct callers.
        if (mWaybillList != null)
            return mWaybillList.size();
        else
            return 0;
    }

    /**
     * Position is not range-checked, so an out-of-range index throws from LinkedList.get. Lookup
     * walks the linked list, so its cost grows with list length.
     */
    public HandoverWaybillModel getItem(int position) {
        if (mWaybillList != null)
            return mWaybillList.get(position);
        else
            return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView wayBillNoTv;
        TextView pieceTv;
        TextView deliverPieceTv;
        TextView diffPieceTv;
        TextView scanTv;
        TextView stationTv;

        public ViewHolder(View itemView) {
            super(itemView);
            wayBillNoTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_waybill_no_tv);
            pieceTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_piece_tv);
            deliverPieceTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_deliver_piece_tv);
            stationTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_station_tv);
            diffPieceTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_difference_piece_tv);
            scanTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_scan_upload_tv);
        }

        /**
         * Numbers pass through String.valueOf because setText with an int is taken as a string
         * resource id.
         */
        public void setWidgetValue(HandoverWaybillModel waybillModel) {
            wayBillNoTv.setText(waybillModel.getWaybillNo());
            pieceTv.setText(String.valueOf(waybillModel.getPiece()));
            deliverPieceTv.setText(String.valueOf(waybillModel.getSendScanPiece()));
            stationTv.setText(waybillModel.getNextOrgName());
            scanTv.setText(String.valueOf(waybillModel.getScanCount()));
            diffPieceTv.setText(String.valueOf(waybillModel.getDiffPiece()));
        }
    }
}
