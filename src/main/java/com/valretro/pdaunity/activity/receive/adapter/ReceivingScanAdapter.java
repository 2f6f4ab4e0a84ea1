/*
 * Shows scanned receiving waybills in a RecyclerView, one row per list entry with scan text,
 * product type, temperature range name and weight. The three background drawables are loaded once
 * in the constructor and shared by every ViewHolder. Each bind first resets the row to blank text
 * on white. A present waybill then colours the row green when its convert state is true and red
 * otherwise. Clicking a row's delete icon reports that row's bound position to the listener, when
 * one was supplied.
 */
package com.valretro.pdaunity.activity.receive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.receive.entity.ReceivingWaybill;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class ReceivingScanAdapter extends RecyclerView.Adapter<ReceivingScanAdapter.ViewHolder> {

    /**
     * The caller's list object is kept, not copied. A null list is allowed and reads as zero rows
     * in getItemCount and as a null item in getItem.
     */
    private List<ReceivingWaybill> mReceivingWaybillList;
    private ViewClickListener viewClickListener;
    private Context mContext;
    /**
     * Colour resources are turned into drawables once here and reused for every row. White is the
     * reset colour, and green and red show the convert state.
     */
    private Drawable mGreenDrawable;
    private Drawable mRedDrawable;
    private Drawable mWhiteDrawable;

    public ReceivingScanAdapter(Context context, List<ReceivingWaybill> list, ViewClickListener listener) {
        this.mReceivingWaybillList = list;
        this.viewClickListener = listener;
        this.mContext = context;
        mGreenDrawable = context.getResources().getDrawable(R.color.color_green_mint);
        mRedDrawable = mContext.getResources().getDrawable(R.color.color_red);
        mWhiteDrawable = mContext.getResources().getDrawable(R.color.colorWhite);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context. The drawables were already built in the
        // constructor, so replacing mContext here does not change them.
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_receiving_scan_new_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // getItem returns null only when the list is null, and setItemData then leaves the row
        // blank and white.
        holder.setItemData(getItem(position));
        // With no listener, this method sets no click handler on the delete icon.
        if (viewClickListener != null) {
            holder.delIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position this row was bound with, e.g. 2 for the third row.
                    viewClickListener.onClickListener(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mReceivingWaybillList != null ? mReceivingWaybillList.size() : 0;
    }

    public ReceivingWaybill getItem(int position) {
        // On a non-null list, an out-of-range position throws from List.get instead of returning
        // null.
        return mReceivingWaybillList != null ? mReceivingWaybillList.get(position) : null;
    }

    /**
     * This is an inner, non-static class, so it can read the adapter's shared drawables.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView waybillNoTv;
        TextView productTypeTv;
        TextView thermalLayerTv;
        TextView weightTv;
        ImageView delIV;

        public ViewHolder(View itemView) {
            super(itemView);
            waybillNoTv = (TextView) itemView.findViewById(R.id.activity_receiving_scan_new_item_waybill_no_tv);
            productTypeTv = (TextView) itemView.findViewById(R.id.activity_receiving_scan_new_item_product_type_tv);
            thermalLayerTv = (TextView) itemView.findViewById(R.id.activity_receiving_scan_new_item_thermosphere_tv);
            weightTv = (TextView) itemView.findViewById(R.id.activity_receiving_scan_new_item_weight_tv);
            delIV = (ImageView) itemView.findViewById(R.id.activity_receiving_scan_new_item_del_iv);
        }

        /**
         * Clearing every field and setting white first keeps a recycled row from showing an
         * earlier waybill's data. A non-null item always replaces the white with green or red, so
         * white remains only for a null item.
         */
        public void setItemData(ReceivingWaybill item) {
            waybillNoTv.setText("");
            productTypeTv.setText("");
            thermalLayerTv.setText("");
            weightTv.setText("");

            itemView.setBackground(mWhiteDrawable);
            if (item != null) {
                waybillNoTv.setText(item.getShowScanData());
                productTypeTv.setText(item.getProductTypeName());
                thermalLayerTv.setText(item.getTemperatureRangeName());
                // The weight is held as text, so it is shown exactly as stored.
                weightTv.setText(item.getTotalActWeight());
                // isConvertState defaults to true in ReceivingWaybill, so a row is green unless
                // that flag was set false.
                if (item.isConvertState()) {
                    itemView.setBackground(mGreenDrawable);
                } else {
                    itemView.setBackground(mRedDrawable);
                }
            }
        }

    }
}
