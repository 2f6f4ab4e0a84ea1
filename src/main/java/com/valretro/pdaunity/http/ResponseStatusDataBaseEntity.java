/*
 * Read-only envelope for print answers. A caller tests isStatus, then uses getData when it is true
 * or getErrMessage when it is false; deserialization fills the fields.
 */
package com.valretro.pdaunity.http;

/**
 * Envelope of the print services: {"status":true,"errMessage":"...","data":...}. errMessage is
 * the text shown when status is false.
 */
public class ResponseStatusDataBaseEntity<T> {
    private boolean status;
    private String errMessage;
    private T data;

    public boolean isStatus() {
        return status;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public T getData() {
        return data;
    }
}
