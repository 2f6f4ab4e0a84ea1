/*
 * Runs Barcode1D scans on worker threads and delivers barcodes through a Handler. open opens the
 * reader on a new thread and returns at once. scan toggles a GetBarcode worker: it starts one that
 * loops while auto-scan is on and threadStop is false, or sets threadStop to end one that is
 * looping. Each worker pass posts a Message, and the handler passes only those with what 1 to the
 * listener. scan1 is a separate synchronous path that brackets one blocking scan with a
 * CycleScanControl stop and restart.
 */
package com.evrovel.hardware.scanner.cw;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.rscja.deviceapi.Barcode1D;
import com.rscja.utility.StringUtility;

public class CW1WeiScannerNew {

    public Barcode1D mReader;
    private Context context;
    // 扫描线程是否停止
    private boolean threadStop = true;
    // 扫描线程变量
    private Thread thread;

    private Scanner.ScannerListener scanListener;

    // 条码
    private String barcodeStr = null;

    public CW1WeiScannerNew(Context context) {
        this.context = context;
        // Any exception from getInstance is swallowed and leaves mReader null; close, open, stop
        // and scan1 check for this and then do nothing.
        try {
            mReader = Barcode1D.getInstance();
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
        // Example with auto-scan on: the first call sees threadStop true, clears it and starts a
        // looping worker. The second call sees false and sets it true, so the worker exits after
        // its current scan. A third call starts a new worker. With auto-scan off, threadStop stays
        // true, so every call starts a one-shot worker.
        if (threadStop) {
            if (ScannerConfig.isAutoScan) {
                threadStop = false;
            }
            thread = new Thread(new GetBarcode(false, 0));
            thread.start();
        } else {
            threadStop = true;
        }
    }

    /**
     * Runs on the caller's thread and needs setCycleScanControl first, since cs is used unchecked.
     * A null result skips both delivery and the restart. Under auto-scan, the caller blocks for
     * autoScanWaitTime milliseconds before the cycle restarts.
     */
    public void scan1() {
        if (mReader != null) {
            cs.stopCycleScan();
            String result = mReader.scan();
            if (result != null) {
                if (scanListener != null) {
                    scanListener.getScanData(result);
                }
                if (ScannerConfig.isAutoScan) {
                    try {
                        Thread.sleep(ScannerConfig.autoScanWaitTime);
                    } catch (InterruptedException e) {
                    }
                    cs.startCycleScan();
                }

            }
        }
    }

    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    // 主线程更新界面使用
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Messages with what 0 come from empty scans and are ignored.
            if (msg.what == 1) {
                barcodeStr = (String) msg.obj;
                if (barcodeStr != null) {
                    if (scanListener != null) {
                        scanListener.getScanData(barcodeStr);
                    }
                }
            }

        }
    };

    class GetBarcode implements Runnable {
        private boolean isContinuous = false;
        String barCode = "";
        private long sleepTime = 1000;

        Message msg = null;

        public GetBarcode(boolean isContinuous) {
            this.isContinuous = isContinuous;
        }

        public GetBarcode(boolean isContinuous, int time) {
            this.isContinuous = isContinuous;
            sleepTime = time;
        }

        @Override
        public void run() {
            do {
                barCode = mReader.scan();
                Log.i("MY", "barCode " + (barCode == null ? null : barCode.trim()));
                msg = new Message();
                // Every pass posts exactly one message, empty or not, and the handler does the
                // filtering.
                if (StringUtility.isEmpty(barCode)) {
                    msg.what = 0;
                    msg.obj = "";
                } else {
                    msg.what = 1;
                    msg.obj = barCode;
                }
                handler.sendMessage(msg);
            } while (ScannerConfig.isAutoScan && !threadStop);

        }
    }

    private CycleScanControl cs;

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }
}
