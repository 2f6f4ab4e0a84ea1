/*
 * Process-wide scanner settings kept in public static fields, read and written directly with no
 * synchronization. The defaults apply until the fields are set for the detected device.
 */
package com.evrovel.hardware.scanner;

import android.os.Environment;

import java.io.File;

/**
 * 扫描头配置，由 HardwareManager 按机型写入
 */
public class ScannerConfig {

    /**
     * 扫描头类型，见 HardwareManager.initHardware
     */
    public static int scannerType = -1;

    /**
     * 是否二维扫描头
     */
    public static boolean is2Wei = false;

    /**
     * 是否连扫模式（F1 键切换）
     */
    public static boolean isAutoScan = false;

    /**
     * 连扫时两次扫描之间的等待时间，单位毫秒
     */
    public static int autoScanWaitTime = 1000;

    /**
     * 串口扫描头是否已切换到包模式（BarcodeDecoder 收到正确的数据包后置为 true）
     */
    public static boolean isPacket = false;

    /**
     * 二维扫描头解码成功时是否同时取图像
     */
    public static boolean needTakePicture = false;

    /**
     * 扫描图像的临时目录，以分隔符结尾，调用方直接拼接文件名
     */
    public static String DEFAULT_SAVE_IMAGE_PATH_TEMP = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "scanner" + File.separator + "temp" + File.separator;

    /**
     * 解码成功时是否需要连同图像一起返回
     */
    public static boolean isNeedTakPicture() {
        // Both flags must hold. For example, is2Wei true with needTakePicture false gives false,
        // and a one-dimensional scanner never returns images.
        return is2Wei && needTakePicture;
    }
}
