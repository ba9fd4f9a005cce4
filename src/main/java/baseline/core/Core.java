/*
 * Builds the request pipeline when constructed. It logs the platform version and installs a
 * RequestManager for localhost on BaseRequest. It then creates a RequestExecutor around an
 * in-memory CacheRequest. foo sends an example JSON POST asynchronously and foo2 sends an example
 * multipart request synchronously. ListenerManager keeps a list of CoreListener objects without
 * duplicates.
 */
package baseline.core;

import baseline.cache.CacheRequest;
import baseline.cache.InMemoryCacheStorage;
import baseline.platform.Log;
import baseline.platform.Platform;
import baseline.request.BaseRequest;
import baseline.request.JsonBaseRequest;
import baseline.request.MultiPartExampleRequest;
import baseline.request.Request;
import baseline.request.RequestException;
import baseline.request.RequestExecutor;
import baseline.request.RequestManager;
import baseline.request.Response;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import json.parser.JsonParser;

public class Core {

    /**
     * Plataforma en de ejecucuion
     */
    private Platform platform;

    /**
     * Sistema de registro del core
     */
    private Log log;

    private RequestExecutor requestExecutor;

    public Core(Platform platform, Log log) {
        this.platform = platform;
        this.log = log;

        log.info(String.format("Iniciando Core %s %s", platform.getVersion(), platform.getVersionCode()));

        // Set through a static method on BaseRequest, not on this Core instance.
        BaseRequest.setRequestManager(new RequestManager("http://localhost"));

        CacheRequest cache = new CacheRequest(new InMemoryCacheStorage(), log);
        // This filter keeps nothing, so the cache never stores a result and every request reaches
        // the network.
        cache.setFilter(new CacheRequest.ResponseFilter() {
            @Override
            public boolean keep(Request<?> request, Object response) {
                return false;
            }
        });
        this.requestExecutor = new RequestExecutor(log, cache);

    }

    /**
     * Extends CoreListener, so a manager can itself be registered as a listener.
     */
    public static class ListenerManager extends CoreListener {

        private List<CoreListener> listeners = Collections.synchronizedList(new ArrayList<CoreListener>());

        public void addListener(CoreListener listener) {
            // Duplicates, judged by equals, are ignored.
            if (listeners.contains(listener)) {
                return;
            }
            this.listeners.add(listener);
        }

        public void removeListener(CoreListener listener) {
            // Removing a listener that isn't present does nothing.
            if (!listeners.contains(listener)) {
                return;
            }
            this.listeners.remove(listener);
        }
    }

    public void foo() {
        requestExecutor.async(new JsonBaseRequest<Boolean>() {

            @Override
            protected Boolean processContent(Response r) throws Exception {
                return true;
            }

            @Override
            public HttpMethod getMethod() {
                return HttpMethod.POST;
            }

            @Override
            public void writeBody(OutputStream outputStream) throws Exception {
                JsonParser p = new JsonParser()
                        .object("user")
                        .add("first-name", "Alex")
                        .add("last-name", "Sample")
                        .end();

                // getBytes() with no argument encodes the JSON in the platform's default charset.
                outputStream.write(p.toJson().getBytes());
            }

            @Override
            public String getPath() {
                return "/example/add";
            }
        });

    }

    public void foo2() {
        try {
            // Request failures are printed to standard error and go no further.
            requestExecutor.sync(new MultiPartExampleRequest());
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }
}
