/*
 * Feeds a RecyclerView with one row per tray waybill, showing its waybill number and sub-waybill
 * number. The list handed to the constructor is kept and read on every count and bind, so later
 * changes to it appear only after the caller notifies the adapter. Each holder looks up its two
 * text views once and is refilled by setItemData whenever it is reused.
 */
package com.valretro.pdaunity.activity.trayMove.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;

import java.util.List;

/**
 * PDA托盘下运单详情数据 适配器
 */
public class TrayWaybillDetailsAdapter extends RecyclerView.Adapter<TrayWaybillDetailsAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows and getItem returns null.
     */
    private List<TrayWaybillInfo> mTrayStockDetailList;

    public TrayWaybillDetailsAdapter(List<TrayWaybillInfo> list) {
        mTrayStockDetailList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_waybill_details_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TrayWaybillInfo item = getItem(position);
        holder.setItemData(item);
    }

    @Override
    public int getItemCount() {
        return mTrayStockDetailList != null ? mTrayStockDetailList.size() : 0;
    }

    /**
     * Returns null only when the list itself is null; an out-of-range position still throws from
     * List.get.
     */
    public TrayWaybillInfo getItem(int position) {
        TrayWaybillInfo item = null;
        if (mTrayStockDetailList != null) {
            item = mTrayStockDetailList.get(position);
        }
        return item;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mWaybillNoTv;
        TextView mSubWaybillNoTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mWaybillNoTv = itemView.findViewById(R.id.activity_tray_waybill_details_item_waybill_no_tv);
            mSubWaybillNoTv = itemView.findViewById(R.id.activity_tray_waybill_details_item_sub_waybill_tv);
        }

        public void setItemData(TrayWaybillInfo item) {
            // Both fields are cleared first so that a recycled row bound to a null item does not
            // keep the previous item's numbers.
            mWaybillNoTv.setText("");
            mSubWaybillNoTv.setText("");
            if (item != null) {
                mWaybillNoTv.setText(item.getEwbNo());
                mSubWaybillNoTv.setText(item.getHewbNo());
            }
        }

    }

}
