/*
 * Bridges a scanner whose results come as broadcasts: barcode text and the device serial number
 * are received and passed to separate listeners, and scan images are read from a fixed temp file.
 * Construction, when the scanner type is 11, also registers a command receiver, broadcasts a
 * scanner-open setting and launches the scan service; in every case it deletes any old temp image
 * and registers the data receiver, so the manager starts open. open() and close() re-register and
 * unregister that receiver, guarded by the open flag. getPicture() and getBitmap() stop cycle
 * scanning and decode the temp image, and both block the calling thread with sleeps.
 */
package com.evrovel.hardware.scanner.zto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.evrovel.hardware.scanner.ur.receiver.CommandReceiver;
import com.evrovel.hardware.scanner.ur.service.ScanService;
import com.evrovel.hardware.util.BitmapUtil;

import java.io.File;

public class ZTOScannerManager {


    private final String GET_SCANDATA_BROADCAST = "com.android.receive_scan_action";// 条码内容
    private final String GET_SN_BROADCAST = "com.android.receive_pda_sn";// 获得sn

    private CycleScanControl cs;
    private Scanner.ScannerListener scanListener;
    Scanner.GetSnListener getSn;
    private Context context;
    private boolean isOpen = false;
    private boolean isScaning = false;
    private boolean scanable = false;

    private ScanDataBarcodeReceiver scanBarcodeReceiver;

    private ZTODeviceControler gkDC;// 通过广播操作硬件

    public ZTOScannerManager(Context context) {
        this.context = context;
        // 扫描器类型为11时，由本程序注册命令接收器并启动扫描服务
        if (ScannerConfig.scannerType == 11) {
            CommandReceiver mCmdReceiver = new CommandReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.android.service_settings");
            mIntentFilter.addAction("com.android.receive_get_pda_sn");
            ContextCompat.registerReceiver(context, mCmdReceiver, mIntentFilter, ContextCompat.RECEIVER_EXPORTED);
            Intent intent1 = new Intent("com.android.service_settings");
            intent1.putExtra("scanner_open", true);// 开启扫描服务
            context.sendBroadcast(intent1);
            ScanService.launch(context);
        }

        scanBarcodeReceiver = new ScanDataBarcodeReceiver();
        gkDC = new ZTODeviceControler();
        // Removes an image left from an earlier session so the image readers below do not pick it
        // up as a new scan.
        deletePicture();

        // Set before registering so a later open() does not register the same receiver again.
        isOpen = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GET_SCANDATA_BROADCAST);
        intentFilter.addAction(GET_SN_BROADCAST);
        ContextCompat.registerReceiver(context, scanBarcodeReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);

    }

    public void setGetSn(Scanner.GetSnListener getSn) {
        this.getSn = getSn;
    }

    public void setScanListener(Scanner.ScannerListener listener) {
        scanListener = listener;
    }

    public void close() {
        // The guard keeps a second close() from unregistering twice, which would throw.
        if (isOpen) {
            isOpen = false;
            context.unregisterReceiver(scanBarcodeReceiver);
        }
    }

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }

    public void open() {
        // Only re-registers after close(); calling open() on an open manager does nothing.
        if (!isOpen) {
            isOpen = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(GET_SCANDATA_BROADCAST);
            intentFilter.addAction(GET_SN_BROADCAST);
            ContextCompat.registerReceiver(context, scanBarcodeReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    public void scan() {
    }

    public void stop() {
    }

    /**
     * Rotates about the origin with filtering; createBitmap sizes the result to fit, so for 90 or
     * 270 degrees width and height swap, for example 200x100 becomes 100x200. A null result falls
     * back to the input bitmap.
     */
    private Bitmap rotated(Bitmap bitmap, int degrees) {
        Matrix matrix;
        matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap localBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (localBitmap != null) {
            return localBitmap;
        }
        return bitmap;

    }

    /**
     * Makes a single read attempt, unlike getBitmap(); the image only reaches listeners that
     * implement the two-dimensional listener interface, and a null decode is skipped silently.
     */
    public void getPicture() {
        if (cs != null) {
            cs.stopCycleScan();
        }

        String scanImagePath = ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP
                + "temp.png";
        File file = new File(scanImagePath);

        Bitmap scanImage = BitmapUtil.getBitmapFromFile(file, 200, 200);

        if (scanImage != null && scanListener != null && scanListener instanceof Scanner2Wei.Scanner2weiListener) {
            ((Scanner2Wei.Scanner2weiListener) scanListener).getPicture(scanImage);
        }

        if (ScannerConfig.isAutoScan) {// 连续扫描
            try {
                // Blocks the calling thread for the auto-scan wait; an interrupt is ignored and
                // cycle scanning restarts at once.
                Thread.sleep(ScannerConfig.autoScanWaitTime);
            } catch (InterruptedException e) {
            }
            if (cs != null)
                cs.startCycleScan();
        }
    }

    /**
     * Polls the temp image until it decodes, without restarting cycle scanning afterwards, and
     * returns null if every attempt fails.
     */
    public Bitmap getBitmap() {

        if (cs != null) {
            cs.stopCycleScan();
        }

        String scanImagePath = ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP
                + "temp.png";

        Log.d("geenkscanner", "path" + scanImagePath);
        int num = 0;
        Bitmap scanImage = null;
        // num runs 0 through 20, so at most 21 attempts; each sleeps 100 ms before the success
        // check, so even a first-try hit waits 100 ms and a total miss waits about 2.1 s.
        while (num <= 20) {
            System.out.println("执行次数:" + num);
            Log.d("geenkscanner", "执行次数:" + num);
            File file = new File(scanImagePath);
            scanImage = BitmapUtil.getBitmapFromFile(file, 200, 200);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            num++;
            if (scanImage != null) {
                break;
            }
        }

        return scanImage;
    }

    private void deletePicture() {
        String scanImagePath = ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP
                + "temp.png";
        File file = new File(scanImagePath);
        if (file.exists()) {
            // The delete result is not checked, so a file that cannot be removed stays in place
            // without notice.
            file.delete();
        }
    }

    /**
     * Handles two actions on one receiver: barcode text goes to the scan listener and the serial
     * number goes to the serial listener.
     */
    public class ScanDataBarcodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(GET_SCANDATA_BROADCAST)) {// 识别条形码
                    String barcodeStr = intent.getStringExtra("data");
                    // A missing data extra makes trim throw; the empty catch then drops the
                    // broadcast without calling the listener.
                    barcodeStr = barcodeStr.trim();
                    if (scanListener != null) {
                        scanListener.getScanData(barcodeStr);
                    }
                } else if (intent.getAction().equals(GET_SN_BROADCAST)) {
                    String pdasn = intent.getStringExtra("pda_sn");// 获得pda序列号
                    // As with barcodes, a missing serial extra throws here and the broadcast is
                    // discarded silently.
                    pdasn = pdasn.trim();
                    if (getSn != null)
                        getSn.getSn(pdasn);
                }
            } catch (Exception e) {
            }
        }
    }

}
