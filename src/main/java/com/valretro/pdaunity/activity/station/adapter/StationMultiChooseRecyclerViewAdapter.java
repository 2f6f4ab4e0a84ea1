/*
 * Lists sites as rows with a checkbox, a name and a code, so that several can be chosen. Each
 * row's checked state is read from its PdaSite's isChecked() during binding and is never written
 * here. A change of selection therefore shows only after the model is updated and the row is bound
 * again, for example through refreshData. Taps are passed on by position to the listener set
 * through setItemClickListener, which must be in place before binding for rows to respond.
 */
package com.valretro.pdaunity.activity.station.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.remote.PdaSite;

import java.util.List;

public class StationMultiChooseRecyclerViewAdapter extends RecyclerView.Adapter<StationMultiChooseRecyclerViewAdapter.ViewHolder> {

    /**
     * Null until refreshData is first called; getItemCount then returns 0, so no row is bound
     * against a null list.
     */
    private List<PdaSite> mPdaSiteList = null;

    //点击
    private OnItemClickListener mItemClickListener;

    public void refreshData(List<PdaSite> pdaSiteList) {
        this.mPdaSiteList = pdaSiteList;
        // Rebinds all rows, which also redraws every checkbox from the current isChecked() values.
        this.notifyDataSetChanged();
    }

    //设置点击
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public int getItemCount() {
        if (mPdaSiteList != null) {
            return mPdaSiteList.size();
        }
        return 0;
    }

    /**
     * Returns null only when no list is set; an out-of-range position still fails in List.get.
     */
    public PdaSite getItem(int position) {
        if (mPdaSiteList != null) {
            return mPdaSiteList.get(position);
        }
        return null;
    }

    @NonNull
    public StationMultiChooseRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_multi_select_list_item, parent, false);
        StationMultiChooseRecyclerViewAdapter.ViewHolder viewHoler = new StationMultiChooseRecyclerViewAdapter.ViewHolder(view);
        return viewHoler;
    }

    public void onBindViewHolder(@NonNull StationMultiChooseRecyclerViewAdapter.ViewHolder holder, final int position) {
        PdaSite pdaSite = mPdaSiteList.get(position);
        // Set on every bind because a recycled holder still shows the checkbox state of the row it
        // last displayed.
        holder.checkBox.setChecked(pdaSite.isChecked());
        holder.nameText.setText(pdaSite.getOrgName());
        holder.codeText.setText(pdaSite.getOrgCode());

        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the bound position together with the row view.
                    mItemClickListener.onClick(position, holder.itemView);
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView nameText;
        TextView codeText;
        View itemView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The ids come from the multi-select row layout inflated in onCreateViewHolder.
            checkBox = itemView.findViewById(R.id.item_org_multi_select_list_item_ck);
            codeText = itemView.findViewById(R.id.item_org_multi_select_list_item_code_tv);
            nameText = itemView.findViewById(R.id.item_org_multi_select_list_item_name_tv);
        }
    }
}
