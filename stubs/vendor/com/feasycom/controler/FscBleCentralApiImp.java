// Stand-in for the Feasycom Bluetooth SDK class com.feasycom.controler.FscBleCentralApiImp: BLE
// central through Android's BluetoothAdapter / BluetoothLeScanner / BluetoothGatt (so Robolectric's
// Bluetooth shadows can stand in for the radio). After connecting it discovers the services,
// subscribes to every notifying characteristic and passes each notification to packetReceived.
// deliver(byte[]) hands bytes to the connected link as if the device had notified them.
package com.feasycom.controler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.feasycom.bean.BluetoothDeviceWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public class FscBleCentralApiImp implements FscBleCentralApi {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static FscBleCentralApiImp instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private volatile FscBleCentralCallbacksImp callbacks;
    private boolean scanning = false;
    private BluetoothGatt gatt;
    private volatile boolean connected = false;
    private BluetoothGattCharacteristic notifyCharacteristic;

    private final Runnable scanTimeout = this::stopScan;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            FscBleCentralCallbacksImp cb = callbacks;
            if (cb != null) {
                BluetoothDevice device = result.getDevice();
                byte[] advertised = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                cb.blePeripheralFound(new BluetoothDeviceWrapper(device.getAddress(), device.getName(),
                        BluetoothDeviceWrapper.BLE_MODE), result.getRssi(), advertised);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            FscBleCentralCallbacksImp cb = callbacks;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                if (cb != null) {
                    cb.blePeripheralConnected(g, g.getDevice());
                }
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                if (cb != null) {
                    cb.blePeripheralDisonnected(g, g.getDevice());
                }
                g.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            FscBleCentralCallbacksImp cb = callbacks;
            ArrayList<BluetoothGattService> services = new ArrayList<>(g.getServices());
            if (cb != null) {
                cb.servicesFound(g, g.getDevice(), services);
            }
            for (BluetoothGattService service : services) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int props = c.getProperties();
                    if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor config = c.getDescriptor(CLIENT_CONFIG);
                        if (config != null) {
                            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            g.writeDescriptor(config);
                        }
                        notifyCharacteristic = c;
                    }
                    if ((props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0 && cb != null) {
                        cb.characteristicForService(g, g.getDevice(), service, c);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            received(g, c, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            received(g, c, c.getValue());
        }
    };

    private FscBleCentralApiImp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FscBleCentralApi getInstance(Context context) {
        if (instance == null) {
            instance = new FscBleCentralApiImp(context);
        }
        return instance;
    }

    /**
     * Hands bytes to the connected BLE link as if the connected device had notified them on its
     * notifying characteristic; ignored while nothing is connected.
     */
    public static void deliver(byte[] data) {
        // The bytes reach packetReceived only once the connection has been reported (connected is
        // true) and a callback is set. They are attributed to the last notifying characteristic
        // found during service discovery. If discovery has not run, the service and characteristic
        // passed are null.
        FscBleCentralApiImp api = instance;
        if (api != null && api.gatt != null) {
            api.received(api.gatt, api.notifyCharacteristic, data);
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
    public boolean checkBleHardwareAvailable() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public void startScan(int periodMs) {
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanning) {
            return;
        }
        scanner.startScan(scanCallback);
        scanning = true;
        FscBleCentralCallbacksImp cb = callbacks;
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
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        FscBleCentralCallbacksImp cb = callbacks;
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
        stopScan();
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    @Override
    public void disconnect() {
        if (gatt != null) {
            // closed when the disconnection is reported (onConnectionStateChange)
            gatt.disconnect();
            gatt = null;
        }
        connected = false;
        notifyCharacteristic = null;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void setCallbacks(FscBleCentralCallbacksImp callbacks) {
        this.callbacks = callbacks;
    }

    private void received(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
        FscBleCentralCallbacksImp cb = callbacks;
        if (!connected || value == null || cb == null) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02X", b & 0xff));
        }
        cb.packetReceived(g, g.getDevice(), c != null ? c.getService() : null, c,
                new String(value, StandardCharsets.UTF_8), hex.toString(), value, null);
    }
}
