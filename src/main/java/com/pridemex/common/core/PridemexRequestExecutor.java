/*
 * Extends the library request executor so that sync and both forms of async first write one debug
 * line describing the request, then pass it to the superclass unchanged. Logging runs on the
 * caller's thread before dispatch, so for async calls the line appears before the request runs.
 */
package com.pridemex.common.core;

import baseline.cache.CacheRequest;
import baseline.platform.Log;
import baseline.request.Request;
import baseline.request.RequestException;
import baseline.request.RequestExecutor;
import baseline.request.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PridemexRequestExecutor extends RequestExecutor {
    private final Log log;

    public PridemexRequestExecutor(Log log, CacheRequest request) {
        super(log, request);
        this.log = log;
    }

    /**
     * Joins the method name, a fixed base address, the path, a "?" plus parameters only when any
     * were written, and the body. A body that throws while being written is logged as empty.
     */
    private <T> void logRequest(Request<T> request) {
        RequestManager.ParameterBuilder paramBuilder = new RequestManager.ParameterBuilder();
        request.writeParameter(paramBuilder);

        String body = "";

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            request.writeBody(bytes);
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            body = bytes.toString();
        } catch (Exception ignore) {
        } finally {
            try {
                bytes.close();
            } catch (IOException ignore) {
            }
        }

        log.debug(String.format("[%s] %s%s%s %s",
                request.getMethod().name(),
                "https://secure.api.example/l",
                request.getPath(),
                paramBuilder.size() > 0 ? "?" + paramBuilder.build() : "",
                body));
    }

    @Override
    public <T> T sync(Request<T> request) throws RequestException {
        logRequest(request);
        return super.sync(request);
    }

    @Override
    public <T> void async(Request<T> request) {
        logRequest(request);
        super.async(request);
    }

    @Override
    public <T, E extends RequestException> void async(Request<T> request, ExecutorListener<T, RequestException> listener) {
        logRequest(request);
        super.async(request, listener);
    }
}
