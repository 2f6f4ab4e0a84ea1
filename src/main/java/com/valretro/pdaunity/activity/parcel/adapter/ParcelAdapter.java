/*
 * Renders collection trays as rows whose controls depend on each tray's state, and reports taps to
 * a MultitaskViewClickListener as a position plus an action code. onBindViewHolder first fills the
 * row through setItemData, which decides whether the select box and bind button are visible, and
 * only then wires listeners, because the row-tap listener is attached only when that select box
 * ended up visible. The listener is optional and set after construction; without it rows still
 * display but no taps are reported.
 */
package com.valretro.pdaunity.activity.parcel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.parcel.ParcelTrayModel;
import com.valretro.pdaunity.view.listener.MultitaskViewClickListener;

import java.util.List;

public class ParcelAdapter extends RecyclerView.Adapter<ParcelAdapter.ParcelViewHolder> {

    /**
     * onBindViewHolder indexes this list without a null check; that holds because getItemCount
     * returns 0 for a null list, so no bind happens.
     */
    private List<ParcelTrayModel> mTrayList;
    private MultitaskViewClickListener mViewClickListener;

    public ParcelAdapter(List<ParcelTrayModel> list) {
        mTrayList = list;
    }

    public void setItemViewClickListener(MultitaskViewClickListener listener) {
        mViewClickListener = listener;
    }

    @NonNull
    @Override
    public ParcelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_parcel_item, parent, false);
        ParcelViewHolder viewHolder = new ParcelViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ParcelViewHolder holder, int position) {
        // Must run before the visibility check below, which reads the checkbox visibility this
        // call sets.
        holder.setItemData(mTrayList.get(position));

        if (mViewClickListener != null) {
            // The bind button gets a listener even while hidden; code 2 marks a bind-button tap
            // and code 1 below marks a row tap, both sent with the position captured at bind time.
            holder.bindTrayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewClickListener.onClickListener(position, 2);
                }
            });

            // The checkbox is visible only for a non-null tray whose state is not FINISH, so
            // finished trays and empty rows get no row-tap handler.
            if (holder.stateSelectCBox.getVisibility() == View.VISIBLE) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewClickListener.onClickListener(position, 1);
                    }
                });
            } else {
                // 回收复用的条目不保留上一个位置的点击事件
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mTrayList != null) {
            return mTrayList.size();
        } else {
            return 0;
        }
    }

    class ParcelViewHolder extends RecyclerView.ViewHolder{

        TextView materialNoTv;
        CheckBox stateSelectCBox;
        TextView endOrgNameTv;
        TextView thermalLayerTv;
        TextView ticketCountTv;
        Button bindTrayBtn;
        Button printBtn;
        ConstraintLayout endOrgLayout;

        public ParcelViewHolder(View view) {
            super(view);
            materialNoTv = view.findViewById(R.id.activity_parcel_item_material_code_tv);
            stateSelectCBox = view.findViewById(R.id.activity_parcel_item_select_cb);
            endOrgNameTv = view.findViewById(R.id.activity_parcel_item_end_site_tv);
            thermalLayerTv = view.findViewById(R.id.activity_parcel_item_thermal_layer_tv);
            ticketCountTv = view.findViewById(R.id.activity_parcel_item_count_tv);
            bindTrayBtn = view.findViewById(R.id.activity_parcel_item_start_bind_tray_btn);
            printBtn = view.findViewById(R.id.activity_parcel_item_print_btn);
            endOrgLayout = view.findViewById(R.id.activity_parcel_item_end_site_layout);
        }

        /**
         * Fills one row from a tray. A null tray clears the text and hides both buttons and the
         * checkbox. Otherwise the print button is always hidden, and the bind button starts hidden
         * and is shown only for UNUSED or IN_USE, so TURING and any unlisted state keep it hidden.
         * Every state except FINISH shows the checkbox with the tray's select flag.
         */
        public void setItemData(ParcelTrayModel parcelTrayModel) {
            if (parcelTrayModel == null) {
                materialNoTv.setText("");
                endOrgNameTv.setText("");
                thermalLayerTv.setText("");
                printBtn.setVisibility(View.GONE);
                bindTrayBtn.setVisibility(View.GONE);
                stateSelectCBox.setVisibility(View.GONE);
            } else {
                materialNoTv.setText(parcelTrayModel.getTrayNo());
                thermalLayerTv.setText(parcelTrayModel.getTemperatureRangeName());
                printBtn.setVisibility(View.GONE);

                bindTrayBtn.setVisibility(View.GONE);
                int trayState = parcelTrayModel.getState();
                if (trayState == TrayStateEnum.FINISH.getValue()) {
                    //已完成 隐藏选择 和 绑定按钮
                    stateSelectCBox.setVisibility(View.GONE);
                    printBtn.setVisibility(View.GONE);
                    bindTrayBtn.setVisibility(View.GONE);
                } else if (trayState == TrayStateEnum.TURING.getValue()) {
                    //处理中 隐藏绑定按钮
                } else if (trayState == TrayStateEnum.UNUSED.getValue() || trayState == TrayStateEnum.IN_USE.getValue()) {
                    //未使用已使用 显示绑定按钮
                    bindTrayBtn.setVisibility(View.VISIBLE);
                    // The label tells IN_USE trays apart from UNUSED ones, so the same button
                    // resumes collecting on a used tray or starts it on an unused one.
                    if (trayState == TrayStateEnum.IN_USE.getValue()) {
                        bindTrayBtn.setText("继续集货");
                    } else {
                        bindTrayBtn.setText("开始集货");
                    }
                }
                //非已完成状态 显示选择框
                if (trayState != TrayStateEnum.FINISH.getValue()) {
                    stateSelectCBox.setVisibility(View.VISIBLE);
                    stateSelectCBox.setChecked(parcelTrayModel.isSelect());
                }

                // For UNUSED trays the whole end-site layout, count included, is hidden, so its
                // text is not refreshed here.
                if (trayState == TrayStateEnum.UNUSED.getValue()) {
                    //未使用 隐藏中转场和票数
                    endOrgLayout.setVisibility(View.GONE);
                } else {
                    endOrgLayout.setVisibility(View.VISIBLE);
                    endOrgNameTv.setText(parcelTrayModel.getEndOrgName());
                    int ticketCount = parcelTrayModel.getWaybillNoCount();
                    int packageCount = parcelTrayModel.getSubWaybillNoCount();
                    // Example: a tray with 3 waybills and 5 sub-waybills shows "3票/5件".
                    ticketCountTv.setText(String.format("%d票/%d件", ticketCount, packageCount));
                }

            }
        }
    }
}
