/*
 * Lets a scanner pause cycle scanning around each result and then resume it.
 */
package com.evrovel.hardware.scanner;

/**
 * 连扫控制：扫描结果到达时扫描头先调用 stopCycleScan，连扫模式下等待 ScannerConfig.autoScanWaitTime
 * 后调用 startCycleScan 触发下一次扫描。实现由 EvrovelScanner 提供。
 */
public interface CycleScanControl {

    void startCycleScan();

    void stopCycleScan();
}
