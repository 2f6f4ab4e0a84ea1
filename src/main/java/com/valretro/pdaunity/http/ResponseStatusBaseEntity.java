/*
 * Read-only envelope that carries just a boolean outcome and a payload of type T, with no message
 * text.
 */
package com.valretro.pdaunity.http;

/**
 * Envelope that reports the outcome in "status": {"status":true,"result":...}.
 */
public class ResponseStatusBaseEntity<T> {
    private boolean status;
    private T result;

    public boolean isStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }
}
