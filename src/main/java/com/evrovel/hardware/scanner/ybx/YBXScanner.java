/*
 * Wraps the device ScanManager so decoded barcodes arrive as strings through a ScannerListener.
 * open() runs on a background thread: it opens the scanner, switches output to broadcasts, and
 * registers a receiver for the configured action. Each broadcast is turned into text and stops any
 * CycleScanControl loop before the listener gets the data. When ScannerConfig.isAutoScan is set,
 * the loop restarts on the main thread after a delay. close() shuts the scanner and unregisters
 * the receiver.
 */
package com.evrovel.hardware.scanner.ybx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;

public class YBXScanner {
    private Context mContext;

    public ScanManager mScanManager;

    private static final String SCAN_ACTION = "android.intent.ACTION_DECODE_DATA";

    private Scanner.ScannerListener scanListener;
    private CycleScanControl cs;
    private boolean isScaning = false;
    private String barcodeStr = "";
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isScaning = false;

            byte[] barcode = intent.getByteArrayExtra("barcode");
            if (barcode == null) {
                return;
            }
            int barcodelen = intent.getIntExtra("length", 0);
            // A bad length falls back to the whole array, so a length of 20 with 12 bytes reads
            // 12. A missing length gives 0 and an empty string, which the check below ignores.
            if (barcodelen < 0 || barcodelen > barcode.length) {
                barcodelen = barcode.length;
            }
            byte temp = intent.getByteExtra("barcodeType", (byte) 0);
            Log.i("debug", "----codetype--" + temp);
            // The bytes are decoded with the platform default charset.
            barcodeStr = new String(barcode, 0, barcodelen);

            if (barcodeStr != null && barcodeStr.length() > 0) {
                if (cs != null) {
                    cs.stopCycleScan();
                }

                if (scanListener != null) {
                    scanListener.getScanData(barcodeStr);
                }
                // The restart is posted to the main looper after ScannerConfig.autoScanWaitTime
                // milliseconds.
                if (ScannerConfig.isAutoScan) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cs != null) {
                                cs.startCycleScan();
                            }
                        }
                    }, ScannerConfig.autoScanWaitTime);
                }
            }
        }
    };

    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * If construction throws, mScanManager stays null, and open, close, stop and scan then do
     * nothing.
     */
    public YBXScanner(Context cot) {
        mContext = cot;
        try {
            mScanManager = new ScanManager();
        } catch (Exception e) {
        }
    }

    public void close() {

        if (mScanManager != null) {
            mScanManager.closeScanner();
        }
        try {
            // This throws IllegalArgumentException if open never registered the receiver, or its
            // thread has not reached registration yet.
            mContext.unregisterReceiver(mScanReceiver);
        } catch (IllegalArgumentException e) {
        }

    }

    public void open() {

        if (mScanManager != null) {
            // The receiver is registered only after openScanner returns on this thread, so
            // broadcasts sent before then are not received.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    isScaning = true;
                    mScanManager.openScanner();

                    mScanManager.switchOutputMode(0);// 设置为广播模式
                    IntentFilter filter = new IntentFilter();
                    // 广播 action 名称与数据标签的参数编号
                    int[] idbuf = new int[]{200000, 200002};
                    String[] value_buf = mScanManager.getParameterString(idbuf);
                    // A null or empty configured action falls back to SCAN_ACTION.
                    if (value_buf != null && value_buf[0] != null
                            && !value_buf[0].equals("")) {
                        filter.addAction(value_buf[0]);
                    } else {
                        filter.addAction(SCAN_ACTION);
                    }

                    // Exported registration lets broadcasts from outside this app reach the
                    // receiver.
                    ContextCompat.registerReceiver(mContext, mScanReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
                }
            }).start();
        }
    }

    public void stop() {

        if (mScanManager != null) {
            mScanManager.stopDecode();

        }
    }

    public void scan() {

        if (mScanManager != null) {
            mScanManager.startDecode();

        }
    }




    /**
     * Toggles trigger parameter 8. HOST becomes CONTINUOUS, and any other value, including a null
     * read, becomes HOST. This needs a non-null mScanManager.
     */
    public void liansao(){
        // 触发模式的参数编号
        int[] idbuf = new int[]{8};
        int[] value_buf = mScanManager.getParameterInts(idbuf);
        if (value_buf != null && value_buf[0] == Triggering.HOST.toInt())
        {
            int[] value =new int[]{Triggering.CONTINUOUS.toInt()};
            mScanManager.setParameterInts(idbuf,value);
        }
        else
        {
            int[] value =new int[]{Triggering.HOST.toInt()};
            mScanManager.setParameterInts(idbuf,value);
        }
    }

    /**
     * May stay null, in which case the receiver neither stops nor restarts cycle scanning.
     */
    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }
}
