/*
 * Image formats for captured frames; the position of each constant is the value that gets
 * persisted.
 */
package com.android.decode.configuration;

/**
 * Image format of captured frames (property 0x00050002, stored as the ordinal)
 */
public enum FrameCaptureFormat {
    JPEG,
    BMP,
    PNG
}
