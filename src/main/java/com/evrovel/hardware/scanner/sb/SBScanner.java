/*
 * Adapts a MotoSE4500Device to the Scanner2Wei interface, forwarding open, close, scan, stop,
 * picture and listener calls to the single device created in the constructor. cycleScan is just
 * one scan, so any repetition has to be driven by the caller. Preview, serial-number and
 * cycle-control calls do nothing here.
 */
package com.evrovel.hardware.scanner.sb;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;

/**
 * SBSCAN的扫描 实现类
 */
public class SBScanner implements Scanner2Wei {

    private MotoSE4500Device msd;
    private boolean isScanning = false;//标记扫描是否关闭
    private Context actiity;//执行的Activity
    private Scanner.ScannerListener scanListener;

    public SBScanner(Context actiity) {
        this.actiity = actiity;
        msd = new MotoSE4500Device(actiity);
    }

    /**
     * Stops any decode in progress, waits 100 ms, then starts a new one, so calling scan while a
     * decode is running restarts it rather than overlapping it. An interrupt during the wait is
     * only printed, and decoding still starts.
     */
    public void scan() {
        if (msd != null) {
            msd.stopDecode();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            msd.startDecode();
        }
    }

    public void cycleScan() {
        scan();
    }

    @Override
    public void setCycleScanControl(CycleScanControl cs) {

    }

    @Override
    public void setScannerListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
        msd.setScanListener(scanListener);
    }

    @Override
    public void removeScannerListener() {
        msd.setScanListener(null);
    }

    @Override
    public void preView() {
    }

    @Override
    public void stopPreView() {
    }

    @Override
    public void takePicture() {
        msd.getPicture();
    }

    @Override
    public void getSn(Scanner.GetSnListener listener) {

    }

    public void close() {
        msd.close();
    }

    public void open() {
        msd.open();
    }

    public void stop() {
        msd.stopDecode();
    }

}
