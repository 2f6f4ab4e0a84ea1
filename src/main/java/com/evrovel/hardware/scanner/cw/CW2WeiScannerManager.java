/*
 * Handles two-dimensional scanning through Barcode2DWithSoft with callback-based delivery. The
 * constructor and each scan register mScanCallback, and open starts the reader on a background
 * thread, so open returns before the reader is ready. Each non-empty result stops the cycle
 * control, reaches the listener, and under auto-scan triggers a restart after
 * ScannerConfig.autoScanWaitTime milliseconds. The cycle control and the listener may both be
 * unset; every use checks for null.
 */
package com.evrovel.hardware.scanner.cw;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.zebra.adc.decoder.Barcode2DWithSoft;

public class CW2WeiScannerManager {

    public Barcode2DWithSoft mReader;
    private Context context;
    private Scanner.ScannerListener scanListener;

    /**
     * Exceptions from getInstance or setScanCallback are swallowed, leaving mReader null if the
     * first failed; every reader method checks for that.
     */
    public CW2WeiScannerManager(Context context) {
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

    /**
     * The open runs on a new thread, so a scan issued right after open may run before the reader
     * has finished opening.
     */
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
            mReader.setScanCallback(mScanCallback);
            // 设置扫描回调，扫描完成后会调用onScanComplete并传回扫描内容
        }
    }

    public Barcode2DWithSoft.ScanCallback mScanCallback = new Barcode2DWithSoft.ScanCallback() {
        @Override
        public void onScanComplete(int i, int length, byte[] bytes) {
            // A length of 0 or less is ignored before any cycle-control call, so no restart is
            // scheduled for it.
            if (length < 1) {
                return;
            }
            // The full byte array is decoded with the platform default charset.
            String barcodeStr = new String(bytes);
            if (cs != null) {
                cs.stopCycleScan();
            }
            if (scanListener != null) {
                scanListener.getScanData(barcodeStr);
            }
            // This sleep delays the restart on the reader's callback thread; with autoScanWaitTime
            // set to 500, the next cycle begins at least 500 ms after the listener returns.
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
