/*
 * Lists tray stock-taking plans, showing each plan's cycle, tray total, scanned count and
 * difference count, and forwards row taps to a ViewClickListener as the row's position. Rows whose
 * plan state differs from the finished value of TrayTakeStockEnum are drawn in blue, the rest stay
 * black. The adapter reads the list passed to its constructor directly. The ViewHolder is an inner
 * class, so it uses the adapter's context captured in onCreateViewHolder to resolve its colors.
 */
package com.valretro.pdaunity.activity.trayStock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.TrayTakeStockEnum;
import com.valretro.pdaunity.model.trayStock.TrayTakeStockPlanModel;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TrayTaskStockAdapter extends RecyclerView.Adapter<TrayTaskStockAdapter.ViewHolder> {
    private List<TrayTakeStockPlanModel> mTrayStockPlanList;
    private Context mContext;
    private ViewClickListener mItemClickListener;

    public TrayTaskStockAdapter(List<TrayTakeStockPlanModel> trayStockPlanList, ViewClickListener itemClickListener) {
        mTrayStockPlanList = trayStockPlanList;
        mItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be set before any setData call, since the holder reads this field for colors;
        // RecyclerView always creates a holder before binding it.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_stock_layout, parent, false);
        TrayTaskStockAdapter.ViewHolder holder = new TrayTaskStockAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TrayTakeStockPlanModel model = getItem(position);
        holder.setData(model);
        // The listener is replaced on every bind and hands back the position captured at that
        // bind, which the caller resolves against its own list; with a null listener a tap does
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mTrayStockPlanList != null) {
            return mTrayStockPlanList.size();
        }
        return 0;
    }

    public TrayTakeStockPlanModel getItem(int position) {
        if (mTrayStockPlanList != null) {
            return mTrayStockPlanList.get(position);
        }
        return null;
    }

    /**
     * 列表
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView planTaskTv; //计划任务
        TextView trayNumTv;   //托盘数量
        TextView scanTrayNumTv;   //已扫描托盘数量
        TextView diffTrayNumTv;   //差异托盘数量

        public ViewHolder(View itemView) {
            super(itemView);
            planTaskTv = itemView.findViewById(R.id.item_task_stock_layout_plan_tv);
            trayNumTv = itemView.findViewById(R.id.item_task_stock_layout_tray_num_tv);
            scanTrayNumTv = itemView.findViewById(R.id.item_task_stock_layout_scan_tray_num_tv);
            diffTrayNumTv = itemView.findViewById(R.id.item_task_stock_layout_diff_tray_num_tv);
        }

        public void setData(TrayTakeStockPlanModel data) {
            // Text and color are reset on each bind because holders are reused; without the black
            // reset a row that last showed an unfinished plan would stay blue for a finished one,
            // and a null plan would keep stale numbers.
            planTaskTv.setText("");
            trayNumTv.setText("");
            scanTrayNumTv.setText("");
            diffTrayNumTv.setText("");

            /** 默认设为黑色 */
            planTaskTv.setTextColor(mContext.getResources().getColor(R.color.color_black));
            trayNumTv.setTextColor(mContext.getResources().getColor(R.color.color_black));
            scanTrayNumTv.setTextColor(mContext.getResources().getColor(R.color.color_black));
            diffTrayNumTv.setTextColor(mContext.getResources().getColor(R.color.color_black));

            if (data != null) {
                //计划周期
                planTaskTv.setText(data.getCycle());
                //托盘数量
                trayNumTv.setText(String.valueOf(data.getTraySum()));
                //已扫描托盘数量
                scanTrayNumTv.setText(String.valueOf(data.getTrayScanSum()));
                //差异数
                diffTrayNumTv.setText(String.valueOf(data.getTrayDiffSum()));

                // Any state other than the finished value counts as unfinished, so states not
                // named in the enum are also shown in blue.
                if (data.getState() != TrayTakeStockEnum.FINISH_TAKE.getValue()) {
                    //未完成盘点，变成蓝色
                    planTaskTv.setTextColor(mContext.getResources().getColor(R.color.color_blue));
                    trayNumTv.setTextColor(mContext.getResources().getColor(R.color.color_blue));
                    scanTrayNumTv.setTextColor(mContext.getResources().getColor(R.color.color_blue));
                    diffTrayNumTv.setTextColor(mContext.getResources().getColor(R.color.color_blue));
                }
            }

        }
    }
}
