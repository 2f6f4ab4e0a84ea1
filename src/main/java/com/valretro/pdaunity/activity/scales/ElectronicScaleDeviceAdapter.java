/*
 * Keeps the Bluetooth devices reported during a scan and renders each as a row showing its name
 * and address. addDevice hands each device to the main thread. There, the duplicate check, the add
 * and the redraw run together, so list changes from addDevice happen on one thread and in arrival
 * order.
 */
package com.valretro.pdaunity.activity.scales;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.valretro.pdaunity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子秤设备列表适配器
 * Devices found by the scan, each listed once (by address) with its name and address.
 */
public class ElectronicScaleDeviceAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Insertion order is the display order; entries are never removed one by one, only all at once
     * by clearList.
     */
    private List<BluetoothDeviceWrapper> mDeviceList = new ArrayList<>();
    /**
     * Bound to the main looper, whichever thread builds the adapter.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ElectronicScaleDeviceAdapter(Context context, LayoutInflater layoutInflater) {
        this.mLayoutInflater = layoutInflater;
    }

    /**
     * Scan callbacks may come from any thread, so the list is changed and redrawn on the UI thread.
     */
    public void addDevice(final BluetoothDeviceWrapper device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothDeviceWrapper item : mDeviceList) {
                    // TextUtils.equals is null-safe, so two devices with no address count as the
                    // same and only the first is kept.
                    if (TextUtils.equals(item.getAddress(), device.getAddress())) {
                        return;
                    }
                }
                mDeviceList.add(device);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Call on the UI thread and notify afterwards.
     */
    public void clearList() {
        mDeviceList.clear();
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across clearList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row stores its holder as the view tag, and a reused row gets
        // that holder back instead of looking up its views again.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_bluetooth_device_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDeviceWrapper device = mDeviceList.get(position);
        String name = device.getName();
        // An empty or null name shows a fixed unknown-device label; the address is shown exactly
        // as reported.
        holder.nameTv.setText(TextUtils.isEmpty(name) ? "未知设备" : name);
        holder.macTv.setText(device.getAddress());
        return convertView;
    }

    class ViewHolder {
        TextView nameTv, macTv;

        ViewHolder(View view) {
            nameTv = view.findViewById(R.id.activity_bluetooth_device_item_name);
            macTv = view.findViewById(R.id.activity_bluetooth_device_item_mac);
        }
    }
}
