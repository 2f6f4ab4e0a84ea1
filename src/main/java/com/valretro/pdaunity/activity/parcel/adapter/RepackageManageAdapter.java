/*
 * Shows repackage records as rows with material number, waybill number, package time and a radio
 * button that mirrors each record's select flag. The click listener arrives with the list at
 * construction, and tapping a row's select area reports the bound position to it. The adapter
 * never changes the flag itself, so the radio button changes only when the record is updated and
 * the row is bound again.
 */
package com.valretro.pdaunity.activity.parcel.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.parcel.entity.RepackageRecord;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class RepackageManageAdapter extends RecyclerView.Adapter<RepackageManageAdapter.ViewHolder> {

    private List<RepackageRecord> mRepackageRecordList;
    private ViewClickListener mViewClickListener;

    public RepackageManageAdapter(List<RepackageRecord> recordList, ViewClickListener viewClickListener) {
        mRepackageRecordList = recordList;
        mViewClickListener = viewClickListener;
    }

    @NonNull
    @Override
    public RepackageManageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repackage_manage_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.setRecord(getItem(position));

        if (mViewClickListener != null) {
            // No handler is set when the listener is null; otherwise the position captured at bind
            // time is reported, which is the index the row had when it was last bound.
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewClickListener.onClickListener(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mRepackageRecordList != null) {
            return mRepackageRecordList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null when no list was supplied; setRecord handles that by leaving the row blank.
     */
    public RepackageRecord getItem(int position) {
        if (mRepackageRecordList != null) {
            return mRepackageRecordList.get(position);
        } else {
            return null;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView materialsTv;
        TextView waybillTv;
        TextView packageTimeTv;
        RadioButton checkRadioButton;
        LinearLayout selectLayout;

        public ViewHolder(View view) {
            super(view);
            materialsTv = (TextView) view.findViewById(R.id.item_repackage_manage_materials_tv);
            waybillTv = (TextView) view.findViewById(R.id.item_repackage_manage_waybill_tv);
            packageTimeTv = (TextView) view.findViewById(R.id.item_repackage_manage_time_tv);
            checkRadioButton = (RadioButton) view.findViewById(R.id.item_repackage_manage_select_bg);
            selectLayout = (LinearLayout) view.findViewById(R.id.item_repackage_manage_select_ll);
        }

        /**
         * Resets every view first so that a recycled row bound to a null record shows blanks and
         * an unchecked button instead of the previous record's values.
         */
        public void setRecord(RepackageRecord record) {
            materialsTv.setText("");
            waybillTv.setText("");
            packageTimeTv.setText("");
            checkRadioButton.setChecked(false);
            if (record == null) {
                return;
            }

            // TextUtils.isEmpty is true for null as well as an empty string, so a missing value is
            // shown as empty text.
            materialsTv.setText(TextUtils.isEmpty(record.getMaterialNo()) ? "" : record.getMaterialNo());
            waybillTv.setText(TextUtils.isEmpty(record.getWaybillNo()) ? "" : record.getWaybillNo());
            packageTimeTv.setText(TextUtils.isEmpty(record.getPackageTime()) ? "" : record.getPackageTime());
            checkRadioButton.setChecked(record.isSelect());
        }
    }
}
