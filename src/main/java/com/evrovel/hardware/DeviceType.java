package com.evrovel.hardware;

/**
 * 设备类型，决定扫描快捷键（见 HardwareManager.initScanKeyCode），由 HardwareManager 按机型写入
 */
public class DeviceType {

    /**
     * -1 表示尚未识别
     */
    public static int TYPE = -1;
}
