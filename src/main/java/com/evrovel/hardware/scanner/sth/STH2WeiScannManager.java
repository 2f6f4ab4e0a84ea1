/*
 * Drives a scanner through system broadcasts: scan() and stop() send simulated trigger press and
 * release intents, and decoded results come back in a broadcast carrying the scannerdata extra.
 * The data receiver is registered in the constructor and tracked by hasRegister, so open() and
 * close() can toggle it without registering or unregistering twice. On each result the receiver
 * stops cycle scanning, passes the data to the listener and releases the trigger. With auto-scan
 * on, it restarts cycle scanning on the main thread after the configured wait. setCycleScanControl
 * must be called before the first result arrives.
 */
package com.evrovel.hardware.scanner.sth;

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

/**
 * STH方向锁 关于扫码的相关处理
 *
 */
public class STH2WeiScannManager implements Scanner {

    public final static String SCN_CUST_ACTION_SCODE = "com.android.server.scannerservice.broadcast";// 广播方式输出扫码消息
    public final static String SCN_CUST_ACTION_START = "android.intent.action.SCANNER_BUTTON_DOWN";//模拟扫描键按下
    public final static String SCN_CUST_ACTION_CANCEL = "android.intent.action.SCANNER_BUTTON_UP";//模拟扫描键抬起
    public final static String SCN_CUST_EX_SCODE = "scannerdata";// 扫码消息的扩展名
    private Context context;
    private ScannerListener scanListener;
    private CycleScanControl cs;//循环扫描接口
    /**
     * The constructor already sets this to true, so open() called right after construction does
     * nothing.
     */
    private boolean hasRegister = false;//标记是否有注册广播接收器
    private final Handler handler = new Handler(Looper.getMainLooper());

    public STH2WeiScannManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCN_CUST_ACTION_SCODE);
        ContextCompat.registerReceiver(context, mSamDataReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        this.hasRegister = true;//标记注册接收器
    }

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }

    public void close() {
        //注销广播
        if (hasRegister) {
            context.unregisterReceiver(mSamDataReceiver);
            hasRegister = false;
        }
        // Runs after unregistering and sends the release broadcast, which ends any scan still in
        // progress.
        this.stop();
    }

    public void open() {
        //注册广播
        if (!hasRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SCN_CUST_ACTION_SCODE);
            ContextCompat.registerReceiver(context, mSamDataReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
            hasRegister = true;
        }
    }

    public void stop() {
        onReleaseButton();
    }

    @Override
    public void getSn(GetSnListener listener) {

    }

    public void scan() {
        onTouchButton();
    }

    /**
     * Sends one trigger press. Repetition comes from the receiver's delayed startCycleScan, not
     * from this method.
     */
    public void cycleScan() {
        scan();//开始调用扫描
    }

    @Override
    public void setScannerListener(ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    @Override
    public void removeScannerListener() {

    }

    private void onTouchButton() {//模拟广播发起扫描
        Intent key_down = new Intent(SCN_CUST_ACTION_START);
        // An implicit broadcast with no target package; any receiver registered for this action
        // gets it.
        context.sendBroadcast(key_down);
    }

    private void onReleaseButton() {//模拟广播停止扫描
        Intent key_up = new Intent(SCN_CUST_ACTION_CANCEL);
        context.sendBroadcast(key_up);
    }

    private BroadcastReceiver mSamDataReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SCN_CUST_ACTION_SCODE)) {
                String recode = intent.getStringExtra(SCN_CUST_EX_SCODE);
                // cs is used without a null check here, so it must be set beforehand.
                cs.stopCycleScan();
                if (scanListener != null) {
                    scanListener.getScanData(recode);
                    try {
                        // The trigger is released only when a listener is set.
                        stop();
                    } catch (Exception e) {
                    }
                }
                if (ScannerConfig.isAutoScan) {
                    //设置自动循环扫描
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cs.startCycleScan();
                        }
                    }, ScannerConfig.autoScanWaitTime);
                }
            }
        }
    };
}
