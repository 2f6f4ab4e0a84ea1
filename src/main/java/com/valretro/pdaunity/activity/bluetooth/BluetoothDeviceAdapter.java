/*
 * Feeds a ListView with Bluetooth devices, each row showing the device title and MAC address.
 * getView inflates a row only when no recycled view is supplied and keeps a ViewHolder in the
 * view's tag, so reused rows skip the view lookups. getCount, getItem and getItemId read from the
 * same list, and a null list gives an empty list view.
 */
package com.valretro.pdaunity.activity.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.setting.BluetoothModel;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

    private List<BluetoothModel> mBluetoothList = null;
    private LayoutInflater mInflater = null;

    public BluetoothDeviceAdapter(Context context, List<BluetoothModel> bluetoothList) {
        this.mBluetoothList = bluetoothList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mBluetoothList != null) {
            return mBluetoothList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mBluetoothList != null) {
            return mBluetoothList.get(position);
        }
        return null;
    }

    /**
     * The row id is simply the position, so ids are not stable across changes to the list.
     */
    @Override
    public long getItemId(int position) {
        if (mBluetoothList != null) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row stores its holder with setTag, and a recycled row gets the same holder back
        // through getTag.
        if (view == null) {
            view = mInflater.inflate(R.layout.activity_bluetooth_device_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BluetoothModel bluetoothModel = (BluetoothModel) getItem(position);
        // A null entry leaves the recycled row's previous text in place, because nothing is
        // written in that case.
        if (bluetoothModel != null) {
            holder.titleText.setText(bluetoothModel.getTitle());
            holder.macText.setText(bluetoothModel.getMacAddress());
        }
        return view;
    }


    class ViewHolder {

        TextView titleText, macText, stateText;

        public ViewHolder(View view) {
            titleText = view.findViewById(R.id.activity_bluetooth_device_item_name);
            macText = view.findViewById(R.id.activity_bluetooth_device_item_mac);
            stateText = view.findViewById(R.id.activity_bluetooth_device_item_state);
        }

    }

}
