/*
 * Renders stock-taking records as checkable rows that show the sub waybill number, stock piece
 * count and temperature range. Selection is kept on the model objects in the caller's list rather
 * than in the views, so the caller can find selected records by reading that same list. Each
 * checkbox click flips the record's flag and redraws the whole list, so every row re-reads its
 * state from its model.
 */
package com.valretro.pdaunity.activity.stock.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.stock.StockTakingModel;

import java.util.List;

/**
 * 类描述：库存盘点列表适配器
 */
public class StockTakingAdapter extends RecyclerView.Adapter<StockTakingAdapter.ViewHolder> {

    private List<StockTakingModel> mStockTakingList = null;

    public StockTakingAdapter(List<StockTakingModel> stockTakingList) {
        this.mStockTakingList = stockTakingList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_stock_taking_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StockTakingModel item = getItem(position);
        if (item != null) {
            //子母单号
            String subWaybillNo = item.getSubWaybillNo();
            // The number must be non-null, because it is tested with startsWith below.
            holder.subWaybillTv.setText(subWaybillNo);
            //库存件数
            holder.pieceTv.setText(String.valueOf(item.getStockPiece()));
            //温层
            holder.thermosphereTv.setText(item.getTemperatureRangeName());
            /*HD开头的单号或退货产品类型不显示温层*/
            if (subWaybillNo.startsWith("HD") || ProductType.PRODUCT_TYPE_RETURN.getCode().equals(item.getProductTypeCode())) {
                // The range name is set first and then cleared here. For example, "HD1001", or any
                // record whose product type code equals the return type's code, shows an empty
                // temperature cell even when a range name exists.
                holder.thermosphereTv.setText("");
            }
            // The tick is set from the model on every bind because recycled rows would otherwise
            // keep another record's state.
            holder.checkBox.setChecked(item.isSelect());

            //切换选中状态
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this bind's item, and each rebind replaces the
                    // listener, so a reused checkbox always toggles the record it currently shows.
                    item.setSelect(!item.isSelect());
                    //刷新
                    notifyDataSetChanged();

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mStockTakingList != null) {
            return mStockTakingList.size();
        }
        return 0;
    }

    /**
     * Returns null only when no list was given; an out-of-range position throws from List.get.
     */
    public StockTakingModel getItem(int position) {
        if (mStockTakingList != null) {
            return mStockTakingList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView thermosphereTv;
        TextView pieceTv;
        TextView subWaybillTv;

        /**
         * All four views are found once when the row is inflated and reused on every later bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.activity_stock_taking_item_check);
            thermosphereTv = itemView.findViewById(R.id.activity_stock_taking_item_thermosphere_tv);
            pieceTv = itemView.findViewById(R.id.activity_stock_taking_item_piece_tv);
            subWaybillTv = itemView.findViewById(R.id.activity_stock_taking_item_sub_waybill_tv);
        }
    }
}
