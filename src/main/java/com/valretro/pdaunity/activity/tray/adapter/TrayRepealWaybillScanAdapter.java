/*
 * Shows a read-only list of sub-waybill numbers, one text row each, with no click handling. The
 * adapter keeps the caller's list rather than a copy, and a null list shows as no rows.
 */
package com.valretro.pdaunity.activity.tray.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;

import java.util.List;

public class TrayRepealWaybillScanAdapter extends RecyclerView.Adapter<TrayRepealWaybillScanAdapter.ViewHolder> {

    private List<String> mSubWaybillNoList;

    public TrayRepealWaybillScanAdapter(List<String> subWaybillNoList) {
        mSubWaybillNoList = subWaybillNoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_repeal_waybill_scan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mSubWaybillNoList != null){
            return mSubWaybillNoList.size();
        }
        return 0;
    }

    /**
     * Returns null only when there is no list; binding never reaches it in that case.
     */
    public String getItem(int position){
        if (mSubWaybillNoList != null){
            return mSubWaybillNoList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView subWaybillNoTv;

        public ViewHolder(View itemView) {
            super(itemView);
            subWaybillNoTv = itemView.findViewById(R.id.activity_repeal_waybill_scan_item_title_tv);
        }

        public void setItemData(String subWaybillNo){
            // Text is set on both branches, so a recycled row never keeps an earlier number, and a
            // null or empty entry shows blank.
            if (TextUtils.isEmpty(subWaybillNo)){
                subWaybillNoTv.setText("");
            }else {
                subWaybillNoTv.setText(subWaybillNo);
            }
        }
    }
}
