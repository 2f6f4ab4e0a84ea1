/*
 * Shows pickup waybills, one row each with a number, a piece count and the prior station name.
 * Master waybills show their waybill number, and the others show the value of getShowData. The
 * adapter reads the caller's list directly and never changes it. A null list gives zero rows.
 */
package com.valretro.pdaunity.activity.pickUp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.pickUp.entity.PickUpWaybill;

import java.util.List;

/**
 * @Description 提货运单适配器
 */
public class PickUpWaybillAdapter extends RecyclerView.Adapter<PickUpWaybillAdapter.WaybillViewHolder> {

    // 提货运单集合
    private List<PickUpWaybill> mPickUpWaybillList;

    public PickUpWaybillAdapter(List<PickUpWaybill> pickUpWaybillList) {
        mPickUpWaybillList = pickUpWaybillList;
    }

    @Override
    public WaybillViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_parcel_pick_up_point,
                viewGroup, false);
        return new WaybillViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WaybillViewHolder viewHolder, final int i) {
        // Normal binding never reaches the null branch, because getItemCount is zero for a null
        // list. If a null did get through, the row would simply be left blank.
        PickUpWaybill pickUpWaybill = mPickUpWaybillList != null ? mPickUpWaybillList.get(i) : null;
        viewHolder.setItemViewData(pickUpWaybill);
    }

    @Override
    public int getItemCount() {
        return mPickUpWaybillList != null ? mPickUpWaybillList.size() : 0;
    }

    class WaybillViewHolder extends RecyclerView.ViewHolder {
        // 运单号
        TextView waybillTv;
        // 数量
        TextView quantityTv;
        // 上一站点
        TextView stationTv;

        public WaybillViewHolder(View itemView) {
            super(itemView);
            waybillTv = itemView.findViewById(R.id.item_parcel_pick_up_point_waybill_tv);
            quantityTv = itemView.findViewById(R.id.item_parcel_pick_up_point_quantity_tv);
            stationTv = itemView.findViewById(R.id.item_parcel_pick_up_point_station_tv);
        }

        /**
         * 提货运单
         *
         * @param bean 视图数据
         */
        public void setItemViewData(PickUpWaybill bean) {
            // All three fields are cleared first so a recycled row never keeps the previous
            // waybill's text, and a null bean leaves the row blank.
            waybillTv.setText("");
            quantityTv.setText("");
            stationTv.setText("");
            if (bean == null) return;
            // 根据主子单添加单号
            if (bean.isMaster()) {
                waybillTv.setText(bean.getWaybillNo());
            } else {
                waybillTv.setText(bean.getShowData());
            }
            // String.valueOf turns the piece count into text, so a count of 3 appears as "3".
            quantityTv.setText(String.valueOf(bean.getPiece()));
            stationTv.setText(bean.getPriorOrgName());
        }
    }
}
