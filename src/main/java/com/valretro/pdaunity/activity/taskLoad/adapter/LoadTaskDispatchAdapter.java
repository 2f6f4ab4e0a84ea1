/*
 * Backs a dispatch list shown in a popup, with one row per TaskDispatchPlan showing its dispatch
 * number and line name. Unlike the other adapters here, it takes no constructor arguments. Data
 * arrives through setRefreshDataList, which replaces the list and redraws every row, and the click
 * listener is set separately. A row tap passes both the position and the row view to the listener.
 */
package com.valretro.pdaunity.activity.taskLoad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;

import java.util.List;

public class LoadTaskDispatchAdapter extends RecyclerView.Adapter<LoadTaskDispatchAdapter.ViewHolder> {

    /**
     * Null until setRefreshDataList is called, so the adapter shows no rows before then.
     */
    private List<TaskDispatchPlan> mDataList;
    private OnItemClickListener mClickListener;

    /**
     * Stores the given reference without copying it, so later changes to that list show only after
     * another notify call.
     */
    public void setRefreshDataList(List<TaskDispatchPlan> dispatchList) {
        mDataList = dispatchList;
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_window_dispatch_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TaskDispatchPlan taskDispatchPlan = getItem(position);

        // The item is not null-checked here because binding happens only when getItemCount is
        // positive, and that requires a non-null list.
        holder.dispatchNoTv.setText(taskDispatchPlan.getDispatchNo());
        holder.carLineNameTv.setText(taskDispatchPlan.getLineName());

        // The listener is checked at bind time, so rows bound before setClickListener is called
        // have no click handler until they are rebound.
        if (mClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClick(position, holder.itemView);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        if (mDataList != null){
            return mDataList.size();
        }
        return 0;
    }

    public TaskDispatchPlan getItem(int position) {
        if (mDataList != null){
            return mDataList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView dispatchNoTv;
        TextView carLineNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dispatchNoTv = itemView.findViewById(R.id.popup_window_layout_dispatch_list_item_dispatch_no_tv);
            carLineNameTv = itemView.findViewById(R.id.popup_window_layout_dispatch_list_item_line_name_tv);
        }


    }
}
