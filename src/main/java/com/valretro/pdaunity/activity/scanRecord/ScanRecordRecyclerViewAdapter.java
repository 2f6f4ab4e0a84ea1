/*
 * Renders the scan records of ScanRecordActivity's list, plus an optional trailing load-more row.
 * Positions below the list size use view type 0 and show one record each. The position equal to
 * the list size uses type 1, and it exists only when setShowMore(true) has made getItemCount add
 * one. Clicks on that row go to the listener passed to setItemViewClickListener. Changes to the
 * list or to the flag appear only after the caller calls notifyDataSetChanged.
 */
package com.valretro.pdaunity.activity.scanRecord;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.remote.PdaScanPage;
import com.valretro.pdaunity.utils.common.ScanType;

import java.util.List;

public class ScanRecordRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list object itself, so rows added or cleared by the activity are what
     * this adapter counts and binds.
     */
    private List<PdaScanPage> mPdaScanList;

    /**
     * Whether getItemCount reserves one extra position at the end for the load-more row.
     */
    private boolean isShow = false;

    private OnItemClickListener mClickListener;

    public ScanRecordRecyclerViewAdapter(List<PdaScanPage> mPdaScanList) {

        this.mPdaScanList = mPdaScanList;
    }

    public void setShowMore(boolean isShow) {

        this.isShow = isShow;
    }

    public void setItemViewClickListener(OnItemClickListener mClickListener) {

        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 0) {

            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_scan_record_list_view_item, parent, false);

            return new ViewHolder(itemView);
        } else {

            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_scan_record_list_view_item_more, parent, false);

            return new MoreViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ScanRecordRecyclerViewAdapter.ViewHolder) {

            final PdaScanPage scanPage         = this.mPdaScanList.get(position);
            String            waybillNo        = scanPage.getEwbNo();
            final String      childBillNo      = scanPage.getHewbNo();
            // When a child bill number is present, it is shown in place of the waybill number.
            if (null != childBillNo) {

                waybillNo = childBillNo;
            }

            int scanType = scanPage.getScanType();

            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.waybillNoTv.setText(waybillNo);
            viewHolder.scanTypeTv.setText(ScanType.getSanTypeString(scanType));
            viewHolder.createByTv.setText(scanPage.getCreateByName());
            viewHolder.gmtCreateTv.setText(scanPage.getGmtCreateStr());
        } else {

            // Only the load-more row gets a click handler; record rows get none. If no listener
            // has been set, the row does nothing when tapped.
            if (this.mClickListener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // position is the one captured at bind time, which for this row equals the
                        // list size then.
                        ScanRecordRecyclerViewAdapter.this.mClickListener.onClick(position, holder.itemView);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Any position at or past the list size is the load-more row. For example, with 10
        // records, positions 0 to 9 are type 0 and position 10 is type 1.
        if (position < this.mPdaScanList.size()) {

            return 0;
        } else {

            return 1;
        }
    }

    @Override
    public int getItemCount() {

        // An empty or null list yields zero items even when isShow is true, so the load-more row
        // never appears on its own.
        if (null == this.mPdaScanList || this.mPdaScanList.isEmpty()) {

            return 0;
        }

        // +1 为末尾的加载更多项
        if (this.isShow) {

            return this.mPdaScanList.size() + 1;
        } else {

            return this.mPdaScanList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 在适配器中的itemView
         */
        View     itemView;

        /**
         * 单号
         */
        TextView waybillNoTv;

        /**
         * 扫描类型
         */
        TextView scanTypeTv;

        /**
         * 创建人名称
         */
        TextView createByTv;

        /**
         * 创建日期
         */
        TextView gmtCreateTv;

        public ViewHolder(View itemView) {

            super(itemView);

            this.itemView = itemView;
            this.waybillNoTv = itemView.findViewById(R.id.activity_scan_record_list_view_item_waybill_tv);
            this.scanTypeTv = itemView.findViewById(R.id.activity_scan_record_list_view_item_waybill_style_tv);
            this.createByTv = itemView.findViewById(R.id.activity_scan_record_list_view_item_operator_tv);
            this.gmtCreateTv = itemView.findViewById(R.id.activity_scan_record_list_view_item__tv);
        }
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {

        /**
         * 在适配器中的itemView
         */
        View itemView;

        public MoreViewHolder(View itemView) {

            super(itemView);

            this.itemView = itemView;
        }
    }
}
