/*
 * Lists tray numbers, one text row each. When a listener has been set, a tap reports the row's
 * position to it. A null or empty tray number shows as a blank row.
 */
package com.valretro.pdaunity.activity.tray.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TrayMergeScanTrayNoAdapter extends RecyclerView.Adapter<TrayMergeScanTrayNoAdapter.MergeTrayNoViewHolder> {

    private List<String> mTrayNoList;
    /**
     * Optional, and only attached to rows bound while it is set.
     */
    private ViewClickListener mItemViewClickListener;

    public TrayMergeScanTrayNoAdapter(List<String> trayNoList) {
        mTrayNoList = trayNoList;
    }

    public void setItemViewClickListener(ViewClickListener listener){
        mItemViewClickListener = listener;
    }

    @Override
    public MergeTrayNoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_merge_scan_source_item, parent, false);
        return new MergeTrayNoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MergeTrayNoViewHolder holder, int position) {
        // Reads the list directly; this is reached only when getItemCount is above zero, so the
        // list is not null here.
        holder.setItemData(mTrayNoList.get(position));
        // Rows bound before setItemViewClickListener was called get no handler until they are
        // bound again.
        if(mItemViewClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bind-time position, and the listener maps it back to a tray
                    // number.
                    mItemViewClickListener.onClickListener(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mTrayNoList != null){
            return mTrayNoList.size();
        }
        return 0;
    }

    class MergeTrayNoViewHolder extends RecyclerView.ViewHolder{

        TextView mTrayNoTv;

        public MergeTrayNoViewHolder(View itemView) {
            super(itemView);
            mTrayNoTv = itemView.findViewById(R.id.activity_tray_merge_scan_source_item_tv);
        }

        public void setItemData(String trayNo){
            // Clearing first means a recycled row whose new tray number is null or empty shows
            // blank instead of the old text.
            mTrayNoTv.setText("");
            if (!TextUtils.isEmpty(trayNo)){
                mTrayNoTv.setText(trayNo);
            }
        }
    }
}
