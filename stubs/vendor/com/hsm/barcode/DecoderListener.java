// Stand-in for com.hsm.barcode.DecoderListener of the Honeywell (HSM) decoder SDK: the decoder asks
// it whether to keep waiting for a decode.
package com.hsm.barcode;

public interface DecoderListener {

    boolean onKeepGoingCallback();

    boolean onMultiReadCallback();
}
