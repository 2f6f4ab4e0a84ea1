/*
 * Shows the same PrintLabelItemModel rows and row layout as the RecyclerView adapter, but for a
 * ListView through BaseAdapter. getView reuses the recycled convertView together with the
 * ViewHolder stored in its tag, and fills the title and checkbox from the model. Here the model's
 * select flag is only read, never written back.
 */
package com.valretro.pdaunity.activity.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.center.PrintLabelItemModel;

import java.util.List;

public class PrintLabelListAdapter extends BaseAdapter {

    /** 用于listView列表的上下文 */
    private Context mContext;

    /** ListView列表的数据源 */
    private List<PrintLabelItemModel> mPrintLabelItemList = null;

    /**
     * 仅仅一个构造函数，获取listView列表适配器（Adapter）的上下文和数据源
     */
    public PrintLabelListAdapter(Context mContext, List<PrintLabelItemModel> mPrintLabelItemList) {
        // Stored by reference, so the caller's list and this adapter share the same models; a null
        // list gives zero rows.
        this.mPrintLabelItemList = mPrintLabelItemList;
        // The context is only used to get a LayoutInflater in getView.
        this.mContext = mContext;
    }

    /**
     * 获取ListView列表的元素数量
     */
    @Override
    public int getCount() {
        if (this.mPrintLabelItemList != null) {
            return this.mPrintLabelItemList.size();
        }
        return 0;
    }

    /**
     * 获取ListView列表适配器（Adapter）对应的数据
     */
    @Override
    public Object getItem(int position) {
        if (this.mPrintLabelItemList != null) {
            return this.mPrintLabelItemList.get(position);
        }
        return null;
    }

    /**
     * 获取ListView列表每行的id
     */
    @Override
    public long getItemId(int position) {
        if (this.mPrintLabelItemList != null) {
            // The row id is simply the position, e.g. position 3 gives id 3, so an id follows the
            // slot, not the item, when the list is reordered.
            return position;
        }
        return 0;
    }

    /**
     * 生成获取ListView列表当行的布局结构
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        //判断convertView为空时
        if (convertView == null) {
            // attachToRoot is false because ListView adds the row itself; parent only supplies the
            // layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_label_print_item, parent,false);
            holder = new ViewHolder(convertView);
            // Storing the holder in the tag lets the else branch reuse the cached child views
            // without calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取列表当前行的数据源
        PrintLabelItemModel printLabelItem = (PrintLabelItemModel)this.getItem(position);
        // Both branches set the title and the check state, so a recycled row never keeps the
        // previous item's text or checkbox; a null item shows a placeholder, unchecked.
        if (printLabelItem != null) {
            holder.titleTv.setText(printLabelItem.getTitle());
            holder.checkBox.setChecked(printLabelItem.isSelect());
        } else {
            holder.titleTv.setText("暂无数据");
            holder.checkBox.setChecked(false);
        }

        //返回convertView视图  完成的效果
        return convertView;
    }
    /**
     * Caches the title and checkbox of one inflated row; it lives in the row's tag for as long as
     * the view is recycled.
     */
    class ViewHolder {
        TextView titleTv;
        CheckBox checkBox;

        public ViewHolder(View view) {
            titleTv = (TextView) view.findViewById(R.id.activity_label_print_item_title);
            checkBox = (CheckBox) view.findViewById(R.id.activity_label_print_item_check);
        }
    }
}
