/*
 * Lists scanned seal barcode strings in a RecyclerView, one row per barcode. The caller owns the
 * list and hands it in at construction. Taps anywhere on a row go to the optional listener,
 * together with the row view. Handlers are attached during binding, so the listener has to be set
 * before rows are bound to take effect.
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

import java.util.List;

public class SealSendLoadScanRecyclerAdapter extends RecyclerView.Adapter<SealSendLoadScanRecyclerAdapter.ViewHolder> {


    /**
     * Null stands for no barcodes, and getItemCount then reports zero.
     */
    private List<String> mSealBarCodeList = null;
    public SealSendLoadScanRecyclerAdapter(List<String> sealBarCodeList) {
        mSealBarCodeList = sealBarCodeList;
    }

    private OnItemClickListener mItemClickListener;
    /**
     * 设置子项点击事件
     */
    public  void setItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_seal_load_scan_item, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,@SuppressLint("RecyclerView") final int position) {
        String barCode = getItem(position);
        // A null barcode leaves the text view unchanged, so it keeps whatever the recycled row
        // showed before.
        if (null != barCode) {
            holder.titleText.setText(barCode);
        }

        // The listener receives the position this row was bound with, not one looked up at click
        // time.
        if (null!=mItemClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //将position和view传递给点击事件方法
                    mItemClickListener.onClick(position, holder.itemView);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (null!=mSealBarCodeList) {
            return mSealBarCodeList.size();
        }
        return 0;
    }

    /**
     * Returns null only when the list is null; an out-of-range index throws from List.get.
     */
    public String getItem(int position) {
        if (null!=mSealBarCodeList) {
            return mSealBarCodeList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView deleteIV;

        /**
         * Looks up the row's text view and icon once, so later binds do not search the view tree
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.activity_seal_send_load_item_title_tv);
            deleteIV = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_delete_iv);
        }
    }
}
