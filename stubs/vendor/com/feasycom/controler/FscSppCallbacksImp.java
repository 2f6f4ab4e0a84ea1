// Stand-in for the Feasycom Bluetooth SDK class com.feasycom.controler.FscSppCallbacksImp: the SPP
// (classic Bluetooth serial) callbacks; the app overrides the ones it needs, the others do nothing.
package com.feasycom.controler;

import android.bluetooth.BluetoothDevice;

import com.feasycom.bean.BluetoothDeviceWrapper;

public class FscSppCallbacksImp {

    public void startScan() {
    }

    public void stopScan() {
    }

    public void sppDeviceFound(BluetoothDeviceWrapper device, int rssi) {
    }

    public void sppConnected(BluetoothDevice device) {
    }

    public void sppDisconnected(BluetoothDevice device) {
    }

    /**
     * @param packet                the bytes received from the device
     * @param originData            the bytes as text
     * @param broadcastReceiverData the bytes as text
     */
    public void packetReceived(byte[] packet, String originData, String broadcastReceiverData) {
    }

    public void sendPacketProgress(BluetoothDevice device, int percentage, byte[] packet) {
    }
}
