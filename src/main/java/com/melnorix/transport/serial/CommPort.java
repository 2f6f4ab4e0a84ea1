/*
 * Connects to the serial device through plain file streams. open checks access, sets the line with
 * stty, then opens both streams; isOpen is true only while both exist. available, read and write
 * require an open port, and close always leaves it closed even if closing fails.
 */
package com.melnorix.transport.serial;

import android.util.Log;

import com.melnorix.core.service.IoConnector;
import com.melnorix.utils.FalconException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serial port connector: reads and writes the UART device file. The line is set to the baud rate
 * in raw mode with the system's stty when the port opens.
 */
public class CommPort implements IoConnector {

    private static final String TAG = "BS:CommPort";

    private final String uart;
    private final int baud;
    private FileInputStream in;
    private FileOutputStream out;

    public CommPort(String uart, int baud) {
        this.uart = uart;
        this.baud = baud;
    }

    @Override
    public boolean isOpen() {
        return in != null && out != null;
    }

    @Override
    public void open() throws FalconException {
        File device = new File(uart);
        // Checking access first means a missing or unreadable device gives a FalconException
        // naming the path instead of a stream error.
        if (!device.exists() || !device.canRead() || !device.canWrite()) {
            throw new FalconException("串口不可用:" + uart);
        }
        try {
            // stty runs to completion before the streams open, so the baud rate and raw mode apply
            // from the first byte.
            Process stty = new ProcessBuilder("stty", "-F", uart, String.valueOf(baud), "raw", "-echo")
                    .redirectErrorStream(true).start();
            stty.waitFor();
        } catch (IOException | InterruptedException e) {
            // A failed stty is only logged; the port still opens with whatever line settings it
            // already had.
            Log.w(TAG, "stty " + uart + " " + baud + " failed: " + e.getMessage());
        }
        try {
            in = new FileInputStream(device);
            out = new FileOutputStream(device);
        } catch (IOException e) {
            // If the output stream fails after the input opened, close releases the input and
            // nulls both fields, so isOpen stays false.
            close();
            throw new FalconException("串口打开失败:" + uart + " " + e.getMessage());
        }
    }

    @Override
    public int available() throws IOException, FalconException {
        checkOpen();
        return in.available();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException, FalconException {
        checkOpen();
        // Returns the number of bytes actually read, which may be fewer than length, or -1 at end
        // of stream.
        return in.read(buffer, offset, length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException, FalconException {
        checkOpen();
        out.write(buffer, offset, length);
        // Flushes after every write so each command leaves at once.
        out.flush();
    }

    @Override
    public void close() throws FalconException {
        // Both streams are tried; if both fail, only the later error message is kept.
        String error = null;
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            error = e.getMessage();
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            error = e.getMessage();
        }
        in = null;
        // The fields are cleared even when closing failed, so the port already counts as closed
        // when the exception is thrown.
        out = null;
        if (error != null) {
            throw new FalconException("串口关闭失败:" + error);
        }
    }

    private void checkOpen() throws FalconException {
        if (!isOpen()) {
            throw new FalconException("串口未打开:" + uart);
        }
    }
}
