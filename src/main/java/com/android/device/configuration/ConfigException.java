/*
 * Configuration-specific DeviceException that can also report which property ids were rejected.
 */
package com.android.device.configuration;

import com.android.device.DeviceException;

/**
 * Error while loading or storing configuration properties. Error number -131068 means invalid
 * property ids; bad_id_buffer then holds the first bad_id_length of them.
 */
public class ConfigException extends DeviceException {

    public int bad_id_length;
    /**
     * Starts as an empty array rather than null, so code can loop over it even when no ids were
     * recorded; bad_id_length is then 0.
     */
    public int[] bad_id_buffer = new int[0];

    public ConfigException(String message, int errorNumber) {
        super(message, errorNumber);
    }
}
