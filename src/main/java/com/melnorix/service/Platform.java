/*
 * Drives the barcode module's power, trigger and request-to-send lines through sysfs GPIO files
 * and names its UART. initIO must run first so each GPIO is exported as an output; the other
 * methods only write values. Every file write opens, writes and closes its own stream, and
 * failures are logged, never thrown.
 */
package com.melnorix.service;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Board I/O of the barcode module: its UART, and the power, trigger and request-to-send lines,
 * driven as Linux sysfs GPIOs. Where a GPIO is missing the write fails and is logged.
 */
public class Platform {

    private static final String TAG = "BS:Platform";

    private static final String BARCODE_UART = "/dev/ttyS1";
    private static final int GPIO_BARCODE_POWER = 97;
    private static final int GPIO_BARCODE_TRIG = 98;
    private static final int GPIO_BARCODE_RTS = 99;
    private static final String GPIO_ROOT = "/sys/class/gpio/";

    /**
     * @return the serial device of the barcode module
     */
    public static String getBarcodeUart() {
        return BARCODE_UART;
    }

    /**
     * Exports the module's GPIOs as outputs
     */
    public static void initIO() {
        for (int gpio : new int[]{GPIO_BARCODE_POWER, GPIO_BARCODE_TRIG, GPIO_BARCODE_RTS}) {
            // Exporting a GPIO that is already exported fails in sysfs, so export runs only when
            // the gpioN directory is missing; direction is set on every call.
            if (!new File(GPIO_ROOT + "gpio" + gpio).exists()) {
                write(GPIO_ROOT + "export", String.valueOf(gpio));
            }
            write(GPIO_ROOT + "gpio" + gpio + "/direction", "out");
        }
        // trigger idles high (released)
        setGpio(GPIO_BARCODE_TRIG, 1);
    }

    public static void openBarcodePower() {
        setGpio(GPIO_BARCODE_POWER, 1);
    }

    public static void closeBarcodePower() {
        setGpio(GPIO_BARCODE_POWER, 0);
    }

    /**
     * Presses the trigger (active low)
     */
    public static void trigOn() {
        setGpio(GPIO_BARCODE_TRIG, 0);
    }

    public static void trigOff() {
        setGpio(GPIO_BARCODE_TRIG, 1);
    }

    /**
     * Pulses request-to-send so the module wakes before a command is written
     */
    public static void reqToSend() {
        setGpio(GPIO_BARCODE_RTS, 0);
        try {
            // Holds the line low for 5 ms; an interrupt only cuts the pulse short, and the line is
            // still raised afterwards.
            Thread.sleep(5);
        } catch (InterruptedException ignored) {
        }
        setGpio(GPIO_BARCODE_RTS, 1);
    }

    private static void setGpio(int gpio, int value) {
        // Sysfs takes the value as text, "0" or "1".
        write(GPIO_ROOT + "gpio" + gpio + "/value", String.valueOf(value));
    }

    private static void write(String path, String value) {
        FileOutputStream out = null;
        try {
            // Opens a new stream for each write, and finally closes it whether or not the write
            // failed; errors are only logged, so callers never learn that a GPIO write failed.
            out = new FileOutputStream(path);
            out.write(value.getBytes());
        } catch (IOException e) {
            Log.w(TAG, "write " + path + " failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
