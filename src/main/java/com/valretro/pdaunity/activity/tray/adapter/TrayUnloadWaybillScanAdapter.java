/*
 * Lists the waybills of an unload task. Each row shows a display number, the open, delivered,
 * scanned and not-scanned counts, and the count on the tray. Taps are reported as row positions to
 * an optional ViewClickListener. The display number is the waybill number, except that a waybill
 * with an open count of exactly 1 and a non-empty package task number shows that package number
 * instead. All six texts are cleared before they are filled, so recycled rows never keep an
 * earlier entry's values and a null entry shows blank.
 */
package com.valretro.pdaunity.activity.tray.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TrayUnloadWaybillScanAdapter extends RecyclerView.Adapter<TrayUnloadWaybillScanAdapter.ViewHolder> {

    /**
     * Kept by reference from the caller; a null list gives zero rows.
     */
    private List<TaskTrayWaybill> mTrayWaybillList;
    /**
     * Optional; rows bound before it is set get no click handler until they are bound again.
     */
    private ViewClickListener mItemClickListener;

    public TrayUnloadWaybillScanAdapter(List<TaskTrayWaybill> waybillList) {
        mTrayWaybillList = waybillList;
    }

    public void setItemClickListener(ViewClickListener viewClickListener){
        mItemClickListener = viewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_unload_waybill_scan_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
        if (mItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time.
                    mItemClickListener.onClickListener(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mTrayWaybillList != null){
            return mTrayWaybillList.size();
        }
        return 0;
    }

    /**
     * Returns null only without a list, and setItemData handles a null entry as a blank row.
     */
    public TaskTrayWaybill getItem(int position){
        if (mTrayWaybillList != null){
            return mTrayWaybillList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView waybillNoTv;
        TextView pieceTv;
        TextView deliveryTv;
        TextView scanTv;
        TextView scanDiffTv;
        TextView traySubTv;

        public ViewHolder(View itemView) {
            super(itemView);
            waybillNoTv = itemView.findViewById(R.id.activity_tray_unload_waybill_scan_item_waybillNo_tv);
            pieceTv = itemView.findViewById(R.id.activity_tray_unload_waybill_scan_item_piece_tv);
            deliveryTv = itemView.findViewById(R.id.activity_tray_unload_waybill_scan_item_delivery_tv);
            scanTv = itemView.findViewById(R.id.activity_tray_unload_waybill_scan_item_scan_tv);
            scanDiffTv = itemView.findViewById(R.id.activity_tray_unload_waybill_scan_item_diff_tv);
            traySubTv = itemView.findViewById(R.id.activity_tray_unload_waybill_scan_item_scanPiece_tv);
        }

        public void setItemData(TaskTrayWaybill taskTrayWaybill){
            // Reset first because holders are recycled; otherwise a null entry would still show
            // the previous waybill's counts.
            waybillNoTv.setText("");
            pieceTv.setText("");
            deliveryTv.setText("");
            scanTv.setText("");
            scanDiffTv.setText("");
            traySubTv.setText("");
            if (taskTrayWaybill != null){
                int openWaybillNumber = taskTrayWaybill.getOpenWaybillNumber();
                String waybillNo = taskTrayWaybill.getWaybillNo();

                // A single-piece waybill shows its package task number when it has one
                if(openWaybillNumber == 1){
                    // For example, an open count of 2 keeps the waybill number even when a package
                    // task number exists, and an open count of 1 with an empty package number also
                    // keeps it.
                    String packageTaskNo = taskTrayWaybill.getPackageTaskNo();
                    if(!TextUtils.isEmpty(packageTaskNo)){
                        waybillNo = packageTaskNo;
                    }
                }
                waybillNoTv.setText(waybillNo);
                // Every count is converted with String.valueOf, because setText with an int would
                // be taken as a string resource id.
                pieceTv.setText(String.valueOf(taskTrayWaybill.getOpenWaybillNumber()));
                deliveryTv.setText(String.valueOf(taskTrayWaybill.getDeliverNumber()));
                scanTv.setText(String.valueOf(taskTrayWaybill.getScannedNumber()));
                scanDiffTv.setText(String.valueOf(taskTrayWaybill.getNoScanNumber()));
                traySubTv.setText(String.valueOf(taskTrayWaybill.getTrayPieceNumber()));
            }
        }
    }
}
