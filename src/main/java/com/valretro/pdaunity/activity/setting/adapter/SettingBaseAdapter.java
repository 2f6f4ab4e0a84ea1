/*
 * Fills setting-menu rows with a title and an icon whose drawable is found by name at runtime.
 * Count, item and id lookups fall back to empty results when the list is null. getView inflates a
 * row only when none is recycled, caches its views in a ViewHolder tag, then binds either the
 * item's title and icon or a fixed placeholder text and mipmap logo.
 */
package com.valretro.pdaunity.activity.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.setting.SettingItemModel;

import java.util.List;

public class SettingBaseAdapter extends BaseAdapter {

    /**
     * Caller-owned list; null makes the menu empty.
     */
    private List<SettingItemModel> mItemModelList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The context is kept because getView needs its resources and package name to resolve icons.
     */
    public SettingBaseAdapter(List<SettingItemModel> itemModelList, Context context){
        mItemModelList = itemModelList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mItemModelList != null)
            return mItemModelList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        if (mItemModelList != null)
            return mItemModelList.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        if (mItemModelList != null)
           return i;
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_setting_listview_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SettingItemModel settingItemModel = (SettingItemModel) getItem(position);

        if (settingItemModel != null){
            String title = settingItemModel.getTitle();
            viewHolder.titleTV.setText(title);

            // The model stores the icon as a drawable name such as a file name without extension,
            // not as a resource id.
            String icon = settingItemModel.getIcon();
            //获取资源ID
            int resourceId = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());
            // getIdentifier returns 0 when no drawable with that name exists in this package, and
            // that 0 is passed on unchanged here.
            viewHolder.iconIV.setImageResource(resourceId);
        } else {
            // A null element gets placeholder text and the app logo, so a recycled row does not
            // keep the previous icon.
            viewHolder.titleTV.setText("暂无数据");
            viewHolder.iconIV.setImageResource(R.mipmap.zto_logo1);
        }

        return convertView;
    }

    /**
     * Holds the icon and title views found once per inflated row.
     */
    class ViewHolder{
        ImageView iconIV;
        TextView titleTV;

        public ViewHolder(View view){
            iconIV =(ImageView)view.findViewById(R.id.activity_setting_listview_item_icon);
            titleTV = (TextView)view.findViewById(R.id.activity_setting_list_view_item_title);
        }
    }
}
