/*
 * Receives scan results, with or without a barcode type code.
 */
package com.norbeto.sdk.pdacompat;

/**
 * 扫描结果回调
 */
public interface Callback {

    /**
     * 条码类型未知（0）时的结果
     */
    void onScanResult(String barcode);

    void onScanResultWithType(String barcode, int barcodeType);
}
