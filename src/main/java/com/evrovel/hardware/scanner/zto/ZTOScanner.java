/*
 * Implements Scanner2Wei by forwarding to a ZTOScannerManager. That manager registers its receiver
 * as soon as it is built, so the scanner is already open after construction. Creating this object
 * also broadcasts the fixed settings profile from ZTODeviceControler. scan() only pauses, because
 * the manager's scan() has an empty body, so barcodes arrive from device broadcasts, not from a
 * trigger sent here. takePicture reads the saved image through the manager, and getSn registers
 * the listener before it sends the request.
 */
package com.evrovel.hardware.scanner.zto;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;

public class ZTOScanner implements Scanner2Wei {

    private Context activity;
    private ZTOScannerManager ztoScannerManager;

    public ZTOScanner(Context context) {
        activity = context;
        ztoScannerManager = new ZTOScannerManager(activity);

        ZTODeviceControler controler = new ZTODeviceControler();
        // The settings profile is re-sent each time a ZTOScanner is constructed. This overwrites
        // any changes made on the device since the last construction.
        controler.setScanner(activity);
    }

    @Override
    public void close() {
        if (ztoScannerManager != null) {
            ztoScannerManager.close();
        }
    }

    @Override
    public void open() {
        if (ztoScannerManager != null) {
            ztoScannerManager.open();
        }
    }

    @Override
    public void scan() {
        if (ztoScannerManager != null) {
            try {
                // This blocks the caller for 20 ms; nothing else happens before the manager's
                // scan() is called.
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }
            ztoScannerManager.scan();
        }
    }

    @Override
    public void cycleScan() {
        scan();
    }

    @Override
    public void setScannerListener(Scanner.ScannerListener scannerListener) {
        if (ztoScannerManager != null) {
            ztoScannerManager.setScanListener(scannerListener);
        }
    }

    @Override
    public void stop() {
        if (ztoScannerManager != null) {
            ztoScannerManager.stop();
        }
    }

    @Override
    public void removeScannerListener() {
        ztoScannerManager.setScanListener(null);
    }

    @Override
    public void setCycleScanControl(CycleScanControl cs) {
        ztoScannerManager.setCycleScanControl(cs);
    }

    @Override
    public void takePicture() {
        // The image is read once from the temp file. If the file is missing or the listener is not
        // a Scanner2weiListener, no picture is delivered.
        ztoScannerManager.getPicture();
    }

    @Override
    public void preView() {
    }

    @Override
    public void stopPreView() {
    }

    @Override
    public void getSn(Scanner.GetSnListener getSn) {
        // The listener must be stored before the request goes out so the reply broadcast finds it.
        // After close(), the receiver is unregistered and the reply is not delivered.
        ztoScannerManager.setGetSn(getSn);
        ZTODeviceControler controler = new ZTODeviceControler();
        controler.getSn(activity);
    }
}
