/*
 * Abstracts the session's byte link so callers can open, poll, read, write and close it; link
 * errors surface as FalconException or IOException.
 */
package com.melnorix.core.service;

import com.melnorix.utils.FalconException;

import java.io.IOException;

/**
 * Byte link of a session (a serial port)
 */
public interface IoConnector {

    boolean isOpen();

    void open() throws FalconException;

    /**
     * @return the number of bytes that can be read without blocking
     */
    int available() throws IOException, FalconException;

    int read(byte[] buffer, int offset, int length) throws IOException, FalconException;

    void write(byte[] buffer, int offset, int length) throws IOException, FalconException;

    void close() throws FalconException;
}
