/*
 * Shows stock-taking records as a scrolling list in which each row displays only the record's sub
 * waybill number. The adapter keeps the reference to the list it was given. A null list is shown
 * as an empty list.
 */
package com.valretro.pdaunity.activity.stock.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.stock.StockTakingModel;

import java.util.List;

/**
 * 类描述：扫描适配器
 */
public class RepealStockTakingAdapter extends RecyclerView.Adapter<RepealStockTakingAdapter.ViewHolder> {

    /**
     * This is the caller's own list object, so rows reflect its current contents each time they
     * are bound.
     */
    private List<StockTakingModel> mShowStockTakingList = null;

    public RepealStockTakingAdapter(List<StockTakingModel> showStockTakingList) {
        this.mShowStockTakingList = showStockTakingList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_stock_taking_repeal_scan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StockTakingModel model = getItem(position);
        // Clearing first keeps a recycled row from showing the previous record's number when the
        // model at this position is null.
        holder.showTv.setText("");
        if (model != null) {
            String subWaybillNo = model.getSubWaybillNo();
            holder.showTv.setText(subWaybillNo);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mShowStockTakingList != null) {
            return mShowStockTakingList.size();
        }
        return 0;
    }

    /**
     * Returns null only when no list was given; an out-of-range position still throws from
     * List.get.
     */
    public StockTakingModel getItem(int position) {
        if (mShowStockTakingList != null) {
            return mShowStockTakingList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView showTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per inflated row, so binding does not search the
            // view tree again.
            showTv = itemView.findViewById(R.id.activity_stock_taking_repeal_scan_item_title_tv);
        }
    }
}
