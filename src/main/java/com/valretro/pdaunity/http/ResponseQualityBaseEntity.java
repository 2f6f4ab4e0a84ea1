/*
 * Read-only counterpart of ResponseBaseEntity for the quality services, with data in place of
 * result and no business code. It has no setters, so deserialization fills its fields.
 */
package com.valretro.pdaunity.http;

/**
 * Envelope of the quality (qcms) services: {"success":true,"message":"...","data":...}. message is
 * the text shown when success is false.
 */
public class ResponseQualityBaseEntity<T> {
    private boolean success;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
