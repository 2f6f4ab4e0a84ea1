/*
 * Shows a list of seal-check records in a RecyclerView, one row per record, with its seal number
 * and the name of its check result. The caller supplies the list and one click listener. Each row
 * sends taps on the result text or on the delete icon to that listener, together with the tapped
 * view, so the caller can tell the two actions apart. Handlers are attached only while a row is
 * bound, so the listener must be set before rows are bound.
 */
package com.valretro.pdaunity.activity.stowage.seal.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.center.SealCheckModel;

import java.util.List;

public class SealCheckUnloadAdatper extends RecyclerView.Adapter<SealCheckUnloadAdatper.ViewHolder> {


    /**
     * Holds the caller's list reference; a null list makes the adapter report zero rows.
     */
    private List<SealCheckModel> mSealList = null;

    private OnItemClickListener mItemClickListener;
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public SealCheckUnloadAdatper(List<SealCheckModel> sealList) {
        mSealList = sealList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_seal_check_unload_item, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        SealCheckModel item = getItem(position);
        // getItem gives null only when the list itself is null, and the row is then left as it is.
        if (null==item) {return;}
        holder.sealText.setText(item.getSealNo());
        holder.checkReasonText.setText(item.getResultEnum().getName());

        // With no listener, no handlers are attached, and rows bound before setItemClickListener
        // stay unclickable until they are bound again.
        if (null != mItemClickListener) {
            holder.checkReasonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than bind time, so after inserts
                    // or removals the listener gets the row's current index. NO_POSITION, seen
                    // while a row is being removed or not yet laid out, drops the tap.
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        mItemClickListener.onClick(current, holder.checkReasonText);
                    }
                }
            });
            holder.deleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        mItemClickListener.onClick(current, holder.deleteIV);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (null!=mSealList) {
            return mSealList.size();
        }
        return 0;
    }

    /**
     * Returns null only for a null list; an index outside the list throws from List.get.
     */
    public SealCheckModel getItem(int position) {
        if (null!=mSealList) {
            return mSealList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView sealText;
        TextView checkReasonText;
        ImageView deleteIV;

        public ViewHolder(View itemView) {
            super(itemView);
            sealText = itemView.findViewById(R.id.activity_seal_check_unload_item_seal_no_tv);
            checkReasonText = itemView.findViewById(R.id.activity_seal_check_unload_item_check_reason_tv);
            deleteIV = itemView.findViewById(R.id.activity_seal_check_unload_item_delete_iv);
        }
    }
}
