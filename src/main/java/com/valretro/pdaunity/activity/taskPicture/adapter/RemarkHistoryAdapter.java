/*
 * Lists remark entries by name in a RecyclerView, with an optional delete icon on each row and two
 * click callbacks that report the row position. Callers set the listeners and the delete-icon flag
 * through setters. onBindViewHolder reads all three each time a row is bound, so a change reaches
 * rows already on screen only after they are bound again, for example after notifyDataSetChanged.
 */
package com.valretro.pdaunity.activity.taskPicture.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.base.RemarkItemModel;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class RemarkHistoryAdapter extends RecyclerView.Adapter<RemarkHistoryAdapter.ViewHolder> {
    private List<RemarkItemModel> remarkItemModelList;
    /**
     * Called with the row position when the whole row is tapped. It is attached in
     * onBindViewHolder only if it is non-null at that moment.
     */
    private ViewClickListener viewClickListener = null;
    /**
     * Called with the row position when the row's delete icon is tapped, under the same non-null
     * check at bind time.
     */
    private ViewClickListener deleteViewClickListener = null;
    /**
     * Passed to each ViewHolder.setItemData: true shows the delete icon, and false hides it with
     * GONE so it takes no space.
     */
    private boolean isDel = false;


    public RemarkHistoryAdapter(List<RemarkItemModel> remarkItemModelList) {
        this.remarkItemModelList = remarkItemModelList;
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void setDelViewClickListener(ViewClickListener deleteViewClickListener) {
        this.deleteViewClickListener = deleteViewClickListener;
    }

    public void setShowDel(boolean del) {
        isDel = del;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_task_pic_remark_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        RemarkItemModel model = getItem(position);
        if (null != model) {
            holder.setItemData(model, isDel);
        }

        if (null != viewClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onClickListener(position);
                }
            });
        }

        if(null != deleteViewClickListener) {
            holder.delImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteViewClickListener.onClickListener(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (remarkItemModelList != null) {
            return remarkItemModelList.size();
        }
        return 0;
    }

    public RemarkItemModel getItem(int position) {
        if (remarkItemModelList != null) {
            return remarkItemModelList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView valueTv;
        ImageView delImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            valueTv = itemView.findViewById(R.id.activity_task_pic_remark_item_value_tv);
            delImageView = itemView.findViewById(R.id.activity_task_pic_remark_item_value_del_iv);
        }

        /**
         * The caller must pass a non-null model, and its getName value goes straight into the
         * TextView.
         */
        public void setItemData(RemarkItemModel model, boolean isDel) {
            valueTv.setText(model.getName());

            if (isDel) {
                delImageView.setVisibility(View.VISIBLE);
            }else{
                delImageView.setVisibility(View.GONE);
            }

        }
    }
}
