/*
 * Lists waybill numbers as single-text rows, reading straight from the list the caller passes in.
 * The caller owns that list and must notify the adapter after changing it. A null list gives zero
 * rows.
 */
package com.valretro.pdaunity.activity.pickUp.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;

import java.util.List;

/**
 * @Description 快递包裹提货撤销适配器
 */
public class ParcelPickupRevokeAdapter extends RecyclerView.Adapter<ParcelPickupRevokeAdapter.ViewHolder> {

    /**
     * 操作包裹集合
     */
    private List<String> mRemoveList;

    public ParcelPickupRevokeAdapter(List<String> removeList) {
        mRemoveList = removeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pickup_waybill_revoke, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // getItem cannot hit a missing list here, because the item count is zero whenever the list
        // is null, so no row is bound then.
        viewHolder.setItemData(getItem(i));
    }

    /**
     * 包裹数量
     */
    @Override
    public int getItemCount() {
        return mRemoveList != null ? mRemoveList.size() : 0;
    }

    /**
     * 获取指定对象
     */
    public String getItem(int position) {
        return mRemoveList != null ? mRemoveList.get(position) : null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mWaybillTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mWaybillTv = itemView.findViewById(R.id.item_pickup_waybill_revoke_title_tv);
        }

        /**
         * 添加数据
         */
        public void setItemData(String waybillNo) {
            // Cleared first so a recycled row shows nothing for a null or empty number instead of
            // the previous row's text.
            mWaybillTv.setText("");
            if (!TextUtils.isEmpty(waybillNo)) {
                mWaybillTv.setText(waybillNo);
            }
        }
    }
}
