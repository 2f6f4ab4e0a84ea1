/*
 * Shows a list of sites as rows of name and code and reports taps by row position to a listener.
 * The owner calls refreshData with a new list, which replaces the held reference and redraws every
 * row. setItemClickListener has to be called before rows are bound, because onBindViewHolder
 * attaches a click handler only when a listener is present.
 */
package com.valretro.pdaunity.activity.station.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.remote.PdaSite;

import java.util.List;

public class StationChooseRecyclerViewAdapter extends RecyclerView.Adapter<StationChooseRecyclerViewAdapter.ViewHoler>{

    /**
     * Null until refreshData is first called. getItemCount then reports 0, so RecyclerView never
     * binds a row while this is null.
     */
    private List<PdaSite> mPdaSiteList = null;

    //点击
    private OnItemClickListener mItemClickListener;


    public void refreshData(List<PdaSite> pdaSiteList) {
        this.mPdaSiteList = pdaSiteList;
        // A whole-list notify is used because the new list may differ from the old one in size and
        // order.
        this.notifyDataSetChanged();
    }


    //设置点击
    public void setItemClickListener(OnItemClickListener itemClickListener){
        this.mItemClickListener = itemClickListener;
    }

    public int getItemCount() {
        if (mPdaSiteList != null) {
            return mPdaSiteList.size();
        }
        return 0;
    }

    /**
     * Returns null only when no list has been set; a position outside the list still fails in
     * List.get.
     */
    public PdaSite getItem(int position) {
        if (mPdaSiteList != null) {
            return mPdaSiteList.get(position);
        }
        return null;
    }

    @NonNull
    public ViewHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_operating_persionnel_list_item, parent, false);
        ViewHoler viewHoler = new StationChooseRecyclerViewAdapter.ViewHoler(view);
        return viewHoler;
    }

    public void onBindViewHolder(@NonNull ViewHoler holder, final int position) {
        PdaSite pdaSite = mPdaSiteList.get(position);
        holder.nameText.setText(pdaSite.getOrgName());
        holder.codeText.setText(pdaSite.getOrgCode());

        // With no listener set, this bind pass attaches no click handler.
        if( mItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, so it indexes the list that
                    // was current then.
                    mItemClickListener.onClick(position, holder.itemView);
                }
            });
        }
    }

    class ViewHoler extends RecyclerView.ViewHolder{

        TextView nameText;
        TextView codeText;
        View itemView;

        public ViewHoler(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Looks up the ids of the row layout inflated in onCreateViewHolder.
            codeText = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_code_tv);
            nameText = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_name_tv);
        }
    }
}
