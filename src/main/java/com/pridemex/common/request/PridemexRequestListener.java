/*
 * Listener type that fixes the executor's error type to RequestException.
 */
package com.pridemex.common.request;

import baseline.request.RequestException;
import baseline.request.RequestExecutor;

public interface PridemexRequestListener<T> extends RequestExecutor.ExecutorListener<T, RequestException> { }
