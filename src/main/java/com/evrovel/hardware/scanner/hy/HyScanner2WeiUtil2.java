/*
 * Drives a barcode engine through ScanView and feeds each result broadcast to one ScannerListener.
 * open registers the receiver once and initialises the engine. doDecode and stopDecode press and
 * release the trigger, and close releases it, closes the engine and unregisters. Each result
 * pauses cycle scanning through the CycleScanControl. In cycle mode it then schedules a restart on
 * the main thread after ScannerConfig.autoScanWaitTime.
 */
package com.evrovel.hardware.scanner.hy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.evrovel.hardware.util.BitmapUtil;

/**
 * 华域二维扫描头（pe900s）：与一维的 BarcodeScan 一样通过 ScanView 驱动条码服务，
 * 结果以 "action_barcode_broadcast" 广播送达。
 */
public class HyScanner2WeiUtil2 {

    private final Context context;
    private final ScanView scanView;
    private Scanner.ScannerListener scanListener;
    private CycleScanControl cs;
    private boolean isOpen = false;
    /**
     * Tracks registration, so repeated open calls register only once and close unregisters only
     * what was registered.
     */
    private boolean hasRegister = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (!BarcodeScan.ACTION_BARCODE_SERVICE_BROADCAST.equals(intent.getAction())) {
                return;
            }
            // Broadcasts without barcode bytes are ignored entirely: they neither pause cycle
            // scanning nor release the trigger.
            byte[] raw = intent.getByteArrayExtra(BarcodeScan.KEY_BARCODE);
            if (raw == null) {
                return;
            }
            // The pause is set before the trigger is released and before the listener sees the
            // result.
            if (cs != null) {
                cs.stopCycleScan();
            }
            stopDecode();
            if (scanListener != null) {
                // The bytes are decoded with the platform default charset and trimmed of
                // surrounding whitespace.
                scanListener.getScanData(new String(raw).trim());
            }
            if (ScannerConfig.isAutoScan && isOpen) {
                // Posted to the main-thread handler. isOpen is checked again when the restart
                // runs, because close may have been called during the wait.
                handler.postDelayed(() -> {
                    if (isOpen && cs != null) {
                        cs.startCycleScan();
                    }
                }, ScannerConfig.autoScanWaitTime);
            }
        }
    };

    public HyScanner2WeiUtil2(Context context) {
        this.context = context;
        this.scanView = new ScanView(context);
    }

    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }

    public void open() {
        if (!hasRegister) {
            ContextCompat.registerReceiver(context, receiver,
                    new IntentFilter(BarcodeScan.ACTION_BARCODE_SERVICE_BROADCAST), ContextCompat.RECEIVER_EXPORTED);
            hasRegister = true;
        }
        scanView.initBarcode();
        isOpen = true;
    }

    public void close() {
        // Cleared first, so a delayed restart that is still pending finds the scanner closed.
        isOpen = false;
        scanView.trigOff();
        scanView.closeBarcode();
        if (hasRegister) {
            context.unregisterReceiver(receiver);
            hasRegister = false;
        }
    }

    /**
     * 按下扫描（先松开上一次未结束的扫描）
     */
    public void doDecode() {
        // Ignored while closed, as is stopDecode.
        if (isOpen) {
            scanView.trigOff();
            scanView.trigOn();
        }
    }

    public void stopDecode() {
        if (isOpen) {
            scanView.trigOff();
        }
    }

    /**
     * 读取扫描头保存的最后一帧图像（temp2.jpg）交给二维监听
     */
    public void getPicture() {
        if (cs != null) {
            cs.stopCycleScan();
        }
        // Decoded with sampling to at least 200 x 200. A missing or unreadable file gives null and
        // no callback, but the cycle still pauses and restarts.
        Bitmap bitmap = BitmapUtil.getBitmapFromPath(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP + "temp2.jpg", 200, 200);
        if (bitmap != null && scanListener instanceof Scanner2Wei.Scanner2weiListener) {
            ((Scanner2Wei.Scanner2weiListener) scanListener).getPicture(bitmap);
        }
        if (ScannerConfig.isAutoScan && isOpen) {
            try {
                // Unlike the broadcast path, this wait sleeps on the calling thread. An interrupt
                // just ends the wait early.
                Thread.sleep(ScannerConfig.autoScanWaitTime);
            } catch (InterruptedException ignored) {
            }
            if (cs != null) {
                cs.startCycleScan();
            }
        }
    }
}
