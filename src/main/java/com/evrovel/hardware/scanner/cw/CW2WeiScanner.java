/*
 * Drives the Barcode2DWithSoft soft decoder asynchronously. open opens the reader with the Context
 * on a new thread and returns at once. scan starts a decode and re-registers mScanCallback, and
 * the reader later reports the result to onScanComplete. That callback stops the cycle control,
 * passes the decoded text to the listener, and under auto-scan sleeps before restarting the cycle.
 * The listener and the CycleScanControl are optional; each is null-checked before use.
 */
package com.evrovel.hardware.scanner.cw;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.zebra.adc.decoder.Barcode2DWithSoft;

public class CW2WeiScanner {

    public Barcode2DWithSoft mReader;
    private Context context;
    private Scanner.ScannerListener scanListener;

    /**
     * A failing getInstance or setScanCallback is swallowed; a null mReader then makes close,
     * open, stop and scan do nothing.
     */
    public CW2WeiScanner(Context context) {
        this.context = context;
        try {
            mReader = Barcode2DWithSoft.getInstance();
            mReader.setScanCallback(mScanCallback);
        } catch (Exception e) {
        }
    }

    public void close() {
        if (mReader != null) {
            mReader.close();
        }
    }

    public void open() {
        if (mReader != null) {
            new Thread(new Runnable() {
                public void run() {
                    mReader.open(context);
                }
            }).start();
        }
    }

    public void stop() {
        if (mReader != null) {
            mReader.stopScan();
        }
    }

    public void scan() {
        if (mReader != null) {
            mReader.scan();
            // Registering again on each scan makes mScanCallback the reader's current callback,
            // replacing any other callback set on this instance since construction.
            mReader.setScanCallback(mScanCallback);
        }
    }

    public Barcode2DWithSoft.ScanCallback mScanCallback = new Barcode2DWithSoft.ScanCallback() {
        @Override
        public void onScanComplete(int i, int length, byte[] bytes) {
            // Empty results return without stopping or restarting the cycle control.
            if (length < 1) {
                return;
            }

            // new String decodes the whole array with the platform default charset.
            String barcodeStr = new String(bytes);
            if (cs != null) {
                cs.stopCycleScan();
            }
            if (scanListener != null) {
                scanListener.getScanData(barcodeStr);
            }
            // The sleep blocks the thread the reader calls back on, so the next cycle starts no
            // sooner than autoScanWaitTime milliseconds after delivery.
            if (ScannerConfig.isAutoScan) {
                try {
                    Thread.sleep(ScannerConfig.autoScanWaitTime);
                } catch (InterruptedException e) {
                }
                if (cs != null) {
                    cs.startCycleScan();
                }
            }
        }
    };

    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    private CycleScanControl cs;

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }

}
