// Stand-in for com.hsm.barcode.DecodeResult of the Honeywell (HSM) decoder SDK: result of one decode.
package com.hsm.barcode;

public class DecodeResult {

    /**
     * Length of the decoded data, 0 when nothing was decoded
     */
    public int length;
}
