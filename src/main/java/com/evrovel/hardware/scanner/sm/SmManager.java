/*
 * Connects to an external scanner service through a bound AIDL interface and passes decoded
 * barcodes from broadcasts to a listener. The constructor starts the bind and registers a receiver
 * for a custom switch action, which sends fixed command strings to the service. open() registers a
 * second receiver for decoded data, and close() unregisters it. The service proxy lives in a
 * static field set by a static connection callback, so every instance shares it, and scan() and
 * stop() do nothing until the service is connected. On each result, cycle scanning is stopped, the
 * listener is called, and with auto-scan on, cycle scanning restarts on the main thread after the
 * configured wait.
 */
package com.evrovel.hardware.scanner.sm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.sunmi.scanner.IScanInterface;

public class SmManager {

    /**
     * Shared by all instances. It is null until onServiceConnected runs and becomes null again
     * after a disconnect, which is why every use checks it first.
     */
    private static IScanInterface scanInterface;
    private Context context;
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA = "data";
    private Scanner.ScannerListener scanListener;//扫描线程 返回的值 监听
    private CycleScanControl cs;
    /**
     * Bound to the main looper, so the delayed restart of cycle scanning always runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SmManager(Context context) {
        this.context = context;
        bindScannerService();
        IntentFilter filter = new IntentFilter();
        String ACTION = "com.evrovel.action.HARDWARE_SCAN_SWITCH";
        filter.addAction(ACTION);
        // The receiver is anonymous and no reference to it is kept, so close() does not unregister
        // it and it stays registered on this context.
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals(ACTION)) {
                    if (intent.hasExtra("extra")) {
                        // The hasExtra check means a missing extra is ignored rather than read as
                        // 0. A value of 1 sends two commands, 2 sends three, and any other value
                        // sends nothing.
                        int extra = intent.getIntExtra("extra", 0);
                        if (extra == 1) {
                            try {
                                if (scanInterface != null) {
                                    scanInterface.sendCommand("sunmi003001=1;");
                                    scanInterface.sendCommand("sunmi003002=3;");
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else if (extra == 2) {
                            try {
                                if (scanInterface != null) {
                                    scanInterface.sendCommand("sunmi003001=0;");
                                    scanInterface.sendCommand("sunmi003002=2;");
                                    scanInterface.sendCommand("sunmi003003=0,1;");
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * 绑定服务
     */
    public void bindScannerService() {
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.scanner");
        intent.setAction("com.sunmi.scanner.IScanInterface");
        // Binding is asynchronous and scanInterface is set only later in conn.onServiceConnected,
        // so a scan() called straight after construction does nothing.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    public void open() {
        // Decoded results reach the listener only after this call, and close() undoes it.
        registerReceiver();
    }

    public void scan() {
        if (scanInterface != null) {
            try {
                // A RemoteException is dropped, so a failed call has no visible effect.
                scanInterface.scan();
            } catch (RemoteException e) {

            }
        }
    }

    public void stop() {
        if (scanInterface != null) {
            try {
                scanInterface.stop();
            } catch (RemoteException e) {

            }
        }
    }

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }

    /**
     * 关闭广播
     */
    public void close() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. Swallowing it makes close() without a prior open() harmless.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    /**
     * 启动广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Static, so one callback serves every instance and writes the shared scanInterface.
     */
    private static ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("setting", "Scanner Service Disconnected!");
            scanInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanInterface = IScanInterface.Stub.asInterface(service);
            Log.i("setting", "Scanner Service Connected!");
        }

    };
    /**
     * 接受扫码广播
     *
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra(DATA);
            // A null or empty payload is dropped before cycle control or the listener are touched.
            if (data == null || data.isEmpty()) {
                return;
            }

            try {
                if (cs != null) {
                    // Cycle scanning stops before the data is delivered, so no new scan starts
                    // while the listener handles this result.
                    cs.stopCycleScan();
                }
                if (scanListener != null) {
                    scanListener.getScanData(data);
                }

                if (ScannerConfig.isAutoScan) {
                    //设置自动循环扫描
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cs != null) {
                                cs.startCycleScan();
                            }
                        }
                    }, ScannerConfig.autoScanWaitTime);
                }
            } catch (Exception e) {

            }
        }
    };
}
