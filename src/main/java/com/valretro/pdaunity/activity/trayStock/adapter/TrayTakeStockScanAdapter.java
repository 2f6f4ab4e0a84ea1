/*
 * Shows a list of scanned tray records, one row per record, with scan time and tray code, and
 * tints a row light green once its record reports isUpload(). The adapter reads straight from the
 * LinkedList handed to its constructor, so the owner must notify the adapter after changing that
 * list. The context captured when a row view is created is later used at bind time to look up the
 * background colors.
 */
package com.valretro.pdaunity.activity.trayStock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockRecord;

import java.util.LinkedList;

public class TrayTakeStockScanAdapter extends RecyclerView.Adapter<TrayTakeStockScanAdapter.ViewHolder> {
    private LinkedList<TrayTakeStockRecord> mTrayStockPlanList;
    private Context mContext;

    public TrayTakeStockScanAdapter(LinkedList<TrayTakeStockRecord> trayStockPlanList) {
        mTrayStockPlanList = trayStockPlanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so onBindViewHolder can resolve color resources; RecyclerView creates a holder
        // before binding it, so the field is set by the time it is read.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tray_take_stock_scan, parent, false);
        return new TrayTakeStockScanAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TrayTakeStockRecord model = getItem(position);
        holder.setItemData(model);
        // Both branches set a background because rows are recycled; without the white branch a
        // reused row would stay green for a record that is not uploaded.
        if (model.isUpload()) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));

        }
    }

    @Override
    public int getItemCount() {
        if (mTrayStockPlanList != null) {
            return mTrayStockPlanList.size();
        }
        return 0;
    }

    /**
     * Returns null only when the list itself is null, and then getItemCount is 0, so binding never
     * reaches the isUpload call with that null.
     */
    public TrayTakeStockRecord getItem(int position) {
        if (mTrayStockPlanList != null) {
            return mTrayStockPlanList.get(position);
        }
        return null;
    }

    /**
     * 扫描列表
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView scanTimeTv; //扫描时间
        TextView trayNoTv;   //集装容器条码

        public ViewHolder(View itemView) {
            super(itemView);
            scanTimeTv = itemView.findViewById(R.id.item_tray_take_stock_scan_time_tv);
            trayNoTv = itemView.findViewById(R.id.item_tray_take_stock_scan_tray_no_tv);
        }

        private void setItemData(TrayTakeStockRecord data) {
            // Cleared first so a recycled row shows blanks, not the previous record's values, when
            // data is null.
            scanTimeTv.setText("");
            trayNoTv.setText("");
            if (data != null) {
                String timeStr = data.getScanTime();
                //时间先转成这种格式---集合时间 【2022-07-07T08:38:00】，转换后---集合时间 【2022-07-07 08:38:00】
                if (!TextUtils.isEmpty(timeStr)) {
                    timeStr = timeStr.replace("T", " ");
                }
                scanTimeTv.setText(timeStr);
                trayNoTv.setText(data.getTrayNo());
            }
        }
    }

}
