/*
 * Lists the waybill changes on a tray. Each row shows a number and an operate-type name, and is
 * tinted red for DEL entries and light green for ADD entries. The context used to load the colours
 * is taken from the parent in onCreateViewHolder, which runs before any bind on the holder it
 * creates. Each holder stores its layout's original background so that rebinding can undo an
 * earlier tint.
 */
package com.valretro.pdaunity.activity.tray.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.PacketWaybillOperateType;
import com.valretro.pdaunity.model.tray.TrayManageWaybillModel;

import java.util.List;

public class TrayWaybillManageAdapter extends RecyclerView.Adapter<TrayWaybillManageAdapter.ViewHolder> {

    private List<TrayManageWaybillModel> mTrayWaybillList;
    /**
     * Set in onCreateViewHolder and read by holders when tinting, so it is available before any
     * row is bound.
     */
    private Context mContext;

    public TrayWaybillManageAdapter(List<TrayManageWaybillModel> trayWaybillList) {
        mTrayWaybillList = trayWaybillList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tray_waybill_manage_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mTrayWaybillList != null){
            return mTrayWaybillList.size();
        }
        return 0;
    }

    public TrayManageWaybillModel getItem(int position){
        if (mTrayWaybillList != null){
            return mTrayWaybillList.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mWaybillNoTv;
        TextView mTypeTv;
        Drawable mDefaultBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            // Captured in the constructor, before any tint is applied, so it is the layout's own
            // background.
            mDefaultBackground = itemView.getBackground();
            mWaybillNoTv = itemView.findViewById(R.id.activity_tray_waybill_manage_item_waybill_no_tv);
            mTypeTv = itemView.findViewById(R.id.activity_tray_waybill_manage_item_type_tv);
        }

        public void setItemData(TrayManageWaybillModel model){

            mWaybillNoTv.setText("");
            mTypeTv.setText("");
            // Restoring the stored background first keeps a recycled row tinted for a DEL entry
            // from staying red when it shows another type.
            itemView.setBackground(mDefaultBackground);

            if (model != null){

                String packageTaskNo = model.getPackageTaskNo();
                // A non-empty package task number takes the place of the hewb number; for example,
                // with an empty package number the hewb number is shown.
                if (TextUtils.isEmpty(packageTaskNo)) {
                    mWaybillNoTv.setText(model.getHewbNo());
                } else {
                    mWaybillNoTv.setText(packageTaskNo);
                }

                // The label comes from the model's type name, while the tint below is chosen by
                // comparing its raw operate type with the enum names.
                mTypeTv.setText(model.getOperateTypeName());
                // The enum name is the receiver of equals, so a null operate type matches neither
                // branch. Types other than DEL and ADD keep the default background.
                if (PacketWaybillOperateType.DEL.getName().equals(model.getOperateType())){
                    // A new ColorDrawable is built on each bind, with the colour resolved through
                    // the captured context.
                    itemView.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.color_red)));
                }else if (PacketWaybillOperateType.ADD.getName().equals(model.getOperateType())){
                    itemView.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.color_light_green)));
                }
            }
        }
    }
}
