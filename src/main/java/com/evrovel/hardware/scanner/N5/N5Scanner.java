/*
 * Implements Scanner for the N5 device by passing each call to one N5ScannerManager built from the
 * given Context. cycleScan issues the same single scan as scan; repeated scanning comes only from
 * the manager restarting the cycle after each result when auto-scan is on.
 */
package com.evrovel.hardware.scanner.N5;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class N5Scanner implements Scanner {

	private N5ScannerManager manager;
	
	public N5Scanner(Context context) {
		manager = new N5ScannerManager(context);
	}

	@Override
	public void close() {
		manager.close();
	}

	@Override
	public void open() {
		manager.open();
	}

	@Override
	public void stop() {
		manager.stop();
	}

	@Override
	public void scan() {
		manager.scan();
	}

	@Override
	public void setScannerListener(ScannerListener listener) {
		manager.setScanListener(listener);

	}

	@Override
	public void getSn(GetSnListener listener) {
		
	}

	@Override
	public void setCycleScanControl(CycleScanControl cs) {
		manager.setCycleScanControl(cs);
	}

	@Override
	public void cycleScan() {
		scan();		
	}

	@Override
	public void removeScannerListener() {
		// With the listener null, the manager still stops the cycle on each result and, under
		// auto-scan, restarts it. It delivers no barcode and skips its stopDecode call.
		manager.setScanListener(null);
	}

}
