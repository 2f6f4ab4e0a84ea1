/*
 * Holds one decoded barcode as text, raw bytes and an int code; getBarcodeID converts that code
 * through BarcodeID.fromOrdinal on each call.
 */
package com.android.decode;

public class Barcode implements DecodeResult{

	private String dataAsText;
	private int codeID;
	private byte[] rawData;
	
	public Barcode(String dataAsText, int codeID, byte[] rawData) {
		super();
		this.dataAsText = dataAsText;
		this.codeID = codeID;
		this.rawData = rawData;
	}
	
	@Override
	public byte[] getRawData() {
		return rawData;
	}

	@Override
	public String getText() {
		return dataAsText;
	}

	@Override
	public BarcodeID getBarcodeID() {
		return BarcodeID.fromOrdinal(codeID);
	}

}
