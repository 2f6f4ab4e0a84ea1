/*
 * Decoder-specific DeviceException; the message-only constructor leaves the inherited error number
 * at its default of 0.
 */
package com.android.decode;

import com.android.device.DeviceException;

/**
 * Error of the decoder service (thrown by BarcodeDefaults when the "scanner" service is missing)
 */
public class DecodeException extends DeviceException {

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, int errorNumber) {
        super(message, errorNumber);
    }
}
