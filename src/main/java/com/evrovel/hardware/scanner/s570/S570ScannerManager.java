/*
 * Controls the rsk Scanner singleton and turns its result callback into calls on the app's
 * listener and cycle-scan control. open installs the callback if needed and enables scanning, scan
 * starts a read only after open, and close shuts the device and removes the callback. Each result
 * stops cycling, is trimmed and delivered, stops the reader, and may restart cycling after a wait.
 */
package com.evrovel.hardware.scanner.s570;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.rsk.api.Scanner;

public class S570ScannerManager {

	public static final String ACTION_BARCODE_SERVICE_BROADCAST = "action_barcode_broadcast";
	public static final String KEY_BARCODE = "key_barcode";
	private CycleScanControl cs;

	com.evrovel.hardware.scanner.Scanner.ScannerListener scanListener;

	public Context activity;
	public View view;
	public int scanType;
	private Scanner scanner;

	public Scanner.ScannerResult mOnResultListener = new Scanner.ScannerResult() {
		@Override
		public void onGetResult(String barcode) {
			try {
				Log.d("gkdebug", "onGetResult)");
				// The whole handler runs inside one try, so an exception at any step is printed
				// and the remaining steps for that barcode are skipped.
				cs.stopCycleScan();
				if ((scanListener != null) && (barcode != null)) {
					final String tempString = barcode.trim();
					scanListener.getScanData(tempString);
					Log.d("gkdebug", "barcode=" + tempString);
					try {
						stop();
					} catch (Exception e) {
					}
				}
				//如果设置的自定义的自动扫描
				if (ScannerConfig.isAutoScan) {
					try {
						Thread.sleep(ScannerConfig.autoScanWaitTime);
					} catch (InterruptedException e) {
					}
					cs.startCycleScan();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Records whether mOnResultListener is installed, so open after close installs it again, while
	 * open after construction does not register it twice.
	 */
	private boolean hasRegister = false;

	public S570ScannerManager(Context context) {
		this.activity = context;
		Log.d("gkdebug", "S570ScannerManager");
		scanner = Scanner.getInstance();
		scanner.SetOnScanResultListener(mOnResultListener);
		hasRegister = true;
	}

	public void setScanListener(com.evrovel.hardware.scanner.Scanner.ScannerListener scanListener) {
		this.scanListener = scanListener;
	}

	public void setCycleScanControl(CycleScanControl cs) {
		this.cs = cs;
	}

	private boolean isOpen = false;

	/**
	 * 扫描
	 */
	public void scan() {
		if (scanner != null && isOpen) {
			Log.d("gkdebug", "scanner.Start()");
			scanner.Start();
		}
	}

	/**
	 * 关闭
	 */
	public void close() {
		scanner.Close();
		if (hasRegister) {
			scanner.SetOnScanResultListener(null);
			hasRegister = false;
		}
	}

	/**
	 * 打开
	 */
	public void open() {
		if (!hasRegister) {
			scanner.SetOnScanResultListener(mOnResultListener);
			hasRegister = true;
		}
		scanner.Open();
		isOpen = true;
	}

	/**
	 * 停止
	 */
	public void stop() {
		scanner.Stop();
	}


}
