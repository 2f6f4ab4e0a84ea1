// Stand-in for the Feasycom Bluetooth SDK class com.feasycom.controler.FscBleCentralCallbacksImp:
// the BLE central callbacks; the app overrides the ones it needs, the others do nothing.
package com.feasycom.controler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.feasycom.bean.BluetoothDeviceWrapper;

import java.util.ArrayList;

public class FscBleCentralCallbacksImp {

    public void startScan() {
    }

    public void stopScan() {
    }

    public void blePeripheralFound(BluetoothDeviceWrapper device, int rssi, byte[] advertisedData) {
    }

    /**
     * A writable characteristic of a discovered service
     */
    public void characteristicForService(BluetoothGatt gatt, BluetoothDevice device,
                                         BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
    }

    public void servicesFound(BluetoothGatt gatt, BluetoothDevice device, ArrayList<BluetoothGattService> services) {
    }

    public void blePeripheralConnected(BluetoothGatt gatt, BluetoothDevice device) {
    }

    public void blePeripheralDisonnected(BluetoothGatt gatt, BluetoothDevice device) {
    }

    /**
     * @param text        the bytes as text
     * @param hexString   the bytes as hex
     * @param packet      the bytes received from the device
     * @param instructCode instruction code of the packet, null for plain data
     */
    public void packetReceived(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                               BluetoothGattCharacteristic characteristic, String text, String hexString,
                               byte[] packet, String instructCode) {
    }

    public void sendPacketProgress(BluetoothGatt gatt, BluetoothDevice device,
                                   BluetoothGattCharacteristic characteristic, int percentage, byte[] packet) {
    }
}
