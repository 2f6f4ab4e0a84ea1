/*
 * Wraps a ScanManager for open, close, single decode and stop, and stores a listener and a cycle
 * control.
 */
package com.evrovel.hardware.scanner.ybx;

import android.content.Context;
import android.device.ScanManager;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class YBXManager {

	private Context context;
	private Thread thread;
	private boolean threadStop = true;
	/**
	 * Holds the result of openScanner, so close only calls closeScanner after a successful open.
	 */
	private boolean isBarcodeOpened = false;

	private ScanManager mInstance;

	private CycleScanControl cs;

	public YBXManager(Context cot) {
		try {
			mInstance = new ScanManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		// Sets the stop flag before closing the scanner.
		clear();
		if (isBarcodeOpened)
			mInstance.closeScanner();

	}

	public void open() {

		isBarcodeOpened = mInstance.openScanner();

	}

	public void stop() {
		
		mInstance.stopDecode();

	}

	public void scan() {
		
		mInstance.startDecode();
	}

	public void setCycleScanControl(CycleScanControl cs) {
		this.cs = cs;
	}

	private void clear() {

		threadStop = true;

	}






	Scanner.ScannerListener scanListener;
	public void setScanListener(Scanner.ScannerListener scanListener) {
		this.scanListener=scanListener;
	}
}
