/*
 * Receives the outcome of a request as either the unparsed body string or a BusinessException on
 * failure.
 */
package com.valretro.pdaunity.http;

import com.valretro.pdaunity.utils.common.BusinessException;

/**
 * Result of an OkHttpUtils request: the raw body of a 2xx answer, or the message to show.
 */
public interface OkHttpResponseCallback {

    void onResponse(String result);

    void onFailure(BusinessException exception);
}
