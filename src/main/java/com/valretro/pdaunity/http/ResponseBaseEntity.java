/*
 * Generic envelope for gateway answers with T as the type of result. It exposes only getters, so
 * its fields are set reflectively by whatever deserializes the answer. Callers test isSuccess
 * before reading getResult or getMsg.
 */
package com.valretro.pdaunity.http;

/**
 * Envelope of most gateway answers: {"success":true,"code":"...","msg":"...","result":...}.
 * On failure msg is the text the screens show, and code is a business code such as
 * "WAYBILL_ERROR_100100".
 */
public class ResponseBaseEntity<T> {
    private boolean success;
    private String code;
    private String msg;
    private T result;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
