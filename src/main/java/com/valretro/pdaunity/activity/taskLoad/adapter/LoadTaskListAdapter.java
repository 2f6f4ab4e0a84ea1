/*
 * Lists loading tasks in which each row stands for a group of TaskDispatchPlan entries, supplied
 * as a list of lists. The first plan in a group supplies the platform, license plate and planned
 * start time. The line names of all plans in the group are stacked one per line. A row tap reports
 * its position to an optional ViewClickListener, which may be set after construction because the
 * handler checks for it only when tapped.
 */
package com.valretro.pdaunity.activity.taskLoad.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class LoadTaskListAdapter extends RecyclerView.Adapter<LoadTaskListAdapter.ViewHolder> {

    /**
     * The outer list holds one group per row; an inner list that is null or empty leaves its row
     * blank.
     */
    private List<List<TaskDispatchPlan>> dispatchInfoList;
    private ViewClickListener mViewClickListener;

    public LoadTaskListAdapter(List<List<TaskDispatchPlan>> dispatchInfoList) {
        this.dispatchInfoList = dispatchInfoList;
    }

    public void setViewClickListener(ViewClickListener mViewClickListener) {
        this.mViewClickListener = mViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_load_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        List<TaskDispatchPlan> dispatchPlanList = getItem(position);
        holder.setItemData(dispatchPlanList);

        // The listener is looked up inside onClick, so setting it later still takes effect on rows
        // already bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewClickListener != null) {
                    mViewClickListener.onClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (dispatchInfoList != null) {
            return dispatchInfoList.size();
        }

        return 0;
    }

    /**
     * Returns the whole group for a row, or null only when no outer list was given.
     */
    public List<TaskDispatchPlan> getItem(int position) {
        if (dispatchInfoList != null) {
            return dispatchInfoList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView platformTv, carNoTv, carLineTv, planStartTimeTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            platformTv = (TextView) itemView.findViewById(R.id.item_task_load_layout_platform_tv);
            carNoTv = (TextView) itemView.findViewById(R.id.item_task_load_layout_car_no_tv);
            carLineTv = (TextView) itemView.findViewById(R.id.item_task_load_layout_car_line_tv);
            planStartTimeTv = (TextView) itemView.findViewById(R.id.item_task_load_layout_arrival_time_tv);
        }

        /**
         * Fields are cleared first so a recycled row shows nothing stale when the group is null or
         * empty.
         */
        public void setItemData(List<TaskDispatchPlan> dispatchPlanList) {
            platformTv.setText("");
            carLineTv.setText("");
            carNoTv.setText("");
            planStartTimeTv.setText("");

            if (dispatchPlanList == null || dispatchPlanList.isEmpty()) {
                return;
            }

            // Platform, plate and time are taken only from the first plan; any such values on
            // later plans in the group are not shown.
            TaskDispatchPlan dispatchPlan = dispatchPlanList.get(0);
            String platformNo = dispatchPlan.getPlatformNo();

            // An empty or null platform number still produces the label, with nothing before the
            // fixed suffix.
            platformTv.setText(String.format("%s号月台", TextUtils.isEmpty(platformNo) ? "" :
                    platformNo));
            carNoTv.setText(dispatchPlan.getLicensePlate());

            String planStartTime = dispatchPlan.getPlanStartTime();
            planStartTimeTv.setText(TextUtils.isEmpty(planStartTime) ? "" : planStartTime);

            StringBuffer sb = new StringBuffer();
            // Joins line names with a newline between entries but none after the last, so names A,
            // B and C give "A\nB\nC". A null line name is appended by StringBuffer as the text
            // "null".
            for (int i = 0, size = dispatchPlanList.size(); i < size; i++) {
                sb.append(dispatchPlanList.get(i).getLineName());
                if (i < size - 1) {
                    sb.append("\n");
                }

            }

            carLineTv.setText(sb.toString());
        }
    }
}
