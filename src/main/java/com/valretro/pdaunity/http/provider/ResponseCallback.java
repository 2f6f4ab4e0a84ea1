/*
 * Typed callback in which onResponse gets the answer already parsed into T, so implementations
 * work with objects rather than the body text.
 */
package com.valretro.pdaunity.http.provider;

import com.valretro.pdaunity.utils.common.BusinessException;

/**
 * Result of an OkHttpProvider request. T is the type the answer is parsed into; OkHttpProvider
 * reads it from the type argument of the implementing class (GenericsTypeUtils).
 */
public interface ResponseCallback<T> {

    void onResponse(T result);

    void onFailure(BusinessException exception);
}
