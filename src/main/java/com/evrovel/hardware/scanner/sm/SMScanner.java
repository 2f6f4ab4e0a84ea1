/*
 * Implements Scanner2Wei by delegating to one SmManager created in the constructor, which talks to
 * the scanner service and delivers decoded data. Most calls check the manager for null before
 * forwarding; setCycleScanControl and removeScannerListener forward directly. Preview, picture and
 * serial-number calls are empty. cycleScan performs a single scan, leaving repetition to the
 * CycleScanControl passed to the manager.
 */
package com.evrovel.hardware.scanner.sm;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;

/**
 * SM的扫描 实现类
 */
public class SMScanner implements Scanner2Wei {
    private SmManager k2ScannerManager = null;
    private Context activity;

    public SMScanner(Context activity) {
        this.activity = activity;
        this.k2ScannerManager = new SmManager(activity);
    }

    public void close() {
        if (this.k2ScannerManager != null) {
            this.k2ScannerManager.close();
        }
    }

    public void open() {
        if (this.k2ScannerManager != null)
            k2ScannerManager.open();
    }

    public void cycleScan() {
        scan();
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

    /**
     * Waits 20 ms before asking the manager to scan. An interrupt during the wait is ignored and
     * the scan still goes ahead.
     */
    public void scan() {
        if (this.k2ScannerManager != null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            k2ScannerManager.scan();
        }
    }

    @Override
    public void setCycleScanControl(CycleScanControl cs) {
        k2ScannerManager.setCycleScanControl(cs);
    }

    @Override
    public void removeScannerListener() {
        k2ScannerManager.setScanListener(null);
    }

    @Override
    public void getSn(Scanner.GetSnListener listener) {

    }

    public void stop() {
        if (this.k2ScannerManager != null) {
            k2ScannerManager.stop();
        }
    }

    @Override
    public void setScannerListener(Scanner.ScannerListener scanListener) {
        if (this.k2ScannerManager != null) {
            this.k2ScannerManager.setScanListener(scanListener);
        }
    }
}
