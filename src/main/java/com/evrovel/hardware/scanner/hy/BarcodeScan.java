/*
 * Connects a barcode scanner that reports results by broadcast to a listener. The constructor
 * initialises the ScanView and registers the receiver. open() sets the open flag and registers
 * again only after close(). While open, a key press restarts the trigger. Each matching broadcast
 * stops cycle scanning, passes the decoded text to the listener and may restart cycle scanning
 * after a delay.
 */
package com.evrovel.hardware.scanner.hy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.ScannerConfig;

public class BarcodeScan {
	public static final String ACTION_BARCODE_SERVICE_BROADCAST = "action_barcode_broadcast";
	public static final String KEY_BARCODE = "key_barcode";

	public View view;

	public Context activity;
	private BroadcastReceiver mReceiver = new BarcodeReceiver();

	/**
	 * Guards registration so the receiver is never registered or unregistered twice.
	 */
	private boolean hasRegister = false;
	/**
	 * Bound to the main looper, so delayed cycle-scan restarts run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ScanView scanView;
	/**
	 * Set only by open(); until then onKeyDown ignores keys.
	 */
	private boolean isOpen = false;
	private ToneGenerator mToneGenerator;

	public int scanType;
	Scanner.ScannerListener scanListener;

	public void setScanListener(Scanner.ScannerListener scanListener) {
		this.scanListener = scanListener;
	}

	private CycleScanControl cs;

	public void setCycleScanControl(CycleScanControl cs) {
		this.cs = cs;
	}


	public BarcodeScan(Context activity) {

		this.activity = activity;
		scanView = new ScanView(activity);
		scanView.initBarcode();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BARCODE_SERVICE_BROADCAST);
		// Exported so broadcasts sent by other apps are delivered.
		ContextCompat.registerReceiver(this.activity, mReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
		hasRegister = true;


	}

	public boolean onKeyDown(int keyCode) {
		if (isOpen) {
			try {
				this.scanType = keyCode;
				// Switching the trigger off before on restarts any scan already running.
				scanView.trigOff();
				scanView.trigOn();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		// Returns false in every case, whether or not a scan was started.
		return false;
	}


	//关闭
	public void close() {
		turnOff();
		if (hasRegister) {
			activity.unregisterReceiver(mReceiver);
			hasRegister = false;
		}
	}

	//打开
	public void open() {
		//注册广播
		if (!hasRegister) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_BARCODE_SERVICE_BROADCAST);
			ContextCompat.registerReceiver(activity, mReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
			hasRegister = true;
		}


		isOpen = true;
	}

	public class BarcodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals(ACTION_BARCODE_SERVICE_BROADCAST)) {
				try {
					// Cycle scanning is halted before the result is handled.
					cs.stopCycleScan();
					if (scanListener != null) {
						byte[] rawBarcodeBytes = intent.getExtras().getByteArray(
								BarcodeScan.KEY_BARCODE);
						// Bytes are decoded with the platform default charset; trim drops
						// surrounding whitespace.
						String barcodeStr = (new String(rawBarcodeBytes)).trim();
						scanListener.getScanData(barcodeStr);

						try {
							scanView.trigOff();
						} catch (Exception ignored) {
						}
					}
					// Runs even when no listener is set; cycle scanning resumes after
					// autoScanWaitTime milliseconds.
					if(ScannerConfig.isAutoScan) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								cs.startCycleScan();
							}
						}, ScannerConfig.autoScanWaitTime); //ms
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	//关灯
	public void turnOff() {
		try {
			scanView.trigOff();
		} catch (Exception ignored) {
		}
	}

	public void stop() {
		turnOff();
	}

	public void scan() {

	}
}
