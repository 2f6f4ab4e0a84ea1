/*
 * Lists unloading tasks, where each row stands for a group of TaskDispatchPlan entries. The first
 * plan in a group supplies the platform, licence plate and actual arrival time. Every plan in the
 * group adds its line name to a multi-line route label. Taps go to an optional ViewClickListener
 * with the row's position, so the hosting screen can fetch the group through getItem.
 */
package com.valretro.pdaunity.activity.taskUnload.adapter;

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

/**
 * 描述: 任务明细-卸车 Adapter
 */

public class UnloadTaskAdapter extends RecyclerView.Adapter<UnloadTaskAdapter.ViewHolder> {
    
    /**
     * Optional, and it can be set at any time, because the click handler reads this field when the
     * tap happens rather than at bind time.
     */
    private ViewClickListener mViewClickListener;

    public void setViewClickListener(ViewClickListener mViewClickListener) {
        this.mViewClickListener = mViewClickListener;
    }

    /**
     * The outer list holds the rows, and each inner list holds the plans shown together on one
     * row. It is held by reference, and null means no rows.
     */
    private List<List<TaskDispatchPlan>> dispatchInfoList;

    /**
     *
     * @param dispatchInfoList 任务明细-卸车 数据列表
     */
    public UnloadTaskAdapter(List<List<TaskDispatchPlan>> dispatchInfoList) {
        this.dispatchInfoList = dispatchInfoList;
    }

    /**
     * 描述: 创建 ViewHolder 实例
     */
    @NonNull
    @Override
    public UnloadTaskAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_unload_layout, parent, false);

        return new UnloadTaskAdapter.ViewHolder(view);
    }

    /**
     * 描述: 将 onCreateViewHolder 返回值的实例进行设置
     */
    @Override
    public void onBindViewHolder(@NonNull UnloadTaskAdapter.ViewHolder holder, final int position) {
        List<TaskDispatchPlan> taskDispatchPlans = getItem(position);
        holder.setItemData(taskDispatchPlans);
        // A new listener is attached on each bind and replaces any earlier one on a recycled view.
        // It reports the position that was passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewClickListener != null){
                    mViewClickListener.onClickListener(position);
                }
            }
        });
    }

    /**
     * 描述: 任务明细-卸车 item 数据个数
     */
    @Override
    public int getItemCount() {
        if (dispatchInfoList != null) {
            return dispatchInfoList.size();
        }
        return 0;
    }

    /**
     * 描述: 任务明细-卸车 item 数据
     */
    public List<TaskDispatchPlan> getItem(int position) {
        if (dispatchInfoList != null) {
            // A null or empty inner list is passed on as it is, and setItemData then leaves the
            // row blank.
            return dispatchInfoList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 描述: platformTv-月台号 carNoTv-车号 arrivalTimeTv-到车时间 carLineTv-线路
         */
        TextView platformTv;
        TextView carNoTv;
        TextView arrivalTimeTv;
        TextView carLineTv;

        public ViewHolder(View view) {
            super(view);
            platformTv = view.findViewById(R.id.item_task_unload_layout_platform_tv);
            carNoTv = view.findViewById(R.id.item_task_unload_layout_car_no_tv);
            carLineTv = view.findViewById(R.id.item_task_unload_layout_car_line_tv);
            arrivalTimeTv = view.findViewById(R.id.item_task_unload_layout_arrival_time_tv);
        }

        public void setItemData(List<TaskDispatchPlan> item) {

            // Clearing first stops recycled rows from showing stale text when the group is null or
            // empty.
            platformTv.setText("");
            carLineTv.setText("");
            carNoTv.setText("");
            arrivalTimeTv.setText("");

            if (item != null && !item.isEmpty()) {

                // Only the first plan's platform, plate and arrival time are shown; later plans
                // add only their line names.
                TaskDispatchPlan taskDispatchPlan = item.get(0);
                String platform = taskDispatchPlan.getPlatformNo();
                String platformStr = TextUtils.isEmpty(platform) ? "" : platform;
                // An empty platform still shows the suffix on its own, "号月台", while platform "3"
                // gives "3号月台".
                platformTv.setText(String.format("%s号月台", platformStr));
                carNoTv.setText(taskDispatchPlan.getLicensePlate());
                String actualArrivalTime = taskDispatchPlan.getActualArrivalTime();
                arrivalTimeTv.setText(TextUtils.isEmpty(actualArrivalTime) ? "" : actualArrivalTime);

                StringBuffer pathStr = new StringBuffer();
                int count = item.size();
                for (int i = 0; i < count; i++) {
                    TaskDispatchPlan taskDispatchInfo = item.get(i);
                    String lineName = taskDispatchInfo.getLineName();

                    // StringBuffer.append writes the text "null" when a line name is null.
                    pathStr.append(lineName);
                    // A newline goes only between entries, so lines A, B and C give "A\nB\nC" with
                    // no trailing break.
                    if (i < count - 1) {
                        pathStr.append("\n");
                    }
                }

                carLineTv.setText(pathStr.toString());
            }
        }
    }
}
