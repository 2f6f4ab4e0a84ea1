/*
 * Toggles the home key and the status bar by broadcasting one settings action with a single extra
 * set to "on" or "off".
 */
package com.evrovel.hardware.scanner.gk;

import android.content.Context;
import android.content.Intent;

/**
 * 通过广播操作 GK 设备的系统设置（与 ZTODeviceControler 使用同一个设置广播）
 */
public class GKDeviceControler {

    public void setHomeKeyEnable(Context context, boolean enable) {// 启用或者禁用Home键
        Intent intent = new Intent("com.android.service_settings");
        // CommandReceiver enables only on the exact string "on", so any other value disables.
        intent.putExtra("pda_key_home", enable ? "on" : "off");
        context.sendBroadcast(intent);
    }

    public void setStatusbarEnable(Context context, boolean enable) {// 启用或禁用状态栏
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("pda_statusbar", enable ? "on" : "off");
        context.sendBroadcast(intent);
    }
}
