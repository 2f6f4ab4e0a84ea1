/*
 * Implements Scanner by passing every call to the public CW1WeiScannerNew field bs, built from the
 * same Context. cycleScan forwards to scan. In bs, scan either starts a scan thread or ends a
 * running continuous loop, so repeated calls alternate between the two when auto-scan is on.
 */
package com.evrovel.hardware.scanner.cw;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class CW1WeiScanner implements Scanner {

    public CW1WeiScannerNew bs;

    public CW1WeiScanner(Context context) {
        bs = new CW1WeiScannerNew(context);
    }

    @Override
    public void close() {
        bs.close();
    }

    @Override
    public void open() {
        bs.open();
    }

    @Override
    public void stop() {
        bs.stop();
    }

    @Override
    public void scan() {
        bs.scan();
    }

    @Override
    public void setScannerListener(ScannerListener listener) {
        bs.setScanListener(listener);
    }

    @Override
    public void getSn(GetSnListener listener) {

    }

    @Override
    public void setCycleScanControl(CycleScanControl cs) {
        bs.setCycleScanControl(cs);
    }

    @Override
    public void cycleScan() {
        scan();
    }

    @Override
    public void removeScannerListener() {
        // Clearing the listener makes bs's handler drop later barcodes.
        bs.setScanListener(null);
    }
}
