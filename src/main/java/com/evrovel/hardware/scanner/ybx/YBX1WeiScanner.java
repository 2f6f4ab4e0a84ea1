/*
 * Adapts YBXScanner to the Scanner interface by passing each call straight to the wrapped
 * instance.
 */
package com.evrovel.hardware.scanner.ybx;

import android.content.Context;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class YBX1WeiScanner implements Scanner {
	public YBXScanner bs;

	public YBX1WeiScanner(Context context) {
		bs = new YBXScanner(context);
	}

	@Override
	public void close() {
		bs.close();
	}

	@Override
	public void open() {
		bs.open();
	}

	@Override
	public void stop() {
		bs.stop();
	}

	@Override
	public void scan() {
		bs.scan();
	}

	@Override
	public void setScannerListener(ScannerListener scannerListener) {
		bs.setScanListener(scannerListener);
	}

	@Override
	public void removeScannerListener() {
		// Passing null works because the receiver checks the listener before calling it.
		bs.setScanListener(null);
	}

	@Override
	public void setCycleScanControl(CycleScanControl cyccontrol) {
		bs.setCycleScanControl(cyccontrol);
	}

	@Override
	public void getSn(GetSnListener getSnListener) {

	}

	@Override
	public void cycleScan() {
		// Starts a single decode; any repetition comes from YBXScanner's receiver restarting the
		// CycleScanControl.
		scan();
	}

}
