/*
 * Adapts HyScanner2WeiUtil2 to the Scanner2Wei interface. One instance is created in the
 * constructor, and listener, control, open, close, decode and picture calls are forwarded to it.
 * Preview and serial-number requests do nothing.
 */
package com.evrovel.hardware.scanner.hy;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;

public class Hy2WeiScanner implements Scanner2Wei {
    /**
     * Stored here only; results reach the listener through huayuScanner2Wei.
     */
    private Scanner.ScannerListener scanListener;
    private Context actiity;
    private HyScanner2WeiUtil2 huayuScanner2Wei;

    public Hy2WeiScanner(Context actiity) {
        this.actiity = actiity;
        this.huayuScanner2Wei = new HyScanner2WeiUtil2(actiity);
    }

    @Override
    public void scan() {
        if (huayuScanner2Wei != null) {
            huayuScanner2Wei.stopDecode();
            try {
                // Blocks the calling thread for 100 ms between stopping and restarting decoding.
                // On interruption the trace is printed, doDecode still runs, and the interrupt
                // flag stays cleared.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            huayuScanner2Wei.doDecode();
        }
    }

    @Override
    public void cycleScan() {
        this.scan();
    }

    @Override
    public void setScannerListener(Scanner.ScannerListener listener) {
        this.scanListener = listener;
        huayuScanner2Wei.setScanListener(listener);
    }

    @Override
    public void takePicture() {
        huayuScanner2Wei.getPicture();
    }

    @Override
    public void close() {
        huayuScanner2Wei.close();
    }

    @Override
    public void open() {
        huayuScanner2Wei.open();
    }

    @Override
    public void stop() {
        // Only halts decoding; the device stays open until close().
        huayuScanner2Wei.stopDecode();
    }

    @Override
    public void removeScannerListener() {
        huayuScanner2Wei.setScanListener(null);
    }

    @Override
    public void preView() {

    }

    @Override
    public void stopPreView() {

    }

    @Override
    public void getSn(GetSnListener listener) {

    }

    @Override
    public void setCycleScanControl(CycleScanControl cs) {
        huayuScanner2Wei.setCycleScanControl(cs);
    }
}
