/*
 * Shows a list of field amendments in a RecyclerView, one row per changed field with its name, old
 * value and new value. Each ViewHolder looks up its three TextViews once when the row layout is
 * inflated. onBindViewHolder then fetches the entry for a position through getItem and writes its
 * three strings into those views. A null list yields zero rows.
 */
package com.valretro.pdaunity.activity.audit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.audit.AmendmentAuditUpdateDetails;

import java.util.List;

/**
 * <p>
 * <b>修正信息审核列表适配器</b>
 * </p>
 */
public class AmendmentAuditModifyAdapter extends RecyclerView.Adapter<AmendmentAuditModifyAdapter.ViewHolder> {

    /**
     * Kept as the reference passed to the constructor, so later edits to that list show on screen
     * only once the RecyclerView is told to rebind.
     */
    private List<AmendmentAuditUpdateDetails> mDetailsList;

    public AmendmentAuditModifyAdapter(List<AmendmentAuditUpdateDetails> DetailsList) {
        this.mDetailsList = DetailsList;
    }

    @Override
    public AmendmentAuditModifyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with attachToRoot set to false because the RecyclerView attaches
        // the row itself; passing the parent still lets the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_amendment_audit_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AmendmentAuditUpdateDetails details = getItem(position);
        // A null entry clears all three fields so that a recycled holder does not keep the text of
        // the row it showed before.
        if (details == null) {
            holder.nameTv.setText("");
            holder.beforeTv.setText("");
            holder.afterTv.setText("");
            return;
        }
        holder.nameTv.setText(details.getUpdateColumnName());
        holder.beforeTv.setText(details.getBeforeValue());
        holder.afterTv.setText(details.getAfterValue());
    }

    @Override
    public int getItemCount() {
        if (mDetailsList != null) {
            return mDetailsList.size();
        }
        return 0;
    }

    /**
     * Returns null only when the list itself is null; a position outside the list still throws
     * from List.get.
     */
    public AmendmentAuditUpdateDetails getItem(int position) {
        if (mDetailsList != null) {
            return mDetailsList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, beforeTv, afterTv;

        public ViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.activity_amendment_audit_details_item_name_tv);
            beforeTv = view.findViewById(R.id.activity_amendment_audit_details_item_before_tv);
            afterTv = view.findViewById(R.id.activity_amendment_audit_details_item_after_tv);
        }

    }

}
