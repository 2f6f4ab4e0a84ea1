/*
 * Wraps the BarcodeScan singleton as a Scanner, passing every call straight through; cycleScan is
 * a plain scan and getSn does nothing.
 */
package com.evrovel.hardware.scanner.s570;

import android.content.Context;
import android.util.Log;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.scan.api.BarcodeScan;

public class Gk1WeiScanner implements Scanner {

	public BarcodeScan bs;

	public Gk1WeiScanner(Context context){
		bs = BarcodeScan.getInstance(context);
	}

	@Override
	public void open() {
		int iRet = bs.open();// 打开扫描设备
		// A negative return code from open is logged as a failure; no state is kept, so later
		// calls still go to the device.
		Log.d("BarcodeScan", "open:" + (iRet < 0 ? "failed" : "successful"));
	}

	@Override
	public void close() {
		bs.closeScanner();
	}
	@Override
	public void stop() {
		bs.stop();
	}

	@Override
	public void cycleScan() {
		scan();
	}

	@Override
	public void scan() {
		bs.scan();
	}

	@Override
	public void setScannerListener(Scanner.ScannerListener listener) {
		bs.setOnResultListener(listener);
	}

	@Override
	public void removeScannerListener() {
		bs.setOnResultListener(null);
	}

	@Override
	public void setCycleScanControl(CycleScanControl cs) {
		bs.setCycleScanControl(cs);
	}

	@Override
	public void getSn(Scanner.GetSnListener listener) {

	}


}
