/*
 * Adds nothing to its superclass: only the constructor is forwarded, so all behaviour is
 * ZTOScanner's.
 */
package com.evrovel.hardware.scanner.gk;

import android.content.Context;

import com.evrovel.hardware.scanner.zto.ZTOScanner;

/**
 * GK 系列设备的扫描头。GK 设备与 ZTO 机型使用同一个系统扫描服务：
 * 通过 "com.android.service_settings" 设置，扫描结果以 "com.android.receive_scan_action" 广播送达。
 */
public class GKScanner extends ZTOScanner {

    public GKScanner(Context context) {
        super(context);
    }
}
