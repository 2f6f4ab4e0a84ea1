/*
 * Wraps the Barcode2DWithSoft singleton, whose results arrive asynchronously. The constructor
 * registers mScanCallback, open and close open and release the reader with the Context, and scan
 * starts a decode that later ends in onScanComplete. If construction throws, the exception is
 * swallowed and mReader stays null. Every method that touches the reader then does nothing.
 */
package com.evrovel.hardware.scanner.cw;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.zebra.adc.decoder.Barcode2DWithSoft;

public class CW2Manager {

    public Barcode2DWithSoft mReader;
    private Context context;
    Scanner.ScannerListener scanListener;

    public void setScanListener(Scanner.ScannerListener scanListener) {
        this.scanListener = scanListener;
    }

    public CW2Manager(Context context) {
        this.context = context;
        try {
            mReader = Barcode2DWithSoft.getInstance();
            mReader.setScanCallback(mScanCallback);
        } catch (Exception e) {
        }
    }

    public void close() {
        if (mReader != null) {
            mReader.close();
        }
    }

    /**
     * Unlike the Wei variants, this opens the reader synchronously, so open blocks the caller
     * until the reader returns.
     */
    public void open() {
        if (mReader != null) {
            mReader.open(context);
        }
    }

    public void stop() {
        if (mReader != null) {
            mReader.stopScan();
        }
    }

    public void scan() {
        if (mReader != null) {
            mReader.scan();
        }
    }

    public Barcode2DWithSoft.ScanCallback mScanCallback = new Barcode2DWithSoft.ScanCallback() {
        @Override
        public void onScanComplete(int i, int length, byte[] bytes) {
            // A reported length of 0 or less returns before the bytes are read.
            if (length < 1) {
                return;
            }
            String barcodeStr = new String(bytes);
        }
    };


    private CycleScanControl cs;

    public void setCycleScanControl(CycleScanControl cs) {
        this.cs = cs;

    }

}
