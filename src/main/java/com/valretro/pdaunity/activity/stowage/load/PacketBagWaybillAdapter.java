/*
 * Shows a list of waybills in a RecyclerView, one row per waybill with its number and its scanned
 * count over its piece total. The adapter keeps a reference to the list passed to its constructor,
 * and getItemCount and getItem both read that list. Each row is inflated from the item layout and
 * its two text views are looked up once per holder.
 */
package com.valretro.pdaunity.activity.stowage.load;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.WaybillModel;

import java.util.List;

public class PacketBagWaybillAdapter extends RecyclerView.Adapter<PacketBagWaybillAdapter.ViewHolder> {

    /**
     * May be null, which the adapter treats as an empty list.
     */
    private List<WaybillModel> mWaybillList;

    public PacketBagWaybillAdapter(List<WaybillModel> waybillList) {
        this.mWaybillList = waybillList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.dialog_packet_bag_waybill_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WaybillModel waybill = getItem(position);
        if (waybill != null) {
            holder.waybillNoTv.setText(waybill.getWaybillNo());
            // Shows scanned over total pieces; for example, a scan count of 3 and 5 pieces gives
            // "3/5".
            holder.pieceTv.setText(String.format("%d/%d", waybill.getScanCount(), waybill.getPiece()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not called.
        return mWaybillList != null ? mWaybillList.size() : 0;
    }

    public WaybillModel getItem(int position) {
        // The position must be below getItemCount(), or List.get throws.
        return mWaybillList != null ? mWaybillList.get(position) : null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView waybillNoTv;

        TextView pieceTv;

        /**
         * Finds both text views once here so that each bind only sets their text.
         */
        ViewHolder(View itemView) {
            super(itemView);
            waybillNoTv = itemView.findViewById(R.id.dialog_packet_bag_waybill_item_waybill_tv);
            pieceTv = itemView.findViewById(R.id.dialog_packet_bag_waybill_item_piece_tv);
        }
    }
}
