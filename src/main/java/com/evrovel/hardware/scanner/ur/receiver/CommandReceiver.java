/*
 * Applies device settings and answers serial-number requests that arrive as broadcasts. For the
 * settings action, each known extra is applied on its own and only when present, so one broadcast
 * may carry any subset. The serial-number action is answered with a new broadcast. Other actions
 * are ignored.
 */
package com.evrovel.hardware.scanner.ur.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovel.hardware.scanner.ur.module.ScanModuleEx;
import com.evrovel.hardware.scanner.ur.tool.DeviceTool;
import com.evrovel.hardware.scanner.ur.tool.SettingHelper;

/**
 * i6200S 上由本程序承担设备设置服务：接收 "com.android.service_settings" 的设置项
 * （与 ZTODeviceControler 发出的相同）和 "com.android.receive_get_pda_sn" 序列号请求，
 * 序列号以 "com.android.receive_pda_sn" 广播返回（extra "pda_sn"）。
 */
public class CommandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.service_settings".equals(action)) {
            if (intent.hasExtra("scanner_open")) {
                // A value that is not a boolean reads as false and closes the scanner.
                if (intent.getBooleanExtra("scanner_open", false)) {
                    ScanModuleEx.getInstance().openScanner();
                } else {
                    ScanModuleEx.getInstance().closeScanner();
                }
            }
            if (intent.hasExtra("scanner_sound_play")) {
                SettingHelper.setScanSounds(context, intent.getBooleanExtra("scanner_sound_play", false));
            }
            if (intent.hasExtra("scanner_vibrate")) {
                SettingHelper.setScanVibrate(context, intent.getBooleanExtra("scanner_vibrate", false));
            }
            if (intent.hasExtra("scanner_scan_continue")) {
                SettingHelper.setScanContinue(context, intent.getBooleanExtra("scanner_scan_continue", false));
            }
            if (intent.hasExtra("scanner_interval")) {
                // A value that is not an int reads as the default 0, and that 0 is still stored.
                SettingHelper.setScanInterval(context, intent.getIntExtra("scanner_interval", 0));
            }
            if (intent.hasExtra("scanner_prefix")) {
                SettingHelper.setScanPrefix(context, intent.getStringExtra("scanner_prefix"));
            }
            if (intent.hasExtra("scanner_suffix")) {
                SettingHelper.setScanSuffix(context, intent.getStringExtra("scanner_suffix"));
            }
            if (intent.hasExtra("pda_statusbar")) {
                // Any value other than the exact string "on", including null, disables.
                DeviceTool.enableStatusBar("on".equals(intent.getStringExtra("pda_statusbar")));
            }
            if (intent.hasExtra("pda_key_home")) {
                DeviceTool.enableHomeKey("on".equals(intent.getStringExtra("pda_key_home")));
            }
            if (intent.hasExtra("pda_systime")) {
                try {
                    // The time arrives as a decimal string. A null or non-numeric value throws
                    // NumberFormatException, and the setting is skipped.
                    DeviceTool.setSystemTime(Long.parseLong(intent.getStringExtra("pda_systime")));
                } catch (NumberFormatException ignored) {
                }
            }
        } else if ("com.android.receive_get_pda_sn".equals(action)) {
            Intent reply = new Intent("com.android.receive_pda_sn");
            String sn = DeviceTool.getDeviceId();
            // A null serial becomes an empty string, so the reply always carries the extra.
            reply.putExtra("pda_sn", sn == null ? "" : sn);
            context.sendBroadcast(reply);
        }
    }
}
