/*
 * Static wrappers over one shared DeviceManager for the device id, system clock, Home key and
 * status bar.
 */
package com.evrovel.hardware.scanner.ur.tool;

import android.device.DeviceManager;

public class DeviceTool {

    private static DeviceManager deviceManager = new DeviceManager();

    /**
     * 获取设备唯一编号
     */
    public static String getDeviceId() {
        return deviceManager.getDeviceId();
    }

    /**
     * 设置系统时间
     *
     * @param time
     */
    public static void setSystemTime(long time) {
        // A time of zero or less is ignored, so the clock is never set to the epoch or earlier.
        if (time > 0) {
            deviceManager.setCurrentTime(time);
        }
    }

    /**
     * 启用-禁用 Home按键
     *
     * @param isVisibility
     */
    public static void enableHomeKey(boolean isVisibility) {
        deviceManager.enableHomeKey(isVisibility);
    }

    /**
     * 启用-禁用 状态栏
     *
     * @param isVisibility
     */
    public static void enableStatusBar(boolean isVisibility) {
        deviceManager.enableStatusBar(isVisibility);
    }

}
