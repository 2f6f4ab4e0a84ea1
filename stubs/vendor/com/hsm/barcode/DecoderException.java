// Stand-in for com.hsm.barcode.DecoderException of the Honeywell (HSM) decoder SDK.
package com.hsm.barcode;

public class DecoderException extends Exception {

    public DecoderException(String message) {
        super(message);
    }
}
