// Stand-in for the imager SDK class com.motorolasolutions.adc.decoder.BarCodeReader (SE4500 decoder
// on C5000 / "Android TD" devices, backed by the native libIAL/libSDL/libbarcodereader libraries).
// This machine has no imager and no native reader library, so open() reports failure (null), as the
// callers handle; no BarCodeReader instance can exist here.
package com.motorolasolutions.adc.decoder;

import android.content.Context;
import android.util.Log;

public class BarCodeReader {

    private static final String TAG = "BarCodeReader";
    private static final String NO_READER = "no barcode imager on this device";

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface VideoCallback {
        void onVideoFrame(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    public interface PictureCallback {
        void onPictureTaken(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    private BarCodeReader() {
    }

    public static BarCodeReader open() {
        return open(0);
    }

    /**
     * @return the reader, or null when no imager can be opened (always the case here)
     */
    public static BarCodeReader open(int readerId) {
        Log.w(TAG, NO_READER + ", reader " + readerId + " not opened");
        return null;
    }

    public static BarCodeReader open(int readerId, Context context) {
        return open(readerId);
    }

    public void release() {
        throw new IllegalStateException(NO_READER);
    }

    public void setDecodeCallback(DecodeCallback callback) {
        throw new IllegalStateException(NO_READER);
    }

    public void startDecode() {
        throw new IllegalStateException(NO_READER);
    }

    public void stopDecode() {
        throw new IllegalStateException(NO_READER);
    }

    public void startVideoCapture(VideoCallback callback) {
        throw new IllegalStateException(NO_READER);
    }

    public void stopPreview() {
        throw new IllegalStateException(NO_READER);
    }

    public void takePicture(PictureCallback callback) {
        throw new IllegalStateException(NO_READER);
    }

    public byte[] getLastDecImage() {
        throw new IllegalStateException(NO_READER);
    }

    public int getNumParameter(int param) {
        throw new IllegalStateException(NO_READER);
    }

    public int setParameter(int param, int value) {
        throw new IllegalStateException(NO_READER);
    }
}
