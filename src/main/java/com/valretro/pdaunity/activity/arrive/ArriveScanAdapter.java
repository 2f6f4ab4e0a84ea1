/*
 * Shows a list of PdaScanData records as rows with a scan number and an organisation name. Each
 * bind clears both fields through setItemData(null) and then fills them from getItem, so a
 * recycled row never keeps the previous record's text.
 */
package com.valretro.pdaunity.activity.arrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.scan.PdaScanData;

import java.util.List;

/**
 * 到港单扫描记录 适配器
 */
public class ArriveScanAdapter extends RecyclerView.Adapter<ArriveScanAdapter.ViewHolder> {

    /**
     * Held by reference; a null list gives zero rows and makes getItem return null.
     */
    private List<PdaScanData> mScanList;

    public ArriveScanAdapter(List<PdaScanData> scanList) {
        this.mScanList = scanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_scan_waybill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PdaScanData scanData = getItem(position);

        //赋默认值
        holder.setItemData(null);

        if (scanData != null) {
            //绑定数据
            holder.setItemData(scanData);
        }
    }

    @Override
    public int getItemCount() {
        if (mScanList != null) {
            return mScanList.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView waybillNoTv;
        TextView stationTv;

        public ViewHolder(View view) {
            super(view);
            //初始化视图组件
            waybillNoTv = view.findViewById(R.id.item_scan_waybill_no_tv);
            stationTv = view.findViewById(R.id.item_scan_waybill_station_tv);
        }

        //赋值
        public void setItemData(PdaScanData scan) {
            //赋默认值
            waybillNoTv.setText("");
            stationTv.setText("");

            if (scan != null) {
                // The scan number goes into the waybill field and the organisation name into the
                // station field.
                waybillNoTv.setText(scan.getScanNum());
                stationTv.setText(scan.getOrgName());
            }
        }

    }

    /**
     * 根据索引下标获取到数据对象
     *
     * @param position 索引下标
     * @return 返回指定的数据对象
     */
    public PdaScanData getItem(int position) {
        if (mScanList != null) {
            // Only a null list yields null; an out-of-range position throws from List.get.
            return mScanList.get(position);
        } else {
            return null;
        }
    }
}
