/*
 * Adapts the Scanner interface to an Ur1WeiScannerUtil helper by forwarding open, close, stop and
 * the listener and cycle-control settings to it. Its own logic is the restart in scan(): stop any
 * decode in progress, pause 100 ms, then start a new decode.
 */
package com.evrovel.hardware.scanner.ur;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class Ur1WeiScanner implements Scanner {

    private Context activity;
    private Ur1WeiScannerUtil ur1WeiScannerUtil;

    /**
     * Building the helper opens the scan hardware and sets broadcast output straight away, but
     * results are only received after open() registers the helper's receiver.
     */
    public Ur1WeiScanner(Context activity) {
        this.activity = activity;
        ur1WeiScannerUtil = new Ur1WeiScannerUtil(activity);
    }

    @Override
    public void close() {
        if (ur1WeiScannerUtil != null) {
            ur1WeiScannerUtil.close();
        }
    }

    @Override
    public void open() {
        if (ur1WeiScannerUtil != null) {
            ur1WeiScannerUtil.open();
        }
    }

    @Override
    public void cycleScan() {
        // Same as a single scan; any repetition comes from the CycleScanControl and from the
        // helper's auto-scan restart after each result.
        scan();
    }

    @Override
    public void scan() {
        if (ur1WeiScannerUtil != null) {
            ur1WeiScannerUtil.stop();//先关闭之前的扫描
            try {
                // Blocks the calling thread for 100 ms. If interrupted, the stack trace is printed
                // and the new scan still starts.
                Thread.sleep(100);//睡眠一段时间开始新的扫描
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ur1WeiScannerUtil.scan();//开始扫描
        }
    }

    @Override
    public void setScannerListener(ScannerListener scannerListener) {
        if (ur1WeiScannerUtil != null) {
            ur1WeiScannerUtil.setScanListener(scannerListener);
        }
    }

    @Override
    public void stop() {
        if (ur1WeiScannerUtil != null) {
            ur1WeiScannerUtil.stop();
        }
    }

    @Override
    public void removeScannerListener() {
        ur1WeiScannerUtil.setScanListener(null);
    }

    @Override
    public void setCycleScanControl(CycleScanControl cycleScanControl) {
        ur1WeiScannerUtil.setCycleScanControl(cycleScanControl);
    }

    @Override
    public void getSn(GetSnListener getSnListener) {
    }
}
