/*
 * Renders a list of waybill models as rows of a loading scan list, one inflated item layout per
 * entry. Each row shows the number, piece count, product, next station, stock and scan count, and
 * its background color reflects scan progress. The adapter keeps the list reference it is given,
 * so later edits the caller makes to that list appear only after the caller notifies the adapter.
 * The context captured when views are created is reused during binding to resolve colors.
 */
package com.valretro.pdaunity.activity.stowage.load;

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
 * Loading和Loading预览的适配器
 */
public class RealLoadScanAdapter extends RecyclerView.Adapter<RealLoadScanAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; a null list is treated as empty by getItemCount and getItem.
     */
    private LinkedList<WaybillModel> mWaybillList;//绑定数据
    private Context mContext;

    public RealLoadScanAdapter(LinkedList<WaybillModel> mWaybillList) {
        this.mWaybillList = mWaybillList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载布局
        mContext = parent.getContext();
        // mContext is taken from the parent before any bind, and RecyclerView always creates a
        // holder before binding it, so onBindViewHolder can use it for colors.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_real_load_scan_waybill_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //绑定数据到布局
        final WaybillModel waybillModel = getItem(position);
        // A null item returns before any widget is touched, so a recycled row keeps the texts and
        // color it showed before.
        if (waybillModel == null) {
            return;
        }
        holder.setWidgetValue(waybillModel);
        // There are three cases: no scans gives white, scans with a positive stock-scan difference
        // give red, and scans with a difference of zero or less give light green. For example,
        // scan count 3 with difference 2 is red, and scan count 3 with difference 0 is green.
        if (waybillModel.getScanCount()>0) {

            if (waybillModel.getStockScanCountDiffPiece()>0){
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
            }else {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
            }
        }else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        }

    }

    @Override
    public int getItemCount() {
        return mWaybillList != null ? mWaybillList.size() : 0;
    }

    /**
     * Returns null only when the list itself is null. A position outside the list makes
     * LinkedList.get throw IndexOutOfBoundsException, and each lookup walks the nodes, so its cost
     * grows with the position.
     */
    public WaybillModel getItem(int position) {
        WaybillModel bill=null;
        if (mWaybillList != null){
            bill=mWaybillList.get(position);
        }
        return  bill;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView wayBillNoTv;
        TextView pieceTv;
        TextView productTv;
        TextView stationTv;
        TextView stockTv;
        TextView scanTv;
        ImageView tagIV;

        public ViewHolder(View view) {
            super(view);
            wayBillNoTv = (TextView) view.findViewById(R.id.activity_real_load_scan_waybill_item_waybill_no_tv); //单号标签
            pieceTv = (TextView) view.findViewById(R.id.activity_real_load_scan_waybill_item_piece_tv); //件数标签
            productTv = (TextView) view.findViewById(R.id.activity_real_load_scan_waybill_item_product_type_tv); //产品标签
            stationTv = (TextView) view.findViewById(R.id.activity_real_load_scan_waybill_item_station_tv); //到站标签
            stockTv = (TextView) view.findViewById(R.id.activity_real_load_scan_waybill_item_stock_tv); //库存标签
            scanTv = (TextView) view.findViewById(R.id.activity_real_load_scan_waybill_item_scan_upload_tv);
            tagIV = (ImageView) view.findViewById(R.id.activity_real_load_scan_waybill_item_tag_iv);
        }

        /**
         * 绑定数据到布局
         *
         * @param waybillModel 运单数据
         */
        public void setWidgetValue(WaybillModel waybillModel) {
            wayBillNoTv.setText(waybillModel.getWaybillNo()); //运单号
            pieceTv.setText(String.valueOf(waybillModel.getPiece())); //件数
            productTv.setText(waybillModel.getProductTypeName()); //产品类型
            stationTv.setText(waybillModel.getNextOrgName()); //目的站

            stockTv.setText(String.valueOf(waybillModel.getStockPiece())); //库存
            scanTv.setText(String.valueOf(waybillModel.getScanCount())); //当前扫描件数

            // The icon is hidden first on every bind because holders are reused; without this
            // reset a row could keep the icon from an earlier waybill. It becomes visible when
            // either the tag or the product type code passes its RegexTool check.
            tagIV.setVisibility(View.GONE);
            if (RegexTool.isTagLabel(waybillModel.getTag()) || RegexTool.isMarkLabel(waybillModel.getProductTypeCode())) { //直标、次日装运标
                tagIV.setVisibility(View.VISIBLE);
            }
        }
    }
}
