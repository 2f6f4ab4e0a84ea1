/*
 * Shows a list of DeliverTypeEnum values by their names in a popup list and reports taps back as
 * positions. The row count comes from the list size, each row is inflated from one layout, and
 * binding fills the name and attaches a click handler that passes the tapped index to the
 * ViewClickListener. A null list gives zero rows, and getItem returns null for it.
 */
package com.valretro.pdaunity.activity.problem.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.DeliverTypeEnum;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

/**
 * 补录派件扫描方式选择
 */
public class DeliverTypeAdapter extends RecyclerView.Adapter<DeliverTypeAdapter.ViewHolder> {

    /**
     * May be null; getItem and getItemCount then return null and 0 instead of reading it.
     */
    private List<DeliverTypeEnum> mDeliverTypeList;
    private ViewClickListener mViewClickListener;

    public DeliverTypeAdapter(List<DeliverTypeEnum> deliverTypeList, ViewClickListener viewClickListener) {
        mDeliverTypeList = deliverTypeList;
        mViewClickListener = viewClickListener;
    }

    @Override
    public DeliverTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.popup_window_deliver_type_item, parent, false);
        return new DeliverTypeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // A null item, which only happens when the list is null, makes setItemView blank the text.
        holder.setItemView(getItem(position));

        // With no listener the row gets no click handler, so taps do nothing.
        if (null != mViewClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the index bound here is passed on, so the caller must look the item up
                    // with getItem.
                    mViewClickListener.onClickListener(position);
                }
            });
        }

    }

    public DeliverTypeEnum getItem(int index) {
        if (null != mDeliverTypeList) {
            return mDeliverTypeList.get(index);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        if (null != mDeliverTypeList) {
            return mDeliverTypeList.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView deliverTypeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            deliverTypeTv = itemView.findViewById(R.id.popup_window_deliver_type_item_name_tv);
        }

        public void setItemView(DeliverTypeEnum item) {
            if (item == null) {
                // Clearing the text keeps a recycled row from showing the name it held before.
                deliverTypeTv.setText("");
                return;
            }
            String typeName = item.getName();
            deliverTypeTv.setText(typeName);
        }
    }
}
