/*
 * Drives the scanner through a NorbetoJNI singleton and receives its results as the registered
 * callback. open must come before scan. Each result pauses the cycle-scan control, goes to the
 * listener, then may restart cycling.
 */
package com.evrovel.hardware.scanner.k2;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;

import norbeto.android.app.NorbetoJNI;

/**
 * Bridges NorbetoJNI scan callbacks to the scanner listener and the cycle-scan control.
 */
public class K2ScannerManager implements NorbetoJNI.ScanCallBack {
	private Context context;
	private Scanner.ScannerListener scanListener;
	private NorbetoJNI mJni;
	private CycleScanControl cs;
	/**
	 * Set by open and cleared by close; scan sends nothing while it is false, and close powers off
	 * only once per open.
	 */
	private boolean isOpen = false;

	public K2ScannerManager(Context context) {
		this.context = context;
		try {
			// If getInstance throws, mJni stays null and every hardware call below does nothing.
			mJni = NorbetoJNI.getInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mJni != null)
			mJni.setmScanCB(this);
	}
	public void setScanListener(Scanner.ScannerListener scanListener) {
		this.scanListener = scanListener;
	}

	public void close() {
		if (isOpen) {
			isOpen = false;
			if (mJni != null)
				mJni.SetScannerOff();
		}
	}

	public void setCycleScanControl(CycleScanControl cs){
		this.cs = cs;
	}

	public void stop() {
		if (mJni != null)
			mJni.SetScannerStop();
	}

	public void open() {
		isOpen = true;
		if (mJni != null)
			mJni.SetScannerOn();
	}

	public void scan() {
		if (isOpen) {
			// A trigger is sent only when a listener is present, so a scan with no listener is
			// silently skipped.
			if (scanListener != null) {
				if (mJni != null) {
					mJni.SetScannerStart();
				}
			}
		}
	}
	@Override
	public void onScanResults(String str) {
		if (cs != null)
			cs.stopCycleScan();
		if (scanListener != null) {
			scanListener.getScanData(str);
		}
		//如果设置的自定义的自动扫描
		if(ScannerConfig.isAutoScan) {
			try {
				// Sleeps on the callback's thread for autoScanWaitTime before restarting the
				// cycle, so the next scan comes after the delivered result.
				Thread.sleep(ScannerConfig.autoScanWaitTime);
			} catch (InterruptedException e) {}
			if (cs != null)
				cs.startCycleScan();
		}
	}

	@Override
	public void onScanResults(String barcode, int length) {

	}
}
