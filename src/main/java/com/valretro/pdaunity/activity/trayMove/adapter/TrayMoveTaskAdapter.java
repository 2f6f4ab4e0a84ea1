/*
 * Lists tray move tasks, one row per TaskTrayMove, with a one-character direction badge and a
 * title. The business type decides which wording and colours a row gets. The list and the
 * row-click callback are both fixed in the constructor. onCreateViewHolder records the Context
 * that the ViewHolder uses for its colour lookups.
 */
package com.valretro.pdaunity.activity.trayMove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.tray.TaskTrayMove;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TrayMoveTaskAdapter extends RecyclerView.Adapter<TrayMoveTaskAdapter.ViewHolder>{

    private List<TaskTrayMove> mTrayTaskList;

    /**
     * Assigned when a row is created and read in setItemData to resolve colours. Creation always
     * comes before binding, so it is set when rows are filled.
     */
    private Context mContext;

    private ViewClickListener mClickListener;

    public TrayMoveTaskAdapter(List<TaskTrayMove> taskTrayList, ViewClickListener clickListener) {
        mTrayTaskList = taskTrayList;
        mClickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_move_task_item, parent, false);
        mContext = parent.getContext();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Attached only when a callback was given. The callback receives the position captured at
        // bind time.
        if (mClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClickListener(position);
                }
            });
        }

        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mTrayTaskList != null)
            return mTrayTaskList.size();
        else
            return 0;
    }

    /**
     * Unlike the detail adapters, this also returns null when the position is at or past the end
     * of the list, which setItemData then ignores. A negative position still reaches List.get.
     */
    public TaskTrayMove getItem(int position) {
        if(mTrayTaskList != null && position < mTrayTaskList.size())
            return mTrayTaskList.get(position);
        else
            return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView mMoveTypeTv;
        TextView mTitleTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mMoveTypeTv = itemView.findViewById(R.id.activity_tray_move_task_item_move_type_tv);
            mTitleTv = itemView.findViewById(R.id.activity_tray_move_task_item_title_tv);
        }

        public void setItemData(TaskTrayMove trayTaskEntity) {

            // A null task leaves the row exactly as it was last bound.
            if (trayTaskEntity == null) return;

            String businessType = trayTaskEntity.getBusinessType();

            // Only REAL_UNLOAD_SCAN gets the "入" badge in white on black and the 待入库 title. Every
            // other type, including null, gets "出" in black on white. For example, platform "3"
            // with 5 trays gives "3号月台(待入库5托)".
            if (BusinessType.REAL_UNLOAD_SCAN.equals(businessType)){
                mTitleTv.setText(String.format("%s号月台(待入库%d托)", trayTaskEntity.getPlatformNo(), trayTaskEntity.getTrayNum()));
                mMoveTypeTv.setText("入");
                mMoveTypeTv.setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
                mMoveTypeTv.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            }else {
                mMoveTypeTv.setText("出");
                mTitleTv.setText(String.format("%s号月台(待出库%d托)", trayTaskEntity.getPlatformNo(), trayTaskEntity.getTrayNum()));
                mMoveTypeTv.setTextColor(mContext.getResources().getColor(R.color.color_black));
                mMoveTypeTv.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            }
        }
    }
}
