/*
 * Lists destination sites with their code and name, and highlights each site whose checked flag is
 * set. Taps are passed on as row positions to a ViewClickListener. The adapter keeps the caller's
 * list rather than a copy, so the highlight follows whatever checked flags the sites carry when a
 * row is bound. The view holder is an inner class so that it can reach the adapter's context to
 * load its backgrounds.
 */
package com.valretro.pdaunity.activity.tray.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class DialogChangeDestStationAdapter extends RecyclerView.Adapter<DialogChangeDestStationAdapter.DestStationViewHolder> {

    /**
     * Kept by reference from the caller, and may be null.
     */
    private List<PdaSite> pdaSiteList;
    private Context mContext;
    /**
     * May be null; taps then do nothing.
     */
    private ViewClickListener viewClickListener;

    public DialogChangeDestStationAdapter(Context context, List<PdaSite> pdaSiteList, ViewClickListener viewClickListener) {
        this.pdaSiteList = pdaSiteList;
        this.mContext = context;
        this.viewClickListener = viewClickListener;
    }

    @Override
    public DestStationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_destination_station_item, parent, false);
        return new DestStationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DestStationViewHolder holder, int position) {
        // The position is captured when the row is bound, and the click handler uses that value
        // later.
        holder.setItemData(pdaSiteList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClickListener != null){
                    // Only the index is reported, so the listener must look the site up in its own
                    // copy of the same list.
                    viewClickListener.onClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows rather than throwing.
        if (pdaSiteList != null){
            return pdaSiteList.size();
        }
        return 0;
    }

    /**
     * Not static, because setItemData reads the outer adapter's mContext to load its drawables.
     */
    class DestStationViewHolder extends RecyclerView.ViewHolder {

        TextView destStationCodeTv;
        TextView destStationNameTv;

        public DestStationViewHolder(View itemView) {
            super(itemView);
            destStationCodeTv = itemView.findViewById(R.id.activity_tray_waybill_scan_item_station_code_tv);
            destStationNameTv = itemView.findViewById(R.id.activity_tray_waybill_scan_item_station_name_tv);
        }

        public void setItemData(PdaSite pdaSite){
            // Both texts and the background are reset first, because holders are recycled; a null
            // site therefore shows as an empty white row.
            destStationNameTv.setText("");
            destStationCodeTv.setText("");
            itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_style_white));
            if (pdaSite != null){
                destStationCodeTv.setText(pdaSite.getOrgCode());
                destStationNameTv.setText(pdaSite.getOrgName());
                // Only a checked site replaces the white background with the selected one.
                if (pdaSite.isChecked()){
                    itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_solid_select));
                }
            }
        }
    }
}
