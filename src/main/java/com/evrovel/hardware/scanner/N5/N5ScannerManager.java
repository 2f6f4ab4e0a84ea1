/*
 * Connects the ScannerManager singleton's decoder service to a Scanner.ScannerListener. The
 * constructor registers mOnResultListener, open connects the service, and scan requests one single
 * scan. Each result arrives in the callback, which stops the cycle control, hands the trimmed text
 * to the listener and stops decoding. Under auto-scan it then waits before restarting the cycle.
 * The hasRegister flag keeps the status listener added at most once across open and close pairs.
 * setCycleScanControl must be called before the first result, because the callback uses cs without
 * a null check.
 */
package com.evrovel.hardware.scanner.N5;

import android.content.Context;
import android.view.View;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.zltd.industry.ScannerManager;

public class N5ScannerManager {
    public static final String ACTION_BARCODE_SERVICE_BROADCAST = "action_barcode_broadcast";
    public static final String KEY_BARCODE = "key_barcode";
    public int scanType;
    Scanner.ScannerListener scanListener;
    public View view;
    // 扫码管理类
    private ScannerManager scanner;
    public Context activity;
    private CycleScanControl cs;

    public N5ScannerManager(Context context) {
        this.activity = context;
        // 创建Scanner对象实例
        scanner = ScannerManager.getInstance();
        // 设置扫码服务输出结果监听
        scanner.addScannerStatusListener(mOnResultListener);
        hasRegister = true;
    }

    /**
     * Invoked by ScannerManager with the raw result bytes; new String decodes them with the
     * platform default charset.
     */
    public ScannerManager.IScannerStatusListener mOnResultListener = new ScannerManager.IScannerStatusListener() {

        @Override
        public void onScannerResultChanage(byte[] result) {
            String strange = new String(result);
            cs.stopCycleScan();
            if (scanListener != null) {
                // trim strips leading and trailing characters at or below a space, such as padding
                // or line endings around the code.
                String bardecode = strange.trim();
                scanListener.getScanData(bardecode);
                // Decoding is stopped only when a listener received data. Any exception from
                // stopDecode is swallowed so the auto-scan restart below still runs.
                try {
                    stop();
                } catch (Exception e) {
                }
            }
            if (ScannerConfig.isAutoScan) {
                try {
                    // The sleep blocks whichever thread delivered this callback for
                    // ScannerConfig.autoScanWaitTime milliseconds before the cycle restarts.
                    Thread.sleep(ScannerConfig.autoScanWaitTime);
                } catch (InterruptedException e) {
                }
                cs.startCycleScan();
            }
        }

        @Override
        public void onScannerStatusChanage(int status) {

        }
    };


    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;
    }

    public void scan() {
        if (scanner != null) {
            scanner.singleScan();
        }
    }

    public void ScannerReadTimeout() {
    }

    private boolean hasRegister = false;

    public void close() {
        // 断开扫码服务
        scanner.disconnectDecoderSRV();
        // Removing only while registered keeps a second close from removing twice, and leaves
        // hasRegister false so the next open adds the listener again.
        if (hasRegister) {
            scanner.removeScannerStatusListener(mOnResultListener);
            hasRegister = false;
        }
    }

    private boolean isOpen = false;

    public void open() {
        // 连接扫码服务
        scanner.connectDecoderSRV();
        if (hasRegister == false) {
            scanner.addScannerStatusListener(mOnResultListener);
            hasRegister = true;
        }
        isOpen = true;
    }

    public void stop() {
        scanner.stopDecode();
    }

}
