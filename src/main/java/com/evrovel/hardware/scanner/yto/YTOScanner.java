/*
 * Adapts the Scanner interface onto a YTOScannerManager created in the constructor, forwarding
 * each call to it. The constructor does not open the scanner. open() must run first, and a
 * listener must be set, before scan() has any effect, because the manager checks both. cycleScan
 * is the same as a single scan.
 */
package com.evrovel.hardware.scanner.yto;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class YTOScanner implements Scanner {

    private Context activity;
    private YTOScannerManager ytoScannerManager;

    public YTOScanner(Context context) {
        activity = context;
        ytoScannerManager = new YTOScannerManager(activity);
    }

    @Override
    public void close() {
        if (ytoScannerManager != null) {
            ytoScannerManager.close();
        }
    }

    @Override
    public void open() {
        if (ytoScannerManager != null) {
            ytoScannerManager.open();
        }
    }

    @Override
    public void cycleScan() {
        // A cycle step is one ordinary trigger, so the caller's CycleScanControl decides when to
        // trigger again.
        scan();
    }

    @Override
    public void scan() {
        if (ytoScannerManager != null) {
            // The manager's stop() has an empty body, so this sequence is in effect a 100 ms pause
            // on the calling thread before the scan broadcast is sent.
            ytoScannerManager.stop();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ytoScannerManager.scan();
        }
    }

    @Override
    public void setScannerListener(ScannerListener scannerListener) {
        if (ytoScannerManager != null) {
            ytoScannerManager.setScanListener(scannerListener);
        }
    }

    @Override
    public void stop() {
        if (ytoScannerManager != null) {
            ytoScannerManager.stop();
        }
    }

    @Override
    public void removeScannerListener() {
        // ytoScannerManager is always assigned in the constructor, so no null check is needed here
        // or in setCycleScanControl.
        ytoScannerManager.setScanListener(null);
    }

    @Override
    public void setCycleScanControl(CycleScanControl cs) {
        ytoScannerManager.setCycleScanControl(cs);
    }

    @Override
    public void getSn(GetSnListener getSn) {
    }
}
