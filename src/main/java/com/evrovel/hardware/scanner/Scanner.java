/*
 * Common contract for device scanners: lifecycle, trigger, result listener, cycle-scan control and
 * serial number.
 */
package com.evrovel.hardware.scanner;

/**
 * 扫描头接口：每种设备的扫描头实现它，由 HardwareManager 按机型创建，再交给 EvrovelScanner 包装。
 */
public interface Scanner {

    /**
     * 打开扫描头
     */
    void open();

    /**
     * 关闭扫描头
     */
    void close();

    /**
     * 触发一次扫描
     */
    void scan();

    /**
     * 连扫模式下再次触发扫描（由 CycleScanControl 调用）
     */
    void cycleScan();

    /**
     * 停止当前扫描
     */
    void stop();

    /**
     * EvrovelScanner passes its own relay listener here, not the app's listener.
     */
    void setScannerListener(ScannerListener listener);

    /**
     * EvrovelScanner calls this whenever the app listener is removed or set to null.
     */
    void removeScannerListener();

    /**
     * 设置连扫控制，扫描结果到达时先停止连扫，连扫模式下等待后再启动
     */
    void setCycleScanControl(CycleScanControl cs);

    /**
     * 获取设备序列号，结果通过 listener 返回
     */
    void getSn(GetSnListener listener);

    /**
     * 扫描结果监听
     */
    interface ScannerListener {
        void getScanData(String data);
    }

    /**
     * 序列号监听
     */
    interface GetSnListener {
        void getSn(String sn);
    }
}
