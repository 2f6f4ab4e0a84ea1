/*
 * Adapts BarcodeScan to the Scanner interface by forwarding each call to one instance created in
 * the constructor, which registers its broadcast receiver immediately.
 */
package com.evrovel.hardware.scanner.hy;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class Hy1WeiScanner implements Scanner {

    private BarcodeScan bs;

    public Hy1WeiScanner(Context context) {
        bs = new BarcodeScan(context);
    }

    @Override
    public void scan() {
        // The key code 0 is only stored as scanType; nothing happens unless open() was called
        // first.
        bs.onKeyDown(0);
    }

    @Override
    public void cycleScan() {
        // Single and cycle scans share the same trigger path.
        this.scan();
    }

    @Override
    public void setScannerListener(ScannerListener listener) {
        bs.setScanListener(listener);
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
    public void removeScannerListener() {
        bs.setScanListener(null);
    }

    @Override
    public void getSn(GetSnListener listener) {

    }

    @Override
    public void setCycleScanControl(CycleScanControl cs) {
        bs.setCycleScanControl(cs);
    }
}
