/*
 * Thin Scanner2Wei wrapper that forwards open, close, stop, scan, listener and cycle-control calls
 * to one STH2WeiScannManager built in the constructor. Removing the listener sets it to null on
 * the manager, and preview, picture and serial-number calls are empty. Because the manager
 * registers its receiver on construction, results can arrive before open is called.
 */
package com.evrovel.hardware.scanner.sth;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;

/**
 * STH扫描控制 实现类
 */
public class STH2WeiScanner implements Scanner2Wei {

    private STH2WeiScannManager sth;

    public STH2WeiScanner(Context activity) {
        sth = new STH2WeiScannManager(activity);
    }

    @Override
    public void close() {
        sth.close();
    }

    @Override
    public void open() {
        sth.open();
    }

    @Override
    public void stop() {
        sth.stop();
    }

    @Override
    public void scan() {
        sth.scan();
    }

    /**
     * A cycle is a single button press; repetition is left to the CycleScanControl that the
     * manager drives after each result.
     */
    @Override
    public void cycleScan() {
        scan();
    }

    @Override
    public void setScannerListener(Scanner.ScannerListener listener) {
        sth.setScannerListener(listener);
    }

    @Override
    public void setCycleScanControl(CycleScanControl cs) {
        sth.setCycleScanControl(cs);
    }

    @Override
    public void removeScannerListener() {
        sth.setScannerListener(null);
    }

    @Override
    public void preView() {

    }

    @Override
    public void stopPreView() {

    }

    @Override
    public void takePicture() {

    }

    @Override
    public void getSn(Scanner.GetSnListener listener) {

    }

}
