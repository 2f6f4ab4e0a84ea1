/*
 * Binds a list of dispatch records to RecyclerView rows, each showing the dispatch number and the
 * line name. The list is given once at construction and read by reference. Later changes to it
 * reach the screen only when the caller notifies the adapter. The adapter has no click handling of
 * its own.
 */
package com.valretro.pdaunity.activity.stowage.seal.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.DispatchInfoModel;

import java.util.List;

/**
 * 封条校对的RecyclerView适配器
 */
public class SealCollateAdapter extends RecyclerView.Adapter<SealCollateAdapter.ViewHolder> {
    /**
     * A null list makes getItemCount report zero rows, so nothing is bound.
     */
    private List<DispatchInfoModel> dispatchInfoList;

    public SealCollateAdapter(List<DispatchInfoModel> list) {
        this.dispatchInfoList = list;
    }

    @NonNull
    @Override
    public SealCollateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dispatch_recycler_item, parent, false);
        SealCollateAdapter.ViewHolder vh = new SealCollateAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull SealCollateAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        DispatchInfoModel item = getItem(position);
        // Binding is skipped when getItem returns null, which happens only if the list is null.
        if (null != item) {
            holder.setData(item);
        }
    }

    @Override
    public int getItemCount() {
        if (null!= dispatchInfoList) {
            return dispatchInfoList.size();
        }
        return 0;
    }

    /**
     * Returns null only for a null list; positions outside the list throw from List.get.
     */
    public DispatchInfoModel getItem(int position) {
        if (null!= dispatchInfoList) {
            return dispatchInfoList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dispatchNoTv;
        TextView lineNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            dispatchNoTv = itemView.findViewById(R.id.dispatch_recycler_item_dispatch_no_tv);
            lineNameTv = itemView.findViewById(R.id.dispatch_recycler_item_line_name_tv);
        }

        /**
         * Copies both fields into the row's text views on every bind, so a recycled row always
         * shows the record now at its position.
         */
        public void setData(DispatchInfoModel dispatchInfoModel) {
            dispatchNoTv.setText(dispatchInfoModel.getDispatchNo());
            lineNameTv.setText(dispatchInfoModel.getLineName());
        }
    }
}
