/*
 * Declares the scan-head operations: powering it on and off, a result callback, a per-scan
 * timeout, starting and stopping a scan, and an extension object for further features.
 */
package norbeto.android.app.scanner;

import com.norbeto.sdk.pdacompat.Callback;
import com.norbeto.sdk.pdacompat.ScannerExtension;

/**
 * Norbeto 扫描头接口（ApiServerScanner 通过 Norbeto API 服务实现）
 */
public interface Scanner {

    void scannerOn();

    void scannerOff();

    /**
     * 设置扫描结果回调
     */
    void setScannerCallback(Callback callback);

    void startScan();

    void stopScan();

    boolean isScanning();

    /**
     * @param timeout 单次扫描超时，毫秒
     */
    void setScannerTimeout(int timeout);

    ScannerExtension getScannerExtension();
}
