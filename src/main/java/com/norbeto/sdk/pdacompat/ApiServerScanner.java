/*
 * Implements Scanner by forwarding every operation to a remote scanner service through
 * RemoteApiCaller, naming the operation and carrying arguments and results in Bundles. Scan
 * results do not come back from these calls. They arrive as broadcasts with SCAN_ACTION, and an
 * inner receiver hands them to the callback last given to setScannerCallback. The receiver is
 * registered only on the first setScannerCallback call, so scans are delivered only after that
 * call. The extension object sends its parameter calls over the same channel.
 */
package com.norbeto.sdk.pdacompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import norbeto.android.app.scanner.Scanner;

public class ApiServerScanner implements Scanner {

    /**
     * Broadcast action the receiver filters on; it must match the action the remote side sends
     * scan results with.
     */
    private static final String SCAN_ACTION = "com.norbeto.pdacompat.apiserver.NorbetoApiProvider.ScanCallback";

    private final Context context;
    private final RemoteApiCaller remoteApiCaller;
    private ScanResultReceiver scanResultReceiver;
    /**
     * Replaced on each setScannerCallback and read when a broadcast arrives, so a newer callback
     * gets every later scan.
     */
    private Callback rawScanCallback;

    ApiServerScanner(Context context, RemoteApiCaller remoteApiCaller) {
        this.context = context;
        this.remoteApiCaller = remoteApiCaller;
    }

    @Override
    public void scannerOn() {
        call("scannerOn");
    }

    @Override
    public void scannerOff() {
        call("scannerOff");
    }

    @Override
    public void setScannerCallback(Callback callback) {
        this.rawScanCallback = callback;
        // The receiver is created and registered once. Later calls only swap the callback and
        // repeat the remote setScannerCallback call.
        if (scanResultReceiver == null) {
            scanResultReceiver = new ScanResultReceiver();
            context.registerReceiver(scanResultReceiver, new IntentFilter(SCAN_ACTION));
        }
        call("setScannerCallback");
    }

    @Override
    public void startScan() {
        call("startScan");
    }

    @Override
    public void stopScan() {
        call("stopScan");
    }

    @Override
    public boolean isScanning() {
        final Bundle result = call("isScanning");
        // A reply without the is_scanning key reads as false.
        return result.getBoolean("is_scanning", false);
    }

    /**
     * Every operation goes through the same "callServerScanner" channel, and the method name picks
     * the operation on the remote side.
     */
    private Bundle call(final String methodName, final Bundle extras) {
        return remoteApiCaller.call(methodName, "callServerScanner", extras);
    }

    private Bundle call(final String methodName) {
        return this.call(methodName, new Bundle());
    }

    @Override
    public void setScannerTimeout(int timeout) {
        final Bundle bundle = new Bundle();
        bundle.putInt("scan_timeout", timeout);
        // Same request that call(methodName, extras) would send, written out inline.
        remoteApiCaller.call("setScannerTimeout", "callServerScanner", bundle);
    }

    @Override
    public ScannerExtension getScannerExtension() {
        // Returns a new extension each time. It holds no state and sends everything through the
        // outer call.
        return new ApiServerScannerExtension();
    }

    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SCAN_ACTION.equals(intent.getAction())) {
                final String barcode = intent.getStringExtra("barcode");
                // Defaults to 0 when the extra is absent, and 0 counts as untyped. For example,
                // type 0 goes to onScanResult, while type 3 goes to onScanResultWithType(barcode,
                // 3).
                int barcodeType = intent.getIntExtra("barcodeType", 0);

                // Scans that arrive while no callback is set are dropped.
                if (ApiServerScanner.this.rawScanCallback != null) {
                    if (barcodeType == 0) {
                        ApiServerScanner.this.rawScanCallback.onScanResult(barcode);
                    } else {
                        ApiServerScanner.this.rawScanCallback.onScanResultWithType(barcode, barcodeType);
                    }
                }
            }
        }
    }

    class ApiServerScannerExtension implements ScannerExtension {
        @Override
        public void resetTrigger() {
            ApiServerScanner.this.call("resetTrigger");
        }

        @Override
        public void setScannerParameter(int parameters) {
            final Bundle params = new Bundle();
            params.putInt("scanner_parameter", parameters);
            ApiServerScanner.this.call("setScannerParameter", params);
        }

        @Override
        public int setScannerParams(int key, int value) {
            final Bundle params = new Bundle();
            params.putInt("scanner_int_params_key", key);
            params.putInt("scanner_int_params_value", value);

            final Bundle result = ApiServerScanner.this.call("setScannerParams", params);
            // Sends both key and value, and reads the int reply, which is 0 when the reply lacks
            // the key.
            return result.getInt("scanner_int_params", 0);
        }

        @Override
        public int getScannerParams(int key) {
            final Bundle params = new Bundle();
            params.putInt("scanner_int_params_key", key);

            final Bundle result = ApiServerScanner.this.call("getScannerParams", params);
            return result.getInt("scanner_int_params", 0);
        }

        @Override
        public String setScannerParams(String key, String value) {
            final Bundle params = new Bundle();
            params.putString("scanner_string_params_key", key);
            params.putString("scanner_string_params_value", value);

            final Bundle result = ApiServerScanner.this.call("setScannerParams", params);
            // String parameters use their own Bundle keys, separate from the int ones, and an
            // absent reply reads as an empty string.
            return result.getString("scanner_string_params", "");
        }

        @Override
        public String getScannerParams(String key) {
            final Bundle params = new Bundle();
            params.putString("scanner_string_params_key", key);

            final Bundle result = ApiServerScanner.this.call("getScannerParams", params);
            return result.getString("scanner_string_params", "");
        }
    }
}
