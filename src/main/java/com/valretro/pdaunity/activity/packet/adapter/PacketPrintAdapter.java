/*
 * Shows a list of PacketBagPrint entries as selectable rows, each with bag number, next station,
 * bag type and end time. The adapter keeps the list it was given at construction and reads from it
 * directly, so selection changes are written into those same objects and the caller can read them
 * back from its own list. Tapping either the checkbox or anywhere else on the row flips the
 * entry's select flag and redraws every row, so each checkbox shows the model's flag.
 */
package com.valretro.pdaunity.activity.packet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.packet.PacketBagPrint;

import java.util.List;

public class PacketPrintAdapter extends RecyclerView.Adapter<PacketPrintAdapter.ViewHolder> {

    /**
     * Kept as passed in; getItemCount and getItem treat a null list as empty.
     */
    private List<PacketBagPrint> mPacketBagList = null;

    public PacketPrintAdapter(List<PacketBagPrint> list) {
        mPacketBagList = list;
    }

    @NonNull
    @Override
    public PacketPrintAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_packet_print_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listeners below can capture it; each bind replaces the listeners, so
        // a recycled row toggles whichever entry it was last bound to.
        final PacketBagPrint item = getItem(position);
        if (item != null) {
            holder.selectCheckBox.setChecked(item.getSelectStatus());
            holder.bagNoTv.setText(item.getBagNo());
            holder.nextStationTv.setText(item.getNextOrgName());
            holder.bagTypeTv.setText(item.getBagTypeStr());
            holder.finishTimeTv.setText(item.getSetEndTime());

            // The CheckBox flips its own checked state on click, and the full redraw afterwards
            // sets it from the model flag again, so the model stays the source of truth.
            holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setSelectStatus(!item.getSelectStatus());
                    notifyDataSetChanged();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setSelectStatus(!item.getSelectStatus());
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mPacketBagList != null) {
            return mPacketBagList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null only when no list was given; a position outside the list makes List.get throw
     * IndexOutOfBoundsException.
     */
    public PacketBagPrint getItem(int position) {
        if (mPacketBagList != null) {
            return mPacketBagList.get(position);
        } else {
            return null;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox selectCheckBox;
        TextView bagNoTv;
        TextView nextStationTv;
        TextView bagTypeTv;
        TextView finishTimeTv;

        public ViewHolder(View view) {
            super(view);
            selectCheckBox = (CheckBox) view.findViewById(R.id.activity_packet_print_item_check);
            bagNoTv = (TextView) view.findViewById(R.id.activity_packet_print_item_bag_tv);
            nextStationTv = (TextView) view.findViewById(R.id.activity_packet_print_item_next_station_tv);
            bagTypeTv = (TextView) view.findViewById(R.id.activity_packet_print_item_bag_type_tv);
            finishTimeTv = (TextView) view.findViewById(R.id.activity_packet_print_item_finish_time_tv);
        }
    }
}
