/*
 * Keeps the scan module resumed for the life of a started service and turns each decode into a
 * broadcast. onCreate resumes ScanModuleEx with this service; onScan wraps the data in the stored
 * prefix and suffix and sends it as "com.android.receive_scan_action". In continuous mode,
 * onScanSuccess queues a delayed handler message, and handleMessage restarts decoding when it
 * fires. onStartCommand and onDestroy both stop decoding and cancel that pending message, which
 * ends any running loop.
 */
package com.evrovel.hardware.scanner.ur.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.evrovel.hardware.scanner.ur.module.ScanModuleEx;
import com.evrovel.hardware.scanner.ur.tool.SettingHelper;

/**
 * 扫描监听服务
 */
public class ScanService extends Service implements ScanModuleEx.Callback,Handler.Callback {

    /**
     * Message code for the delayed decode restart, used to post, cancel and match it.
     */
    private final int What_Scanning = 145;
    private Handler handler;
    private int SoundIndex_Scan;
    private ScanModuleEx scanModule;
    private Vibrator vibrator;

    public ScanService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scanModule = ScanModuleEx.getInstance();
        handler = new Handler(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Passes this service, which implements ScanModuleEx.Callback, into the module; onPause in
        // onDestroy is its counterpart.
        scanModule.onResume(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ScanModuleEx.getInstance().stopDecode();
        handler.removeMessages(What_Scanning);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(What_Scanning);
        handler = null;
        scanModule.stopDecode();
        scanModule.onPause();
        super.onDestroy();
    }

    @Override
    public boolean onScan(byte type, String data) {
        Intent intentScan = new Intent("com.android.receive_scan_action");
        intentScan.putExtra("data",
                SettingHelper.getScanPrefix(this) + data
                        + SettingHelper.getScanSuffix(this));
        sendBroadcast(intentScan);
        return true;
    }

    @Override
    public void onScanSuccess() {
        if (SettingHelper.isScanContinue(this)) {
            handler.removeMessages(What_Scanning);
            // The old message is dropped first so only one restart is pending; the delay is 100 ms
            // plus the stored interval, for example 500 gives 600 ms.
            handler.sendEmptyMessageDelayed(What_Scanning, 100+SettingHelper.getScanInterval(this));
        }
    }
    @Override
    public void onScanFailure() {

    }
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == What_Scanning) {
            scanModule.stopDecode();
            // Stopping before starting makes the restart begin from a stopped decoder even if one
            // is still running.
            scanModule.startDecode();
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing here.
        return false;
    }



    public static void launch(Context context) {
        context.startService(new Intent(context,ScanService.class));
    }
    public static void stop(Context context) {
       context.stopService(new Intent(context,ScanService.class));
    }

}
