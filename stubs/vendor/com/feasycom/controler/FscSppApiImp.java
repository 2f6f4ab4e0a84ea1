// Stand-in for the Feasycom Bluetooth SDK class com.feasycom.controler.FscSppApiImp: classic
// Bluetooth SPP through Android's BluetoothAdapter (so Robolectric's Bluetooth shadows can stand in
// for the radio). startScan runs discovery, connect opens an RFCOMM (SPP) socket on a worker thread
// and every chunk the device sends goes to packetReceived. deliver(byte[]) hands bytes to the
// connected link as if the device (e.g. the electronic scale) had sent them.
package com.feasycom.controler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.feasycom.bean.BluetoothDeviceWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Runs classic Bluetooth SPP through the platform BluetoothAdapter as one shared instance, and
 * initialize must succeed first or scanning does nothing and connect returns false. A scan
 * registers a receiver, restarts discovery each time a round ends, and stops when the posted
 * period timer calls stopScan. connect closes any current link and starts a daemon thread that
 * opens an RFCOMM socket and forwards each chunk it reads, up to 1024 bytes, to packetReceived as
 * UTF-8 text. Access to the shared socket field is guarded by this object's lock, and incoming
 * data, including bytes passed to deliver, is dropped while no socket is set.
 */
public class FscSppApiImp implements FscSppApi {

    private static final String TAG = "FscSppApi";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static FscSppApiImp instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private volatile FscSppCallbacksImp callbacks;
    private boolean scanning = false;
    private BluetoothSocket socket;

    private final Runnable scanTimeout = this::stopScan;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                FscSppCallbacksImp cb = callbacks;
                if (device != null && cb != null) {
                    cb.sppDeviceFound(new BluetoothDeviceWrapper(device.getAddress(), device.getName(),
                            BluetoothDeviceWrapper.SPP_MODE), rssi);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // one discovery round is shorter than the scan period: go on until it ends
                if (scanning && !adapter.startDiscovery()) {
                    stopScan();
                }
            }
        }
    };

    private FscSppApiImp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FscSppApi getInstance(Context context) {
        if (instance == null) {
            instance = new FscSppApiImp(context);
        }
        return instance;
    }

    /**
     * Hands bytes to the connected SPP link as if the connected device had sent them; ignored while
     * nothing is connected.
     */
    public static void deliver(byte[] data) {
        FscSppApiImp api = instance;
        if (api != null) {
            api.received(data);
        }
    }

    @Override
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null;
    }

    @Override
    public boolean isBtEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void startScan(int periodMs) {
        if (adapter == null || scanning) {
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        ContextCompat.registerReceiver(context, discoveryReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        if (!adapter.startDiscovery()) {
            context.unregisterReceiver(discoveryReceiver);
            Log.w(TAG, "discovery not started");
            return;
        }
        scanning = true;
        FscSppCallbacksImp cb = callbacks;
        if (cb != null) {
            cb.startScan();
        }
        mainHandler.postDelayed(scanTimeout, periodMs);
    }

    @Override
    public void stopScan() {
        mainHandler.removeCallbacks(scanTimeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        adapter.cancelDiscovery();
        context.unregisterReceiver(discoveryReceiver);
        FscSppCallbacksImp cb = callbacks;
        if (cb != null) {
            cb.stopScan();
        }
    }

    @Override
    public boolean connect(String mac) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        disconnect();
        final BluetoothDevice device = adapter.getRemoteDevice(mac);
        Thread worker = new Thread(() -> run(device), "FscSpp-" + mac);
        worker.setDaemon(true);
        worker.start();
        return true;
    }

    /**
     * Connects, then reads until the link breaks or is closed
     */
    private void run(BluetoothDevice device) {
        BluetoothSocket s = null;
        boolean connected = false;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            adapter.cancelDiscovery();
            s.connect();
            synchronized (this) {
                socket = s;
            }
            connected = true;
            FscSppCallbacksImp cb = callbacks;
            if (cb != null) {
                cb.sppConnected(device);
            }
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                received(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            Log.w(TAG, (connected ? "link closed: " : "connect failed: ") + e.getMessage());
        } finally {
            synchronized (this) {
                if (socket == s) {
                    socket = null;
                }
            }
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            FscSppCallbacksImp cb = callbacks;
            if (cb != null) {
                cb.sppDisconnected(device);
            }
        }
    }

    private void received(byte[] packet) {
        synchronized (this) {
            if (socket == null) {
                return;
            }
        }
        FscSppCallbacksImp cb = callbacks;
        if (cb != null) {
            String text = new String(packet, StandardCharsets.UTF_8);
            cb.packetReceived(packet, text, text);
        }
    }

    @Override
    public void disconnect() {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void setCallbacks(FscSppCallbacksImp callbacks) {
        this.callbacks = callbacks;
    }
}
