/*
 * Backs a ListView of weighing scan records. getView reuses a recycled row and the ViewHolder kept
 * in its tag, then copies the number, weight, time and selection state from the PdaScanData at
 * that position. The highlight follows isSelectState alone, so changing it on a list item shows
 * after the adapter is notified.
 */
package com.valretro.pdaunity.activity.weigh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.scan.PdaScanData;

import java.util.List;

/**
 * 称重扫描记录适配器
 * Each row shows the scanned number, its weight in kg and the scan time; the selected row is
 * highlighted.
 */
public class CentreWeightScanAdapter extends BaseAdapter {

    private Context mContext;
    private List<PdaScanData> mPdaScanDataList;
    private LayoutInflater mLayoutInflater;

    /**
     * The list is held by reference, so edits to it by the caller show here after a notify.
     */
    public CentreWeightScanAdapter(Context context, List<PdaScanData> pdaScanDataList) {
        this.mContext = context;
        this.mPdaScanDataList = pdaScanDataList;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mPdaScanDataList != null ? mPdaScanDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPdaScanDataList != null ? mPdaScanDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are inserted or removed and are not
        // stable across edits.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_centre_weight_scan_item, parent, false);
            holder = new ViewHolder(convertView);
            // The holder is kept in the tag so later binds skip findViewById. The else branch
            // relies on every convertView having been created by this method.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PdaScanData pdaScanData = (PdaScanData) getItem(position);
        // A null item leaves the view exactly as inflated or as last bound.
        if (pdaScanData != null) {
            holder.billNoTv.setText(pdaScanData.getScanNum());
            Double weight = pdaScanData.getScanWeight();
            // The Double is printed with its default toString: 12.5 becomes "12.5kg" and 3 becomes
            // "3.0kg". A null weight clears the text so a recycled row shows no old value.
            holder.weightTv.setText(weight == null ? "" : String.format("%skg", weight));
            holder.scanTimeTv.setText(pdaScanData.getScanTime());
            // The background is set on every bind, not only for selected rows, so recycled rows
            // lose an earlier highlight.
            convertView.setBackground(mContext.getDrawable(pdaScanData.isSelectState()
                    ? R.drawable.bg_solid_select : R.drawable.bg_solid_white));
        }
        return convertView;
    }

    class ViewHolder {
        TextView billNoTv, weightTv, scanTimeTv;

        ViewHolder(View view) {
            billNoTv = view.findViewById(R.id.activity_centre_weight_scan_item_bill_no_tv);
            weightTv = view.findViewById(R.id.activity_centre_weight_scan_item_weight_tv);
            scanTimeTv = view.findViewById(R.id.activity_centre_weight_scan_item_scan_time_tv);
        }
    }
}
