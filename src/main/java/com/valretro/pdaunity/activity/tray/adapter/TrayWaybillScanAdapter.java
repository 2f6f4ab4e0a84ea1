/*
 * Binds a list of TaskTrayWaybill records into RecyclerView rows, one row per record, each showing
 * an identifying number, a product type name and an opened/total piece count. The adapter holds
 * the list it is given and reads it on every bind, so changes to that list show only after the
 * caller notifies the adapter. Row taps reach the ViewClickListener as the adapter position the
 * row had when it was bound.
 */
package com.valretro.pdaunity.activity.tray.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TrayWaybillScanAdapter extends RecyclerView.Adapter<TrayWaybillScanAdapter.ViewHolder> {
    /**
     * Held as given, not copied; a null list is treated as empty.
     */
    private List<TaskTrayWaybill> mWaybillList;
    private ViewClickListener mItemClickListener;

    /**
     * Either argument may be null: a null list gives zero rows and a null listener makes taps do
     * nothing.
     */
    public TrayWaybillScanAdapter(List<TaskTrayWaybill> mWaybillList, ViewClickListener itemClickListener) {
        this.mWaybillList = mWaybillList;
        mItemClickListener = itemClickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the
        // parent's layout params still apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_tray_waybill_scan_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TrayWaybillScanAdapter.ViewHolder holder, int position) {
        holder.setItemViewData(getItem(position));
        // A new listener replaces the one from the row's earlier use on each bind; the captured
        // position is this bind's, so it goes stale if items move without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mWaybillList != null) {
            return mWaybillList.size();
        }
        return 0;
    }

    /**
     * Returns null when no list is set; otherwise an out-of-range position throws from List.get.
     */
    public TaskTrayWaybill getItem(int position) {
        if (mWaybillList != null) {
            return mWaybillList.get(position);
        }
        return null;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView waybillNoTv;
        TextView productTypeTv;
        TextView pieceCountTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            waybillNoTv = itemView.findViewById(R.id.activity_tray_waybill_scan_item_waybill_no_tv);
            productTypeTv = itemView.findViewById(R.id.activity_tray_waybill_scan_item_product_type_tv);
            pieceCountTv = itemView.findViewById(R.id.activity_tray_waybill_scan_item_piece_tv);
        }

        public void setItemViewData(TaskTrayWaybill taskTrayWaybill) {
            // Clearing all three views keeps a recycled row from showing the previous record's
            // text.
            if (taskTrayWaybill == null) {
                waybillNoTv.setText("");
                productTypeTv.setText("");
                pieceCountTv.setText("");
                return;
            }

            String waybillNo = taskTrayWaybill.getWaybillNo();
            int openWaybillCount = taskTrayWaybill.getOpenWaybillNumber();
            String packageTaskNo = taskTrayWaybill.getPackageTaskNo();
            // Show the package task number instead of the waybill number when that is what was scanned
            if (openWaybillCount == 1 && !TextUtils.isEmpty(packageTaskNo)) {
                String scanData = taskTrayWaybill.getScanData();
                // Only a decoded match switches the display to the package task number. Empty or
                // different scan data keeps the waybill number.
                if (!TextUtils.isEmpty(scanData) && VerifyBarCodeUtils.getScanNoDecrypt(scanData).equals(packageTaskNo)) {
                    waybillNoTv.setText(packageTaskNo);
                } else {
                    waybillNoTv.setText(waybillNo);
                }
            } else {
                waybillNoTv.setText(waybillNo);
            }

            productTypeTv.setText(taskTrayWaybill.getProductTypeName());
            List<String> subWaybillList = taskTrayWaybill.getSubWaybillNoList();
            // A null sub-waybill list counts as zero pieces.
            int waybillSubCount = 0;
            if (subWaybillList != null) {
                waybillSubCount = subWaybillList.size();
            }
            // Shows opened over total, e.g. 1 opened of 3 sub-waybills prints "1/3"; with no
            // sub-waybill list it prints "1/0".
            pieceCountTv.setText(String.format("%d/%d", openWaybillCount, waybillSubCount));
        }
    }
}
