/*
 * Exposes an S570ScannerManager as a Scanner by forwarding each call to it; cycleScan triggers a
 * single scan and getSn does nothing.
 */
package com.evrovel.hardware.scanner.s570;

import android.content.Context;
import android.util.Log;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;

public class S570OneWeiScanner implements Scanner{

	public S570ScannerManager bs ;

	public S570OneWeiScanner(Context context){
		bs = new S570ScannerManager(context);
		Log.d("gkdebug", "S570ScannerManager");
	}

	@Override
	public void open() {
		bs.open();
	}

	@Override
	public void close() {
		bs.close();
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
		Log.d("gkdebug", "scan");
		bs.scan();
	}

	@Override
	public void setScannerListener(Scanner.ScannerListener listener) {
		bs.setScanListener(listener);
	}

	@Override
	public void removeScannerListener(){
		// The manager's native callback stays registered, but with a null listener its result
		// handler delivers nothing.
		bs.setScanListener(null);
	}

	@Override
	public void setCycleScanControl(CycleScanControl cs) {
		bs.setCycleScanControl(cs);
	}

	@Override
	public void getSn(Scanner.GetSnListener listener) {

	}
}
