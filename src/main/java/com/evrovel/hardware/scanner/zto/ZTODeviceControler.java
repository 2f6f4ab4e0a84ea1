/*
 * Sends configuration and query broadcasts to the device's settings service, each as one Intent
 * with keyed extras. setScanner pushes a fixed profile: no beep or vibration, continuous scan off
 * with a 1000 ms interval, no prefix or suffix, and status bar and home key "off". getSn only asks
 * for the serial number; the answer comes back as a separate broadcast that ZTOScannerManager
 * receives.
 */
package com.evrovel.hardware.scanner.zto;

import android.content.Context;
import android.content.Intent;

public class ZTODeviceControler {

    public void setScanner(Context context) {
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("scanner_sound_play", false);// 是否启动本地“滴答声”设置
        intent.putExtra("scanner_vibrate", false);// 是否启动振动设置
        intent.putExtra("scanner_scan_continue", false);// 是否启用连扫功能
        intent.putExtra("scanner_interval", 1000);// 连扫间隔 单位：毫秒
        intent.putExtra("scanner_prefix", "");// 添加条码前缀 "" 为不添加
        intent.putExtra("scanner_suffix", "");// 添加条码后缀 "" 为不添加
        // These two keys take the strings "off" or "on", while the scanner keys above take
        // booleans and an int. The extra types must match what each key expects.
        intent.putExtra("pda_statusbar", "off");// 是否启用状态栏
        intent.putExtra("pda_key_home", "off");//是否启用home键
        context.sendBroadcast(intent);// 发送Intent
    }

    public void setTime(Context context, String time) {
        Intent intent = new Intent("com.android.service_settings");
        // The time string is forwarded unchanged; this method neither formats nor checks it.
        intent.putExtra("pda_systime", time);
        context.sendBroadcast(intent);// 发送Intent
    }

    public void setScanContinue(Context context, boolean enable) {
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("scanner_scan_continue", enable);
        context.sendBroadcast(intent);
    }

    public void getSn(Context context) {
        // This is fire-and-forget. The serial number arrives as a "com.android.receive_pda_sn"
        // broadcast, which ZTOScannerManager must already be registered for.
        Intent intent = new Intent("com.android.receive_get_pda_sn");
        context.sendBroadcast(intent);
    }

}
