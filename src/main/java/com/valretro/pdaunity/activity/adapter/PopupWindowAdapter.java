/*
 * Shows a list of PopupWindowItem values as single-line text rows in a RecyclerView and reports
 * row taps by position. The constructor keeps the caller's list, and getItemCount and getItem both
 * treat a null list as empty. onBindViewHolder fetches each item through getItem, writes its value
 * into the row's title view and attaches the tap handler. setClickListener must be called before
 * rows are bound, because binding is the only place the listener is read.
 */
package com.valretro.pdaunity.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.base.PopupWindowItem;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

/**
 * RecyclerView 适配器
 *
 */
public class PopupWindowAdapter extends RecyclerView.Adapter<PopupWindowAdapter.ViewHolder> {

    /**
     * Held by reference as passed in; a null list makes the adapter report zero rows.
     */
    private List<PopupWindowItem> popupWindowItemList;
    /**
     * Rows bound while this is null get no tap handler.
     */
    private ViewClickListener clickListener;



    public PopupWindowAdapter(List<PopupWindowItem> mPopWindowItemList){
        this.popupWindowItemList = mPopWindowItemList;
    }

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_window_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        PopupWindowItem popupWindowItem = getItem(position);
        if(popupWindowItem != null){
            String value = popupWindowItem.getValue();
            holder.titleTv.setText(value);

        }else{
            // Clearing the text keeps a reused holder from showing the previous row's value.
            holder.titleTv.setText("");
        }
        if(clickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, e.g. tapping the third row
                    // passes 2.
                    clickListener.onClickListener(position);
                }
            });
        }
    }




    @Override
    public int getItemCount() {
        return popupWindowItemList==null?0: popupWindowItemList.size();
    }

    /**
     * Returns null only when the list is null; otherwise position must lie within 0 to size minus
     * one, as List.get requires.
     */
    public PopupWindowItem getItem(int position) {
        if(popupWindowItemList!=null)
            return popupWindowItemList.get(position);
        else{
            return null;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.popup_window_layout_list_view_title);
        }

    }
}
