/*
 * Lists the waybills on a tray with the piece count of each, read-only and without click handling.
 * The adapter keeps the caller's list rather than a copy, and a null list shows as zero rows.
 */
package com.valretro.pdaunity.activity.tray.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.tray.TrayWaybillPiece;

import java.util.List;

public class TrayUnbindWaybillScanAdapter extends RecyclerView.Adapter<TrayUnbindWaybillScanAdapter.ViewHolder> {

    private List<TrayWaybillPiece> mTrayWaybillList;

    public TrayUnbindWaybillScanAdapter(List<TrayWaybillPiece> waybillList) {
        mTrayWaybillList = waybillList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_unbind_waybill_scan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mTrayWaybillList != null){
            return mTrayWaybillList.size();
        }
        return 0;
    }

    /**
     * Returns null only when there is no list, which binding never reaches.
     */
    public TrayWaybillPiece getItem(int position){
        if (mTrayWaybillList != null){
            return mTrayWaybillList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView waybillNoTv;
        TextView trayHewPiece;

        public ViewHolder(View itemView) {
            super(itemView);
            waybillNoTv = itemView.findViewById(R.id.activity_tray_unbind_waybill_scan_item_waybill_no_tv);
            trayHewPiece = itemView.findViewById(R.id.activity_tray_unbind_waybill_scan_item_piece_tv);
        }

        public void setItemData(TrayWaybillPiece trayWaybillPiece){
            // The piece count goes through String.valueOf because setText with an int would look
            // it up as a string resource id.
            if (trayWaybillPiece != null){
                waybillNoTv.setText(trayWaybillPiece.getWaybillNo());
                trayHewPiece.setText(String.valueOf(trayWaybillPiece.getPiece()));
            }
            else{
                // A null entry shows an empty number and a count of "0", replacing whatever the
                // recycled row last showed.
                waybillNoTv.setText("");
                trayHewPiece.setText("0");
            }
        }
    }
}
