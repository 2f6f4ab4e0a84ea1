/*
 * Unchecked exception that carries a numeric device error code alongside its message.
 */
package com.android.device;

/**
 * Error of a device service call, with its error number. Unchecked: managers throw it from
 * constructors and ErrorManager hands it back as an error number.
 */
public class DeviceException extends RuntimeException {

    /**
     * Public and mutable; it stays 0 when the message-only constructor is used, so 0 cannot tell
     * "no number given" apart from a real code 0.
     */
    public int error_number;

    public DeviceException(String message) {
        super(message);
    }

    public DeviceException(String message, int errorNumber) {
        super(message);
        this.error_number = errorNumber;
    }
}
