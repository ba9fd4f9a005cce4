/*
 * Puts a cache keyed by request path in front of request execution. get returns a stored value
 * unless the replacement policy marks it stale; otherwise it executes the request and stores the
 * result if the response filter keeps it. force always executes and stores a kept result, and
 * exists only reads the cache. Null results are returned but never stored. The default filter
 * keeps nothing and the default policy never replaces, so a fresh instance stores nothing until
 * setFilter is given a filter that returns true.
 */
package baseline.cache;

import baseline.platform.ConsoleLog;
import baseline.platform.Log;
import baseline.request.Request;
import baseline.request.RequestException;

/**
 * CacheRequest
 * <p/>
 * No se guarda cosas nulas
 */
public class CacheRequest {

    /**
     * Shared ConsoleLog used by the constructors that take no Log.
     */
    private static Log defaultLogger = new ConsoleLog();

    private CacheStorage storage;
    private PolicyReplacement  policyReplacement;
    private Log log;
    /**
     * Default filter rejects every response.
     */
    private ResponseFilter filter = new ResponseFilter() {
        @Override
        public boolean keep(Request<?> request, Object response) {
            return false;
        }
    };

    public CacheRequest(CacheStorage storage, Log log, PolicyReplacement policy) {
        this.storage = storage;
        this.policyReplacement = policy;
        this.log = log;
    }

    public CacheRequest(CacheStorage storage) {
        // Delegates to the (storage, log) constructor, which supplies a policy that never expires
        // entries.
        this(storage, defaultLogger);
    }

    public CacheRequest(CacheStorage storage, PolicyReplacement policy) {
        this(storage, defaultLogger, policy);
    }

    public CacheRequest(CacheStorage storage, Log log) {
        this(storage, log, new PolicyReplacement() {
            @Override
            public boolean replace(long time, Object o) {
                return false;
            }
        });
    }

    public void setFilter(ResponseFilter filter) {
        // Null is ignored and the current filter stays in place.
        if (filter == null) {
            return;
        }
        this.filter = filter;
    }

    public <T> T exists(Request<T> request) {
        // Keyed by path alone, so requests with the same path share one entry whatever their
        // method or body.
        CacheStorage.CacheElement element = this.storage.get(request.getPath());
        if (element == null) {
            return null;
        }
        // Unchecked cast with no policy check, unlike get.
        return (T) element.get();
    }

    /**
     * Obtiene primero de la cache, si esta caducado o expirado lo vuelve a resolver
     */

    public <T> T get(Request<T> request) throws RequestException {

        final String path = request.getPath();
        CacheStorage.CacheElement element = this.storage.get(path);
        if (element != null) {
            Object content = element.get();
            // The policy gets the entry's creation time and content. For example, one returning
            // true once the current time minus creationTime exceeds 60000 refreshes entries older
            // than a minute.
            if (!policyReplacement.replace(element.getTime(), content)) {
                // No esta caducado el cache
                log.info(String.format("[cached] Path %s in cache with value %s", path, content.toString())) ;
                return (T) content;
            } else {
                log.info(String.format("[expired] Path %s in cache but due policy replacement, we must update current element.", path));
            }
        }

        // Runs on a miss or a stale entry. A stale entry stays in storage if this throws, returns
        // null or the filter rejects the result.
        T result = request.execute();
        // Control de nulls
        if (result == null) {
            log.info(String.format("[invalid] null response we can't cache this.")) ;
            return null;
        }

        if (filter.keep(request, result)) {
            log.info(String.format("[new] Path %s added to cache with value %s", path, result.toString())) ;
            this.storage.put(path, new CacheStorage.CacheElement(result));
        }
        return result;

    }

    public <T> T force(Request<T> request) throws RequestException {
        T result = request.execute();
        if (result == null) {
            return null;
        }

        if (filter.keep(request, result)) {
            final String path = request.getPath();
            log.info(String.format("[force] Path %s entry overritten in cache with value %s", path, result.toString())) ;
            this.storage.put(path, new CacheStorage.CacheElement(result));
        }

        return result;
    }

    public void clear() {
        // Guards against a null storage passed to a constructor.
        if (this.storage == null) {
            return;
        }
        this.storage.clear();
    }

    public interface PolicyReplacement {
        /**
         * @param creationTime - Tiempo de creacion
         * @param content      - Objeto que se cacheo
         */
        boolean replace(long creationTime, Object content);
    }

    public interface ResponseFilter {

        boolean keep(Request<?> request, Object o);
    }
}
