/*
 * Read-only view of one decoded barcode as raw bytes, text and symbology.
 */
package com.android.decode;

/**
 * One decoded barcode
 */
public interface DecodeResult {

    byte[] getRawData();

    String getText();

    BarcodeID getBarcodeID();
}
