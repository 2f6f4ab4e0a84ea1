/*
 * Shows one row per unload report entry: waybill number, piece count, collected pieces, unloaded
 * pieces and difference. Each value is copied as-is from the model, with nothing computed here.
 * The adapter keeps the LinkedList given to its constructor, which UnloadReportQueryActivity also
 * holds, so changes the activity makes appear only after the adapter is notified.
 */
package com.valretro.pdaunity.activity.unloadReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.UnloadReportModel;

import java.util.LinkedList;

public class UnloadReportAdapter extends RecyclerView.Adapter<UnloadReportAdapter.ViewHolder> {

    private LinkedList<UnloadReportModel> mWaybillList;
    private Context mContext;


    public UnloadReportAdapter(LinkedList<UnloadReportModel> mWaybillList) {
        this.mWaybillList = mWaybillList;
    }

    @Override
    public UnloadReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_real_unload_scan_waybill_item, parent, false);
        UnloadReportAdapter.ViewHolder holder = new UnloadReportAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final UnloadReportAdapter.ViewHolder holder, final int position) {
        final UnloadReportModel model = getItem(position);
        // A null element skips setWidgetValue, which would throw on it; the reused row's views
        // keep whatever they showed before.
        if (model == null) {
            return;
        }
        holder.setWidgetValue(model);
    }

    @Override
    public int getItemCount() {
        if (mWaybillList != null) {
            return mWaybillList.size();
        }
        return 0;
    }

    /**
     * A null list gives null here, but getItemCount then returns 0, so binding never asks for an
     * item.
     */
    public UnloadReportModel getItem(int position) {
        if (mWaybillList != null) {
            return mWaybillList.get(position);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView wayBillNoTv; //运单号
        TextView pieceTv; //件数
        TextView deliverPieceTv; //集货件数
        TextView diffPieceTv; //差异件数
        TextView unloadTv; //卸货件数


        public ViewHolder(View itemView) {
            super(itemView);
            wayBillNoTv = itemView.findViewById(R.id.activity_unload_report_item_waybill_no_tv);
            pieceTv = itemView.findViewById(R.id.activity_unload_report_item_piece_tv);
            deliverPieceTv = itemView.findViewById(R.id.activity_unload_report_item_deliver_piece_tv);
            diffPieceTv=itemView.findViewById(R.id.activity_unload_report_item_difference_piece_tv);
            unloadTv=itemView.findViewById(R.id.activity_unload_report_item_scan_upload_tv);

        }

        public void setWidgetValue(UnloadReportModel waybillModel) {

            //运单号
            wayBillNoTv.setText(waybillModel.getWaybillNo());
            //件数
            pieceTv.setText(String.valueOf(waybillModel.getPiece()));

            //集货件数
            deliverPieceTv.setText(String.valueOf(waybillModel.getDeliverPiece()));

            //卸货件数
            unloadTv.setText(String.valueOf(waybillModel.getUploadSanPiece()));

            //差异
            diffPieceTv.setText(String.valueOf(waybillModel.getDiffPiece()));


        }

    }
}
