package baseline.cache;

/**
 * Where CacheRequest keeps its results, keyed by request path.
 */
public interface CacheStorage {

    CacheElement get(String key);

    void put(String key, CacheElement element);

    void clear();

    /**
     * A cached value with the time it was created, in milliseconds, for the replacement policy.
     */
    public static class CacheElement {

        private final Object content;
        private final long time;

        public CacheElement(Object content) {
            this.content = content;
            // Stamped at construction, not when put; the replacement policy receives this value as
            // the creation time.
            this.time = System.currentTimeMillis();
        }

        public Object get() {
            return content;
        }

        public long getTime() {
            return time;
        }
    }
}
