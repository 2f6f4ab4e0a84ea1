/*
 * Shows loaded KeepStayModel records as rows and, while fewer records are loaded than the reported
 * total, adds one trailing "more" row. setRefreshData stores the total and the list and redraws.
 * getItemCount adds the extra row, and getItemViewType sends each position either to a record row
 * (type 0) or to the more row (type 1). onCreateViewHolder and onBindViewHolder then use that
 * type. Every bound row, including the more row, reports its position to the click listener.
 */
package com.valretro.pdaunity.activity.keepStorage.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.enums.UploadStatus;
import com.valretro.pdaunity.model.stay.KeepStayModel;

import java.util.List;

public class KeepStorageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setRefreshData is first called, so getItemCount returns 0 before any data
     * arrives.
     */
    private List<KeepStayModel> mList;
    /**
     * Total number of records reported by the caller; comparing it with the list size decides
     * whether the extra "more" row exists.
     */
    private int mTotal = 0;
    /**
     * Number of loaded rows; positions below it are record rows, and the position equal to it is
     * the "more" row.
     */
    private int mShowTotal = 0;
    private OnItemClickListener mClickListener;

    /**
     * The list must be non-null because its size is read. For example, total 25 with 20 loaded
     * records gives 21 items, and position 20 becomes the "more" row.
     */
    public void setRefreshData(int total, List<KeepStayModel> list) {
        this.mTotal = total;
        this.mList = list;
        this.mShowTotal = list.size();
        this.notifyDataSetChanged();
    }

    public void setItemViewClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets a record row layout; any other type gets the "more" row layout with a holder
        // that binds no text.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_keep_storage_list_view_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_scan_record_list_view_item_more, parent, false);
            return new MoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The "more" row skips all text binding and only gets the click listener below.
        if (holder instanceof ViewHolder){
            KeepStayModel model = this.mList.get(position);
            String ewbNo = model.getEwbNo();
            /**
             * 单号显示：scanNo不为空时显示scanNo，否则显示ewbNo
             */
            String waybill = ewbNo;
            // Only a null scanNo falls back to ewbNo; an empty scanNo is still shown as it is.
            if(model.getScanNo() != null) {
                waybill = model.getScanNo();
            }

            ViewHolder txtHolder = (ViewHolder) holder;
            txtHolder.waybillNoTv.setText(waybill);

            txtHolder.scanTypeTv.setText(model.getStayTypeName());
            txtHolder.gmtCreateTv.setText(model.getScanTime());

            // A failed upload shows the status name plus the failure message on a second line in
            // the failure color; any other status shows only its name in the other color.
            if (UploadStatus.UPLOAD_FAIL.getValue() == model.getUploadStatus()) {
                txtHolder.uploadStateTv.setText(UploadStatus.getEnumByValue(model.getUploadStatus()).getName() + "\r\n原因:" + model.getUploadMessage());
                txtHolder.uploadStateTv.setTextColor(Color.parseColor("#FFF52F1B"));
            } else {
                txtHolder.uploadStateTv.setText(UploadStatus.getEnumByValue(model.getUploadStatus()).getName());
                txtHolder.uploadStateTv.setTextColor(Color.parseColor("#09C0C1"));
            }
        }


        // The listener is only attached if it was set before binding. The captured position is the
        // bound position, so a click on the "more" row reports position mList.size().
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClick(position, holder.itemView);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Same as position < mShowTotal; with 20 loaded rows, positions 0 to 19 are type 0 and
        // position 20 is type 1.
        if(position + 1 <= mShowTotal) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // When the list already holds the total or more, no "more" row is added.
        if(this.mList != null) {
            if(mList.size() < mTotal) {
                return mList.size() + 1;
            } else {
                return mList.size();
            }
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView waybillNoTv;
        TextView scanTypeTv;
        TextView gmtCreateTv;
        TextView uploadStateTv;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            waybillNoTv = itemView.findViewById(R.id.activity_keep_storage_list_view_item_waybill_tv);
            scanTypeTv = itemView.findViewById(R.id.activity_keep_storage_list_view_item_stay_type_tv);
            gmtCreateTv = itemView.findViewById(R.id.activity_keep_storage_list_view_item_time_tv);
            uploadStateTv = itemView.findViewById(R.id.activity_keep_storage_list_view_item_upload_status_tv);
        }
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        public MoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
