/*
 * Drives a scanner through broadcasts and forwards decoded barcodes to a listener. open() has the
 * device controller open the scanner and registers a receiver for the barcode-data action, scan()
 * asks the controller to trigger a read, and close() reverses open(). Each result stops the
 * cycle-scan control, is decoded from UTF-8 bytes, trimmed and handed to the listener, then, with
 * auto-scan on and the manager still open, cycle scanning restarts after the configured wait. The
 * cycle-scan control must be set before any result arrives.
 */
package com.evrovel.hardware.scanner.yto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;

import java.io.UnsupportedEncodingException;

public class YTOScannerManager {

    private static final String SCAN_ACTION = "urovo.rcv.message";// 收到扫描广播
    private final String GET_SCANDATA_BROADCAST = "com.yto.action.GET_SCANDATA";// 条码内容
    private final String GET_WEIGHT_BROADCAST = "com.yto.action.GET_WEIGHT";// 重量
    private final String GET_VOL_BROADCAST = "com.yto.action.GET_VOL";// 音量
    private CycleScanControl cs;
    private Scanner.ScannerListener scanListener;
    private Context context;
    private boolean isOpen = false;
    private boolean isScaning = false;
    private boolean scanable = false;

    private ScanDataBarcodeReceiver scanBarcodeReceiver;
    /**
     * Bound to the main looper, so the delayed cycle-scan restart always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private YTODeviceControler ytoDC;// 通过广播操作硬件

    public YTOScannerManager(Context context) {
        this.context = context;
        scanBarcodeReceiver = new ScanDataBarcodeReceiver();
        ytoDC = new YTODeviceControler();
    }

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }

    public void setScanListener(Scanner.ScannerListener listener) {
        scanListener = listener;
    }

    public void close() {
        isOpen = false;
        ytoDC.closeScanner(context);
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, as
            // when close() runs before open() or twice; the catch only logs it.
            context.unregisterReceiver(scanBarcodeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void open() {
        isOpen = true;
        if (ytoDC != null)
            ytoDC.openScanner(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GET_SCANDATA_BROADCAST);
        // Exported so that scan broadcasts sent by other apps on the device are delivered.
        ContextCompat.registerReceiver(context, scanBarcodeReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void scan() {
        // Without an open manager, a listener or a controller the request is dropped silently and
        // the scanning flag stays unchanged.
        if (isOpen && scanListener != null && ytoDC != null) {
            isScaning = true;
            ytoDC.scan(context);
        }
    }

    public void stop() {
    }

    public class ScanDataBarcodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(GET_SCANDATA_BROADCAST)) {// 识别条形码
                    // Runs before the payload is read; if no cycle-scan control was set this
                    // throws, and the outer catch reports an empty barcode instead.
                    cs.stopCycleScan();
                    String barcodeStr = null;
                    // Without a data extra the listener is not called, but the auto-scan restart
                    // below still happens.
                    if (intent.hasExtra("data")) {
                        byte[] buffer = intent.getExtras().getByteArray("data");
                        try {
                            // A null byte array makes this constructor throw, which lands in the
                            // outer catch and yields an empty barcode.
                            barcodeStr = new String(buffer, "utf-8");
                            barcodeStr = barcodeStr.trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (scanListener != null) {
                            scanListener.getScanData(barcodeStr);
                        }
                    }

                    // The open check stops a result that arrives after close() from restarting
                    // cycle scanning.
                    if (ScannerConfig.isAutoScan && isOpen) {// 连续扫描
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cs.startCycleScan();
                            }
                        }, ScannerConfig.autoScanWaitTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in handling, including a null action, reaches the listener as an
                // empty string rather than no callback.
                if (scanListener != null) {
                    scanListener.getScanData("");
                }
            }
        }
    }
}
