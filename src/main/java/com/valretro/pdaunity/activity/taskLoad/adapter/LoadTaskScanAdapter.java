/*
 * Shows the waybills of a loading task, with one row per TaskDispatchWaybill. Each row gives its
 * waybill number or package code, next stop, total, stock and scanned pieces, plus a tag icon.
 * onCreateViewHolder captures the Context that onBindViewHolder later uses for color lookups. The
 * holder fills in the text and the icon, and the adapter then picks the background from the
 * scanned and stock counts. The list is kept by reference from the constructor, so the caller
 * changes it and then notifies the adapter.
 */
package com.valretro.pdaunity.activity.taskLoad.adapter;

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
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.utils.common.RegexTool;

import java.util.List;

public class LoadTaskScanAdapter extends RecyclerView.Adapter<LoadTaskScanAdapter.ViewHolder> {
    
    /**
     * Captured from the parent when a holder is created; binds use it to resolve color resources.
     */
    private Context mContext;
    private List<TaskDispatchWaybill> mLoadTaskScanList;
    
    public LoadTaskScanAdapter(List<TaskDispatchWaybill> mLoadTaskScanList) {
        this.mLoadTaskScanList = mLoadTaskScanList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_load_task_scan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TaskDispatchWaybill taskDispatchWaybill = getItem(position);
        // With no item, the row keeps whatever content and background its holder last had.
        if (taskDispatchWaybill == null) {
            return;
        }
        
        holder.setItemData(taskDispatchWaybill);
        
        // Color rule from the scanned and stock counts: scanned with stock left is red, scanned
        // with no stock left is light green, nothing scanned with zero stock is light green, and
        // nothing scanned with stock left is white. Example: scan 2 and stock 1 give red, scan 0
        // and stock 0 give green, and scan 0 and stock 4 give white. A negative stock count falls
        // into green after a scan and into white without one.
        if (taskDispatchWaybill.getScanPiece() > 0) {
            if (taskDispatchWaybill.getStockPiece() > 0) {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
            } else {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
            }
        } else {
            if (taskDispatchWaybill.getStockPiece() == 0) {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
            } else {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mLoadTaskScanList != null){
            return mLoadTaskScanList.size();
        }
        return 0;
    }

    /**
     * Returns null only when no list was given; an out-of-range position still throws from
     * List.get.
     */
    public TaskDispatchWaybill getItem(int position){
        if (mLoadTaskScanList != null){
            return mLoadTaskScanList.get(position);
        }
        return null;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mTagIv;
        TextView mWaybillNoTv;
        TextView mNextStationTv;
        TextView mPieceTv;
        TextView mStockPieceTv;
        TextView mScanPieceTv;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTagIv = itemView.findViewById(R.id.activity_load_task_scan_item_tag_iv);
            mWaybillNoTv = itemView.findViewById(R.id.activity_load_task_scan_item_waybill_no_tv);
            mNextStationTv = itemView.findViewById(R.id.activity_load_task_scan_item_next_station_tv);
            mPieceTv = itemView.findViewById(R.id.activity_load_task_scan_item_piece_tv);
            mStockPieceTv = itemView.findViewById(R.id.activity_load_task_scan_item_stock_piece_tv);
            mScanPieceTv = itemView.findViewById(R.id.activity_load_task_scan_item_scan_piece_tv);
        }

        /**
         * All text fields are reset first so a recycled row never mixes values from two waybills.
         * mTagIv is not reset here, but every path past the null check sets it below.
         */
        public void setItemData(TaskDispatchWaybill taskDispatchWaybill) {
            mWaybillNoTv.setText("");
            mNextStationTv.setText("");
            mPieceTv.setText("");
            mStockPieceTv.setText("");
            mScanPieceTv.setText("");
            if (taskDispatchWaybill == null) {
                return;
            }

            // 一件单 显示 包裹条码
            if (taskDispatchWaybill.getTotalPiece() == 1) {
                String packageTaskNo = taskDispatchWaybill.getPackageTaskNo();
                if (TextUtils.isEmpty(packageTaskNo)) {
                    mWaybillNoTv.setText(taskDispatchWaybill.getWaybillNo());
                } else {
                    mWaybillNoTv.setText(packageTaskNo);
                }
            } else {
                mWaybillNoTv.setText(taskDispatchWaybill.getWaybillNo());
            }
            
            String nextOrgName = taskDispatchWaybill.getNextOrgName();

            // Removes three fixed organization-type suffixes wherever they occur in the name, so
            // the column shows a shorter name; a null or empty name becomes an empty string.
            nextOrgName = TextUtils.isEmpty(nextOrgName) ? "" : nextOrgName.replace("分拨中心", "")
                    .replace("网点", "").replace("集配站", "");
            
            mNextStationTv.setText(nextOrgName);
            mPieceTv.setText(String.valueOf(taskDispatchWaybill.getTotalPiece()));
            mStockPieceTv.setText(String.valueOf(taskDispatchWaybill.getStockPiece()));
            mScanPieceTv.setText(String.valueOf(taskDispatchWaybill.getScanPiece()));
            // The icon is shown when either the tag or the product type code passes its RegexTool
            // check, and hidden otherwise, so a reused row never keeps a stale icon.
            if (RegexTool.isTagLabel(taskDispatchWaybill.getTag()) || RegexTool.isMarkLabel(taskDispatchWaybill.getProductTypeCode())){
                mTagIv.setVisibility(View.VISIBLE);
            }else {
                mTagIv.setVisibility(View.GONE);
            }
        }
    }
}
