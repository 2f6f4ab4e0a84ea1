/*
 * Shows operating-record items in a ListView, one row per item with its title and a radio button
 * checked from the item's selection flag. All list lookups treat a null list as empty. getView
 * reuses recycled rows through a ViewHolder kept in the view tag and inflates only when none is
 * passed in. Every row is rebound on each call, so a reused row never shows stale data.
 */
package com.valretro.pdaunity.activity.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.setting.OperatingRecordItemModel;

import java.util.List;

public class OperatingRecordBaseAdapter extends BaseAdapter{

    /**
     * Kept by reference from the caller; null means zero rows.
     */
    private List<OperatingRecordItemModel> mOperatingRecordList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public OperatingRecordBaseAdapter(List<OperatingRecordItemModel> list, Context context){
        mOperatingRecordList = list;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mOperatingRecordList != null)
            return mOperatingRecordList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        if (mOperatingRecordList != null)
            return mOperatingRecordList.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so ids are not stable across changes to the list.
        if (mOperatingRecordList != null)
            return i;
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The first call for a row inflates and tags it; later calls with the same view read the
        // holder back from the tag.
        if (convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.activity_operating_record_item,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        OperatingRecordItemModel operatingRecordItemModel = (OperatingRecordItemModel) getItem(position);
        // A null element in the list gets the placeholder title and an unchecked button,
        // overwriting whatever the recycled row showed.
        if (operatingRecordItemModel != null){
            String title = operatingRecordItemModel.getTitle();
            viewHolder.titleText.setText(title);
            boolean isSelect = operatingRecordItemModel.isSelect();
            viewHolder.radioButton.setChecked(isSelect);
        }else{
            String title = "暂无信息";
            viewHolder.titleText.setText(title);
            viewHolder.radioButton.setChecked(false);
        }
         return convertView;
    }

    /**
     * Looks up the title and radio button once, when the row is inflated.
     */
    class ViewHolder{
        TextView titleText;
        RadioButton radioButton;

        ViewHolder(View view){
            titleText = view.findViewById(R.id.activity_operation_record_item_title);
            radioButton = view.findViewById(R.id.activity_operation_record_item_check);
        }

    }
}
