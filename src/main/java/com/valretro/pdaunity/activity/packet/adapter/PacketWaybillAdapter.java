/*
 * Displays PacketWaybillModel entries as read-only rows from the list handed to the constructor,
 * each with the sub-waybill number and the operation type name. No click handling is attached, so
 * rows change only when the caller alters the list and notifies the adapter.
 */
package com.valretro.pdaunity.activity.packet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.PacketWaybillModel;

import java.util.List;

public class PacketWaybillAdapter extends RecyclerView.Adapter<PacketWaybillAdapter.ViewHolder>{

    private List<PacketWaybillModel> mPacketWaybillList = null;

    public PacketWaybillAdapter(List<PacketWaybillModel> list) {
        mPacketWaybillList = list;
    }

    @NonNull
    @Override
    public PacketWaybillAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_packet_waybill_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null item occurs only when no list was supplied, and then getItemCount reports 0 so
        // binding does not happen; skipping the item would leave a recycled row's views unchanged.
        PacketWaybillModel item = getItem(position);
        if (item != null) {
            holder.titleText.setText(item.getSubWaybillNo());
            holder.typeText.setText(item.getOperateTypeName());
        }
    }

    @Override
    public int getItemCount() {
        if (mPacketWaybillList != null) {
            return mPacketWaybillList.size();
        } else {
            return 0;
        }
    }

    /**
     * Null only when the list itself is null; positions out of range throw from List.get.
     */
    public PacketWaybillModel getItem(int position) {
        if (mPacketWaybillList != null) {
            return mPacketWaybillList.get(position);
        } else {
            return null;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView typeText;

        public ViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.activity_packet_waybill_item_waybill_no_tv);
            typeText = (TextView) view.findViewById(R.id.activity_packet_waybill_item_type_tv);
        }
    }
}
