/*
 * Shows the detail rows of a tray move-in task as a scrollable list, one row per
 * TaskTrayMoveDetails entry. The caller passes the list in the constructor and can add two kinds
 * of click callback afterwards. RecyclerView calls onCreateViewHolder to inflate a row, which also
 * records the Context, and then onBindViewHolder. onBindViewHolder fetches the entry, has the
 * ViewHolder fill the row, and wires any callbacks that are set. The ViewHolder reads the
 * adapter's stored Context to pick the row background colour.
 */
package com.valretro.pdaunity.activity.trayMove.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.tray.TaskTrayMoveDetails;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.view.listener.MultitaskViewClickListener;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TrayMoveInTaskListAdapter extends RecyclerView.Adapter<TrayMoveInTaskListAdapter.ViewHolder>  {

    /**
     * Held by reference, not copied, so the caller's later edits to this list show up after the
     * adapter is notified. A null list is treated as empty by getItemCount.
     */
    private List<TaskTrayMoveDetails> mTaskTrayMoveDetailsList;
    private ViewClickListener mClickListener;

    /**
     * Set in onCreateViewHolder and read by ViewHolder.setItemData for colour lookups. A holder is
     * always created before it is bound, so it is set by the time any row is filled.
     */
    private Context mContext;

    /**
     * Optional callback that tells the two tappable areas of a row apart: code 0 for the tray area
     * and 1 for the tray-details area.
     */
    private MultitaskViewClickListener multitaskViewClickListener;

    public TrayMoveInTaskListAdapter(List<TaskTrayMoveDetails> taskTrayMoveDetailsList) {
        mTaskTrayMoveDetailsList = taskTrayMoveDetailsList;
    }

    public void setClickListener(ViewClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setMultitaskViewClickListener(MultitaskViewClickListener multitaskViewClickListener) {
        this.multitaskViewClickListener = multitaskViewClickListener;
    }


    @NonNull
    @Override
    public TrayMoveInTaskListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_move_in_task_list_stock_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrayMoveInTaskListAdapter.ViewHolder holder, final int position) {

        // getItem does no bounds check, so the position must lie inside the list. A null list
        // yields a null entry, which setItemData renders as blank fields.
        final TaskTrayMoveDetails stockOutDetailsEntity = getItem(position);
        holder.setItemData(stockOutDetailsEntity);

        // The whole-row listener is attached only when a callback was set before binding. The
        // position is captured at bind time and passed to the callback unchanged.
        if (mClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClickListener(position);
                }
            });
        }

        // Sets listeners on both inner layouts, so one row can report two actions. For example,
        // tapping the details area of row 4 calls onClickListener(4, 1).
        if (multitaskViewClickListener != null) {
            holder.mTrayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    multitaskViewClickListener.onClickListener(position, 0);
                }
            });
            holder.mTrayDetailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    multitaskViewClickListener.onClickListener(position, 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mTaskTrayMoveDetailsList != null)
            return mTaskTrayMoveDetailsList.size();
        else
            return 0;
    }

    /**
     * Returns null only when the list itself is null. An out-of-range position makes List.get
     * throw.
     */
    public TaskTrayMoveDetails getItem(int position) {
        if (mTaskTrayMoveDetailsList != null)
            return mTaskTrayMoveDetailsList.get(position);
        else
            return null;
    }

    /**
     * Caches the row's child views once, so rebinding a recycled row does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mTrayLayout;
        LinearLayout mTrayDetailsLayout;

        ImageView mTagIV;

        TextView mPlatformNoTv;
        TextView mTrayNoTv;

        TextView mPieceTv;

        TextView mNextStationTv;
        TextView mThermosphereTv;

        TextView mStockDurationTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTrayLayout = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_tray_layout);
            mTrayDetailsLayout = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_tray_detail_layout);

            mTagIV = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_tag_iv);

            mPlatformNoTv = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_platform_no_tv);
            mTrayNoTv = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_tray_no_tv);

            mPieceTv = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_waybill_num_tv);

            mNextStationTv = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_next_station_tv);
            mThermosphereTv = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_thermosphere_tv);

            mStockDurationTv = itemView.findViewById(R.id.activity_tray_move_in_task_list_stock_details_item_stock_duration_tv);
        }

        public void setItemData(TaskTrayMoveDetails stockOutDetailsEntity) {

            // Hidden before anything else so that a recycled row whose previous entry had a tag
            // does not keep the icon. It is shown again below only when the current tag passes
            // RegexTool.isTagLabel.
            mTagIV.setVisibility(View.GONE);

            // A null entry clears every text field, so no stale values from a recycled row remain
            // visible.
            if (stockOutDetailsEntity == null) {
                mPlatformNoTv.setText("");
                mTrayNoTv.setText("");
                mPieceTv.setText("");
                mNextStationTv.setText("");
                mThermosphereTv.setText("");
                mStockDurationTv.setText("");
            }else {
                mPlatformNoTv.setText(stockOutDetailsEntity.getBalconyNo());
                mTrayNoTv.setText(stockOutDetailsEntity.getTrayNo());
                mPieceTv.setText(stockOutDetailsEntity.getPiece());

                // String.replace removes each fixed word wherever it occurs in the name, not only
                // at the end. For example, "A网点B" becomes "AB". An empty or null name is shown as
                // an empty string.
                String nextOrgName = stockOutDetailsEntity.getNextOrgName();
                if (!TextUtils.isEmpty(nextOrgName)){
                    nextOrgName = nextOrgName.replace("分拨中心", "");
                    nextOrgName = nextOrgName.replace("网点", "");
                    nextOrgName = nextOrgName.replace("集配站", "");
                }else {
                    nextOrgName = "";
                }
                mNextStationTv.setText(nextOrgName);

                mThermosphereTv.setText(stockOutDetailsEntity.getTemperatureRangeName());

                // Selected entries get a yellow background and all others white. Both branches set
                // a colour, so a recycled row always reflects its current entry.
                if (stockOutDetailsEntity.isSelect()){
                    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow));
                }else {
                    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                }

                if (RegexTool.isTagLabel(stockOutDetailsEntity.getTag())){
                    mTagIV.setVisibility(View.VISIBLE);
                }

                mStockDurationTv.setText(stockOutDetailsEntity.getStockDuration());
            }
        }
    }
}
