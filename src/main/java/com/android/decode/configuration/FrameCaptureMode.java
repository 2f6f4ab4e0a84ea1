/*
 * Choices for when a frame is captured; declaration order matters because values persist by
 * position.
 */
package com.android.decode.configuration;

/**
 * When frames are captured (property 0x00050003, stored as the ordinal)
 */
public enum FrameCaptureMode {
    ON_DECODE,
    ON_TRIGGER
}
