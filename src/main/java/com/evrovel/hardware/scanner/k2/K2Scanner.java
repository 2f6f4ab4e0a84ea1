/*
 * Adapts the K2 hardware to the Scanner2Wei interface by forwarding open, close, scan, stop,
 * listener and cycle-scan calls to a K2ScannerManager built in the constructor. The preview,
 * picture and serial-number methods do nothing.
 */
package com.evrovel.hardware.scanner.k2;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;

public class K2Scanner implements Scanner2Wei {
	private Context activity;
	private K2ScannerManager	k2ScannerManager;

	public K2Scanner(Context activity){
		this.activity = activity;
		// The manager registers itself for native scan callbacks when it is created, so results
		// reach whatever listener is set later through setScannerListener.
		k2ScannerManager = new K2ScannerManager(activity);
	}

	@Override
	public void open() {
		if (k2ScannerManager != null)
			k2ScannerManager.open();
	}
	@Override
	public void close() {
		if (k2ScannerManager != null){
			k2ScannerManager.close();
		}
	}

	@Override
	public void cycleScan() {
		scan();
	}

	@Override
	public void scan() {
		if (k2ScannerManager != null) {
			try {
				// Waits 20 ms before each trigger; an interrupt is swallowed and the scan still
				// starts.
				Thread.sleep(20);
			} catch (InterruptedException e) {}
			k2ScannerManager.scan();
		}
	}

	@Override
	public void setScannerListener(Scanner.ScannerListener listener) {
		if (k2ScannerManager != null)
			k2ScannerManager.setScanListener(listener);
	}

    @Override
    public void stop() {
		if (k2ScannerManager != null) {
			k2ScannerManager.stop();
		}
    }

    @Override
    public void preView() {

    }

    @Override
    public void stopPreView() {

    }

    @Override
    public void takePicture() {

    }

	@Override
	public void removeScannerListener() {
		k2ScannerManager.setScanListener(null);

	}

	@Override
	public void setCycleScanControl(CycleScanControl cs) {
		k2ScannerManager.setCycleScanControl(cs);
	}

	@Override
	public void getSn(Scanner.GetSnListener listener) {

	}
}
