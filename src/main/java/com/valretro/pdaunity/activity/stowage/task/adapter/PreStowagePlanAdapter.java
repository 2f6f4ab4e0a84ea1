/*
 * Shows dispatch plans in a RecyclerView. Each row gives the plan number, plate, line, ticket and
 * piece counts, start time, a pre-stowage state label and a selection background. The caller
 * replaces the whole list through setDispatchInfoList, which redraws every row. Selection is read
 * from each model's select flag, and the adapter never changes that flag. Row taps reach the
 * optional listener with the row's bound position. The constructor flag decides whether the state
 * label can appear at all.
 */
package com.valretro.pdaunity.activity.stowage.task.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.center.DispatchInfoModel;

import java.util.List;

/**
 * 预配载计划列表适配器
 */
public class PreStowagePlanAdapter extends RecyclerView.Adapter<PreStowagePlanAdapter.ViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder, which runs before any new holder is bound, so
     * it is set by the time onBindViewHolder loads drawables.
     */
    private Context mContext;
    private List<DispatchInfoModel> mDispatchInfoList;
    /**
     * When false, the state label stays hidden even for plans flagged as pre-stowed.
     */
    private boolean isShowPre = true;

    private OnItemClickListener mItemClickListener;
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list reference and refreshes all rows; passing null leaves the list empty.
     */
    public void setDispatchInfoList(List<DispatchInfoModel> list) {
        mDispatchInfoList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter displays.
     */
    public List<DispatchInfoModel> getDispatchInfoList() {
        return mDispatchInfoList;
    }

    public PreStowagePlanAdapter(boolean isShowPre) {
        this.isShowPre = isShowPre;
    }

    @NonNull
    @Override
    public PreStowagePlanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view =  LayoutInflater.from(mContext).inflate(R.layout.activity_pre_stowage_plan_item, parent,false);
        PreStowagePlanAdapter.ViewHolder holder = new PreStowagePlanAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PreStowagePlanAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        DispatchInfoModel dispatchInfo = getItem(position);
        if (null!=dispatchInfo) {
            holder.planNoTv.setText(dispatchInfo.getDispatchNo());
            holder.carNoTv.setText(dispatchInfo.getLicensePlate());
            holder.lineNameTv.setText(dispatchInfo.getLineName());
            // Fills the ticket/piece pattern with the two counts; for example, total number 3 and
            // total pieces 12 give "3票/12件".
            holder.pieceNumTv.setText(String.format("%d票/%d件", dispatchInfo.getTotalNum(), dispatchInfo.getTotalPiece()));
            holder.dateTimeTv.setText(dispatchInfo.getPlanStartTime());

            // Both branches set the visibility, so a recycled row never keeps the previous plan's
            // label. INVISIBLE keeps the label's space, so the row layout does not shift.
            if (isShowPre && dispatchInfo.isPreStowageFlag()) {
                holder.planStateTv.setVisibility(View.VISIBLE);
            } else {
                holder.planStateTv.setVisibility(View.INVISIBLE);
            }

            // Both backgrounds are set explicitly, so a selected look never carries over to a
            // recycled row showing an unselected plan.
            if (dispatchInfo.isSelect()) {
                holder.itemView.setBackground(mContext.getDrawable(R.drawable.bg_solid_select));
            } else {
                holder.itemView.setBackground(mContext.getDrawable(R.drawable.bg_solid_white));
            }

            // Row clicks are wired only while a listener exists, so it must be set before the list
            // is shown.
            if (null != mItemClickListener) {
                //为ItemView设置监听器
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //将position和view传递给点击事件方法
                        mItemClickListener.onClick(position, holder.itemView);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null!=mDispatchInfoList) {
            return mDispatchInfoList.size();
        }
        return 0;
    }


    /**
     * Returns null only with a null list; an index past the end throws from List.get.
     */
    public DispatchInfoModel getItem(int position) {
        if (null!=mDispatchInfoList) {
            return mDispatchInfoList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView planNoTv;
        TextView carNoTv;
        TextView lineNameTv;
        TextView pieceNumTv;
        TextView dateTimeTv;
        TextView planStateTv;

        public ViewHolder(View itemView) {
            super(itemView);
            planNoTv = itemView.findViewById(R.id.activity_pre_stowage_plan_item_no_tv);
            carNoTv = itemView.findViewById(R.id.activity_pre_stowage_plan_item_car_no_tv);
            lineNameTv = itemView.findViewById(R.id.activity_pre_stowage_plan_line_tv);
            pieceNumTv = itemView.findViewById(R.id.activity_pre_stowage_plan_item_num_tv);
            dateTimeTv = itemView.findViewById(R.id.activity_pre_stowage_plan_item_date_tv);
            planStateTv = itemView.findViewById(R.id.activity_pre_stowage_plan_item_state_tv);
        }
    }
}
