// Stand-in for com.hsm.barcode.Decoder of the Honeywell (HSM) decoder SDK, a wrapper of the native
// decoder library. This machine has no HSM engine and the library is not loaded:
// connectDecoderLibrary() fails with DecoderException, as HSMDecode handles.
package com.hsm.barcode;

public class Decoder {

    private static final String NO_DECODER = "HSM decoder library not present on this device";

    private boolean connected = false;
    private DecoderListener listener;
    private byte[] lastData = new byte[0];

    public void connectDecoderLibrary() throws DecoderException {
        connected = false;
        throw new DecoderException(NO_DECODER);
    }

    public void disconnectDecoderLibrary() throws DecoderException {
        if (!connected) {
            throw new DecoderException("decoder library not connected");
        }
        connected = false;
    }

    public void setDecoderListeners(DecoderListener listener) {
        this.listener = listener;
    }

    public void disableSymbology(int symbology) throws DecoderException {
        if (!connected) {
            throw new DecoderException("decoder library not connected");
        }
    }

    /**
     * Waits up to timeout ms for a decode and fills result; without a connected library nothing can
     * be decoded.
     */
    public void waitForDecodeTwo(int timeout, DecodeResult result) throws DecoderException {
        result.length = 0;
        lastData = new byte[0];
        if (!connected) {
            throw new DecoderException("decoder library not connected");
        }
    }

    public byte[] getBarcodeByteData() {
        return lastData;
    }
}
