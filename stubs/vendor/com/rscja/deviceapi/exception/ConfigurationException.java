// Stand-in for com.rscja.deviceapi.exception.ConfigurationException of the rscja (C71) device SDK:
// thrown when the device module cannot be configured.
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
