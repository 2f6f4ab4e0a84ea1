/*
 * Shows the waybills on one tray as a RecyclerView list, one row per LoadTrayWaybill, with its
 * waybill number, total pieces and scanned pieces. The adapter keeps the caller's list by
 * reference and reads it on every count and bind, so the caller must notify the adapter after
 * changing it. The Context captured when rows are created is used later during binding to look up
 * background colours, which mark each row as unscanned, short or fully scanned.
 */
package com.valretro.pdaunity.activity.taskUnload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.tray.LoadTrayWaybill;

import java.util.List;

/**
 * 描述: 卸车-托盘 Adapter
 */

public class TaskUnloadTrayWaybillScanAdapter extends RecyclerView.Adapter<TaskUnloadTrayWaybillScanAdapter.ViewHolder> {
    
    /**
     * Held by reference, not copied; a null list is allowed and gives an empty list.
     */
    private List<LoadTrayWaybill> mLoadTaskScanList;
    /**
     * Assigned in onCreateViewHolder and read in onBindViewHolder for colour lookups, which works
     * because RecyclerView creates a holder before it binds one.
     */
    private Context mContext;

    /**
     * 托盘-运单列表 Adapter
     */
    public TaskUnloadTrayWaybillScanAdapter(List<LoadTrayWaybill> loadTaskScanList) {
        this.mLoadTaskScanList = loadTaskScanList;
    }

    @NonNull
    @Override
    public TaskUnloadTrayWaybillScanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_task_unload_scan_tray_item, parent, false);
        return new TaskUnloadTrayWaybillScanAdapter.ViewHolder(view);
    }

    /**
     * 描述: 托盘-运单列表 根据扫描件数改变对应 item 颜色
     * 白色：未扫描
     * 绿色：已扫描且差异数为 0
     * 红色：已扫描且差异数 > 0
     */
    @Override
    public void onBindViewHolder(@NonNull TaskUnloadTrayWaybillScanAdapter.ViewHolder holder, int position) {
        LoadTrayWaybill loadTaskScan = getItem(position);
        // getItem returns null only for a null list, and then getItemCount is 0, so this guard is
        // not normally reached.
        if (loadTaskScan == null) {
            return;
        }
        holder.setItemData(loadTaskScan);
        if (loadTaskScan.getScanPiece() > 0) {
            // 差异数 > 0
            if (loadTaskScan.getTotalPiece() - loadTaskScan.getScanPiece() > 0) {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
            } else {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
            }
        } else {
            // A scanned count of zero or below is white, whatever the total.
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * 托盘-运单列表 item 个数
     */
    @Override
    public int getItemCount() {
        if (mLoadTaskScanList != null) {
            return mLoadTaskScanList.size();
        }
        return 0;
    }

    /**
     * 托盘-运单列表 item
     */
    public LoadTrayWaybill getItem(int position) {
        if (mLoadTaskScanList != null) {
            // List.get throws for an out-of-range position, but RecyclerView only passes positions
            // below getItemCount.
            return mLoadTaskScanList.get(position);
        }
        return null;
    }

    /**
     * 托盘-运单列表 item 样式设置
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mWaybillNoTv;

        TextView mPieceTv;

        TextView mScanPieceTv;

        public ViewHolder(View view) {
            super(view);
            mWaybillNoTv = view.findViewById(R.id.activity_task_unload_scan_tray_item_waybill_no_tv);
            mPieceTv = view.findViewById(R.id.activity_task_unload_scan_tray_item_piece_tv);
            mScanPieceTv = view.findViewById(R.id.activity_task_unload_scan_tray_item_scan_piece_tv);
        }

        public void setItemData(LoadTrayWaybill item) {
            // All three views are cleared first, so a recycled row never keeps the previous
            // waybill's values when item is null.
            mWaybillNoTv.setText("");
            mPieceTv.setText("");
            mScanPieceTv.setText("");
            if (item == null) {
                return;
            }
            mWaybillNoTv.setText(item.getWaybillNo());
            // String.valueOf is needed because setText with an int would be read as a string
            // resource id.
            mPieceTv.setText(String.valueOf(item.getTotalPiece()));
            mScanPieceTv.setText(String.valueOf(item.getScanPiece()));
        }

    }

}
