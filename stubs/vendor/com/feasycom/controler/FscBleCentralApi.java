// Stand-in for the Feasycom Bluetooth SDK interface com.feasycom.controler.FscBleCentralApi (BLE
// central: scan, connect, notified data). Called members only.
package com.feasycom.controler;

public interface FscBleCentralApi {

    /**
     * @return false when the device has no Bluetooth
     */
    boolean initialize();

    boolean isBtEnabled();

    boolean checkBleHardwareAvailable();

    /**
     * Scans for periodMs milliseconds
     */
    void startScan(int periodMs);

    void stopScan();

    /**
     * Starts connecting; blePeripheralConnected or blePeripheralDisonnected follows
     *
     * @return false if the connection cannot be started
     */
    boolean connect(String mac);

    void disconnect();

    boolean isConnected();

    void setCallbacks(FscBleCentralCallbacksImp callbacks);
}
