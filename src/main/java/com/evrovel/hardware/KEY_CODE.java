/*
 * Static key codes for the current device, kept in public mutable fields. Each starts at -1,
 * meaning the device lacks that key, until it is set at runtime.
 */
package com.evrovel.hardware;

/**
 * 当前设备的按键码，由 HardwareManager.initScanKeyCode 按设备类型写入；-1 表示设备没有该键
 */
public class KEY_CODE {

    /**
     * 左侧扫描键（上）
     */
    public static int SCAN_LEFT_SHANG = -1;
    /**
     * 左侧扫描键（下）
     */
    public static int SCAN_LEFT_XIA = -1;
    /**
     * 右侧扫描键（上）
     */
    public static int SCAN_RIGHT_SHANG = -1;
    /**
     * 右侧扫描键（下）
     */
    public static int SCAN_RIGHT_XIA = -1;
    /**
     * 拍照键
     */
    public static int SCAN_SHOOT = -1;

    /**
     * The function and home keys use the same -1 convention.
     */
    public static int F1 = -1;
    public static int F2 = -1;
    public static int F3 = -1;
    public static int HOME = -1;

    /**
     * 本地按键事件键
     */
    public static int LOCAL_KEY_EVENT_CODE = -1;
    /**
     * 切换连扫模式的键
     */
    public static int SWITCH_AUTO_SCAN_MODE_CODE = -1;
}
