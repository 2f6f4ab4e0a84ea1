/*
 * Lists merge candidates, each showing a waybill number and how many hewb numbers it holds, with
 * an optional check box. Clicks on the check box are reported as positions to a ViewClickListener.
 * The isShowCheckBox flag decides three things: whether holders look up the check box, whether
 * click handlers are attached, and which item view type is returned. Because the view type changes
 * with the flag, RecyclerView makes fresh holders after a mode change instead of reusing ones
 * built without a check box.
 */
package com.valretro.pdaunity.activity.tray.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.tray.TrayMergeModel;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TrayMergeScanAdapter extends RecyclerView.Adapter<TrayMergeScanAdapter.ViewHolder> {

    private List<TrayMergeModel> mTrayMergeWaybillList;
    /**
     * True by default, so rows show a check box unless setCheckBoxIsShow(false) is called.
     */
    private boolean isShowCheckBox = true;
    private ViewClickListener mViewClickListener;

    public TrayMergeScanAdapter(List<TrayMergeModel> waybillList) {
        mTrayMergeWaybillList = waybillList;
    }

    public void setViewClickListener(ViewClickListener viewClickListener){
        mViewClickListener = viewClickListener;
    }

    /**
     * Only rows bound after the call see the new mode, so the list must be refreshed after
     * changing it.
     */
    public void setCheckBoxIsShow(boolean enable){
        isShowCheckBox = enable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_merge_scan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
        // Without a listener the check box still toggles its own tick, but nothing is reported.
        if (mViewClickListener != null && isShowCheckBox){
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position this row had when it was bound.
                    mViewClickListener.onClickListener(position);
                }
            });
        }
    }

    /**
     * The two values only keep holders from the two modes apart; for example, a holder created
     * under type 2 has no check box and is never reused for type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (isShowCheckBox){
            return 1;
        }else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        if (mTrayMergeWaybillList != null){
            return mTrayMergeWaybillList.size();
        }
        return 0;
    }

    /**
     * Returns null only when there is no list, which cannot happen during binding, because the
     * item count is then zero.
     */
    public TrayMergeModel getItem(int position){
        if (mTrayMergeWaybillList != null){
            return mTrayMergeWaybillList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView waybillNoTv;
        TextView countTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // When the check box is hidden the field stays null, and setItemData checks for that.
            if (isShowCheckBox){
                checkBox = itemView.findViewById(R.id.activity_tray_merge_scan_item_check_cb);
            }
            waybillNoTv = itemView.findViewById(R.id.activity_tray_merge_scan_item_waybill_no_tv);
            countTv = itemView.findViewById(R.id.activity_tray_merge_scan_item_sub_waybill_piece_tv);
        }

        public void setItemData(TrayMergeModel model){
            // A recycled holder keeps the tick of its last row, so the tick is rebound from the model.
            if (checkBox != null) checkBox.setChecked(model.isChecked());
            waybillNoTv.setText(model.getWaybillNo());
            // The count is the size of the model's hewb list; for example, three hewb numbers show
            // as "3".
            countTv.setText(String.valueOf(model.getHewbNoList().size()));
        }
    }
}
