/*
 * Binds a list of download items to ListView rows, each row showing the item's title and a
 * checkbox set from its selection flag. A null list is treated as empty by getCount, getItem and
 * getItemId. getView inflates a row only when no recycled view is given, and keeps the row's two
 * child views in a ViewHolder stored as the view's tag so reused rows skip the lookups.
 * getItemAllData returns the same list reference the adapter reads from.
 */
package com.valretro.pdaunity.activity.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.setting.DownloadDataItemModel;

import java.util.List;

/**
 * 描    述：下载数据适配器
 */
public class DownloadDataBaseAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; it may be null, in which case the list shows zero rows.
     */
    private List<DownloadDataItemModel> mDownloadList = null;

    public DownloadDataBaseAdapter(List<DownloadDataItemModel> downloadList, Context context){
        mDownloadList = downloadList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        if (mDownloadList != null)
            return mDownloadList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        if (mDownloadList != null)
            return mDownloadList.get(i);
        else
            return null;
    }

    /**
     * The id is simply the position; the null branch returns 0, though with a null list getCount
     * is already 0.
     */
    @Override
    public long getItemId(int i) {
        if (mDownloadList != null)
            return i;
        else
            return 0;
    }

    public List<DownloadDataItemModel> getItemAllData(){
        return mDownloadList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row already carries its ViewHolder as its tag; a new row is inflated with
        // attachToRoot false because the ListView adds the row to the parent itself.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.activity_download_data_item,
                    parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        DownloadDataItemModel downloadDataItemModel = (DownloadDataItemModel) getItem(position);
        // The else branch runs when the list holds a null element; it shows placeholder text and
        // clears the checkbox so a recycled row does not keep the previous item's check state.
        if (downloadDataItemModel != null){
            String title = downloadDataItemModel.getTitle();
            viewHolder.titleText.setText(title);
            boolean isSelect = downloadDataItemModel.isSelect();
            viewHolder.checkBox.setChecked(isSelect);
        }else{
            String title = "暂无数据";
            viewHolder.titleText.setText(title);
            viewHolder.checkBox.setChecked(false);
        }
        return convertView;
    }

    /**
     * Caches the title and checkbox found once per inflated row; a non-static inner class, so it
     * keeps a reference to the adapter.
     */
    class ViewHolder{
        TextView titleText;
        CheckBox checkBox;

        ViewHolder(View view){
            titleText = view.findViewById(R.id.activity_download_data_item_title);
            checkBox = view.findViewById(R.id.activity_download_data_item_check);
        }
    }

}
