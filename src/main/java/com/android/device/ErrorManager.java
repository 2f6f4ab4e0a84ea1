/*
 * Offers a lazily created, process-wide singleton that turns a DeviceException into one logged
 * line plus its numeric code, without rethrowing it.
 */
package com.android.device;

import android.util.Log;

/**
 * Error reporting of the device managers: an error is built as a DeviceException (or
 * ConfigException) and handed to EMSingleton.throwException, whose return value, the error number,
 * the manager returns to its caller.
 */
public class ErrorManager {

    private static final String TAG = "ErrorManager";

    public static class EMSingleton {

        private static EMSingleton instance;

        private EMSingleton() {
        }

        /**
         * Synchronized so that concurrent first calls create only one instance; every later call
         * returns the cached object.
         */
        public static synchronized EMSingleton getInstance() {
            if (instance == null) {
                instance = new EMSingleton();
            }
            return instance;
        }

        /**
         * Logs the error and returns its error number
         */
        public int throwException(DeviceException e) {
            // Despite its name, this method never throws; for example, message "busy" with number
            // 5 logs "busy (5)" and returns 5.
            Log.e(TAG, e.getMessage() + " (" + e.error_number + ")");
            return e.error_number;
        }
    }
}
