/*
 * Lists audit records page by page, with an optional trailing "load more" row. getItemCount adds
 * one position when fewer records are loaded than the total, and getItemViewType gives every
 * position past the end of the list type 1. onCreateViewHolder builds that load row, and both
 * binding it and tapping it call the ViewLoadListener to fetch more. Record rows show the waybill,
 * submitter and submitting organisation, plus a button labelled according to the current audit
 * status. Tapping that button reports the row's adapter position to the ViewClickListener. Callers
 * set the total and the status through setTotal and setAuditStatus before the list is refreshed.
 */
package com.valretro.pdaunity.activity.audit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.audit.AuditRecordModel;
import com.valretro.pdaunity.model.menu.AuditStatusEnum;
import com.valretro.pdaunity.view.listener.ViewClickListener;
import com.valretro.pdaunity.view.listener.ViewLoadListener;

import java.util.List;

/**
 * <p>
 * <b>审核记录列表适配器</b>
 * </p>
 */
public class AuditRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AuditRecordModel> mAuditRecordList;
    private ViewLoadListener mLoadListener;
    private ViewClickListener mViewClickListener;
    /**
     * Starts as AWAIT_AUDIT, so rows bound before setAuditStatus is called show the "审核" button.
     */
    private AuditStatusEnum mAuditStatus = AuditStatusEnum.AWAIT_AUDIT;//当前审核记录类型
    /**
     * Defaults to 0, so no load-more row appears until setTotal gives a value larger than the
     * loaded count.
     */
    private int total;//审核记录总数量

    public AuditRecordAdapter(List<AuditRecordModel> auditRecordList, ViewClickListener viewClickListener) {
        this.mAuditRecordList = auditRecordList;
        this.mViewClickListener = viewClickListener;
    }

    public void addLoadMoreListener(ViewLoadListener loadListener) {
        this.mLoadListener = loadListener;
    }

    /**
     * 设置当前审核记录类型
     */
    public void setAuditStatus(AuditStatusEnum auditStatus) {
        // Affects only rows bound after the call; rows already on screen keep their old button
        // label until they are rebound.
        this.mAuditStatus = auditStatus;
    }

    /**
     * 获取当前审核记录类型
     */
    public AuditStatusEnum getAuditStatus() {
        return mAuditStatus;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a record row and type 1 is the load-more row. For example, with 20 records
        // loaded and a total of 50, getItemCount returns 21, and position 20 gets type 1.
        if (position >= mAuditRecordList.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows at all, not even the load-more row, whatever the total is.
        if (mAuditRecordList == null || mAuditRecordList.isEmpty()) {
            return 0;
        }
        //列表已加载数小于总数，√展示加载更多
        if (mAuditRecordList.size() < total) {
            return mAuditRecordList.size() + 1;
        }
        return mAuditRecordList.size();
    }

    /**
     * Meant only for record positions; the load-more position equals the list size and would be
     * out of range for List.get.
     */
    public AuditRecordModel getItem(int position) {
        if (mAuditRecordList != null) {
            return mAuditRecordList.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_amendment_audit_item, parent, false);
            RecordViewHolder recordViewHolder = new RecordViewHolder(view);
            // The listener is attached once, when the holder is created, and reads
            // getAdapterPosition at click time. The reported index therefore follows the row if
            // items shift after it was bound.
            recordViewHolder.detailsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewClickListener.onClickListener(recordViewHolder.getAdapterPosition());
                }
            });
            return recordViewHolder;
        }
        // Any view type other than 0 gets the load-more layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
        LoadViewHolder loadViewHolder = new LoadViewHolder(view);
        loadViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The load listener is optional and is only present after addLoadMoreListener has
                // been called.
                if (mLoadListener != null) {
                    mLoadListener.loadMoreListener();
                }
            }
        });
        return loadViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RecordViewHolder){
            AuditRecordModel model = getItem(position);
            RecordViewHolder recordHolder  = (RecordViewHolder) holder;
            if (model == null) {
                recordHolder.waybillTv.setText("");
                recordHolder.submitterOrgTv.setText("");
                recordHolder.submitterTv.setText("");
                return;
            }
            recordHolder.waybillTv.setText(model.getWaybillNo());
            recordHolder.submitterTv.setText(model.getCreatedBy());
            recordHolder.submitterOrgTv.setText(model.getModifyOrgName());
            // The button is hidden first, so for any status other than the three checked below it
            // stays hidden, even in a holder recycled from a row that showed it.
            recordHolder.detailsBtn.setVisibility(View.GONE);
            //当前tab为待审核时，右侧显示“审核”，其他“详情”
            if (mAuditStatus == AuditStatusEnum.AWAIT_AUDIT) {
                recordHolder.detailsBtn.setText("审核");
                recordHolder.detailsBtn.setVisibility(View.VISIBLE);
            } else if (mAuditStatus == AuditStatusEnum.PASS_AUDIT ||
                    mAuditStatus == AuditStatusEnum.REJECT_AUDIT) {
                recordHolder.detailsBtn.setText("详情");
                recordHolder.detailsBtn.setVisibility(View.VISIBLE);
            }
        }else if(holder instanceof LoadViewHolder){
            // Binding the load-more row requests the next page on its own, so scrolling it into
            // view loads more without a tap. The request is made again each time the row is bound.
            if (mLoadListener != null) {
                mLoadListener.loadMoreListener();
            }
        }
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView waybillTv, submitterTv,submitterOrgTv;
        Button detailsBtn;
        public RecordViewHolder(View view) {
            super(view);
            waybillTv = view.findViewById(R.id.activity_amendment_audit_item_waybill_tv);
            submitterTv = view.findViewById(R.id.activity_amendment_audit_item_submitter_tv);
            submitterOrgTv = view.findViewById(R.id.activity_amendment_audit_item_Submitting_org_tv);
            detailsBtn = view.findViewById(R.id.activity_amendment_audit_item_right_btn);
        }
    }

    class LoadViewHolder extends RecyclerView.ViewHolder {
        public LoadViewHolder(View view) {
            super(view);
        }
    }

}
