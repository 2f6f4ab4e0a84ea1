/*
 * Wraps the Barcode1D singleton for blocking one-dimensional scans. open records whether the
 * device opened, and close sets threadStop and closes the device only if that open succeeded. scan
 * runs one synchronous Barcode1D.scan on the caller's thread and hands any non-empty barcode to
 * the listener. The private scan2 instead toggles a background GetBarcode runnable, which keeps
 * scanning while auto-scan is on and threadStop is false.
 */
package com.evrovel.hardware.scanner.cw;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.rscja.deviceapi.Barcode1D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

public class CW1Manager {

    private Barcode1D mInstance;
    private boolean isBarcodeOpened = false;
    private Context context;
    // 扫描线程是否停止
    private boolean threadStop = true;
    // 扫描线程变量
    private Thread thread;
    Scanner.ScannerListener scanListener;

    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * If getInstance throws ConfigurationException, the stack trace is printed and mInstance stays
     * null.
     */
    public CW1Manager(Context context) {
        try {
            mInstance = Barcode1D.getInstance();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        threadStop = true;

        if (isBarcodeOpened) {
            mInstance.close();
        }
    }

    public void open() {
        isBarcodeOpened = mInstance.open();
    }

    public void stop() {
        mInstance.stopScan();
    }

    /**
     * Blocks until the reader returns. Results that StringUtility.isEmpty reports as empty are
     * dropped, as are all results while no listener is set.
     */
    public void scan() {
        String barCode = mInstance.scan();
        if (!StringUtility.isEmpty(barCode) && scanListener != null) {
            scanListener.getScanData(barCode);
        }
    }

    private CycleScanControl cs;

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }

    /**
     * <pre>
     * 清空
     *
     * </pre>
     */
    private void clear() {
        // Setting threadStop makes a running GetBarcode loop exit after its current scan.
        threadStop = true;
    }

    // 启动扫描线程，或停止正在进行的连续扫描
    private void scan2() {

        // A true threadStop means no loop is running, so a new thread starts. Under auto-scan
        // threadStop is cleared first so that thread loops; otherwise it scans once. A call while
        // a loop runs only sets threadStop, ending the loop after its current pass.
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


    // 获取扫描内容的线程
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

            // do-while guarantees at least one scan, and the condition re-reads the static
            // isAutoScan and the shared threadStop on every pass.
            do {
                barCode = mInstance.scan();
                Log.i("MY", "barCode " + (barCode == null ? null : barCode.trim()));
                msg = new Message();
                // arg1 1 marks a barcode held in obj; arg1 0 marks an empty result, with obj set
                // to the empty string.
                if (StringUtility.isEmpty(barCode)) {
                    msg.arg1 = 0;
                    msg.obj = "";
                } else {
                    msg.arg1 = 1;
                    msg.obj = barCode;
                }
            } while (ScannerConfig.isAutoScan && !threadStop);
        }
    }


}
