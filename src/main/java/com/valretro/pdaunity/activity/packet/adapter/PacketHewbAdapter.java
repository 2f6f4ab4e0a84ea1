/*
 * Binds each string in the caller's list to a text row built from the
 * activity_repeal_waybill_scan_item layout. Binding goes through getItem, which the caller can
 * also use to read the number at a given position.
 */
package com.valretro.pdaunity.activity.packet.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;

import java.util.List;

/**
 * 集包子单列表适配器
 * One number per row. The list is kept as passed in, not copied, so changes to it appear after the
 * adapter is notified.
 */
public class PacketHewbAdapter extends RecyclerView.Adapter<PacketHewbAdapter.ViewHolder> {

    private List<String> mWaybillNoList;

    public PacketHewbAdapter(List<String> waybillNoList) {
        this.mWaybillNoList = waybillNoList;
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
        // A null list counts as empty, so no row is bound and getItem's null branch is reached
        // only when it is called directly.
        return mWaybillNoList != null ? mWaybillNoList.size() : 0;
    }

    public String getItem(int position) {
        // Returns null when there is no list. With a list, an index out of range throws, as
        // List.get does.
        return mWaybillNoList != null ? mWaybillNoList.get(position) : null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView waybillNoTv;

        public ViewHolder(View itemView) {
            super(itemView);
            waybillNoTv = itemView.findViewById(R.id.activity_repeal_waybill_scan_item_title_tv);
        }

        public void setItemData(String waybillNo) {
            // A recycled row is always overwritten, with "" for null or empty.
            waybillNoTv.setText(TextUtils.isEmpty(waybillNo) ? "" : waybillNo);
        }
    }
}
