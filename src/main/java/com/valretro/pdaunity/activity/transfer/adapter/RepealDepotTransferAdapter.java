/*
 * Shows a plain list of waybill number strings in a RecyclerView, one text view per row. Count and
 * item lookup both treat a null list as empty, and a null or empty entry clears the row's text so
 * recycled rows keep no stale value.
 */
package com.valretro.pdaunity.activity.transfer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;

import java.util.List;

public class RepealDepotTransferAdapter extends RecyclerView.Adapter<RepealDepotTransferAdapter.ViewHolder> {
    /**
     * The caller's list is held by reference, so its changes show only after the adapter is
     * notified.
     */
    private List<String> mWaybillList;

    public RepealDepotTransferAdapter(List<String> mWaybillList) {
        this.mWaybillList = mWaybillList;
    }


    @NonNull
    @Override
    public RepealDepotTransferAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.activity_repeal_depot_transfer_recycler_waybill_item, parent, false);
        return new RepealDepotTransferAdapter.ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull RepealDepotTransferAdapter.ViewHolder holder, int position) {
        String waybill = getItem(position);
        // TextUtils.isEmpty covers both null and empty strings, so either case clears the text.
        if (!TextUtils.isEmpty(waybill)) {
            holder.waybillTv.setText(waybill);
        } else {
            holder.waybillTv.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (mWaybillList != null) {
            return this.mWaybillList.size();
        }
        return 0;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView waybillTv;

        public ViewHolder(View view) {
            super(view);
            this.waybillTv = view.findViewById(R.id.recycler_waybill_item_title_tv);
        }
    }

    /**
     * Returns null only for a null list, and an out-of-range position throws from List.get.
     */
    public String getItem(int position) {
        if (mWaybillList != null) {
            return mWaybillList.get(position);
        }
        return null;
    }
}
