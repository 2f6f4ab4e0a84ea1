/*
 * Shows the waybills of an unload scan, one row each with waybill number, pieces, sent-scan
 * pieces, next organisation name, scan count and piece difference, plus a tag icon. The row
 * background marks scan status, and its colours are resolved through the Context saved when the
 * first holder is created. The LinkedList is kept by reference, so additions made by the owning
 * screen appear after it notifies the adapter.
 */
package com.valretro.pdaunity.activity.stowage.unload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.utils.common.RegexTool;

import java.util.LinkedList;

/**
 * @Description: 实际卸车扫描可卸货运单界面列表适配器
 */
public class RealUnloadScanAdapter extends RecyclerView.Adapter<RealUnloadScanAdapter.ViewHolder> {
    private LinkedList<WaybillModel> mWaybillList;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder; RecyclerView creates a holder before
     * binding it, so the field is set before any colour lookup.
     */
    private Context mContext;

    public RealUnloadScanAdapter(LinkedList<WaybillModel> waybillList) {
        mWaybillList = waybillList;
    }

    @Override
    public RealUnloadScanAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        mContext = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_real_unload_scan_waybill_item, viewGroup, false);

        return new RealUnloadScanAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RealUnloadScanAdapter.ViewHolder holder, final int position) {
        final WaybillModel info = getItem(position);
        if(info == null){
            return;
        }

        // Texts and the icon are set before the background, so an early return on a null item
        // leaves both the old texts and the old colour in place.
        holder.setWidgetValue(info);
        // Checked in order, first match wins: scanCount 0 gives white even when other values are
        // odd; scanCount 3 with sendScanPiece 0 gives yellow; scanCount 3, sendScanPiece 3,
        // diffPiece -1 also gives yellow, because the negative difference is tested before the
        // counts are compared.
        if (info.getScanCount() == 0) {
            //未扫描的运单背景变成 白色
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        } else if(info.getSendScanPiece() == 0 || info.getDiffPiece() < 0){
            //新运单背景变成 黄色
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow));
        }else {
            // Reached only with scanCount above zero, sendScanPiece non-zero and diffPiece at
            // least 0; for example 3 and 3 gives light green, 2 and 3 gives red.
            if (info.getScanCount() == info.getSendScanPiece()) {
                //相等背景变成 浅绿色
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
            } else {
                //不相等背景变成 红色
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null != mWaybillList) {
            return mWaybillList.size();
        }

        return 0;
    }

    public WaybillModel getItem(int position) {
        if (null != mWaybillList) {
            // Throws for an index outside the list; LinkedList.get walks the nodes, so cost grows
            // with the position.
            return mWaybillList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView wayBillNoTv;
        TextView pieceTv;
        TextView deliverPieceTv;
        TextView stationTv;
        TextView diffPieceTv;
        TextView scanTv;
        ImageView tagIV;

        public ViewHolder(View itemView) {
            super(itemView);
            wayBillNoTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_waybill_no_tv);
            pieceTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_piece_tv);
            deliverPieceTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_deliver_piece_tv);
            stationTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_station_tv);
            diffPieceTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_difference_piece_tv);
            scanTv = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_scan_upload_tv);
            tagIV = itemView.findViewById(R.id.activity_real_unload_scan_waybill_item_tag_iv);
        }

        /**
         * Numeric fields go through String.valueOf so TextView.setText gets text and not an int,
         * which it would treat as a resource id.
         */
        public void setWidgetValue(WaybillModel info) {
            wayBillNoTv.setText(info.getWaybillNo());
            pieceTv.setText(String.valueOf(info.getPiece()));
            deliverPieceTv.setText(String.valueOf(info.getSendScanPiece()));
            stationTv.setText(info.getNextOrgName());
            scanTv.setText(String.valueOf(info.getScanCount()));
            diffPieceTv.setText(String.valueOf(info.getDiffPiece()));
            // The icon shows when either the tag or the product type code passes its RegexTool
            // check; the explicit GONE branch stops a recycled row from keeping an icon from an
            // earlier waybill.
            if (RegexTool.isTagLabel(info.getTag())
                    || RegexTool.isMarkLabel(info.getProductTypeCode())) {
                tagIV.setVisibility(View.VISIBLE);
            } else {
                tagIV.setVisibility(View.GONE);
            }
        }
    }
}
