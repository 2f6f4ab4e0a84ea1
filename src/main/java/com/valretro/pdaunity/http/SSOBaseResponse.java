/*
 * Read-only SSO envelope holding two independent outcome flags, success and status, plus message
 * and a payload of type T. A flag that the answer leaves out keeps its Java default of false, so a
 * screen that reads that flag treats the answer as failed.
 */
package com.valretro.pdaunity.http;

/**
 * Envelope of the SSO services (login, password, menus, employees):
 * {"success":true,"status":true,"message":"...","data":...}. The login and employee screens read
 * success and the menu query reads status, so an answer carries both. message is the text shown
 * on failure.
 */
public class SSOBaseResponse<T> {
    private boolean success;
    private boolean status;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
