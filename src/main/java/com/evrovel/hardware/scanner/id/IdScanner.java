/*
 * Adapts the Scanner2Wei interface onto an IdScannerUtil6 built from the given Context, and
 * forwards open, close, stop, picture, listener and cycle-scan control calls straight to it. A
 * scan restarts decoding by stopping it, waiting 100 ms on the calling thread, then starting it
 * again, and cycleScan does the same. The preview and serial-number methods do nothing.
 */
package com.evrovel.hardware.scanner.id;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;

public class IdScanner implements Scanner2Wei {

    private Context actiity;
    /**
     * Created once in the constructor and never reassigned, so the other methods call it without a
     * null check.
     */
    private IdScannerUtil6 decoder;
    private boolean isScanning = false;
    private Scanner.ScannerListener scanListener;

    public IdScanner(Context actiity) {
        this.actiity = actiity;
        decoder = new IdScannerUtil6(this.actiity);
    }

    @Override
    public void scan() {
        if (decoder != null) {
            decoder.stopDecode();
            try {
                // Blocks the caller for 100 ms between stop and start; an interrupt is only
                // printed and decoding still restarts.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            decoder.startDecode();
        }

    }

    @Override
    public void cycleScan() {
        scan();
    }

    @Override
    public void getSn(Scanner.GetSnListener getSnListener) {
    }

    @Override
    public void setScannerListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
        decoder.setScanListener(scanListener);
    }


    @Override
    public void takePicture() {
        decoder.getPicture();
    }

    @Override
    public void close() {
        decoder.close();
    }

    @Override
    public void open() {
        decoder.open();
    }

    @Override
    public void stop() {
        decoder.stopDecode();
    }

    @Override
    public void removeScannerListener() {
        decoder.setScanListener(null);
    }

    @Override
    public void preView() {
    }


    @Override
    public void stopPreView() {

    }

    @Override
    public void setCycleScanControl(CycleScanControl cycleScanControl) {
        decoder.setCycleScanControl(cycleScanControl);
    }


}
