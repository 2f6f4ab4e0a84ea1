/*
 * Lists scanned WaybillModel entries, pairing each waybill number with its scan count, using the
 * row layout from the un-packet screen. The list given to the constructor is read directly, so
 * changes to it appear after the caller notifies the adapter; rows have no click handling.
 */
package com.valretro.pdaunity.activity.packet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.WaybillModel;

import java.util.List;

public class PacketWaybillScanAdapter extends RecyclerView.Adapter<PacketWaybillScanAdapter.ViewHolder> {

    private List<WaybillModel> mWaybillScanList = null;

    public PacketWaybillScanAdapter(List<WaybillModel> list) {
        mWaybillScanList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_un_packet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WaybillModel item = getItem(position);
        if (item != null) {
            holder.titleText.setText(item.getWaybillNo());
            // The count is converted to a String first because TextView.setText(int) would treat
            // the number as a string resource id.
            holder.countText.setText(String.valueOf(item.getScanCount()));
        }
    }

    @Override
    public int getItemCount() {
        if (mWaybillScanList != null) {
            return mWaybillScanList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null only when the adapter was built with a null list; otherwise List.get checks the
     * position bounds.
     */
    public WaybillModel getItem(int position) {
        if (mWaybillScanList != null) {
            return mWaybillScanList.get(position);
        } else {
            return null;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView countText;

        public ViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.activity_un_packet_item_waybill_no_tv);
            countText = (TextView) view.findViewById(R.id.activity_un_packet_item_waybill_scan_num_tv);
        }
    }
}
