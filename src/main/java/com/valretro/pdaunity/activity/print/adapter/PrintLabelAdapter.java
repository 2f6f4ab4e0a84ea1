/*
 * Shows a list of PrintLabelItemModel entries as RecyclerView rows, each with a title and a
 * checkbox. The adapter keeps the caller's own list, and a checkbox click writes the new state
 * straight into that row's model. The caller therefore reads the selections back from its list
 * rather than from the adapter.
 */
package com.valretro.pdaunity.activity.print.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.PrintLabelItemModel;

import java.util.List;

public class PrintLabelAdapter extends RecyclerView.Adapter<PrintLabelAdapter.ViewHolder> {

    /**
     * 列表的数据源
     */
    private List<PrintLabelItemModel> mPrintLabelItemList = null;

    /**
     * 仅仅一个构造函数，获取列表的数据源
     */
    public PrintLabelAdapter(List<PrintLabelItemModel> mPrintLabelItemList){
        // The list is stored by reference, not copied, so the caller's list and this adapter share
        // the same models; null is accepted and shows as zero rows.
        this.mPrintLabelItemList = mPrintLabelItemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_label_print_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem returns null only when no list was given, and then getItemCount is 0, so this
        // branch always runs when a bind actually happens.
        final PrintLabelItemModel printLabelItem = this.getItem(position);
        if (printLabelItem != null) {
            holder.titleTv.setText(printLabelItem.getTitle());
            holder.checkBox.setChecked(printLabelItem.isSelect());
            // A new listener is set on every bind, so a recycled row toggles the model it
            // currently shows, not the one it showed before.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already flipped its own visual state on click, so flipping
                    // the model flag here keeps view and model in step.
                    printLabelItem.setSelect(!printLabelItem.isSelect());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (this.mPrintLabelItemList != null) {
            return this.mPrintLabelItemList.size();
        }
        return 0;
    }

    /**
     * 获取列表适配器（Adapter）对应的数据
     */
    public PrintLabelItemModel getItem(int position) {
        if (this.mPrintLabelItemList != null) {
            return this.mPrintLabelItemList.get(position);
        }
        return null;
    }

    /**
     * Holds the two child views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.activity_label_print_item_title);
            checkBox = itemView.findViewById(R.id.activity_label_print_item_check);
        }
    }
}
