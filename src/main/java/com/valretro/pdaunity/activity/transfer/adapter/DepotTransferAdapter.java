/*
 * Shows depot transfer records in a RecyclerView, one row per record with its waybill number, next
 * site name and changed next site name. The adapter keeps the caller's list by reference.
 * getItemCount and getItem both treat a null list as empty, so onBindViewHolder is never called
 * for a null list. Each site name has every occurrence of a fixed Chinese substring removed before
 * display. Null or empty fields become blank text, so recycled rows keep no stale values.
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
import com.valretro.pdaunity.model.center.DepotTransferModel;

import java.util.List;

public class DepotTransferAdapter extends RecyclerView.Adapter<DepotTransferAdapter.ViewHolder> {
    /**
     * This is the same list object the caller passed in, and changes to it appear only after the
     * RecyclerView is notified of them.
     */
    private List<DepotTransferModel> mShowTransferList;

    public DepotTransferAdapter(List<DepotTransferModel> shopAssistList) {
        this.mShowTransferList = shopAssistList;
    }

    @NonNull
    @Override
    public DepotTransferAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches each row view itself.
        View contactView = inflater.inflate(R.layout.activity_depot_transfer_item, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull DepotTransferAdapter.ViewHolder holder, int position) {
        DepotTransferModel transferModel = getItem(position);
        if (transferModel != null) {
            holder.waybillTv.setText(transferModel.getWaybillNo());
            String currentNextName = transferModel.getNextName();
            // A null or empty name goes to the else branch and clears the view, because a recycled
            // holder may still show a previous row's text.
            if (!TextUtils.isEmpty(currentNextName)) {
                holder.nextSiteTv.setText(currentNextName);
                // The full name is set first and overwritten here only when it contains the
                // substring. replace removes every occurrence, so a name made of a prefix X
                // followed by that substring shows just X.
                if (currentNextName.contains("分拨中心")) {
                    holder.nextSiteTv.setText(currentNextName.replace("分拨中心", ""));
                }
            } else {
                holder.nextSiteTv.setText("");
            }
            String changeNextName = transferModel.getChangeNextName();
            if (!TextUtils.isEmpty(changeNextName)) {
                holder.changeSiteTv.setText(changeNextName);
                if (changeNextName.contains("分拨中心")) {
                    holder.changeSiteTv.setText(changeNextName.replace("分拨中心", ""));
                }
            } else {
                holder.changeSiteTv.setText("");
            }
        } else {
            holder.waybillTv.setText("");
            holder.nextSiteTv.setText("");
            holder.changeSiteTv.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (mShowTransferList != null) {
            return mShowTransferList.size();
        }
        return 0;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView waybillTv;
        TextView nextSiteTv;
        TextView changeSiteTv;

        public ViewHolder(View view) {
            super(view);
            this.waybillTv = view.findViewById(R.id.activity_depot_transfer_item_waybill_tv);
            this.nextSiteTv = view.findViewById(R.id.activity_depot_transfer_item_next_site_tv);
            this.changeSiteTv = view.findViewById(R.id.activity_depot_transfer_item_change_next_site_tv);
        }
    }

    /**
     * Returns null only when the list itself is null, and an index outside the list makes List.get
     * throw.
     */
    public DepotTransferModel getItem(int position) {
        if (mShowTransferList != null) {
            return mShowTransferList.get(position);
        }
        return null;
    }
}
