/*
 * Binds a list of dispatch records into a RecyclerView, one row per record showing its dispatch
 * number, line name, license plate and planned start time. The list is kept by reference from the
 * constructor, so a caller that changes it must notify the adapter itself. A null list shows no
 * rows.
 */
package com.valretro.pdaunity.activity.stowage.unload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.DispatchInfoModel;

import java.util.List;

public class RealUnloadDispatchAdapter extends RecyclerView.Adapter<RealUnloadDispatchAdapter.ViewHolder> {
    /**
     * Held as the caller's list object, not a copy; a null value here makes getItemCount report 0
     * and getItem return null.
     */
    private List<DispatchInfoModel> dispatchInfoModelList;

    public RealUnloadDispatchAdapter (List<DispatchInfoModel> dispatchInfoModelList) {
        this.dispatchInfoModelList = dispatchInfoModelList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dispatchNoTv;
        TextView lineNameTv;
        TextView carNoTv;
        TextView dateTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per created holder, so onBindViewHolder only sets text on recycled
            // views instead of searching the layout again.
            dispatchNoTv = itemView.findViewById(R.id.real_unload_dispatch_item_plan_no_tv);
            lineNameTv = itemView.findViewById(R.id.real_unload_dispatch_item_plan_line_tv);
            carNoTv = itemView.findViewById(R.id.real_unload_dispatch_item_car_no_tv);
            dateTv = itemView.findViewById(R.id.real_unload_dispatch_item_plan_date_tv);
        }
    }

    @Override
    public RealUnloadDispatchAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.real_unload_dispatch_item, viewGroup, false);
        return new RealUnloadDispatchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RealUnloadDispatchAdapter.ViewHolder holder, int postion) {
        DispatchInfoModel dispatchInfoModel = getItem(postion);
        // A null entry leaves the row unbound, so a recycled holder keeps the text of whatever
        // record it showed before.
        if (dispatchInfoModel == null) {
            return;
        }
        holder.dispatchNoTv.setText(dispatchInfoModel.getDispatchNo());
        holder.lineNameTv.setText(dispatchInfoModel.getLineName());
        holder.carNoTv.setText(dispatchInfoModel.getLicensePlate());
        holder.dateTv.setText(dispatchInfoModel.getPlanStartTime());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows and never calls
        // getItem.
        if (dispatchInfoModelList != null) {
            return dispatchInfoModelList.size();
        }
        return 0;
    }

    public DispatchInfoModel getItem(int postion) {
        if (dispatchInfoModelList != null) {
            // An index outside 0..size-1 throws from List.get; only a null list gives null.
            return dispatchInfoModelList.get(postion);
        }
        return null;
    }
}
