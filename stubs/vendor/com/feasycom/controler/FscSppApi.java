// Stand-in for the Feasycom Bluetooth SDK interface com.feasycom.controler.FscSppApi (classic
// Bluetooth SPP: discovery, connect, received data). Called members only.
package com.feasycom.controler;

public interface FscSppApi {

    /**
     * @return false when the device has no Bluetooth
     */
    boolean initialize();

    boolean isBtEnabled();

    /**
     * Discovers devices for periodMs milliseconds
     */
    void startScan(int periodMs);

    void stopScan();

    /**
     * Starts connecting; sppConnected or sppDisconnected follows
     *
     * @return false if the connection cannot be started
     */
    boolean connect(String mac);

    void disconnect();

    void setCallbacks(FscSppCallbacksImp callbacks);
}
