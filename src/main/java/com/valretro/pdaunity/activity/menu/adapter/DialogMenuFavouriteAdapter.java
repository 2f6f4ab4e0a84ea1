/*
 * Feeds a dialog list where each row shows a menu name and a switch that shows and toggles that
 * menu's selected flag. The adapter holds the caller's list by reference rather than a copy. Each
 * switch flips the flag on its model object directly, so getPlatformMenuList returns the same
 * objects with the user's choices already applied.
 */
package com.valretro.pdaunity.activity.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.menu.PlatformMenuSSO;
import com.valretro.pdaunity.view.SwitchButton;

import java.util.List;

public class DialogMenuFavouriteAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Null is tolerated: the count becomes 0 and getItem returns null.
     */
    private List<PlatformMenuSSO> menuItemModels = null;

    public DialogMenuFavouriteAdapter(Context context, List<PlatformMenuSSO> menuItemModels) {
        this.menuItemModels = menuItemModels;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, so selections made through the switches are visible here with no
     * extra step.
     */
    public List<PlatformMenuSSO> getPlatformMenuList() {
        return menuItemModels;
    }

    @Override
    public int getCount() {
        if (menuItemModels != null) {
            return menuItemModels.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (menuItemModels != null) {
            return menuItemModels.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (menuItemModels != null) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is inflated and attached only for a new row; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.dialog_menu_favourite_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlatformMenuSSO menuItem = (PlatformMenuSSO) getItem(position);
        if (menuItem != null) {
            holder.menuNameTv.setText(menuItem.getMenuName());
            holder.selectBtn.setChecked(menuItem.isSelect());
            // The switch tag is rebound to the current model on every call, so a recycled switch
            // toggles the row it now shows, not the one it showed before.
            holder.selectBtn.setTag(menuItem);
            holder.selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlatformMenuSSO platformMenuSSO = (PlatformMenuSSO) v.getTag();
                    // Inverts the stored flag rather than reading the switch, so a model with
                    // select false becomes true after one click.
                    platformMenuSSO.setSelect(!platformMenuSSO.isSelect());
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {

        TextView menuNameTv;
        SwitchButton selectBtn;

        public ViewHolder(View convertView) {
            menuNameTv = (TextView) convertView.findViewById(R.id.dialog_menu_favourite_item_name_tv);
            selectBtn = (SwitchButton) convertView.findViewById(R.id.dialog_menu_favourite_item_select_btn);
        }
    }


}
