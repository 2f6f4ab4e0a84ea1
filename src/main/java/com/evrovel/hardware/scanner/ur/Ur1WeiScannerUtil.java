/*
 * Wraps a device ScanManager whose results come back as broadcasts. The constructor opens the
 * scanner and switches it to broadcast output. open() registers a receiver for two result actions,
 * and scan() or startDeCode() starts decoding. The receiver stops the cycle-scan controller, turns
 * the bytes into a string for the listener, and, when auto-scan is on, restarts cycling after a
 * configured wait. The isOpen flag gates decoding and the delayed restart; close() clears it,
 * unregisters the receiver and shuts the scanner. setCycleScanControl must be called before any
 * result arrives, because the receiver calls cs directly.
 */
package com.evrovel.hardware.scanner.ur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;

public class Ur1WeiScannerUtil {

    private final static String SCAN_ACTION = "urovo.rcv.message";//扫描结束action
    private final static String SCAN_ACTION2 = "android.intent.ACTION_DECODE_DATA";
    private Scanner.ScannerListener scanListener;

    private ScanManager mScanManager;//实例化扫描类
    private String barcodeStr;//扫描结果
    private boolean isOpen = false;//扫描是否开启
    private boolean isScaning = false;//是否正在扫描
    private Context context;
    private CycleScanControl cs;//循环扫描工具
    private boolean scanable = false;//扫描头是否可用
    private boolean hasRegister = false;

    public Ur1WeiScannerUtil(Context context) {
        this.context = context;
        initScan();
    }

    /**
     * 定义广播接收器，接收扫描结果
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "barcode" extra first and falls back to "barocode" when it is absent.
            byte[] data = intent.getByteArrayExtra("barcode");
            if (data == null) {
                data = intent.getByteArrayExtra("barocode");
            }
            int dataLen = intent.getIntExtra("length", 0);//条码长度
            // Drops broadcasts with no bytes or a length outside the array, so the String
            // constructor below cannot go out of bounds; for example, length 12 with a 10-byte
            // array is ignored.
            if (data == null || dataLen < 0 || dataLen > data.length) {
                return;
            }
            cs.stopCycleScan();//停止循环扫描
            isScaning = false;
            intent.getByteArrayExtra("barocode");
            byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);//条码类型
            Log.i("debug", "----codetype--" + barcodeType);

            // Decodes only the first dataLen bytes, using the platform default charset.
            barcodeStr = new String(data, 0, dataLen);

            if (scanListener != null) {
                scanListener.getScanData(barcodeStr);//扫描结束后，调用回调函数
            }
            //执行循环扫描
            if (ScannerConfig.isAutoScan) {
                if (isOpen) {
                    // isOpen is checked again inside the Runnable because close() may run during
                    // the autoScanWaitTime delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isOpen) {
                                cs.startCycleScan();
                            }
                        }
                    }, ScannerConfig.autoScanWaitTime);
                }
            }
        }
    };

    public void setCycleScanControl(CycleScanControl cycleScanControl) {
        this.cs = cycleScanControl;
    }

    /**
     * Built without a Looper, so it binds to the constructing thread's looper. Runnables given to
     * postDelayed run directly and never reach handleMessage.
     */
    Handler handler = new Handler() {//自行封装的延时关闭扫描头
        public void handleMessage(Message msg) {
            startDeCode();//启动扫描，超时后关闭
        }
    };

    //设置监听回调函数
    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    //关闭扫描
    public void close() {
        isOpen = false;
        if (mScanManager != null) {
            // Unregistering a receiver that is not registered throws, so hasRegister tracks
            // whether open() registered it.
            if (hasRegister) {
                context.unregisterReceiver(mScanReceiver);//解绑广播
                hasRegister = false;
            }
            mScanManager.stopDecode();//停止扫描
            isScaning = false;
            mScanManager.closeScanner();//关闭扫描
        }
    }

    //停止扫描
    public void stop() {
        if (mScanManager != null) {
            mScanManager.stopDecode();//停止扫描
            isScaning = false;
        }
    }

    //开启扫描
    public void open() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCAN_ACTION);
        intentFilter.addAction(SCAN_ACTION2);
        // Exported so that broadcasts sent by the scan service from outside this app are
        // delivered.
        ContextCompat.registerReceiver(context, mScanReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);//绑定广播
        hasRegister = true;

        isOpen = true;
        if (mScanManager != null) {
            mScanManager.openScanner();
        }
    }

    //开始扫描
    public void scan() {
        // Decoding starts only after open() and only once a listener is set, so every result has
        // somewhere to go.
        if (isOpen && scanListener != null) {
            if (mScanManager != null) {
                isScaning = true;
                mScanManager.startDecode();//开始扫描
            }
        }
    }

    //创建实例化扫描类
    private void initScan() {
        mScanManager = new ScanManager();//实例化扫描类
        mScanManager.openScanner();//打开扫描
        mScanManager.switchOutputMode(0);//设置输出模式 0为广播输出模式,1为键盘输出模式
    }

    private boolean isTrue = false;

    /**
     * Starts decoding, then a background thread spins on the clock until more than 4000 ms have
     * passed and calls stopDecode. isTrue is reset to false first, so each call runs its own full
     * wait.
     */
    public void startDeCode() {
        if (isOpen && scanListener != null) {
            if (mScanManager != null) {
                mScanManager.startDecode();
                isTrue = false;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long now = System.currentTimeMillis();
                        do {
                            if ((System.currentTimeMillis() - now) > 4000) {
                                isTrue = true;
                            }
                        } while (!isTrue);
                        Log.i("123", "startDeCode");
                        mScanManager.stopDecode();
                    }
                }).start();

            }
        }
    }
}
