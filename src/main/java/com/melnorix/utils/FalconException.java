/*
 * Checked exception that carries a message for serial and I/O layer failures.
 */
package com.melnorix.utils;

/**
 * Error of the serial/IO layer
 */
public class FalconException extends Exception {

    public FalconException(String message) {
        super(message);
    }
}
