/*
 * Lists the sub-waybill numbers of one waybill in a RecyclerView, one row per sub-waybill, with
 * the same parent waybill number repeated on every row. Both values are fixed when the adapter is
 * constructed and read on each bind.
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

import java.util.List;

public class TrayWaybillScanDetailsAdapter extends RecyclerView.Adapter<TrayWaybillScanDetailsAdapter.ViewHolder> {
    private String mWaybillNo;
    /**
     * Held as given; a null list yields zero rows.
     */
    private List<String> mWaybillSubList;

    public TrayWaybillScanDetailsAdapter(String waybillNo, List<String> waybillSubList) {
        super();
        this.mWaybillNo = waybillNo;
        this.mWaybillSubList = waybillSubList;
    }

    @NonNull
    @Override
    public TrayWaybillScanDetailsAdapter.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_tray_waybill_scan_details_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TrayWaybillScanDetailsAdapter.ViewHolder holder,
                                 int position) {
        // No null check is needed here because getItemCount returns 0 for a null list, so
        // RecyclerView never binds a row in that case.
        String waybillSub = mWaybillSubList.get(position);
        holder.setItemData(mWaybillNo, waybillSub);
    }

    @Override
    public int getItemCount() {
        if (mWaybillSubList != null) {
            return mWaybillSubList.size();
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView waybillNoTv;
        TextView waybillSubTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The waybill number view reuses the id from the scan list's item layout, looked up
            // inside this details layout.
            waybillNoTv = itemView.findViewById(R.id.activity_tray_waybill_scan_item_waybill_no_tv);
            waybillSubTv = itemView.findViewById(R.id.activity_tray_waybill_scan_item_waybill_sub_tv);
        }

        public void setItemData(String waybillNo, String waybillSub) {
            // Null or empty values show as empty text, so a recycled row never keeps the previous
            // sub-waybill's text.
            if (TextUtils.isEmpty(waybillNo)) {
                waybillNoTv.setText("");
            } else {
                waybillNoTv.setText(waybillNo);
            }
            if (TextUtils.isEmpty(waybillSub)) {
                waybillSubTv.setText("");
            } else {
                waybillSubTv.setText(waybillSub);
            }
        }
    }
}
