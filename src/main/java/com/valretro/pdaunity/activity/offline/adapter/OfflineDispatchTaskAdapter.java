/*
 * Shows offline dispatch plans as rows with plan number, licence plate, line, state and planned
 * start time, highlights selected rows and colours the state text by task status. The caller
 * supplies the list through setDispatchInfoList, which replaces the reference and redraws every
 * row. The caller may also register an OnItemClickListener that receives the tapped position and
 * the row view. onCreateViewHolder captures the parent's Context, and onBindViewHolder then uses
 * it for colours and drawables.
 */
package com.valretro.pdaunity.activity.offline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.enums.UploadStateEnum;

import java.util.List;

/**
 * @desc: 调度列表适配器
 */
public class OfflineDispatchTaskAdapter extends RecyclerView.Adapter<OfflineDispatchTaskAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so getDispatchInfoList returns the same list the caller passed in, and
     * edits to it show only after a notify call.
     */
    private List<OfflineDispatchPlanModel> mDispatchInfoList;
    private boolean isShowPre = true;
    private OnItemClickListener mItemClickListener;

    public OfflineDispatchTaskAdapter(boolean isShowPre) {
        this.isShowPre = isShowPre;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Passing null shows no rows, because getItemCount then reports 0.
     */
    public void setDispatchInfoList(List<OfflineDispatchPlanModel> dispatchInfoList) {
        mDispatchInfoList = dispatchInfoList;
        notifyDataSetChanged();
    }

    public List<OfflineDispatchPlanModel> getDispatchInfoList() {
        return mDispatchInfoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for binding; a row is always created before it is bound, so the context is set by
        // the time onBindViewHolder uses it.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.activity_offline_dispatch_plan_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OfflineDispatchPlanModel dispatchPlanInfo = getItem(position);
        // getItem returns null only when no list is set.
        if (dispatchPlanInfo != null) {
            holder.planNoTv.setText(dispatchPlanInfo.getDispatchNo());
            holder.carNoTv.setText(dispatchPlanInfo.getLicensePlate());
            holder.lineNameTv.setText(dispatchPlanInfo.getLineName());
            holder.stateTv.setText(dispatchPlanInfo.getState());
            holder.dateTimeTv.setText(dispatchPlanInfo.getPlanStartTime());

            // Reset to black first because a recycled holder may still carry the yellow or red of
            // an earlier row; plans that match neither status rule below stay black.
            holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.color_black));
            // Selection is stored on the model, so a change in selection shows only after the row
            // is bound again.
            if (dispatchPlanInfo.isSelect()) {
                holder.itemView.setBackground(mContext.getDrawable(R.drawable.bg_solid_select));
            } else {
                holder.itemView.setBackground(mContext.getDrawable(R.drawable.bg_solid_white));
            }
            // The listener is attached at bind time, so a listener registered after rows are bound
            // reaches those rows only when they are bound again.
            if (mItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured when this row was bound, together with the
                        // row view.
                        mItemClickListener.onClick(position, holder.itemView);
                    }
                });
            }
            // Loading or unloading in progress shows yellow, and equals is called on the enum
            // value, so a null task status matches nothing. A load-finished plan whose upload
            // state is un-uploaded turns red, while the same plan once uploaded stays black.
            if (DispatchStatusEnum.LOADING.getValue().equals(dispatchPlanInfo.getTaskStatus()) ||
                    DispatchStatusEnum.UNLOADING.getValue().equals(dispatchPlanInfo.getTaskStatus())) {
                holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            } else if ((DispatchStatusEnum.UNLOAD_FINISH.getValue().equals(dispatchPlanInfo.getTaskStatus()) ||
                    DispatchStatusEnum.LOAD_FINISH.getValue().equals(dispatchPlanInfo.getTaskStatus())) &&
                    dispatchPlanInfo.getUploadState() == UploadStateEnum.UN_UPLOADED.getValue()) {
                // 完成卸车/装车-未上传
                holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.color_red));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDispatchInfoList != null ? mDispatchInfoList.size() : 0;
    }

    /**
     * The only guard is the null-list check; valid positions come from getItemCount.
     */
    public OfflineDispatchPlanModel getItem(int position) {
        return mDispatchInfoList != null ? mDispatchInfoList.get(position) : null;
    }

    /**
     * Looks up the five text views once per inflated row so later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView planNoTv;
        TextView carNoTv;
        TextView lineNameTv;
        TextView stateTv;
        TextView dateTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            planNoTv = itemView.findViewById(R.id.activity_offline_dispatch_plan_item_no_tv);
            carNoTv = itemView.findViewById(R.id.activity_offline_dispatch_plan_item_car_no_tv);
            lineNameTv = itemView.findViewById(R.id.activity_offline_dispatch_plan_item_plan_line_tv);
            stateTv = itemView.findViewById(R.id.activity_offline_dispatch_plan_item_state_tv);
            dateTimeTv = itemView.findViewById(R.id.activity_offline_dispatch_plan_item_date_tv);
        }
    }

}
