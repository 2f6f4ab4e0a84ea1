/*
 * Shows pickup points as rows of a name plus a radio button that mirrors each point's selected
 * flag. A row click sends only the position to the ViewClickListener. The adapter itself never
 * changes the flags, so a radio button changes only when a flag changes and its row is rebound.
 * getSelectItem scans the same list for the first point whose flag is set.
 */
package com.valretro.pdaunity.activity.pickUp.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.pickUp.entity.PickupPoint;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

/**
 * @Description 快递提货点适配器
 */
public class PickUpPointAdapter extends RecyclerView.Adapter<PickUpPointAdapter.ViewHolder> {
    // 提货点集合
    private List<PickupPoint> mPickupPointList;
    // 视图点击监听事件
    private ViewClickListener mListener;

    /**
     * Either argument may be null. A null list yields no rows, and a null listener leaves rows
     * without click handlers.
     */
    public PickUpPointAdapter(List<PickupPoint> pickupPointList, ViewClickListener listener) {
        mPickupPointList = pickupPointList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_parcel_pickup_point,
                viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.setItemData(getItem(i));
        if (mListener != null)
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the position captured at bind time, and the listener looks the
                    // point up itself, for example through getItem.
                    mListener.onClickListener(i);
                }
            });
    }

    /**
     * 集合数量
     */
    @Override
    public int getItemCount() {
        return mPickupPointList != null ? mPickupPointList.size() : 0;
    }

    /**
     * 获取指定数据对象
     */
    public PickupPoint getItem(int position) {
        return mPickupPointList != null ? mPickupPointList.get(position) : null;
    }

    /**
     * 获取选中提货点数据
     */
    public PickupPoint getSelectItem() {
        // Returns the first selected point in list order, so if several are flagged the later ones
        // are ignored. If none is flagged, or there is no list, the result is null.
        if (mPickupPointList == null) return null;
        for (PickupPoint pickupPoint : mPickupPointList) {
            if (pickupPoint.isSelected()) return pickupPoint;
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView pointTv;
        RadioButton selectRb;

        public ViewHolder(View itemView) {
            super(itemView);
            pointTv = itemView.findViewById(R.id.parcel_pickup_point_tv);
            selectRb = itemView.findViewById(R.id.parcel_pickup_point_rb);
        }

        /**
         * 创建视图数据
         */
        public void setItemData(PickupPoint data) {
            // Reset before the null check so a recycled row bound to a null point shows unchecked
            // and blank.
            selectRb.setChecked(false);
            pointTv.setText("");
            if (data == null) return;
            selectRb.setChecked(data.isSelected());
            String pickupPointName = data.getPickupPointName();
            // A null or empty name is shown as blank text.
            pickupPointName = TextUtils.isEmpty(pickupPointName) ? "" : pickupPointName;
            pointTv.setText(pickupPointName);
        }
    }
}
