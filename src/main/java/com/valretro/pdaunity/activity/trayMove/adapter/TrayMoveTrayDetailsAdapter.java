/*
 * Lists the trays of one move task, one row per TaskTrayMoveDetails, without a platform column.
 * The list, the row-click callback and a business type string are all fixed in the constructor.
 * onCreateViewHolder inflates a row and records the Context. onBindViewHolder wires the click
 * callback and then has the ViewHolder fill the row, using the Context for background colours.
 */
package com.valretro.pdaunity.activity.trayMove.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.tray.TaskTrayMoveDetails;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TrayMoveTrayDetailsAdapter extends RecyclerView.Adapter<TrayMoveTrayDetailsAdapter.ViewHolder>  {

    /**
     * Stored by reference, so outside edits show after notification. A null list yields zero rows.
     */
    private List<TaskTrayMoveDetails> mTrayStockDetailList;
    private ViewClickListener mClickListener;
    private String mBusinessType;

    /**
     * Set in onCreateViewHolder and used for colour lookups in setItemData. It is always present
     * before a bind.
     */
    private Context mContext;

    public TrayMoveTrayDetailsAdapter(List<TaskTrayMoveDetails> trayStockOutDetailsList, ViewClickListener clickListener, String businessType) {
        mTrayStockDetailList = trayStockOutDetailsList;
        mClickListener = clickListener;
        mBusinessType = businessType;
    }

    @NonNull
    @Override
    public TrayMoveTrayDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_move_stock_out_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrayMoveTrayDetailsAdapter.ViewHolder holder, final int position) {

        // Attached only when a callback exists. The callback receives the position as captured at
        // bind time.
        if (mClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClickListener(position);
                }
            });
        }

        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mTrayStockDetailList != null)
            return mTrayStockDetailList.size();
        else
            return 0;
    }

    /**
     * Returns null only when the list is null. A position outside the list throws from List.get.
     */
    public TaskTrayMoveDetails getItem(int position) {
        if (mTrayStockDetailList != null)
            return mTrayStockDetailList.get(position);
        else
            return null;
    }


    /**
     * Looks up the row's child views once so that rebinding only sets text, colour and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mTagIV;

        TextView mTrayNoTv;
        TextView mPieceTv;

        TextView mReservoirAreaTv;
        TextView mThermosphereTv;

        TextView mStockDurationTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTagIV = itemView.findViewById(R.id.activity_tray_move_stock_out_details_item_tag_iv);

            mTrayNoTv = itemView.findViewById(R.id.activity_tray_move_stock_out_details_item_tray_no_tv);
            mPieceTv = itemView.findViewById(R.id.activity_tray_move_stock_out_details_item_waybill_num_tv);

            mReservoirAreaTv = itemView.findViewById(R.id.activity_tray_move_stock_out_details_item_reservoir_area_tv);
            mThermosphereTv = itemView.findViewById(R.id.activity_tray_move_stock_out_details_item_thermosphere_tv);

            mStockDurationTv = itemView.findViewById(R.id.activity_tray_move_stock_out_details_item_stock_duration_tv);
        }

        public void setItemData(TaskTrayMoveDetails stockOutDetailsEntity) {

            // Resets the background to white and hides the tag icon before anything else, covering
            // null entries too. A recycled row therefore starts clean, and only the checks below
            // turn on yellow or the icon.
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            mTagIV.setVisibility(View.GONE);

            // A null entry empties all five text fields.
            if (stockOutDetailsEntity == null) {
                mTrayNoTv.setText("");
                mPieceTv.setText("");
                mReservoirAreaTv.setText("");
                mThermosphereTv.setText("");
                mStockDurationTv.setText("");
            }else {
                mTrayNoTv.setText(stockOutDetailsEntity.getTrayNo());
                mPieceTv.setText(stockOutDetailsEntity.getPiece());

                // Only two fixed words are stripped here, each wherever it occurs. For example,
                // "C分拨中心" becomes "C". A null or empty name is shown as "".
                String reservoirAreaName = stockOutDetailsEntity.getRealNumberName();
                if (!TextUtils.isEmpty(reservoirAreaName)){
                    reservoirAreaName = reservoirAreaName.replace("分拨中心", "");
                    reservoirAreaName = reservoirAreaName.replace("网点", "");
                }else {
                    reservoirAreaName = "";
                }

                mReservoirAreaTv.setText(reservoirAreaName);
                mThermosphereTv.setText(stockOutDetailsEntity.getTemperatureRangeName());

                // Only selection needs handling here, because the white default was already
                // applied at the top of the method.
                if (stockOutDetailsEntity.isSelect()){
                    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow));
                }

                if (RegexTool.isTagLabel(stockOutDetailsEntity.getTag())){
                    mTagIV.setVisibility(View.VISIBLE);
                }

                mStockDurationTv.setText(stockOutDetailsEntity.getStockDuration());
            }
        }
    }
}
